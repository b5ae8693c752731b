/*
 * Lets the user pick a day, then field and hour cells for one gym, keep a running price, and
 * submit the chosen cells as a booking. onCreate reads the gym and the starting day index from the
 * intent, then getReserveFieldInfo loads per-day reserve data and the user's membership card.
 * initOrderHeader builds one button per day, and showFieldOrderInfo draws the hour-by-field grid
 * for the selected day. Each cell tap goes through onClick and setPrice, which add to or remove
 * from bookedTagList and price. Submitting turns that list into a regular or block-based order,
 * posts it, and opens the payment screen for a result.
 */
package com.lannovik.dida.droid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.FieldHourToBook;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.bean.GymReserveField;
import com.lannovik.dida.droid.bean.GymReservePerDay;
import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.eventbus.PayResultEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.rest.model.RequestSpecialOrder;
import com.lannovik.dida.droid.rest.model.ResponseBookGym;
import com.lannovik.dida.droid.rest.model.ResponseGetGymReserveInfo;
import com.lannovik.dida.droid.rest.model.ResponseGetMembershipCard;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookFieldActivity extends DidaBaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    /**
     * Intent extra key for the Serializable Gym; without it onCreate only shows an error alert and
     * builds nothing.
     */
    public static final String PARAM_GYM = "param_gym";
    /**
     * Intent extra key for the index into the reserve list of the day to select first.
     */
    public static final String PARAM_BOOK_SELECT = "book_select";

    /**
     * Request code for PayActivity, matched in onActivityResult to finish or to reload.
     */
    private static final int REQUEST_PAY = 400;

    private Gym gym;
    /**
     * Per-day reserve data from the last successful field-info request; the day buttons and
     * bookSelected index into it.
     */
    private List<GymReservePerDay> reserveList;

    private LinearLayout llOrderHeader;
    private HorizontalScrollView hsvOrderHeader;
    private LinearLayout llFieldTitles;
    private LinearLayout llHourTitles;
    private LinearLayout llFieldHours;
    /**
     * Grid of hour cells indexed [row][field]; showFieldOrderInfo reuses it when the row and field
     * counts still match.
     */
    private TextView[][] tvFieldHourArray;
    /**
     * Day buttons in reserve-list order; onCheckedChanged unchecks all but the tapped one.
     */
    private RadioButton[] rbArray;
    private TextView tvPrice;
    /**
     * Running total of the selected cells; setPrice adds to and subtracts from it, and
     * showFieldOrderInfo resets it to zero.
     */
    private float price;
    /**
     * Tags of the cells currently chosen; createOrderRequest and createSpecialOrder read this list
     * to build the order.
     */
    private List<FieldHourToBook> bookedTagList;
    private LayoutInflater inflater;
    /**
     * Day whose grid is on screen; an identity check against it skips redrawing when the same day
     * is chosen again.
     */
    private GymReservePerDay selectedReserveDay;
    private Dialog waitingDlg;

    /**
     * True for gyms that DidaTextUtils.isSpecialGym reports. For those, rows are fixed time blocks
     * instead of single hours.
     */
    private boolean isSpecialGym;
    /**
     * Passed to setPrice when deselecting: 1 when a half-court pick is cancelled, 0 when a
     * full-court pick is cancelled.
     */
    private int cancelHalf = 0;
    /**
     * Set from the shown day; on such days a full-status cell that supports halves offers only the
     * half-court choice.
     */
    private boolean isWeekend;
    /**
     * Membership card for this gym; it stays null until the second request in getReserveFieldInfo
     * succeeds.
     */
    private MembershipCard card;
    /**
     * Index of the day to select first; it defaults to 0 and can be overridden by
     * PARAM_BOOK_SELECT.
     */
    private int bookSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_field);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent() != null && getIntent().hasExtra(PARAM_BOOK_SELECT)) {
            bookSelected = getIntent().getIntExtra(PARAM_BOOK_SELECT, bookSelected);
        }

        if (getIntent().hasExtra(PARAM_GYM)) {
            gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM);
        }
        // A missing or unreadable gym extra leaves every view unbound and sends no request, so
        // only the alert is shown.
        if (gym == null) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            setTitle(gym.getName());
            // Must be set before the grid is built, because it decides the row count, the hour
            // titles and the time strings.
            isSpecialGym= DidaTextUtils.isSpecialGym(gym.getId());
            inflater = LayoutInflater.from(this);
            llOrderHeader = (LinearLayout) findViewById(R.id.llOrderHeader);
            hsvOrderHeader = (HorizontalScrollView) findViewById(R.id.hsvOrderHeader);
            llFieldTitles = (LinearLayout) findViewById(R.id.llFieldTitles);
            // The list is created here, before the first grid is drawn, because showFieldOrderInfo
            // clears it at the end.
            bookedTagList = new ArrayList<FieldHourToBook>();
            tvPrice = (TextView) findViewById(R.id.tvPrice);
            llHourTitles = (LinearLayout) findViewById(R.id.llHourTitles);
            llFieldHours = (LinearLayout) findViewById(R.id.llFieldHours);
            findViewById(R.id.llSubmitOrder).setOnClickListener(this);

            // The grid is drawn only after the async response arrives, not during onCreate.
            getReserveFieldInfo();
        }
    }

    /**
     * Fires two independent requests: grid data for this gym and the user's membership card. Their
     * order of completion is not fixed, so the card may still be null when the user submits.
     */
    private void getReserveFieldInfo() {
        // The waiting dialog is created once and shown again on later calls, such as a reload
        // after PayActivity returns without RESULT_OK.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }

        GymApiService api = RestClient.getGymApiService();

        api.getGymFieldInfo(gym.getId(), 0, false).compose(RxJavaHelper.observeOnMainThread()).subscribe(
                new RxSubscriber<ResponseGetGymReserveInfo>(this) {

                    @Override
                    public void onSuccess(ResponseGetGymReserveInfo response) {
                        waitingDlg.dismiss();
                        reserveList = response.getItems();
                        // An empty or missing list shows a confirm alert and leaves the header and
                        // grid empty.
                        if (reserveList == null || reserveList.size() == 0) {
                            DidaDialogUtils.showAlertWithConfirm(BookFieldActivity.this, "不能预订", null);
                        } else {
                            BookFieldActivity.this.initOrderHeader();

                            // For an initial index above 4, the header is scrolled so the selected
                            // button is in view.
                            if (bookSelected > 4) {
                                // The 5 ms delay posts the scroll after the buttons just added can
                                // be laid out, so getLeft returns a real position. The minus 100
                                // px leaves some of the previous day visible.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        hsvOrderHeader.scrollTo(llOrderHeader.getChildAt(bookSelected).getLeft() - 100, 0);

                                    }
                                }, 5);
                            }
                            // bookSelected comes straight from the intent and is used as a list
                            // index here and in initOrderHeader.
                            showFieldOrderInfo(reserveList.get(bookSelected));

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        waitingDlg.dismiss();
                    }

                });

        // The card result is only stored. onClick on the submit view reads it to decide between
        // direct payment and the membership prompt.
        api.getGymMembership(DidaLoginUtils.getToken(), gym.getId()).compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetMembershipCard>(this) {
                    @Override
                    public void onSuccess(ResponseGetMembershipCard responseGetMembershipCard) {
                        card = responseGetMembershipCard.getItem();

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });

    }

    /**
     * Builds one day button per reserve day, each 40 dp wide with 16 dp side margins and equal
     * weight, inside the horizontal header.
     */
    private void initOrderHeader() {
        final int width = DeviceUtils.dp2px(this, 40);
        final int margin = DeviceUtils.dp2px(this, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT,
                1.0f);
        params.setMargins(margin, 0, margin, 0);
        rbArray = new RadioButton[reserveList.size()];

        for (int i = 0; i < reserveList.size(); i++) {
            GymReservePerDay reserve = reserveList.get(i);

            // Buttons are inflated without a parent and share the layout id rbBookPerDay. That is
            // why onCheckedChanged switches on that id and enforces single selection itself.
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.list_item_book_per_day, null);
            // Checking the button before attaching the listener keeps this initial check from
            // calling showFieldOrderInfo; onSuccess draws the first grid directly.
            if (i == bookSelected) {
                rb.setChecked(true);
            }
            rb.setOnCheckedChangeListener(this);
            // substring(5) drops the first five characters, so a yyyy-MM-dd order date keeps only
            // the month and day for the label.
            String dayOfMonth = reserve.getOrderDate().substring(5);
            String dayOfWeek = DidaTimeUtils.getDayOfWeek(reserve.getOrderDate());
            rb.setText(dayOfWeek + "\n" + dayOfMonth);
            // The day object rides on the button as its tag, so onCheckedChanged can hand it to
            // showFieldOrderInfo.
            rb.setTag(reserve);
            rbArray[i] = rb;

            llOrderHeader.addView(rb, params);
        }
    }

    /**
     * Redraws the grid for one day. It rebuilds the hour titles and cells only when their shape
     * changes, then fills every cell's text, color, enabled state and FieldHourToBook tag. It also
     * clears any selection and the price.
     */
    private void showFieldOrderInfo(GymReservePerDay reserveDay) {
        if (reserveDay == null) {
            return;
        }
        // Identity check: choosing the day already shown keeps the current selections and price.
        if (reserveDay == selectedReserveDay) {
            return;
        }

        if (reserveDay.isWeekend()) {
            isWeekend = true;
        } else {
            isWeekend = false;
        }
        final String dayStr = reserveDay.getOrderDate();

        final int beginHour = reserveDay.getBeginHour();
        float between = 0.0f;
        int endHour = reserveDay.getEndHour();
        // An end hour of 0 is read as midnight, so a day from 8 to 0 spans 8 to 24, which is 16
        // rows.
        if (endHour == 0) {
            endHour = 24;
        }

        boolean isHourTitleReusable = false;
        // Titles are kept when the previous day had the same hour range. The previous end hour is
        // compared raw, while endHour may already have been turned from 0 into 24.
        if (selectedReserveDay != null && selectedReserveDay.getBeginHour() == beginHour
                && selectedReserveDay.getEndHour() == endHour) {
            isHourTitleReusable = true;
        }

        if (!isHourTitleReusable) {

            initHourTitles(beginHour, endHour,reserveDay);

        }

        // Field titles are always rebuilt. If the day has no field list, the method returns here,
        // leaving selectedReserveDay and the selection unchanged.
        llFieldTitles.removeAllViews();
        List<GymReserveField> reserveFieldList = reserveDay.getFields();
        if (reserveFieldList == null) {
            return;
        }
        int fieldSize = reserveFieldList.size();
        final int width = DeviceUtils.dp2px(this, 56);
        final int height = DeviceUtils.dp2px(this, 24);
        final int margin = DeviceUtils.dp2px(this, 4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1.0f);
        params.setMargins(margin, 0, margin, 0);

        for (GymReserveField reserveField : reserveFieldList) {

            String fieldTitle = reserveField.getAdminCode() + "号";
            TextView tvTitle = new TextView(this);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setText(fieldTitle);
            tvTitle.setTextSize(12);
            tvTitle.setTextColor(Color.GRAY);

            llFieldTitles.addView(tvTitle, params);
            // Overwritten on each pass, so after the loop it holds the value for the last field in
            // the list. For special gyms it sets the row count below.
            between = DidaTimeUtils.getDateBetween(reserveField.getOpenTime(), reserveField.getCloseTime());

        }

        boolean isReusable = false;
        // For a regular gym, one row per hour: beginHour 8 and endHour 22 give 14 rows.
        int hours = endHour - beginHour;
        // Reuse is decided with the hour-based row count, before the special-gym count replaces
        // it.
        if (tvFieldHourArray != null && tvFieldHourArray.length == hours && tvFieldHourArray[0].length == fieldSize) {
            isReusable = true;
        }

        if (!isReusable) {
            llFieldHours.removeAllViews();
            // special gyms are booked in blocks of two and a half hours
            if(isSpecialGym){
                  // The quotient is truncated: a value of 12.5 gives 5 rows, and 11 gives 4.
                  hours=(int)(between/2.5);
            }
            // Every cell gets this activity as its click listener; onClick tells cells apart by
            // the layout id tvOrderFieldHour.
            tvFieldHourArray = new TextView[hours][fieldSize];

            final int height1 = DeviceUtils.dp2px(this, 32);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height1, 1.0f);
            params1.setMargins(margin, 0, margin, margin);
            for (int i = 0; i < hours; i++) {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                llFieldHours.addView(ll);

                for (int j = 0; j < fieldSize; j++) {
                    TextView tv = (TextView) inflater.inflate(R.layout.list_item_order_field_hour, null);

                    ll.addView(tv, params1);

                    tvFieldHourArray[i][j] = tv;
                    tv.setOnClickListener(this);

                }
            }
        }

        // One "now" is taken for the whole grid, so every cell is compared with the same instant.
        Date now = new Date();
        for (int j = 0; j < fieldSize; j++) {
            GymReserveField reserveField = reserveFieldList.get(j);
            for (int i = 0; i < hours; i++) {
                TextView tv = tvFieldHourArray[i][j];
                int hour;
                // Special gyms index their data by block number from 0; regular gyms index it by
                // the clock hour, for example beginHour 8 and row 2 read index 10.
                if(isSpecialGym){
                	hour=i;
                }else{
                	hour=beginHour + i;
                }

                int state = reserveField.getOrderInfo().get(hour);
                float price = reserveField.getPrice().get(hour);

                boolean isBookable = true;
                // A cell can be selected only when its state is not ORDER_INFO_FIELD_OCCUPIED and
                // its full price is not negative.
                if (state == GymReserveField.ORDER_INFO_FIELD_OCCUPIED || price < 0.0f) {
                    isBookable = false;
                }
                boolean isFullBookable = false;
                // Full-court pricing applies only when the state is ORDER_INFO_FIELD_AVAILABLE and
                // the price is above zero. Otherwise a selectable cell shows its half-court price.
                if (reserveField.getOrderInfo().get(hour) == GymReserveField.ORDER_INFO_FIELD_AVAILABLE && reserveField.getPrice().get(hour) > 0.00f) {
                    isFullBookable = true;

                }
                Logger.i("is1=" + isBookable);

                if (isBookable == true) {
                    // Builds a start time such as day plus " 14", parsed as "yyyy-MM-dd HH". For
                    // special gyms it is replaced below by the block's start time.
                    String timeStr = new StringBuffer().append(dayStr).append(" ").append(hour).toString();
                    String formart = "yyyy-MM-dd HH";
                    if(isSpecialGym==true){
                    	formart= "yyyy-MM-dd HH:mm";
                    	StringBuffer builder=new StringBuffer().append(dayStr).append(" ");
                    	// Block numbers 0 to 4 map to the start times shown by initHourTitles. Any
                    	// other number leaves only the day and a trailing space, which the HH:mm
                    	// format cannot match.
                    	switch (hour) {
						case 0:
							builder.append("09:00");
							break;
                        case 1:
							builder.append("11:30");
							break;
                        case 2:
							builder.append("14:00");
							break;
                        case 3:
							builder.append("16:30");
							break;
                        case 4:
							builder.append("19:00");
							break;
						default:
							break;
						}
                    	timeStr=builder.toString();
                    }
                    Date date = DidaTimeUtils.getFormatDate(timeStr, formart);
                    Logger.i("date=" + (date == null) + ";time=" + timeStr+ ";daystr="+dayStr);
                    // A start time that cannot be parsed disables the cell. Otherwise the cell
                    // stays selectable only if its start is later than now, so slots that have
                    // begun are greyed out.
                    if (date == null) {
                        isBookable = false;
                        Logger.i("isBookable1=" + isBookable);
                    } else {
                        isBookable = date.after(now);
                        Logger.i("isBookable2=" + isBookable);
                    }

                }
                // Every cell gets a fresh background, text and enabled state here, because reused
                // TextViews still carry the previous day's look.
                tv.setBackgroundResource(R.color.field_hour_not_book);
                if (isBookable) {
                    if (isFullBookable) {
                        tv.setText(String.format("￥%.2f", reserveField.getPrice().get(hour)));
                        tv.setBackgroundResource(R.color.field_hour_bookable);
                        tv.setEnabled(true);

                    } else {
                        tv.setText(String.format(Locale.CHINA, "￥%.2f", reserveField.getHalfCourtPrice().get(hour)));
                        tv.setBackgroundResource(R.color.field_hour_half_book);
                        tv.setEnabled(true);
                    }

                } else {
                    tv.setText("");
                    tv.setBackgroundResource(R.color.field_hour_not_book);
                    tv.setEnabled(false);

                }

                // The tag records everything onClick and the order builders need. halfField starts
                // as FIELD_CANCEL, meaning not selected.
                FieldHourToBook tag = new FieldHourToBook();
                tag.setI(i);
                tag.setJ(j);
                tag.setDay(dayStr);
                tag.setFieldId(reserveField.getId());
                tag.setHour(hour);
                // A half price is stored only when the field supports halves, so for other fields
                // the tag keeps the default of its own class.
                if (GymReserveField.FIELD_HAS_HALF == reserveField.getHalfField()) {
                    tag.setHalfPrice(reserveField.getHalfCourtPrice().get(hour));
                }
                tag.setFullPrice(reserveField.getPrice().get(hour));
                // The raw order-info state is stored as fieldStatus, which onClick compares with
                // the FieldHourToBook.FIELD_STATUS_* constants.
                tag.setFieldStatus(reserveField.getOrderInfo().get(hour));
                tag.setHalfField(FieldHourToBook.FIELD_CANCEL);
                tag.setSupportHalf(GymReserveField.FIELD_HAS_HALF == reserveField.getHalfField());
                tv.setTag(tag);
            }
        }
        // Switching days drops every pick made on the previous day and starts the total at zero.
        selectedReserveDay = reserveDay;
        bookedTagList.clear();
        price = 0.00f;
        tvPrice.setText(String.format("%.2f", price));
    }

    /**
     * Fills the left column with one title per row: a clock-hour title for each hour from
     * beginHour up to endHour, or the five fixed blocks for special gyms.
     */
    private void initHourTitles(int beginHour, int endHour, GymReservePerDay reserveDay) {
        llHourTitles.removeAllViews();

        final int height = DeviceUtils.dp2px(this, 32);
        final int margin = DeviceUtils.dp2px(this, 4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                height, 1.0f);
        params.setMargins(0, 0, 0, margin);

        // reserveDay is passed in but not read; the branch depends only on isSpecialGym.
        if(isSpecialGym==false){
	        for (int i = beginHour; i < endHour; i++) {
	            String titleStr = DidaTextUtils.getHourTitleByHour(i);
	
	            TextView tvTitle = new TextView(this);
	            tvTitle.setText(titleStr);
	            tvTitle.setGravity(Gravity.CENTER);
	            tvTitle.setTextSize(12);
	            tvTitle.setTextColor(Color.GRAY);
	
	            llHourTitles.addView(tvTitle, params);
	        }
        }else{
        	// The five blocks are two and a half hours each, from 09:00 to 21:30. Their order
        	// matches block indices 0 to 4 used in the grid and the orders.
        	String[] times={"09:00\n11:30","11:30\n14:00","14:00\n16:30","16:30\n19:00","19:00\n21:30"};
        	for(int i=0;i<times.length;i++){
        		String titleStr = times[i];
        		
                TextView tvTitle = new TextView(this);
                tvTitle.setText(titleStr);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setTextSize(12);
                tvTitle.setTextColor(Color.GRAY);
                
                llHourTitles.addView(tvTitle, params);
        	}
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action-bar up arrow closes the screen.
            case android.R.id.home: {
                finish();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rbBookPerDay: {

                if (isChecked) {
                    for (int i = 0; i < rbArray.length; i++) {
                        if (buttonView != rbArray[i]) {
                            rbArray[i].setChecked(false);
                        }
                    }
                    // The tapped button's tag is its GymReservePerDay; showFieldOrderInfo then
                    // redraws and resets the selection.
                    GymReservePerDay reserve = (GymReservePerDay) buttonView.getTag();
                    showFieldOrderInfo(reserve);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 创建普通订单请求
     */
    private RequestOrder createOrderRequest() {
        // Returns null after showing an alert when nothing is selected or when the picks break a
        // rule. Only a non-null result is sent.
        RequestOrder order = null;

        if (bookedTagList == null || bookedTagList.size() == 0) {
            DidaDialogUtils.showAlert(this, "请选择预订场次");
        } else {

            order = new RequestOrder();
            order.setDate(selectedReserveDay.getOrderDate());

            // Min and max are seeded at 23 and 0, so the first pick replaces both.
            int ind1 = 23;
            int ind2 = 0;
            String dayStr = bookedTagList.get(0).getDay();
            int halfType = bookedTagList.get(0).getHalfField();
            long fieldID = bookedTagList.get(0).getFieldId();
            if (dayStr != null) {
                int count=0;
                for (FieldHourToBook tag : bookedTagList) {
                    // Every pick must share the first pick's day, its full or half type, and its
                    // field; the first mismatch ends with an alert.
                    if (dayStr.equals(tag.getDay()) == false) {
                        DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订非连续的时段");
                        return null;
                    }

                    if (halfType != tag.getHalfField()) {
                        DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订中同时出现全场和半场");
                        return null;
                    }

                    if (fieldID != tag.getFieldId()) {
                        DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订不同场地号的订单");
                        return null;
                    }

                    int hour = tag.getHour();
                    if (ind1 > hour) {
                        ind1 = hour;
                    }
                    if (ind2 < hour) {
                        ind2 = hour;
                    }
                    count++;
                }
                // 实现预订连续时段
                if ((ind2 - ind1) + 1 > bookedTagList.size()) {
                    DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订非连续的时段");
                    return null;
                }
                // For regular gyms the end is one hour after the last pick: picks 9 and 10 give
                // 09:00:00 to 11:00:00.
                order.setBeginTime(String.format("%02d:00:00", ind1));
                order.setEndTime(String.format("%02d:00:00", ind2 + 1));
                order.setHalfField(halfType);
                Logger.i("inds"+isSpecialGym);
                // For special gyms ind1 is a block index. Begin and end times are taken from the
                // block table instead, so block 1 with two picks gives 11:30:00 to 16:30:00.
                if(isSpecialGym==true){
                	
                	Logger.i("ind"+ind1);
                	//特殊场馆不同时段设置
                	switch (ind1) {
					case 0:
						//9:00-
						order.setBeginTime("09:00:00");
						// A count that runs past the last block, such as three picks from block 3,
						// leaves the end time from the hour formula above.
						if(count==1){
							order.setEndTime("11:30:00");
						}else if(count==2){
							order.setEndTime("14:00:00");
						}else if(count==3){
							order.setEndTime("16:30:00");
						}else if(count==4){
							order.setEndTime("19:00:00");
						}else if(count==5){
							order.setEndTime("21:30:00");
						}
						break;
					case 1:
						//11:30-
						order.setBeginTime("11:30:00");
						if(count==1){
							order.setEndTime("14:00:00");
						}else if(count==2){
							order.setEndTime("16:30:00");
						}else if(count==3){
							order.setEndTime("19:00:00");
						}else if(count==4){
							order.setEndTime("21:30:00");
						}
						break;
					case 2:
						//14:00-
						order.setBeginTime("14:00:00");
						if(count==1){
							order.setEndTime("16:30:00");
						}else if(count==2){
							order.setEndTime("19:00:00");
						}else if(count==3){
							order.setEndTime("21:30:00");
						}
						break;
					case 3:
						//16:30-
						order.setBeginTime("16:30:00");
						if(count==1){
							order.setEndTime("19:00:00");
						}else if(count==2){
							order.setEndTime("21:30:00");
						}
						break;
					case 4:
						//19:00-
						order.setBeginTime("19:00:00");
						if(count==1){
							order.setEndTime("21:30:00");
						}
						break;
					default:
						break;
					}
                }
            } else {
                order = null;
            }
        }
        return order;
    }

    @Override
    public void onClick(View v) {
        // Two click sources: a grid cell, identified by the layout id tvOrderFieldHour, and the
        // submit row llSubmitOrder.
        switch (v.getId()) {

            case R.id.tvOrderFieldHour: {
                final FieldHourToBook tag = (FieldHourToBook) v.getTag();
                int fieldStatus = tag.getFieldStatus();
                int halfField = tag.getHalfField();
                boolean isSupportHalf = tag.isSupportHalf();
                // Cells whose stored status equals FIELD_STATUS_CANCEL ignore taps.
                if (FieldHourToBook.FIELD_STATUS_CANCEL != fieldStatus) {
                    // Unselected cell with full status: fields with halves offer a choice in a
                    // dialog, and fields without halves are selected as full court at once.
                    if (FieldHourToBook.FIELD_CANCEL == halfField && FieldHourToBook.FIELD_STATUS_FULL == fieldStatus) {
                        if (isSupportHalf) {

                            final String[] items;
                            // On weekend days only the half-court option is offered; on other days
                            // both are offered.
                            if (isWeekend) {
                                items = new String[] { "半场" };
                            } else {
                                items = new String[] { "全场", "半场" };
                            }

                            Logger.i("isWeekend=" + isWeekend);

                            AlertDialog alertDialog = new AlertDialog.Builder(this)
                                    .setTitle(R.string.msg_field_specifications)
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The chosen label decides the mode; the tag is
                                            // updated before setPrice, which reads the new mode.
                                            String itemName = items[which];
                                            if (itemName.equals("半场")) {
                                                tag.setHalfField(FieldHourToBook.FIELD_HALF);
                                                setPrice(tag, v, cancelHalf);
                                            } else if (itemName.equals("全场")) {
                                                tag.setHalfField(FieldHourToBook.FIELD_FULL);
                                                setPrice(tag, v, cancelHalf);
                                            }

                                        }
                                    }).create();
                            alertDialog.show();

                        } else {
                            tag.setHalfField(FieldHourToBook.FIELD_FULL);
                            setPrice(tag, v, cancelHalf);
                        }

                    } else if (FieldHourToBook.FIELD_CANCEL == halfField && FieldHourToBook.FIELD_STATUS_HALF == fieldStatus) {
                        tag.setHalfField(FieldHourToBook.FIELD_HALF);
                        setPrice(tag, v, cancelHalf);

                    } else if (FieldHourToBook.FIELD_HALF == halfField) {
                        cancelHalf = 1;
                        tag.setHalfField(FieldHourToBook.FIELD_CANCEL);
                        setPrice(tag, v, cancelHalf);
                    } else {
                        // A second tap on a selected full-court cell deselects it. cancelHalf 0
                        // makes setPrice subtract the full price.
                        cancelHalf = 0;
                        tag.setHalfField(FieldHourToBook.FIELD_CANCEL);
                        setPrice(tag, v, cancelHalf);
                    }

                }

                break;
            }
            case R.id.llSubmitOrder: {
                // Users whose contact is not bound are sent to CompleteUserInfoActivity, and no
                // order is made.
                if (!DidaLoginUtils.getContact().isBinded()) {
                    Intent intent = new Intent(this, CompleteUserInfoActivity.class);
                    startActivity(intent);
                    break;
                }
                // With no card, or a card whose id is 0, the normal flow runs. Otherwise a message
                // box offers payment by membership card.
                if(card==null || card.getId()==0){
                	pay();
                }else{
                	Intent intent = new Intent();
                	DidaDialogUtils.ArrayDialogItem leftArrayDialogItem =new DidaDialogUtils.ArrayDialogItem("确定", intent);
                	DidaDialogUtils.ArrayDialogItem rightArrayDialogItem =new DidaDialogUtils.ArrayDialogItem("取消", intent);
                	DidaDialogUtils.showMessageBox(BookFieldActivity.this, "提示", "您是本场馆会员，是否使用会员卡支付？",leftArrayDialogItem,rightArrayDialogItem, new DidaDialogUtils.OnClickListener() {
						
						@Override
						public void onClick(Dialog dialog) {
							//使用会员卡支付
							GymApiService api = RestClient.getGymApiService();
							// The card path builds the order with createOrderRequest for either
							// gym type and adds the card's phone, card name and check code, with
							// pay style 2.
							RequestOrder specialOrder=createOrderRequest();
							if (specialOrder != null) {
				                specialOrder.setPhone(card.getPhone());
				                specialOrder.setCardNumber(card.getCardName());
				                specialOrder.setCheckCode(card.getCheckCode());
				                specialOrder.setPayStyle(2);

				                api.bookGym(DidaLoginUtils.getToken(),bookedTagList.get(0).getFieldId(), specialOrder).compose(RxJavaHelper.observeOnMainThread())
				                        .subscribe(new RxSubscriber<ResponseBookGym>(BookFieldActivity.this) {
				                            @Override
				                            public void onSuccess(ResponseBookGym responseBookGym) {
				                               GymOrder gymOrder = responseBookGym.getItem();
				                               if (waitingDlg != null && waitingDlg.isShowing()) {
				                                   waitingDlg.dismiss();
				                               }
				                               DidaDialogUtils.showAlert(BookFieldActivity.this, "支付成功");
				                               // After a card booking succeeds, the user is taken
				                               // to the order details, not to PayActivity.
				                               gotoOrderDetail(gymOrder);
				                            }
				                        });
				                        dialog.dismiss();
							}
						}
						
					}, new DidaDialogUtils.OnClickListener() {
						
						@Override
						public void onClick(Dialog dialog) {
							//不使用会员卡支付
							pay();
							dialog.dismiss();
						}
					});
                }
            }
        }

    }

    /**
     * Builds the intent for OrderDetailsActivity and passes it to the confirm alert, flagged as
     * coming from payment.
     */
    private void gotoOrderDetail(GymOrder gymOrder) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("param_is_from_pay", true);
        intent.putExtra("param_order_id", gymOrder.getId());
        DidaDialogUtils.showAlertWithConfirm(this, "支付成功", intent, true);
    }

    /**
     * Chooses the order type: special gyms send a list of block indices, and other gyms send begin
     * and end times. A null result means an alert was already shown.
     */
    private void pay() {
        RequestOrder order = null;
        if (isSpecialGym == true) {
            RequestSpecialOrder specialOrder = createSpecialOrder();

            if (specialOrder != null) {
                postSpicalOrder(specialOrder);
            }
        } else {

            order = createOrderRequest();

            if (order != null) {
                postOrdinaryOrder(order);
            }
        }
    }

	/**
	 * Asks for confirmation first. Only on OK does it show the waiting dialog and submit the
	 * block-based order for the first pick's field.
	 */
	private void postSpicalOrder(final RequestSpecialOrder specialOrder) {
		DidaDialogUtils.OnClickListener okListener=new DidaDialogUtils.OnClickListener() {
			public void onClick(Dialog dialog) {

				dialog.dismiss();
				if(waitingDlg==null){
					waitingDlg=DidaDialogUtils.showWaitingDialog(BookFieldActivity.this);
				}else{
					waitingDlg.show();
				}
				long fieldId = bookedTagList.get(0).getFieldId();
				GymApiService api= RestClient.getGymApiService();
				api.submitSpecialorder(DidaLoginUtils.getToken(), fieldId , specialOrder).compose(RxJavaHelper.observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseBookGym>(BookFieldActivity.this) {
					public void onSuccess(ResponseBookGym responseBookGym) {
						
						waitingDlg.dismiss();
						Logger.i("提交订单");
						// Other screens are told through EventBus that an order was submitted,
						// before PayActivity opens.
						EventBus.getDefault().post(PayResultEvent.SUMMBITORDER);

						GymOrder gymOrder = responseBookGym.getItem();
                        if (gymOrder.getOrderStatus() == GymOrder.ORDER_STATUS_NO_PAY) {
                            gymOrder.setOrderStatus(GymOrder.ORDER_STATUS_NO_PAY);
                        }
                        // A pay status of 0 is replaced with PAY_STATUS_NOT_PAY before the order
                        // is passed on.
                        if (gymOrder.getPayStatus() == 0) {
                            gymOrder.setPayStatus(GymOrder.PAY_STATUS_NOT_PAY);
                        }
                        // The gym's address, phone and coordinates are copied onto the order so
                        // PayActivity gets them with it.
                        gymOrder.setGymAddress(gym.getAddress());
                        gymOrder.setGymPhone(gym.getPhone());
                        gymOrder.setLatitude(gym.getLatitude());
                        gymOrder.setLongitude(gym.getLongitude());

                        Intent intent = new Intent(BookFieldActivity.this, PayActivity.class);
                        intent.putExtra("param_order", gymOrder);
                        // Started for a result so onActivityResult can finish this screen or
                        // reload it.
                        startActivityForResult(intent, REQUEST_PAY);
					}
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						waitingDlg.dismiss();
					}
				});
			}
		};
		
		DidaDialogUtils.showMessageBox(this, "提交订单",null,null, null, okListener, null);
	}

    /**
     * Checks the picks with the same day, type, field and contiguity rules as createOrderRequest.
     * It then sends the booked blocks as a list of indices instead of clock times.
     */
    private RequestSpecialOrder createSpecialOrder() {
        RequestSpecialOrder specialOrder = new RequestSpecialOrder();
        if (bookedTagList == null || bookedTagList.size() == 0) {
            DidaDialogUtils.showAlert(this, "请选择预订场次");
            return null;
        } else {

            specialOrder.setDate(selectedReserveDay.getOrderDate());

            int ind1 = 23;
            int ind2 = 0;
            int i=0;
            String dayStr = bookedTagList.get(0).getDay();
            int halfType = bookedTagList.get(0).getHalfField();
            long fieldID = bookedTagList.get(0).getFieldId();
            if (dayStr != null) {
                for (FieldHourToBook tag : bookedTagList) {
                    if (dayStr.equals(tag.getDay()) == false) {
                        DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订非连续的时段");
                        return null;
                    }

                    if (halfType != tag.getHalfField()) {
                        DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订中同时出现全场和半场");
                        return null;
                    }

                    if (fieldID != tag.getFieldId()) {
                        DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订不同场地号的订单");
                        return null;
                    }

                    int hour = tag.getHour();
                    if (ind1 > hour) {
                        ind1 = hour;
                    }
                    if (ind2 < hour) {
                        ind2 = hour;
                    }
                    i++;
                }
                // 实现预订连续时段
                if ((ind2 - ind1) + 1 > bookedTagList.size()) {
                    DidaDialogUtils.showAlert(BookFieldActivity.this, "不支持预订非连续的时段");
                    return null;
                }

                specialOrder.setHalfField(halfType);
                List<Integer> dateList=new ArrayList<Integer>();
                if(isSpecialGym==true){
                	
                	Logger.i("ind"+ind1);
                	// 按时段序号列出预订的场次
                	for (int j=ind1;j<ind1+i;j++){
                		// Lists i consecutive block indices from the lowest one, so picks on
                		// blocks 2 and 3 send [2, 3].
                		dateList.add(j);
                	}
                }
                specialOrder.setShuigongOrderBlock(dateList);
        
            } else {
                specialOrder = null;
            }
        }
        return specialOrder;
    }

	/**
	 * Same flow as postSpicalOrder, but it sends a regular RequestOrder through bookGym.
	 */
	private void postOrdinaryOrder(final RequestOrder order) {
		DidaDialogUtils.OnClickListener okListener=new DidaDialogUtils.OnClickListener() {
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				if(waitingDlg==null){
					waitingDlg=DidaDialogUtils.showWaitingDialog(BookFieldActivity.this);
				}else{
					waitingDlg.show();
				}
				long fieldId = bookedTagList.get(0).getFieldId();
				GymApiService api= RestClient.getGymApiService();
				api.bookGym(DidaLoginUtils.getToken(), fieldId , order).compose(RxJavaHelper.observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseBookGym>(BookFieldActivity.this) {
					
					@Override
					public void onSuccess(ResponseBookGym response) {
						Logger.i("提交订单");
					    EventBus.getDefault().post(PayResultEvent.SUMMBITORDER);
						
						waitingDlg.dismiss();
						GymOrder gymOrder = response.getItem();
                        if (gymOrder.getOrderStatus() == GymOrder.ORDER_STATUS_NO_PAY) {
                            gymOrder.setOrderStatus(GymOrder.ORDER_STATUS_NO_PAY);
                        }
                        if (gymOrder.getPayStatus() == 0) {
                            gymOrder.setPayStatus(GymOrder.PAY_STATUS_NOT_PAY);
                        }
                        gymOrder.setGymAddress(gym.getAddress());
                        gymOrder.setGymPhone(gym.getPhone());
                        gymOrder.setLatitude(gym.getLatitude());
                        gymOrder.setLongitude(gym.getLongitude());

                        Intent intent = new Intent(BookFieldActivity.this, PayActivity.class);
                        intent.putExtra("param_order", gymOrder);
                        startActivityForResult(intent, REQUEST_PAY);
					}
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						waitingDlg.dismiss();
					}
				});
			}
		};
		DidaDialogUtils.showMessageBox(BookFieldActivity.this, "提交订单", null, null, null, okListener, null);
	}

    /**
     * Applies the tag's new mode to the running total, the price label and the cell color. The
     * cancelHalf argument chooses which price to subtract on deselect.
     */
    private void setPrice(FieldHourToBook tag, View v, int cancelHalf) {
        switch (tag.getHalfField()) {
            case FieldHourToBook.FIELD_FULL: {

                bookedTagList.add(tag);
                price = price + tag.getFullPrice();
                tvPrice.setText(String.format("%.1f", price));
                v.setBackgroundResource(R.color.field_hour_my_book);
                break;
            }
            case FieldHourToBook.FIELD_HALF: {
                // A full-status cell booked as a half turns the half-book color; a half-status
                // cell booked as a half turns the my-book color. Both add the half price.
                if (tag.getFieldStatus() == FieldHourToBook.FIELD_STATUS_FULL) {

                    bookedTagList.add(tag);
                    price = price + tag.getHalfPrice();
                    tvPrice.setText(String.format("%.1f", price));
                    v.setBackgroundResource(R.color.field_hour_half_book);
                } else {
                    bookedTagList.add(tag);
                    price = price + tag.getHalfPrice();
                    tvPrice.setText(String.format("%.1f", price));
                    v.setBackgroundResource(R.color.field_hour_my_book);
                }

                break;
            }
            case FieldHourToBook.FIELD_CANCEL: {

                // Deselecting a full-court pick subtracts the full price: a total of 150.0 with an
                // 80 full price becomes 70.0.
                if (cancelHalf == 0) {
                    bookedTagList.remove(tag);
                    price = price - tag.getFullPrice();
                    tvPrice.setText(String.format("%.1f", price));
                    v.setBackgroundResource(R.color.field_hour_bookable);
                } else {
                    // Deselecting a half pick subtracts the half price. The cell returns to its
                    // first color, bookable for full-status cells and half-book for half-status
                    // ones.
                    if (tag.getFieldStatus() == FieldHourToBook.FIELD_STATUS_FULL) {
                        bookedTagList.remove(tag);
                        price = price - tag.getHalfPrice();
                        tvPrice.setText(String.format("%.1f", price));
                        v.setBackgroundResource(R.color.field_hour_bookable);
                    } else {
                        bookedTagList.remove(tag);
                        price = price - tag.getHalfPrice();
                        tvPrice.setText(String.format("%.1f", price));
                        v.setBackgroundResource(R.color.field_hour_half_book);
                    }

                }
                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful payment closes this screen. Any other result clears the day header and
        // reloads, which rebuilds the header and grid from fresh data.
        if (requestCode == REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else {
                llOrderHeader.removeAllViews();

                getReserveFieldInfo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
