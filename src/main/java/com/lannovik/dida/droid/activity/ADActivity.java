/*
 * Shows a web page in a WebView with JavaScript enabled. Both the URL and the action-bar title
 * come from intent extras, and the WebView is destroyed with the activity.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;

public class ADActivity extends DidaBaseActivity {


    /**
     * Intent extra key for the page URL; the field is public and not final.
     */
    public static String PARAM_URL = "param_url";

    public static String PARAM_NAME = "param_name";


    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        wv = (WebView) findViewById(R.id.wv_ad);
        wv.getSettings().setJavaScriptEnabled(true);

        // A missing extra yields null for the URL or the title.
        String url = getIntent().getStringExtra(PARAM_URL);
        String name = getIntent().getStringExtra(PARAM_NAME);
        actionBar.setTitle(name);


        wv.loadUrl(url);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wv stays null only if onCreate stopped before findViewById ran.
        if (wv != null) {
            wv.destroy();
        }
    }
}
