/*
 * Shows the privacy policy page bundled in the app's assets in a WebView with JavaScript and
 * built-in zoom turned on. Back starts LVI_MainActivity again, because the main screen finishes
 * itself when it opens this one.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class LVI_Privacy extends AppCompatActivity {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lvi_activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.webView = this.findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser; the subclass keeps the default result, false.
        webView.setWebViewClient(new WebViewClient());



        webView.loadUrl("file:///android_asset/policy/privacy_policy.html");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent Navigate = new Intent(LVI_Privacy.this, LVI_MainActivity.class);
        startActivity(Navigate);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
