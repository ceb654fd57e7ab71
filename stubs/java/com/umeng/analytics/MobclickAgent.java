package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the analytics service's agent: it records nothing.
 */
public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
