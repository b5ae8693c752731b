/*
 * Shows a web page named in the launch intent inside an embedded WebView, with a title bar, a load
 * progress bar and an optional share button. onCreate reads the title, URL and optional banner
 * from the extras and finishes when there are no extras or the URL is empty. It then enables
 * JavaScript and registers the activity itself under the name "android", so page scripts can call
 * the annotated methods. The WebViewClient stores each starting page's URL in mPageUrl, and
 * callPhone and gotoShare check that field with isAppPage before acting. Inner classes drive the
 * progress bar, hand one payment link scheme to another app, and download APK files.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;
import com.lannovik.dida.droid.util.download.DownAppUtils;
import com.lannovik.dida.droid.widget.CustomWebView;

public class WebActivity extends DidaBaseActivity implements View.OnClickListener {
	public static final String KEY_WEB_ACTIVITY_TITLE = "keyWebViewActivityTitle";
	public static final String KEY_WEB_ACTIVITY_URL = "keyWebViewActivityURL";
	private static final String JS_INTERFACE_NAME = "android";
    /**
     * Extra holding a Serializable Banner; when it is absent the share button is hidden.
     */
    public static final String KEY_WEB_VIEW_BANNER = "key_web_view_banner";
	/**
	 * Upper bound of the progress bar; the WebChromeClient reports progress from 0 to this value,
	 * and reaching it hides the bar.
	 */
	private static final int PROGRESS_MAX = 100;

    /**
     * Stays null when the banner extra is missing, and the share button is then gone, so the share
     * case in onClick is only reachable with a banner.
     */
    private Banner banner;

	private ProgressBar mProgressBar;
	private CustomWebView mWebView;
	// The page now shown, set when it starts; the bridge reads it on the page's thread.
	private volatile String mPageUrl;

    @JavascriptInterface
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

		ImageView mTopbarBackImage = (ImageView) findViewById(R.id.ivWebActivityTopbarBack);
		TextView mTopbarTitle = (TextView) findViewById(R.id.tvWebActivityTopbarTitle);
		mProgressBar = ((ProgressBar) findViewById(R.id.pbWebActivity));
		mWebView = (CustomWebView) findViewById(R.id.wvWebActivity);

        TextView tvShare = (TextView) findViewById(R.id.tv_banner_share);
        tvShare.setOnClickListener(this);
		mTopbarBackImage.setOnClickListener(this);
		mTopbarTitle.setOnClickListener(this);

		this.mProgressBar.setMax(PROGRESS_MAX);

		// With no extras there is nothing to show, so the activity closes; the return keeps the
		// rest of setup from running.
		if ((getIntent() == null) || (getIntent().getExtras() == null)) {
			finish();
			return;
		}

		Bundle params = getIntent().getExtras();
		String title = params.getString(KEY_WEB_ACTIVITY_TITLE);
		String url = params.getString(KEY_WEB_ACTIVITY_URL);
        banner = (Banner) params.getSerializable(KEY_WEB_VIEW_BANNER);
        if (null == banner) {
            tvShare.setVisibility(View.GONE);
        }

		if (!TextUtils.isEmpty(title)) {
			mTopbarTitle.setText(title);
		}

		// A missing or empty URL also closes the activity, after the title has already been set.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every public method below marked @JavascriptInterface becomes callable from page
		// scripts, for example as android.gotoLogin().
		mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());

		// The login token goes only to the app's own pages.
		if (CustomUniformsActivity.isAppPage(url)) {
			String token = DidaLoginUtils.getToken();
			// Keeps the query string valid: "page" becomes
			// "page?Authorization=<token>&deviceType=0", while "page?id=5" gets
			// "&Authorization=<token>&deviceType=0" appended.
			if (url.contains("?")) {
				url += "&Authorization=" + token+"&deviceType=0";
			} else {
				url += "?Authorization=" + token+"&deviceType=0";
			}
		}
		mWebView.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView's history first; only when there is no earlier page does the
		// default handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivWebActivityTopbarBack:
			finish();
			break;
        case R.id.tv_banner_share:
            Share share = ShareUtils.getShareBanner(banner);
            DialogUtil.showShareDialog(this, share);
            break;
		// Tapping the title reloads the current page.
		case R.id.tvWebActivityTopbarTitle:
            mWebView.reload();
			break;
		default:
			break;
		}
	}

	@JavascriptInterface
	public void callPhone(String phoneNumber) {
		// Returns without doing anything unless the page now shown is one of the app's own, so a
		// call is only placed from those pages.
		if (!CustomUniformsActivity.isAppPage(mPageUrl)) {
			return;
		}
		Intent callPhoneIntent = DeviceUtils.getPhoneCallIntent(phoneNumber);
		startActivity(callPhoneIntent);
	}

	@JavascriptInterface
	public void gotoGameDetail(long gameID,int category) {
        Intent gameDetailIntent;
        // Categories 3 and 4 open GameDetailsActivity; any other value, for example 1, opens
        // TodayGameDetailActivity, and both receive the id under "param_game_id".
        if(4 != category && 3 != category) {
            gameDetailIntent = new Intent(this, TodayGameDetailActivity.class);
            gameDetailIntent.putExtra("param_game_id", gameID);
        }else{
            gameDetailIntent = new Intent(this, GameDetailsActivity.class);
            gameDetailIntent.putExtra("param_game_id", gameID);
        }
		startActivity(gameDetailIntent);
	}

	@JavascriptInterface
	public void gotoGymDetail(long GymID) {
        Intent gymDetailIntent = new Intent(this,GymDetailsActivity.class);
		gymDetailIntent.putExtra("param_gym_id", GymID);
		startActivity(gymDetailIntent);
	}

    @JavascriptInterface
    public void gotoShare(String shareJSON) {
        if (!CustomUniformsActivity.isAppPage(mPageUrl)) {
            return;
        }
        Gson shareGson = new Gson();
        // Gson maps the JSON fields onto a Share; the result is final so the Runnable below can
        // capture it.
        final Share share = shareGson.fromJson(shareJSON, Share.class);
        // The bridge calls in on the page's thread; the dialog is shown on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showShareDialog(WebActivity.this, share);
            }
        });
    }

    @JavascriptInterface
    public void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// qq授权回调
		TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
		// 微博授权回调
		WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
		// Both login SDKs get the result before the default handling runs.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links in this payment scheme are handed to whatever app handles them through
			// ACTION_VIEW, and returning true stops the WebView from loading them itself; every
			// other URL gets the default handling.
			if(url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
				return true;
	        } else {
	            return super.shouldOverrideUrlLoading(view, url);
	        }
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set before super, so any bridge call made while the new page loads is checked
			// against that page and not the previous one.
			mPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			mProgressBar.setProgress(newProgress);

			// The bar hides at 100; any lower value shows it again, so each new load or reload
			// brings it back.
			if (mProgressBar.getProgress() == PROGRESS_MAX) {
				mProgressBar.setVisibility(View.GONE);

			} else {

				if (mProgressBar.getVisibility() != View.VISIBLE)
					mProgressBar.setVisibility(View.VISIBLE);

			}

			super.onProgressChanged(view, newProgress);

		}

	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Only URLs containing ".apk" anywhere are downloaded, through DownAppUtils; any other
			// download request is ignored.
			if (url.contains(".apk")) {
				DownAppUtils.getInstance(WebActivity.this, url).downApp();
			}
		}
	}
}
