/*
 * Activity that gets an image for its caller and reports the outcome through setResult before
 * finishing. onCreate reads the request type and sizes from the launching intent and starts one of
 * four flows: camera capture, camera then crop, pick (the system chooser, or the in-app album when
 * a max count is given), or pick then crop. onActivityResult handles each returned step. The crop
 * flows chain a second startActivityForResult with REQUEST_TO_CROP, and every handled branch ends
 * in finish. imageFileUri and tmpImageFile carry the capture target and the temporary file between
 * steps, and they are saved in onSaveInstanceState so a recreated activity can complete the flow.
 */
package com.lannovik.dida.droid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.ui.album.PhotoUpImageItem;
import com.lannovik.dida.droid.ui.album.PictureFromAlbumActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 获取照片的3种方式： 1. 照相获取 2. 相册获取 3. 专辑多选获取
 *
 * 两个输出结果： 1. 保存的文件名 2. 预览用的图片
 */
public class DidaGetPictureUtilActivity extends Activity {
    private final static String TAG = DidaGetPictureUtilActivity.class.getSimpleName();
    // 相机请求ID
    public final static int REQUSET_CAMERA = 1000;

    // APK内调用裁剪相机拍照输出
    public final static int REQUEST_CAMERA_CROP = 1001;
    // 从相册|专辑多选取
    public final static int REQUEST_PICK = 1002;
    // APK内调用裁剪选取图片
    public final static int REQUEST_PICK_CROP = 1003;
    /**
     * Internal code for the chained crop step. If a caller passes it as the request type,
     * onCreate's switch matches no flow and starts nothing.
     */
    private final static int REQUEST_TO_CROP = 2000;

    // 请求类型参数名
    public final static String PARRMETER_REQUEST_TYPE = "param_type";
    // 图片预览宽度/高度参数名,根据预览画廊的大小，传入预览图片的尺寸
    public final static String PARAMETER_PREVIEW_TARGET_WIDTH = "param_target_width";
    public final static String PRRAMETER_PREVIEW_TARGET_HEIGHT = "param_target_height";
    /**
     * Crop output size in pixels. Both default to 200 when not given, and they also size the image
     * in the resize fallback.
     */
    public final static String PRRAMETER_CROP_WIDTH = "param_crop_width";
    public final static String PRRAMETER_CROP_HEIGHT = "param_crop_height";
    public final static String PARAM_ADD_PICTURE_MAX_COUNT = "param_add_picture_max_count";
    private final static int DEFAULT_CROP_SIZE = 200;
    /**
     * Fixed 720x360 output, used instead of the caller's crop size when the "1020" preference is
     * set; it matches the 2:1 aspect requested in doCrop.
     */
    private final static int POSTER_CROP_WIDTH = 720;
    private final static int POSTER_CROP_HEIGHT = 360;
    /**
     * Zero turns off the album multi-select, so pickImage falls back to the system chooser.
     */
    private final static int DEFAULT_ADD_PICTURE_MAX_COUNT = 0;
    // 结果码：保存文件名
    public final static String RESULT_KEY_SAVED_FILE_PATH = "result_saved_file_path";
    // 结果码：相册多选图片路径列表
    public final static String RESULT_KEY_PICTURE_LIST = "result_key_picture_list";

    // 结果码：预览图像
    public final static String RESULT_KEY_PREVIEW_BITMAP = "result_preview_bitmap";

    // 拍照图像存储路径
    private Uri imageFileUri;
    /**
     * Temporary file deleted once a flow ends: the raw camera output, or the cached copy made
     * before cropping.
     */
    public String tmpImageFile;
    /**
     * A preview is built only when both preview sizes are positive; the -1 default turns it off.
     */
    private int previewWidth, previewHeight;
    private int cropWidth, cropHeight;
    private int addPictureMaxCount;
    private final static String STATE_IMAGE_FILE_URI = "state_image_file_uri";
    private final static String STATE_TMP_IMAGE_FILE = "state_tmp_image_file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {

            // A missing type defaults to plain camera capture.
            int getImageRequestType = getIntent().getIntExtra(PARRMETER_REQUEST_TYPE, REQUSET_CAMERA);
            previewWidth = getIntent().getIntExtra(PARAMETER_PREVIEW_TARGET_WIDTH, -1);
            previewHeight = getIntent().getIntExtra(PRRAMETER_PREVIEW_TARGET_HEIGHT, -1);

