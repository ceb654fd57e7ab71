/*
 * Reads and writes typed values in one private shared-preferences file, so every caller sees the
 * same keys whatever context it passes.
 */
package com.dorlavio.guidelearn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, such as the logged-in user.
 */
public class PreferenceUtils {
    private static final String NAME = "guidelearn";

    private static SharedPreferences preferences(Context context) {
        // Each call looks the file up again by name; the platform keeps one instance per name.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
