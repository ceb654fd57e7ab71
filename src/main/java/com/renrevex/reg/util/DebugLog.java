/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.renrevex.reg.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "DXHReg";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
