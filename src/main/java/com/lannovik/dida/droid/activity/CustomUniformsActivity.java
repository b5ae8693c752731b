/*
 * Shows a web shop in a WebView and gives its pages a JavaScript bridge named "client" to read the
 * login token, open login, share, pay, start a customer-service chat and show or hide a waiting
 * dialog. onCreate picks the start page from intent extras, sets up the WebView and registers with
 * EventBus, so PayResultEvent posts reach onEventMainThread. The bridge calls getToken, goShare,
 * goAlipay, goWXpay and goService first test mPageUrl, which MyWebViewClient.onPageStarted
 * records, with isAppPage. Payment outcomes go back to the page through paymentStatusCallback: 1
 * for success, 0 for failure and 2 for cancel. The static shownWebView holds the last resumed page
 * so reloadWeb can refresh it.
 */
package com.lannovik.dida.droid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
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
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("SetJavaScriptEnabled")
public class CustomUniformsActivity extends DidaBaseActivity {

    /**
     * Intent extra keys: URL holds the start address, used only when MYURL is not 100;
     * CUSTOMUNIFORMS is put as true on the login intent that goLogin starts.
     */
    public static final String URL = "url";
    public static final String MYURL = "my_url";
    public static final String CUSTOMUNIFORMS = "customuniforms";
    /**
     * Raw status strings that convertResutStatus maps by exact match onto PayResult statuses.
     */
    private static final String STATUS_CANCELED = "6001";
    private static final String STATUS_NETWORK_ERROR = "6002";
    private static final String STATUS_FAILED = "4000";
    private static final String STATUS_PROCESSING = "8000";
    private static final String STATUS_SUCCESS = "9000";
    WebView mWebView;
    /** The page in front, which reloadWeb reloads after a login it asked for. */
    private static WebView shownWebView;
    private String url;
    /**
     * Read from the MYURL extra with a default of 0; only the value 100 selects the order page in
     * onCreate.
     */
    private int myUrl;

    private ImageView back;

    ProgressBar mProgressBar;

    private Dialog WaitingDlg;
    //客服
    long contactId = -1;
    /**
     * Last address passed to loadUrl; links followed inside the page go through view.loadUrl
     * directly and don't update it.
     */
    String mUrl;
    private final static String TAG = "CustomUniformsActivity";
    /**
     * Built lazily by showDialog and set back to null by stopDialog after dismissing, so a show
     * after a stop builds a fresh dialog.
     */
    private Dialog waitingDlg;
    /**
     * Share targets passed to UmengManager in goShare.
     */
    private SHARE_MEDIA[] platforms;
    // The page now shown, set when it starts; the bridge reads it on the page's thread.
    private volatile String mPageUrl;

    /**
     * Defers to the static check on the class of the same simple name in the ui.add.customuniforms
     * package; a false result makes the bridge calls return early.
     */
    private boolean isAppPage(String pageUrl) {
        return com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity.isAppPage(pageUrl);
    }

    /**
     * doWebViewSetting runs before the first loadUrl so the clients and the "client" bridge are in
     * place when the first page starts.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_uniforms);
        mWebView = (WebView) findViewById(R.id.wv_content);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
        doWebViewSetting();

        // url stays null when the extra is absent; TextUtils.isEmpty below treats null and ""
        // alike.
        if ((getIntent().getStringExtra(URL)) != null)
            url = getIntent().getStringExtra(URL);
        myUrl = getIntent().getIntExtra(MYURL, 0);
        if (myUrl == 100) {
            loadUrl(RestClient.BASE_URL + "/clothes/myOrder.html?browserType=1");
        } else if (TextUtils.isEmpty(url)) {
            loadUrl(RestClient.BASE_URL + "/clothes/index.html?browserType=1");
        } else {
            loadUrl(url + "?browserType=1");
        }

        contactId = App.getInstance().isDebug() ? 4 : 3;
        platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SINA};
        // Lets onEventMainThread receive PayResultEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Exact string match: "9000" gives SUCCESS, "6001" CANCELED, "8000" PROCESSING; null or any
     * code not listed gives null.
     */
    private PayResult.PayResultStatus convertResutStatus(String result) {
        if (TextUtils.equals(STATUS_SUCCESS, result)) {
            return PayResult.PayResultStatus.SUCCESS;
        } else if (TextUtils.equals(STATUS_FAILED, result)) {
            return PayResult.PayResultStatus.FAILED;
        } else if (TextUtils.equals(STATUS_CANCELED, result)) {
            return PayResult.PayResultStatus.CANCELED;
        } else if (TextUtils.equals(STATUS_NETWORK_ERROR, result)) {
            return PayResult.PayResultStatus.NETWORK_ERROR;
        } else if (TextUtils.equals(STATUS_PROCESSING, result)) {
            return PayResult.PayResultStatus.PROCESSING;
        } else {
            return null;
        }
    }

