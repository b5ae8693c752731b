/*
 * Collects a portrait, display name and gender, then uploads them as a multipart profile update.
 * Tapping the portrait row opens a crop-image chooser; its result comes back through
 * onActivityResult, which stores the cropped file path and shows a circular preview. The gender
 * row opens a three-item picker that writes into the shared RequestChangeProfile. Both submit
 * buttons run validate and then postInformaiton. Once the server accepts the update, getUserInfo
 * reloads the contact, and isFinish, set by whichever button was pressed, decides which screen
 * comes next.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.ui.me.MyProfileActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaImageUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class SimpleInformationActivity extends DidaBaseActivity implements View.OnClickListener {

    private ImageView ivPortrait;
    private EditText etName;
    private TextView tvSex;
    /**
     * Holds the picked gender and the display name, which is copied in just before upload. It
     * starts at gender 1, the picker's second item, so a user who never opens the picker submits
     * 1.
     */
    private RequestChangeProfile requestChangeProfile;
    /**
     * Set by the button that started the upload and read later in getUserInfo's success callback
     * to choose the next screen.
     */
    private boolean isFinish;
    public static String PORTRAIT_URL = "portrait_url";
    public static String DISPLAY_NAME = "display_name";
    public static String GENDER = "gender";


    /**
     * Path of the latest cropped portrait. It stays null until a crop succeeds, and validate
     * refuses to submit while it is empty.
     */
    private String portraitImageFilePath = null;
    Dialog waitingDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_information);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        etName = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.rlError);
        findViewById(R.id.ll_portrait).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvSex.setOnClickListener(this);
        findViewById(R.id.bt_next).setOnClickListener(this);
        findViewById(R.id.bt_finish).setOnClickListener(this);
        // The request object is created once per activity, so gender choices made before
        // submitting are kept across retries.
        requestChangeProfile = new RequestChangeProfile();
        requestChangeProfile.setGender(1);
    }

    @Override
    public void onClick(View v) {
        // bt_next and bt_finish run the same validation and upload; they differ only in the
        // isFinish value that getUserInfo later branches on.
        switch (v.getId()) {
            case R.id.ll_portrait:
                DidaDialogUtils.showGetCropImageOptionDialog(SimpleInformationActivity.this);
                break;
            case R.id.bt_next:
                if (validate()) {
                    isFinish=false;
                    postInformaiton();
                }
                break;
            case R.id.rl_sex:
            case R.id.tv_sex:
                setSex();
                break;
            case R.id.bt_finish:
                if (validate()) {
                    isFinish=true;
                    postInformaiton();
                }
                break;

        }
    }
    private void postInformaiton() {
        // Creates the waiting dialog once and re-shows the same instance on later attempts. It is
        // dismissed when the server answers, accepted or not.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        // The name is read from the field at submit time, so edits made after a failed attempt are
        // picked up on the next try.
        requestChangeProfile.setDisplayName(etName.getText().toString());

        MultipartBody.Part photo = null;
        // The photo part is built only when a cropped file exists. Its media type is "image/" plus
        // whatever DidaTextUtils.getFileType returns for the path, and the part is sent under the
        // form name "photo".
        if (portraitImageFilePath != null) {
            String portraitFilePath = portraitImageFilePath;
            File file = new File(portraitFilePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + DidaTextUtils.getFileType(portraitFilePath)), file);
            photo = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
        }

        // Each text field travels as its own multipart part. Gender is turned into a string, for
        // example 2 becomes "2". Height, weight and age are always sent as "0", and tags as the
        // empty JSON array "[]".
        RequestBody displayName = RequestBody.create(MediaType.parse("multipart/form-data"), requestChangeProfile.getDisplayName());
        RequestBody gender = RequestBody.create(MediaType.parse("multipart/form-data"), "" + requestChangeProfile.getGender());
        RequestBody height = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody weight = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody age = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
        RequestBody tags = RequestBody.create(MediaType.parse("multipart/form-data"), "[]");

        String token = DidaLoginUtils.getToken();
        // The remaining seven parameters of updateMyProfile are passed as null.
        RestClient.getMeApiService(token).updateMyProfile(
                photo,
                displayName,
                gender,
                age,
                height,
                weight,
                tags,
                null,
                null,
                null,
                null,
                null,
                null,
                null)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(SimpleInformationActivity.this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        waitingDlg.dismiss();
                        // On an accepted update, the boolean under preference key "1014" is set to
                        // false before the user info is reloaded.
                        SPUtil.putBoolean("1014",false);
                        getUserInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The base handler deals with the error first; dismissing afterwards keeps
                        // the waiting dialog from staying on screen after a failure.
                        waitingDlg.dismiss();
                    }
                });
    }


    private void setSex(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An item's index is the gender code stored in the request: 0 for the first label
        // (female), 1 for male, 2 for keeping it private. The label shown is items[which].
        final String[] items = new String[]{"女", "男", "保密"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:
                        requestChangeProfile.setGender(0);
                        break;
                    case 1:
                        requestChangeProfile.setGender(1);
                        break;
                    case 2:
                        requestChangeProfile.setGender(2);
                        break;
                }
                tvSex.setText(items[which]);

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理图片编辑返回的结果(头像)
        if (resultCode == RESULT_OK) {

            // Only results with RESULT_OK are handled, and the camera-crop and gallery-crop
            // request codes share one path.
            switch (requestCode) {
                case DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP:
                case DidaGetPictureUtilActivity.REQUEST_PICK_CROP:
                    // 编辑图片后返回的结果
                    Logger.i("成功返回：地址：" + portraitImageFilePath);
                    // 删除之前保存的图片
                    if (portraitImageFilePath != null) {
                        // The previous crop file is deleted before its path is overwritten, so
                        // repeated crops don't leave older files on disk.
                        new File(portraitImageFilePath).delete();
                    }
                    portraitImageFilePath = data.getStringExtra("result_saved_file_path");

                    // 读取图片显示在界面头像上
                    Bitmap bitmap = BitmapFactory.decodeFile(portraitImageFilePath);

                    ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmap(bitmap));
                    break;
            }
        }
    }


    /**
     * The checks run in order and only the first failure is shown. With no portrait and an empty
     * name, only the portrait alert appears.
     */
    private boolean validate() {
        boolean result = false;

        // 头像路径不能为空
        if (TextUtils.isEmpty(portraitImageFilePath)) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_portrait));
        }else if (TextUtils.isEmpty(etName.getText().toString())) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_displayName));
        } else {
            result = true;
        }

        return result;
    }
    private void getUserInfo(){

        // The refresh runs only when a User object is stored under key "1019"; otherwise no
        // request is sent and the screen does not navigate anywhere.
        User user = SPUtil.getObject("1019", User.class);
        if (user != null) {
            String token = DidaLoginUtils.getToken();
            MeApiService api = RestClient.getMeApiService(token);
            api.getMyInfo().compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetContact>(SimpleInformationActivity.this) {
                                   @Override
                                   public void onSuccess(ResponseGetContact response) {

                                       // The returned contact is cached under key "1021" even when
                                       // it is null, but RongCloud's user info is updated only for
                                       // a non-null contact.
                                       Contact contact = response.getItem();
                                       SPUtil.putObject("1021", contact);
                                       if(contact!=null){
                                           RongCloudContext.getInstance().updateUserInfo(contact.getId(), contact.getDisplayName(), contact.getPictureUrl());
                                       }
                                       Intent intent ;
                                       // After bt_finish, a confirmation alert carrying a
                                       // MainTabActivity intent is shown. After bt_next,
                                       // MyProfileActivity opens with "param_is_perfect" set to
                                       // true and this activity is finished.
                                       if(isFinish){
                                           intent=new Intent(SimpleInformationActivity.this, MainTabActivity.class);
                                           DidaDialogUtils.showAlertWithConfirm(SimpleInformationActivity.this,
                                                   "编辑成功", intent);
                                       }
                                       else {
                                           intent=new Intent(SimpleInformationActivity.this, MyProfileActivity.class);
                                           intent.putExtra("param_is_perfect",true);
                                           startActivity(intent);
                                           finish();
                                       }
                                   }
                               }
                    );
        }
    }

}
