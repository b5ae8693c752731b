/*
 * Sets up the action bar and a JavaScript-enabled WebView, then loads RULES_PATH from
 * RestClient.BASE_URL. The WebView client keeps every link in this view, building the history
 * onKeyDown walks back through, and the chrome client drives the progress bar. onDestroy releases
 * the WebView.
 */
package com.lannovik.dida.droid.ui.me;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;

/**
 * 积分规则
 * The points rules page opened from MyPointActivity: the server's rules page in a web view, with
 * a thin progress bar while it loads. Links inside the page stay in this view.
 */
public class PointRuleActivity extends DidaBaseActivity {

    /**
     * Appended as is to RestClient.BASE_URL, with no separator added.
     */
    private static final String RULES_PATH = "/dida-point-rules.html";

    private WebView wvPointRule;
    private ProgressBar pbPointRule;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_rule);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.point_rule_title);
        }

        wvPointRule = (WebView) findViewById(R.id.wv_point_rule);
        pbPointRule = (ProgressBar) findViewById(R.id.pb_point_rule);

        wvPointRule.getSettings().setJavaScriptEnabled(true);
        // Used for pages that declare no charset of their own.
        wvPointRule.getSettings().setDefaultTextEncodingName("utf-8");
        wvPointRule.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this WebView, so
                // each followed link adds a step canGoBack can see.
                view.loadUrl(url);
                return true;
            }
        });
        wvPointRule.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pbPointRule.setProgress(newProgress);
                // Progress runs 0 to 100; the bar hides at 100 and reappears as soon as a new load
                // reports less.
                pbPointRule.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Both clients are set before this call so the first load already reports progress.
        wvPointRule.loadUrl(RestClient.BASE_URL + RULES_PATH);
    }

    /**
     * Back steps back inside the page first, and leaves the screen only from the first page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wvPointRule.canGoBack()) {
            wvPointRule.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources; it must not be used after this line.
        wvPointRule.destroy();
        super.onDestroy();
    }
}
