/*
 * Base for fragments built in a fixed order: onCreateView gets the view from initView, then runs
 * initData and initListener before returning it, so subclasses can use their views in both. Clicks
 * from views that use the fragment as listener arrive at onViewClick.
 */
package com.dorlavio.guidelearn.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrevex.reg.util.SystemBarTintManager;

/**
 * A fragment built in three steps (view, data, listeners) that passes its views' clicks to
 * onViewClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * This base never assigns it; subclasses set and use it.
     */
    protected SystemBarTintManager statusBarTint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container, savedInstanceState);
        initData();
        initListener();
        return view;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void onViewClick(View view);
}
