/*
 * Lets the user write a club history entry with text and up to three pictures, then sends it to
 * the club API to create a new entry or edit an existing one. Two parallel lists hold the
 * pictures: imageFileList keeps the full-size path or URL and previewPathList the thumbnail shown
 * on screen, and the same index in both means the same picture. Pictures arrive through
 * onActivityResult from the camera, the picker, or the viewer, which reports deletions. addImage
 * puts each picture into the next free slot based on how many entries imageFileList holds at that
 * moment. On send, validate checks there is something to post, and createClubHistory uploads local
 * files and passes remote ones by file name. Both lists and the club parameters go into the
 * instance state and are restored in onCreate.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.ClubHistory;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.album.PhotoUpImageItem;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * CreateClubHistoryActivity 创建或编辑俱乐部历史
 */
public class CreateClubHistoryActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Upper bound on pictures, matching the three image slots; it also sizes the multipart arrays
     * in createClubHistory and sets how many more pictures the picker dialog may offer.
     */
    public static final int ADD_PICTURE_MAX_COUNT = 3;
    public static final String PARAM_IS_EDIT_CLUB_HISTORY = "param_is_edit_club_history";
    /**
     * Keys under which both picture lists are saved so restorePictures can rebuild the slots when
     * the activity is recreated.
     */
    private static final String STATE_IMAGE_FILE_LIST = "state_image_file_list";
    private static final String STATE_PREVIEW_PATH_LIST = "state_preview_path_list";
    /**
     * Request code for ImageViewerActivity; its result tells which pictures the user kept.
     */
    private static final int REQUEST_SELECT_PICTURE = 2000;  // 选择照片
    private EditText etClubHistoryContent;        //内容
    private SimpleDraweeView ivAddedImageOne;     // 添加的第一张图片
    private SimpleDraweeView ivAddedImageTwo;     // 添加的第二张图片
    private SimpleDraweeView ivAddedImageThree;   // 添加的第三张图片
    private ImageView ivMoreImageOne;             // 选择图片的按钮
    /**
     * addImage picks a slot from this list's size, so an entry must be appended here before
     * addImage is called for it.
     */
    private ArrayList<String> imageFileList;      // 图片路径
    /**
     * Kept index-aligned with imageFileList; every add or remove is done on both lists together.
     */
    private ArrayList<String> previewPathList;    // 预览图路径
    private LinearLayout llOneLine;               // 添加图片按钮的父布局
    private TextView tvCreateClubHistory;         //发送
    /**
     * Chooses the edit or create endpoint in createClubHistory; it is read separately from
     * mClubHistory, which only prefills the form.
     */
    private boolean isEditClubHistory;            // 是否为编辑状态
    /**
     * Falls back to ClubDetailActivity.INVALID_ID when the intent carries no id.
     */
    private long clubId;
    /**
     * Existing entry passed in; when non-null, initData prefills its text and photos.
     */
    private ClubHistory mClubHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_club_history);
        // On restore, clubId, mClubHistory and the edit flag come from the saved bundle instead of the intent.
        if (savedInstanceState != null){
            clubId = savedInstanceState.getLong(ClubDetailActivity.PARAM_CLUB_ID);
            mClubHistory = (ClubHistory) savedInstanceState.getSerializable(ClubDetailActivity.PARAM_CLUB_HISTORY);
            isEditClubHistory = savedInstanceState.getBoolean(PARAM_IS_EDIT_CLUB_HISTORY, false);
        } else {
            clubId = getIntent().getLongExtra(ClubDetailActivity.PARAM_CLUB_ID, ClubDetailActivity.INVALID_ID);
            mClubHistory = (ClubHistory) getIntent().getSerializableExtra(ClubDetailActivity.PARAM_CLUB_HISTORY);
            isEditClubHistory = getIntent().getBooleanExtra(PARAM_IS_EDIT_CLUB_HISTORY, false);
        }

        // initView must run first because initData and restorePictures both write into the views
        // it looks up; in the other order those fields would still be null.
        initView();
        initData();
        // Saved pictures replace whatever initData loaded from mClubHistory, so additions and
        // deletions made before recreation are kept.
        if (savedInstanceState != null) {
            restorePictures(savedInstanceState.getStringArrayList(STATE_IMAGE_FILE_LIST),
                    savedInstanceState.getStringArrayList(STATE_PREVIEW_PATH_LIST));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(ClubDetailActivity.PARAM_CLUB_ID, clubId);
        outState.putSerializable(ClubDetailActivity.PARAM_CLUB_HISTORY, mClubHistory);
        outState.putBoolean(PARAM_IS_EDIT_CLUB_HISTORY, isEditClubHistory);
        // The lists are saved with the club id, entry and mode so the recreated screen returns to
        // the same club, mode and pictures.
        outState.putStringArrayList(STATE_IMAGE_FILE_LIST, imageFileList);
        outState.putStringArrayList(STATE_PREVIEW_PATH_LIST, previewPathList);
    }

    /**
     * Missing or unequal-length lists are ignored so the two lists never get out of step; in that
     * case initData's pictures stay as they are.
     */
    private void restorePictures(ArrayList<String> savedFiles, ArrayList<String> savedPreviews) {
        if (savedFiles == null || savedPreviews == null || savedFiles.size() != savedPreviews.size()) {
            return;
        }
        // Hides the slots initData may have filled before they are refilled below.
        initAllImageView();
        // imageFileList grows by one entry per pass so addImage sees sizes 1, 2, 3 and fills the
        // slots in order; previewPathList is taken whole because addImage does not read it.
        imageFileList = new ArrayList<>();
        previewPathList = savedPreviews;
        for (int i = 0; i < savedFiles.size(); i++) {
            imageFileList.add(savedFiles.get(i));
            addImage(savedPreviews.get(i));
        }
    }

    /**
     * Each stored photo string goes into both lists, so the same value serves as full image and
     * preview; addImage loads it as a URL when it starts with "http".
     */
    private void initData() {
        imageFileList = new ArrayList<>();
        previewPathList = new ArrayList<>();
        if (mClubHistory != null){
            tvCreateClubHistory.setText(R.string.string_save);
            etClubHistoryContent.setText(mClubHistory.getDescription());
            filePath = mClubHistory.getPhoto();
            if (filePath != null){
                for (int i = 0; i < filePath.length; i++) {
                    imageFileList.add(filePath[i]);
                    previewPathList.add(filePath[i]);
                    addImage(filePath[i]);
                }
            }
        }
    }

    /**
     * Holds the entry's photo array as read by initData; the local filePath in onActivityResult
     * shadows it.
     */
    String[] filePath ;
    /**
     * Looks up the views and routes every click to onClick.
     */
    private void initView() {
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        tvCreateClubHistory = (TextView) findViewById(R.id.tv_create_club_history);
        etClubHistoryContent = (EditText) findViewById(R.id.et_club_history_content);
        llOneLine = (LinearLayout) findViewById(R.id.llOneLine);
        ivAddedImageOne = (SimpleDraweeView) findViewById(R.id.sdv_create_dynamic_image_one);
        ivAddedImageTwo = (SimpleDraweeView) findViewById(R.id.sdv_create_dynamic_image_two);
        ivAddedImageThree = (SimpleDraweeView) findViewById(R.id.sdv_create_dynamic_image_three);
        ivMoreImageOne = (ImageView) findViewById(R.id.ivMoreImageOne);
        tvBack.setOnClickListener(this);
        tvCreateClubHistory.setOnClickListener(this);
        ivAddedImageOne.setOnClickListener(this);
        ivAddedImageTwo.setOnClickListener(this);
        ivAddedImageThree.setOnClickListener(this);
        ivMoreImageOne.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled camera, picker or viewer leaves both
        // lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //拍照返回
                case DidaGetPictureUtilActivity.REQUSET_CAMERA:
                    // A preview file is made from the captured image; on any exception the full
                    // image is used as its own preview so the slot still shows something.
                    String filePath = data.getStringExtra("result_saved_file_path");
                    if (filePath != null) {
                        imageFileList.add(filePath);
                        String previewPath;
                        try {
                            previewPath = DidaStorageUtils.createPreviewFile(App.getInstance().getContext(), filePath);
                        } catch (Exception e) {
                            previewPath = filePath;
                        }
                        previewPathList.add(previewPath);
                        addImage(previewPath);
                    }
                    break;
                // 在本地选择图片
                case DidaGetPictureUtilActivity.REQUEST_PICK:
                    // For each picked item, the thumbnail path is the preview only when imagePath
                    // is null; otherwise a preview is generated from the full image, falling back
                    // to the full image on IOException.
                    final ArrayList<PhotoUpImageItem> picturesArrayList =
                            (ArrayList<PhotoUpImageItem>)
                                    data.getSerializableExtra("result_key_picture_list");
                    if (picturesArrayList != null) {
                        for (PhotoUpImageItem photoItem :
                                picturesArrayList) {
                            String imagePath = photoItem.getImagePath();
                            imageFileList.add(imagePath);
                            String previewPath = photoItem.getThumbnailsPath();
                            if (imagePath != null) {
                                try {
                                    previewPath = DidaStorageUtils.createPreviewFile(App.getInstance().getContext(), imagePath);
                                } catch (IOException e) {
                                    previewPath = imagePath;
                                }
                            }
                            previewPathList.add(previewPath);
                            addImage(previewPath);
                        }
                    }
                    break;
                // 删除图片
                case REQUEST_SELECT_PICTURE:
                    // The viewer returns one flag per picture in list order; false means the user
                    // removed that picture.
                    if (data != null && data.hasExtra("picture_is_selected")) {
                        boolean[] isSelect = data.getBooleanArrayExtra("picture_is_selected");
                        // 重新装填imageFileList数组
                        initAllImageView();
                        // 删除反选择的图片
                        for (int i = isSelect.length - 1; i >= 0; i--) {
                            // Walking backwards keeps the indices not yet visited valid: with
                            // three pictures and flags true, false, false, index 2 then index 1
                            // are removed, leaving only the first.
                            if (!isSelect[i]) {
                                imageFileList.remove(i);
                                previewPathList.remove(i);
                            }
                        }
                        // The surviving entries are re-added one by one so addImage refills the
                        // slots from the first, taking each preview from previewPathList at the
                        // same index.
                        ArrayList<String> pathList = imageFileList;
                        imageFileList = new ArrayList<>();
                        for (int i = 0; i < pathList.size(); i++) {
                            imageFileList.add(pathList.get(i));
                            addImage(previewPathList.get(i));
                        }
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:   //返回
                finish();
                break;
            case R.id.tv_create_club_history://发送
                // Nothing is sent unless validate passes; it shows its own alert on failure.
                if (validate()) {
                    createClubHistory();
                }
                break;
            // The three slot indices match the order in which addImage fills the slots.
            case R.id.sdv_create_dynamic_image_one://图片1
                showPicture(0);
                break;
            case R.id.sdv_create_dynamic_image_two://图片2
                showPicture(1);
                break;
            case R.id.sdv_create_dynamic_image_three://图片3
                showPicture(2);
                break;
            case R.id.ivMoreImageOne://添加图片
                // Thumbnail size is 72dp in pixels; the last argument is how many more pictures
                // may be chosen, e.g. two when one is already added.
                int size = DeviceUtils.dp2px(CreateClubHistoryActivity.this, 72.0F);
                DidaDialogUtils.showGetImageOptionDialog(CreateClubHistoryActivity.this,
                        size, ADD_PICTURE_MAX_COUNT - imageFileList.size());
                break;
            default:
                break;
        }
    }

    /**
     * Rejects only when the trimmed text is empty and there are no pictures; text alone or
     * pictures alone pass.
     */
    private boolean validate() {
        boolean result = true;
        //不能内容已经为空同时图片为空
        if (TextUtils.isEmpty(etClubHistoryContent.getText().toString().trim())
                && (imageFileList == null || imageFileList.size() == 0)) {
            DidaDialogUtils.showAlert(this, R.string.str_not_add_dynamic_content);
            result = false;
        }
        return result;
    }

    /**
     * 点击图片查看大图
     *
     * @param position 图片位置：0，1，2。为图片排列的先后顺序
     */
    private void showPicture(int position) {
        if (imageFileList == null || imageFileList.size() == 0) {
            return;
        }
        // Both arrays are filled with the same index, which relies on the two lists having equal
        // length.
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
        // The viewer's answer comes back in onActivityResult under REQUEST_SELECT_PICTURE with the
        // flags of the kept pictures.
        startActivityForResult(intent, REQUEST_SELECT_PICTURE);
        overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
    }

    /**
     * 隐藏所有添加的图片，显示添加图片按钮
     */
    public void initAllImageView() {
        // Called before slots are refilled from the lists, because addImage only ever shows slots
        // and never hides them.
        llOneLine.setVisibility(View.VISIBLE);
        ivAddedImageOne.setVisibility(View.GONE);
        ivAddedImageTwo.setVisibility(View.GONE);
        ivAddedImageThree.setVisibility(View.GONE);
        ivMoreImageOne.setVisibility(View.VISIBLE);
    }

    /**
     * The slot comes from imageFileList's current size, not from an argument: size 1 fills the
     * first, 2 the second, 3 the third and also hides the add button since the limit is reached.
     * Sizes 0 or above 3 show nothing. Strings starting with "http" load as URLs, others as local
     * files.
     */
    private void addImage(String previewPath) {
        switch (imageFileList.size()) {
            case 1:
                if (previewPath.startsWith("http")){
                    ImageLoader.getInstance().display(ivAddedImageOne, previewPath);
                }else {
                    ImageLoader.getInstance().display(ivAddedImageOne, new File(previewPath), false);
                }
                ivAddedImageOne.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (previewPath.startsWith("http")){
                    ImageLoader.getInstance().display(ivAddedImageTwo, previewPath);
                }else {
                    ImageLoader.getInstance().display(ivAddedImageTwo, new File(previewPath), false);
                }
                ivAddedImageTwo.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (previewPath.startsWith("http")){
                    ImageLoader.getInstance().display(ivAddedImageThree, previewPath);
                }else {
                    ImageLoader.getInstance().display(ivAddedImageThree, new File(previewPath), false);
                }
                ivAddedImageThree.setVisibility(View.VISIBLE);
                ivMoreImageOne.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //监控/拦截/屏蔽返回键
            // Back just closes the screen, without confirming and without saving unsent text or
            // pictures.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a multipart request from the text and pictures and sends it to the edit or create
     * endpoint depending on isEditClubHistory.
     */
    private void createClubHistory() {
        //创建api
        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
        //封装描述
        RequestBody description = RequestBody.create(
                MediaType.parse("multipart/form-data"), etClubHistoryContent.getText().toString());

        // Local uploads are packed into these slots from index 0 through count, so unused trailing
        // slots stay null and are passed as absent parts.
        MultipartBody.Part[] photos = new MultipartBody.Part[ADD_PICTURE_MAX_COUNT];

        //预览图
        MultipartBody.Part[] previewPhotos = new MultipartBody.Part[ADD_PICTURE_MAX_COUNT];
        RequestBody photoUrl = null;
        StringBuffer sb = new StringBuffer();
        int count = 0;
        // Remote pictures keep only their last path segment: a URL ending in /a.jpg followed by a
        // local file gives sb "a.jpg," and photos[0] named photo0 for the local file.
        for (int i = 0; i < imageFileList.size() && i < ADD_PICTURE_MAX_COUNT; i++) {
            if (imageFileList.get(i).startsWith("http")){
                String path = imageFileList.get(i).substring(imageFileList.get(i).lastIndexOf('/') + 1);
                sb.append(path + ",");
            }else {
                File file = new File(imageFileList.get(i));
                String imageType = DidaTextUtils.getFileType(imageFileList.get(i));
                // The part's MIME type is "image/" plus the type DidaTextUtils reports for the
                // path.
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + imageType), file);
                photos[count] = MultipartBody.Part.createFormData("photo" + count, file.getName(), requestFile);

                File previewFile = new File(previewPathList.get(i));
                RequestBody requestPreviewFile = RequestBody.create(
                        MediaType.parse("multipart/form-data"), previewFile);
                String previewImageType = DidaTextUtils.getFileType(previewPathList.get(i));
                previewPhotos[count] = MultipartBody.Part.createFormData("image/" + previewImageType,
                        previewFile.getName(), requestPreviewFile);
                count ++;
            }
        }
        // Drops the trailing comma; photoUrl stays null when no remote pictures remain.
        if (sb.length() > 0) {
            photoUrl = RequestBody.create(
                    MediaType.parse("multipart/form-data"), sb.subSequence(0, sb.length() -1).toString());
        }
        //提交创建或编辑俱乐部历史的请求
        final Dialog waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        waitingDlg.show();
        if (isEditClubHistory) {
            // Editing sends the kept remote names in photoUrl plus up to three new uploads; the
            // create call has no such parameter, so it sends only uploaded files.
            api.editClubHistory(clubId, description, photoUrl, photos[0], photos[1], photos[2])
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            // On success the edit event is posted on the default EventBus, a toast
                            // is shown, and the screen closes.
                            EventBus.getDefault().post(ClubActionEvent.EDITCLUBHISTORY);
                            Toast.makeText(CreateClubHistoryActivity.this,
                                    R.string.club_history_edit_success
                                    , Toast.LENGTH_SHORT).show();
                            CreateClubHistoryActivity.this.finish();
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On failure the screen stays open with its text and pictures, so the
                            // user can send again.
                            super.onError(e);
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            Toast.makeText(CreateClubHistoryActivity.this,
                                    R.string.club_history_edit_failure
                                    , Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Same flow as editing, but without photoUrl and with the create event and messages.
            api.createClubHistory(clubId, description, photos[0], photos[1], photos[2])
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            EventBus.getDefault().post(ClubActionEvent.CREATECLUBHISTORY);
                            Toast.makeText(CreateClubHistoryActivity.this,
                                    R.string.club_history_create_success
                                    , Toast.LENGTH_SHORT).show();
                            CreateClubHistoryActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // As in editing, a failure keeps the form intact for another attempt.
                            super.onError(e);
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            Toast.makeText(CreateClubHistoryActivity.this,
                                    R.string.club_history_create_failure
                                    , Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
