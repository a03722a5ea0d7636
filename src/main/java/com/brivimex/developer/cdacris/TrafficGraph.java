/*
 * Full-screen page that loads the server's speed-summary page into a WebView with JavaScript, DOM
 * storage, zoom and app cache turned on. CustomWebViewClient keeps followed links inside the same
 * WebView instead of passing them to another app. The Back image button leaves the page.
 */
package com.brivimex.developer.cdacris;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class TrafficGraph extends AppCompatActivity {
    WebView mWebView;
    private class CustomWebViewClient extends WebViewClient {
        /**
         * Loading the URL here and returning true marks the navigation as handled, so each
         * followed link opens in this same view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_graph);
        // The theme may have no action bar, in which case the null result is caught and ignored.
        try {
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e){}
        mWebView = findViewById(R.id.view);
        mWebView.setWebViewClient(new CustomWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        // Lets media on the page start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The host comes from the "server.ip" system property, matching the one the login request
        // uses.
        mWebView.loadUrl("http://" + System.getProperty("server.ip", "203.0.113.10") + "/cris/speed-summary-activity.php");
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        CookieManager.getInstance();
        ImageButton imageButton=findViewById(R.id.Back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed1();
            }
        });
    }
    /**
     * Calls the superclass onBackPressed directly, so the Back image button acts like the system
     * Back key.
     */
    private void onBackPressed1() {
        super.onBackPressed();
    }



}
