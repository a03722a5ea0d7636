/*
 * Opens a server web page in a full-screen WebView with JavaScript, DOM storage, app cache and
 * zoom enabled. Links followed from that page load in the same WebView, and the back button in the
 * layout closes the screen.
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

public class ActivityTime extends AppCompatActivity {
    WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        try
        {
            // getSupportActionBar returns null when the theme has no action bar, so the
            // NullPointerException is caught and ignored.
            this.getSupportActionBar().hide();
        }
        catch (NullPointerException e){}

        mWebView = findViewById(R.id.view);
        mWebView.setWebViewClient(new CustomWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The host comes from the JVM system property server.ip, with a fallback default when it
        // is unset; only the page path is fixed.
        mWebView.loadUrl("http://" + System.getProperty("server.ip", "203.0.113.10") + "/cris/journey-time-activity.php");
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        CookieManager.getInstance();

        // Actionbar
        ImageButton Back=findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed1();
            }
        });
    }

    /**
     * Runs the default back handling, which finishes this activity.
     */
    private void onBackPressed1() {
        super.onBackPressed();
    }


    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing links to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
