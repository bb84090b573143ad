/*
 * Displays one web page in a full-screen WebView built in code, with the activity title and the
 * URL both read from the starting intent's extras.
 */
package org.garvivo.android.catcollection.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.garvivo.android.catcollection.BaseActivity;

/** Shows the page of extra_url under the title extra_url_title. */
public class WebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("extra_url_title"));
        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
