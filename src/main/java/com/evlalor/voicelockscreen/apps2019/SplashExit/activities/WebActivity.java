/*
 * Shows Globals.privacyPolicy in a full-screen WebView; that link is set only after an app list
 * reply carried a non-empty "privacy_link".
 */
package com.evlalor.voicelockscreen.apps2019.SplashExit.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

/**
 * Shows the privacy policy whose link came with the app lists.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With its own WebViewClient, pages the user follows load in this view instead of another
        // app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Globals.privacyPolicy);
    }
}
