/*
 * Builds the settings screen: the user name, a notification switch, the app version and links to
 * profile editing, password, feedback, the app market and logout. With no User stored in SPUtil
 * under "1019", the notification and logout rows and their views are hidden. The switch state is
 * saved in SPUtil and passed to UmengManager. initDate asks the server for release history and,
 * when it reports a newer version, turns the version text into an update link.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.ActionBar;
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
import com.lannovik.dida.droid.activity.ChangePasswordActivity;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.FeedBackActivity;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.CheckReleaseHistory;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseCheckReleaseHistory;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.MarketUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.UpdateAppUtils;

import io.rong.eventbus.EventBus;

public class SettingActivity extends DidaBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private CheckBox cbEnableNotification;
    private TextView tvVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting);

        ActionBar actionBar = getActionBar();
        // Enabling the up arrow sends its taps to onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 设置页面标题
        setTitle("设置");
        cbEnableNotification = (CheckBox) findViewById(R.id.cbEnableNotification);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        TextView tvName = (TextView) findViewById(R.id.tvName);
        TextView tvChangePassWord = (TextView) findViewById(R.id.tv_change_password);
        tvChangePassWord.setOnClickListener(this);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        // No stored User object under this key takes the logged-out path; otherwise the name is
        // shown and the switch is restored.
        if (SPUtil.getObject("1019", User.class) == null) {
            findViewById(R.id.llNotification).setVisibility(View.GONE);
            findViewById(R.id.llLogout).setVisibility(View.GONE);
            findViewById(R.id.vNotification).setVisibility(View.GONE);
            findViewById(R.id.vLogout).setVisibility(View.GONE);
        } else {
            tvName.setText(DidaLoginUtils.getContact().getNameToDisplay());
            // When the saved value is missing, notifications are shown as enabled by default.
            if (SPUtil.contains("1022")) {
                boolean isEnable = SPUtil.getBoolean("1022");
                cbEnableNotification.setChecked(isEnable);
            } else {
                cbEnableNotification.setChecked(true);
            }
        }
        // versionName stays null if the package lookup fails, and only the stack trace is printed.
        String versionName = null;
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(versionName);
        findViewById(R.id.tvFeedback).setOnClickListener(this); // 点击反馈
        findViewById(R.id.llLogout).setOnClickListener(this); // 点击退出
        findViewById(R.id.tv_edit_myinfo).setOnClickListener(this);
        // The listener is attached after the switch has been given its initial state, so restoring
        // it does not write the value back or call UmengManager.
        cbEnableNotification.setOnCheckedChangeListener(this);
        shareLayout.setOnClickListener(this);
        initDate();
    }

    /**
     * 顶部返回键监听
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and consumes the event; any other item goes to the superclass.
        boolean z;
        if (item.getItemId() == android.R.id.home) {
            finish();
            z = true;
        } else {
            z = super.onOptionsItemSelected(item);
        }
        return z;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit_myinfo:
                // For a user who is not logged in, the click does nothing.
                if (DidaLoginUtils.isLogin()) {
                    Intent intent = new Intent(this, MyProfileActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_change_password:
                // An account that is not bound is sent to complete its user info instead of to the
                // change-password screen.
                if (!DidaLoginUtils.getContact().isBinded()) {
                    Intent intent = new Intent(this, CompleteUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvFeedback:
                if (DidaLoginUtils.isLogin()) {
                    Intent intent = new Intent(this, FeedBackActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.share_layout:
                MarketUtils.launchMarket(this);
                break;
            case R.id.llLogout:
                // 提示是否退出登录
                DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // 立即退出
                        // 清除用户资料
                        DidaLoginUtils.logOut(SettingActivity.this);
                        EventBus.getDefault().post(Login.LOGOUT);
                        finish();
                    }
                };
                DidaDialogUtils.showMessageBox(
                        this, "退出登录", null, null, null, okListener, null);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saved under the same key that onCreate reads, so the choice is restored the next time
        // the screen opens.
        SPUtil.putBoolean("1022", isChecked);
        UmengManager.getInstance().changeMessageEnableState(isChecked);
    }

    private void initDate() {
        UserApiService apiService = RestClient.getUserApiService();
        // A missing token is sent as an empty string, so the check also runs when no one is logged
        // in.
        apiService.checkReleaseHistory(DidaLoginUtils.getToken() == null ? "" : DidaLoginUtils.getToken())
                .compose(RxJavaHelper.<ResponseCheckReleaseHistory>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseCheckReleaseHistory>(this) {
                    @Override
                    public void onSuccess(ResponseCheckReleaseHistory responseShareConfig) {
                        CheckReleaseHistory config = responseShareConfig.getItem();
                        if (config != null) {
                            String newVersionCode = config.getInternalVersion();
                            if (newVersionCode != null) {
                                int state = UpdateAppUtils.compareVersion(newVersionCode);
                                // A negative result marks the server version as newer; only then
                                // does the version text become clickable.
                                if (state < 0) {
                                    tvVersion.setText("立即更新到最新版本");
                                    tvVersion.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // When the stored "1004" flag is true, the update is
                                            // opened through UpdateAppUtils; otherwise the app
                                            // market page is launched.
                                            if (SPUtil.getBoolean("1004")) {
                                                UpdateAppUtils.getInstance().openFiles();
                                            } else {
                                                MarketUtils.launchMarket(SettingActivity.this);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
    }
}
