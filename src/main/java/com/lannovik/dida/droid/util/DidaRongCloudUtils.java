/*
 * Connects the signed-in user or a tourist device to the chat service through RCManager, fetching
 * a chat token from the server when none is cached. The user flow caches its token under "1017"
 * and the tourist flow under "1016". Connect and fetch call each other in a loop: fetch success
 * and fetch error both lead back to connect, bounded by the shared requestRCTokenCount. On a
 * completed connection the user flow asks the server to sync groups, while the tourist flow
 * reports through ConnectListener.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.text.TextUtils;

import com.lannovik.dida.droid.bean.RongCloudToken;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.ResponseBodyTourist;
import com.lannovik.dida.droid.rest.model.ResponseGetRCToken;
import com.lannovik.dida.droid.rest.model.ResponseSyncGroup;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.rongcloud.ConnectCallback;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudEvent;

/**
 * 融云通信工作类
 *
 */
public class DidaRongCloudUtils {

    private static final String TAG = "DidaRongCloudUtils";
    /**
     * One retry budget is shared by the user and tourist flows. Starting at -1, the "< 5" checks
     * allow five token fetches (count 0 to 4); after that, connect proceeds even with an empty
     * token. A completed connection gives the next sign-in a fresh budget.
     */
    private static int requestRCTokenCount = -1;
    /**
     * Set to true as soon as RCManager.connect returns without throwing, before any callback, so
     * it does not mean the connection completed.
     */
    public static boolean isConnected = false;

