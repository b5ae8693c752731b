/*
 * Downloads an APK from a URL through the system DownloadManager. getInstance returns one shared
 * instance, bound each time to the caller's activity and URL. downApp starts at once on Wi-Fi and
 * otherwise asks the user first. start enqueues the request and saves the returned id in SPUtil
 * under the URL, which lets CompleteReceiver recognise the finished download.
 */
package com.lannovik.dida.droid.util.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

/**
 * 下载APK
 *
 */
public class DownAppUtils {

	private static final String TAG = "DownAppUtils";
	private Activity activity;
	private static DownAppUtils updateApp = null;
	/**
	 * Creates a new instance if none exists, or if the activity or the URL differs; url_sever must
	 * not be null, because equals is called on it.
	 */
	public static synchronized DownAppUtils getInstance(Activity context,String url_sever) {
		if (updateApp == null || updateApp.activity != context || !url_sever.equals(updateApp.url_sever))
			updateApp = new DownAppUtils(context,url_sever);
		// 每次都用本次的页面和地址，否则总是下载第一次的应用
		updateApp.activity = context;
		updateApp.url_sever = url_sever;
		return updateApp;
	}

	/**
	 * Package-private and set by the constructor and by getInstance; it is both the download
	 * address and the SPUtil key.
	 */
	String url_sever = "";
	private DownAppUtils(Activity mContext,String url_sever) {
		this.url_sever = url_sever;
		activity = mContext;
	}

	/**
	 * 下载APP
	 */
	public void downApp() {
		// Wi-Fi starts the download at once; any other network shows a confirm box first.
		if (DeviceUtils.isWifi(App.getInstance().getContext())) {
			start();
			Toast.makeText(activity, "开始下载！", Toast.LENGTH_SHORT).show();
		} else {
			Intent itent = new Intent();
			// Both buttons carry the same empty Intent; the two listeners below do the work.
			DidaDialogUtils.ArrayDialogItem continueDialog = new DidaDialogUtils.ArrayDialogItem("继续", itent);
			DidaDialogUtils.ArrayDialogItem cancleDialog = new DidaDialogUtils.ArrayDialogItem("取消", itent);
			// The first listener starts the download and then closes the box; the second only
			// closes it.
			DidaDialogUtils.showMessageBox(activity, "提示", "当前不是无线网络是否继续下载？", continueDialog, cancleDialog, new DidaDialogUtils.OnClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					start();
					Toast.makeText(activity, "开始下载！", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}, new DidaDialogUtils.OnClickListener() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * 使用系统下载器下载
	 */
	private void start() {
		//获取服务
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// DownloadManager.Request accepts only http and https URIs and throws for other schemes.
		Uri uri = Uri.parse(url_sever);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		//设置在什么网络情况下进行下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		long id = downloadManager.enqueue(request);

		Logger.d(TAG, "start id:" + id);
		// 记录下载地址对应的下载id
		SPUtil.putLong(url_sever, id);
	}

}
