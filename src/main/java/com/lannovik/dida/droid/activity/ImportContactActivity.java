/*
 * Reads the device's phone contacts when the import button is pressed and posts them to the
 * server, showing a waiting dialog while the request runs. On success it sets the stored contact's
 * import state to 1, saves it and today's date in preferences, opens the add-friend-from-contacts
 * screen and finishes. On failure it dismisses the dialog and logs the error. The dialog is
 * created on the first post and reused on later ones.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.PhoneContact;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestPhoneContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.ArrayList;

/**
 * 导入联系人的Activity
 */
public class ImportContactActivity extends DidaBaseActivity implements View.OnClickListener{

    /**
     * Created lazily on the first post and shown again on later presses instead of being rebuilt.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contact);
        // 设置显示ActionBar的返回键
        getActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.bt_import_contact).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Umeng 自定义统计事件
        UmengManager.getInstance().customEvent(this, "import_contact");

        switch (v.getId()) {
            case R.id.bt_import_contact:
                ArrayList<PhoneContact> contactList = DeviceUtils.getContactsPhones(this);
                // A null list sends nothing and shows no dialog; an empty but non-null list is
                // still posted.
                if(contactList!=null) {
                    postContactList(contactList);
                }
                break;
        }
    }

    private void postContactList(ArrayList<PhoneContact> contactList) {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }

        RequestPhoneContact request = new RequestPhoneContact();
        request.setContactList(contactList);
        // The service is built with the current login token on each post.
        MeApiService service = RestClient.getMeApiService(DidaLoginUtils.getToken());
        // Results are observed on the main thread, so the callbacks can touch the dialog and start
        // activities directly.
        service.requestContactList(request)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // 设置导入通讯录成功的状态实体类字段，保存到本地
                        Contact contact = DidaLoginUtils.getContact();
                        // The import state is set to 1 and the updated contact is written back
                        // under the preferences key "1021".
                        contact.setContactImportState(1);
                        SPUtil.putObject("1021", contact);

                        Intent intent=new Intent(ImportContactActivity.this,AddFriendFromContactActivity.class);
                        // Today's date is saved in year-month-day form under key "1008" before the
                        // next screen opens.
                        SPUtil.putString("1008", DidaTimeUtils.getNowTime("yyyy-MM-dd"));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's error handling runs first; here the dialog is only
                        // dismissed and the error logged, and the screen stays open.
                        super.onError(e);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        Logger.i("错误是：" + e.toString());
                    }
                });
    }
}