            cropWidth = getIntent().getIntExtra(PRRAMETER_CROP_WIDTH, DEFAULT_CROP_SIZE);
            cropHeight = getIntent().getIntExtra(PRRAMETER_CROP_HEIGHT, DEFAULT_CROP_SIZE);
            addPictureMaxCount = getIntent().getIntExtra(PARAM_ADD_PICTURE_MAX_COUNT, DEFAULT_ADD_PICTURE_MAX_COUNT);

            // A recreated activity is already waiting for the started flow; only its state returns.
            if (savedInstanceState != null) {
                imageFileUri = savedInstanceState.getParcelable(STATE_IMAGE_FILE_URI);
                tmpImageFile = savedInstanceState.getString(STATE_TMP_IMAGE_FILE);
                return;
            }

            switch (getImageRequestType) {
                case REQUSET_CAMERA:
                    captureCamera();
                    break;
                case REQUEST_CAMERA_CROP:
                    captureCameraAndCrop();
                    break;
                case REQUEST_PICK:
                    pickImage();
                    break;
                case REQUEST_PICK_CROP:
                    pickImageAndCrop();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // imageFileUri must survive recreation while the camera app is in front. If it were lost,
        // the camera branches of onActivityResult would call getPath on null.
        outState.putParcelable(STATE_IMAGE_FILE_URI, imageFileUri);
        outState.putString(STATE_TMP_IMAGE_FILE, tmpImageFile);
    }

