/*
 * Opens the address in the "uri" extra inside an embedded WebView with JavaScript enabled.
 */
package com.selteza.eg4mobile;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the open access file or movie whose address comes in the bundle's "uri".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links followed in the page inside this view instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getExtras().getString("uri"));
    }
}
