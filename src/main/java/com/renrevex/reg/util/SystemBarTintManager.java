/*
 * Adds one plain view per system bar to the activity's decor view, sized from the platform's own
 * bar-height dimension, and then shows, hides or colours it. Each view is created lazily by the
 * first enable call and reused afterwards, so toggling never adds a second view. The colour and
 * resource setters do nothing until that view exists, so an enable call must come first.
 */
package com.renrevex.reg.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws coloured views behind the translucent status and navigation bars of KitKat.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private View statusBarView;
    private View navigationBarView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks the height up by name among the android package's dimen resources; when no id is found
     * the view is still added, with height 0. The gravity pins the full-width view to the top or
     * bottom edge of the decor view.
     */
    private View addBarView(String dimenName, int gravity) {
        int id = activity.getResources().getIdentifier(dimenName, "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
        View view = new View(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
        return view;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarView == null) {
            statusBarView = addBarView("status_bar_height", Gravity.TOP);
        }
        // Disabling uses GONE but keeps the view, so a later enable only makes it visible again.
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (navigationBarView == null) {
            navigationBarView = addBarView("navigation_bar_height", Gravity.BOTTOM);
        }
        navigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(color);
        }
    }

    public void setNavigationBarTintColor(int color) {
        if (navigationBarView != null) {
            navigationBarView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(res);
        }
    }

    public void setNavigationBarTintResource(int res) {
        if (navigationBarView != null) {
            navigationBarView.setBackgroundResource(res);
        }
    }
}
