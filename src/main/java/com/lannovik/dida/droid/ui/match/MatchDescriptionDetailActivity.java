/*
 * Shows one match description: it reads the description ID from the launching intent, fetches the
 * detail with the login token, then puts the title in the title view and renders the HTML body in
 * a WebView. onCreate binds both views before the request starts, because the success callback,
 * delivered on the main thread, writes to them. Tapping the title closes the screen.
 */
package com.lannovik.dida.droid.ui.match;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.MatchDescriptionDetail;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchDescriptionDetail;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;

/**
 * 比赛简述详情
 *
 */
public class MatchDescriptionDetailActivity extends DidaBaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    WebView wvDescription;

    /**
     * Intent extra key under which MatchDescriptionFragment passes the description ID to this
     * screen.
     */
    public static String PARAM_MATCH_DESCRIPTION_ID = "param_match_description_id";
    /**
     * Static, so it holds the ID from the most recently created instance; it is set from the
     * intent extra in onCreate.
     */
    public static String mMatchDescriptionId; // 比赛简述ID

    private MatchDescriptionDetail mMatchDescriptionDetail;
    private Spanned spanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_description_detail);

        mMatchDescriptionId = getIntent().getStringExtra(PARAM_MATCH_DESCRIPTION_ID);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // The title view is also the close control, since onClick finishes the activity for any
        // view.
        tvTitle.setOnClickListener(this);
        wvDescription = (WebView) findViewById(R.id.wv_match_description_news_text);
        getMatchDescriptionDetail(mMatchDescriptionId);
    }

    /**
     * 获取比赛简述内容
     *
     * @param mMatchDescriptionId
     */
    private void getMatchDescriptionDetail(String mMatchDescriptionId) {
        MatchApiService service = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        service.getMatchDescriptionDetail(mMatchDescriptionId)
                .compose(RxJavaHelper.<ResponseMatchDescriptionDetail>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatchDescriptionDetail>(this) {
                    @Override
                    public void onSuccess(ResponseMatchDescriptionDetail matchDescriptionDetail) {
                        // getItem() takes the detail out of the response, and the detail is kept
                        // in a field while the title and body are read from it.
                        mMatchDescriptionDetail = matchDescriptionDetail.getItem();
                        tvTitle.setText(mMatchDescriptionDetail.getNewsTitle());
                        WebSettings webSettings = wvDescription.getSettings();
                        webSettings.setLoadsImagesAutomatically(true);
                        webSettings.setJavaScriptEnabled(true);
                        // A head block whose style rule forces every img in the body to 320px
                        // wide; it is put in front of the news HTML so images are drawn at that
                        // width.
                        String css = "<head><style>img{width:320px !important;}</style></head>";
                        // The body is loaded from a string as text/html in UTF-8, with a null base
                        // URL and no history URL.
                        wvDescription.loadDataWithBaseURL(null, css + mMatchDescriptionDetail.getNewsText(), "text/html", "utf-8", null);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
