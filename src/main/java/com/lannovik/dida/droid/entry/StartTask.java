/*
 * Holds the start-up jobs that SplashActivity calls on each resume: starting the location and
 * video-upload services, reporting device details, caching share settings and club status, writing
 * default share images and checking for updates. Network jobs get a service from RestClient,
 * observe results on the main thread through RxJavaHelper and, where they keep a result, store it
 * with SPUtil. The class has no fields, so the methods share state only through SPUtil, and none
 * of them uses another's result.
 */
package com.lannovik.dida.droid.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.CheckReleaseHistory;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.config.ChannelEnum;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.ResponseCheckReleaseHistory;
import com.lannovik.dida.droid.rest.model.ResponseDevice;
import com.lannovik.dida.droid.rest.model.ResponseMyClub;
import com.lannovik.dida.droid.rest.model.ResponseShareConfig;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.service.UploadVideoService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SDUtil;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.UpdateAppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * startTask
 */
public class StartTask implements Task {

    /**
     * 启动定位服务
     *
     * @param activity
     */
    @Override
    public void getLocation(Activity activity) {
        // The service is started from the given activity; calling this again on a later resume
        // delivers another start request to the same service.
        Intent intent = new Intent(App.getInstance().getContext(), LocationService.class);
        activity.startService(intent);
    }

