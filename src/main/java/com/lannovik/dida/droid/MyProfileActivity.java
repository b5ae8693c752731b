/*
 * Shows and edits the signed-in user's profile: name, portrait, height, weight, age, gender,
 * basketball level, court position and sport tags. onCreate builds one RequestChangeProfile
 * holding a single RequestProfileTag, then fills the views and that request from the contact
 * cached by CacheFacade. The picker dialogs write each choice into both the view and the request.
 * Save checks the fields and uploads them, with any new cropped portrait, as a multipart update.
 * It then refetches the user's info to refresh the cache and RongCloudContext before offering a
 * jump to MainTabActivity. A cropped portrait arrives through onActivityResult as a temporary file
 * path that is kept until save.
 */
package com.lannovik.dida.droid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovik.dida.droid.adapter.TagGridAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Contact;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.RequestProfileTag;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.SportsTag;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaImageUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.thirdplatform.rongcloud.RongCloudContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Acts as the click listener for the title, the save button and every picker row, and routes them
 * all through one switch on the view id.
 */
@SuppressWarnings("deprecation")
public class MyProfileActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Boolean intent extra; onCreate reads it with a default of true, so a missing extra behaves
     * as editing one's own profile.
     */
    public static final String PARAM_MY_PROFILE = "param_my_profile";// boolean
    private TextView tvProfileTitle;
    private TextView tvSaveProfile;
    private EditText etName;
    private ImageView ivPortrait;
    private EditText tvHeight;
    private EditText tvWeight;
    private TextView tvAge;
    private TextView tvGender;
    private TextView tvBasketballLevel;
    private TextView tvBasketballLocation;
    /**
     * Supplies the selectable tags; its checked tags are copied into profileTag only at save time.
     */
    private TagGridAdapter adapter;
    private GridView gvTags;
    /**
     * Error view that validateName shows while the trimmed name is blank and hides otherwise.
     */
    private View rlError;

    /**
     * True picks the edit title, and makes a tap on the title open EntryActivity before finishing.
     */
    private boolean isMyProfile;
    /**
     * Created lazily on the first save and reused after that; both network callbacks dismiss it,
     * which relies on save having created it first.
     */
    private Dialog waitingDlg;
    /**
     * Path of the latest cropped portrait file, or null when the portrait has not changed since
     * the screen opened.
     */
    private String portraitImageFilePath = null;
    /**
     * Accumulates every value sent on save; it starts from the cached contact, and the name,
     * height and weight are overwritten from the edit fields when save is tapped.
     */
    private RequestChangeProfile changedProfile;
    /**
     * The same object instance sits inside changedProfile's tag list, so level and tag changes
     * made here show up when that list is serialised.
     */
    private RequestProfileTag profileTag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        isMyProfile = getIntent().getBooleanExtra(PARAM_MY_PROFILE, true);
        // The request and its single tag must exist before initProfile and the pickers write into
        // them.
        changedProfile = new RequestChangeProfile();
        profileTag = new RequestProfileTag();
        // Sport type 0 is also the index that initProfile uses to read the contact's level and
        // tags, so both sides refer to the same sport.
        profileTag.setSportType(0);
        List<RequestProfileTag> tagList = new ArrayList<RequestProfileTag>();
        tagList.add(profileTag);
        changedProfile.setTags(tagList);
        initView();
        if (isMyProfile) {
            tvProfileTitle.setText("编辑个人信息");
        } else {
            tvProfileTitle.setText("完善个人信息");
        }
        // 初始化
        initProfile();
    }

    private void initView() {
        tvProfileTitle = (TextView) findViewById(R.id.tvProfileTitle);
        tvProfileTitle.setOnClickListener(this);
        tvSaveProfile = (TextView) findViewById(R.id.tvSaveProfile);
        ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
        etName = (EditText) findViewById(R.id.etName);
        rlError = findViewById(R.id.rlError);
        tvHeight = (EditText) findViewById(R.id.tvHeight);
        tvWeight = (EditText) findViewById(R.id.tvWeight);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBasketballLevel = (TextView) findViewById(R.id.tvBasketballLevel);
        tvBasketballLocation = (TextView) findViewById(R.id.tv_basketball_location);
        tvSaveProfile.setOnClickListener(this);

        // 标签
        gvTags = (GridView) findViewById(R.id.gvTags);
        adapter = new TagGridAdapter(this);
        gvTags.setAdapter(adapter);

        // Re-runs validateName after every edit, so the error view follows the name live rather
        // than only on save.
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateName();
            }

        });

        findViewById(R.id.llPortrait).setOnClickListener(this);
        findViewById(R.id.llAge).setOnClickListener(this);
        findViewById(R.id.llGender).setOnClickListener(this);
        findViewById(R.id.llBasketballLevel).setOnClickListener(this);
        findViewById(R.id.ll_basketball_location).setOnClickListener(this);
    }

    /**
     * Fills the views from cached data only; no network call happens here.
     */
    private void initProfile() {
        Bitmap portraitBitmap = null;
        // The portrait is looked up by user id only when a current user is cached; otherwise the
        // default drawable is used, and both paths are circle-cropped.
        if (CacheFacade.getCurrentUser(this) != null) {
            long userId = CacheFacade.getCurrentUser(this).getUserId();
            portraitBitmap = CacheFacade.getUserPortrait(this, userId);
        }
        if (portraitBitmap != null) {
            ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmap(portraitBitmap));
        } else {
            ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmap(this, R.drawable.default_portrait));
        }

        Contact contact = CacheFacade.getCurrentUserInfo(this);
        if (contact != null) {
            // 初始化姓名
            etName.setText(contact.getDisplayName());
            if (!TextUtils.isEmpty(contact.getDisplayName())) {
                // Puts the cursor after the existing name so typing appends to it.
                etName.setSelection(contact.getDisplayName().length());
            }
            // 初始化身高
            int height = contact.getHeight();
            // A value of zero or less is treated as unset: the field is left blank and the request
            // keeps its own default, so validate will ask the user to fill it in.
            if (height > 0) {
                tvHeight.setText(height + "");
                changedProfile.setHeight(height);
            } else {
                tvHeight.setText(null);
            }
            // 初始化体重
            int weight = contact.getWeight();
            if (weight > 0) {
                tvWeight.setText(weight + "");
                changedProfile.setWeight(weight);
            } else {
                tvWeight.setText(null);
            }
            // 初始化年龄
            int age = contact.getAge();
            if (age > 0) {
                tvAge.setText(age + "");
                changedProfile.setAge(age);
            } else {
                tvAge.setText(null);
            }
            // 初始化性别
            int gender = contact.getGender();
            if (gender == 0) {
                tvGender.setText("女");
                changedProfile.setGender(gender);
            } else if (gender == 1) {
                tvGender.setText("男");
                changedProfile.setGender(gender);
            } else {
                tvGender.setText("男");
                changedProfile.setGender(gender);
            }
            // 初始化等级
            SportsTag tmpTag = contact.getSportsLevel(0);
            if (tmpTag != null) {
                // A missing level name or level 0 shows the default label and stores level 2,
                // which matches the second entry of the level picker because that picker stores
                // index plus one.
                if (tmpTag.getLevelName() == null || tmpTag.getLevel() == 0) {
                    tvBasketballLevel.setText(App.getInstance().getString(R.string.str_levelName_default));
                    profileTag.setLevel(2);
                } else {
                    tvBasketballLevel.setText(tmpTag.getLevelName());
                    profileTag.setLevel(tmpTag.getLevel());
                }
            }
            // 初始化篮球位置
            int position = contact.getPosition();
            tvBasketballLocation.setText(contact.getPositionName());
            changedProfile.setPosition(contact.getPosition());

            // 初始化标签
            adapter.setListData(contact.getTagList(0));
        }
        // Sizes the grid from its children, so it has to run after setListData has filled the
        // adapter.
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4, DidaTelephonyUtils.dp2px(this, 8));

    }

    /**
     * Called only from the save success callback, after the waiting dialog exists. It refreshes
     * the cached contact so other screens see the saved values.
     */
    private void getUserInfo() {
        String token = CacheFacade.getCurrentUser(this).getToken();
        MeApiService api = RestClient.getMeApiService(token);
        api.getMyInfo(new Callback<ResponseGetContact>() {

            @Override
            public void failure(RetrofitError error) {
                waitingDlg.dismiss();
                DidaDialogUtils.showConnectionErrorAlert(MyProfileActivity.this, error);
            }

            @Override
            public void success(ResponseGetContact response, Response resp) {
                // The dialog is dismissed first on both outcomes so it never stays up behind the
                // alert.
                waitingDlg.dismiss();
                Contact contact = response.getItem();
                CacheFacade.setCurrentUserInfo(MyProfileActivity.this, contact);
                // The cache is written even when the response holds no item; only the
                // RongCloudContext update is skipped in that case.
                if (contact != null) {
                    RongCloudContext.getInstance().updateUserInfo(contact.getId(), contact.getDisplayName(), contact.getPictureUrl());
                }
                Intent intent = new Intent(MyProfileActivity.this, MainTabActivity.class);
                DidaDialogUtils.showAlertWithConfirm(MyProfileActivity.this, "更新成功", intent);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回,有可能是点击返回按钮,还有可能是点击前面的头像
            case R.id.tvProfileTitle :
                if (isMyProfile) {
                    Intent intent = new Intent(this, EntryActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            // 更新个人信息
            case R.id.tvSaveProfile :
                // The name and checked tags must be copied in before validate, because validate
                // reads them from changedProfile and profileTag rather than from the views.
                changedProfile.setDisplayName(etName.getText().toString());
                profileTag.setSportTypeTags(adapter.getCheckedTags());
                if (!validate()) {
                    return;
                }
                // Parsed only after validate has passed, by which point both fields have been
                // checked as non-empty and in range.
                changedProfile.setHeight(Integer.parseInt(tvHeight.getText().toString()));
                changedProfile.setWeight(Integer.parseInt(tvWeight.getText().toString()));
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                } else {
                    waitingDlg.show();
                }
                MeApiService api = RestClient.getMeApiService(CacheFacade.getCurrentUser(this).getToken());
                TypedFile photo = null;
                // A new portrait is first stored through CacheFacade and the temporary crop file
                // is deleted. The upload then uses whatever path CacheFacade reports for the user,
                // so photo stays null if no path comes back.
                if (portraitImageFilePath != null) {
                    long userId = CacheFacade.getCurrentUser(this).getUserId();
                    //缓存头像
                    CacheFacade.storeUserPortrait(this, userId, portraitImageFilePath);
                    File file = new File(portraitImageFilePath);
                    file.delete();
                    //获取头像并更新
                    String portraitFilePath = CacheFacade.getUserPortraitFilePath(this, userId);
                    if (portraitFilePath != null) {
                        file = new File(portraitFilePath);
                        photo = new TypedFile("image/*", file);
                    }
                }

                // Every field goes as a separate text part. Numbers are sent as decimal strings,
                // and gender and position are sent as the indexes stored by the pickers or the
                // cache.
                TypedString displayName = new TypedString(changedProfile.getDisplayName());
                TypedString gender = new TypedString(changedProfile.getGender() + "");
                TypedString age = new TypedString(changedProfile.getAge() + "");
                TypedString height = new TypedString(changedProfile.getHeight() + "");
                TypedString weight = new TypedString(changedProfile.getWeight() + "");
                TypedString position = new TypedString(changedProfile.getPosition() + "");
                Gson gson = new Gson();
                // Serialises the whole tag list, which holds the single profileTag with its sport
                // type, level and checked tags, into one JSON text part.
                String tagsStr = gson.toJson(changedProfile.getTags());
                TypedString tags = new TypedString(tagsStr);


                api.updateMyProfile(photo, displayName, gender, age, height, weight, tags, position
                        , new Callback<Response>() {

                    @Override
                    public void failure(RetrofitError error) {
                        waitingDlg.dismiss();
                        DidaDialogUtils.showConnectionErrorAlert(MyProfileActivity.this, error);
                    }

                    @Override
                    public void success(Response response, Response arg1) {
                        //设置不显示完善个人信息
                        CacheFacade.setShowEditProfile(MyProfileActivity.this, false);
                        getUserInfo();
                    }
                });
                break;
            // 获取截切后的头像
            case R.id.llPortrait :
                DidaDialogUtils.showGetCropImageOptionDialog(this);
                break;
            // 年龄
            case R.id.llAge :
                // Offers ages 10 to 79: entry i reads i + 10, so index 15 shows "25岁" and stores
                // age 25.
                final String[] ageArray = new String[70];
                for (int i = 0; i < ageArray.length; i++) {
                    ageArray[i] = (i + 10) + "岁";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("设置年龄")
                        .setItems(ageArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvAge.setText(ageArray[which]);
                                changedProfile.setAge(which + 10);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            // 性别
            case R.id.llGender :
                final String[] genderArray = getResources().getStringArray(R.array.gender);
                builder = new AlertDialog.Builder(this);
                builder.setTitle("性别")
                        .setItems(genderArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvGender.setText(genderArray[which]);
                                // The stored gender is the array index, so the order of
                                // R.array.gender sets the codes that are sent.
                                changedProfile.setGender(which);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            // 篮球等级
            case R.id.llBasketballLevel :
                final String[] levelArray = getResources().getStringArray(R.array.basketball_level);
                builder = new AlertDialog.Builder(this);
                builder.setTitle("篮球等级")
                        .setItems(levelArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvBasketballLevel.setText(levelArray[which]);
                                // Levels are stored one-based: the first entry gives level 1 and
                                // the third gives level 3.
                                profileTag.setLevel(which + 1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            // 篮球位置
            case R.id.ll_basketball_location :
                final String[] locationArray = getResources().getStringArray(R.array.basketball_location);
                builder = new AlertDialog.Builder(this);
                builder.setTitle("篮球位置")
                        .setItems(locationArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvBasketballLocation.setText(locationArray[which]);
                                // The position is stored as the zero-based index into
                                // R.array.basketball_location.
                                changedProfile.setPosition(which);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create().show();
                break;
            default :
                break;
        }
    }

    /**
     * Shows at most one alert, for the first failing check, and returns true only when every check
     * passes. A blank name returns false with only the error view shown and no alert.
     */
    private boolean validate() {
        if (validateName()) {
            if (TextUtils.isEmpty(changedProfile.getDisplayName())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_displayName));
            } else if (TextUtils.isEmpty(tvHeight.getText().toString())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_height));
            } else if (100 > Integer.parseInt(tvHeight.getText().toString().trim())
                    || Integer.parseInt(tvHeight.getText().toString().trim()) > 250) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_height_error));
            } else if (TextUtils.isEmpty(tvWeight.getText().toString())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_weight));
            } else if (30 > Integer.parseInt(tvWeight.getText().toString().trim())
                    || Integer.parseInt(tvWeight.getText().toString().trim()) > 180) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_weight_error));
            } else if (TextUtils.isEmpty(tvAge.getText())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_age));
            } else if (TextUtils.isEmpty(tvGender.getText())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_gender));
            } else if (TextUtils.isEmpty(tvBasketballLocation.getText())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_game_location));
            } else if (TextUtils.isEmpty(tvBasketballLevel.getText())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_game_level));
            } else if (profileTag.getSportTypeTags() == null || profileTag.getSportTypeTags().size() == 0) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_person_tag));
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean validateName() {
        // Trimming makes a name of only spaces count as blank.
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            rlError.setVisibility(View.VISIBLE);
            return false;
        } else {
            rlError.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns here, leaving the previous portrait and path in
        // place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both request codes are handled the same way, by reading the saved crop file path
            // from the result.
            case 1001 :
            case 1003 :
                Logger.i("成功返回：地址：" + portraitImageFilePath);
                // Deletes the earlier crop file before its path is replaced, so at most one unsent
                // crop file is kept at a time.
                if (portraitImageFilePath != null) {
                    File file = new File(portraitImageFilePath);
                    file.delete();
                }
                portraitImageFilePath = data.getStringExtra("result_saved_file_path");
                // Decodes the new file straight away so the circle-cropped preview shows before
                // save; the upload itself happens only on save.
                Bitmap bitmap = BitmapFactory.decodeFile(portraitImageFilePath);
                ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmap(bitmap));
                break;
            default :
                break;
        }
    }

}