    /**
     * Does nothing without a stored User, which also ends the connect loop without any connection
     * attempt.
     */
    private static void getRongCloudToken(final Context context) {
        Logger.d(TAG, "getRongCloudToken");
        UserApiService tvApiService = RestClient.getUserApiService();
        final User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            String token = DidaLoginUtils.getToken();
            tvApiService.getRongCloudToken(token)
                    .compose(RxJavaHelper.<ResponseGetRCToken>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetRCToken>(context) {
                        @Override
                        public void onSuccess(ResponseGetRCToken reponse) {

                            // A null item leaves the cache empty, so the next connect pass spends
                            // another count and fetches again.
                            RongCloudToken rongCloudToken = reponse.getItem();
                            if (rongCloudToken != null) {
                                SPUtil.putString("1017", rongCloudToken.getToken());
                            }
                            Logger.d(TAG, "success");
                            connectRongCloud(context);

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A failed fetch still re-enters connect. Repeated failures use up the
                            // budget, after which connect runs with the empty token.
                            connectRongCloud(context);
                        }
                    });
        }

    }

    public static void connectRongCloud(final Context context) {

        Logger.d(TAG, "connectRongCloud");
        String rctoken = SPUtil.getString("1017");
        // With no cached token each pass spends one count; a cached token skips the budget and
        // goes straight to connect.
        if (TextUtils.isEmpty(rctoken)) {
            requestRCTokenCount ++;
            if (requestRCTokenCount < RCManager.REQUEST_RC_TOKEN_MAX_COUNT){
                Logger.d(TAG, "connectRongCloud getRongCloudToken");
                getRongCloudToken(context);
                return;
            }
        }
        try {
            RCManager.getInstance().connect(rctoken, new ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                    Logger.d(TAG, "onTokenIncorrect");
                    requestRCTokenCount ++;
                    // This check uses <=, unlike the empty-token check above, so a rejected token
                    // can still trigger a fetch when the count has just reached the maximum.
                    if (requestRCTokenCount  <= RCManager.REQUEST_RC_TOKEN_MAX_COUNT){
                        getRongCloudToken(context);
                    }
                }

                @Override
                public void onConnectError() {
                    // A connection error is only logged: no refetch, no count change and no retry.
                    Logger.d(TAG, "onConnectError");
                }

                @Override
                public void onConnectCompleted(String userId) {
                    Logger.d(TAG, "onConnectCompleted");
                    requestRCTokenCount = -1;
                    RongCloudContext.getInstance().setConnect(true);
                    RongCloudEvent.getInstance().setOtherListener();
                    // Group sync runs only after a completed connection, once the shared context
                    // is marked connected and listeners are installed.
                    SyncGroup(context);
                }
            });
            isConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts an empty request with the current token and only logs the response; without a stored
     * User nothing is sent.
     */
    public static void SyncGroup(final Context context) {
        Logger.d(TAG, "SyncGroup");
        UserApiService tvApiService = RestClient.getUserApiService();
        final User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            RequestEmpty request = new RequestEmpty();
            String token = DidaLoginUtils.getToken();
            tvApiService.syncGroup(token, request)
                    .compose(RxJavaHelper.<ResponseSyncGroup>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseSyncGroup>(context) {
                        @Override
                        public void onSuccess(ResponseSyncGroup responseSyncGroup) {
                            Logger.d(TAG, "SyncGroup success");
                        }
                    });
        }

    }

    public static void connectTouristRongCloud(final Context context, final ConnectListener connectListener) {
        Logger.d(TAG, "connectRongCloud");

        // The tourist flow has its own cached token but shares requestRCTokenCount with the user
        // flow. Fetches spent by one reduce those left for the other until a connection completes.
        String rctoken = SPUtil.getString("1016");
        if (TextUtils.isEmpty(rctoken)) {
            requestRCTokenCount ++;
            if (requestRCTokenCount < RCManager.REQUEST_RC_TOKEN_MAX_COUNT){
                Logger.d(TAG, "connectRongCloud getRongCloudToken");
                getTouristRongCloudToken(context, connectListener);
                return;
            }
        }
        try {
            RCManager.getInstance().connect(rctoken, new ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                    Logger.d(TAG, "onTokenIncorrect");
                    requestRCTokenCount ++;
                    if (requestRCTokenCount  <= RCManager.REQUEST_RC_TOKEN_MAX_COUNT){
                        getTouristRongCloudToken(context, connectListener);
                    }
                }

                @Override
                public void onConnectError() {
                    Logger.d(TAG, "onConnectError");
                }

                @Override
                public void onConnectCompleted(String userId) {
                    Logger.d(TAG, "onConnectCompleted");
                    requestRCTokenCount = -1;
                    RongCloudContext.getInstance().setConnect(true);
                    RongCloudEvent.getInstance().setOtherListener();
                    // The listener is called only on a completed connection; token errors, connect
                    // errors and exceptions never reach it.
                    connectListener.connectSuccess();
                }
            });
            isConnected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getTouristRongCloudToken(final Context context, final ConnectListener connectListener) {
        Logger.d(TAG, "getRongCloudToken");
        UserApiService tvApiService = RestClient.getUserApiService();

        // The tourist token is requested with the device IMEI alone and no user token, so this
        // runs even when signed out.
        ResponseBodyTourist responseBodyTourist = new ResponseBodyTourist();
        responseBodyTourist.setDeviceId(PackageUtils.getIMEI(context));
        tvApiService.getTouristRongCloudToken(responseBodyTourist)
                .compose(RxJavaHelper.<ResponseGetRCToken>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetRCToken>(context) {
                    @Override
                    public void onSuccess(ResponseGetRCToken reponse) {

                        RongCloudToken rongCloudToken = reponse.getItem();
                        // Written under the tourist key "1016", separate from the user token.
                        // logOut removes "1017" but not this key, so the tourist token survives
                        // sign-out.
                        if (rongCloudToken != null) {
                            SPUtil.putString("1016", rongCloudToken.getToken());
                        }
                        Logger.d(TAG, "success");
                        connectTouristRongCloud(context, connectListener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors loop back into connectTouristRongCloud just as success does,
                        // consuming the shared budget.
                        connectTouristRongCloud(context, connectListener);
                    }
                });
    }

    /**
     * Callback for callers of connectTouristRongCloud, invoked on a completed connection.
     */
    public interface ConnectListener{
        void connectSuccess();
    }
}