    private void captureCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this URI instead of returning it inline, and
        // onActivityResult reads it back from the field.
        imageFileUri = DidaStorageUtils.getNewCacheImageFileUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, REQUSET_CAMERA);
    }

    private void captureCameraAndCrop() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageFileUri = DidaStorageUtils.getNewCacheImageFileUri(this);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        // Same capture as captureCamera, but the request code routes the result to cropping
        // instead of compression.
        startActivityForResult(intent, REQUEST_CAMERA_CROP);
    }

    private void pickImage() {
        // A positive max count opens the in-app album with that limit. Otherwise a chooser over
        // local, openable image content returns a single image.
        if (addPictureMaxCount > 0) {

            Intent intent = new Intent(this, PictureFromAlbumActivity.class);
            intent.putExtra(PARAM_ADD_PICTURE_MAX_COUNT, addPictureMaxCount);
            startActivityForResult(intent, REQUEST_PICK);
        } else {

            Intent intent = new Intent();
            String type = "image/*";

            intent.setType(type);
            intent.setAction(Intent.ACTION_GET_CONTENT);

            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, getText(R.string.str_pick_image)), REQUEST_PICK);
        }

    }

    private void pickImageAndCrop() {
        // Always uses the system chooser, so cropping works on exactly one picked image.
        Intent intent = new Intent();
        String type = "image/*";

        intent.setType(type);
        intent.setAction(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, getText(R.string.str_pick_image)), REQUEST_PICK_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the plain chooser branch of REQUEST_PICK attaches a preview bitmap; the other flows
        // ignore the preview sizes.
        boolean isNeedPreview = (previewWidth > 0 && previewHeight > 0);
        switch (requestCode) {
            case REQUSET_CAMERA:
                if (resultCode == RESULT_OK) {
                    Intent resultData = new Intent();
                    try {
                        // Shrinks the camera output into a new compressed file. An IOException
                        // instead reports RESULT_CANCELED with an empty intent.
                        String savedFilePath = DidaStorageUtils.shrinkAndSaveCompressedImage(this, imageFileUri);
                        resultData.putExtra(RESULT_KEY_SAVED_FILE_PATH, savedFilePath);
                        setResult(RESULT_OK, resultData);

                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED, resultData);
                    }

                } else {
                    // Non-OK codes are passed through unchanged, but the raw capture is still
                    // deleted below.
                    setResult(resultCode);
                }
                // 本地相机app的输出，做清除
                tmpImageFile = imageFileUri.getPath();
                if (tmpImageFile != null) {
                    new File(tmpImageFile).delete();
                }
                finish();
                break;
            case REQUEST_CAMERA_CROP:
                if (resultCode == RESULT_OK) {
                    // Remembered so the REQUEST_TO_CROP step deletes the raw capture after
                    // cropping.
                    tmpImageFile = imageFileUri.getPath();
                    doCrop();
                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
            case REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    // Album multi-select returns its items under "intent_result_picture_list".
                    // Each item's path is rewritten in place to its compressed copy, and the same
                    // list is returned under RESULT_KEY_PICTURE_LIST.
                    if (addPictureMaxCount > 0) {
                        // 我的专辑多选
                        @SuppressWarnings("unchecked")
                        ArrayList<PhotoUpImageItem> pictureData = (ArrayList<PhotoUpImageItem>) data.getSerializableExtra("intent_result_picture_list");
                        for (PhotoUpImageItem photo : pictureData) {
                            String path = photo.getImagePath();
                            Uri selectedImageUri = Uri.parse(path);

                            // On Lollipop and later, a single missing file (a null path or nothing
                            // on disk) cancels the whole selection and returns at once; earlier
                            // versions skip this check.
                            boolean isFileExist = (path != null && new File(path).exists());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isFileExist) {
                                Toast.makeText(App.getInstance().getContext(), R.string.msg_image_deleted, Toast.LENGTH_SHORT).show();
                                setResult(RESULT_CANCELED);
                                finish();
                                return;
                            }

                            String name = new File(path).getName();
                            // The suffix is the text after the last dot, unless that dot starts
                            // the name. For example, "a.GIF" gives "GIF", while ".gif" and "photo"
                            // give "".
                            int idx = name.lastIndexOf(".");
                            String suffix = "";
                            if (idx > 0) {
                                suffix = name.substring(idx + 1);
                            }
                            // GIF items are skipped, so they keep their original path in the
                            // returned list.
                            if ("gif".equalsIgnoreCase(suffix)) {
                                continue;
                            }
                            // Items whose URI needs caching are compressed from the URI, and the
                            // rest from the file path. A failure leaves that item's original path
                            // in place.
                            if (DidaImageUtils.isPickedImageNeedCache(this, selectedImageUri)) {
                                try {
                                    String newFilePath = DidaStorageUtils.shrinkAndSaveCompressedImage(this, selectedImageUri);
                                    photo.setImagePath(newFilePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    String newFilePath = DidaStorageUtils.shrinkAndSaveCompressedImage(this, path);
                                    photo.setImagePath(newFilePath);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // store the picture list to result
                        Intent resultData = new Intent();
                        resultData.putExtra(RESULT_KEY_PICTURE_LIST, pictureData);
                        setResult(RESULT_OK, resultData);
                    } else { // 普通的文件管理器选取文件
                        Intent resultData = new Intent();
                        Uri selectedImageUri = data.getData();

                        // Resolves the picked content URI to a file path. A null result counts as
                        // a missing file below.
                        String path = DidaImageUtils.getPickedImageFilePath(this, selectedImageUri);

                        boolean isFileExist = (path != null && new File(path).exists());
                        Log.d(TAG, "pick image path = " + path + " exist: " + isFileExist);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isFileExist) {
                            Toast.makeText(DidaGetPictureUtilActivity.this, R.string.msg_image_deleted, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                        // Both branches store the compressed path, and an IOException only leaves
                        // that key out while RESULT_OK is still set. In the caching branch a
                        // failed compression also skips the preview; in the other branch the
                        // preview is built from the path regardless.
                        if (DidaImageUtils.isPickedImageNeedCache(this, selectedImageUri)) {
                            try {
                                String newFilePath = DidaStorageUtils.shrinkAndSaveCompressedImage(this, selectedImageUri);
                                resultData.putExtra(RESULT_KEY_SAVED_FILE_PATH, newFilePath);

                                if (isNeedPreview) {
                                    Bitmap preiview = DidaImageUtils.getResizedBitmap(this, selectedImageUri, previewWidth, previewHeight);
                                    resultData.putExtra(RESULT_KEY_PREVIEW_BITMAP, preiview);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String newFilePath = DidaStorageUtils.shrinkAndSaveCompressedImage(this, path);
                                resultData.putExtra(RESULT_KEY_SAVED_FILE_PATH, newFilePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (isNeedPreview) {
                                Bitmap preiview = DidaImageUtils.getResizedBitmap(path, previewWidth, previewHeight);
                                resultData.putExtra(RESULT_KEY_PREVIEW_BITMAP, preiview);
                            }
                        }
                        setResult(RESULT_OK, resultData);
                    }
                } else {
                    setResult(resultCode);
                }
                finish();
                break;
            case REQUEST_PICK_CROP:
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = data.getData();

                    // Content that needs caching is first copied to a temporary file, so the crop
                    // step gets a file URI; on Lollipop and later a missing source cancels before
                    // that copy.
                    if (DidaImageUtils.isPickedImageNeedCache(this, selectedImageUri)) {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                String path = DidaImageUtils.getPickedImageFilePath(this, selectedImageUri);
                                boolean isFileExist = path != null && new File(path).exists();
                                Log.d(TAG, "pick image path = " + path + " exist: " + isFileExist);
                                if (!isFileExist) {
                                    Toast.makeText(DidaGetPictureUtilActivity.this, R.string.msg_image_deleted, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                    return;
                                }
                            }

                            Bitmap cachedBitmap = DidaImageUtils.getBitmapFromUri(this, selectedImageUri);
                            // The copy is saved at quality 100, so cropping starts from the full
                            // picked image, and it is deleted after the crop step.
                            tmpImageFile = DidaStorageUtils.saveCompressedImage(this, cachedBitmap, 100);
                            imageFileUri = Uri.fromFile(new File(tmpImageFile));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // fall back
                            fallbackCropToResizeAndReturn();
                            return;
                        }
                    } else {
                        // Otherwise the picked URI is cropped directly, and there is no temporary
                        // file to delete.
                        imageFileUri = selectedImageUri;
                    }
                    doCrop();
                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
            case REQUEST_TO_CROP:
                Logger.i("裁剪4");
                if (resultCode == RESULT_OK) {
                    Logger.i("裁剪5");
                    Bitmap bitmap = null;
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The crop screen returns the bitmap inline under "data" because doCrop
                        // asked for return-data. A missing bitmap switches to the resize fallback,
                        // which finishes by itself.
                        bitmap = extras.getParcelable("data");
                    }
                    if (bitmap == null) {
                        fallbackCropToResizeAndReturn();
                        return;
                    }

                    try {
                        Logger.i("裁剪6");
                        String resultFileName = DidaStorageUtils.saveCompressedImage(this, bitmap, 100);
                        Intent resultData = new Intent();
                        resultData.putExtra(RESULT_KEY_SAVED_FILE_PATH, resultFileName);
                        setResult(RESULT_OK, resultData);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed save reports RESULT_CANCELED, and the temporary file is still
                        // deleted below.
                        setResult(RESULT_CANCELED);
                    }
                } else {
                    Logger.i("裁剪7");
                    setResult(resultCode);
                }
                // Deletes the camera capture or the cached copy whether the crop succeeded or not.
                if (tmpImageFile != null) {
                    new File(tmpImageFile).delete();
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void doCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageFileUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectY", 1);
        // When the boolean preference "1020" is true, the crop is 2:1 at 720x360. Otherwise it is
        // 1:1 at cropWidth x cropHeight, even when those two sizes differ.
        if (SPUtil.getBoolean("1020")) {
            intent.putExtra("aspectX", 2);
            intent.putExtra("outputX", POSTER_CROP_WIDTH);
            intent.putExtra("outputY", POSTER_CROP_HEIGHT);
        } else {
            intent.putExtra("outputX", cropWidth);
            intent.putExtra("outputY", cropHeight);
            intent.putExtra("aspectX", 1);
        }
        // Asks for the cropped bitmap in the result extras, which the REQUEST_TO_CROP branch reads
        // back.
        intent.putExtra("return-data", true);
        intent.putExtra("scale", true);
        startActivityForResult(intent, REQUEST_TO_CROP);
    }

    /**
     * 裁剪失败时，直接缩放到裁剪尺寸并返回结果
     */
    private void fallbackCropToResizeAndReturn() {
        try {
            Bitmap sourceBitmap = DidaImageUtils.getBitmapFromUri(this, imageFileUri);
            // Scales to exactly cropWidth x cropHeight without keeping the aspect ratio; for
            // example, a 1000x500 source with the defaults becomes 200x200.
            Bitmap cachedBitmap = Bitmap.createScaledBitmap(sourceBitmap, cropWidth, cropHeight, true);
            String newPath = DidaStorageUtils.saveCompressedImage(this, cachedBitmap, 100);
            Intent resultData = new Intent();
            resultData.putExtra(RESULT_KEY_SAVED_FILE_PATH, newPath);
            setResult(RESULT_OK, resultData);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        } finally {
            // finish runs on success and failure alike, so every caller returns right after
            // calling this.
            finish();
        }

    }

    /**
     * List adapter that shows each CropOption as an icon and a title in the crop selector row
     * layout, reusing the recycled row when one is given.
     */
    public class CropOptionAdapter extends ArrayAdapter<CropOption> {
        private ArrayList<CropOption> mOptions;
        private LayoutInflater mInflater;

        public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
            super(context, R.layout.list_array_item_crop_selector, options);

            mOptions = options;

            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            if (convertView == null) convertView = mInflater.inflate(R.layout.list_array_item_crop_selector, null);

            CropOption item = mOptions.get(position);

            // A null entry returns null instead of a row.
            if (item != null) {
                ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);

                return convertView;
            }

            return null;
        }
    }

    /**
     * Holds one crop choice's label, icon and launch intent in public fields that callers fill in.
     */
    public class CropOption {
        public CharSequence title;
        public Drawable icon;
        public Intent appIntent;
    }
}
