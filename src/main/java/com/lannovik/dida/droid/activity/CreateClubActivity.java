/*
 * Lets the user create a new club, or edit one passed in the launch intent, by collecting a logo,
 * a poster, a name, a slogan, a city and a district and sending them as a multipart request.
 * onCreate wires the views, then initData picks edit or create mode, fetches default images in
 * create mode and in both modes loads the province and city list that feeds the city picker and
 * the city id lookup. Cropped images come back through onActivityResult as local file paths, and
 * the region dialog reports the tapped District through the adapter's Click callback. cityStr,
 * cityId and district are shared by the pickers, the onStart location fallback and createSaveClub,
 * which resolves cityId by name while it is still -1.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.RegionDialogAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.City;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.District;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.Province;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseCrateClub;
import com.lannovik.dida.droid.rest.model.ResponseDistrict;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleImage;
import com.lannovik.dida.droid.rest.model.ResponseGetProvincesAndCities;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 创建俱乐部页面
 */

public class CreateClubActivity extends DidaBaseActivity implements View.OnClickListener, RegionDialogAdapter.Click {
    private static final String TAG = "CreateClubActivity";
    private static final int REQUEST_CODE_GET_DESCRIPTION = 100;
    /**
     * Intent extra key; when present it carries a serializable Club and initData switches the
     * screen into edit mode.
     */
    public static final String PARAM_CLUB_INSTANCE = "PARAM_CLUB_INSTANCE";
    // Source string.
    private String logodefaulturl = null;
    /**
     * Together with logodefaulturl, holds the server default image URL, set only by
     * getDefaultImage in create mode; validate requires both when creating, and createSaveClub
     * sends the text after the last "/" as a picture id.
     */
    private String posterdefaulturl = null;
    /**
     * Local paths of the cropped images. When non-empty they are uploaded as the "photo" and
     * "backgroundPicture" file parts, and a newer pick deletes the file at the old path first.
     */
    private String logoImageFilePath;
    private String postersImageFilePath;

    //  Dialog
    private Dialog waitingDlg;

    //  Views
    private TextView tvTitle;
    private TextView tvCreateSaveClub;
    private TextView region_name;
    private TextView tv_location;

    // Widgets.
    private SimpleDraweeView sdvLogo;
    private SimpleDraweeView sdvPoster;
    private EditText etName;
    private EditText etSlogan;

    // Flags.
    private boolean isEditClub;
    /**
     * Records which image slot opened the crop dialog, so onActivityResult knows where to store
     * the returned file; each image click sets one of the pair true and the other false.
     */
    private boolean isEidtLogo;
    private boolean isEditPosters;

    // Entities.
    private Club requestClub;
    /**
     * Replaced with a new instance every time the region dialog opens.
     */
    RegionDialogAdapter adapter;
    /**
     * Null until getCityList succeeds; getCityId and showChoostCityDialog return early while it is
     * null. provinces is a parallel array of province names for the picker.
     */
    private List<Province> provinceList;
    private String[] provinces;
    /**
     * District currently chosen. It is set by the adapter callback or restored from the club in
     * edit mode, and cleared when the city picker opens; createSaveClub refuses to submit while it
     * is null.
     */
    District district;
    /**
     * City name used to look up cityId. It is set from the stored location in onStart, from the
     * club in edit mode and by picker scrolls; confirming the city dialog resets it to null after
     * use.
     */
    private String cityStr;
    private String[] citys;
    private String tempCityStr;

    /**
     * -1 means not yet resolved. The region button and createSaveClub then derive it from cityStr
     * through getCityId, and it stays -1 if the list has not loaded or no city name matches.
     */
    private int cityId = -1;  //用来获取区域对话框的数据(即根据城市获取)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView calls findViewById, and initView must run before
        // initData writes into those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_club);

