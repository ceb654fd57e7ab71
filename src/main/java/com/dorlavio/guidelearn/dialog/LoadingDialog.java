/*
 * Shows a loading dialog that plays the loading_animation resource on an image and cannot be
 * cancelled by the user. The constructor only stores the context and theme. onCreate inflates
 * dialog_loading, starts the animation and sets the dialog_view layout as content. Callers build
 * it with a style, call show() and later dismiss() it, as MineFragment does around its logout
 * request.
 */
package com.dorlavio.guidelearn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlavio.guidelearn.R;

/**
 * @function 加载对话框
 */

public class LoadingDialog extends Dialog {
	private ImageView loadingImage;
	private Animation loadingAnimation;
    /**
     * Kept so onCreate can inflate the layout and load the animation with the same context the
     * dialog was built with.
     */
    Context context;

	public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context,themeResId);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_loading, null);
		
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialog_view);  
        loadingImage = (ImageView) view.findViewById(R.id.img);
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        loadingImage.startAnimation(loadingAnimation);
		// Back presses and outside taps do not close the dialog, so only an explicit dismiss()
		// removes it.
		this.setCancelable(false);
		this.setContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
