/*
 * Shows a gym order's summary and starts an Alipay payment for it through PayManager. onCreate
 * needs a GymOrder in the intent; without one it shows a data-error alert and binds no views.
 * Tapping the pay row builds a payment Order from the GymOrder and the text already shown in
 * tvOrderField. The PayCallback then shows an alert for each result status. On success, the
 * confirm alert carries an intent to OrderDetailsActivity with the order id and the from-pay flag.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.model.GymOrder;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.thirdplatform.pay.Order;
import com.lannovik.thirdplatform.pay.PayCallback;
import com.lannovik.thirdplatform.pay.PayManager;
import com.lannovik.thirdplatform.pay.PayResult;

public class PayActivity extends DidaBaseActivity implements View.OnClickListener {

    public static final String PARAM_ORDER = "param_order";

    private TextView tvOrderNumber;
    private TextView tvGymName;
    private TextView tvOrderField;
    private TextView tvPrice;
    private TextView tvPhone;

    private GymOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("支付");
        if (getIntent().hasExtra(PARAM_ORDER)) {
            order = (GymOrder) getIntent().getSerializableExtra(PARAM_ORDER);
        }
        // Without an order the pay row never gets its listener, so onClick cannot run with a null
        // order.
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
        }
    }

    private void showOrderInfo() {
        // The order id, not an internal order number, is shown as the order number.
        tvOrderNumber.setText(String.valueOf(order.getId()));
        tvGymName.setText(order.getGymName());
        StringBuilder stringBuilder = new StringBuilder();

        // The date label here is built from getOrderDate together with the begin and end times.
        stringBuilder.append(DidaTextUtils.getGameCustomDateLabel(order.getOrderDate(), order.getBeginTime(), order.getEndTime()));
        stringBuilder.append("\n"+order.getFieldName() + " ");
        if (1 == order.getHalfField()) {
            stringBuilder.append(this.getResources().getString(R.string.str_game_half_field));
        } else {
            stringBuilder.append(this.getResources().getString(R.string.str_game_full_field));
        }

        tvOrderField.setText(stringBuilder.toString());
        // The price is shown with two decimals in the default locale, for example 35.5 appears as
        // 35.50.
        tvPrice.setText(String.format("%.2f", order.getDiscountPay()));
        tvPhone.setText(order.getPhone());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        default:
            retValue = super.onOptionsItemSelected(item);
            break;
        }
        return retValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llPay:
            Order payOrder = new Order();
            // The payment order number is the GymOrder id as text, the same value shown in
            // tvOrderNumber.
            payOrder.setOrderNo(String.valueOf(order.getId()));

            // 测试环境下价格固定为1分钱
            String debugDiscount = "0.01";
            // The real price comes from string concatenation, not from the two-decimal format used
            // on screen.
            String realDiscount = order.getDiscountPay()+"";

            payOrder.setPrice(App.getInstance().isDebug()?debugDiscount:realDiscount);
            // The detail is read back from tvOrderField, so it holds the date label and field line
            // built in showOrderInfo.
            payOrder.setDetail(tvOrderField.getText().toString());
            payOrder.setSubject(order.getGymName());
            payOrder.setTimeoutMinutes(15);
            payOrder.setOrderType(1001);

            Logger.i("支付订单详情"+payOrder.toString());

            // This activity is passed to PayManager as the context for the Alipay flow; the
            // callback below handles the outcome.
            PayManager.getInstance().payByAlipay(PayActivity.this, payOrder, new PayCallback() {
                @Override
                public void onPayCompleted(PayResult result) {
                    System.out.println(result);

                    switch (result.getPayResultStatus()) {
                        case SUCCESS:
                            // Only the id is passed, so OrderDetailsActivity loads the order from
                            // the server. With the from-pay flag, it offers game creation when the
                            // gym id is positive.
                            Intent intent = new Intent(PayActivity.this, OrderDetailsActivity.class);
                            intent.putExtra(OrderDetailsActivity.PARAM_IS_FROM_PAY, true);
                            intent.putExtra(OrderDetailsActivity.PARAM_ORDER_ID, order.getId());
                            DidaDialogUtils.showAlertWithConfirm(PayActivity.this, "支付成功", intent, true);
                            break;
                        case PROCESSING:
                            // Every status other than success only shows an alert and leaves the
                            // user on this screen.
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

            break;
        }

    }
}
