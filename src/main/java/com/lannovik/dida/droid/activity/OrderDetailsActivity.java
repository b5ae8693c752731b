/*
 * Shows one gym booking, taken either from a serialized GymOrder extra or fetched by id from the
 * gym API, and fills the screen's views with it through showOrderInfo. Both paths store the
 * booking in the order field, which every click handler reads; until it is set, taps do nothing.
 * The phone, navigation, gym-detail and create-game taps each turn the loaded booking into an
 * Intent for another screen. The create-game entry and the ad view appear only when the screen was
 * opened from payment or the booking is in booked status, and only for a gym id above zero.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseBookGym;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends DidaBaseActivity implements View.OnClickListener {

    /**
     * Sentinel for "no id supplied". onCreate compares against it to decide between showing an
     * error and fetching.
     */
    private static final long INVALID_ORDER_ID = -1L;
    /**
     * Extra keys. PARAM_ORDER carries a Serializable GymOrder and takes priority. PARAM_ORDER_ID
     * is a long used only when no order is passed. PayActivity sets PARAM_IS_FROM_PAY to true
     * along with the id.
     */
    public static final String PARAM_ORDER = "param_order";
    public static final String PARAM_ORDER_ID = "param_order_id";
    public static final String PARAM_IS_FROM_PAY = "param_is_from_pay";

    /**
     * When true, the create-game section is shown whatever the order status is, though a positive
     * gym id is still required.
     */
    private boolean isFromPay;

    private TextView tvOrderNumber;

    private TextView tvGymName;

    private TextView tvOrderField;

    private TextView tvGymAddress;

    private TextView tvGymPhone;

    private ImageView ivNav;

    private ImageView ivPhone;

    private View llCreateNewGame;

    private TextView tvFieldName;

    /**
     * Null until the intent extra is read or the fetch succeeds. onClick returns early while it is
     * null.
     */
    private GymOrder order;

    /**
     * Always shown or hidden together with llCreateNewGame.
     */
    private View tvAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Default title. Only the passed-in-order path below can replace it with the completed
        // title; a fetched order keeps this one.
        setTitle("预约成功");

        isFromPay = getIntent().getBooleanExtra(PARAM_IS_FROM_PAY, false);

        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvGymName = (TextView) findViewById(R.id.tvGymName);
        // Kept local because only its click listener is needed, never its content.
        ImageView ivGymDetail = (ImageView) findViewById(R.id.ivGymDetail);
        tvOrderField = (TextView) findViewById(R.id.tvOrderField);
        tvFieldName = (TextView) findViewById(R.id.tvFieldName);
        tvGymAddress = (TextView) findViewById(R.id.tvGymAddress);
        ivNav = (ImageView) findViewById(R.id.ivNav);
        tvGymPhone = (TextView) findViewById(R.id.tvGymPhone);
        ivPhone = (ImageView) findViewById(R.id.ivPhone);
        llCreateNewGame = findViewById(R.id.llCreateNewGame);
        tvAd = findViewById(R.id.tvAd);

        // Listeners are attached before the order may exist, which is why onClick guards against
        // null.
        ivNav.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        llCreateNewGame.setOnClickListener(this);
        ivGymDetail.setOnClickListener(this);

        // A passed-in order means no network call is made.
        if (getIntent().hasExtra(PARAM_ORDER)) {
            order = (GymOrder) getIntent().getSerializableExtra(PARAM_ORDER);
        }

        if (order == null) {
            // If the id extra is absent, orderId stays at the sentinel and the error branch below
            // runs.
            long orderId = INVALID_ORDER_ID;
            if (getIntent().hasExtra(PARAM_ORDER_ID)) {
                orderId = getIntent().getLongExtra(PARAM_ORDER_ID, INVALID_ORDER_ID);
            }

            if (INVALID_ORDER_ID == orderId) {
                // No fetch is made, so the views keep their layout defaults and every tap is
                // ignored.
                DidaDialogUtils.showAlert(this, R.string.str_data_error);
            } else {
                requestOrderDetails(orderId);
            }
        } else {
            showOrderInfo(this.order);
            // 2: order completed
            if (order.getOrderStatus() == GymOrder.ORDER_STATUS_COMPLETE) {
                setTitle("已完成");
            }
        }
    }

    /**
     * Fetches the order asynchronously and delivers the result on the main thread through
     * RxJavaHelper. On success the order field is replaced and rendered; on failure the
     * RxSubscriber base handling runs first, then a data-error alert.
     */
    private void requestOrderDetails(long id) {
        Logger.i("zhong", "id是：" + id);
        GymApiService gymOrderApi = RestClient.getGymApiService();
        gymOrderApi.getGymOrder(id).compose(RxJavaHelper.<ResponseBookGym>observeOnMainThread()).subscribe(new RxSubscriber<ResponseBookGym>(this) {

            @Override
            public void onSuccess(ResponseBookGym responseBookGym) {
                // Assign the field before rendering so that clicks made after this point act on
                // the fetched order.
                order = responseBookGym.getItem();
                showOrderInfo(order);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Logger.i("zhong", "错误原因是：" + throwable.toString());
                DidaDialogUtils.showAlert(OrderDetailsActivity.this, R.string.str_data_error);
            }
        });
    }

    private void showOrderInfo(GymOrder order) {
        tvOrderNumber.setText(order.getOrder_internal_no());
        tvGymName.setText(order.getGymName());

        // The slot line is the date, the weekday name and the begin-to-end time text, joined by
        // single spaces.
        String dayOfWeek = DidaTimeUtils.getDayOfWeek(order.getDate());
        String beginTimeToEndTime = DidaTimeUtils.getBeginToEndTime(order.getBeginTime(), order.getEndTime());
        tvOrderField.setText(order.getDate() + " " + dayOfWeek + " " + beginTimeToEndTime);

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(order.getFieldName() + " ");
        // Only HALFFIELD_HALF counts as a half field; any other value is labelled as a full field.
        if (GymOrder.HALFFIELD_HALF == order.getHalfField()) {
            strBuilder.append(getResources().getString(R.string.str_game_half_field));
        } else {
            strBuilder.append(getResources().getString(R.string.str_game_full_field));
        }
        tvFieldName.setText(strBuilder.toString());

        tvGymAddress.setText(order.getGymAddress());
        // Navigation needs both an address and a positive latitude. For example, an order with an
        // address but latitude 0 hides the icon.
        if (!TextUtils.isEmpty(order.getGymAddress()) && order.getLatitude() > 0) {
            ivNav.setVisibility(View.VISIBLE);
        } else {
            ivNav.setVisibility(View.GONE);
        }

        tvGymPhone.setText(order.getGymPhone());
        // With no phone number the call icon is hidden, so the ivPhone click case is only
        // reachable when a number exists.
        if (TextUtils.isEmpty(order.getGymPhone())) {
            ivPhone.setVisibility(View.GONE);
        } else {
            ivPhone.setVisibility(View.VISIBLE);
        }

        // 1: paid but not yet consumed
        if (isFromPay || order.getOrderStatus() == GymOrder.ORDER_STATUS_BOOKED) {
            // A gym id of zero or less hides the entry even for a booked order.
            if (order.getGymId() > 0) {
                llCreateNewGame.setVisibility(View.VISIBLE);
                tvAd.setVisibility(View.VISIBLE);
            } else {
                llCreateNewGame.setVisibility(View.GONE);
                tvAd.setVisibility(View.GONE);
            }
        } else {
            llCreateNewGame.setVisibility(View.GONE);
            tvAd.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
        // The action-bar up arrow closes this screen.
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
        // Until the order has loaded there is nothing to act on.
        if (order == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.ivPhone:
            // DeviceUtils builds the call intent from the gym phone number.
            Intent intent = DeviceUtils.getPhoneCallIntent(order.getGymPhone());
            startActivity(intent);
            break;
        case R.id.ivGymDetail:
            // The gym id and sport type are passed under literal key strings.
            Intent gymIntent = new Intent(this, GymDetailsActivity.class);
            gymIntent.putExtra("param_gym_id", order.getGymId());
            gymIntent.putExtra("param_sports_type", order.getSport());
            startActivity(gymIntent);
            break;
        case R.id.ivNav:
            Intent navIntent = new Intent(this, NavActivity.class);
            // Builds a Gym from the order's id, name, address and coordinates so NavActivity gets
            // a destination.
            Gym gym = new Gym();
            gym.setId(order.getGymId());
            gym.setName(order.getGymName());
            gym.setAddress(order.getGymAddress());
            gym.setLatitude(order.getLatitude());
            gym.setLongitude(order.getLongitude());
            navIntent.putExtra("param_destination_gym", gym);
            startActivity(navIntent);
            break;
        case R.id.llCreateNewGame:

            // The booking's gym, time slot, coordinates, contact, sport and field size are copied
            // into a new Game. It is final so the dialog listener can pass it on.
            final Game game = new Game();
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

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.str_create_game)
                    .setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0:
                                Intent intent = new Intent(OrderDetailsActivity.this,
                                        TodayGameActivity.class);
                                intent.putExtra("param_game_instance", game);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent monIntent = new Intent(OrderDetailsActivity.this,
                                        CreateGameActivityFirst.class);
                                monIntent.putExtra("param_game_instance", game);
                                startActivity(monIntent);
                                break;
                            }

                        }
                    }).create();
            alertDialog.show();
            break;
        }
    }

}
