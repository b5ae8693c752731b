/*
 * Fetches the share configuration from the user API on a background thread and stores the response
 * item through SPUtil under a fixed key. configGlobal hands requestShareConfig to a one-off
 * executor. The callbacks either persist a non-null item or repeat the same request, counting
 * failures in the singleton's requestCount, which is never reset.
 */
package com.lannovik.dida.droid.config;

import android.content.Context;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseShareConfig;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlobalConfigManager {

    private int requestCount = 0;

    /**
     * Because onError retries while requestCount <= 3, a run that keeps failing sends one request
     * plus three retries: errors one to three retry, and the fourth stops. A later configGlobal
     * call gets only what remains of that allowance.
     */
    private static final int REQUEST_CONFIG_LIMIT = 3;

    public static GlobalConfigManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final GlobalConfigManager INSTANCE = new GlobalConfigManager();
    }

    public void configGlobal(Context context) {
        final UserApiService api = RestClient.getUserApiService();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestShareConfig(api);
            }
        };
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(task);
        // shutdown still runs the task already submitted, then lets the executor's thread end.
        executorService.shutdown();
    }

    private void requestShareConfig(final UserApiService api) {
        api.getShareSetting()
                .compose(RxJavaHelper.<ResponseShareConfig>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseShareConfig>(App.getInstance().getContext()) {

            @Override
            public void onSuccess(ResponseShareConfig response) {
                ShareConfig config = response.getItem();
                // A null item leaves whatever was stored earlier unchanged.
                if (config != null) {
                    SPUtil.putObject("1018", config);
                }
            }

            @Override
            public void onError(Throwable error) {
                requestCount++;
                if (requestCount <= REQUEST_CONFIG_LIMIT) {
                    requestShareConfig(api);
                }
            }
        });
    }

}
