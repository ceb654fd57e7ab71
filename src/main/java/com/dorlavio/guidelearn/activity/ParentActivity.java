package com.dorlavio.guidelearn.activity;

import android.app.Activity;
import android.view.View;

import com.dorlavio.guidelearn.R;

/**
 * A screen whose content may hold a back button (iv_back), which closes it.
 */
public class ParentActivity extends Activity implements View.OnClickListener {

    /**
     * This runs after every setContentView, so a subclass gets its back button wired without code
     * of its own. Layouts without iv_back are left alone.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
