/*
 * Static helpers that resolve app and public storage folders through the App context and
 * Environment, delete a file or a whole folder tree, copy one file into another, and save a Bitmap
 * as a JPEG under the internal files folder. saveBitmap builds its target folder through
 * getImageDirectory, which appends the given suffix to getFileDir, so saved images land under the
 * app's internal files area. The folder getters keep no cache and look up the context or
 * Environment on each call.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.lannovik.dida.droid.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @描述SD卡工具类 </br>
 */
public class SDUtil {

    /**
     * Writes thirteen numbered storage paths to one log line; getDir with MODE_PRIVATE creates the
     * named folder if it does not exist yet.
     */
    private static void getFilePath() {
        Logger.i("1、" + Environment.getRootDirectory() + ";2、" + Environment.getDataDirectory() + ";3、"
                + Environment.getDownloadCacheDirectory() + ";4、" + Environment.getExternalStorageDirectory() + ";5、"
                + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + ";6、"
                + App.getInstance().getContext().getExternalFilesDir(null) + ";7、"
                + App.getInstance().getContext().getFilesDir() + ";8、"
                + App.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + ";9、"
                + App.getInstance().getContext().getExternalCacheDir() + ";10、"
                + App.getInstance().getContext().getCacheDir() + ";11、"
                + App.getInstance().getContext().getFileStreamPath("custom1") + ";12、"
                + App.getInstance().getContext().getObbDir() + ";13、"
                + App.getInstance().getContext().getDir("custom2", Context.MODE_PRIVATE));
    }

    /**
     * @return 获取应用缓存目录
     */
    public static File getCacheFile() {
        return App.getInstance().getContext().getCacheDir();
    }

    /**
     * @return 获取公共视频文件夹（外部存储中）
     */
    public static File getVideoFile() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * @return 获取外部存储卡包文件夹
     */
    public static File getSdCardPackageFile() {
        // Android may return null here when shared storage is unavailable, so callers that build
        // child paths from this value should expect null.
        return App.getInstance().getContext().getExternalFilesDir(null);
    }

    /**
     * @return 获取内置存储卡包文件夹
     */
    public static File getFileDir() {
        return App.getInstance().getContext().getFilesDir();
    }

    /**
     * @return 获取外部存储卡目录
     */
    public static File getSdCardFile() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * @param mFilePath 目录或文件路径
     */
    public static void deleteFile(String mFilePath) {
        // A null or empty path returns at once, and a path that does not exist is also a no-op.
        if (TextUtils.isEmpty(mFilePath)) {
            return;
        }
        File mFile = new File(mFilePath);
        if (!mFile.exists()) {
            return;
        }
        // Deletion is depth-first: each child goes first, then the parent, because File.delete
        // fails on a folder that still has entries.
        if (mFile.isFile()) {
            mFile.delete();
        } else if (mFile.isDirectory()) {
            File cfiles[] = mFile.listFiles();
            // listFiles returns null on an I/O error or denied access; that case is handled like
            // an empty folder, and only the folder itself is deleted.
            if (cfiles == null || cfiles.length == 0) {
                mFile.delete();
                return;
            }
            int mFileSzie = cfiles.length;
            for (int i = 0; i < mFileSzie; i++) {
                File mChildrenFile = cfiles[i];
                deleteFile(mChildrenFile.getPath());
            }
            mFile.delete();
        }
    }

    /**
     * 使用文件流的方式复制文件
     *
     * @param source 源文件
     * @param dest   复制到的目标文件
     * @throws IOException
     */
    public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int bytesRead;
            // Copies in 1 KB chunks until read returns -1 at end of stream; FileOutputStream
            // creates dest or truncates it to zero length first.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            // Both streams are closed here even when reading or writing throws, and the exception
            // still reaches the caller.
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    public static File getDownload() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 保存图片到应用内部文件目录下的指定子目录
     *
     * @throws IOException
     */
    public static String saveBitmap(String fileName, Bitmap bitmap, String fileSrc) throws IOException {
        // A null bitmap gives a null path rather than an exception, so callers must check the
        // result.
        if (bitmap == null) {
            return null;
        }
        // 创建文件夹
        String path = getImageDirectory(fileSrc);

        File folderFile = new File(path);
        if (!folderFile.exists()) {
            // mkdir creates only the last path element, so fileSrc must name a folder whose parent
            // already exists.
            folderFile.mkdir();
        }

        // 文件
        File file = new File(path + File.separator + fileName + "");
        // createNewFile does nothing if the file exists; the stream opened below truncates it, so
        // an image with the same name is overwritten.
        file.createNewFile();

        FileOutputStream fos = new FileOutputStream(file);
        // Quality 100 is the highest JPEG setting, and the bytes are JPEG whatever extension
        // fileName carries.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        return file.getAbsolutePath();
    }

    /**
     * 获取文件夹
     */
    private static String getImageDirectory(String fileSrc) {
        StringBuilder sb = new StringBuilder();
        // fileSrc is appended with no separator, so it must start with one: a files folder of
        // /x/files with "/avatar" gives /x/files/avatar, while "avatar" alone gives
        // /x/filesavatar.
        sb.append(getFileDir().getPath());
        sb.append(fileSrc);
        return sb.toString();
    }
}
