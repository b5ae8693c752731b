/*
 * Shows the online-payment help page, loaded from the REST base URL plus a fixed path, in a
 * WebView with JavaScript and zoom enabled. It also turns on the action-bar up arrow.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;

public class PayDescribeActivity extends DidaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_describe);
        ActionBar actionBar =getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        WebView payDescribe= (WebView) findViewById(R.id.wv_pay_describe);
        payDescribe.getSettings().setJavaScriptEnabled(true);
        payDescribe.getSettings().setSupportZoom(true);
        payDescribe.loadUrl(RestClient.BASE_URL+"/online-pay-qa.html");
    }

}
