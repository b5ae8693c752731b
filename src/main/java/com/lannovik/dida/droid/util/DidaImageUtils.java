/*
 * Decodes pictures from a Uri, a file path or a resource, shrinking in two steps: sampleSize picks
 * a power-of-two subsample for the decoder and scaleDown fits the result exactly. The circle
 * methods share drawCircle, which paints a mask and draws the source's centre square through it.
 * The path methods map a picked image Uri to a file through document ids and the media store's
 * _data column, and isPickedImageNeedCache decides from that whether a copy is needed.
 */
package com.lannovik.dida.droid.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：从 Uri/路径解码（按需缩小）、圆形裁剪、以及把相册返回的 Uri 换成文件路径。
 */
public class DidaImageUtils {

    private static final String TAG = "DidaImageUtils";

    private DidaImageUtils() {
    }

    /**
     * 把资源图片裁成圆形。
     */
    public static Bitmap getCircleCroppedBitmap(Context context, int drawableId) {
        // The decoded bitmap belongs to this method, so it is recycled once the circle copy
        // exists; a resource that can't be decoded gives null.
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (source == null) {
            return null;
        }
        Bitmap output = getCircleCroppedBitmap(source);
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    /**
     * 取图片中间最大的正方形，裁成圆形；返回新的位图，source 不回收。
     */
    public static Bitmap getCircleCroppedBitmap(Bitmap source) {
        if (source == null) {
            return null;
        }
        // The diameter is the short side, e.g. 300 for a 400x300 source, so no upscaling happens.
        int size = Math.min(source.getWidth(), source.getHeight());
        return drawCircle(source, size, 0, 0);
    }

    /**
     * 裁成直径 targetSize 的圆形并加一圈 borderWidth 宽的 borderColor 边框；
     * targetSize 不大于 0 时用图片短边。返回新的位图，source 不回收。
     */
    public static Bitmap getCircleCroppedBitmapWithBorder(Bitmap source, int targetSize, int borderColor, int borderWidth) {
        if (source == null) {
            return null;
        }
        // A target larger than the short side enlarges the centre square; negative border widths
        // count as zero.
        int size = targetSize > 0 ? targetSize : Math.min(source.getWidth(), source.getHeight());
        return drawCircle(source, size, borderColor, Math.max(0, borderWidth));
    }

    private static Bitmap drawCircle(Bitmap source, int size, int borderColor, int borderWidth) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        float radius = size / 2f;
        // This filled circle is the mask: with SRC_IN set next, the image is kept only where the
        // circle was painted and stays transparent elsewhere.
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 源图中间的正方形区域画到整个输出上
        int srcSize = Math.min(source.getWidth(), source.getHeight());
        // Offsets centre the square crop: a 400x300 source gives left 50, top 0 and a 300x300
        // source square.
        int left = (source.getWidth() - srcSize) / 2;
        int top = (source.getHeight() - srcSize) / 2;
        Rect src = new Rect(left, top, left + srcSize, top + srcSize);
        // Inset by the border on every side. For size 100 and border 4 the image fills 4..96, the
        // mask radius is 46 and fits that square exactly.
        RectF dst = new RectF(borderWidth, borderWidth, size - borderWidth, size - borderWidth);
        canvas.drawBitmap(source, src, dst, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(borderColor);
            border.setStrokeWidth(borderWidth);
            // Centred on radius minus half the width: size 100, border 4 spans 46 to 50, meeting
            // the image edge and the bitmap edge. Its own paint has no SRC_IN, so it draws over
            // the image.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        return output;
    }

    /**
     * 原尺寸解码 Uri 指向的图片。
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        InputStream in = null;
        try {
            in = openStream(context, uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                // A stream that isn't an image gives null, turned into IOException so failures
                // come out as one type.
                throw new IOException("can not decode " + uri);
            }
            return bitmap;
        } finally {
            CloseUtil.closeQuietly(in);
        }
    }

    /**
     * 解码 Uri 指向的图片，并缩小到不超过 maxWidth x maxHeight（保持比例）。
     */
    public static Bitmap getResizedBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = openStream(context, uri);
            // The bounds pass only fills outWidth/outHeight and consumes the stream, so the Uri is
            // opened a second time for the real decode.
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            CloseUtil.closeQuietly(in);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("can not decode " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example for a 4000x3000 image and an 800x600 box: sampleSize gives 4, the decoder
        // returns 1000x750, and scaleDown brings it to exactly 800x600.
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        Bitmap bitmap;
        try {
            in = openStream(context, uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            CloseUtil.closeQuietly(in);
        }
        if (bitmap == null) {
            throw new IOException("can not decode " + uri);
        }
        return scaleDown(bitmap, maxWidth, maxHeight);
    }

    /**
     * 解码文件并缩小到不超过 maxWidth x maxHeight（保持比例）；解码失败返回 null。
     */
    public static Bitmap getResizedBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxWidth, maxHeight);
        // Same two-step decode as the Uri version, but failures return null instead of throwing.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return scaleDown(bitmap, maxWidth, maxHeight);
    }

