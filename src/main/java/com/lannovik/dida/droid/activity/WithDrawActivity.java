/*
 * Lets the user withdraw settled wallet balance to a bound payout account. The launching intent
 * supplies the balance and two flags; onCreate builds the views, reads those extras and, when an
 * account is already bound, loads the account list so that its first entry becomes the target.
 * showBindAccountDetail switches between the bind prompt and the withdraw form, based on the
 * shared fields mBindAccount, isWithdrawAccountBind and mWithDrawAmount. Binding goes through
 * BindAccountActivity and comes back through onActivityResult. Submitting validates the form,
 * sends the request, notifies wallet listeners over EventBus and closes the screen.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.BindAccount;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestWithDraw;
import com.lannovik.dida.droid.rest.model.ResponseGetBindAccountList;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * Title:WithDrawActivity
 * Description: 提现申请
 */
public class WithDrawActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Request code for BindAccountActivity; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int REQUEST_BIND_ACCOUNT = 1000;

    private TextView tvNoBind;
    private LinearLayout llBindAccount;
    private ImageView ivBindAccountType;
    private TextView tvAccountTypeName;
    private TextView tvAccountName;

    private TextView tvBindAccount;

    private LinearLayout llWithdraw;
    private TextView tvWithdrawAmount;
    private EditText etWithdrawAmount;
    private EditText etPassword;

    private Dialog waitingDlg;

    /**
     * Settled balance from the intent; it is shown as the withdrawable amount and is the upper
     * limit checked in validate.
     */
    private double mWithDrawAmount;
    /**
     * Target account for the withdrawal; it stays null until one is loaded or returned, and
     * submission sends nothing while it is null.
     */
    private BindAccount mBindAccount;

    /**
     * Chooses what showBindAccountDetail reveals: the account and withdraw form when true, the
     * bind prompt when false.
     */
    private boolean isWithdrawAccountBind;
    /**
     * Only forwarded to BindAccountActivity; this screen does not branch on it.
     */
    private boolean isSetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Views must be found before initData, because initData already calls
        // showBindAccountDetail, which touches them.
        initView();
        initData();

        // With no bound account there is nothing to fetch; the user must first bind one through
        // tv_bind_account.
        if (isWithdrawAccountBind) {
            fetchBindAccountList();
        }
    }

    private void initView() {
        //第一模块
        tvNoBind = ((TextView) findViewById(R.id.tv_no_bind));
        llBindAccount = ((LinearLayout) findViewById(R.id.ll_bind_account));
        ivBindAccountType = ((ImageView) findViewById(R.id.iv_bind_account_type));
        tvAccountTypeName = ((TextView) findViewById(R.id.tv_account_type_name));
        tvAccountName = ((TextView) findViewById(R.id.tv_account_name));

        tvBindAccount = ((TextView) findViewById(R.id.tv_bind_account));

        //第二模块
        llWithdraw = ((LinearLayout) findViewById(R.id.ll_withdraw));
        tvWithdrawAmount = ((TextView) findViewById(R.id.tv_withdraw_amount));
        // These two views are only needed for their click listeners, so they are not kept as
        // fields.
        TextView tvAllWithdraw = ((TextView) findViewById(R.id.tv_all_withdraw));
        etWithdrawAmount = ((EditText) findViewById(R.id.et_withdraw_amount));
        etPassword = ((EditText) findViewById(R.id.et_password));
        TextView tvWithdrawSubmit = ((TextView) findViewById(R.id.tv_withdraw_submit));

        tvBindAccount.setOnClickListener(this);
        tvAllWithdraw.setOnClickListener(this);
        tvWithdrawSubmit.setOnClickListener(this);
    }

    private void initData() {
        // State is reset before the extras are read, so missing extras leave a zero balance and
        // both flags false.
        mBindAccount = null;
        mWithDrawAmount = 0D;
        isWithdrawAccountBind = false;
        isSetPassword = false;

        if (getIntent() != null) {
            mWithDrawAmount = getIntent().getDoubleExtra("param_wallet_settled_balance", 0D);
            isWithdrawAccountBind = getIntent().getBooleanExtra("param_is_withdraw_account_bind", false);
            isSetPassword = getIntent().getBooleanExtra("param_is_withdraw_password_set", false);
        }

        // First render uses only intent data; the account row stays empty until
        // fetchBindAccountList or onActivityResult supplies an account.
        showBindAccountDetail();
    }

    /**
     * 提现账户列表
     */
    private void fetchBindAccountList() {
        // Loads page 1 with 10 items and keeps only the first account as the withdrawal target; a
        // null or empty list leaves mBindAccount unchanged.
        WalletApiService walletApiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        // The waiting dialog is created on first use and reused afterwards, so repeated loads do
        // not stack dialogs.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(WithDrawActivity.this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        walletApiService.getBindAccountList(1, 10)
                .compose(RxJavaHelper.<ResponseGetBindAccountList>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetBindAccountList>(this) {
                    @Override
                    public void onSuccess(ResponseGetBindAccountList responseGetBindAccountList) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }

                        if (responseGetBindAccountList != null) {
                            List<BindAccount> bindAccountList = responseGetBindAccountList.getItems();
                            if (bindAccountList != null && bindAccountList.size() > 0) {
                                mBindAccount = bindAccountList.get(0);
                            }
                        }

                        // Re-renders even when no account came back, so the view always reflects
                        // the current fields.
                        showBindAccountDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the dialog is handled here; mBindAccount keeps its previous value.
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * 展示账户信息
     */
    private void showBindAccountDetail() {
        // Everything is hidden first so each call shows exactly one of the two layouts, whatever
        // was visible before.
        tvNoBind.setVisibility(View.GONE);
        llBindAccount.setVisibility(View.GONE);
        tvBindAccount.setVisibility(View.GONE);
        llWithdraw.setVisibility(View.GONE);

        if (isWithdrawAccountBind) {
            llBindAccount.setVisibility(View.VISIBLE);
            llWithdraw.setVisibility(View.VISIBLE);
            //已结算金额
            tvWithdrawAmount.setText(String.valueOf(mWithDrawAmount));
        } else {
            tvNoBind.setVisibility(View.VISIBLE);
            tvBindAccount.setVisibility(View.VISIBLE);
        }

        if (mBindAccount != null) {
            // Account type 0 gets the Alipay icon and a fixed label; any other type is shown as a
            // bank card with the bank name from the account.
            if (mBindAccount.getAccountType() == 0) {
                //支付宝
                ivBindAccountType.setImageResource(R.drawable.icon_alipay);
                tvAccountTypeName.setText("支付宝");
            } else {
                //银行卡
                ivBindAccountType.setImageResource(R.drawable.icon_unionpay);
                tvAccountTypeName.setText(mBindAccount.getBankName());
            }

            tvAccountName.setText(mBindAccount.getAccount());
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            //添加绑定账户
            case R.id.tv_bind_account:
                Intent bindAccount = new Intent(WithDrawActivity.this, BindAccountActivity.class);
                bindAccount.putExtra("param_is_withdraw_password_set", isSetPassword);
                startActivityForResult(bindAccount, REQUEST_BIND_ACCOUNT);
                break;

            //全部提现
            case R.id.tv_all_withdraw:
                // A zero balance leaves the field untouched; otherwise the whole balance is filled
                // in, e.g. 128.5 becomes "128.5" and the cursor moves after its 5 characters.
                if (0D != mWithDrawAmount) {
                    etWithdrawAmount.setText(String.valueOf(mWithDrawAmount));
                    etWithdrawAmount.setSelection(String.valueOf(mWithDrawAmount).length());
                }
                break;

            //提现申请
            case R.id.tv_withdraw_submit:
                handleSubmitWithDraw();
                break;

            default:
                break;
        }
    }

    /**
     * 校验输入框
     */
    private boolean validate() {
        // Checks run in order and only the first failure shows an alert. With a balance of 100.0:
        // "abc" parses to 0 and fails the second check, "150" fails the third, "50" with a
        // 5-character password fails the length check, and "50" with an 8-character password
        // passes.
        boolean isValidate = false;
        if (TextUtils.isEmpty(etWithdrawAmount.getText())) {
            DidaDialogUtils.showAlert(this, "提现金额不能为空");
        } else if (parseAmount(etWithdrawAmount.getText().toString()) <= 0D) {
            DidaDialogUtils.showAlert(this, "请输入正确的提现金额");
        } else if (parseAmount(etWithdrawAmount.getText().toString()) > mWithDrawAmount) {
            DidaDialogUtils.showAlert(this, "提现金额不能大于可提额度");
        } else if (TextUtils.isEmpty(etPassword.getText())) {
            DidaDialogUtils.showAlert(this, "支付密码不能为空");
        } else {
            // Length of the password text; the accepted range is 6 to 16 inclusive.
            int passwordLength = etPassword.length();
            if (passwordLength < 6 || passwordLength > 16) {
                DidaDialogUtils.showAlert(this, "支付密码必须为6-16位");
            } else {
                isValidate = true;
            }
        }

        return isValidate;
    }

    /**
     * Turns unparsable text into 0, so validate reports it through the "not positive" check
     * instead of throwing.
     */
    private static double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0D;
        }
    }

    /**
     * 提现提交
     */
    private void handleSubmitWithDraw() {
        // Needs both a valid form and a known account; if either is missing, no request is sent.
        if (validate()
                && mBindAccount != null) {
            WalletApiService walletApiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(WithDrawActivity.this);
            } else if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }

            RequestWithDraw request = new RequestWithDraw();

            // Cannot throw here: validate already confirmed that this text parses to a positive
            // number.
            double amount = Double.valueOf(etWithdrawAmount.getText().toString());
            String password = etPassword.getText().toString();
            // Only the output of DidaSecurityUtils.encryptSha goes into the request; the plain
            // password text is not sent.
            String encryptPassword = DidaSecurityUtils.encryptSha(password);

            request.setAccountId(mBindAccount.getId());
            request.setApplyAmount(amount);
            request.setPassword(encryptPassword);

            walletApiService.withDraw(request)
                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                    .subscribe(new RxSubscriber<Result<String>>(this) {
                        @Override
                        public void onSuccess(Result<String> stringResult) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }

                            // Posted before finishing, so other screens listening for
                            // WalletEvent.UPDATE can refresh the balance.
                            EventBus.getDefault().post(WalletEvent.UPDATE);

                            DidaDialogUtils.showAlert(WithDrawActivity.this, "申请提现成功");

                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, leaving the current account and flags as they
        // were.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_BIND_ACCOUNT:
                    if (data != null
                            && data.hasExtra("param_bind_account_instance")) {
                        mBindAccount = (BindAccount) data.getSerializableExtra("param_bind_account_instance");
                        if (mBindAccount != null) {
                            // Marks the account as bound so that the next render shows the
                            // withdraw form.
                            isWithdrawAccountBind = true;
                        }
                        // Shows the returned account right away; the list reload below replaces it
                        // with the server's first account when that list is not empty.
                        showBindAccountDetail();
                        // 返回的账户没有 id，重新获取账户列表才能提现
                        fetchBindAccountList();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