    /**
     * Splits on ';' and fills each field from the part that starts with its key, through getValue.
     * A part starting with resultStatus also passes the result test, so setResult runs for it too,
     * and a later result part sets result again. The order is attached and the status string
     * converted last.
     */
    private PayResult convertResultToPayResult(String rawResult, Order order) {
        PayResult payResult = new PayResult();
        String[] resultParams = rawResult.split(";");

        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                payResult.setResultStatus(getValue(resultParam, "resultStatus"));
            }
            if (resultParam.startsWith("result")) {
                payResult.setResult(getValue(resultParam, "result"));
            }
            if (resultParam.startsWith("memo")) {
                payResult.setMemo(getValue(resultParam, "memo"));
            }
        }

        payResult.setOrder(order);
        payResult.setPayResultStatus(convertResutStatus(payResult.getResultStatus()));

        return payResult;
    }

    /**
     * Takes the text between the key's "={" and the last '}' of the part. Example: "memo={paid}"
     * with key "memo" starts at 6 and ends at 10, giving "paid". If the part has no '}',
     * lastIndexOf gives -1 and substring throws.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }


    private void doWebViewSetting() {
        //设置编码
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        //直接在屏幕显示，不跳转到外部浏览器
        mWebView.setWebViewClient(new MyWebViewClient());
        //设置可以使用js
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The object is reachable from page scripts as window.client; WebView calls its annotated
        // methods on its own bridge thread, not the main thread.
        mWebView.addJavascriptInterface(new JsOperation(this), "client");
        mWebView.setWebChromeClient(new MyChromeClient());
        mWebView.getSettings().setDomStorageEnabled(true);
        //缓存

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // The same directory backs both the database path and the app cache; clearWebViewCache
        // deletes it.
        String cacheDirPath = DidaStorageUtils.getWebViewCache(this);
        Logger.i(TAG, "cacheDirPath=" + cacheDirPath);

        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);
    }


    /**
     * The progress bar shown here is hidden again by MyWebViewClient.onPageFinished.
     */
    private void loadUrl(String url) {
        this.mUrl = url;
        this.mProgressBar.setVisibility(View.VISIBLE);//显示加载
        this.mWebView.loadUrl(url);
    }


    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded as each load starts, so bridge calls are checked against the page now
            // loading, not the one in the first request.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
        }

        @Override
        //在当前的webview中跳转到新的url
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every followed link gets browserType=1: "a.html" becomes "a.html?browserType=1" and
            // "a.html?x=2" becomes "a.html?x=2&browserType=1". Returning true after loading url2
            // keeps the WebView from also loading the bare url.
            String url2;

            if (!url.contains("?")) {
                url2 = url + "?browserType=1";
            } else {
                url2 = url + "&browserType=1";
            }
            view.loadUrl(url2);
            Logger.d(TAG, url2);
            return true;
        }

    }


    @Override
    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // For the back key, history is walked first and the activity finishes only when there is
        // none; flag stays false in both cases, and other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { //表示按返回键 时的操作
            //后退
            mWebView.goBack();   //后退
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) {
            this.finish();
        } else {
            flag = super.onKeyDown(keyCode, event);  //未处理
        }
        return flag;
    }


    /**
     * A page alert blocks its script until the JsResult is confirmed; returning true tells the
     * WebView this dialog handles it.
     */
    class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    CustomUniformsActivity.this).setTitle("提示").setMessage(message)
                    .setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            });
            // With no cancel, the ok button is the only way out, so result.confirm is reached and
            // the page's script resumes.
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }
    }


    /**
     * Static, so another screen can call it without a reference; it does nothing when no page has
     * resumed or the last one shown has been destroyed.
     */
    public static void reloadWeb() {
        if (shownWebView != null) {
            shownWebView.reload();
        }
    }


    /**
     * Keeps the activity to finish it and to start login and profile screens from.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void finish() {
            mActivity.finish();
        }

        @JavascriptInterface
        public String getToken() {
            Logger.d(TAG, "getToken");
            // Pages that fail isAppPage get null, so the token goes only to pages that pass the
            // check.
            if (!isAppPage(mPageUrl)) {
                return null;
            }
            return DidaLoginUtils.getToken();
        }

        /**
         * Not gated by isAppPage; any loaded page can open login.
         */
        @JavascriptInterface
        public void goLogin() {
            Intent intent = new Intent(CustomUniformsActivity.this, LoginActivity.class);
            intent.putExtra(CUSTOMUNIFORMS, true);
            startActivity(intent);
        }

        @JavascriptInterface
        //分享 title,miaoshu,img
        public void goShare(String url, String title, String miaoshu, String picurl) {
            if (!isAppPage(mPageUrl)) {
                return;
            }
            // Built on the bridge thread and made final so the Runnable can capture it.
            final Share share = ShareUtils.getCustiomUniforms(url, title, miaoshu, picurl);
            // The bridge calls in on the page's thread; dialogs are shown on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UmengManager.getInstance().share(CustomUniformsActivity.this, platforms, share, true);
                }
            });
        }

        @JavascriptInterface
        public void goAlipay(String orderId) {
            if (!isAppPage(mPageUrl)) {
                return;
            }
            // The REST client carries the current token. orderId must be a decimal integer string,
            // or parseInt throws in the bridge call.
            ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());

            apiService.getOrderInfo(Integer.parseInt(orderId), new Callback<ResponseCustomPayOrderInfo>() {

                @Override
                public void success(ResponseCustomPayOrderInfo responseCustomPayOrderInfo, Response response) {
                    final Order payOrder = responseCustomPayOrderInfo.getItem();
                    // Order type 101 is set on both pay paths before the order goes to PayManager.
                    payOrder.setOrderType(101);
                    PayManager.getInstance().payByAlipay(CustomUniformsActivity.this, payOrder, new PayCallback() {
                        @Override
                        public void onPayCompleted(PayResult PayResult) {
                            // PROCESSING shows an alert but sends no callback to the page;
                            // NETWORK_ERROR reports 0, the same as FAILED.
                            switch (PayResult.getPayResultStatus()) {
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
                                default:
                                    break;
                            }
                        }
                    });
                }

                // When the order request fails, only a toast is shown and the page gets no
                // paymentStatusCallback.
                @Override
                public void failure(RetrofitError retrofitError) {
                    DidaDialogUtils.showConnectionErrorToast(CustomUniformsActivity.this, retrofitError);

                }
            });

        }

        @JavascriptInterface
        public void goWXpay(String orderId) {
            if (!isAppPage(mPageUrl)) {
                return;
            }
            ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());

            apiService.getOrderInfoWX(Integer.parseInt(orderId), new Callback<ResponseGetPrepayId>() {

                @Override
                public void success(ResponseGetPrepayId responseCustomPayOrderInfo, Response response) {
                    PrepayParameters prepayParameters = responseCustomPayOrderInfo.getItem();

                    Order payOrder = new Order();

                    payOrder.setPrepayParameters(prepayParameters);
                    payOrder.setOrderType(101);
                    // No callback is passed here; for this path the page hears of the result only
                    // through onEventMainThread.
                    PayManager.getInstance().payByWeChat(CustomUniformsActivity.this, payOrder);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    DidaDialogUtils.showConnectionErrorToast(CustomUniformsActivity.this, retrofitError);

                }
            });
        }

        @JavascriptInterface
        public void goService(String title, String subTitle, String url, int type, String imgUrl) {
            if (!isAppPage(mPageUrl)) {
                return;
            }
            // Checked in order: with no user, login opens; with a user not bound,
            // CompleteUserInfoActivity opens; only a bound user with a non-null RongIM instance
            // gets the chat.
            if (CacheFacade.getCurrentUser(mActivity) == null) {
                //未登录
                Intent intent = new Intent(mActivity, LoginActivity.class);
                mActivity.startActivity(intent);
            } else if (!CacheFacade.getCurrentUserInfo(mActivity).isBinded()) {

                //未绑定
                Intent intent = new Intent(mActivity, CompleteUserInfoActivity.class);
                mActivity.startActivity(intent);
            } else if (RongIM.getInstance() != null) {
                RongIM.getInstance().startPrivateChat(mActivity, String.valueOf(contactId), "客服");
                // The page's fields are packed into a rich message sent to the same contact whose
                // chat was just opened; the empty callbacks leave send errors unreported.
                DidaRichContentMessage message = new DidaRichContentMessage(0, title, type, subTitle, imgUrl, url);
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
        public void showDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reuses the one dialog if it exists and shows it only when hidden, so
                    // repeated calls show one dialog at most.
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
        public void stopDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The null check lets stopDialog run before any showDialog without failing.
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                        waitingDlg = null;
                    }
                }
            });
        }
    }

    /**
     * Deletes the WebView database files, clears mWebView's cache if the view exists, then removes
     * both cache directories recursively.
     */
    public void clearWebViewCache(Context context) {
        //清理Webview缓存数据库
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //清空所有Cache
        if (mWebView != null)
            mWebView.clearCache(true);
        File appCacheDir = new File(DidaStorageUtils.getWebViewCache(context));
        Logger.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        // Folder under the app's cache directory, separate from the path doWebViewSetting sets.
        File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
        Logger.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Depth-first: a folder's children go before the folder itself, since File.delete fails on a
     * non-empty folder. Example: for dir holding a.txt and sub/b.txt, a.txt, then b.txt, then sub,
     * then dir are deleted. A plain file reaches delete twice; the second call finds nothing and
     * returns false.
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

    /**
     * 支付结果
     */
    public void onEventMainThread(PayResultEvent event) {
        // Named for the EventBus main-thread handler convention, so loading script into the
        // WebView runs on the main thread. ERR_OK reports 1, ERR_USER_CANCEL reports 2, and every
        // other listed code reports 0.
        switch (event) {
            case ERR_OK:            // 支付成功
                mWebView.loadUrl("javascript:paymentStatusCallback(1)");
                break;
            case ERR_COMM:            // 系统原因 支付失败
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_USER_CANCEL:   // 您已取消支付
                mWebView.loadUrl("javascript:paymentStatusCallback(2)");
                break;
            case ERR_SENT_FAILED:   // 系统原因 支付失败
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_AUTH_DENIED:    // 系统原因 支付失败
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
            case ERR_UNSUPPORT:     // 系统原因 支付失败
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;

            case ERR_ORTHER:         // 系统原因 支付失败
                mWebView.loadUrl("javascript:paymentStatusCallback(0)");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared only when it still points at this page, since a newer instance may have set it
        // in its own onResume.
        if (shownWebView == mWebView) {
            shownWebView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes this page the one reloadWeb refreshes, for example on returning from
        // LoginActivity.
        shownWebView = mWebView;
    }
}
