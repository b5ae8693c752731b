/*
 * Shows the current user's cached points and loads the points rules page from the server's base
 * URL into a WebView with JavaScript turned on.
 */
package com.lannovik.dida.droid;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;

/**
 * 我的积分页面
 */
public class MyPointActivity extends DidaBaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point);
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView tv = (TextView) findViewById(R.id.tv_my_point);
        String point = CacheFacade.getCurrentUserInfo(this).getPointsString();
        // When there is no points string, the text view keeps its text from the layout.
        if (point != null) {
            tv.setText(point);
        }

        WebView webView = (WebView) findViewById(R.id.wv_point);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page address is built by appending a fixed HTML path to RestClient.BASE_URL.
        webView.loadUrl(RestClient.BASE_URL + "/dida-point-rules.html");
    }
}
