/*
 * Lets the signed-in user view and edit their profile, then upload the changes as one multipart
 * request. onCreate builds an empty change request holding a single sport-type-0 tag entry, wires
 * the views, and fills them from the cached contact. While the user edits, field values and dialog
 * choices are written into that shared request. Save validates the name, copies the remaining text
 * fields in, and sends everything with an optional cropped portrait. On success it refetches the
 * user, caches the fresh contact, and offers a return to the main tab screen.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.adapter.TagGridAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.RequestProfileTag;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudContext;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaUiUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Handles every click through onClick. The three shared objects are changedProfile, profileTag and
 * portraitImageFilePath. They are filled while editing and read together when the profile is
 * saved.
 */
public class MyProfileActivity extends DidaBaseActivity implements View.OnClickListener {


    /**
     * Intent extra read as a boolean in onCreate. When it is missing it defaults to true and
     * selects the edit title; false selects the other title.
     */
    public static final String PARAM_MY_PROFILE = "param_my_profile";
    /**
     * Intent extra read as a boolean in onCreate, defaulting to false; true hides llTop.
     */
    public static final String PARAM_IS_PERFECT = "param_is_perfect";

    private LinearLayout llTop;
    /**
     * Chooses the title text in onCreate and is checked again when the title is clicked.
     */
    private boolean isMyProfile;
    private TextView tvProfileTitle;
    private SimpleDraweeView ivPortrait;
    private EditText etName;
    private EditText tvHeight;
    private EditText tvWeight;
    private TextView tvAge;
    private TextView tvGender;
    private TextView tvBasketballLevel;
    private TextView tvBasketballLocation;
    private EditText etMogao;
    private EditText etBizhan;
    private EditText etQiuling;
    private EditText etStars;
    private EditText etSupportTeam;
    private GridView gvTags;
    private GridView gvEquipmentTags;
    private TagGridAdapter adapter;
    private EquipmentTagGridAdapter equipmentTagAdapter;
    /**
     * Request that accumulates every edited value; its contents are turned into multipart parts on
     * save.
     */
    private RequestChangeProfile changedProfile;
    /**
     * The only entry in changedProfile's tag list. The level dialogs and the save step write level
     * and checked tags only here.
     */
    private RequestProfileTag profileTag;
    private View rlError;
    /**
     * Created on the first save and reused after that. Both the update callback and getUserInfo
     * dismiss it, so it must exist before either request runs.
     */
    private Dialog waitingDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Intent intent = getIntent();
        // Only these two extras are read, and both are optional.
        isMyProfile = intent.getBooleanExtra(PARAM_MY_PROFILE, true);
        boolean isPerfect = intent.getBooleanExtra(PARAM_IS_PERFECT, false);

        // Built before initView and initProfile because initProfile writes the loaded contact's
        // values into this request.
        changedProfile = new RequestChangeProfile();
        profileTag = new RequestProfileTag();
        // Sport type 0 matches the getSportsLevel(0) and getTagList(0) lookups in initProfile.
        // Save serializes changedProfile.getTags(), so the sent tag data depends on that list
        // holding this same profileTag.
        profileTag.setSportType(0);
        List<RequestProfileTag> tagList = new ArrayList<RequestProfileTag>();
        tagList.add(profileTag);
        changedProfile.setTags(tagList);

