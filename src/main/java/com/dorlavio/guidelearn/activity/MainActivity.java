/*
 * Hosts the bottom tabs: the practice and profile tabs swap a new fragment into
 * fragment_container, while the history tab opens HistoryActivity as a separate screen. The
 * practice tab is shown only on a fresh start.
 */
package com.dorlavio.guidelearn.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.fragment.MineFragment;
import com.dorlavio.guidelearn.fragment.PracticeFragment;

/**
 * The main screen: the look-up tab, the history tab (its own screen) and the profile tab.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.tab_practice).setOnClickListener(this);
        findViewById(R.id.tab_history).setOnClickListener(this);
        findViewById(R.id.tab_mine).setOnClickListener(this);
        // After a recreation the fragment manager restores the tab that was showing, so the
        // practice tab is added only when there is no saved state.
        if (savedInstanceState == null) {
            showTab(new PracticeFragment());
        }
    }

    private void showTab(Fragment fragment) {
        // replace drops whatever fragment the container held, and each tap builds a new instance,
        // so a tab's state is not kept between switches.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_practice:
                showTab(new PracticeFragment());
                break;
            case R.id.tab_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.tab_mine:
                showTab(new MineFragment());
                break;
        }
    }
}
