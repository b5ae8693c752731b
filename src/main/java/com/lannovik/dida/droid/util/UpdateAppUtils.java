/*
 * Singleton that compares a server version code with the installed one, downloads the new APK into
 * the public Downloads folder over Wi-Fi with resume support, and offers installation once a
 * finished file exists. checkUpdate is the entry point: it turns the feature list into dialog
 * text, then shows the install dialog, starts downApp, or removes a leftover APK. The download
 * runs on App's cached thread pool, writes into a .octmp file and renames it to the final name
 * after bytes2File returns. The SPUtil key "1004" is set to true after a full write and reset to
 * false when a new download starts or the file is discarded. openFiles compares the APK's package
 * name and signatures with the installed app before it opens the package installer.
 */
package com.lannovik.dida.droid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.UpdateAppBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateAppUtils {

    private final static String FILE_NAME = "huoxinlanqiu.apk";
    private static UpdateAppUtils updateApp = null;
    //准备把下载的文件存放在如下路径
    private static final File FILE_DIR = SDUtil.getDownload();
    /**
     * The download URL comes from the dida.baseUrl system property, or a default host when that is
     * unset, plus a fixed APK path; it is fixed when the singleton is created.
     */
    String url_sever = System.getProperty("dida.baseUrl", "http://www.app-download.example") + "/upload/v1/app.apk";
    private UpdateAppBean bean;
    private File downloadFile;
    /**
     * Holds the Range header value for a resumed download, or null for a fresh one; bytes2File
     * reads it to compute the total size.
     */
    private String fileSize = null;
    private Context context;

    private UpdateAppUtils() {
        context = App.getInstance().getContext();
    }

    /**
     * synchronized so that concurrent first calls create only one instance; context is the
     * application context, not the calling Activity.
     */
    public static synchronized UpdateAppUtils getInstance() {
        if (updateApp == null) {
            updateApp = new UpdateAppUtils();
        }
        return updateApp;
    }

    public void checkUpdate(Activity activity, String newVersionName, String androidNewFeatures) {
        if (TextUtils.isEmpty(newVersionName) || TextUtils.isEmpty(androidNewFeatures)) {
            return;
        }
        // Features separated by ';' become one line each: "A;B" gives "A", line separator, "B",
        // line separator.
        String[] featureArray = androidNewFeatures.split(";");
        String messageStr = null;
        for (int i = 0; i < featureArray.length; i++) {
            if (TextUtils.isEmpty(messageStr)) {
                messageStr = featureArray[i] + System.getProperty("line.separator");
            } else {
                messageStr = messageStr + featureArray[i] + System.getProperty("line.separator");
            }
        }
        if (newVersionName != null) {
            // The one-argument compareVersion parses newVersionName as an integer version code; a
            // negative result means the installed code is lower, and a non-integer name throws
            // NumberFormatException.
            if (compareVersion(newVersionName) < 0) {
                // The dialog appears only when the flag marks a finished download and the final
                // APK exists; otherwise the flag is cleared and a download starts or resumes from
                // any .octmp file.
                if (SPUtil.getBoolean("1004") && new File(FILE_DIR, FILE_NAME).exists()) {
                    Logger.i("show Dialog");
                    showDownDialog(activity, messageStr);
                } else {
                    SPUtil.putBoolean("1004", false);
                    downApp();
                }
            } else {
                // The installed build is current or newer, so any leftover APK is removed and the
                // flag is cleared.
                SPUtil.putBoolean("1004", false);
                File file = new File(FILE_DIR, FILE_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public void downApp() {
        // Off Wi-Fi nothing happens; a later checkUpdate call tries again.
        if (DeviceUtils.isWifi(App.getInstance().getContext())) {
            App.getInstance().getCachedThreadPool().execute(runnable);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            bean = new UpdateAppBean();
            // Downloads into a ".octmp" file, which is renamed to the final APK name once the
            // download completes.
            downloadFile = new File(FILE_DIR + "/" + FILE_NAME + ".octmp");
            fileSize = null;
            if (downloadFile.exists()) {
                // A 5000-byte partial file gives bytes=5000-, which asks the server for the
                // remaining bytes.
                fileSize = "bytes=" + downloadFile.length() + "-";
            }
            OkHttpClient client = new OkHttpClient();
            Request request = null;
            if (!TextUtils.isEmpty(fileSize)) {
                request = new Request.Builder()
                        .url(url_sever)
                        .header("Range", fileSize)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url_sever)
                        .build();
            }

            Call call = client.newCall(request);
            try {
                // On any IOException, including a failed status, the method returns before the
                // rename, so the partial file stays in place for the next resume.
                bytes2File(call);
            } catch (IOException e) {
                Log.e("OCException", "" + e);
                return;
            }
            // Reached only after bytes2File returned normally, so the final name appears only for
            // a completed write.
            downloadFile.renameTo(new File(FILE_DIR + "/" + FILE_NAME));
        }
    };

    private void bytes2File(Call call) throws IOException {
        InputStream inputStream;
        byte[] buffer = new byte[1024];
        OutputStream outPutStream;
        Response response = call.execute();
        ResponseBody body = response.body();
        // A failed status closes the body and throws before any output stream is opened, so the
        // partial file is not touched.
        if (!response.isSuccessful()) {
            body.close();
            throw new IOException("Unexpected code " + response.code());
        }

        String responeRange = response.headers().get("Content-Range");
        // Appends only if the server's Content-Range contains the local length, as in "bytes
        // 5000-9999/10000" with a 5000-byte file; otherwise the file is rewritten from the start.
        if (responeRange != null && responeRange.contains(Long.toString(downloadFile.length()))) {
            //从原始文件的 末尾开始写；
            outPutStream = new FileOutputStream(downloadFile, true);
        } else {
            outPutStream = new FileOutputStream(downloadFile, false);
        }
        inputStream = body.byteStream();//获取流
        //判断是不是第一次下载，断点下载时总大小加上原文件大小
        if (TextUtils.isEmpty(fileSize)) {
            bean.setTotalSize(body.contentLength());
        } else {
            bean.setTotalSize(body.contentLength() + downloadFile.length());
        }
        int length = -1;
        while ((length = inputStream.read(buffer)) != -1) {
            outPutStream.write(buffer, 0, length);
        }
        outPutStream.flush();
        CloseUtil.closeQuietly(outPutStream);
        CloseUtil.closeQuietly(inputStream);
        // The flag is set only after the whole body has been written; checkUpdate combines it with
        // the file's existence to decide whether to offer installation.
        SPUtil.putBoolean("1004", true);
    }

    public void openFiles() {
        File file = new File(FILE_DIR, FILE_NAME);
        if (file.exists()) {
            // On a mismatch the flag is cleared and the APK deleted, so the next check downloads
            // again.
            if (!hasMatchingSignature(file)) {
                SPUtil.putBoolean("1004", false);
                file.delete();
                return;
            }
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is needed because context is the application context rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        // The APK is accepted only if it parses, carries at least one signature and has this app's
        // package name; its signature array must then equal the installed app's element by element
        // and in order.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showDownDialog(Activity activity, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The custom layout is set on the window after show(); only the confirm area has a click
        // handler, which opens the installer and dismisses the dialog.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_update);
        TextView updateMessage = (TextView) window.findViewById(R.id.update_message);
        updateMessage.setText(message);
        RelativeLayout sure = (RelativeLayout) window.findViewById(R.id.update_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFiles();
                dialog.dismiss();
            }
        });
    }

    public static int compareVersion(String internalVersion) {
        // Returns the installed version code minus the given integer: installed 12 and server 15
        // give -3, which means an update is available.
        int comparator = PackageUtils.getVersionCode(App.getInstance().getContext()) - Integer.parseInt
                (internalVersion);

        return comparator;
    }
    /**
     * 比较版本号
     * @param version1 版本号1
     * @param version2 版本号2
     * @return version1 小于 version2 返回小于0， 大于返回大于0, 相等为0；version1 为空返回 -1
     */
    public static int compareVersion(String version1, String version2) {
        // Compares dot-separated numeric parts from left to right, and the first differing part
        // decides by difference: 1.2.10 against 1.3 gives 2-3 = -1. If all shared parts match, the
        // version with more parts is greater, so 1.2.0 against 1.2 gives 1. A null or blank
        // version1 returns -1; version2 must not be null, and each part must parse as an integer.
        if (version1 == null || version1.trim().length() == 0){
            return -1;
        }
        String[] v1s = version1.split("\\.");
        String[] v2s = version2.split("\\.");

        int comparator = 0;
        int len = v1s.length;
        if (v2s.length < len){
            len = v2s.length;
        }
        for (int i = 0; i < len; i++) {
            int v1 = Integer.parseInt(v1s[i]);
            int v2 = Integer.parseInt(v2s[i]);
            if (v1 != v2){
                comparator = v1 -v2;
                break;
            }
        }
        if (comparator == 0 && v1s.length != v2s.length){
            comparator =  v1s.length - v2s.length;
        } 
        return comparator;
    }


}
