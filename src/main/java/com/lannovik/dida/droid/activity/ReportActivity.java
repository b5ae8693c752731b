/*
 * Submits a report against a target, whose id and type arrive as intent extras. The user either
 * picks one of four radio reasons or types free text. onCreate builds the views and then reads the
 * target id and type. The radio listener keeps mAccuseType at 1–4 to match the chosen button. On a
 * submit click, validate must pass before handleReportSubmit shows a waiting dialog and sends the
 * request. The dialog is then dismissed in the success or error callback.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestReport;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

/**
 * 举报
 */
public class ReportActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Intent extra keys. The target id is read as a long defaulting to -1, and the type as an int
     * defaulting to 0.
     */
    public static final String PARAM_TARGET_ID = "param_target_id";
    public static final String PARAM_TARGET_TYPE = "param_target_type";

    /**
     * 0 means no radio reason has been chosen, and validate relies on that value. onCheckedChanged
     * sets it to 1–4 for rb_1..rb_4.
     */
    private int mAccuseType;
    private long mTargetId;
    private int mTargetType;

    private EditText etReportContent;
    /**
     * Created on the first submit and reused afterwards. A later submit only re-shows it if it is
     * hidden.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.tv_report_back).setOnClickListener(this);
        findViewById(R.id.tv_report_submit).setOnClickListener(this);

        RadioGroup rgReport = (RadioGroup) findViewById(R.id.rg_report);
        RadioButton rb = (RadioButton) findViewById(R.id.rb_1);
        String str = App.getInstance().getString(R.string.str_report_item_fake);

        etReportContent = (EditText)findViewById(R.id.et_report_content);

        Spannable contentText = new SpannableString(str);
        // Size (13, with dip=true) and colour spans cover from index 5 to the end, so the first
        // five characters keep the default style. setSpan throws if the string is shorter than
        // five characters, because start would exceed end.
        contentText.setSpan(new AbsoluteSizeSpan(13, true), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setSpan(new ForegroundColorSpan(
                        App.getInstance().getColor(R.color.text_color_1)),
                5,
                str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rb.setText(contentText);

        rgReport.setOnCheckedChangeListener(this);
    }

    /**
     * These defaults stay in place when there is no intent. -1 and 0 are also the
     * getLongExtra/getIntExtra fallbacks when an extra is missing.
     */
    private void initData() {
        mAccuseType = 0;
        mTargetId = -1;
        mTargetType = 0;

        if (getIntent() != null) {
            mTargetId = getIntent().getLongExtra(PARAM_TARGET_ID, -1);
            mTargetType = getIntent().getIntExtra(PARAM_TARGET_TYPE, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.tv_report_back:
            finish();
            break;
        case R.id.tv_report_submit:
            // When validate fails it has already shown an alert, and nothing is sent.
            if(validate()) {
                handleReportSubmit();
            }
            break;
        }
    }

    private void handleReportSubmit() {
        UserApiService apiService = RestClient.getUserApiService();
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        String token = DidaLoginUtils.getToken();
        etReportContent.getText().toString();

        RequestReport request = new RequestReport();
        request.setTargetId(mTargetId);
        request.setTargetType(mTargetType);
        request.setAccuseType(mAccuseType);
        // Reason is set only when text was entered, so a radio-only report leaves it unset in the
        // request.
        if(!TextUtils.isEmpty(etReportContent.getText())) {
            request.setReason(etReportContent.getText().toString());
        }

        // The result is observed on the main thread so that the callbacks can touch the dialog and
        // show alerts.
        apiService.report(token, request)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        // The success alert sits inside this check, so it appears only if the
                        // waiting dialog was still showing.
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                            DidaDialogUtils.showAlertWithConfirm(ReportActivity.this, "举报成功", null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super handles the error first. The dialog is then dismissed so the user
                        // can submit again.
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    private boolean validate() {
        boolean result = true;
        // Submitting needs a reason or some text. Example: no radio and empty text gives an alert
        // and false; radio 2 with empty text gives true.
        if(mAccuseType == 0 && TextUtils.isEmpty(etReportContent.getText())) {
            result = false;
            DidaDialogUtils.showAlert(this, "请选择或者输入举报内容");
        }

        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not listed leaves mAccuseType unchanged.
        switch (checkedId) {
        case R.id.rb_1:
            mAccuseType = 1;
            break;
        case R.id.rb_2:
            mAccuseType = 2;
            break;
        case R.id.rb_3:
            mAccuseType = 3;
            break;
        case R.id.rb_4:
            mAccuseType = 4;
            break;
        }
    }
}
