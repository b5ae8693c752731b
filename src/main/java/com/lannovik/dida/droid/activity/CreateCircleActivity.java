/*
 * Lets the user create a new circle or, when started with the edit flag, change an existing one.
 * It gathers name, address, coordinates, declaration, portrait and poster into a
 * RequestCreateCircle and sends it as a multipart request. onCreate binds the views, then initData
 * reads the intent and fills the form either from the passed CircleDetail or from server default
 * images. Address, declaration and cropped pictures come back through onActivityResult and are
 * copied into the request object, while a text watcher keeps the name in sync. On submit, validate
 * gates the upload; createCircle or updateCircle then sends it, shows a waiting dialog until the
 * reply, posts a CircleDetailEvent and finishes.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.bean.CircleDetail;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestCreateCircle;
import com.lannovik.dida.droid.rest.model.ResponseCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleImage;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreateCircleActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Extra keys for the address and declaration screens; onActivityResult reads its results under
     * its own literal keys ("address", "latitude", "longitude", "declaration"), not these
     * constants.
     */
    public static final String ADDRESS = "address";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_CIRCLE_INSTANCE = "param_circle_instance"; // 圈子实例
    public static final String PARAM_IS_EDIT = "param_is_edit"; // 标识是否为编辑状态
    /**
     * Request codes that let onActivityResult tell address and declaration results apart from the
     * picture crop codes.
     */
    private static final int REQUESTEDITDECLARATION = 101;
    private static final int REQUESTGETADDRESS = 102;

    private TextView tvCreateCircleBack;
    private TextView tvCircleCreate;
    private SimpleDraweeView sdvCirclePortrait;
    private SimpleDraweeView sdvCirclePosters;
    private EditText etCircleName;
    private RelativeLayout rlCircleAddress;
    private TextView tvCircleAddress;
    private TextView tvCircleDeclarationContent;
    private TextView tvCircleDeclaration;
    private RelativeLayout rlPortrait;
    private RelativeLayout rlPoster;

    /**
     * Local paths of the latest cropped images. Each is deleted when a newer crop replaces it, so
     * at most one crop per image stays on disk.
     */
    private String portraitImageFilePath = null;
    private String postersImageFilePath = null;

    /**
     * Marks which image the next crop result belongs to. onClick sets exactly one of the pair
     * before opening the picture dialog.
     */
    private boolean isEidtPortrait = false;
    private boolean isEditPosters = false;
    /**
     * Holds the form's current values and is what validate and the upload read, except the
     * declaration, which the upload takes from its TextView.
     */
    private RequestCreateCircle createCircle;
    private boolean isEditCircle; // 标识是否编辑创建状态
    private CircleDetail circleDetail;
    /**
     * Created on the first submit and reused for later submits.
     */
    private Dialog waitingDlg;

    /**
     * Server default image URLs, used only in create mode. When the user picks no picture, their
     * file names are sent as picture ids instead. They stay null in edit mode and are cleared when
     * the default fetch fails.
     */
    private String portraitdefaulturl = null;
    private String posterdefaulturl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);
        // initView must run first, because checkEditState in initData writes into these views.
        initView();
        initData();
    }

    private void initData() {
        // The request object must exist before checkEditState copies the edited circle's values
        // into it.
        createCircle = new RequestCreateCircle();
        isEditCircle = getIntent().getBooleanExtra(PARAM_IS_EDIT, false);
        circleDetail = (CircleDetail) getIntent().getSerializableExtra(PARAM_CIRCLE_INSTANCE);
        checkEditState();
        // Attached after checkEditState, so the edit-mode name is copied into the request
        // explicitly there rather than through this watcher.
        etCircleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text on every change, so a name of only spaces becomes empty
                // and is rejected by validate.
                createCircle.setName(etCircleName.getText().toString().trim());
            }
        });
    }

    /**
     * 检查编辑和创建切换时的数据显示
     */
    private void checkEditState() {
        // Edit mode expects a CircleDetail under PARAM_CIRCLE_INSTANCE and reads it without a null
        // check. Seeding the request with its name, address and coordinates lets validate pass
        // without the user touching those fields.
        if (isEditCircle) {
            tvCreateCircleBack.setText(R.string.str_edit_circle);
            tvCircleCreate.setText(R.string.str_save);

            createCircle.setName(circleDetail.getName());
            createCircle.setAddress(circleDetail.getAddress());
            createCircle.setLatitude(circleDetail.getLatitude());
            createCircle.setLongitude(circleDetail.getLongitude());
            createCircle.setDescription(circleDetail.getDescription());


            ImageLoader.getInstance().display(sdvCirclePortrait, circleDetail.getPictureUrl());
            ImageLoader.getInstance().display(sdvCirclePosters, circleDetail.getGroupPictureUrl());
            etCircleName.setText(circleDetail.getName());
            // Formats the address through str_nearby, the same way onActivityResult shows a newly
            // picked address.
            tvCircleAddress.setText(App.getInstance().getResources().getString(R.string.str_nearby, circleDetail.getAddress()));
            tvCircleDeclarationContent.setText(circleDetail.getDescription());

        } else {
            tvCreateCircleBack.setText(R.string.str_create_circle);
            tvCircleCreate.setText(R.string.str_create);

            // Until this reply arrives both default URLs are null, so an early submit without
            // picked pictures fails validate.
            getDefaultImage();
        }
    }

    private void getDefaultImage() {
        CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        // Results are observed on the main thread, so onSuccess can update the image views
        // directly.
        service.getCircleDefaultImage(-1)
                .compose(RxJavaHelper.<ResponseGetCircleImage>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetCircleImage>(this) {
            @Override
            public void onSuccess(final ResponseGetCircleImage circleImage) {
                portraitdefaulturl = circleImage.getItem().getPictureUrl();
                posterdefaulturl = circleImage.getItem().getBackgroundPicture();
                ImageLoader.getInstance().display(sdvCirclePortrait, portraitdefaulturl);
                ImageLoader.getInstance().display(sdvCirclePosters, posterdefaulturl);
            }

            @Override
            public void onError(final Throwable retrofitError) {
                // With both cleared, validate in create mode requires the user to pick both a
                // portrait and a poster.
                portraitdefaulturl = null;
                posterdefaulturl = null;
            }
        });
    }

    private void initView() {
        tvCreateCircleBack = (TextView) findViewById(R.id.tv_create_circle_back);
        tvCreateCircleBack.setOnClickListener(this);
        sdvCirclePortrait = (SimpleDraweeView) findViewById(R.id.sdv_create_circle_portrait);
        sdvCirclePortrait.setOnClickListener(this);
        sdvCirclePosters = (SimpleDraweeView) findViewById(R.id.sdv_create_circle_posters);
        sdvCirclePosters.setOnClickListener(this);
        tvCircleDeclaration = (TextView) findViewById(R.id.tv_circle_declaration);
        tvCircleDeclaration.setOnClickListener(this);
        tvCircleDeclarationContent = (TextView) findViewById(R.id.tv_circle_declaration_content);
        tvCircleDeclarationContent.setOnClickListener(this);
        tvCircleCreate = (TextView) findViewById(R.id.tv_circle_create);
        tvCircleCreate.setOnClickListener(this);
        etCircleName = (EditText) findViewById(R.id.et_circle_name);
        // The address row, not the address TextView, receives clicks; etCircleName has no click
        // listener and is watched for text instead.
        rlCircleAddress = (RelativeLayout) findViewById(R.id.rl_circle_address);
        rlCircleAddress.setOnClickListener(this);
        tvCircleAddress = (TextView) findViewById(R.id.tv_circle_address);
        rlPoster = (RelativeLayout) findViewById(R.id.rl_circle_posters);
        rlPoster.setOnClickListener(this);
        rlPortrait = (RelativeLayout) findViewById(R.id.rl_circle_portrait);
        rlPortrait.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_circle_back:
                finish();
                break;
            case R.id.tv_circle_create:
                // Fires on every tap, even when validate then rejects the form.
                UmengManager.getInstance().customEvent(this, "create_circle_submit");
                postCreateCircle();
                break;
            case R.id.rl_circle_portrait:
            case R.id.iv_circle_portrait:
            case R.id.sdv_create_circle_portrait:
                // The flag under key "1020" is written as false for the portrait and true for the
                // poster before the picture dialog opens.
                SPUtil.putBoolean("1020", false);
                DidaDialogUtils.showGetCropImageOptionDialog(this);
                // Setting the flags after showing the dialog is fine, because the crop result only
                // arrives later in onActivityResult.
                isEidtPortrait = true;
                isEditPosters = false;
                break;
            case R.id.rl_circle_posters:
            case R.id.sdv_create_circle_posters:
                SPUtil.putBoolean("1020", true);
                DidaDialogUtils.showGetCropImageOptionDialog(this);
                isEidtPortrait = false;
                isEditPosters = true;
                break;
            case R.id.rl_circle_address:
                Intent intentAddress = new Intent(this, CreateCircleAddressActivity.class);
                // Passes the current address and coordinates so the address screen can start from
                // them. Before any address is picked, these are whatever RequestCreateCircle holds
                // initially.
                if (createCircle != null) {
                    intentAddress.putExtra(ADDRESS, createCircle.getAddress());
                    intentAddress.putExtra(LATITUDE, createCircle.getLatitude());
                    intentAddress.putExtra(LONGITUDE, createCircle.getLongitude());
                }
                startActivityForResult(intentAddress, REQUESTGETADDRESS);
                break;
            case R.id.tv_circle_declaration:
            case R.id.tv_circle_declaration_content:
                Intent intent = new Intent(this, EditCircleDeclarationActivity.class);
                // The description is passed only when it is non-empty.
                if (createCircle != null && !TextUtils.isEmpty(createCircle.getDescription()))
                    intent.putExtra(PARAM_DESCRIPTION, createCircle.getDescription());
                startActivityForResult(intent, REQUESTEDITDECLARATION);
                break;
            default:
                break;
        }
    }

    private void postCreateCircle() {
        // validate shows its own alert on failure, so nothing is sent and no waiting dialog
        // appears.
        if (validate()) {
            String photoUrl = createCircle.getPhoto();
            String posterUrl = createCircle.getBackgroundPicture();
            MultipartBody.Part portrait = null;
            MultipartBody.Part poster = null;
            RequestBody portraitPictureId = null;
            RequestBody backgroundPictureId = null;
            // A picked picture is sent as a file part. Its media type is "image/" followed by
            // whatever DidaTextUtils.getFileType returns for the path.
            if (!TextUtils.isEmpty(photoUrl)) {
                File portraitFile = new File(photoUrl);
                portrait = MultipartBody.Part.createFormData("photo", portraitFile.getName(),
                        RequestBody.create(MediaType.parse("image/" + DidaTextUtils.getFileType(photoUrl)), portraitFile));
            }
            if (!TextUtils.isEmpty(posterUrl)) {
                File posterFile = new File(posterUrl);
                poster = MultipartBody.Part.createFormData("backgroundPicture", posterFile.getName(),
                        RequestBody.create(MediaType.parse("image/" + DidaTextUtils.getFileType(posterUrl)), posterFile));
            }

            // Without a chosen picture, send the default image's file name as its id
            if (!TextUtils.isEmpty(portraitdefaulturl) && TextUtils.isEmpty(createCircle.getPhoto())) {
                // Keeps only the text after the last slash, for example "img/default/p1.png" gives
                // "p1.png". With no slash, lastIndexOf returns -1 and the whole string is kept.
                // The field itself is overwritten, so a repeat submit after an error cuts the
                // already-short name again and leaves it unchanged.
                portraitdefaulturl = portraitdefaulturl.substring(portraitdefaulturl.lastIndexOf('/') + 1);
                portraitPictureId = RequestBody.create(MediaType.parse("multipart/form-data"), portraitdefaulturl);
            }

            // Only sent when the user picked no poster; a picked file always takes precedence over
            // the default.
            if (!TextUtils.isEmpty(posterdefaulturl) && TextUtils.isEmpty(createCircle.getBackgroundPicture())) {
                posterdefaulturl = posterdefaulturl.substring(posterdefaulturl.lastIndexOf('/') + 1);
                backgroundPictureId = RequestBody.create(MediaType.parse("multipart/form-data"), posterdefaulturl);
            }


            // validate has already ensured name and address are non-empty. Coordinates are sent as
            // their String.valueOf text.
            RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), createCircle.getName());
            // The declaration comes from the TextView, which onActivityResult keeps equal to the
            // request's description apart from trimming.
            RequestBody declaration = RequestBody.create(MediaType.parse("multipart/form-data"), tvCircleDeclarationContent.getText().toString().trim());
            RequestBody address = RequestBody.create(MediaType.parse("multipart/form-data"), createCircle.getAddress());
            // The type field is always sent as "0".
            RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(0));
            RequestBody circleLongitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(createCircle.getLongitude()));
            RequestBody circleLatitude = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(createCircle.getLatitude()));

            // The first submit creates the dialog through showWaitingDialog; later submits re-show
            // the same instance, which the callbacks dismiss.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }

            CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken());
            // In edit mode the default-picture ids are not passed. Portrait and poster are null
            // unless the user picked new images, and the default URLs are null there anyway.
            if (isEditCircle) {
                updateCircle(service, portrait, poster, name, declaration, address, type, circleLongitude, circleLatitude);
            } else {
                createCircle(service, portrait, poster, name, declaration, address, type, circleLongitude, circleLatitude, portraitPictureId, backgroundPictureId);
            }
        }
    }

    /**
     * Checks run in order, and only the first failing rule shows an alert. The portrait and poster
     * rules apply only when creating, and either a picked file or a fetched default URL satisfies
     * each one.
     */
    private boolean validate() {
        boolean retVal = false;
        if (TextUtils.isEmpty(createCircle.getName())) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_circle_name));
        } else if (TextUtils.isEmpty(createCircle.getAddress())) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_circle_address));
        } else if (!isEditCircle && TextUtils.isEmpty(createCircle.getPhoto()) && TextUtils.isEmpty(portraitdefaulturl)) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_circle_photo));
        } else if (!isEditCircle && TextUtils.isEmpty(createCircle.getBackgroundPicture()) && TextUtils.isEmpty(posterdefaulturl)) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_circle_background));
        } else {
            retVal = true;
        }
        return retVal;
    }

    /**
     * 修改圈子
     */
    private void updateCircle(CircleApiService service, MultipartBody.Part portrait, MultipartBody.Part poster, RequestBody name, RequestBody declaration, RequestBody address, RequestBody type, RequestBody circleLongitude, RequestBody circleLatitude) {
        // The circle id comes from the CircleDetail passed in for editing.
        long groupId = circleDetail.getId();
        service.updataCircle(groupId, portrait, poster, name, declaration, type, address, circleLongitude, circleLatitude)
                .compose(RxJavaHelper.<ResponseCircle>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseCircle>(this) {
                    @Override
                    public void onSuccess(final ResponseCircle responseCircle) {
                        Circle circle = responseCircle.getItem();
                        // Updates the group info held by RongCloudContext with the returned id,
                        // name and picture URL. This is skipped when the response has no item.
                        if (circle != null) {
                            RongCloudContext.getInstance().updateGroupInfo(circle.getId(), circle.getName(), circle.getPictureUrl());
                        }

                        // Only the edit path sets RESULT_OK for the caller; both paths also
                        // announce the change through EventBus.
                        setResult(RESULT_OK);
                        EventBus.getDefault().post(CircleDetailEvent.EDITCIRCLE);
                        // The dialog is dismissed before the alert and finish, so it is not left
                        // showing after the activity closes.
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlert(CreateCircleActivity.this, "保存成功");
                        finish();
                    }

                    @Override
                    public void onError(final Throwable retrofitError) {
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // After closing the dialog, RxSubscriber's own error handling runs; the
                        // form stays open so the user can retry.
                        super.onError(retrofitError);
                    }
                });
    }

    /**
     * 创建圈子
     */
    private void createCircle(CircleApiService service, MultipartBody.Part portrait, MultipartBody.Part poster, RequestBody name, RequestBody declaration, RequestBody address, RequestBody type, RequestBody circleLongitude, RequestBody circleLatitude, RequestBody portraitPictureId, RequestBody backgroundPictureId) {
        // The default-picture ids go last. They are null when the user picked the matching picture
        // or when no default URL was fetched.
        service.createCircle(portrait, poster, name, declaration, type, address, circleLongitude, circleLatitude, portraitPictureId, backgroundPictureId)
                .compose(RxJavaHelper.<ResponseCircle>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseCircle>(this) {

                    @Override
                    public void onError(final Throwable retrofitError) {
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        super.onError(retrofitError);
                    }

                    @Override
                    public void onSuccess(final ResponseCircle responseCircle) {
                        Circle circle = responseCircle.getItem();
                        // Same group-info update as in editing, using the newly created circle's
                        // id, name and picture URL.
                        if (circle != null) {
                            RongCloudContext.getInstance().updateGroupInfo(circle.getId(), circle.getName(), circle.getPictureUrl());
                        }

                        // No setResult here, so a caller waiting for a result gets the default
                        // result code and must rely on the CREATECIRCLE event.
                        EventBus.getDefault().post(CircleDetailEvent.CREATECIRCLE);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlert(CreateCircleActivity.this, "创建成功");
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled pick or edit leaves the form unchanged. A
        // successful result is expected to carry extras.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case REQUESTEDITDECLARATION:
                    // The description is stored trimmed from the text view, so the view and the
                    // request agree apart from surrounding spaces.
                    tvCircleDeclarationContent.setText(extras.getString("declaration"));
                    createCircle.setDescription(tvCircleDeclarationContent.getText().toString().trim());
                    break;
                case REQUESTGETADDRESS:
                    // Address and both coordinates are stored together. Bundle.getDouble returns
                    // 0.0 for a missing key.
                    tvCircleAddress.setText(App.getInstance().getResources().getString(R.string.str_nearby, extras.getString("address")));
                    createCircle.setAddress(extras.getString("address"));
                    createCircle.setLatitude(extras.getDouble("latitude"));
                    createCircle.setLongitude(extras.getDouble("longitude"));
                    break;
                case DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP:
                case DidaGetPictureUtilActivity.REQUEST_PICK_CROP:
                    // Cropped image result from camera or gallery
                    if (isEidtPortrait) {
                        if (portraitImageFilePath != null) {
                            // Deletes the previous crop before taking the new path, so replacing a
                            // picture twice leaves only the newest file.
                            new File(portraitImageFilePath).delete();
                        }
                        // The cropped file's path arrives under "result_saved_file_path". It
                        // becomes the request's photo, which makes postCreateCircle upload it
                        // instead of the default id.
                        portraitImageFilePath = data.getStringExtra("result_saved_file_path");
                        createCircle.setPhoto(portraitImageFilePath);
                        ImageLoader.getInstance().display(sdvCirclePortrait, new File(portraitImageFilePath), false);
                    } else if (isEditPosters) {
                        if (postersImageFilePath != null) {
                            new File(postersImageFilePath).delete();
                        }
                        // Same replacement flow for the poster, feeding the request's background
                        // picture.
                        postersImageFilePath = data.getStringExtra("result_saved_file_path");
                        createCircle.setBackgroundPicture(postersImageFilePath);
                        ImageLoader.getInstance().display(sdvCirclePosters, new File(postersImageFilePath), false);
                    }
                    break;


            }

        }

    }
}
