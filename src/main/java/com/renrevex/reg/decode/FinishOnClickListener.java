/*
 * Finishes the given activity when its dialog is answered with any button or cancelled, so either
 * way of leaving the dialog ends the screen.
 */
package com.renrevex.reg.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when its dialog is answered or cancelled.
 */
public final class FinishOnClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final Activity activityToFinish;

    public FinishOnClickListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
