/*
 * Shows a web page inside a WebView, with a top bar whose back icon closes the screen and whose
 * title reloads the page. onCreate reads the title and URL from the starting intent and ends the
 * activity when the URL is missing. For URLs that CustomUniformsActivity.isAppPage accepts, it
 * appends the cached user's token and a device type to the query. Page scripts reach the activity
 * through a bridge named "android". The page client records each started URL in mPageUrl, which
 * the phone and share bridge methods check before acting, and link taps with no cached user open
 * login instead of loading.
 */
package com.lannovik.dida.droid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.rest.model.Share;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.CustomWebView;
import com.lannovik.thirdplatform.umeng.UmengManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WebActivity extends DidaBaseActivity implements View.OnClickListener {
    private static final String TAG = "WebActivity";

    /**
     * Intent extra keys a caller fills with the bar title and the page URL; the URL is required,
     * the title optional.
     */
    public static final String KEY_WEB_ACTIVITY_TITLE = "keyWebViewActivityTitle";
    public static final String KEY_WEB_ACTIVITY_URL = "keyWebViewActivityURL";

    /**
     * Page scripts see this activity as the global object of this name, e.g.
     * android.callPhone("123").
     */
    private static final String JS_INTERFACE_NAME = "android";
    /**
     * Matches the 0 to 100 range WebChromeClient reports; reaching it hides the progress bar.
     */
    private static final int PROGRESS_MAX = 100;

    private ImageView mTopbarBackImage;
    private TextView mTopbarTitle;
    private ProgressBar mProgressBar;
    private CustomWebView mWebView;
    /**
     * Share targets, filled only when a URL is loaded; gotoShare hands them to UmengManager.
     */
    private SHARE_MEDIA[] platforms;
    // The page now shown, set when it starts; the bridge reads it on the page's thread.
    private volatile String mPageUrl;


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        mTopbarBackImage = (ImageView) findViewById(R.id.ivWebActivityTopbarBack);
        mTopbarTitle = (TextView) findViewById(R.id.tvWebActivityTopbarTitle);
        mProgressBar = (ProgressBar) findViewById(R.id.pbWebActivity);
        mWebView = (CustomWebView) findViewById(R.id.wvWebActivity);
        mTopbarBackImage.setOnClickListener(this);
        mTopbarTitle.setOnClickListener(this);

        mProgressBar.setMax(PROGRESS_MAX);
        // Missing extras or an empty URL end the activity with nothing loaded.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            String title = b.getString(KEY_WEB_ACTIVITY_TITLE);
            String url = b.getString(KEY_WEB_ACTIVITY_URL);
            // An empty title leaves whatever text the layout gives the bar.
            if (!TextUtils.isEmpty(title)) {
                mTopbarTitle.setText(title);
            }
            if (TextUtils.isEmpty(url)) {
                finish();
            } else {
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
                mWebView.setWebChromeClient(new MyWebChromeClient());
                mWebView.setWebViewClient(new MyWebViewClient());

                // The login token goes only to the app's own pages.
                if (CustomUniformsActivity.isAppPage(url)) {
                    String token = "";
                    // With no cached user or a null token the parameter is still sent, but empty,
                    // e.g. "?Authorization=&deviceType=0".
                    if(CacheFacade.getCurrentUser(this)!=null)
                        token = CacheFacade.getCurrentUser(this).getToken();
                    token = token==null?"":token;
                    // Picks the separator so an existing query is kept: "p?id=3" becomes
                    // "p?id=3&Authorization=T&deviceType=0", while "p" becomes
                    // "p?Authorization=T&deviceType=0".
                    if(url.contains("?")){
                        url = url + "&Authorization=" + token+"&deviceType=0";
                    }else{
                        url = url + "?Authorization=" + token+"&deviceType=0";
                    }
                }
                mWebView.loadUrl(url);

                // These platforms are registered with UmengManager once per screen, before any
                // share request arrives.
                platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
                UmengManager.getInstance().addPlatform(this,platforms);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the key close
        // the screen as usual.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivWebActivityTopbarBack:
                finish();
                break;
            // Tapping the title reloads the current page instead of acting as a label.
            case R.id.tvWebActivityTopbarTitle:
                mWebView.reload();
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            User u = CacheFacade.getCurrentUser(WebActivity.this);
            if (u == null) {
                Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                startActivity(intent);
                ret = true;
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stored before the page runs any script, so bridge calls from the new page are
            // checked against its own URL.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and shows again for any lower value, such as a new load
            // reporting 10 after a finished one.
            mProgressBar.setProgress(newProgress);
            if (mProgressBar.getProgress() == PROGRESS_MAX) {
                mProgressBar.setVisibility(View.GONE);
            } else if (mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        Logger.d(TAG, "callPhone phoneNumber =" + phoneNumber);
        // Calls from pages that fail the isAppPage check are ignored without starting a call.
        if (!CustomUniformsActivity.isAppPage(mPageUrl)) {
            return;
        }
        Intent callPhoneIntent = DidaTelephonyUtils.getPhoneCallIntent(phoneNumber);
        startActivity(callPhoneIntent);
    }

    @JavascriptInterface
    public void gotoGameDetail(long gameID){
        // No page check here: any loaded page can open a game's details, with the id passed under
        // "param_game_id".
        Logger.d(TAG, "gotoGameDetail gameID =" + gameID);
        Intent gameDetailIntent = new Intent(this, GameDetailsActivity.class);
        gameDetailIntent.putExtra("param_game_id", gameID);
        startActivity(gameDetailIntent);
    }

    @JavascriptInterface
    public void gotoGymDetail(long GymID){
        // Like gotoGameDetail, opens a gym's details with the id under "param_gym_id" and no page
        // check.
        Logger.d(TAG, "gotoGymDetail GymID =" + GymID);
        Intent gymDetailIntent = new Intent(this,GymDetailsActivity.class);
        gymDetailIntent.putExtra("param_gym_id",GymID);
        startActivity(gymDetailIntent);
    }

    @JavascriptInterface
    public void gotoShare(String shareJSON){
        Logger.d(TAG, "gotoShare shareJSON =" + shareJSON);
        if (!CustomUniformsActivity.isAppPage(mPageUrl)) {
            return;
        }
        Gson shareGson = new Gson();
        // The page supplies the share content as JSON, mapped by Gson onto Share's fields.
        final Share share = shareGson.fromJson(shareJSON,Share.class);
        // The bridge calls in on the page's thread; the share board is shown on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UmengManager.getInstance().share(WebActivity.this,platforms,share);
            }
        });
    }

    @JavascriptInterface
    public void gotoLogin(){
        // Lets any page send the user to the login screen.
        Logger.d(TAG, "gotoLogin");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach UmengManager first, then the base class.
        UmengManager.getInstance().onActivityResult(2,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
