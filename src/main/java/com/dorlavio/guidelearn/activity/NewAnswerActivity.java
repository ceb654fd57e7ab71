/*
 * Shows the service's answer page for the guide number in the questId extra, with that number in
 * the title and ParentActivity's back button closing the screen.
 */
package com.dorlavio.guidelearn.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.constants.GlobalConstant;

/**
 * The guide service's answer page for the guide number in extra questId.
 */
public class NewAnswerActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        String questId = getIntent().getStringExtra("questId");
        ((TextView) findViewById(R.id.text_title)).setText("导学号 " + questId);
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // questId is appended to ANSWER_URL as it is; a missing extra becomes the text "null".
        webView.loadUrl(GlobalConstant.ANSWER_URL + questId);
    }
}