    /**
     * post clientInfo
     *
     * @param activity activity
     */
    @Override
    public void postClientInfo(final Activity activity) {
        // Reading and building the device record runs on the app's cached thread pool; the request
        // is subscribed from that worker thread and its result observed on the main thread.
        ExecutorService executorService = App.getInstance().getCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                DeviceInfo deviceInfo = SPUtil.getObject("1024", DeviceInfo.class);
                // The first run builds the record and caches it; later runs reuse the cached
                // record but refresh its channel from the manifest metadata.
                if (deviceInfo == null) {
                    deviceInfo = getDeviceInfo();
                    SPUtil.putObject("1024", deviceInfo);
                } else {
                    //获取渠道
                    String channelName = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
                    deviceInfo.setChannel(ChannelEnum.getChannelValue(channelName));
                }
                UserApiService apiService = RestClient.getUserApiService();
                // The empty onSuccess discards the server's reply.
                apiService.deviceRecord(deviceInfo)
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(activity) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {
                            }
                        });
            }
        });
    }

    /**
     * init default share picture
     * 初始化默认分享图片
     */
    @Override
    public void initDefaultShareImage() {
        //初始化默认分享图片
        File file;
        File fileLive;
        try {
            // Both files go into the package folder on external storage and are written only when
            // absent, so once both exist this does no work.
            file = new File(SDUtil.getSdCardPackageFile(), SocialConfig.LOGO_NAME);
            fileLive = new File(SDUtil.getSdCardPackageFile(), SocialConfig.SHARE_LIVE);
            if (!file.exists()) {
                Bitmap defaultImageBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.share_default_logo);
                OutputStream ops = new FileOutputStream(file);
                // The drawable is saved as JPEG at quality 60 and the bitmap recycled after
                // writing.
                defaultImageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, ops);
                defaultImageBitmap.recycle();
            }
            if (!fileLive.exists()) {
                Bitmap defaultImageBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.live_share_icon);
                OutputStream ops = new FileOutputStream(fileLive);
                defaultImageBitmap.compress(Bitmap.CompressFormat.JPEG, 60, ops);
                defaultImageBitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            // The exception is only printed; if it comes from the logo file, the live image is not
            // attempted on this call.
            e.printStackTrace();
        }
    }

    /**
     * 获取分享配置信息
     *
     * @param activity
     */
    @Override
    public void getShareConfig(final Activity activity) {
        UserApiService api = RestClient.getUserApiService();
        api.getShareSetting()
                .compose(RxJavaHelper.<ResponseShareConfig>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseShareConfig>(activity) {
                    @Override
                    public void onSuccess(ResponseShareConfig response) {
                        ShareConfig shareConfig = response.getItem();
                        // A null item leaves any previously cached share configuration in place.
                        if (shareConfig != null) {
                            SPUtil.putObject("1018", shareConfig);
                        }
                    }
                });
    }

    @Override
    public void getMyClubCount(Activity activity) {
        // The club list is requested only while the stored value is -1; the reply then stores 2
        // when the count is above zero and 1 otherwise, for example 3 clubs gives 2 and 0 gives 1,
        // so later calls skip the request.
        int hasClub = SPUtil.getInt("1006");
        if (hasClub == -1) {
            ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
            apiService.getMyClubs()
                    .compose(RxJavaHelper.<ResponseMyClub>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseMyClub>(activity) {
                        @Override
                        public void onSuccess(ResponseMyClub responseMyClub) {
                            int count = responseMyClub.getItems();
                            if (count > 0) {
                                SPUtil.putInt("1006", 2);
                            } else {
                                //没有俱乐部
                                SPUtil.putInt("1006", 1);
                            }
                        }
                    });
        }
    }

    @Override
    public void uploadService(Activity activity) {
        // Started on each call, as with the location service.
        Intent intent = new Intent(activity, UploadVideoService.class);
        activity.startService(intent);
    }

    @Override
    public void updateApp(Activity activity) {
        UserApiService apiService = RestClient.getUserApiService();
        // A null login token is sent as an empty string, so logged-out users also get the release
        // check.
        String token = DidaLoginUtils.getToken() == null ? "" : DidaLoginUtils.getToken();
        apiService.checkReleaseHistory(token)
                .compose(RxJavaHelper.<ResponseCheckReleaseHistory>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseCheckReleaseHistory>(activity) {
                    @Override
                    public void onSuccess(ResponseCheckReleaseHistory responseShareConfig) {
                        CheckReleaseHistory config = responseShareConfig.getItem();
                        if (config != null) {
                            // The internal version string and new-feature text go to
                            // UpdateAppUtils.checkUpdate with the activity; a null item skips the
                            // check.
                            String newVersionName = config.getInternalVersion();
                            String androidNewFeatures = config.getNewFeatures();
                            //更新
                            UpdateAppUtils.getInstance().checkUpdate(activity, newVersionName, androidNewFeatures);
                        }
                    }
                });
    }

    @Override
    public void deviceInfo(final Activity activity) {
        String deviceToken = UmengManager.getInstance().getUmengToken();
        // The Umeng device token and the device id are sent only when both the login token and the
        // Umeng token are non-empty; otherwise nothing is sent.
        if (!TextUtils.isEmpty(DidaLoginUtils.getToken()) && !TextUtils.isEmpty(deviceToken)) {
            UserApiService apiService = RestClient.getUserApiService();
            ResponseDevice request = new ResponseDevice(deviceToken, DeviceUtils.getDeviceId());
            apiService.deviceInfo(DidaLoginUtils.getToken(), request)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(activity) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {

                        }
                    });
        }
    }

    /**
     * @return getDeviceInfo
     */
    private DeviceInfo getDeviceInfo() {
        DeviceInfo mDeviceInfo = new DeviceInfo();
        // Device type is fixed at 0; the other fields come from DeviceUtils, the package version
        // code and the manifest channel mapped through ChannelEnum.
        mDeviceInfo.setDeviceType(0);
        mDeviceInfo.setDeviceId(DeviceUtils.getDeviceId());
        mDeviceInfo.setDeviceModel(DeviceUtils.getDeviceModel());
        mDeviceInfo.setDeviceModelVersion(DeviceUtils.getAndroidVersion());
        mDeviceInfo.setVersion(PackageUtils.getVersionCode(App.getInstance().getContext()));
        //获取渠道
        String channelName = PackageUtils.getApplicationMetadata(App.getInstance().getContext(), "UMENG_CHANNEL");
        mDeviceInfo.setChannel(ChannelEnum.getChannelValue(channelName));
        mDeviceInfo.setResolutionHeight(DeviceUtils.getHeightPixels());
        mDeviceInfo.setResolutionWidth(DeviceUtils.getWidthPixels());
        return mDeviceInfo;
    }


}
