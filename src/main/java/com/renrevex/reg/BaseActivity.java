/*
 * Base activity for the scanning screens: onCreate reads a main color and a status-bar color from
 * the launching Intent and tints the system bars with them. It also gives subclasses toast and
 * progress-dialog helpers. Subclasses must call super.onCreate first. mainColor is static, so each
 * onCreate overwrites it for every instance.
 */
package com.renrevex.reg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrevex.reg.util.SystemBarTintManager;

public class BaseActivity extends Activity {

    /**
     * Holds the latest dialog from showProgress and stays null until the first call;
     * dismissProgress cancels only this one.
     */
    protected ProgressDialog progressDialog;

    /**
     * Not assigned in this class; while null, each showToast builds and shows a fresh short toast
     * instead of reusing this one.
     */
    protected Toast toast;

    public static int mainColor = 0;

    /**
     * Zero means unset; applyWindowStyle then falls back to the dxhreg_viewfinder_rect_corner
     * color resource.
     */
    private int statusBarColor = 0;

    /**
     * Indeterminate and cancelable, so the back key can close the spinner before the work ends.
     */
    private ProgressDialog createProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * On API 21 and up the bar colors are set on the window and content is laid out behind the
     * bars; on API 19 and 20 the bars turn translucent and SystemBarTintManager paints colored
     * views under them; below 19 only the transparent background applies.
     */
    protected void applyWindowStyle() {

        // Transparent window background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Clear the translucent bar flags and draw the bar backgrounds ourselves.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // Both bars get the same color; because zero means unset, a color value of 0 can't
                // be chosen through the Intent.
                if (statusBarColor != 0) {
                    getWindow().setStatusBarColor(statusBarColor);
                    getWindow().setNavigationBarColor(statusBarColor);
                } else {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.dxhreg_viewfinder_rect_corner));
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.dxhreg_viewfinder_rect_corner));
                }

            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                // enable status bar and navigation bar tint
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);

                if (statusBarColor != 0) {
                    tintManager.setStatusBarTintColor(statusBarColor);
                    tintManager.setNavigationBarTintColor(statusBarColor);
                } else {
                    tintManager.setStatusBarTintResource(R.color.dxhreg_viewfinder_rect_corner);
                    tintManager.setNavigationBarTintResource(R.color.dxhreg_viewfinder_rect_corner);
                }
            }

        }

    }

    protected void showToast(int stringId) {
        if (toast == null) {
            Toast.makeText(BaseActivity.this, getResources().getString(stringId),
                    Toast.LENGTH_SHORT).show();
        } else {
            toast.setText(getResources().getString(stringId));
            toast.show();
        }
    }

    protected void showToast(String content) {
        if (toast == null) {
            Toast.makeText(BaseActivity.this, content, Toast.LENGTH_SHORT).show();
        } else {
            toast.setText(content);
            toast.show();
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    protected void showProgress(String message) {
        progressDialog = createProgressDialog(message);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainColor = getIntent().getIntExtra("KEY_MAIN_COLOR", 0);
        statusBarColor = getIntent().getIntExtra("KEY_STATUSBAR_COLOR", 0);

        // Example: KEY_MAIN_COLOR 0xFF3366CC and no KEY_STATUSBAR_COLOR leaves statusBarColor at
        // 0, so it becomes 0xFF3366CC and the bars match the main color.
        if (statusBarColor == 0) {
            statusBarColor = mainColor;
        }

        applyWindowStyle();
    }
}
