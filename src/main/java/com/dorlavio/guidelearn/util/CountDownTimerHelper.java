/*
 * Wraps a platform CountDownTimer so a listener can be set or replaced after construction; each
 * tick and the end go to whichever listener is current when they fire. start and cancel pass
 * straight to the timer.
 */
package com.dorlavio.guidelearn.util;

import android.os.CountDownTimer;

/**
 * A countdown that tells its listener each tick and the end.
 */
public class CountDownTimerHelper {
    private final CountDownTimer timer;
    private CountDownListener listener;

    public CountDownTimerHelper(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With no listener set the tick is dropped, but the countdown keeps running.
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }

    public interface CountDownListener {
        void onFinish();

        /**
         * The platform's long is boxed to Long when passed here.
         */
        void onTick(Long millisUntilFinished);
    }
}
