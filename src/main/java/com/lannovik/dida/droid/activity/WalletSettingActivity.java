/*
 * Shows the user's withdrawal account setting: either a "not bound" state with a bind button, or
 * the bound account with a change button. The intent extra param_is_withdraw_account_bind picks
 * the state, and only when it is true is the account list fetched from the wallet API. The first
 * account returned, or the one handed back by BindAccountActivity, is kept in mBindAccount.
 * showBindAccountDetail is the single renderer, and every path that changes the state calls it
 * again.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.BindAccount;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetBindAccountList;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.util.List;

/**
 * 钱包 设置页面
 */
public class WalletSettingActivity extends DidaBaseActivity implements View.OnClickListener {

    private static final int REQUEST_BIND_ACCOUNT = 1000;

    private TextView tvNoBind;
    private LinearLayout llBindAccount;
    private ImageView ivBindAccountType;
    private TextView tvAccountTypeName;
    private TextView tvAccountName;
    private TextView tvBindAccount;
    private TextView tvChangeBindAccount;
    /**
     * Selects which set of views is visible; it becomes true after a successful bind even if the
     * screen was opened unbound.
     */
    private boolean isWithdrawAccountBind;
    private BindAccount mBindAccount;
    /**
     * Created on the first fetch and reused by later fetches.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // initView must run before initData, because initData renders into the views it looks up.
        initView();
        initData();
        if (isWithdrawAccountBind) {
            fetchBindAccountList();
        }
    }

    private void initView() {
        tvNoBind = (TextView) findViewById(R.id.tv_no_bind);
        llBindAccount = (LinearLayout) findViewById(R.id.ll_bind_account);
        ivBindAccountType = (ImageView) findViewById(R.id.iv_bind_account_type);
        tvAccountTypeName = (TextView) findViewById(R.id.tv_account_type_name);
        tvAccountName = (TextView) findViewById(R.id.tv_account_name);
        tvBindAccount = (TextView) findViewById(R.id.tv_bind_account);
        tvChangeBindAccount = (TextView) findViewById(R.id.tv_change_bind_account);
        tvBindAccount.setOnClickListener(this);
        tvChangeBindAccount.setOnClickListener(this);
    }

    private void initData() {
        // The account is cleared before the first render, so a bound screen shows its frame
        // without details until the fetch fills them in.
        mBindAccount = null;
        isWithdrawAccountBind = false;
        if (null != getIntent()) {
            isWithdrawAccountBind = getIntent().getBooleanExtra("param_is_withdraw_account_bind", false);
        }
        showBindAccountDetail();
    }

    private void fetchBindAccountList() {
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        if (null == waitingDlg) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        // Only the first item of the response is used; an empty or null list leaves mBindAccount
        // unchanged but still triggers a re-render.
        apiService.getBindAccountList(1, 10)
                .compose(RxJavaHelper.<ResponseGetBindAccountList>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetBindAccountList>(this) {
                    @Override
                    public void onSuccess(ResponseGetBindAccountList responseGetBindAccountList) {
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        if (responseGetBindAccountList != null) {
                            List<BindAccount> bindAccountList = responseGetBindAccountList.getItems();
                            if (bindAccountList != null && bindAccountList.size() > 0) {
                                mBindAccount = bindAccountList.get(0);
                            }
                        }

                        showBindAccountDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != waitingDlg && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });

    }

    private void showBindAccountDetail() {
        // Every toggled view is hidden first and then one group is shown, so repeated calls never
        // leave both states visible.
        tvNoBind.setVisibility(View.GONE);
        llBindAccount.setVisibility(View.GONE);

        tvBindAccount.setVisibility(View.GONE);
        tvChangeBindAccount.setVisibility(View.GONE);
        if (isWithdrawAccountBind) {
            llBindAccount.setVisibility(View.VISIBLE);
            tvChangeBindAccount.setVisibility(View.VISIBLE);
        } else {
            tvNoBind.setVisibility(View.VISIBLE);
            tvBindAccount.setVisibility(View.VISIBLE);
        }

        if (null != mBindAccount) {
            // Account type 0 shows the Alipay icon with a fixed label; any other value shows the
            // UnionPay icon labelled with the bank name.
            if (0 == mBindAccount.getAccountType()) {
                ivBindAccountType.setImageResource(R.drawable.icon_alipay);
                tvAccountTypeName.setText("支付宝");
            } else {
                ivBindAccountType.setImageResource(R.drawable.icon_unionpay);
                tvAccountTypeName.setText(mBindAccount.getBankName());
            }
            tvAccountName.setText(mBindAccount.getAccount());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_bind_account:
            case R.id.tv_change_bind_account:
                Intent intent = new Intent(this, BindAccountActivity.class);
                startActivityForResult(intent, REQUEST_BIND_ACCOUNT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_BIND_ACCOUNT:
                    // The screen changes only when the returned intent carries the account extra;
                    // a null account re-renders without marking the state as bound.
                    if ((data != null) && data.hasExtra("param_bind_account_instance")) {
                        mBindAccount = (BindAccount) data.getSerializableExtra("param_bind_account_instance");
                        if (mBindAccount != null) {
                            isWithdrawAccountBind = true;
                        }
                        showBindAccountDetail();
                    }
                    break;
            }
        }
    }
}
