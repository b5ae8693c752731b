/*
 * Loads one match description, whose id comes from the intent, then shows its title in the title
 * view and its HTML body in a web view. Tapping the title closes the screen. The request runs
 * once, from onCreate, and only its success callback fills the views.
 */
package com.lannovik.dida.droid.activity;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchDescriptionDetail;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMatchDescriptionDetail;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatchDescriptionDetailActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and overwritten each time one of them is created.
     */
    public static String mMatchDescriptionId;
    public static String PARAM_MATCH_DESCRIPTION_ID = "param_match_description_id";
    private MatchDescriptionDetail mMatchDescriptionDetail;
    private Spanned spanned;
    private TextView tvTitle;
    WebView wvDescription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_description_detail);
        // If the intent lacks this extra, the value is null and is still sent to the API.
        mMatchDescriptionId = getIntent().getStringExtra(MatchDescriptionDetailActivity.PARAM_MATCH_DESCRIPTION_ID);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        wvDescription = (WebView) findViewById(R.id.wv_match_description_news_text);
        getMatchDescriptionDetail(mMatchDescriptionId);
    }

    private void getMatchDescriptionDetail(String mMatchDescriptionId) {
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        apiService.getMatchDescriptionDetail(mMatchDescriptionId, new Callback<ResponseMatchDescriptionDetail>() {
            @Override
            public void success(ResponseMatchDescriptionDetail matchDescriptionDetail, Response response) {
                // Both the response and its item are used without a null check, so a body without
                // an item fails at this point.
                mMatchDescriptionDetail = matchDescriptionDetail.getItem();
                tvTitle.setText(mMatchDescriptionDetail.getNewsTitle());
                WebSettings settings = wvDescription.getSettings();
                settings.setLoadsImagesAutomatically(true);
                settings.setJavaScriptEnabled(true);
                // Prepended to the body HTML so that every image in the description is drawn 320
                // pixels wide, whatever size the HTML gives it.
                final String header = "<head><style>img{width:320px !important;}</style></head>";
                // The base URL is null, so relative references in the body have nothing to resolve
                // against.
                wvDescription.loadDataWithBaseURL(null, header+mMatchDescriptionDetail.getNewsText(), "text/html", "utf-8", null);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure only shows a toast; the title and the web view stay empty.
                Toast.makeText(MatchDescriptionDetailActivity.this, "Unable to load the match description", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
