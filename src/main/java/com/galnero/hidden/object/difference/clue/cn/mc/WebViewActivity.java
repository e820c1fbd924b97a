package com.galnero.hidden.object.difference.clue.cn.mc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnero.hidden.object.difference.clue.cn.utility.AdChannelUtil;

/**
 * Shows a web page; a download that the page starts opens the given package's store page instead.
 */
public class WebViewActivity extends Activity {
    public static void launch(Activity activity, String url, String packageName) {
        // The application context names the installed package; the caller may report another.
        Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class)
                .putExtra("url", url).putExtra("packageName", packageName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                AdChannelUtil.openShop(this, getIntent().getStringExtra("packageName")));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
