/*
 * Shows the settings screen: the app version, the signed-in user's name and a per-user
 * notification switch, plus links to profile editing, password change, feedback, the market
 * listing and logout. When no user is cached, the notification and logout rows and their divider
 * views are hidden. On open it fetches the server share config. If that config reports a newer
 * Android version, the version label becomes a button that opens either a downloaded update or the
 * market listing. Taps on every view registered here go through one onClick switch on the view id.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseShareConfig;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.MarketUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.UpdateAppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingActivity extends DidaBaseActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

    private CheckBox cbEnableNotification;
    private TextView tvVersion;
    private LinearLayout shareLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settting);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which closes this
        // screen.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("设置");

        cbEnableNotification = (CheckBox) findViewById(R.id.cbEnableNotification);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        TextView tvName = (TextView) findViewById(R.id.tvName);

        TextView tvChangePassWord = (TextView) findViewById(R.id.tv_change_password);
        tvChangePassWord.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        // 判断是否登录
        if (CacheFacade.getCurrentUser(this) == null) {
            // With no cached user, the name label keeps its layout text and the notification
            // switch is not initialized.
            findViewById(R.id.llNotification).setVisibility(View.GONE);
            findViewById(R.id.llLogout).setVisibility(View.GONE);
            findViewById(R.id.vNotification).setVisibility(View.GONE);
            findViewById(R.id.vLogout).setVisibility(View.GONE);
        } else {
            tvName.setText(CacheFacade.getCurrentUserInfo(this).getNameToDisplay());
            // The flag is stored per user id, so each account keeps its own notification choice.
            boolean isChecked = CacheFacade.isEnableNotification(this, CacheFacade.getCurrentUser(this).getUserId());
            cbEnableNotification.setChecked(isChecked);

        }

        // This stays null if the package lookup fails, and then no version number is shown.
        String versionName = null;
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        tvVersion.setText(versionName);

        findViewById(R.id.tvFeedback).setOnClickListener(this);
        findViewById(R.id.llLogout).setOnClickListener(this);
        findViewById(R.id.tv_edit_myinfo).setOnClickListener(this);
        // Registered after the initial setChecked, so restoring the stored value does not call
        // onCheckedChanged and write it back.
        cbEnableNotification.setOnCheckedChangeListener(this);
        shareLayout.setOnClickListener(this);
        // 检查是否有新版本
        initDate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Returning true marks the up press as consumed; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Profile editing and feedback open only when isLogin reports true; otherwise the tap
            // does nothing.
            case R.id.tv_edit_myinfo:
                // 先判断是否登陆
                if (DidaLoginUtils.isLogin()) {
                    // 个人资料
                    Intent intent = new Intent(this, MyProfileActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_change_password:
                // 未绑定时先完善用户信息
                if (!CacheFacade.getCurrentUserInfo(this).isBinded()) {
                    // Accounts that are not bound are sent to complete their info first, and the
                    // return skips the password screen.
                    Intent intent = new Intent(this, CompleteUserInfoActivity.class);
                    startActivity(intent);
                    return;
                }
                // This variable belongs to the whole switch block and is reassigned in the
                // tvFeedback case, so renaming or moving it breaks that case.
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.tvFeedback:
                // 先判断是否登陆
                if (DidaLoginUtils.isLogin()) {
                    // 意见反馈
                    intent = new Intent(this, FeedBackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.share_layout:
                MarketUtils.launchMarket(this);
                break;
            case R.id.llLogout:
                // Logout runs only after the user confirms; the listener dismisses the dialog
                // before logging out.
                DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DidaLoginUtils.logOut(SettingActivity.this);
                    }
                };
                DidaDialogUtils.showMessageBox(this, "退出登录", null, null, null, okListener, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the notification checkbox is registered with this listener, and the check keeps any
        // other button from changing the stored flag.
        if (buttonView == cbEnableNotification) {
            CacheFacade.setEnableNotification(this, CacheFacade.getCurrentUser(this).getUserId(), isChecked);
        }
    }

    /**
     * Despite its name, it fetches the share config only to check the app version, and its result
     * touches only tvVersion.
     */
    private void initDate() {

        UserApiService apiService = RestClient.getUserApiService();
        apiService.getShareSetting(new Callback<ResponseShareConfig>() {
            @Override
            public void success(ResponseShareConfig responseShareConfig, Response response) {
                // A null config leaves the label showing the local version.
                ShareConfig config = responseShareConfig.getItem();
                if (config != null) {
                    String newVersionCode = config.getLatestAndroidAppVersion();
                    String oldVersionCode = PackageUtils.getVersionName(App.getInstance()
                            .getContext());
                    // The label switches only when a latest version is present and compareVersion
                    // of the installed and latest versions is negative.
                    if(newVersionCode!=null && UpdateAppUtils.compareVersion(oldVersionCode, newVersionCode)<0){
                        tvVersion.setText("立即更新到最新版本");
                        tvVersion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The stored download flag decides the action: true opens the
                                // downloaded file through UpdateAppUtils, false opens the market
                                // listing.
                                if(SPUtil.getBoolean("key_download_app_success")){
                                    UpdateAppUtils.getInstance().openFiles();
                                }else{
                                    MarketUtils.launchMarket(SettingActivity.this);
                                }
                            }
                        });
                    }
                }
            }

            // Failures are ignored, so the label keeps the local version and gets no update
            // action.
            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }
}
