/*
 * Lets the user write a post of text plus pictures and either publishes it as a dynamic with up to
 * three pictures or, when opened in club mode, uploads it as a club footprint with one picture.
 * Pictures arrive through onActivityResult from the camera, the album picker or the image viewer.
 * Each picture appends to three parallel lists (original path, preview path, extension), which
 * addImage mirrors into three thumbnail slots. A dynamic is cached in a per-user pending store and
 * announced over EventBus before its upload finishes, then moved out on success or into a resend
 * store on failure.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Dynamic;
import com.lannovik.dida.droid.bean.DynamicContent;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.StorageConfig;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.eventbus.DynamicEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamicDetail;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.album.PhotoUpImageItem;
import com.lannovik.dida.droid.util.BufferStore;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.KeyboardManager;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateDynamicActivity extends DidaBaseActivity implements View
        .OnClickListener {

    /**
     * Caps the pictures a dynamic may carry; it sizes the multipart arrays in createDynamic and
     * the picker limit in onClick.
     */
    public static final int ADD_PICTURE_MAX_COUNT = 3;
    // 图片查看器请求码
    private static final int REQUEST_SELECT_PICTURE = 2000;
    /**
     * Intent extra key; when true, the submit button uploads a club footprint instead of a dynamic
     * and only one picture is allowed.
     */
    public static String IS_CREATE_CLUB_TRAJECTOR = "is_create_club_trajector";
    /**
     * Intent extra key for the club the footprint belongs to; it defaults to 0 when absent.
     */
    public static String CLUB_ID = "club_id";
    private EditText etDynamicContent;
    private SimpleDraweeView ivAddedImageOne;
    private SimpleDraweeView ivAddedImageTwo;
    private SimpleDraweeView ivAddedImageThree;
    private ImageView ivMoreImageOne;
    private LinearLayout llOneLine;

    /**
     * Original picture paths. Index i here matches index i in previewPathList and pictureExtList,
     * and every add or remove touches all three lists.
     */
    private ArrayList<String> imageFileList;
    private ArrayList<String> previewPathList;
    private ArrayList<String> pictureExtList;
    /**
     * Dynamics whose upload is still running, loaded from and written back to
     * buffercreateDynamicStore with the newest first.
     */
    private ArrayList<Dynamic> createDynamicList;
    /**
     * Dynamics whose upload failed, kept in bufferResendDynamicStore with the newest first.
     */
    private ArrayList<Dynamic> resendDynamicList;
    private BufferStore buffercreateDynamicStore = null;
    private BufferStore bufferResendDynamicStore = null;
    /**
     * Club-footprint mode flag from the intent; it changes the picture limit, the submit path and
     * when the add button hides.
     */
    private boolean isCreateClubTrajector = false;
    private long clubId; // 社团Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_dynamic);
        // Both stores are keyed by the logged-in user's ID, so each account gets its own pending
        // and resend cache files.
        buffercreateDynamicStore = new BufferStore<Dynamic>(StorageConfig
                .CREATE_DYNAMIC_CACHE_PATH +
                DidaLoginUtils.getCurrentID(), 30);
        bufferResendDynamicStore = new BufferStore<Dynamic>(StorageConfig
                .RESEND_DYNAMIC_CACHE_PATH + DidaLoginUtils.getCurrentID()
                , 30);
        // Existing cached entries are loaded so that new posts are prepended to them rather than
        // overwriting them.
        createDynamicList = buffercreateDynamicStore.read();
        resendDynamicList = bufferResendDynamicStore.read();
        // initView must run before initData because the lists created in initData are read by the
        // click and result handlers that initView wires up.
        initView();
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            isCreateClubTrajector = getIntent().getBooleanExtra
                    (IS_CREATE_CLUB_TRAJECTOR, false);
            clubId = getIntent().getLongExtra(CLUB_ID, 0L);
        }
        // The lists start empty on every creation; pictures picked earlier are not restored.
        imageFileList = new ArrayList<>();
        previewPathList = new ArrayList<>();
        pictureExtList = new ArrayList<>();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when leaving, for example when the image picker or viewer opens
        // on top of this screen.
        KeyboardManager.hideKeyboard(this, etDynamicContent);
    }

    private void initView() {
        TextView tvBack = findViewById(R.id.tvBack);
        TextView tvCreateDynamic = findViewById(R.id.tv_create_dynamic);
        etDynamicContent = findViewById(R.id.et_dynamic_content);
        llOneLine = findViewById(R.id.llOneLine);
        ivAddedImageOne = findViewById(R.id.sdv_create_dynamic_image_one);
        ivAddedImageTwo = findViewById(R.id.sdv_create_dynamic_image_two);
        ivAddedImageThree = findViewById(R.id.sdv_create_dynamic_image_three);
        ivMoreImageOne = findViewById(R.id.ivMoreImageOne);

        tvBack.setOnClickListener(this);
        tvCreateDynamic.setOnClickListener(this);
        ivAddedImageOne.setOnClickListener(this);
        ivAddedImageTwo.setOnClickListener(this);
        ivAddedImageThree.setOnClickListener(this);
        ivMoreImageOne.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes taps to back, submit, a thumbnail (opens the viewer at that index) or the
        // add-picture button.
        switch (v.getId()) {
            case R.id.tvBack:
                quitCreateDynamic();
                break;
            case R.id.tv_create_dynamic:
                // Submission needs either non-blank text or at least one picture; the mode then
                // picks the upload path.
                if (validate()) {
                    if (isCreateClubTrajector) {
                        createClubTrajector();
                    } else {
                        UmengManager.getInstance().customEvent(this,
                                "dynamic_create_submit");
                        createDynamic();
                    }
                }
                break;
            case R.id.sdv_create_dynamic_image_one:
                showPicture(0);
                break;
            case R.id.sdv_create_dynamic_image_two:
                showPicture(1);
                break;
            case R.id.sdv_create_dynamic_image_three:
                showPicture(2);
                break;
            case R.id.ivMoreImageOne:
                // Asks the picker dialog for how many more pictures may be chosen. For example,
                // with one picture already added, a dynamic allows 3 - 1 = 2 more, while a
                // footprint allows 1 - 1 = 0.
                int size = DeviceUtils.dp2px(this, 72.0F);
                if (isCreateClubTrajector) {
                    DidaDialogUtils.showGetImageOptionDialog(this, size,
                            1 - imageFileList.size());
                } else {
                    DidaDialogUtils.showGetImageOptionDialog(this, size,
                            ADD_PICTURE_MAX_COUNT - imageFileList.size
                            ());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads only the first picture, its preview and the text as a club footprint. Each image's
     * pixel size is read by decoding the file. The waiting dialog stays up until the server
     * answers.
     */
    private void createClubTrajector() {
        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils
                .getToken());
        if (imageFileList.size() > 0) {
            // Only index 0 is sent; a footprint never uses more than one picture.
            File file = new File(imageFileList.get(0));
            // 获取照片原始宽高
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            String imageType = DidaTextUtils.getFileType(imageFileList.get(0));
            // The MIME type is built from the file extension, e.g. "photo.png" gives "image/png".
            RequestBody requestFile = RequestBody.create(MediaType.parse
                    ("image/" + imageType), file);
            MultipartBody.Part photoTypeFile = MultipartBody.Part
                    .createFormData("photo", file.getName(), requestFile);
            File previewFile = new File(previewPathList.get(0));
            // 获取压缩照片宽高
            Bitmap thumeBitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
            int thumeWidth = thumeBitmap.getWidth();
            int thumeHeight = thumeBitmap.getHeight();
            DidaTextUtils.getFileType(previewPathList.get(0));
            RequestBody requestPreviewFile = RequestBody.create(MediaType
                    .parse("image/" + imageType), previewFile);
            MultipartBody.Part previewTypeFile = MultipartBody.Part
                    .createFormData("thumbnail", previewFile.getName(),
                            requestPreviewFile);

            RequestBody content;
            // Falls back to an empty text part so the request always carries a content field.
            if (etDynamicContent.getText() != null) {
                content = RequestBody.create(MediaType.parse("multipart/form-data")
                        , etDynamicContent.getText().toString());
            } else {
                content = RequestBody.create(MediaType.parse("multipart/form-data")
                        , "");
            }
            final Dialog waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            waitingDlg.show();
            api.createTrajector(clubId, content, width, height, thumeWidth,
                    thumeHeight, photoTypeFile, previewTypeFile).compose

                    (RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponsePointMessage>(this) {
                        @Override
                        public void onSuccess(ResponsePointMessage response) {
                            // Dismisses the dialog only if it is still showing, so a dialog
                            // already gone is not dismissed again.
                            if (waitingDlg.isShowing())
                                waitingDlg.dismiss();
                            //发出通知新增俱乐部足迹
                            EventBus.getDefault()
                                    .post(ClubActionEvent.CREATECLUBTRAJECTOR);
                            finish();
                            // A reward dialog appears only when the server returns a non-zero
                            // point value; it is started with this activity as context right after
                            // finish().
                            if (response != null && response
                                    .getItem() != null && response.getItem()
                                    .getPoint() != 0) {
                                DidaDialogUtils.showIntegralDialog
                                        (CreateDynamicActivity.this, "汗水 +" +
                                                response.getItem()
                                                        .getPoint(), response
                                                .getItem()
                                                .getPointMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base subscriber's handling runs first; then the dialog is closed
                            // and a failure alert is shown, and the screen stays open so the user
                            // can retry.
                            super.onError(e);
                            if (waitingDlg.isShowing())
                                waitingDlg.dismiss();
                            DidaDialogUtils.showAlert
                                    (CreateDynamicActivity.this, "创建失败");
                        }
                    });
        } else {
            // Footprints require a picture, so text alone is rejected here even though validate()
            // accepted it.
            DidaDialogUtils.showAlert(this, R.string
                    .msg_validation_no_trajector_pic);
        }

    }

    /**
     * Opens the image viewer on the picked pictures, starting at the tapped index; its result may
     * remove pictures.
     */
    private void showPicture(int position) {
        // An empty slot can be tapped before any picture exists; nothing opens then.
        if (imageFileList == null || imageFileList.size() == 0) {
            return;
        }

        // Both arrays are filled with one shared index, which relies on previewPathList being at
        // least as long as imageFileList.
        String[] urls = new String[imageFileList.size()];
        String[] preview_urls = new String[previewPathList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = imageFileList.get(i);
            preview_urls[i] = previewPathList.get(i);
        }

        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra("param_urls", urls);
        intent.putExtra("param_index", position);
        intent.putExtra("preview_url", preview_urls);
        intent.putExtra("param_is_dynamic", false);
        // The viewer's result is handled in the REQUEST_SELECT_PICTURE case of onActivityResult.
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    /**
     * Sends a local copy of the post to the feed before the upload finishes. It then uploads the
     * pictures, previews and text as multipart parts and closes the screen once the request is
     * started.
     */
    private void createDynamic() {
        final Dynamic dynamic = new Dynamic();
        DynamicContent dynamicContent = new DynamicContent();
        // Concatenating with "" turns a null Editable into the string "null" instead of throwing.
        dynamicContent.setMessage(etDynamicContent.getText() + "");
        dynamicContent.setPhotoSet(imageFileList);
        dynamicContent.setItemPictureExt(pictureExtList);
        dynamicContent.setThumbnailSet(previewPathList);

        dynamic.setContent(dynamicContent);
        // The draft is prepended to the pending cache and the whole list is rewritten, so it
        // survives if the app dies mid-upload.
        createDynamicList.add(0, dynamic);
        buffercreateDynamicStore.clear();
        buffercreateDynamicStore.write(createDynamicList);
        // 发消息刷新动态列表
        DynamicEvent dynamicEvent = new DynamicEvent();
        dynamicEvent.setDynamic(dynamic);
        // Feed listeners can show the post right away as in progress.
        dynamicEvent.setDynamicAction(DynamicEvent.DYNAMIC_ACTION_CREATE_DYNAMIC);
        EventBus.getDefault().post(dynamicEvent);

        final DynamicApiService api = RestClient.getDynamicApiService(DidaLoginUtils.getToken());
        // The upload runs and the screen closes only when a stored User is found; otherwise the
        // draft stays in the pending cache and the screen stays open.
        User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            // The API takes exactly three photo and three thumbnail parts; slots without a picture
            // stay null. For example, one picture fills photos[0] and leaves photos[1] and
            // photos[2] null.
            MultipartBody.Part[] photos = new MultipartBody.Part[ADD_PICTURE_MAX_COUNT];
            MultipartBody.Part[] previewPhotos = new MultipartBody.Part[ADD_PICTURE_MAX_COUNT];
            for (int i = 0; i < imageFileList.size() && i < ADD_PICTURE_MAX_COUNT; i++) {
                File file = new File(imageFileList.get(i));
                String imageType = DidaTextUtils.getFileType(imageFileList.get(i));
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + imageType), file);
                // Part names are numbered by slot, giving "photo0", "photo1", "photo2", with
                // matching "thumbnail0" to "thumbnail2".
                photos[i] = MultipartBody.Part.createFormData("photo" + i, file.getName(), requestFile);

                File previewFile = new File(previewPathList.get(i));
                RequestBody requestPreviewFile = RequestBody.create(MediaType.parse("image/" + imageType), previewFile);
                DidaTextUtils.getFileType(previewPathList.get(i));
                previewPhotos[i] = MultipartBody.Part.createFormData("thumbnail" + i, previewFile.getName(), requestPreviewFile);
            }
            RequestBody content;
            if (etDynamicContent.getText() != null) {
                content = RequestBody.create(MediaType.parse("multipart/form-data")
                        , etDynamicContent.getText().toString());
            } else {
                content = RequestBody.create(MediaType.parse("multipart/form-data")
                        , "");
            }
            RequestBody contentType;
            // Content type is "1" when at least one picture is attached and "0" for text only.
            if (imageFileList != null && imageFileList.size() > 0) {
                contentType = RequestBody.create(MediaType.parse("multipart/form-data")
                        , "1");
            } else {
                contentType = RequestBody.create(MediaType.parse("multipart/form-data")
                        , "0");
            }
            api.createDynamic(user.getUserId(), contentType, photos[0],
                    photos[1], photos[2], previewPhotos[0], previewPhotos[1], previewPhotos[2],
                    content)
                    .compose(RxJavaHelper.<ResponseGetDynamicDetail>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetDynamicDetail>(this) {
                        @Override
                        public void onSuccess(ResponseGetDynamicDetail responseGetDynamicDetail) {
                            // Removing by reference takes out the draft added above, even if other
                            // pending entries were added since.
                            createDynamicList.remove(dynamic);
                            buffercreateDynamicStore.clear();
                            buffercreateDynamicStore.write(createDynamicList);
                            // 发消息刷新动态列表
                            DynamicEvent dynamicEvent = new DynamicEvent();
                            // The success event carries the server's version of the dynamic, so
                            // the feed can replace the local draft.
                            dynamicEvent.setDynamic(responseGetDynamicDetail.getItem());
                            dynamicEvent.setDynamicAction(DynamicEvent.DYNAMIC_ACTION_CREATE_DYNAMIC_SUCCESS);
                            EventBus.getDefault().post(dynamicEvent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            createDynamicList.remove(dynamic);
                            buffercreateDynamicStore.clear();
                            buffercreateDynamicStore.write(createDynamicList);
                            // The resend list is reread from disk before prepending, so entries
                            // written elsewhere since onCreate are kept.
                            resendDynamicList = bufferResendDynamicStore.read();
                            resendDynamicList.add(0, dynamic);
                            bufferResendDynamicStore.clear();
                            bufferResendDynamicStore.write(resendDynamicList);
                            //发送失败，通知界面刷新
                            DynamicEvent dynamicEvent = new DynamicEvent();
                            dynamicEvent.setDynamic(dynamic);
                            // The failure event carries the local draft, which now lives in the
                            // resend cache.
                            dynamicEvent.setDynamicAction(DynamicEvent.DYNAMIC_ACTION_CREATE_DYNAMIC_FAIL);
                            EventBus.getDefault().post(dynamicEvent);
                        }
                    });
            // Runs right after subscribing, so the callbacks above fire after the screen is
            // closing and only touch the caches and EventBus.
            finish();
        }
    }

    /**
     * Blank or whitespace-only text is allowed only when at least one picture is attached;
     * otherwise an alert is shown and false is returned.
     */
    private boolean validate() {
        boolean result = true;
        if (etDynamicContent.getText() == null || TextUtils.isEmpty
                (etDynamicContent.getText()
                        .toString().trim())) {
            //只有图片，不需要校验文字内容
            if (imageFileList == null || imageFileList.size() == 0) {
                DidaDialogUtils.showAlert(this, R.string
                        .str_not_add_dynamic_content);
                result = false;
            }
        }
        return result;
    }

    /**
     * Resets the grid to empty: all three thumbnails hidden and the add button shown, before the
     * slots are refilled.
     */
    public void initAllImageView() {
        llOneLine.setVisibility(View.VISIBLE);
        ivAddedImageOne.setVisibility(View.GONE);
        ivAddedImageTwo.setVisibility(View.GONE);
        ivAddedImageThree.setVisibility(View.GONE);
        ivMoreImageOne.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the slot from the current size of imageFileList, so the path must already be added
     * before this call. Size 1 fills slot one, size 2 fills slot two and size 3 fills slot three;
     * any other size changes nothing.
     */
    private void addImage(String previewPath) {
        switch (imageFileList.size()) {
            case 1:
                ImageLoader.getInstance().display(ivAddedImageOne,
                        new File(previewPath), false);
                ivAddedImageOne.setVisibility(View.VISIBLE);
                // In footprint mode one picture is the limit, so the add button hides after the
                // first.
                if (isCreateClubTrajector) {
                    ivMoreImageOne.setVisibility(View.GONE);
                }
                break;
            case 2:
                ImageLoader.getInstance().display(ivAddedImageTwo,
                        new File(previewPath), false);
                ivAddedImageTwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                ImageLoader.getInstance().display(ivAddedImageThree,
                        new File(previewPath), false);
                ivAddedImageThree.setVisibility(View.VISIBLE);
                // With all three slots filled, no more pictures can be added.
                ivMoreImageOne.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back key closes the screen and reports the event as handled; other keys go to the base
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitCreateDynamic();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void quitCreateDynamic() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the lists and thumbnails stay as they were.
        if (resultCode == RESULT_OK) {
            String previewPath;
            switch (requestCode) {
                case DidaGetPictureUtilActivity.REQUSET_CAMERA:
                    String filePath = data.getStringExtra("result_saved_file_path");
                    if (filePath != null) {
                        imageFileList.add(filePath);
                        // The extension is the text after the last dot, e.g. "/dcim/a.jpg" gives
                        // "jpg". A path with no dot gives the whole path, since lastIndexOf
                        // returns -1.
                        pictureExtList.add(filePath.substring(filePath.lastIndexOf(".") + 1));
                        try {
                            // A smaller preview file is made for the thumbnail and upload. If that
                            // throws for any reason, the original path is used as the preview, so
                            // the parallel lists stay the same length.
                            previewPath = DidaStorageUtils
                                    .createPreviewFile(App.getInstance()
                                            .getContext(), filePath);
                        } catch (Exception e) {
                            previewPath = filePath;
                        }
                        previewPathList.add(previewPath);
                        addImage(previewPath);
                    }
                    break;
                case DidaGetPictureUtilActivity.REQUEST_PICK:
                    @SuppressWarnings("unchecked") ArrayList<PhotoUpImageItem>
                            picturesArrayList = (ArrayList<PhotoUpImageItem>) data
                            .getSerializableExtra("result_key_picture_list");
                    if (picturesArrayList != null) {
                        // Each picked item is appended in order and shown through addImage, which
                        // fills the next free slot.
                        for (PhotoUpImageItem item : picturesArrayList) {
                            String imagePath = item.getImagePath();
                            imageFileList.add(imagePath);
                            // A missing image path still adds a null extension, so the three lists
                            // stay aligned by index.
                            pictureExtList.add(imagePath != null ? imagePath.substring(imagePath.lastIndexOf(".") + 1) : null);
                            // The picker's thumbnail is used only when there is no image path;
                            // otherwise a preview is created, with the original as fallback on
                            // IOException.
                            previewPath = item.getThumbnailsPath();
                            if (imagePath != null) {
                                try {
                                    previewPath = DidaStorageUtils
                                            .createPreviewFile(App.getInstance()
                                                    .getContext(), imagePath);
                                } catch (IOException e) {
                                    previewPath = imagePath;
                                }
                            }
                            previewPathList.add(previewPath);
                            addImage(previewPath);
                        }
                    }
                    break;
                case REQUEST_SELECT_PICTURE:
                    // 跳转到查看图片并删除图片
                    if (data != null && data.hasExtra("picture_is_selected")) {
                        // isSelect has one flag per picture in viewer order; false means the user
                        // removed that picture.
                        boolean[] isSelect = data.getBooleanArrayExtra("picture_is_selected");
                        // All thumbnails are hidden first because the kept pictures are shown
                        // again below from slot one.
                        initAllImageView();
                        // Walking backwards keeps the remaining indices valid. For example, with
                        // flags [true, false, true], index 2 is kept, index 1 is removed, and
                        // index 0 is kept.
                        for (int i = isSelect.length - 1; i >= 0; i--) {
                            if (!isSelect[i]) {
                                imageFileList.remove(i);
                                previewPathList.remove(i);
                                pictureExtList.remove(i);
                            }
                        }
                        ArrayList<String> pathList = imageFileList;
                        // imageFileList is rebuilt one item at a time so addImage sees sizes 1, 2,
                        // 3 in turn and fills the slots in order; previewPathList is already
                        // trimmed and lines up by index.
                        imageFileList = new ArrayList<String>();
                        for (int i = 0; i < pathList.size(); i++) {
                            imageFileList.add(pathList.get(i));
                            addImage(previewPathList.get(i));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
