/*
 * Handles DownloadManager broadcasts. On completion it toasts, queries the finished download by
 * its id and walks every column of each returned row. It keeps the local file path and, when the
 * row's uri column maps in SPUtil to this same id (the key and id that DownAppUtils stores when it
 * enqueues), opens that path as an APK install. A click on the download notification opens the
 * system downloads list instead.
 */
package com.lannovik.dida.droid.util.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import java.io.File;

//系统广播，监听客户端下载完成！监听主要是为了弹出安装对话框
public class CompleteReceiver extends BroadcastReceiver{

	private static final String TAG = "CompleteReceiver";
	/**
	 * Fetched again on every broadcast and used only inside onReceive.
	 */
	private DownloadManager downloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared by calling equals on it, so an intent without an action would
			// throw here.
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				Toast.makeText(App.getInstance().getContext(),"下载完成，请到系统下载目录查看！",Toast.LENGTH_LONG).show();
				// If the extra is missing the id is 0 and the query filters on 0.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downId);
				downloadManager = (DownloadManager) context.getSystemService(
						Context.DOWNLOAD_SERVICE);
				Cursor c = downloadManager.query(query);
				int columnCount = c.getColumnCount();
				// Declared outside the loop, so the uri check uses a path read from an earlier
				// column; if none has been read yet, openFiles gets null and returns at once.
				String fileName=null;
				while (c.moveToNext()) {
					for (int i = 0; i < columnCount; i++) {
						// 获取当前Colum列状态名称
						String columnName = c.getColumnName(i);
						// 获取当前状态下的值
						String message = c.getString(i);
						if(columnName.contains("local_file"))
						{
							Logger.d(TAG,"onReceive: local_file"+ fileName + "string ： "+message);
							fileName=message;
						}
						if (columnName.equals("uri")){
							Logger.d(TAG,"onReceive: uri:" + message+" id : "+downId +"SPUtil.getLong(message) :"+SPUtil.getLong(message));
							// A match means this URL was enqueued by DownAppUtils and this
							// finished download is the id it saved for it.
							if(downId == SPUtil.getLong(message)){
								Logger.d(TAG,"onReceive: open"+ fileName + "string ： "+message);
									openFiles(fileName);
							}
						}
						if (null != message) {
							Logger.d(TAG,"onReceive: " + columnName + ": " + message);
						} else {
							Logger.d(TAG,"onReceive: " + columnName + ": " + "null");
						}
					}
				}
				// Closes the cursor on every completion broadcast, whether or not a file was
				// opened.
				c.close();
			} else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				// 点击下载完成后的提示框，打开下载列表
				Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
				// Needed because a receiver's context is not an Activity and cannot start one in
				// an existing task.
				viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(viewDownloadIntent);
			}
	}

	public void openFiles(String apkpath) {

		Logger.d(TAG, "openFiles: " + apkpath);
		// A null or empty path does nothing.
		if (TextUtils.isEmpty(apkpath)) {
			return;
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A value already in file: form is parsed as it is, and a bare path is wrapped with
		// Uri.fromFile; both are typed as an APK so the installer handles them.
		if (apkpath.startsWith("file:")) {
			it.setDataAndType(Uri.parse(apkpath.toString()), "application/vnd.android.package-archive");
		} else {
			it.setDataAndType(Uri.fromFile(new File(apkpath)), "application/vnd.android.package-archive");
		}
		// Uses the application context, so the NEW_TASK flag set above is what allows the start.
		App.getInstance().getContext().startActivity(it);
	}
}
