/*
 * Keeps one delayed task on the main looper that finishes the activity; each onActivity call
 * pushes it five minutes into the future.
 */
package com.renrevex.reg.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the activity after five minutes without activity; paused while the activity is paused.
 */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public InactivityTimer(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onActivity() {
        // Removing the pending task first keeps only one finisher queued, so the delay counts from
        // the latest call.
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        handler.removeCallbacks(finisher);
    }

    public void onResume() {
        onActivity();
    }

    /**
     * Only removes the pending task; nothing else is held that would need releasing.
     */
    public void shutdown() {
        onPause();
    }
}
