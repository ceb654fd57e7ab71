/*
 * Looks up the title bar views in an activity's layout once, in the constructor, and exposes
 * chained setters that each return this. Text and icon setters choose visible or gone from the
 * sign of the resource id. Listener setters attach only to a view that is visible at call time, so
 * they should be called after the matching text or icon setter.
 */
package com.renrevex.reg;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TitleBar {
    private ImageView behindImage;
    private ImageView frontImage;
    private TextView rightText;
    private TextView backText = null;
    private View titleBarView = null;
    private TextView titleText = null;

    /**
     * The activity's content must already contain rl_titlebar, otherwise the lookups on the next
     * lines throw.
     */
    public TitleBar(Activity activity) {
        this.titleBarView = activity.findViewById(R.id.rl_titlebar);
        this.titleText = (TextView) this.titleBarView.findViewById(R.id.txt_tit);
        this.rightText = (TextView) this.titleBarView.findViewById(R.id.txt_right);
        this.backText = (TextView) this.titleBarView.findViewById(R.id.txt_top_back);
        this.frontImage = (ImageView) this.titleBarView.findViewById(R.id.img_front);
        this.behindImage = (ImageView) this.titleBarView.findViewById(R.id.img_behind);
    }

    // A negative resource id hides the title.
    public TitleBar setTitle(int resId) {
        int visible = resId < 0 ? View.GONE : View.VISIBLE;
        this.titleText.setVisibility(visible);
        if (resId >= 0) {
            this.titleText.setText(resId);
        }
        return this;
    }

    public TitleBar setBackClickListener(View.OnClickListener listener) {
        // A hidden back view gets no listener, and a later setBackIcon does not add it.
        if (this.backText.getVisibility() == View.VISIBLE) {
            this.backText.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBar setBackIcon(int resId) {
        // Zero hides the view but still passes the check below; negative ids hide it and skip the
        // background.
        int visible = resId > 0 ? View.VISIBLE : View.GONE;
        this.backText.setVisibility(visible);
        if (resId >= 0) {
            this.backText.setBackgroundResource(resId);
        }
        return this;
    }

    public TitleBar setRightClickListener(View.OnClickListener listener) {
        // As with the back view, a listener is dropped unless setRightText made the view visible
        // first.
        if (this.rightText.getVisibility() == View.VISIBLE) {
            this.rightText.setOnClickListener(listener);
        }
        return this;
    }

    // A negative resource id hides the right text.
    public TitleBar setRightText(int resId) {
        int visible = resId < 0 ? View.GONE : View.VISIBLE;
        this.rightText.setVisibility(visible);
        if (resId >= 0) {
            this.rightText.setText(resId);
        }
        return this;
    }
}
