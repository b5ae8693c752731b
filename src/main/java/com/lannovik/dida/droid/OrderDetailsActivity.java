/*
 * Shows a booked gym order and offers actions on it: calling the gym, opening its details,
 * navigating to it, or starting a new game prefilled from the booking. The order arrives either as
 * a serialized GymOrder extra or as an order id fetched through GymApiService. A missing id or -1
 * shows a data-error alert instead. showOrderInfo fills the views and decides which action views
 * are visible. onClick reads the stored order field, so every action depends on the order having
 * been set.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Game;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.rest.model.GymOrder;
import com.lannovik.dida.droid.rest.model.ResponseBookGym;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailsActivity extends DidaBaseActivity implements View.OnClickListener {

    public static final String PARAM_ORDER_ID = "param_order_id";
    public static final String PARAM_ORDER = "param_order";
    // 支付成功后从支付页面跳到订单详情页面，比较特殊
    public static final String PARAM_IS_FROM_PAY = "param_is_from_pay";
    /**
     * Marks that no order id was passed; it is also the getLongExtra default.
     */
    private static final long INVALID_ORDER_ID = -1;

    private TextView tvOrderNumber;
    private TextView tvGymName;
    private TextView tvOrderField;
    private ImageView ivGymDetail;
    private TextView tvFieldName;
    private TextView tvGymAddress;
    private ImageView ivNav;
    private TextView tvGymPhone;
    private ImageView ivPhone;
    private View llCreateNewGame;
    private boolean isFromPay;

    /**
     * The order on screen, set from the intent extra or by requestOrderDetails' success callback,
     * and read by each click case.
     */
    private GymOrder order;

    /**
     * Shown and hidden together with llCreateNewGame.
     */
    private View tvAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("预约成功");
        // Read before any order is shown, because showOrderInfo uses it to decide whether game
        // creation is offered.
        isFromPay = getIntent().getBooleanExtra(PARAM_IS_FROM_PAY, false);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvGymName = (TextView) findViewById(R.id.tvGymName);
        ivGymDetail = (ImageView) findViewById(R.id.ivGymDetail);
        tvOrderField = (TextView) findViewById(R.id.tvOrderField);
        tvFieldName = (TextView) findViewById(R.id.tvFieldName);
        tvGymAddress = (TextView) findViewById(R.id.tvGymAddress);
        ivNav = (ImageView) findViewById(R.id.ivNav);
        tvGymPhone = (TextView) findViewById(R.id.tvGymPhone);
        ivPhone = (ImageView) findViewById(R.id.ivPhone);
        llCreateNewGame = findViewById(R.id.llCreateNewGame);
        tvAd = findViewById(R.id.tvAd);

        ivNav.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        llCreateNewGame.setOnClickListener(this);
        ivGymDetail.setOnClickListener(this);

        // An order object in the intent takes precedence; the order id is consulted only when no
        // order object was passed.
        if (getIntent().hasExtra(PARAM_ORDER)) {
            order = (GymOrder) getIntent().getSerializableExtra(PARAM_ORDER);
        }
        if (order == null) {
            long orderId = INVALID_ORDER_ID;
            if (getIntent().hasExtra(PARAM_ORDER_ID)) {
                orderId = getIntent().getLongExtra(PARAM_ORDER_ID, INVALID_ORDER_ID);
            }
            if (INVALID_ORDER_ID == orderId) {
                DidaDialogUtils.showAlert(this, R.string.str_data_error);
            } else {
                requestOrderDetails(orderId);
            }
        } else {
            showOrderInfo(order);
            // This title change for status 2 applies only to an order passed in the intent. A
            // fetched order keeps the title set above.
            if(order.getOrderStatus()==2){
                setTitle("已完成");
            }
        }
    }

    private void requestOrderDetails(long orderId) {
        Logger.i("zhong", "id是：" + orderId);
        GymApiService gymOrderApi = RestClient.getGymApiService();
        gymOrderApi.getGymOrder(orderId, new Callback<ResponseBookGym>() {
            @Override
            public void success(ResponseBookGym response, Response arg1) {
                // The fetched order is stored first so later clicks use it, then the views are
                // filled.
                order = response.getItem();
                showOrderInfo(order);
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.i("zhong", "错误原因是：" + error.toString());
                // A failed fetch leaves order unset and only shows the data-error alert.
                DidaDialogUtils.showAlert(OrderDetailsActivity.this, R.string.str_data_error);
            }
        });
    }

    private void showOrderInfo(GymOrder order) {
        tvOrderNumber.setText(order.getOrder_internal_no());
        tvGymName.setText(order.getGymName());
        // The booking slot label is built from the order date and its begin and end times.
        tvOrderField.setText(DidaTextUtils.getGameCustomDateLabel(order.getDate(), order.getBeginTime(),
                order.getEndTime()));
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(order.getFieldName() + " ");
        // A half-field flag of 1 appends the half-field label; any other value appends the
        // full-field label.
        if (1 == order.getHalfField()) {
            strBuilder.append(OrderDetailsActivity.this.getResources().getString(R.string.str_game_half_field));
        } else {
            strBuilder.append(OrderDetailsActivity.this.getResources().getString(R.string.str_game_full_field));
        }
        tvFieldName.setText(strBuilder.toString());
        tvGymAddress.setText(order.getGymAddress());
        // Navigation is offered only with a non-empty address and a latitude above 0.0, so a
        // latitude of 0 hides it.
        if (TextUtils.isEmpty(order.getGymAddress()) || !(order.getLatitude() > 0.0)) {
            ivNav.setVisibility(View.GONE);
        } else {
            ivNav.setVisibility(View.VISIBLE);
        }
        tvGymPhone.setText(order.getGymPhone());
        // The call button is hidden when the gym has no phone number.
        if (TextUtils.isEmpty(order.getGymPhone())) {
            ivPhone.setVisibility(View.GONE);
        } else {
            ivPhone.setVisibility(View.VISIBLE);
        }
        // 从支付成功跳转过来，或者订单状态为1时，支持组局
        if ((isFromPay || order.getOrderStatus() == 1)
                && order.getGymId() > 0L) {
            // Even after payment, a gym id of 0 or less keeps game creation hidden.
            llCreateNewGame.setVisibility(View.VISIBLE);
            tvAd.setVisibility(View.VISIBLE);

        } else {
            llCreateNewGame.setVisibility(View.GONE);
            tvAd.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; other items go to the base class.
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
        case R.id.ivPhone: {
            // DidaTelephonyUtils turns the gym phone number into a call intent.
            Intent intent = DidaTelephonyUtils.getPhoneCallIntent(order.getGymPhone());
            startActivity(intent);
            break;
        }
        case R.id.ivGymDetail: {
            Intent intent = new Intent(this, GymDetailsActivity.class);
            // The gym id and sport are passed under literal key strings.
            intent.putExtra("param_gym_id", order.getGymId());
            intent.putExtra("param_sports_type", order.getSport());
            startActivity(intent);
            break;
        }
        case R.id.ivNav: {
            Intent intent = new Intent(this, NavActivity.class);
            // Builds a Gym holding only the id, name, address and coordinates copied from the
            // order, as NavActivity's destination.
            Gym gym = new Gym();
            gym.setId(order.getGymId());
            gym.setName(order.getGymName());
            gym.setAddress(order.getGymAddress());
            gym.setLatitude(order.getLatitude());
            gym.setLongitude(order.getLongitude());
            intent.putExtra("param_destination_gym", gym);
            startActivity(intent);
            break;
        }
        case R.id.llCreateNewGame: {
            // Prefills a Game from the booking and opens CreateGameActivityFirst with it as the
            // game to edit. The copied fields are gym, date, time span, coordinates, contact,
            // sport and half-field flag.
            Game game = new Game();
            game.setGymId(order.getGymId());
            game.setGymName(order.getGymName());
            game.setBeginDate(order.getDate());
            game.setBeginTime(order.getBeginTime());
            game.setEndTime(order.getEndTime());
            game.setLatitude(order.getLatitude());
            game.setLongitude(order.getLongitude());
            game.setCellPhone(order.getPhone());
            game.setContact(order.getContact());
            game.setSportType(order.getSport());
            game.setHalfField(order.getHalfField());
            Intent intent = new Intent(this, CreateGameActivityFirst.class);
            intent.putExtra("param_game_to_edit", game);
            startActivity(intent);
            break;
        }
        }
    }
}
