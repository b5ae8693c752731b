/*
 * Applies one fixed set of WebSettings in init, which both constructors call, so a view built in
 * code and one inflated from XML behave alike.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页用的 WebView：打开 DOM 存储和数据库，页面按屏幕宽度适配，文字按 UTF-8。
 * JavaScript 与各个 Client 由页面自己设置。
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Together these two settings honor a page's viewport meta tag and start zoomed out so
        // that the page's full width fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
    }
}
