/*
 * Hosts a WebView shop page for custom uniforms and lets its script call the app through a bridge
 * named "client". onCreate picks the start page from intent extras, and every page load adds a
 * browserType=1 query parameter. onPageStarted records the current page URL in mPageUrl, and the
 * token, share, pay and chat bridge calls run only when that URL is on RestClient.BASE_URL's host.
 * Payment outcomes are sent back to the page as javascript:paymentStatusCallback(n), with 1 for
 * success, 0 for failure and 2 for cancel. A static shownWebView, set in onResume and cleared in
 * onDestroy, lets reloadWeb reach the page that is in front.
 */
package com.lannovik.dida.droid.ui.add.customuniforms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.PrepayParameters;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseCustomPayOrderInfo;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.pay.Order;
import com.lannovik.dida.droid.thirdplatform.pay.PayCallback;
import com.lannovik.dida.droid.thirdplatform.pay.PayManager;
import com.lannovik.dida.droid.thirdplatform.pay.PayResult;
import com.lannovik.dida.droid.thirdplatform.rongcloud.DidaRichContentMessage;
import com.lannovik.dida.droid.thirdplatform.rongcloud.MessageCallback;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;
import com.lannovik.dida.droid.util.download.DownAppUtils;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class CustomUniformsActivity extends DidaBaseActivity {



    /**
     * Extra key that goLogin puts as true on the LoginActivity intent.
     */
    public static final String CUSTOMUNIFORMS = "customuniforms";
    /**
     * Start-page extras: if both BANNER_URL and URL are present, onCreate reads BANNER_URL last,
     * so it wins.
     */
    public static final String BANNER_URL = "banner_url";
    public static final String  URL = "url";
    /**
     * Read as an int extra; the value 100 opens the order list page whatever the URL extras hold.
     */
    public static final String  MYURL = "my_url";


    WebView mWebView;
    /** The page in front, which reloadWeb reloads after a login it asked for. */
    private static WebView shownWebView;
    private String url;
    ProgressBar mProgressBar;
    private ImageView back;
    /**
     * Stays -1 until onCreate sets it to 11 in debug builds or 12 otherwise; goService uses it as
     * the private chat target id.
     */
    long contactId = -1;
    private String[] platforms;

    private static final String TAG = "CustomUniformsActivity";

    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_PROCESSING = "8000";
    private static final String STATUS_FAILED = "4000";
    private static final String STATUS_CANCELED = "6001";
    private static final String STATUS_NETWORK_ERROR = "6002";
    /**
     * Created lazily by showDialog and nulled by stopDialog; both touch it only inside
     * runOnUiThread.
     */
    private Dialog waitingDlg;
    private Dialog WaitingDlg;

    /**
     * Last URL passed to loadUrl, not updated by in-page navigation.
     */
    String mUrl;

    /**
     * Written on the main thread in onPageStarted and read by bridge methods on the WebView's
     * bridge thread; volatile makes the latest page URL visible to those reads.
     */
    private volatile String mPageUrl;

    /** Whether the page is on the app's own server, the only pages its token and bridges serve. */
    public static boolean isAppPage(String pageUrl) {
        // Null or empty means no page has started yet, so bridge calls made before the first load
        // are refused.
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        // Only hosts are compared, case-insensitively, so scheme, port and path are ignored; a
        // null host for BASE_URL makes every page fail the check.
        String baseHost = Uri.parse(RestClient.BASE_URL).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(pageHost);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_uniforms);
        mWebView = (WebView) findViewById(R.id.wv_content);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        // Settings, clients and the bridge are installed before any loadUrl, so the first page
        // already has them.
        doWebViewSetting();
        if(getIntent().getStringExtra(URL) != null){
            url = getIntent().getStringExtra(URL);
        }
        if(getIntent().getStringExtra(BANNER_URL) != null){
            url = getIntent().getStringExtra(BANNER_URL);
        }
        // getIntExtra defaults to 0, so without MYURL the URL extras decide.
        if(getIntent().getIntExtra(MYURL,0) == 100){
            loadUrl(RestClient.BASE_URL + "/clothes/myOrder.html?browserType=1");
        } else if (TextUtils.isEmpty(url)) {
            loadUrl(RestClient.BASE_URL + "/clothes/index.html?browserType=1");
        }else{
            if(!url.contains("?")){
                url +="?browserType=1";
            }else {
                url += "&browserType=1";
            }
            loadUrl(url);

        }
        contactId = App.getInstance().isDebug() ? 11 : 12;
        // Registration lets onEventMainThread receive PayResultEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @JavascriptInterface
    private void doWebViewSetting() {
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page script reaches the JsOperation methods as client.getToken(), client.goAlipay(id)
        // and so on; only methods annotated @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new JsOperation(this),
                "client");
        mWebView.setWebChromeClient(new MyChromeClient());


        // DOM storage, the database and the app cache all use the directory from
        // DidaStorageUtils.getWebViewCache, which clearWebViewCache also deletes.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        mWebView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = DidaStorageUtils.getWebViewCache(this);
        Logger.i(TAG,"cacheDirPath="+cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);

    }


    /**
     * The progress bar shown here is hidden by MyWebViewClient.onPageFinished.
     */
    private void loadUrl(String url) {
        mUrl = url;
        mProgressBar.setVisibility(View.VISIBLE);
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps back through WebView history and closes the activity only when
        // there is none; in both cases the method returns false, and other keys go to the
        // superclass.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    /**
     *用于wview刷新回调
     */
    public static void reloadWeb() {
        // shownWebView is null when no instance has resumed yet or the last one shown was
        // destroyed, and the call then does nothing.
        if (shownWebView != null) {
            shownWebView.reload();
        }
    }

    /**
     * Removes the WebView databases by name, clears the WebView's own cache including disk files,
     * then deletes two cache directories recursively; errors from deleteDatabase are only printed.
     */
    public void clearWebViewCache(Context context) {
        //清理Webview缓存数据库
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        if (mWebView != null) {
            mWebView.clearCache(true);
        }
        File appCacheDir = new File(DidaStorageUtils.getWebViewCache(context));
        Logger.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        Logger.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview 缓存 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Recursion is depth first: a directory's children are deleted before the directory itself,
     * because File.delete fails on a non-empty directory.
     */
    public void deleteFile(File file) {
        Logger.i(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Logger.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    //支付结果回调
    public void onEventMainThread(PayResultEvent event) {
        // ERR_OK maps to 1 and ERR_USER_CANCEL to 2; every other listed code maps to 0, so the
        // page sees the same 0, 1, 2 scheme as the Alipay path.
        switch (event) {
            case ERR_OK:
                mWebView.loadUrl("javascript:paymentStatusCallback(1)");
                break;
            case ERR_COMM:
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_USER_CANCEL:
                mWebView.loadUrl("javascript:paymentStatusCallback(2)");
                break;
            case ERR_SENT_FAILED:
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_AUTH_DENIED:
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_UNSUPPORT:
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_ORTHER:
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // EventBus is unregistered here so a destroyed activity no longer receives pay events.
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.destroy();
        }
        // The static reference is cleared only if it still points at this WebView, so a newer
        // instance that has already resumed keeps its own.
        if (shownWebView == mWebView) {
            shownWebView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes this instance's page the one reloadWeb refreshes.
        shownWebView = mWebView;
    }

    /**
     * Bridge object given to the page. Its methods run on the WebView's bridge thread, not the
     * main thread, so any UI work is posted with runOnUiThread.
     */
    class JsOperation {

        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void finish() {
            // Closes the activity on request from the page; unlike the token, share, pay and chat
            // calls, it is not gated by isAppPage.
            mActivity.finish();
        }


        @JavascriptInterface
        public String getToken() {
            // Pages on other hosts get null, so the login token is handed only to pages served
            // from BASE_URL's host.
            if (!isAppPage(mPageUrl)) {
                return null;
            }
            return DidaLoginUtils.getToken();
        }

        @JavascriptInterface
        public void goLogin() {
            Intent intent = new Intent(CustomUniformsActivity.this, LoginActivity.class);
            // The CUSTOMUNIFORMS flag tells the login screen which screen opened it.
            intent.putExtra(CUSTOMUNIFORMS, true);
            startActivity(intent);
        }


        @JavascriptInterface
        public void goShare(String url, String title, String miaoshu, String picurl) {
            if (!isAppPage(mPageUrl)) {
                return;
            }
            // The Share is built on the bridge thread, and only the dialog is posted to the main
            // thread.
            final Share share = ShareUtils.getCustiomUniforms(url, title, miaoshu, picurl);
            // The bridge calls in on the page's thread; dialogs are shown on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showShareDialog(CustomUniformsActivity.this, share);
                }
            });

        }

        @JavascriptInterface
        public void goAlipay(String orderId) {
            if (!isAppPage(mPageUrl)) {
                return;
            }

            ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
            // orderId arrives as a string from the page and is parsed as a decimal int;
            // non-numeric text throws NumberFormatException on the bridge thread before any
            // request is made.
            apiService.getOrderInfo(Integer.parseInt(orderId))
                    .compose(RxJavaHelper.<ResponseCustomPayOrderInfo>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseCustomPayOrderInfo>(CustomUniformsActivity.this) {
                        @Override
                        public void onSuccess(ResponseCustomPayOrderInfo responseCustomPayOrderInfo) {

                            Order order = responseCustomPayOrderInfo.getItem();
                            // Both pay paths mark the order with type 101 before handing it to
                            // PayManager.
                            order.setOrderType(101);
                            PayManager.getInstance().payByAlipay(CustomUniformsActivity.this, order, new PayCallback() {

                                @Override
                                public void onPayCompleted(PayResult payResult) {

                                    // PROCESSING shows an alert but does not call
                                    // paymentStatusCallback, so the page gets no result for that
                                    // case; the other statuses use 1 for success, 2 for cancel and
                                    // 0 for failure.
                                    switch (payResult.getPayResultStatus()) {
                                        case SUCCESS:
                                            DidaDialogUtils.showAlert(CustomUniformsActivity.this, "支付成功");
                                            mWebView.loadUrl("javascript:paymentStatusCallback(1)");
                                            break;
                                        case PROCESSING:
                                            DidaDialogUtils.showAlert(CustomUniformsActivity.this, "正在处理");
                                            break;
                                        case FAILED:
                                            DidaDialogUtils.showAlert(CustomUniformsActivity.this, "支付失败");
                                            mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                                            break;
                                        case CANCELED:
                                            DidaDialogUtils.showAlert(CustomUniformsActivity.this, "已取消");
                                            mWebView.loadUrl("javascript:paymentStatusCallback(2)");
                                            break;
                                        case NETWORK_ERROR:
                                            DidaDialogUtils.showAlert(CustomUniformsActivity.this, "网络不可用，请检查网络设置");
                                            mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Errors are left to RxSubscriber's default handling, and the page
                            // receives no status callback for them.
                            super.onError(throwable);
                        }
                    });

        }


        @JavascriptInterface
        public void goWXpay(String orderId) {
            if (!isAppPage(mPageUrl)) {
                return;
            }

            ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
            apiService.getOrderInfoWX(Integer.parseInt(orderId))
                    .compose(RxJavaHelper.<ResponseGetPrepayId>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetPrepayId>(CustomUniformsActivity.this) {
                        @Override
                        public void onSuccess(ResponseGetPrepayId responseCustomPayOrderInfo) {

                            // The server returns prepay parameters rather than a full order, so
                            // they are wrapped in a new Order; payByWeChat is given no callback
                            // here.
                            PrepayParameters prepayParameters = responseCustomPayOrderInfo.getItem();
                            Order order = new Order();
                            order.setPrepayParameters(prepayParameters);
                            order.setOrderType(101);
                            PayManager.getInstance().payByWeChat(CustomUniformsActivity.this, order);

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                        }
                    });

        }



        @JavascriptInterface
        public void goService(String title,String subTitle,String url,int countNum,String img){
            if (!isAppPage(mPageUrl)) {
                return;
            }

            // Returns without opening chat when checkLoginState2 reports that the user is not
            // logged in.
            if(!DidaLoginUtils.checkLoginState2(CustomUniformsActivity.this)){
                return;
            }
            // With no RongIM instance the call does nothing and the page is not told.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().startPrivateChat(CustomUniformsActivity.this, String.valueOf(contactId), "客服");
                // After the chat opens, a rich message carrying the page's title, subtitle, link
                // and image is sent to contactId; both send callbacks are empty, so a failed send
                // goes unnoticed.
                DidaRichContentMessage message = new DidaRichContentMessage(url,title,0,subTitle,img,"1");
                RCManager.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, String.valueOf(contactId), message, null, new MessageCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }

        }


        @JavascriptInterface
        public void showDialog(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created once and reused, and show is skipped if it is already
                    // showing, so repeated calls do not stack dialogs.
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(CustomUniformsActivity.this);
                    }
                    if (!waitingDlg.isShowing()) {
                        waitingDlg.show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void stopDialog(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        // Nulling the field after dismiss makes the next showDialog create a fresh
                        // dialog.
                        waitingDlg.dismiss();
                        waitingDlg = null;
                    }
                }
            });
        }

    }


    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The URL is recorded when loading starts, before the page's script runs, so isAppPage
            // checks the page that is now loading.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WeChat wap-pay links are handed to the system with ACTION_VIEW instead of being
            // loaded in the WebView.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                CustomUniformsActivity.this.startActivity(intent);
            } else {
                // Every other link is loaded again by this method with browserType appended, and
                // returning true stops the WebView's own load so the URL is not fetched twice.
                String targetUrl;
                if(!url.contains("?")){
                    targetUrl = url +"?browserType=1";
                }else {
                    targetUrl  = url + "&browserType=1";
                }
                view.loadUrl(targetUrl);
                Logger.d(TAG,targetUrl);
            }
            return true;
        }

    }

    class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // JavaScript alerts are shown as a native dialog; it cannot be cancelled, so OK is the
            // only exit and result.confirm always runs, which releases the page's blocked alert
            // call.
            AlertDialog.Builder builder = new AlertDialog.Builder(CustomUniformsActivity.this).setTitle("提示").setMessage(message)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            // Returning true tells the WebView the alert was handled and suppresses its default
            // dialog.
            return true;
        }
    }


    /**
     * webview 下载 apk
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Only download URLs containing ".apk" anywhere in them are passed to DownAppUtils;
            // other downloads are ignored.
            if (url.contains(".apk")) {
                DownAppUtils.getInstance(CustomUniformsActivity.this, url).downApp();
            }
        }
    }

}