    /**
     * 解码文件并缩小到像素数约为 maxPixels 以内（保持比例），例如 50 * 1024 得到约 226x226 的预览；
     * 解码失败返回 null。
     */
    public static Bitmap getResizedBitmap(String path, int maxPixels) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int w = bounds.outWidth;
        int h = bounds.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        // Factor that makes w*h about maxPixels. For 4000x3000 and 51200 it is about 0.0653,
        // giving a 261x195 target, sampleSize 8 (500x375) and scaleDown to 260x195.
        double scale = Math.sqrt((double) maxPixels / ((double) w * h));
        if (scale >= 1) {
            // Already within maxPixels: decoded at full size without sampling.
            return BitmapFactory.decodeFile(path);
        }
        int targetW = Math.max(1, (int) (w * scale));
        int targetH = Math.max(1, (int) (h * scale));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(w, h, targetW, targetH);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return scaleDown(bitmap, targetW, targetH);
    }

    /** 不超过目标尺寸的最大 2 的幂次采样率 */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        // A non-positive limit means no sampling; scaleDown likewise leaves the size alone, so the
        // image stays full size.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        // A doubling is taken only if both sides still reach their limits afterwards, so
        // subsampling never drops a side below its limit and scaleDown only shrinks: 4000x3000 to
        // 800x600 stops at 4 (1000x750).
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** 比例缩小到不超过 maxWidth x maxHeight；已经够小时原样返回 */
    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (maxWidth <= 0 || maxHeight <= 0 || (w <= maxWidth && h <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio fits both sides and keeps the aspect ratio: 1000x750 into 800x600 uses
        // 0.8.
        float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
        int newW = Math.max(1, Math.round(w * ratio));
        int newH = Math.max(1, Math.round(h * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
        if (scaled != bitmap) {
            // The input is recycled when a new bitmap came back, so callers must use only the
            // returned one.
            bitmap.recycle();
        }
        return scaled;
    }

    private static InputStream openStream(Context context, Uri uri) throws IOException {
        if (uri == null) {
            // A null Uri and a provider that returns no stream both become FileNotFoundException,
            // an IOException like the decode failures.
            throw new FileNotFoundException("null uri");
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("can not open " + uri);
        }
        return in;
    }

    /**
     * 相册选图返回的 Uri 对应的本地文件路径：file:// 直接取路径；content:// 先按文档 Uri
     * （媒体库、下载、外部存储）解析，再查媒体库的 _data 列。得不到路径时返回 null。
     */
    public static String getPickedImageFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                String authority = uri.getAuthority();
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.externalstorage.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    // Only the primary volume maps to a path: "primary:DCIM/a.jpg" becomes the
                    // external storage directory plus "/DCIM/a.jpg"; other volumes give null.
                    if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + File.separator + split[1];
                    }
                    return null;
                } else if ("com.android.providers.downloads.documents".equals(authority)) {
                    if (docId.startsWith("raw:")) {
                        // Drops the 4-character "raw:" prefix, leaving the file path the id
                        // already holds.
                        return docId.substring(4);
                    }
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return queryDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                } else if ("com.android.providers.media.documents".equals(authority)) {
                    String[] split = docId.split(":");
                    if (split.length < 2) {
                        return null;
                    }
                    Uri contentUri;
                    // An id like "image:42" selects the table by its prefix, with unknown prefixes
                    // going to images, and is matched on _ID.
                    if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                            new String[]{split[1]});
                }
                return null;
            }
            // A content Uri that isn't a document is queried for _data directly.
            return queryDataColumn(context, uri, null, null);
        } catch (Exception e) {
            Logger.e(TAG, "can not resolve path of " + uri + ": " + e);
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            // Only the first row is read; no rows or no _data column give null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "query _data of " + uri + " failed: " + e);
        } finally {
            CloseUtil.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * 选中的图片不能当作本地文件直接使用时返回 true（例如云相册、网盘等应用提供的内容，
     * 或者查不到存在的文件），这时要先通过 Uri 读出来存一份本地副本。
     */
    public static boolean isPickedImageNeedCache(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String authority = uri.getAuthority();
            // These two provider prefixes always need a copy, without trying to resolve a path.
            if (authority != null && (authority.startsWith("com.google.android.apps.photos")
                    || authority.startsWith("com.google.android.apps.docs"))) {
                return true;
            }
        }
        String path = getPickedImageFilePath(context, uri);
        // Unresolved or missing files need a copy; this may run content queries through
        // getPickedImageFilePath.
        return TextUtils.isEmpty(path) || !new File(path).exists();
    }
}
