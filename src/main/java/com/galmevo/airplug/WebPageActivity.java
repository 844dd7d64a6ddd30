/*
 * Hosts a WebView that loads the URL extra with JavaScript enabled. A non-empty title extra is
 * kept for the whole session; otherwise the page's own title is applied after each load. Links
 * stay in this WebView, back steps through its history before closing the page, and the WebView is
 * destroyed with the activity.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面：打开参数中的网址，标题为参数中的标题(没有时用网页自己的标题)，
 * 网页内的链接在本页中打开，返回键先回退网页
 */
public class WebPageActivity extends BaseActivity {
    public static final String EXTRA_URL = "com.galmevo.activity.WebPageActivity.url";
    public static final String EXTRA_TITLE = "com.galmevo.activity.WebPageActivity.title";

    private WebView mWebView;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mWebView = new WebView(this);
        setContentView(mWebView);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so with no title extra the bar follows the current
                // page; an empty page title leaves the previous title in place.
                if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(view.getTitle())) {
                    setTitle(view.getTitle());
                }
            }
        });
        // With no URL the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // mWebView is null only if onCreate didn't reach its creation.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
