/*
 * Manages the app's file area and image files. getRootFileFolder uses external app files when
 * storage is mounted and a private internal directory otherwise, creating the cache_image and user
 * subfolders once per process. The image helpers resize a bitmap through DidaImageUtils and write
 * it as JPEG under cache_image with a timestamped name, returning the new path; the path-based
 * ones fall back to the input path on any failure. The remaining methods copy files, measure a
 * file's or folder's size in a chosen unit and return a WebView cache path.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DidaStorageUtils {

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state sends getRootFileFolder
        // to internal storage.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Per-process flags that skip mkdirs after the first call for each root. They are never reset,
     * so folders deleted while the process runs are not recreated here.
     */
    private static boolean isExternalCreated = false;
    private static boolean isInternalCreated = false;

    public static String getRootFileFolder(Context context) {
        String fullpath = null;
        File root = null;
        String[] subFolders = {"cache_image", "user"};
        // The external root is <getExternalFilesDir>/dida. getExternalFilesDir can return null,
        // and then this method returns null.
        if (isExternalStorageWritable()) {
            root = context.getExternalFilesDir(null);
            if (root != null) {
                String rootPath = root.getAbsolutePath();
                fullpath = rootPath + File.separator + "dida";
                if (!isExternalCreated) {
                    File rootFile = new File(fullpath);
                    rootFile.mkdirs();

                    for (int i = 0; i < subFolders.length; i++) {
                        new File(fullpath + File.separator + subFolders[i]).mkdirs();
                    }

                    isExternalCreated = true;
                }
            }
        } else {
            // The internal root is the private directory from getDir, used as is without a "dida"
            // child, because the name passed to getDir already carries it.
            root = context.getDir("dida", Context.MODE_PRIVATE);
            if (root != null) {
                String rootPath = root.getAbsolutePath();
                fullpath = rootPath;
                if (!isInternalCreated) {
                    File rootFile = new File(fullpath);
                    rootFile.mkdirs();

                    for (int i = 0; i < subFolders.length; i++) {
                        new File(fullpath + File.separator + subFolders[i]).mkdirs();
                    }

                    isInternalCreated = true;
                }
            }
        }

        return fullpath;
    }

    /**
     * 生成新的相机临时图片文件的Uri
     */
    public static Uri getNewCacheImageFileUri(Context context) {
        // Only the Uri is built and the file is not created. The millisecond timestamp gives each
        // call a distinct name unless two calls fall in the same millisecond.
        String tmpFileName = "tmp_camera_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        Uri uri = Uri.fromFile(new File(getRootFileFolder(context) + File.separator + "cache_image", tmpFileName));
        return uri;
    }

    private static String getStoredImageFilePath(Context context) {
        String fileName = "stored_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        return getRootFileFolder(context) + File.separator + "cache_image" + File.separator + fileName;
    }

    public static Uri uri;

    public static String shrinkAndSaveCompressedImage(Context context, Uri uri) throws IOException {
        // The image is resized to fit 600x600 and saved at JPEG quality 80; unlike the path
        // overload, errors propagate to the caller.
        Bitmap thumbBitmap = DidaImageUtils.getResizedBitmap(context, uri, 600, 600);
        return saveCompressedImage(context, thumbBitmap, 80);
    }

    public static String shrinkAndSaveCompressedImage(Context context, String path) throws IOException {
        String s = path;
        // Any Throwable, including OutOfMemoryError while decoding, is swallowed. The caller then
        // gets the input path instead of a new file.
        try {
            Bitmap thumbBitmap = DidaImageUtils.getResizedBitmap(path, 600, 600);
            s = saveCompressedImage(context, thumbBitmap, 85);
            thumbBitmap.recycle();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return s != null ? s : path;
    }

    public static String saveCompressedImage(Context context, Bitmap thumbBitmap, int quality) throws IOException {
        String newFilePath = getStoredImageFilePath(context);
        return saveCompressedImage(context, thumbBitmap, quality, newFilePath);
    }

    /**
     * A null bitmap returns null before any file is opened. A failure opening the stream throws
     * IOException, while an exception during compress returns null after the stream is closed.
     */
    public static String saveCompressedImage(Context context, Bitmap thumbBitmap, int quality, String newFilePath) throws IOException {
        String result = null;
        if (null == thumbBitmap) {
            return null;
        }
        result = newFilePath;
        FileOutputStream fos = new FileOutputStream(newFilePath);
        try {
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            result = null;
        } finally {
            CloseUtil.closeQuietly(fos);
        }
        return result;
    }

    public static boolean copyFile(String oldPath, String newPath) {
        boolean isSuccessful = false;
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            File newFile = new File(newPath);
            // An existing target is deleted and missing parent folders are created before copying,
            // so nothing of the old target remains.
            if (newFile.exists()) {
                newFile.delete();
            }
            newFile.getParentFile().mkdirs();
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                int byteRead = 0;
                byte[] buffer = new byte[1024];
                inStream = new FileInputStream(oldPath); // 读入原文件

                fs = new FileOutputStream(newPath);
                // Copies in 1024-byte chunks. read returns -1 at end of file, and each write uses
                // only the bytes actually read.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                // Returns false when the source is missing or any open, read or write fails; a
                // failed copy can leave a partial target file.
                isSuccessful = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloseUtil.closeQuietly(inStream);
                CloseUtil.closeQuietly(fs);
            }
        }
        return isSuccessful;
    }

    /**
     * 为图片生成压缩后的预览文件，失败时返回原路径
     */
    public static String createPreviewFile(Context context, String filePath) throws IOException {
        String s = filePath;
        try {
            // Saved at quality 100, so any size reduction comes from the resize call alone; on
            // failure the original path is returned.
            Bitmap thumbBitmap = DidaImageUtils.getResizedBitmap(filePath, 50 * 1024);
            s = saveCompressedImage(context, thumbBitmap, 100);
            thumbBitmap.recycle();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return s != null ? s : filePath;
    }


    public static final int SIZETYPE_B = 1;//获取文件大小单位为B的double值
    public static final int SIZETYPE_KB = 2;//获取文件大小单位为KB的double值
    public static final int SIZETYPE_MB = 3;//获取文件大小单位为MB的double值
    public static final int SIZETYPE_GB = 4;//获取文件大小单位为GB的double值

    /**
     * 获取文件指定文件的指定单位的大小
     *
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            // A failure leaves blockSize at 0, so errors read as a zero size.
            if (file.isDirectory()) {
                blockSize = DidaStorageUtils.getFileSizes(file);
            } else {
                blockSize = DidaStorageUtils.getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("获取文件大小", "获取失败!");
        }

        return DidaStorageUtils.FormetFileSize(blockSize, sizeType);
    }

    // 取得文件大小
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        // The size comes from available() on a fresh stream. A missing file is created empty and
        // reported as 0.
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                CloseUtil.closeQuietly(fis);
            }
        } else {
            file.createNewFile();
            Logger.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    // 取得文件夹大小
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        // Recurses into subfolders and sums the file sizes; a missing file in the tree gets
        // created through getFileSize.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param sizeType 获取指定文件大小单位
     */
    private static double FormetFileSize(long fileS, int sizeType) {
        // Locale.US forces '.' as the separator so that Double.valueOf can parse the formatted
        // text, and "#.00" rounds to two places. For example, 1536 bytes as SIZETYPE_KB formats as
        // "1.50" and gives 1.5, while 512 bytes formats as ".50" and gives 0.5.
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double fileSizeLong = 0;
        switch (sizeType) {
            case SIZETYPE_B:
                fileSizeLong = Double.valueOf(df.format((double) fileS));
                break;
            case SIZETYPE_KB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
                break;
            case SIZETYPE_MB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                break;
            case SIZETYPE_GB:
                fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
                break;
            // An unknown sizeType returns 0 whatever the size.
            default:
                break;
        }
        return fileSizeLong;
    }

    public static String getWebViewCache(Context context) {
        // Only builds the path under internal files; nothing is created or checked here.
        return context.getFilesDir().getAbsolutePath() + "/huoxinglanqiu/web";
    }
}
