/*
 * Shows the signed-in user's wallet balances and routes to the wallet's sub-screens: withdrawal,
 * spending detail, settings, pay password and a description page. onCreate wires the click
 * targets, subscribes to the event bus, then loads the balance from the wallet REST service behind
 * a waiting dialog. The loaded WalletAmount is kept in one field; it fills the two balance texts
 * and supplies the extras passed to the withdraw, setting and password screens. A WalletEvent
 * UPDATE posted elsewhere triggers the same fetch again, so the shown figures follow changes made
 * on those screens.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ConsumptionDetailActivity;
import com.lannovik.dida.droid.activity.PayPasswordActivity;
import com.lannovik.dida.droid.activity.WalletDescriptionActivity;
import com.lannovik.dida.droid.activity.WalletSettingActivity;
import com.lannovik.dida.droid.activity.WithDrawActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.WalletEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetWalletAmount;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import io.rong.eventbus.EventBus;

/**
 * 我的钱包
 */

public class WalletActivity extends DidaBaseActivity implements
        View.OnClickListener {
    public static final String PARAM_IS_WITHDRAW_PASSWORD_SET="param_is_withdraw_password_set";//是否设置提现密码
    public static final String PARAM_IS_WITHDRAW_ACCOUNT_BIND="param_is_withdraw_account_bind";//是否绑定提现账户
    public static final String PARAM_WALLET_SETTLED_BALANCE="param_wallet_settled_balance";//已结算金额

    /**
     * Null until the first successful fetch; onClick reads it to decide which extras to attach, so
     * taps made before loading completes open screens without them.
     */
    private WalletAmount mWalletAmount;
    private TextView tvAccountBalance,tvSettledAmount;
    /**
     * Created lazily by the first fetch and kept for reuse, so repeated fetches show the same
     * dialog instead of stacking new ones.
     */
    private Dialog waitingDlg;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_wallet );
        initView();
        initData();
        // Registering here lets an UPDATE event run fetchWalletAmount again; onDestroy undoes it,
        // and the two calls must stay paired.
        EventBus.getDefault().register(this);
        fetchWalletAmount();
    }




    private void initView() {
        TextView tvBack = (TextView)findViewById(R.id.tvBack);
        ImageView ivDescription = (ImageView)findViewById(R.id.iv_description);
        tvAccountBalance = (TextView)findViewById(R.id.tv_account_balance);
        tvSettledAmount = (TextView)findViewById(R.id.tv_settled_amount);
        LinearLayout llWithdraw = (LinearLayout)findViewById(R.id.ll_withdraw);
        LinearLayout llConsumptionDetail = (LinearLayout)findViewById(R.id.ll_consumption_detail);
        LinearLayout llWalletSetting = (LinearLayout)findViewById(R.id.ll_wallet_setting);
        LinearLayout llPasswordSettting = (LinearLayout)findViewById(R.id.ll_password_settting);


        tvBack.setOnClickListener( this );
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
        WalletApiService apiService = RestClient.getWalletApiService( DidaLoginUtils.getToken( ) );

        // First call builds and shows the dialog; later calls only re-show it if it was dismissed,
        // leaving an already visible one alone.
        if(waitingDlg == null){
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        }else if(!waitingDlg.isShowing()){
            waitingDlg.show();
        }

        // Results are delivered on the main thread, which both callbacks rely on because they
        // touch the dialog and text views.
        apiService.getWalletAmount().compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetWalletAmount>(this) {
            @Override
            public void onSuccess(ResponseGetWalletAmount responseGetWalletAmount) {
                if(waitingDlg != null &&waitingDlg.isShowing()){
                    waitingDlg.dismiss();
                }
                // A null response leaves the previous amount and texts as they were; a null item
                // is stored, but showWalletDetail skips it.
                if( responseGetWalletAmount != null ) {
                    mWalletAmount = responseGetWalletAmount.getItem();
                    showWalletDetail();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The dialog is dismissed on the error path as well, otherwise a failed request
                // would leave it on screen.
                super.onError(e);
                if(waitingDlg != null &&waitingDlg.isShowing()){
                    waitingDlg.dismiss();
                }
            }
        });

    }

    private void showWalletDetail() {
        if(mWalletAmount!=null){
            // Each amount is turned into text with String.valueOf and inserted into a formatted
            // string resource, looked up through the application's resources.
            tvAccountBalance.setText(App.getInstance().getResources().getString(R.string.str_wallet_account_balance , String.valueOf( mWalletAmount.getSettledBalance() )));
            tvSettledAmount.setText(App.getInstance().getResources().getString(R.string.str_wallet_settled_amount , String.valueOf( mWalletAmount.getUnsettledBalance() )));
        }
    }

    public void onEventMainThread(WalletEvent event){
        // Only UPDATE is acted on; any other WalletEvent value falls through the switch and does
        // nothing.
        switch (event){
            case UPDATE:
                fetchWalletAmount();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.tvBack:
                finish();
                break;

            case R.id.iv_description:
                intent = new Intent(WalletActivity.this,WalletDescriptionActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_withdraw:
                intent = new Intent(WalletActivity.this,WithDrawActivity.class);
                // When no amount has loaded yet none of the three extras is added, so
                // WithDrawActivity sees whatever defaults it reads for missing keys.
                if(mWalletAmount!=null){
                    intent.putExtra(PARAM_IS_WITHDRAW_ACCOUNT_BIND,mWalletAmount.isWithdrawAccountBind());
                    intent.putExtra(PARAM_WALLET_SETTLED_BALANCE,mWalletAmount.getSettledBalance());
                    intent.putExtra(PARAM_IS_WITHDRAW_PASSWORD_SET,mWalletAmount.isWithdrawPassSet());
                }
                startActivity(intent);
                break;

            case R.id.ll_consumption_detail:
                intent = new Intent(WalletActivity.this,ConsumptionDetailActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_wallet_setting:
                intent = new Intent(WalletActivity.this,WalletSettingActivity.class);
                if(mWalletAmount!=null){
                    intent.putExtra(PARAM_IS_WITHDRAW_ACCOUNT_BIND,mWalletAmount.isWithdrawAccountBind());
                }
                startActivity(intent);
                break;

            case R.id.ll_password_settting:
                intent = new Intent(WalletActivity.this,PayPasswordActivity.class);
                if(mWalletAmount!=null){
                    intent.putExtra(PARAM_IS_WITHDRAW_PASSWORD_SET,mWalletAmount.isWithdrawPassSet());
                }
                startActivity(intent);
                break;
        }
    }
}
