/*
 * Shows its layout, starts OCRCaptureActivity with a fresh Intent carrying no extras, then
 * finishes so back navigation skips it.
 */
package com.renrevex.reg;

import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dxhreg_activity_main);

        Intent intent = new Intent();
        intent.setClass(MainActivity.this, OCRCaptureActivity.class);
        startActivity(intent);
        finish();

    }

}
