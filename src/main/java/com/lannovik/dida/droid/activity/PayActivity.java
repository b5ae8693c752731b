/*
 * Shows a summary of a gym booking and lets the user pay for it by wallet, Alipay or WeChat.
 * handlePay turns the GymOrder into a payment Order, then branches. Alipay reports through a
 * callback. WeChat first fetches prepay parameters from the server, and its outcome comes back
 * later as a PayResultEvent through EventBus, registered in onCreate and unregistered in
 * onDestroy. Wallet pay checks the balance, asks for a password and sends its SHA hash. Every
 * successful path ends in gotoOrderDetail. The WeChat and wallet requests share one waiting
 * dialog.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestPaybyWallet;
import com.lannovik.dida.droid.rest.model.ResponseGetPrepayId;
import com.lannovik.dida.droid.rest.model.ResponseGetWalletAmount;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.thirdplatform.pay.Order;
import com.lannovik.dida.droid.thirdplatform.pay.PayCallback;
import com.lannovik.dida.droid.thirdplatform.pay.PayManager;
import com.lannovik.dida.droid.thirdplatform.pay.PayResult;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;

import java.util.Locale;

/**
 * 支付界面
 */
public class PayActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Key of the Serializable GymOrder extra, the only input this screen reads.
     */
    public static final String PARAM_ORDER = "param_order";

    private TextView tvOrderNumber; // 订单号

    private TextView tvGymName; // 场馆

    private TextView tvOrderField; // 预订场地时间

    private TextView tvPrice; // 支付金额

    private TextView tvPhone; // 手机号

    /**
     * Null when the extra is missing. In that case no views are bound and nothing can be paid.
     */
    private GymOrder order;

    /**
     * Created once by DidaDialogUtils on first use, then re-shown if hidden. Each request
     * dismisses it on both success and error.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("支付");

        if (getIntent().hasExtra(PARAM_ORDER)) {
            order = (GymOrder) getIntent().getSerializableExtra(PARAM_ORDER);
        }

        // On this path the pay row gets no listener, so the screen only shows the error.
        if (order == null) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
            tvGymName = (TextView) findViewById(R.id.tvGymName);
            tvOrderField = (TextView) findViewById(R.id.tvOrderField);
            tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvPhone = (TextView) findViewById(R.id.tvPhone);

            findViewById(R.id.llPay).setOnClickListener(this);

            showOrderInfo();
            // Registration happens only after the order and views are ready, because the event
            // handler uses the order.
            EventBus.getDefault().register(this);
        }
    }

    private void showOrderInfo() {
        // Shows the order's id; OrderDetailsActivity shows the internal order number instead.
        tvOrderNumber.setText(String.valueOf(order.getId()));
        tvGymName.setText(order.getGymName());

        StringBuilder stringBuilder = new StringBuilder();
        String dayOfWeek = DidaTimeUtils.getDayOfWeek(order.getDate());
        String beginTimeToEndTime = DidaTimeUtils.getBeginToEndTime(order.getBeginTime(),
                order.getEndTime());
        stringBuilder.append(order.getDate() + " " + dayOfWeek + " " + beginTimeToEndTime);
        // The field name and size go on a second line. handlePay later reuses this whole text as
        // the payment detail.
        stringBuilder.append("\n" + order.getFieldName() + " ");
        if (GymOrder.HALFFIELD_HALF == order.getHalfField()) {
            stringBuilder.append(getResources().getString(R.string.str_game_half_field));
        } else {
            stringBuilder.append(getResources().getString(R.string.str_game_full_field));
        }
        tvOrderField.setText(stringBuilder.toString());
        // Two decimals with a dot separator; for example, a discount of 35.5 shows as "35.50".
        tvPrice.setText(String.format(Locale.CHINA, "%.2f", order.getDiscountPay()));
        tvPhone.setText(order.getPhone());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llPay:
            // pay types: 0 wallet, 1 Alipay, 2 WeChat
            DidaDialogUtils.showPayDialog(this, new DidaDialogUtils.PayCallbackListener() {
                @Override
                public void payByWallet() {
                    handlePay(0);
                }

                @Override
                public void payByAlipay() {
                    handlePay(1);
                }

                @Override
                public void payByWeChat() {
                    handlePay(2);
                }
            });
            break;
        }

    }
    
    /**
     * Passes only the order id, so OrderDetailsActivity fetches the order again, and the from-pay
     * flag makes it offer game creation. The intent is handed to DidaDialogUtils' confirm dialog
     * rather than started here.
     */
    private void gotoOrderDetail() {
        Intent intent = new Intent(PayActivity.this, OrderDetailsActivity.class);
        intent.putExtra(OrderDetailsActivity.PARAM_IS_FROM_PAY, true);
        intent.putExtra(OrderDetailsActivity.PARAM_ORDER_ID, order.getId());
        DidaDialogUtils.showAlertWithConfirm(this, "支付成功", intent, true);
    }

    private void handlePay(int payType) {
        // The order number sent to the payment provider is the order id as a string.
        final Order payOrder = new Order();
        payOrder.setOrderNo(String.valueOf(order.getId()));
        String debugDiscount = "0.01";
        // Built by string concatenation of the double, so 35.5 becomes "35.5". When App reports
        // debug mode, the fixed "0.01" is charged instead.
        String realDiscount = order.getDiscountPay() + "";
        String discount = App.getInstance().isDebug() ? debugDiscount : realDiscount;  
        payOrder.setPrice(discount);
        // Reads the displayed text, so it depends on showOrderInfo having run.
        payOrder.setDetail(tvOrderField.getText().toString());
        payOrder.setSubject(order.getGymName());
        // A timeout of 15 minutes and order type 1001 are passed to the payment layer as fixed
        // values.
        payOrder.setTimeoutMinutes(15);
        payOrder.setOrderType(1001);

        Logger.i("支付订单详情" + payOrder.toString());
        // Pay types other than 0, 1 and 2 do nothing.
        switch (payType) {
        case 1:
            handleAlipayPay(payOrder);
            break;
        case 2:
            handleWechatPay(payOrder);
            break;
        case 0:
            handleWalletPay(payOrder);
            break;
        }
    }

    /**
     * Shows the waiting dialog, then asks the gym API for prepay data using the login token, the
     * order id and an empty body. On success it attaches the data to payOrder and starts the
     * WeChat payment. The final result arrives later in onEventMainThread, not here.
     */
    private void handleWechatPay(final Order payOrder) {

        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        String token = DidaLoginUtils.getToken();
        GymApiService api = RestClient.getGymApiService();
        RequestEmpty requestEmpty = new RequestEmpty();
        api.getPrepayId(token, order.getId(), requestEmpty)
                .compose(RxJavaHelper.<ResponseGetPrepayId>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPrepayId>(this) {
                    @Override
                    public void onSuccess(ResponseGetPrepayId item) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        payOrder.setPrepayParameters(item.getItem());
                        PayManager.getInstance().payByWeChat(PayActivity.this, payOrder);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    private void handleAlipayPay(final Order payOrder) {
        // Only SUCCESS moves on to the order details. Every other status shows an alert and leaves
        // the user on this screen to try again.
        PayManager.getInstance().payByAlipay(this, payOrder, new PayCallback() {
            @Override
            public void onPayCompleted(PayResult payResult) {
                System.out.println(payResult);
                switch (payResult.getPayResultStatus()) {
                case SUCCESS:
                    gotoOrderDetail();
                    break;
                case PROCESSING:
                    DidaDialogUtils.showAlert(PayActivity.this, "正在处理");
                    break;
                case FAILED:
                    DidaDialogUtils.showAlert(PayActivity.this, "支付失败");
                    break;
                case CANCELED:
                    DidaDialogUtils.showAlert(PayActivity.this, "已取消");
                    break;
                case NETWORK_ERROR:
                    DidaDialogUtils.showAlert(PayActivity.this, "网络不可用，请检查网络设置");
                    break;
                }
            }
        });
    }

    /**
     * Fetches the wallet balance without a waiting dialog. If the settled balance is below the
     * price, an error is shown; for example, a balance of 20.0 against a price of "35.5" fails. If
     * the balance is enough, a set withdraw password leads to the password dialog, otherwise the
     * user is asked to set one. A null response or amount shows nothing.
     */
    private void handleWalletPay(final Order payOrder) {
        WalletApiService api = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        api.getWalletAmount().compose(RxJavaHelper.<ResponseGetWalletAmount>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetWalletAmount>(this) {
                    @Override
                    public void onSuccess(ResponseGetWalletAmount item) {
                        if (item != null) {
                            WalletAmount amount = item.getItem();
                            if (amount != null) {
                                if (amount.getSettledBalance() < Double.valueOf(payOrder.getPrice())) {
                                    DidaDialogUtils.showAlert(PayActivity.this,
                                            R.string.msg_pay_by_wallet_error);
                                } else if (amount.isWithdrawPassSet()) {
                                    showInputPassword(payOrder);
                                } else {
                                    DidaDialogUtils.showAlertWithConfirm(PayActivity.this,
                                            "请先设置支付密码");
                                }
                            }
                        }
                    }
                });

    }

    private void showInputPassword(final Order payOrder) {
        // A translucent full-screen dialog. Because it cannot be cancelled, back and outside taps
        // are ignored and only the two buttons close it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_input_password);
        dialog.setCancelable(false);

        // Opens the keyboard immediately and resizes the layout so the buttons stay visible above
        // it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        final EditText etPassword = (EditText) dialog.findViewById(R.id.et_password);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvOkBtn);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancelBtn);

        // The message is formatted with the price string taken from payOrder.
        tvContent.setText(App.getInstance().getResources()
                .getString(R.string.str_pay_wallet_amount, payOrder.getPrice()));

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so an empty or wrong-length
                // password ends the flow and the user must start again from the pay row.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (TextUtils.isEmpty(etPassword.getText())) {
                    DidaDialogUtils.showAlert(PayActivity.this, "支付密码不能为空");
                } else {
                    String password = etPassword.getText().toString();

                    // Accepts 6 to 16 characters inclusive; for example, a 5-character entry is
                    // rejected without any request being sent.
                    if (password.length() < 6 || password.length() > 16) {
                        DidaDialogUtils.showAlert(PayActivity.this, "请输入正确的支付密码");
                    } else {
                        paybyWallet(password, payOrder);
                    }

                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Hashes the password with DidaSecurityUtils.encryptSha and sends only the hash, together with
     * the order id, to the wallet API. Success dismisses the waiting dialog, shows a paid alert
     * and then calls gotoOrderDetail. Failure only dismisses the dialog after the base error
     * handling.
     */
    private void paybyWallet(String password, Order payOrder) {
        String encrySHA = DidaSecurityUtils.encryptSha(password);

        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }

        WalletApiService api = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        RequestPaybyWallet request = new RequestPaybyWallet();
        request.setPassword(encrySHA);
        api.payOrderByWallet(order.getId(), request)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> item) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        DidaDialogUtils.showAlert(PayActivity.this, "支付成功");
                        gotoOrderDetail();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * WeChat's answer (from WXPayEntryActivity): only a paid order opens the order details; the
     * other outcomes were already told by that screen's toast.
     */
    public void onEventMainThread(PayResultEvent event) {
        if (event == PayResultEvent.ERR_OK) {
            gotoOrderDetail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the activity stops receiving pay events
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
