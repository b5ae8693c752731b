/*
 * Shows the wallet rules page from the REST base URL in a WebView with JavaScript enabled, behind
 * an up-navigation action bar.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;

public class WalletDescriptionActivity extends DidaBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_wallet_description);
        initView();
    }

    private void initView(){
        WebView wvDescription = (WebView) findViewById(R.id.wv_description);
        // JavaScript is switched on before loadUrl so the page's scripts run from the very first
        // load.
        wvDescription.getSettings().setJavaScriptEnabled(true);
        //加载需要显示的网页
        wvDescription.loadUrl(RestClient.BASE_URL + "/dida-wallet-rules.html");
    }
}