        // Views must be bound before the title and llTop visibility are set, and before
        // initProfile fills them.
        initView();
        if (isMyProfile) {
            tvProfileTitle.setText("编辑个人信息");
        } else {
            tvProfileTitle.setText("完善个人信息");
        }
        if (isPerfect) {
            llTop.setVisibility(View.GONE);
        } else {
            llTop.setVisibility(View.VISIBLE);
        }
        initProfile();
    }

    /**
     * Binds the fields and attaches both grid adapters. It registers this activity as the click
     * handler for the title, the save button and the four picker rows, and validates the name
     * live.
     */
    private void initView() {
        llTop = (LinearLayout) findViewById(R.id.ll_top);

        tvProfileTitle = (TextView) findViewById(R.id.tvProfileTitle);
        tvProfileTitle.setOnClickListener(this);
        TextView tvSaveProfile = (TextView) findViewById(R.id.tvSaveProfile);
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
        EditText etEquipment = (EditText) findViewById(R.id.et_equipment);

        gvEquipmentTags = (GridView) findViewById(R.id.gv_equipment_tags);
        // Filled with the contact's equipment in initProfile. Its checked items become a
        // comma-joined part on save.
        equipmentTagAdapter = new EquipmentTagGridAdapter(this);
        gvEquipmentTags.setAdapter(equipmentTagAdapter);

        tvSaveProfile.setOnClickListener(this);

        gvTags = (GridView) findViewById(R.id.gvTags);
        // Filled with the sport-type-0 tag list. Its checked tags are stored on profileTag at save
        // time.
        adapter = new TagGridAdapter(this);
        gvTags.setAdapter(adapter);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the error row appears as soon as the name becomes blank
                // or whitespace-only.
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
     * Copies the cached contact into the views and seeds changedProfile with the same values, so
     * fields the user never touches are sent back unchanged. Number fields are filled only when
     * the stored value is above zero; otherwise the box is cleared and the request is not written
     * for that field.
     */
    private void initProfile() {
        // If no contact is cached, every field keeps its layout default and only the grid sizing
        // below runs.
        Contact contact = DidaLoginUtils.getContact();
        if (contact != null) {
            ImageLoader.getInstance().displayPortrait(ivPortrait, contact.getPictureUrl());
            etName.setText(contact.getDisplayName());
            changedProfile.setDisplayName(contact.getDisplayName());
            if (!TextUtils.isEmpty(contact.getDisplayName())) {
                // Puts the cursor after the existing name; for example, a 4-character name gives
                // selection 4.
                etName.setSelection(contact.getDisplayName().length());
            }
            // Example: height 0 leaves the box empty. Save then sends 0 because an empty box is
            // mapped to 0.
            int height = contact.getHeight();
            if (height > 0) {
                tvHeight.setText(String.valueOf(height));
                changedProfile.setHeight(height);
            } else {
                tvHeight.setText(null);
            }
            int weight = contact.getWeight();
            if (weight > 0) {
                tvWeight.setText(String.valueOf(weight));
                changedProfile.setWeight(weight);
            } else {
                tvWeight.setText(null);
            }
            int age = contact.getAge();
            if (age > 0) {
                tvAge.setText(String.valueOf(age));
                changedProfile.setAge(age);
            } else {
                tvAge.setText(null);
            }
            // Gender 0 gets one label and gender 1 gets the other. The raw gender is always copied
            // into the request, whatever its value.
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

            int mogao = contact.getReachJump();
            if (mogao > 0) {
                etMogao.setText(String.valueOf(mogao));
                changedProfile.setReachJump(mogao);
            } else {
                etMogao.setText(null);
            }
            int bizhan = contact.getArmspan();
            if (bizhan > 0) {
                etBizhan.setText(String.valueOf(bizhan));
                changedProfile.setArmspan(bizhan);
            } else {
                etBizhan.setText(null);
            }
            int qiuling = contact.getTrainingYear();
            if (qiuling > 0) {
                etQiuling.setText(String.valueOf(qiuling));
                changedProfile.setTrainingYear(qiuling);
            } else {
                etQiuling.setText(null);
            }

            etStars.setText(contact.getStars());
            etSupportTeam.setText(contact.getSupportTeam());
            changedProfile.setStars(contact.getStars());
            changedProfile.setSupportTeam(contact.getSupportTeam());

            // Equipment comes from the contact as-is; the adapter's checked items are read back on
            // save.
            equipmentTagAdapter.setListData(contact.getEquipment());

            // Level lookup for sport type 0, matching the sport type set on profileTag in
            // onCreate.
            SportsTag tmpTag = contact.getSportsLevel(0);
            if (tmpTag != null) {
                // A missing level name or a level of 0 falls back to the default label with level
                // 2. A null tmpTag leaves both the label and profileTag's level untouched.
                if (tmpTag.getLevelName() == null || tmpTag.getLevel() == 0) {
                    tvBasketballLevel.setText(App.getInstance().getString(R.string.str_levelName_default));
                    profileTag.setLevel(2);
                } else {
                    tvBasketballLevel.setText(tmpTag.getLevelName());
                    profileTag.setLevel(tmpTag.getLevel());
                }
            }
            int location = contact.getPosition();
            tvBasketballLocation.setText(contact.getPositionName());
            changedProfile.setPosition(contact.getPosition());

            // Selectable tags for sport type 0; save stores the checked ones on profileTag.
            adapter.setListData(contact.getTagList(0));
        }

        // Runs after the adapters receive their data, even when contact is null, so the grids are
        // sized from whatever they hold.
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvTags, 4, DeviceUtils.dp2px(this, 8.0F));
        DidaUiUtils.setGridViewHeightBasedOnChildren(gvEquipmentTags, 3, DeviceUtils.dp2px(this, 8.0F));
    }

    /**
     * Called only from the update success callback. It reloads the user from the server, which
     * keeps the locally cached contact and the chat user info in step with what was just saved.
     */
    private void getUserInfo() {
        String token = DidaLoginUtils.getToken();
        final MeApiService api = RestClient.getMeApiService(token);

        api.getMyInfo()
                .compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetContact>(this) {
                    @Override
                    public void onSuccess(ResponseGetContact response) {
                        // Closes the dialog that save opened; this request runs only after save
                        // created waitingDlg.
                        waitingDlg.dismiss();
                        Contact contact = response.getItem();
                        // Stores the fresh contact, even when it is null, under the same key the
                        // app reads cached profile data from.
                        SPUtil.putObject("1021", contact);
                        if (contact != null) {
                            // Pushes the new name and picture to RongCloudContext so chat views
                            // show the updated identity.
                            RongCloudContext.getInstance().updateUserInfo(contact.getId(), contact.getDisplayName(), contact.getPictureUrl());
                        }
                        Intent intent = new Intent(MyProfileActivity.this, MainTabActivity.class);
                        // The confirm alert is given an Intent for MainTabActivity, which is how
                        // the flow leaves this screen after a successful save.
                        DidaDialogUtils.showAlertWithConfirm(MyProfileActivity.this, "更新成功", intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        waitingDlg.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Title click closes the screen. Save builds and sends the update. The four row clicks
        // open list dialogs whose choices are written straight into changedProfile or profileTag.
        switch (v.getId()) {
            // The title acts as a back control: it finishes the activity in both modes.
            case R.id.tvProfileTitle:
                if (!isMyProfile) {
                }
                finish();
                break;
            // Nothing is sent unless validate() passes; the error row or alert is then left on
            // screen.
            case R.id.tvSaveProfile:
                if (validate()) {
                    changedProfile.setDisplayName(etName.getText().toString());
                    // Checked tags are read only now, so toggles made in the grid are not stored
                    // anywhere until save.
                    profileTag.setSportTypeTags(adapter.getCheckedTags());
                    String heightStr = tvHeight.getText().toString();
                    String weightStr = tvWeight.getText().toString();
                    // Empty numeric boxes become 0, and non-empty text goes through
                    // Integer.parseInt. This overwrites whatever initProfile seeded for height,
                    // weight, armspan, reach jump and training years.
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
                    changedProfile.setEquipment(equipmentTagAdapter.getCheckedTags());

                    // The same dialog instance is shown again on later saves instead of creating a
                    // new one.
                    if (waitingDlg == null) {
                        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                    } else {
                        waitingDlg.show();
                    }

                    // call update profile web service
                    String token = DidaLoginUtils.getToken();
                    final MeApiService api = RestClient.getMeApiService(token);


                    MultipartBody.Part photo = null;

                    // A photo part exists only after a crop returned a file in onActivityResult.
                    // Otherwise null is passed and the request carries no new portrait.
                    if (portraitImageFilePath != null) {
                        File file = new File(portraitImageFilePath);
                        // The MIME subtype is taken from the file's type via DidaTextUtils, so a
                        // .png path gives image/png.
                        RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + DidaTextUtils.getFileType(portraitImageFilePath)), file);

                        // MultipartBody.Part is used to send also the actual file name
                        photo = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);
                    }

                    // Each text field becomes its own part. Integers are turned into strings by
                    // concatenation, so gender 1 becomes "1".
                    RequestBody displayName = RequestBody.create(MediaType.parse("multipart/form-data"), changedProfile.getDisplayName());
                    RequestBody gender = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getGender());
                    RequestBody age = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getAge());
                    RequestBody height = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getHeight());
                    RequestBody weight = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getWeight());
                    RequestBody position = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getPosition());

                    RequestBody reachJump = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getReachJump());
                    RequestBody armspan = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getArmspan());
                    RequestBody training = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getTrainingYear());
                    RequestBody stars = RequestBody.create(MediaType.parse("multipart/form-data"),changedProfile.getStars());
                    RequestBody supportTeam = RequestBody.create(MediaType.parse("multipart/form-data"),changedProfile.getSupportTeam());

                    // Age is rebuilt: a positive age is sent as its number and anything else as
                    // "0". For example, an age that was never set and stays 0 sends "0".
                    if (changedProfile.getAge() > 0) {
                        age = RequestBody.create(MediaType.parse("multipart/form-data"),"" + changedProfile.getAge());
                    } else {
                        age = RequestBody.create(MediaType.parse("multipart/form-data"),"0");
                    }



                    // The tags part is the JSON of the single-entry list holding profileTag, with
                    // its sport type, level and checked tags.
                    Gson gson = new Gson();
                    String tagsStr = gson.toJson(changedProfile.getTags());
                    RequestBody tags = RequestBody.create(MediaType.parse("multipart/form-data"),tagsStr);


                    // Joins equipment with commas and no trailing comma, so ["a","b","c"] gives
                    // "a,b,c" and an empty list gives an empty string.
                    List<String> list = changedProfile.getEquipment();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < list.size(); i++) {
                        buffer.append(list.get(i));
                        if (i != list.size() - 1) {
                            buffer.append(",");
                        }
                    }
                    RequestBody equipmentTag = RequestBody.create(MediaType.parse("multipart/form-data"),buffer.toString());
                    Logger.i("equipment=" + buffer.toString() + "tagsStr=" + tagsStr);
                    // Argument order must match the parameter order of
                    // MeApiService.updateMyProfile, since every part here is built as a
                    // RequestBody.
                    api.updateMyProfile(photo,displayName, gender, age, height, weight, tags, position, reachJump, armspan,equipmentTag,stars,training,supportTeam)
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(this) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    // Clears a stored flag before refetching the user. The refetch
                                    // does the cache update, the dialog dismissal and the
                                    // confirmation.
                                    SPUtil.putBoolean("1014", false);
                                    MyProfileActivity.this.getUserInfo();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // On failure RxSubscriber handles the error first, then the
                                    // waiting dialog is closed and the screen stays open for
                                    // another try.
                                    waitingDlg.dismiss();
                                }
                            });
                }
                break;
            case R.id.llPortrait:
                DidaDialogUtils.showGetCropImageOptionDialog(this);
                break;
            case R.id.llGender:
                // The stored gender is the chosen index, so the order of the gender array defines
                // the codes sent to the server.
                final String[] genderArray = getResources().getStringArray(R.array.gender);
                new AlertDialog.Builder(this)
                        .setTitle("性别")
                        .setItems(genderArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position of the selected item
                                tvGender.setText(genderArray[which]);
                                changedProfile.setGender(which);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.llAge:
                // Seventy age choices from 10 to 79 years.
                final String[] ageArray = new String[70];
                for (int i = 0; i < ageArray.length; i++) {
                    ageArray[i] = (i + 10) + "岁";
                }
                new AlertDialog.Builder(this)
                        .setTitle("设置年龄")
                        .setItems(ageArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position of the selected item
                                tvAge.setText(ageArray[which]);
                                // Index to age: which 0 gives 10, and which 69 gives 79.
                                changedProfile.setAge(which + 10);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            case R.id.llBasketballLevel:
                final String[] levelArray = getResources().getStringArray(R.array.basketball_level);
                new AlertDialog.Builder(this)
                        .setTitle("篮球等级")
                        .setItems(levelArray, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position of the selected item
                                tvBasketballLevel.setText(levelArray[which]);
                                // Levels are 1-based: the first item in the level array stores
                                // level 1.
                                profileTag.setLevel(which + 1);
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
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position of the selected item
                                tvBasketballLocation.setText(locationArray[which]);
                                // Position is the raw index into the location array, sent
                                // unchanged on save.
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
     * Requires validateName() to pass and the display name typed in etName to be non-empty.
     * changedProfile's name is copied from the field only after this returns true.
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
     * Shows the error row when the trimmed name is empty and returns false. Otherwise it hides the
     * row with INVISIBLE, which keeps its layout space, and returns true.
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

    /**
     * Path of the latest cropped portrait, or null until a crop succeeds; save reads it to decide
     * whether to attach a photo.
     */
    private String portraitImageFilePath = null;

    /**
     * Only successful camera-crop or pick-crop results are handled here; cancelled or other
     * results leave the current portrait and path unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP:
                case DidaGetPictureUtilActivity.REQUEST_PICK_CROP:
                    // Logs the path held before replacement, which is the previous file or null.
                    Logger.i("成功返回：地址：" + portraitImageFilePath);
                    // delete previous temp file
                    if (portraitImageFilePath != null) {
                        // Deletes the earlier cropped file so repeated picks leave only the latest
                        // one on disk.
                        new File(portraitImageFilePath).delete();
                    }
                    // The new path comes from the result extra. The preview below and the save
                    // step both use this path.
                    portraitImageFilePath = data.getStringExtra("result_saved_file_path");

                    // Shows the local file at once; the server copy changes only after a
                    // successful save.
                    ImageLoader.getInstance().display(ivPortrait, new File(portraitImageFilePath), false);
                    break;
            }
        }
    }
}
