/*
 * Lets the user upload the device's phone contacts to the server. Pressing the button reads the
 * contacts through DidaTelephonyUtils and posts them with the current user's token. On success it
 * marks the import as done in the cached user info, records the update time, opens
 * AddFriendFromContactActivity and finishes. On failure it logs the error and shows a connection
 * alert.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.PhoneContact;
import com.lannovik.dida.droid.rest.model.RequestPhoneContact;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.Logger;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImportContactActivity extends DidaBaseActivity implements View.OnClickListener {
	private Dialog waitingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_contact);
		// 添加ActionBar返回icon作用
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.bt_import_contact).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_import_contact:
			ArrayList<PhoneContact> contactList = DidaTelephonyUtils.getContactsPhones(this);
			// With no contacts nothing is sent and no message is shown.
			if (!contactList.isEmpty()) {
				postContactList(contactList);

			}
			break;

		default:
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

		// Needs a logged-in user, since the API service is built with the current user's token.
		MeApiService service = RestClient.getMeApiService(CacheFacade.getCurrentUser(this).getToken());
		// 保存通讯录
		service.requestContactList(request, new Callback<Response>() {
			@Override
			public void success(Response response, Response resp) {
				waitingDlg.dismiss();
				// 将提交到服务器后的状态改为已提交状态
				CacheFacade.getCurrentUserInfo(ImportContactActivity.this).setContactImportState(1);
				Intent intent = new Intent(ImportContactActivity.this, AddFriendFromContactActivity.class);
				CacheFacade.setContactUpdateTime(ImportContactActivity.this);
				startActivity(intent);
				finish();
			}

			@Override
			public void failure(RetrofitError error) {
				waitingDlg.dismiss();
				Logger.i("错误是：" + error.toString());
				DidaDialogUtils.showConnectionErrorAlert(ImportContactActivity.this, error);
			}
		});
	}
}
