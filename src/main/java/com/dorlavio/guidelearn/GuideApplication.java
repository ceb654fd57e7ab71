package com.dorlavio.guidelearn;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for helpers that are called without one, such as toasts.
 */
public class GuideApplication extends Application {
    /**
     * Set once in onCreate. Callers must not run before the application is created, because until
     * then it is null.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
