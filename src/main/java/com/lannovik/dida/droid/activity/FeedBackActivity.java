/*
 * Sends the user's feedback and contact details to the server. Both trimmed fields must be
 * non-empty and the login check must pass before the request goes out. On success a toast confirms
 * it and the screen closes.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestFeedBack;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvSend = (TextView) findViewById(R.id.tv_send);

		ivBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_send:
				EditText feedback_content = (EditText) findViewById(R.id.feedback_content);
				// Moves the feedback field's cursor to the start before the values are read.
				feedback_content.setSelection(0);
				EditText contact = (EditText) findViewById(R.id.contact);
				// The trimmed values are the ones checked and the ones sent, so whitespace-only
				// input counts as empty.
				String feedbackContentStr = feedback_content.getText().toString().trim();
				String contactStr = contact.getText().toString().trim();
				if (TextUtils.isEmpty(feedbackContentStr)) {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				if (TextUtils.isEmpty(contactStr)) {
					Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// The request is sent only when this check returns true; otherwise nothing more
				// happens in this method.
				if (DidaLoginUtils.checkLoginState(this)) {
					UserApiService apiService = RestClient.getUserApiService();
					RequestFeedBack resquestFeedBack = new RequestFeedBack();
					resquestFeedBack.setFeedback(feedbackContentStr);
					resquestFeedBack.setContact(contactStr);
					apiService.feedBack(DidaLoginUtils.getToken(), resquestFeedBack)
						.compose(RxJavaHelper.<Result<String>>observeOnMainThread())
						.subscribe(new RxSubscriber<Result<String>>(this) {
							@Override
							public void onSuccess(Result<String> stringResult) {
								Toast.makeText(FeedBackActivity.this,"提交成功!",Toast.LENGTH_SHORT).show();
								finish();
							}
						});
				}
				break;
		}

	}
}
