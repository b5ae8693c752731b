/*
 * A background task in two stages: doInBackground reads the whole image into memory with read,
 * then save writes those bytes into the shared Pictures album. onPostExecute runs on the main
 * thread and turns the result into a toast. A non-null result means success; any IOException along
 * the way is logged and becomes null. Only the application context is kept, so the task does not
 * hold an Activity while it runs.
 */
package com.lannovik.dida.droid.util.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lannovik.dida.droid.util.CloseUtil;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一张图片（网址或本地路径）保存到手机相册的 Pictures/Dida 目录，完成后提示结果。
 * 用法：new SavaImage(context, url).execute();
 */
public class SavaImage extends AsyncTask<String, Void, String> {

    private static final String TAG = "SavaImage";
    private static final String ALBUM_DIR = "Dida";
    /**
     * This value is used for both the connect timeout and the read timeout, so a stalled download
     * fails after 15 seconds at either stage.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context mContext;
    private final String mImageUrl;

    public SavaImage(Context context, String imageUrl) {
        this.mContext = context.getApplicationContext();
        this.mImageUrl = imageUrl;
    }

    /**
     * 返回保存位置的说明，失败返回 null。
     */
    @Override
    protected String doInBackground(String... params) {
        // A URL passed to execute takes precedence over the one given to the constructor; with
        // neither, the task fails without touching the network or disk.
        String url = (params != null && params.length > 0 && params[0] != null) ? params[0] : mImageUrl;
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            byte[] data = read(url);
            String type = DidaTextUtils.getFileType(url);
            // The millisecond timestamp keeps names apart between saves. A type of jpeg is written
            // with the .jpg extension while the MIME type stays image/jpeg, for example
            // dida_<millis>.jpg.
            String fileName = "dida_" + System.currentTimeMillis() + "." + ("jpeg".equals(type) ? "jpg" : type);
            return save(data, fileName, "image/" + type);
        } catch (IOException e) {
            Logger.e(TAG, "save image failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String savedTo) {
        if (savedTo != null) {
            Toast.makeText(mContext, "图片已保存到相册", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static byte[] read(String url) throws IOException {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                int code = conn.getResponseCode();
                // Any final status outside 200 to 299 is treated as a failure before the body is
                // read.
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
                in = conn.getInputStream();
            } else {
                String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
                in = new FileInputStream(path);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // A zero-length body is rejected so that no empty file is added to the album.
            if (out.size() == 0) {
                throw new IOException("empty image");
            }
            return out.toByteArray();
        } finally {
            // The finally block runs on success and on every throw, so the stream is closed and
            // the connection released either way.
            CloseUtil.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private String save(byte[] data, String fileName, String mimeType) throws IOException {
        // From API 29 the image goes through MediaStore with a RELATIVE_PATH, which places it in
        // Pictures/Dida without a direct file path. Older systems write the file themselves and
        // then ask the media scanner to index it so that it shows up in the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUM_DIR);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("media store refused " + fileName);
            }
            OutputStream out = null;
            try {
                out = resolver.openOutputStream(uri);
                if (out == null) {
                    throw new IOException("can not write " + uri);
                }
                out.write(data);
            } finally {
                CloseUtil.closeQuietly(out);
            }
            // The content URI only signals success; onPostExecute does not display it.
            return uri.toString();
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } finally {
            CloseUtil.closeQuietly(out);
        }
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
        return file.getAbsolutePath();
    }
}
