/*
 * Lets the signed-in user view and edit their profile, sends the changes to the server, then
 * refreshes the cached user record. onCreate builds an empty RequestChangeProfile holding a single
 * RequestProfileTag, and initProfile fills the form and that request from the cached Contact. Each
 * picker dialog in onClick writes its choice straight into changedProfile or profileTag, while the
 * save branch copies the text fields in just before upload. A successful upload calls getUserInfo,
 * which re-reads the profile from the server, stores it in the cache and shows a confirmation.
 * onActivityResult records a new cropped portrait file, which the next save copies into the cache
 * and uploads.
 */
package com.lannovik.dida.droid.activity;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.TagGridAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.me.EquipmentTagGridAdapter;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.RequestProfileTag;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaImageUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Screen for editing the user's profile; handles every click itself, with one switch in onClick
 * over the clicked view's id.
 */
public class MyProfileActivity extends DidaBaseActivity implements View.OnClickListener {
    public static final String PARAM_MY_PROFILE = "param_my_profile";
    public static final String PARAM_IS_PERFECT = "param_is_perfect";
    private SimpleDraweeView ivPortrait;
    private EditText etName;
    private View rlError;
    private EditText tvHeight, tvWeight;
    private TextView tvAge, tvGender, tvBasketballLevel, tvBasketballLocation, tvSaveProfile;
    private GridView gvTags;
    private GridView gvEquipmentTags;
    private TagGridAdapter adapter;
    private EquipmentTagGridAdapter equipmentTagAdapter;
    /**
     * Path of the cropped portrait picked since the screen opened; null means no new photo, so
     * save uploads none.
     */
    private String portraitImageFilePath = null;
    /**
     * Request sent on save; the pickers write gender, age and position into it as soon as an item
     * is chosen.
     */
    private RequestChangeProfile changedProfile;
    /**
     * The single basketball tag inside changedProfile's tag list, kept as a field so the level
     * picker and the save branch can change it in place.
     */
    private RequestProfileTag profileTag;
    private TextView tvProfileTitle;
    private LinearLayout llTop;
    /**
     * Created lazily on the first save and reused, then dismissed by whichever callback ends the
     * request chain.
     */
    private Dialog waitingDlg;
    private EditText etMogao;
    private EditText etBizhan;
    private EditText etQiuling;
    private EditText etStars;
    private EditText etSupportTeam;
    private EditText etEquipment;
    private boolean isMyProfile;
    private boolean isPerfect;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // Both extras are optional: by default the title reads as editing an existing profile and
        // the top bar is shown.
        isMyProfile = getIntent().getBooleanExtra(PARAM_MY_PROFILE, true);
        isPerfect = getIntent().getBooleanExtra(PARAM_IS_PERFECT, false);
        // profileTag is added to the list by reference, so later changes to its level or tags show
        // up when the list is serialized on save.
        changedProfile = new RequestChangeProfile();
        profileTag = new RequestProfileTag();
        profileTag.setSportType(0);
        List<RequestProfileTag> tagList = new ArrayList<>();
        tagList.add(profileTag);
        changedProfile.setTags(tagList);
        initView();
        if (isMyProfile) {
            tvProfileTitle.setText("编辑个人信息");
        } else {
           tvProfileTitle.setText("完善个人信息");
        }
        // isPerfect alone decides the top bar, independently of the title chosen above.
        if (isPerfect) {
            llTop.setVisibility(View.GONE);
        } else {
            llTop.setVisibility(View.VISIBLE);
        }
        initProfile();
    }

    private void initView() {
        llTop = (LinearLayout) findViewById(R.id.ll_top);
        tvProfileTitle = (TextView) findViewById(R.id.tvProfileTitle);
        tvProfileTitle.setOnClickListener(this);
        tvSaveProfile = (TextView) findViewById(R.id.tvSaveProfile);
        ivPortrait = (SimpleDraweeView) findViewById(R.id.ivPortrait);
        etName = (EditText) findViewById(R.id.etName);
        rlError = findViewById(R.id.rlError);
        tvHeight = (EditText) findViewById(R.id.tvHeight);
        tvWeight = (EditText) findViewById(R.id.tvWeight);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvBasketballLevel = (TextView) findViewById(R.id.tvBasketballLevel);
        tvBasketballLocation = (TextView) findViewById(R.id.tv_basketball_location);
        etMogao = (EditText) findViewById(R.id.tvMogaoht);
        etBizhan = (EditText) findViewById(R.id.tvBizhanht);
        etQiuling = (EditText) findViewById(R.id.tvQiulinght);
        etStars = (EditText) findViewById(R.id.et_stars);
        etSupportTeam = (EditText) findViewById(R.id.et_supportTeam);

        etEquipment = (EditText) findViewById(R.id.et_equipment);
        gvEquipmentTags = (GridView) findViewById(R.id.gv_equipment_tags);
        equipmentTagAdapter = new EquipmentTagGridAdapter(this);
        gvEquipmentTags.setAdapter(equipmentTagAdapter);
        tvSaveProfile.setOnClickListener(this);
        gvTags = (GridView) findViewById(R.id.gvTags);
        adapter = new TagGridAdapter(this);
        gvTags.setAdapter(adapter);
        // Re-checks the name after every edit so the error view appears as soon as the field
        // becomes empty or whitespace only.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateName();
            }
        });
        // These rows open the photo, age, gender, level and position pickers, all handled in
        // onClick.
        findViewById(R.id.llPortrait).setOnClickListener(this);
        findViewById(R.id.llAge).setOnClickListener(this);
        findViewById(R.id.llGender).setOnClickListener(this);
        findViewById(R.id.llBasketballLevel).setOnClickListener(this);
        findViewById(R.id.ll_basketball_location).setOnClickListener(this);
    }

    private void initProfile() {
        if (CacheFacade.getCurrentUser(this) != null) {
            long userId = CacheFacade.getCurrentUser(this).getUserId();
            CacheFacade.getUserPortrait(this, userId);
        }

        // With no cached contact every field stays empty and changedProfile keeps its default
        // values.
        Contact contact = CacheFacade.getCurrentUserInfo(this);
        if (contact != null) {
            ImageLoader.getInstance().displayPortrait(ivPortrait, contact.getPictureUrl());
            etName.setText(contact.getDisplayName());
            changedProfile.setDisplayName(contact.getDisplayName());
            if (!TextUtils.isEmpty(contact.getDisplayName())) {
                etName.setSelection(contact.getDisplayName().length());
            }
            // Zero or negative means no value: the field is cleared and changedProfile is left
            // untouched, though save re-reads the field anyway.
            int height = contact.getHeight();
            if (height > 0) {
                tvHeight.setText(height + "");
                changedProfile.setHeight(height);
            } else {
                tvHeight.setText(null);
            }
            int weight = contact.getWeight();
            if (weight > 0) {
                tvWeight.setText(weight + "");
                changedProfile.setWeight(weight);
            } else {
                tvWeight.setText(null);
            }

            int age = contact.getAge();
            if (age > 0) {
                tvAge.setText(age + "");
                changedProfile.setAge(age);
            } else {
                tvAge.setText(null);
            }
            // 0 and 1 get their own labels; any other value shows the same label as 1 but keeps
            // the raw value in changedProfile.
            int gender = contact.getGender();
            if (gender == 0) {
                tvGender.setText("女");
                changedProfile.setGender(gender);
            } else if (gender == 1) {
                tvGender.setText("男");
                changedProfile.setGender(gender);
            }else {
                tvGender.setText("男");
                changedProfile.setGender(gender);
            }
            // etMogao, etBizhan and etQiuling hold reachJump, armspan and trainingYear, with the
            // same rule that zero or less leaves the field blank.
            int mogao = contact.getReachJump();
            if(mogao>0) {
                etMogao.setText(mogao + "");
                changedProfile.setReachJump(mogao);
            }else{
                etMogao.setText(null);
            }
            int bizhan = contact.getArmspan();
            if(bizhan>0) {
                etBizhan.setText(bizhan + "");
                changedProfile.setArmspan(bizhan);
            }else{
                etBizhan.setText(null);
            }
            int qiuling = contact.getTrainingYear();
            if(qiuling>0) {
                etQiuling.setText(qiuling + "");
                changedProfile.setTrainingYear(qiuling);
            }else{
                etQiuling.setText(null);
            }
            // Text fields copy the cached strings as they are; save later overwrites both from the
            // fields.
            etStars.setText(contact.getStars());
            etSupportTeam.setText(contact.getSupportTeam());
            changedProfile.setStars(contact.getStars());
            changedProfile.setSupportTeam(contact.getSupportTeam());
            equipmentTagAdapter.setListData(contact.getEquipment());

            // Sport type 0 is the one tag this screen edits, matching profileTag's sport type set
            // in onCreate.
            SportsTag tmpTag = contact.getSportsLevel(0);
            if (tmpTag != null) {
                // A missing name or level 0 shows the default label and sets level 2 on the
                // request; if no tag exists at all, profileTag keeps its initial level.
                if (tmpTag.getLevelName() == null || tmpTag.getLevel() == 0) {
                    tvBasketballLevel.setText(App.getInstance().getString(R.string.str_levelName_default));
                    profileTag.setLevel(2);
                } else {
                    tvBasketballLevel.setText(tmpTag.getLevelName());
                    profileTag.setLevel(tmpTag.getLevel());
                }
            }
            contact.getPosition();
            tvBasketballLocation.setText(contact.getPositionName());
            changedProfile.setPosition(contact.getPosition());
            // Tag grid selections are read back through adapter.getCheckedTags on save.
            adapter.setListData(contact.getTagList(0));
        }
        // Runs after both adapters have their data, and also when no cached contact exists.
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4, DidaTelephonyUtils.dp2px(this, 8.0F));
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvEquipmentTags, 3, DidaTelephonyUtils.dp2px(this, 8.0F));
    }
    /**
     * Second step after a successful upload: fetches the profile again so the cache and the chat
     * user info match the server; waitingDlg, still showing from save, is closed here in both
     * outcomes.
     */
    private void getUserInfo() {
        // Assumes a signed-in user is cached, as the save branch does.
        String token = CacheFacade.getCurrentUser(this).getToken();
        MeApiService api = RestClient.getMeApiService(token);
        api.getMyInfo(new retrofit.Callback<ResponseGetContact>() {
            @Override
            public void failure(RetrofitError error) {
                waitingDlg.dismiss();
                DidaDialogUtils.showConnectionErrorAlert(MyProfileActivity.this, error);
            }

            @Override
            public void success(ResponseGetContact contactResponse, Response arg1) {
                waitingDlg.dismiss();

                Contact contact = contactResponse.getItem();
                // The response item is cached even when null; the chat update below is skipped in
                // that case.
                CacheFacade.setCurrentUserInfo(App.getInstance().getContext(), contact);

                if (contact != null) {
                    RongCloudContext.getInstance().updateUserInfo(contact.getId(), contact.getDisplayName(), contact.getPictureUrl());
                }

                // The confirmation dialog receives an intent to the main tab screen.
                Intent intent = new Intent(MyProfileActivity.this,MainTabActivity.class);
                DidaDialogUtils.showAlertWithConfirm(MyProfileActivity.this, "更新成功",intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvProfileTitle:
                finish();
                break;
            // Nothing is sent unless the name passes validate.
            case R.id.tvSaveProfile:
                if (validate()) {
                    changedProfile.setDisplayName(etName.getText().toString());
                    // Only the tags the user left checked in the grid are saved.
                    profileTag.setSportTypeTags(adapter.getCheckedTags());

                    // Empty fields are sent as 0; non-empty text goes through Integer.parseInt,
                    // which accepts only a decimal int, so a value above 2147483647 cannot be
                    // parsed.
                    String heightStr = tvHeight.getText().toString();
                    String weightStr = tvWeight.getText().toString();

                    if (!TextUtils.isEmpty(heightStr)) {
                        changedProfile.setHeight(Integer.parseInt(heightStr));
                    } else {
                        changedProfile.setHeight(0);
                    }
                    if (!TextUtils.isEmpty(weightStr)) {
                        changedProfile.setWeight(Integer.parseInt(weightStr));
                    } else {
                        changedProfile.setWeight(0);
                    }
                    String bizhan = etBizhan.getText().toString();
                    if (!TextUtils.isEmpty(bizhan)) {
                        changedProfile.setArmspan(Integer.parseInt(bizhan));
                    } else {
                        changedProfile.setArmspan(0);
                    }
                    String mogao = etMogao.getText().toString();
                    if (!TextUtils.isEmpty(mogao)) {
                        changedProfile.setReachJump(Integer.parseInt(mogao));
                    } else {
                        changedProfile.setReachJump(0);
                    }
                    String qiuling = etQiuling.getText().toString();
                    if (!TextUtils.isEmpty(qiuling)) {
                        changedProfile.setTrainingYear(Integer.parseInt(qiuling));
                    } else {
                        changedProfile.setTrainingYear(0);
                    }
                    changedProfile.setStars(etStars.getText().toString());
                    changedProfile.setSupportTeam(etSupportTeam.getText().toString());
                    // Equipment comes from the checked items in the equipment grid, not from
                    // etEquipment.
                    changedProfile.setEquipment(equipmentTagAdapter.getCheckedTags());
                    // Shown before any upload work so it covers both network calls.
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }

                    MeApiService api = RestClient.getMeApiService(CacheFacade.getCurrentUser(this).getToken());

                    // photo stays null when no new portrait was chosen or the cache returns no
                    // stored path, so the upload goes out without an image.
                    TypedFile photo = null;
                    if (portraitImageFilePath != null) {
                        //重命名并保存文件
                        long userId = CacheFacade.getCurrentUser(this).getUserId();
                        // The cropped file is stored under the user's id and then the temporary
                        // file is deleted; the upload reads the stored copy.
                        CacheFacade.storeUserPortrait(this, userId, portraitImageFilePath);
                        File sourceFile = new File(portraitImageFilePath);
                        sourceFile.delete();

                        String portraitFilePath = CacheFacade.getUserPortraitFilePath(this, userId);
                        if (portraitFilePath != null) {
                            File newfile = new File(portraitFilePath);
                            // The MIME type is built as "image/" plus the file type returned by
                            // DidaTextUtils.getFileType.
                            photo = new TypedFile("image/" + DidaTextUtils.getFileType(portraitFilePath), newfile);
                        }
                    }
                    // Every numeric field is sent as its decimal string, e.g. height 180 becomes
                    // "180".
                    TypedString displayName = new TypedString(changedProfile.getDisplayName());
                    TypedString gender = new TypedString(changedProfile.getGender() + "");
                    TypedString age = new TypedString(changedProfile.getAge() + "");
                    TypedString height = new TypedString(changedProfile.getHeight() + "");
                    TypedString weight = new TypedString(changedProfile.getWeight() + "");
                    TypedString position = new TypedString(changedProfile.getPosition() + "");
                    TypedString reachJump = new TypedString(changedProfile.getReachJump() + "");
                    TypedString armspan = new TypedString(changedProfile.getArmspan() + "");
                    TypedString training = new TypedString(changedProfile.getTrainingYear() + "");
                    TypedString stars = new TypedString(changedProfile.getStars());
                    TypedString supportTeam = new TypedString(changedProfile.getSupportTeam());

                    // Negative ages are sent as "0"; positive ones give the same string as above.
                    if(changedProfile.getAge()>0){
                        age = new TypedString(changedProfile.getAge() + "");
                    }else{
                        age = new TypedString("0");
                    }
                    // The tag list holds only profileTag, so the JSON is an array with one object
                    // carrying sport type 0, the level and the checked tags.
                    Gson gson = new Gson();
                    String tagsStr = gson.toJson(changedProfile.getTags());
                    TypedString tags = new TypedString(tagsStr);
                    //设备
                    List<String> list = changedProfile.getEquipment();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < list.size(); i++) {
                        buffer.append(list.get(i));
                        if(i!=list.size()-1){
                            buffer.append(",");
                        }
                    }
                    TypedString equipmentTag = new TypedString(buffer.toString());
                    Logger.i("equipment="+buffer.toString()+"tagsStr="+tagsStr);
                    // Multipart upload; on success waitingDlg stays open until getUserInfo
                    // finishes.
                    api.updateMyProfile(photo, displayName, gender, age, height, weight, tags,position,reachJump,armspan, equipmentTag,stars,training,supportTeam,new retrofit.Callback<Response>() {
                        @Override
                        public void failure(RetrofitError error) {
                            waitingDlg.dismiss();
                            DidaDialogUtils.showConnectionErrorAlert(MyProfileActivity.this, error);
                        }

                        @Override
                        public void success(Response okResponse, Response arg1) {
                            // Turns off the cached edit-profile flag before the profile is
                            // re-fetched.
                            CacheFacade.setShowEditProfile(MyProfileActivity.this,false);
                            getUserInfo();
                        }
                    });

                }
                break;
            case R.id.llPortrait:
                // The chosen image returns through onActivityResult.
                DidaDialogUtils.showGetCropImageOptionDialog(this);
                break;
            case R.id.llGender:
                // The picked index is stored as the gender code, so the gender array's order must
                // match codes 0 and 1 used in initProfile.
                final String[] genderArray = getResources().getStringArray(R.array.gender);
                new AlertDialog.Builder(this)
                        .setTitle("性别")
                        .setItems(genderArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvGender.setText(genderArray[which]);
                                changedProfile.setGender(which);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.llAge:
                // Seventy choices from 10 to 79; picking index 5 shows "15岁" and stores age 15.
                final String[] ageArray = new String[70];
                for (int i = 0; i < ageArray.length; i++) {
                    ageArray[i] = (i + 10) + "岁";
                }
                new AlertDialog.Builder(this)
                        .setTitle("设置年龄")
                        .setItems(ageArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvAge.setText(ageArray[which]);
                                changedProfile.setAge(which + 10);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;


            case R.id.llBasketballLevel:
                // Levels are one-based: the first entry stores level 1, the second level 2.
                final String[] levelArray = getResources().getStringArray(R.array.basketball_level);
                new AlertDialog.Builder(this)
                        .setTitle("篮球等级")
                        .setItems(levelArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvBasketballLevel.setText(levelArray[which]);
                                profileTag.setLevel(which+1);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.ll_basketball_location:
                final String[] locationArray = getResources().getStringArray(R.array.basketball_location);
                new AlertDialog.Builder(this)
                        .setTitle("篮球位置")
                        .setItems(locationArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvBasketballLocation.setText(locationArray[which]);
                                // Position is stored as the picked index into the location array.
                                changedProfile.setPosition(which);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;

        }
    }

    /**
     * Checks the display name in the text field. The field is copied into
     * changedProfile only after this check passes, at the start of the save branch.
     */
    private boolean validate() {
        if (validateName()) {
            if (TextUtils.isEmpty(etName.getText().toString())) {
                DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_displayName));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the error view when the trimmed name is empty and hides it otherwise, returning true
     * only in the second case; it runs on each edit and from validate.
     */
    private boolean validateName() {
        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            rlError.setVisibility(View.VISIBLE);
        } else {
            rlError.setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the current portrait and path unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both request codes return the cropped image path the same way.
                case 1001:
                case 1003:
                    Logger.i("成功返回：地址：" + portraitImageFilePath);
                    // Deletes the previously picked temporary file, so only the newest one is kept
                    // until save.
                    if (portraitImageFilePath != null) {
                        File file = new File(portraitImageFilePath);
                        file.delete();
                    }
                    // The crop screen returns the saved file path under this extra key.
                    portraitImageFilePath = data.getStringExtra("result_saved_file_path");

                    // The preview is decoded from the file and circle-cropped; the upload still
                    // uses the file itself.
                    Bitmap bitmap = BitmapFactory.decodeFile(portraitImageFilePath);
                    bitmap = DidaImageUtils.getCircleCroppedBitmap(bitmap);
                    ivPortrait.setImageBitmap(bitmap);
                    break;
            }
        }
    }

}
