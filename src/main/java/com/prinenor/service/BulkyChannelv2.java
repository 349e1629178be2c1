/*
 * Shows a full-screen WebView that loads the address in the intent's url extra. It keeps
 * BulkyEngineActivity.isChannelRunning true from onCreate until onDestroy.
 */
package com.prinenor.service;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.prinenor.engine.BulkyEngineActivity;

public class BulkyChannelv2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BulkyEngineActivity.isChannelRunning = true;
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        BulkyEngineActivity.isChannelRunning = false;
        super.onDestroy();
    }
}
