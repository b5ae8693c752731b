/*
 * Wallet screen that fetches the user's balances from the wallet API with the login token, shows
 * them, and offers rows leading to the description, withdraw, consumption detail, wallet setting
 * and payment password screens. onCreate binds views, clears the cached amount, registers on the
 * event bus and then fetches; a WalletEvent UPDATE triggers another fetch, and onDestroy
 * unregisters. The last fetched WalletAmount is kept in mWalletAmount and passed as extras to the
 * withdraw, setting and password screens, which start without those extras if no fetch has
 * succeeded yet.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetWalletAmount;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import io.rong.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 钱包
 *
 */
public class WalletActivity extends DidaBaseActivity implements OnClickListener {
    /**
     * Extra keys shared with the screens started from onClick; those screens must read these exact
     * names.
     */
    public static final String PARAM_IS_WITHDRAW_PASSWORD_SET = "param_is_withdraw_password_set";
    public static final String PARAM_IS_WITHDRAW_ACCOUNT_BIND = "param_is_withdraw_account_bind";
    public static final String PARAM_WALLET_SETTLED_BALANCE = "param_wallet_settled_balance";

    private TextView tvBack;
    private ImageView ivDescription;
    private TextView tvAccountBalance;
    private TextView tvSettledAmount;
    private LinearLayout llWithdraw;
    private LinearLayout llConsumptionDetail;
    private LinearLayout llWalletSetting;
    private LinearLayout llPasswordSettting;

    /**
     * Stays null until a successful response carries a non-null item; showWalletDetail and onClick
     * check it before use.
     */
    private WalletAmount mWalletAmount;
    /**
     * Created on the first fetch and reused by later fetches.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        initView();
        initData();

        // Must be matched by the unregister in onDestroy, otherwise the bus keeps delivering
        // events to a finished activity.
        EventBus.getDefault().register(this);

        fetchWalletAmount();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        ivDescription = (ImageView) findViewById(R.id.iv_description);
        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
        tvSettledAmount = (TextView) findViewById(R.id.tv_settled_amount);
        llWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
        llConsumptionDetail = (LinearLayout) findViewById(R.id.ll_consumption_detail);
        llWalletSetting = (LinearLayout) findViewById(R.id.ll_wallet_setting);
        llPasswordSettting = (LinearLayout) findViewById(R.id.ll_password_settting);

        tvBack.setOnClickListener(this);
        ivDescription.setOnClickListener(this);
        llWithdraw.setOnClickListener(this);
        llConsumptionDetail.setOnClickListener(this);
        llWalletSetting.setOnClickListener(this);
        llPasswordSettting.setOnClickListener(this);
    }

    private void initData() {
        mWalletAmount = null;
    }

    private void fetchWalletAmount() {
        // The token is looked up on every fetch, so each request uses the token current at that
        // time.
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken(App.getInstance()
                .getContext()));

        // Later fetches reuse the same dialog and show it only when hidden, so repeated UPDATE
        // events do not stack waiting dialogs.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        apiService.getWalletAmount(new Callback<ResponseGetWalletAmount>() {
            @Override
            public void success(ResponseGetWalletAmount responseGetWalletAmount,
                                Response response) {
                // Both callbacks dismiss the dialog first so it never stays up after the request
                // ends.
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }

                // A null response leaves the previous amount and the displayed text unchanged.
                if (responseGetWalletAmount != null) {
                    // The item itself may be null; showWalletDetail skips updating the views in
                    // that case.
                    mWalletAmount = responseGetWalletAmount.getItem();
                    showWalletDetail();
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                DidaDialogUtils.showConnectionErrorAlert(WalletActivity.this, retrofitError);
            }
        });
    }

    private void showWalletDetail() {
        if (mWalletAmount != null) {
            // Each amount is inserted into its string resource's format argument; until a non-null
            // amount arrives, the views keep their layout text.
            tvAccountBalance.setText(App.getInstance().getResources()
                    .getString(R.string.str_wallet_account_balance, mWalletAmount.getSettledBalance()));
            tvSettledAmount.setText(App.getInstance().getResources()
                    .getString(R.string.str_wallet_settled_amount, mWalletAmount.getUnsettledBalance()));

        }
    }

    /**
     * The MainThread suffix is the event bus convention for delivery on the UI thread, which lets
     * the fetch show the dialog; event values other than UPDATE are ignored.
     */
    public void onEventMainThread(WalletEvent event) {
        switch (event) {
            case UPDATE:
                fetchWalletAmount();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the bus registered in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.iv_description:
                // The intent variable declared in this case is reused by the later cases because
                // all cases share one switch scope.
                Intent intent = new Intent(this, WalletDescriptionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_withdraw:
                intent = new Intent(this, WithDrawActivity.class);
                // Before a successful fetch no extras are attached, so WithDrawActivity sees only
                // its own defaults for these keys.
                if (mWalletAmount != null) {
                    intent.putExtra(PARAM_IS_WITHDRAW_ACCOUNT_BIND, mWalletAmount.isWithdrawAccountBind());
                    // The settled balance is what gets passed to the withdraw screen.
                    intent.putExtra(PARAM_WALLET_SETTLED_BALANCE, mWalletAmount.getSettledBalance());
                    intent.putExtra(PARAM_IS_WITHDRAW_PASSWORD_SET, mWalletAmount.isWithdrawPassSet());
                }
                startActivity(intent);
                break;
            case R.id.ll_consumption_detail:
                intent = new Intent(this, ConsumptionDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wallet_setting:
                intent = new Intent(this, WalletSettingActivity.class);
                if (mWalletAmount != null) {
                    intent.putExtra(PARAM_IS_WITHDRAW_ACCOUNT_BIND, mWalletAmount.isWithdrawAccountBind());
                }
                startActivity(intent);
                break;
            case R.id.ll_password_settting:
                intent = new Intent(this, PayPasswordActivity.class);
                if (mWalletAmount != null) {
                    intent.putExtra(PARAM_IS_WITHDRAW_PASSWORD_SET, mWalletAmount.isWithdrawPassSet());
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