        initView();
        initData();
    }

    private void initView() {
        RelativeLayout rl_location = (RelativeLayout) findViewById(R.id.location);
        rl_location.setOnClickListener(this);
        tv_location = (TextView) findViewById(R.id.address);
        // Views.
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        tvCreateSaveClub = (TextView) findViewById(R.id.tv_create_save_club);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        sdvLogo = (SimpleDraweeView) findViewById(R.id.sdv_club_logo);
        sdvPoster = (SimpleDraweeView) findViewById(R.id.sdv_club_poster);
        etName = (EditText) findViewById(R.id.et_club_name);
        etSlogan = (EditText) findViewById(R.id.et_club_slogan);
        region_name = (TextView) findViewById(R.id.region_name);
        RelativeLayout rlClubLogo = (RelativeLayout) findViewById(R.id.rl_club_logo);
        RelativeLayout rlClubPoster = (RelativeLayout) findViewById(R.id.rl_club_poster);
        findViewById(R.id.region).setOnClickListener(this);
        // Events.
        rlClubLogo.setOnClickListener(this);
        rlClubPoster.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCreateSaveClub.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads a LocationInfo stored under key "1015". Its city, or an empty string if none, is
        // used only while the location label is still empty, so a city already shown from edit
        // mode or the picker is not overwritten each time the screen returns to the foreground.
        LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        String city = "";
        if(locationInfo != null && locationInfo.getCity() != null){
            city = locationInfo.getCity();
        }
        if(TextUtils.isEmpty(tv_location.getText().toString())){
            tv_location.setText(city);
            cityStr = city;
        }

    }

    private void initData() {
        requestClub = null;
        // The presence of this extra alone decides between edit mode and create mode.
        if (getIntent() != null && getIntent().hasExtra(PARAM_CLUB_INSTANCE)) {
            requestClub = (Club) getIntent().getSerializableExtra(PARAM_CLUB_INSTANCE);
        }

        if (requestClub != null) {
            isEditClub = true;
            initClubInfo();
        } else {
            // Create mode still gets a Club object, so later calls such as getId and setPictureUrl
            // on requestClub have something to act on.
            requestClub = new Club();
            isEditClub = false;
            initDefaultInfo();
            // Fills the default URL fields asynchronously; until that request succeeds, validate
            // rejects a create.
            getDefaultImage();
        }
        // The city list is needed in both modes, for the picker and for resolving cityId by name.
        getCityList();
    }

    private void initDefaultInfo() {
        tvTitle.setText("创建俱乐部");
        tvCreateSaveClub.setText("创建");
    }

    /**
     * Fills the form from the passed club and rebuilds a District from the club's district id and
     * name. That lets an edit be saved without reopening the region dialog, and cityId and cityStr
     * are seeded so the region dialog loads that city's districts.
     */
    private void initClubInfo() {
        tvTitle.setText("编辑俱乐部");
        tvCreateSaveClub.setText("保存");
        ImageLoader.getInstance().display(sdvLogo, requestClub.getPictureUrl());
        ImageLoader.getInstance().display(sdvPoster, requestClub.getGroupPictureUrl());
        etName.setText(requestClub.getName());
        etSlogan.setText(requestClub.getNotice());
        if (!TextUtils.isEmpty(requestClub.getCity())) {
            tv_location.setText(requestClub.getCity());
        }
        region_name.setText(requestClub.getDistrict());
        district = new District();
        district.setId(requestClub.getDistrictId());
        district.setDistrict(requestClub.getDistrict());
        cityId = requestClub.getCityId();
        cityStr = requestClub.getCity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_create_save_club:
                createSaveClub(isEditClub);
                break;
            case R.id.rl_club_logo:
                // Writes false under key "1020" before showing the crop option dialog; the poster
                // branch writes true, so the stored value differs by image slot.
                SPUtil.putBoolean("1020", false);
                DidaDialogUtils.showGetCropImageOptionDialog(CreateClubActivity.this);
                isEidtLogo = true;
                isEditPosters = false;
                break;
            case R.id.rl_club_poster:
                SPUtil.putBoolean("1020", true);
                DidaDialogUtils.showGetCropImageOptionDialog(CreateClubActivity.this);
                isEidtLogo = false;
                isEditPosters = true;
                break;
            case R.id.location:
                // Opening the city picker clears the district and its label right away, even if
                // the dialog is later cancelled, because the chosen district belongs to the
                // previous city.
                showChoostCityDialog();
                district = null;
                region_name.setText("");
                break;
            case R.id.region:
                if(cityId == -1){
                    cityId = getCityId();  //避免用户没有修改城市信息
                }
                // If the lookup above also fails, the district request is made with -1.
                showRegionDialog(cityId);
                break;
        }
    }

    /**
     * Checks fields in a fixed order and alerts only the first failure. Default logo and poster
     * URLs are required only when creating; name and slogan must be non-empty in both modes. The
     * district is checked later, in createSaveClub.
     */
    private boolean validate() {
        boolean result = false;
        if (!isEditClub && TextUtils.isEmpty(logodefaulturl)) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_club_logo));
        } else if (!isEditClub && TextUtils.isEmpty(posterdefaulturl)) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_club_poster));
        } else if (TextUtils.isEmpty(etName.getText())) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_club_name));
        } else if (TextUtils.isEmpty(etSlogan.getText())) {
            DidaDialogUtils.showAlert(this, App.getInstance().getString(R.string.msg_validation_no_club_slogan));
        } else {
            result = true;
        }
        return result;
    }

    private void createSaveClub(final boolean isEditClub) {
        if (!validate()) {
            return;
        }
        ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());

        // Logo part named "photo", with MIME type "image/" plus the type DidaTextUtils.getFileType
        // reports for the path; it stays null when no new logo was picked and is passed to the API
        // as null.
        MultipartBody.Part logoTypeFile = null;
        if (!TextUtils.isEmpty(logoImageFilePath)) {
            File logoFile = new File(logoImageFilePath);
            String logoType = DidaTextUtils.getFileType(logoImageFilePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + logoType), logoFile);//构造上传请求体 RequestBody
            logoTypeFile = MultipartBody.Part.createFormData("photo", logoFile.getName(), requestFile);//构造MultipartBody,同上
            Logger.i("logoType：" + logoType);
        }

        MultipartBody.Part backgroundTypeFile = null;
        if (!TextUtils.isEmpty(postersImageFilePath)) {
            File backgroundFile = new File(postersImageFilePath);
            String backgroundType = DidaTextUtils.getFileType(postersImageFilePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + backgroundType), backgroundFile);//构造上传请求体 RequestBody
            backgroundTypeFile = MultipartBody.Part.createFormData("backgroundPicture", backgroundFile.getName(), requestFile);//构造MultipartBody,同上

            Logger.i("backgroundType：" + backgroundType);
        }
        // This district check runs after the file parts are built and validation has passed, and
        // it reports with a toast rather than an alert.
        if(district == null){
            Toast.makeText(this, "请选择区域!", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody logoPictureId = null;
        RequestBody posterPictureId = null;
        if (!TextUtils.isEmpty(logodefaulturl)) {
            // Keeps only the text after the last "/", for example ".../img/abc.png" becomes
            // "abc.png". The field is overwritten, so a second submit finds no "/" (lastIndexOf
            // gives -1, plus 1 is 0) and keeps the whole value.
            logodefaulturl = logodefaulturl.substring(logodefaulturl.lastIndexOf("/") + 1);
            logoPictureId = RequestBody.create(MediaType.parse("multipart/form-data"), logodefaulturl);
        }
        if (!TextUtils.isEmpty(posterdefaulturl)) {
            posterdefaulturl = posterdefaulturl.substring(posterdefaulturl.lastIndexOf("/") + 1);
            posterPictureId = RequestBody.create(MediaType.parse("multipart/form-data"), posterdefaulturl);
        }
        RequestBody name = RequestBody.create(MediaType.parse("multipart/form-data"), etName.getText().toString());
        // Description is always sent as an empty string.
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody notice = RequestBody.create(MediaType.parse("multipart/form-data"), etSlogan.getText().toString());
        // The team id is used only by the edit call.
        long teamId = requestClub.getId();
        // Resolves the city by name if it is still unresolved; if the result is still -1, the city
        // part stays null.
        if (cityId == -1) {
            cityId = getCityId();
        }
        RequestBody city = null;
        if (cityId != -1) {
            city = RequestBody.create(MediaType.parse("multipart/form-data"), cityId + "");
        }
        // The waiting dialog is created once and shown again on later submits; every callback
        // below dismisses it only if it is showing.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
        // Edit sends the team id and any newly picked files, but no default picture ids. On
        // success it posts EDITCLUB, shows an alert and closes the screen; on failure it only
        // logs.
        if (isEditClub) {
            apiService.editClube(teamId, logoTypeFile, backgroundTypeFile, name, description, 0, notice, city,district.getId())
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            EventBus.getDefault().post(ClubActionEvent.EDITCLUB);
                            DidaDialogUtils.showAlert(CreateClubActivity.this, "编辑成功");
                            CreateClubActivity.this.finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            Logger.i("错误信息：" + e.toString());
                        }
                    });
        } else {
            // Create sends the uploaded files and the default picture ids. On success it posts
            // CREATECLUB, calls finish and then opens ClubDetailActivity with the new club id and
            // "CreateClub" set to 1 when the response carries an item.
            apiService.createClub(logoTypeFile, backgroundTypeFile, logoPictureId, posterPictureId, name, description, 0, notice, city,district.getId())
                    .compose(RxJavaHelper.<ResponseCrateClub>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseCrateClub>(this) {
                        @Override
                        public void onSuccess(final ResponseCrateClub createClub) {
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            EventBus.getDefault().post(ClubActionEvent.CREATECLUB);
                            DidaDialogUtils.showAlert(CreateClubActivity.this, "创建成功");
                            CreateClubActivity.this.finish();
                            if (createClub != null && createClub.getItem() != null) {
                                Intent intent = new Intent(CreateClubActivity.this, ClubDetailActivity.class);
                                intent.putExtra("CreateClub", 1);
                                intent.putExtra("param_club_id", createClub.getItem().getId());
                                CreateClubActivity.this.startActivity(intent);
                            }
                            // The reward dialog appears only when the returned item reports a
                            // non-zero point count.
                            if (createClub != null && createClub.getItem() != null && createClub.getItem().getPoint() != 0) {
                                DidaDialogUtils.showIntegralDialog(CreateClubActivity.this, "汗水 +" + createClub.getItem().getPoint(), createClub.getItem().getPointMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                            // Only the create path alerts on failure; the edit path logs and
                            // nothing more.
                            DidaDialogUtils.showAlert(CreateClubActivity.this, "创建失败");
                            Logger.i("错误信息：" + e.toString());
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and camera crops and gallery crops are treated the
        // same way.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP:
                case DidaGetPictureUtilActivity.REQUEST_PICK_CROP:
                    // Deletes the previously cropped file before replacing its path. The new path
                    // is also written into requestClub, and the chosen image is shown in place of
                    // the old one.
                    if (isEidtLogo) {
                        if (logoImageFilePath != null) {
                            new File(logoImageFilePath).delete();
                        }
                        logoImageFilePath = data.getStringExtra("result_saved_file_path");
                        requestClub.setPictureUrl(logoImageFilePath);
                        ImageLoader.getInstance().display(sdvLogo, new File(logoImageFilePath), false);

                    } else if (isEditPosters) {
                        if (postersImageFilePath != null) {
                            new File(postersImageFilePath).delete();
                        }
                        postersImageFilePath = data.getStringExtra("result_saved_file_path");
                        requestClub.setGroupPictureUrl(postersImageFilePath);
                        ImageLoader.getInstance().display(sdvPoster, new File(postersImageFilePath), false);

                    }
                    break;
            }
        }
    }

    private void getDefaultImage() {
        // On success it stores both default URLs and displays them in the two image views; on
        // error it clears both, so validate blocks creation.
        RestClient.getCircleApiService(DidaLoginUtils.getToken()).getCircleDefaultImage(2).compose(RxJavaHelper.<ResponseGetCircleImage>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetCircleImage>(this) {
            @Override
            public void onSuccess(ResponseGetCircleImage circleImage) {
                logodefaulturl = circleImage.getItem().getPictureUrl();
                posterdefaulturl = circleImage.getItem().getBackgroundPicture();
                ImageLoader.getInstance().display(sdvLogo, logodefaulturl);
                ImageLoader.getInstance().display(sdvPoster, posterdefaulturl);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                logodefaulturl = null;
                posterdefaulturl = null;
            }
        });
    }

    /**
     * Linear search over every city of every province for a name equal to cityStr; returns the
     * first match's id, or -1 when the list is not loaded or nothing matches.
     */
    private int getCityId(){
        if (provinceList == null) {
            return -1;
        }
        for (int i = 0; i < provinceList.size(); i++) {
            List<City> cityList = provinceList.get(i).getItems();
            for (int j = 0; j < cityList.size(); j++) {
                City city = cityList.get(j);
                if(TextUtils.equals(city.getCity(), cityStr)){
                   return city.getCityId();
                }
            }
        }
        return -1;
    }

    /**
     * 展示选择城市对话框
     */
    private void showChoostCityDialog() {
        // The dialog cannot open until getCityList has filled provinceList.
        if (provinceList == null) {
            return;
        }
        final AlertDialog citydialog = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Uses the first city of the current province if none was recorded, then
                        // shows it, resolves cityId by name and clears cityStr.
                        if (cityStr == null) {
                            cityStr = citys[0];
                        }
                        tv_location.setText(cityStr);
                        cityId = getCityId();
                        cityStr = null;
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        citydialog.setTitle(R.string.choose_city);
        LayoutInflater inflater = (LayoutInflater) App.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_choose_city, null, false);
        final NumberPicker npProvince = (NumberPicker) view.findViewById(R.id.np_provinces);
        final NumberPicker npCity = (NumberPicker) view.findViewById(R.id.np_city);
        npProvince.setDisplayedValues(provinces);
        // The province picker ranges from 0 to the number of provinces minus one. setCity then
        // fills the city picker for the first province, which also sets cityStr to that province's
        // first city.
        npProvince.setMaxValue(provinces == null ? 0 : provinces.length - 1);
        npProvince.setMinValue(0);
        setCity(npCity, 0);
        // 设置省份监听
        npProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Logger.i("old=" + oldVal + ";new=" + newVal);
                // 分别设置每个省份的城市列表
                setCity(npCity, newVal);
            }
        });
        // Each city scroll stores the shown name in cityStr, which the confirm button then turns
        // into cityId.
        npCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Logger.i("city1=" + oldVal + ";city2=" + newVal + "cityName=" + citys[newVal]);
                cityStr = citys[newVal];
            }
        });
        citydialog.setView(view);
        citydialog.show();
    }

    /**
     * Opens a full-screen translucent dialog whose list is filled asynchronously with the
     * districts of the given city id. Tapping the background or cancel dismisses it; commit needs
     * district to be non-null, and a district restored in edit mode also satisfies that check.
     */
    private void showRegionDialog(int cityId) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_region);
        TextView commit = (TextView) dialog.findViewById(R.id.commit);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        ListView lvArrayItems = (ListView) dialog.findViewById(R.id.lvArrayItems);
        adapter = new RegionDialogAdapter(this, R.layout.item_region_dialog_adapter);
        adapter.setClick(this);
        UserApiService userApiService = RestClient.getUserApiService();
        userApiService.getDistrict(cityId).compose(RxJavaHelper.<ResponseDistrict>observeOnMainThread()).subscribe(new RxSubscriber<ResponseDistrict>(this) {
            @Override
            public void onSuccess(ResponseDistrict responseDistrict) {
                adapter.addListData(responseDistrict.getItems());
            }
        });
        lvArrayItems.setAdapter(adapter);

        dialog.findViewById(R.id.llbackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(district != null) {
                    region_name.setText(district.getDistrict());
                    dialog.dismiss();
                }else{
                    Toast.makeText(CreateClubActivity.this,"请选择一个区域",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();

    }

    /**
     * 设置每个省份的城市对话框
     *
     * @param npCity
     * @param provinceListIndex
     */
    private void setCity(NumberPicker npCity, int provinceListIndex) {
        // Builds the city names of the given province and selects the first one as cityStr, so it
        // expects each province to have at least one city; an empty list would make citys[0]
        // throw.
        List<City> citysList = provinceList.get(provinceListIndex).getItems();
        citys = new String[citysList.size()];
        for (int j = 0; j < citysList.size(); j++) {
            citys[j] = citysList.get(j).getCity();
        }
        cityStr = citys[0];
        Logger.i("index = " + provinceListIndex + " citys = " + citys.length + " cityList = " + citysList.size() + " cityStr = " + cityStr);
        npCity.setMinValue(0);
        // The maximum is reset to 0 before the names are replaced, because NumberPicker rejects a
        // displayed-values array shorter than its current range. For example, moving from a
        // province with 20 cities to one with 3 would otherwise throw before the new maximum of 2
        // is set.
        npCity.setMaxValue(0);
        npCity.setDisplayedValues(citys);
        npCity.setMaxValue(citys.length - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the province list and a parallel array of province names for the picker. On failure
     * provinceList stays null, so the city picker will not open and city ids resolve to -1.
     */
    private void getCityList() {
        UserApiService userApiService = RestClient.getUserApiService();
        userApiService.getProvincesAndCities().compose(RxJavaHelper.<ResponseGetProvincesAndCities>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetProvincesAndCities>(this) {
            @Override
            public void onSuccess(ResponseGetProvincesAndCities responseGetProvincesAndCities) {
                provinceList = responseGetProvincesAndCities.getItems();
                provinces = new String[provinceList.size()];
                for (int i = 0; i < provinceList.size(); i++) {
                    Province province = provinceList.get(i);
                    provinces[i] = province.getProvince();
                    Logger.i("省份信息：" + province.getProvince());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Logger.i(TAG, "获取城市信息失败");
            }
        });
    }

    @Override
    public void onClick(District district) {
        this.district = district;
    }
}
