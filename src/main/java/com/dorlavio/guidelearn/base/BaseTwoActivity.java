package com.dorlavio.guidelearn.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * An activity built in three steps (views, data, listeners) that passes its views' clicks to
 * onViewClick.
 */
public abstract class BaseTwoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must call setContentView, because initData and bindListeners run after it and
        // use its views.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void onViewClick(View v);

    protected abstract void bindListeners();
}
