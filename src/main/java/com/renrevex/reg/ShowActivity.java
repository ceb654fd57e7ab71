/*
 * Shows the text of a scanned code from the bc_qrcode extra, under a title bar whose back icon
 * closes the screen. Copy puts the text on the clipboard; the link action appears only when the
 * whole text is a web address and opens it with ACTION_VIEW.
 */
package com.renrevex.reg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a scanned QR code's text; it can be copied, and a link opened.
 */
public class ShowActivity extends BaseActivity implements View.OnClickListener {
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dxhreg_activity_show);
        new TitleBar(this).setTitle(R.string.scan_result).setBackIcon(R.drawable.reg_btn_back_top_sel)
                .setBackClickListener(this).setRightText(-1);
        result = getIntent().getStringExtra("bc_qrcode");
        ((TextView) findViewById(R.id.txt_show)).setText(result);
        findViewById(R.id.txt_copy).setOnClickListener(this);
        View linkView = findViewById(R.id.txt_link);
        // matches needs the whole string to be a web address, so a link inside other words keeps
        // the action hidden; null also hides it.
        linkView.setVisibility(result != null && Patterns.WEB_URL.matcher(result).matches() ? View.VISIBLE : View.GONE);
        linkView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("bc_qrcode", result));
            showToast(R.string.copy_succeed);
        } else if (view.getId() == R.id.txt_link) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
        } else {
            finish();
        }
    }
}
