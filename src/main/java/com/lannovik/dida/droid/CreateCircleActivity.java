/*
 * Collects a circle's name, address with coordinates, declaration, portrait and poster into one
 * RequestCreateCircle, then submits them as a multipart request that either creates a new circle
 * or updates the one passed in the launching Intent. onCreate binds the views first, then initData
 * picks the mode: edit mode prefills everything from the CircleDetail, and create mode fetches the
 * server's default image URLs. The address, the declaration and the cropped images come back
 * through onActivityResult, and each writes into the shared request object. On submit, validate
 * gates the call, the values become TypedFile and TypedString parts, and a successful callback
 * refreshes the RongCloud group info, posts a CircleDetailEvent and finishes.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Circle;
import com.lannovik.dida.droid.rest.model.CircleDetail;
import com.lannovik.dida.droid.rest.model.RequestCreateCircle;
import com.lannovik.dida.droid.rest.model.ResponseCircle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleImage;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.RoundImageView;
import com.lannovik.thirdplatform.rongcloud.RongCloudContext;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * 创建圈 <br/>
 */
public class CreateCircleActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult switches on to tell the declaration editor's result
     * apart from the address picker's.
     */
    private static final int REQUESTEDITDECLARATION = 101;
    private static final int REQUESTGETADDRESS = 102;

    /**
     * ADDRESS, LATITUDE and LONGITUDE equal the literal keys CreateCircleAddressActivity puts in
     * its result Intent. PARAM_IS_EDIT and PARAM_CIRCLE_INSTANCE are read from the launching
     * Intent, and PARAM_DESCRIPTION is passed to the declaration editor.
     */
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_IS_EDIT = "param_is_edit";
    public static final String PARAM_CIRCLE_INSTANCE = "param_circle_instance";

    private TextView tvCreateCircleBack;
    private TextView tvCircleCreate;
    private EditText etCircleName;
    private RelativeLayout rlCircleAddress;
    private TextView tvCircleAddress;
    private TextView tvCircleDeclaration;
    private TextView tvCircleDeclarationContent;

    private RelativeLayout rlPortrait;
    private RelativeLayout rlPoster;

    private RoundImageView ivCirclePortrait;
    private RoundImageView ivCirclePosters;

    private Dialog waitingDlg;

    /**
     * The single model every input path writes into; postCreateCircle reads the name, images and
     * coordinates from it, but takes the declaration and address text from their TextViews.
     */
    private RequestCreateCircle createCircle;

    // 存放裁剪后图片的本地路径
    private String portraitImageFilePath = null;
    /**
     * Holds the latest cropped file for each slot, so that onActivityResult can delete the old
     * file when a new crop replaces it; null until the first crop returns.
     */
    private String postersImageFilePath = null;

    /**
     * onClick sets these two flags as a pair, so at most one is true; both images come back on the
     * same result codes, and the flags decide which slot a crop result fills.
     */
    private boolean isEidtPortrait = false;// 判断编辑头像是否是点击头像图片
    private boolean isEditPosters = false;// 判断编辑海报是否是点击海报图片

    /**
     * circleDetail is read only when isEditCircle is true, and checkEditState and updateCircle
     * call its getters directly, so edit mode expects PARAM_CIRCLE_INSTANCE in the Intent.
     */
    private boolean isEditCircle;// 判断是否是编辑圈子的
    private CircleDetail circleDetail;// 编辑圈子的实体对象

    /**
     * Set by getDefaultImage in create mode and reset to null when that request fails;
     * postCreateCircle later overwrites each one with its last path segment.
     */
    private String portraitdefaulturl = null;// 接口返回头像的默认地址
    private String posterdefaulturl = null;// 接口返回海报的默认地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);

        // initView must run before initData, because checkEditState and the name watcher write
        // into the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        // Created before checkEditState, which copies the edit-mode values into it.
        createCircle = new RequestCreateCircle();

        isEditCircle = getIntent().getBooleanExtra(PARAM_IS_EDIT, false);
        circleDetail = (CircleDetail) getIntent().getSerializableExtra(PARAM_CIRCLE_INSTANCE);

        checkEditState();

        // 监听名称输入框，同步圈子名称
        etCircleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is registered after checkEditState, so the setText there does not
                // fire it; the name was copied directly instead. Each edit stores the trimmed
                // text, so a name of only spaces becomes empty and fails validate.
                createCircle.setName(etCircleName.getText().toString().trim());
            }
        });
    }

    /**
     * Copying name, address, coordinates and description lets validate pass without further input.
     * Photo and poster stay unset, so an edit uploads only the images the user crops again, and
     * Picasso shows default_portrait if an existing URL fails to load.
     */
    private void checkEditState() {
        if (isEditCircle) {
            tvCreateCircleBack.setText(R.string.str_edit_circle);
            tvCircleCreate.setText(R.string.str_save);
            createCircle.setName(circleDetail.getName());
            createCircle.setAddress(circleDetail.getAddress());
            createCircle.setLatitude(circleDetail.getLatitude());
            createCircle.setLongitude(circleDetail.getLongitude());
            createCircle.setDescription(circleDetail.getDescription());

            Picasso.with(this).load(circleDetail.getPictureUrl()).fit()
                    .error(R.drawable.default_portrait).into(ivCirclePortrait);
            Picasso.with(this).load(circleDetail.getGroupPictureUrl()).fit()
                    .error(R.drawable.default_portrait).into(ivCirclePosters);
            etCircleName.setText(circleDetail.getName());
            tvCircleAddress.setText(circleDetail.getAddress());
            tvCircleDeclarationContent.setText(circleDetail.getDescription());
        } else {
            tvCreateCircleBack.setText(R.string.str_create_circle);
            tvCircleCreate.setText(R.string.str_create);

            // Default images are fetched only in create mode; in edit mode the circle already has
            // its pictures.
            getDefaultImage();
        }
    }

    /**
     * Asynchronous: on success the full URLs are kept and shown as previews, and postCreateCircle
     * later turns them into picture ids when the user picks no image of their own.
     */
    private void getDefaultImage() {
        CircleApiService service = RestClient
                .getCircleApiService(DidaLoginUtils.getToken(this));

        service.getCircleDefaultImage(new Callback<ResponseGetCircleImage>() {

            @Override
            public void success(ResponseGetCircleImage circleImage, Response httpResponse) {
                portraitdefaulturl = circleImage.getItem().getPictureUrl();
                posterdefaulturl = circleImage.getItem().getBackgroundPicture();
                Picasso.with(CreateCircleActivity.this).load(portraitdefaulturl)
                        .fit()
                        .into(ivCirclePortrait);
                Picasso.with(CreateCircleActivity.this).load(posterdefaulturl)
                        .fit()
                        .into(ivCirclePosters);
            }

            @Override
            public void failure(RetrofitError error) {
                // With both defaults null, validate in create mode requires the user to crop a
                // portrait and a poster.
                portraitdefaulturl = null;
                posterdefaulturl = null;
            }
        });
    }

    private void initView() {
        tvCreateCircleBack = (TextView) findViewById(R.id.tv_create_circle_back);
        tvCreateCircleBack.setOnClickListener(this);
        ivCirclePortrait = (RoundImageView) findViewById(R.id.iv_circle_portrait);
        ivCirclePortrait.setOnClickListener(this);
        ivCirclePosters = (RoundImageView) findViewById(R.id.iv_circle_posters);
        ivCirclePosters.setOnClickListener(this);
        tvCircleDeclaration = (TextView) findViewById(R.id.tv_circle_declaration);
        tvCircleDeclaration.setOnClickListener(this);
        tvCircleDeclarationContent = (TextView) findViewById(R.id.tv_circle_declaration_content);
        tvCircleDeclarationContent.setOnClickListener(this);
        tvCircleCreate = (TextView) findViewById(R.id.tv_circle_create);
        tvCircleCreate.setOnClickListener(this);
        etCircleName = (EditText) findViewById(R.id.et_circle_name);
        rlCircleAddress = (RelativeLayout) findViewById(R.id.rl_circle_address);
        rlCircleAddress.setOnClickListener(this);
        tvCircleAddress = (TextView) findViewById(R.id.tv_circle_address);
        rlPoster = (RelativeLayout) findViewById(R.id.rl_circle_posters);
        rlPoster.setOnClickListener(this);
        rlPortrait = (RelativeLayout) findViewById(R.id.rl_circle_portrait);
        rlPortrait.setOnClickListener(this);
    }

    /**
     * The portrait and poster targets open the same crop option dialog;
     * CacheFacade.setCropToPoster records which kind of crop is wanted, and the two flags record
     * which slot the result fills.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_circle_back:// 头部返回
                finish();
                break;
            case R.id.tv_circle_create:// 请求服务器
                postCreateCircle();
                break;
            case R.id.rl_circle_portrait:
            case R.id.iv_circle_portrait:// 头像
                CacheFacade.setCropToPoster(CreateCircleActivity.this, false);
                DidaDialogUtils.showGetCropImageOptionDialog(CreateCircleActivity.this);
                isEidtPortrait = true;
                isEditPosters = false;
                break;
            case R.id.rl_circle_posters:
            case R.id.iv_circle_posters:// 海报
                CacheFacade.setCropToPoster(CreateCircleActivity.this, true);
                DidaDialogUtils.showGetCropImageOptionDialog(CreateCircleActivity.this);
                isEidtPortrait = false;
                isEditPosters = true;
                break;
            case R.id.rl_circle_address:// 圈地址
                Intent intentAddress = new Intent(this, CreateCircleAddressActivity.class);
                startActivityForResult(intentAddress, REQUESTGETADDRESS);
                break;
            case R.id.tv_circle_declaration:
            case R.id.tv_circle_declaration_content:// 圈宣言
                Intent intent = new Intent(CreateCircleActivity.this,
                        EditCircleDeclarationActivity.class);
                // The current declaration is passed so the editor opens with it; nothing is passed
                // when it is empty.
                if (createCircle != null && !TextUtils.isEmpty(createCircle.getDescription())) {
                    intent.putExtra(PARAM_DESCRIPTION, createCircle.getDescription());
                }
                startActivityForResult(intent, REQUESTEDITDECLARATION);
                break;
        }
    }

    /**
     * 创建圈
     */
    private void postCreateCircle() {
        // Each image part stays null unless it has a value: a local file when the user cropped
        // one, or a default picture id when the user did not.
        if (validate()) {
            TypedFile portrait = null;
            TypedFile poster = null;
            TypedString portraitPictureId = null;
            TypedString backgroundPictureId = null;

            String photoUrl = createCircle.getPhoto();// 获取圈子头像的路径
            String posterUrl = createCircle.getBackgroundPicture();// 获取圈子海报的路径
            // 判断是否已经选了图片
            if (!TextUtils.isEmpty(photoUrl)) {
                File portraitFile = new File(photoUrl);
                portrait = new TypedFile("image/*", portraitFile);
            }
            // 判断是否已经选了图片
            if (!TextUtils.isEmpty(posterUrl)) {
                File posterFile = new File(posterUrl);
                poster = new TypedFile("image/*", posterFile);
            }
            // Example: a default URL ending in "/circle/p1.png" gives lastIndexOf('/') at the last
            // slash, so the id sent is "p1.png". The result is stored back into the field, so on a
            // second submit lastIndexOf returns -1, substring(0) keeps "p1.png", and the same id
            // is sent.
            if (!TextUtils.isEmpty(portraitdefaulturl)
                    && TextUtils.isEmpty(createCircle.getPhoto())) {
                portraitdefaulturl = portraitdefaulturl.substring(portraitdefaulturl
                        .lastIndexOf('/') + 1);
                portraitPictureId = new TypedString(portraitdefaulturl);
            }
            if (!TextUtils.isEmpty(posterdefaulturl)
                    && TextUtils.isEmpty(createCircle.getBackgroundPicture())) {
                posterdefaulturl = posterdefaulturl
                        .substring(posterdefaulturl.lastIndexOf('/') + 1);
                backgroundPictureId = new TypedString(posterdefaulturl);
            }
            TypedString name = new TypedString(createCircle.getName());// 圈子的名称
            // Declaration and address are read from their TextViews; onActivityResult and
            // checkEditState fill each TextView and the matching request field from the same text.
            TypedString declaration = new TypedString(tvCircleDeclarationContent.getText()
                    .toString().trim());// 圈宣言
            TypedString address = new TypedString(tvCircleAddress.getText().toString().trim());// 圈子地址
            TypedString type = new TypedString(String.valueOf(0));// 圈子的类型
            // Coordinates are sent as their String.valueOf text, taken from the request that the
            // address picker result or the edit prefill filled.
            TypedString circleLongitude = new TypedString(String.valueOf(createCircle.getLongitude()));// 圈子经度
            TypedString circleLatitude = new TypedString(
                    String.valueOf(createCircle.getLatitude()));// 圈子纬度

            // The waiting dialog is built on the first submit and shown again on later ones; both
            // callbacks rely on it being non-null when they dismiss it.
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }

            CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils
                    .getToken(this));

            // The update path takes no picture ids, so the default images affect only the create
            // path.
            if (isEditCircle) {// 编辑模式下更新圈子
                updateCircle(service, portrait, poster, name, declaration, address, type,
                        circleLongitude,
                        circleLatitude);
            } else {// 创建模式下创建圈子
                createCircle(service, portrait, poster, name, declaration, address, type,
                        circleLongitude,
                        circleLatitude, portraitPictureId, backgroundPictureId);
            }
        }
    }

    /**
     * 验证是否输入了完整正确的信息
     */
    private boolean validate() {
        // Checks run in order and stop at the first failure, which is shown as an alert. The image
        // checks apply only in create mode and pass if either a cropped file or a default URL
        // exists. Example: in create mode with a name and address set, no crop and a failed
        // default fetch, the photo alert is shown.
        boolean result = false;
        if (TextUtils.isEmpty(createCircle.getName())) {
            DidaDialogUtils.showAlert(this,
                    App.getInstance().getString(R.string.msg_validation_no_circle_name));
            return false;
        } else if (TextUtils.isEmpty(createCircle.getAddress())) {
            DidaDialogUtils.showAlert(this,
                    App.getInstance().getString(R.string.msg_validation_no_circle_address));
            return false;
        } else if (!isEditCircle && TextUtils.isEmpty(createCircle.getPhoto()) &&
                TextUtils.isEmpty(portraitdefaulturl)) {
            DidaDialogUtils.showAlert(this,
                    App.getInstance().getString(R.string.msg_validation_no_circle_photo));
            return false;
        } else if (!isEditCircle && TextUtils.isEmpty(createCircle.getBackgroundPicture()) &&
                TextUtils.isEmpty(posterdefaulturl)) {
            DidaDialogUtils.showAlert(this,
                    App.getInstance().getString(R.string.msg_validation_no_circle_background));
            return false;
        } else
            result = true;
        return result;
    }

    /**
     * 修改圈子信息
     */
    private void updateCircle(CircleApiService service, TypedFile portrait, TypedFile poster,
            TypedString name,
            TypedString declaration, TypedString address, TypedString type,
            TypedString circleLongitude, TypedString circleLatitude) {
        // The server call is keyed by the circle id; parts pass in the service's order, with type
        // before address.
        long groupId = circleDetail.getId();

        service.updataCircle(groupId, portrait, poster, name, declaration, type, address,
                circleLongitude,
                circleLatitude, new Callback<ResponseCircle>() {

                    @Override
                    public void success(ResponseCircle response, Response httpResponse) {
                        // Keeps the RongCloud group's name and picture in step with the saved
                        // circle, and is skipped when the response carries no item.
                        Circle circle = response.getItem();
                        if (circle != null) {
                            RongCloudContext.getInstance().updateGroupInfo(circle.getId(),
                                    circle.getName(), circle.getPictureUrl());
                        }
                        // RESULT_OK goes to the caller, and the EDITCIRCLE event lets the circle
                        // detail screen refresh.
                        setResult(RESULT_OK);
                        // 通知圈详情中的信息更新
                        EventBus.getDefault().post(CircleDetailEvent.EDITCIRCLE);

                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlert(CreateCircleActivity.this, "保存成功");
                        // 提交成功后finish当前页面
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the screen stays open with all inputs intact, so the user can
                        // submit again.
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showConnectionErrorAlert(CreateCircleActivity.this, error);
                    }
                });
    }

    /**
     * 创建圈子
     */
    private void createCircle(CircleApiService service, TypedFile portrait, TypedFile poster,
            TypedString name,
            TypedString declaration, TypedString address, TypedString type,
            TypedString circleLongitude, TypedString circleLatitude, TypedString portraitPictureId
            , TypedString backgroundPictureId) {
        // Unlike updateCircle, this path also sends the default picture ids and sets no activity
        // result; it announces the new circle only through the CREATECIRCLE event.
        service.createCircle(portrait, poster, name, declaration, type, address, circleLongitude,
                circleLatitude, portraitPictureId, backgroundPictureId,
                new Callback<ResponseCircle>() {
                    @Override
                    public void failure(RetrofitError error) {
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showConnectionErrorAlert(CreateCircleActivity.this, error);
                    }

                    @Override
                    public void success(ResponseCircle response, Response httpResponse) {
                        // As on the update path, the RongCloud group info is refreshed only when
                        // the response has an item.
                        Circle circle = response.getItem();
                        if (circle != null) {
                            RongCloudContext.getInstance().updateGroupInfo(circle.getId(),
                                    circle.getName(), circle.getPictureUrl());
                        }
                        // 通知圈子已创建
                        EventBus.getDefault().post(CircleDetailEvent.CREATECIRCLE);

                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlert(CreateCircleActivity.this, "创建成功");
                        // 提交成功后finish当前页面
                        finish();
                    }
                });
    }

    /**
     * Only RESULT_OK returns are handled; a cancelled picker, editor or crop leaves the form and
     * request unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 保证有数据返回和数据有效
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            switch (requestCode) {
                case REQUESTEDITDECLARATION:
                    // The declaration arrives under the literal key "declaration"; storing the
                    // trimmed TextView text keeps the request and the screen the same.
                    tvCircleDeclarationContent.setText(extras
                            .getString("declaration"));
                    createCircle.setDescription(tvCircleDeclarationContent
                            .getText()
                            .toString()
                            .trim());
                    break;
                case REQUESTGETADDRESS:
                    // Setting the address here is what lets validate pass its address check; the
                    // coordinates come from the same result Intent.
                    tvCircleAddress.setText(extras.getString(ADDRESS));
                    createCircle.setAddress(tvCircleAddress.getText().toString().trim());
                    createCircle.setLatitude(extras.getDouble(LATITUDE));
                    createCircle.setLongitude(extras.getDouble(LONGITUDE));
                    break;
                // Both crop result codes share this branch; the portrait and poster flags choose
                // the slot.
                case 1001:
                case 1003:// 裁剪图片返回
                    Bitmap bitmap;
                    if (isEidtPortrait) {// 处理选了新头像的逻辑
                        // The previous cropped file for this slot is deleted before its path is
                        // replaced, so only the latest crop for each image remains on disk.
                        if (portraitImageFilePath != null) {
                            new File(portraitImageFilePath).delete();
                        }
                        portraitImageFilePath = data
                                .getStringExtra("result_saved_file_path");
                        bitmap = BitmapFactory.decodeFile(portraitImageFilePath);
                        // Storing the local path makes postCreateCircle upload this file as a
                        // TypedFile and skip the default portrait id.
                        createCircle.setPhoto(portraitImageFilePath);
                        ivCirclePortrait.setImageBitmap(bitmap);
                    } else if (isEditPosters) {// 处理选了新海报的逻辑
                        if (postersImageFilePath != null) {
                            new File(postersImageFilePath).delete();
                        }
                        postersImageFilePath = data
                                .getStringExtra("result_saved_file_path");
                        bitmap = BitmapFactory.decodeFile(postersImageFilePath);
                        // Same handling as the portrait: the poster path becomes the uploaded
                        // poster file and suppresses the default background picture id.
                        createCircle.setBackgroundPicture(postersImageFilePath);
                        ivCirclePosters.setImageBitmap(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
