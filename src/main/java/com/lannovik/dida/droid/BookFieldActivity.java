/*
 * Lets a signed-in user pick hour slots on one gym's fields and submit a booking for them.
 * onCreate reads the gym from the intent and sends users with no current user to login. Otherwise
 * getReserveFieldInfo loads per-day availability; initOrderHeader adds one date button per day,
 * and showFieldOrderInfo draws an hours-by-fields grid whose cell tags carry each slot's state.
 * Cell clicks go through onClick into setPrice, which keeps bookedTagList and the running price in
 * step. Submitting checks the selection in createOrderRequest, books through the API and opens
 * payment; a payment that does not return RESULT_OK rebuilds the header and reloads availability.
 */
package com.lannovik.dida.droid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.FieldHourToBook;
import com.lannovik.dida.droid.rest.model.Gym;
import com.lannovik.dida.droid.rest.model.GymOrder;
import com.lannovik.dida.droid.rest.model.GymReserveField;
import com.lannovik.dida.droid.rest.model.GymReservePerDay;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.rest.model.ResponseBookGym;
import com.lannovik.dida.droid.rest.model.ResponseGetGymReserveInfo;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens for the date buttons' check changes and for clicks on both the submit row and the grid
 * cells; onClick tells the two click kinds apart by view id.
 */
public class BookFieldActivity extends DidaBaseActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	/**
	 * The extra must hold a serializable Gym. Without it the activity only shows a data-error
	 * alert and binds no views.
	 */
	public static final String PARAM_GYM = "param_gym";// Intent参数名：场馆

	/**
	 * onActivityResult finishes on RESULT_OK for this request and reloads the availability on any
	 * other result.
	 */
	private final static int REQUEST_PAY = 400;// 跳转支付Activity

	private LinearLayout llOrderHeader;
	private LinearLayout llFieldTitles;
	private LinearLayout llHourTitles;
	private LinearLayout llFieldHours;
	private TextView tvPrice;
	/**
	 * Reset to 0 each time a day is drawn. setPrice adds or subtracts a full or half price as
	 * cells are selected or cleared.
	 */
	private float price;// 所有预定场次综合价格
	private Dialog waitingDlg;
	private LayoutInflater inflater;
	/**
	 * One entry per bookable day from the server; entry 0 is drawn first.
	 */
	private List<GymReservePerDay> reserveList;
	/**
	 * Tags of the cells currently chosen. Cleared on every redraw, so a selection never spans two
	 * drawn days.
	 */
	private List<FieldHourToBook> bookedTagList;
	/**
	 * Parallel to reserveList. The buttons sit in a plain LinearLayout, so onCheckedChanged uses
	 * this array to keep only one checked.
	 */
	private RadioButton[] rbArray;
	/**
	 * Indexed [hour row][field column]. Kept across days when the row and column counts match, so
	 * only texts, colors and tags change.
	 */
	private TextView[][] tvFieldHourArray;

	private Gym gym;
	/**
	 * The day currently drawn. Compared by reference, so clicking the same day again does not
	 * redraw it or drop the selection.
	 */
	private GymReservePerDay selectedReserveDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_field);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		if (getIntent().hasExtra(PARAM_GYM)) {
			gym = (Gym) getIntent().getSerializableExtra(PARAM_GYM);
		}

		if (gym == null) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
		} else {
			setTitle(gym.getName());
			// With no current user the views are never bound, so nothing below may run on that
			// path.
			if (CacheFacade.getCurrentUser(this) == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				inflater = LayoutInflater.from(this);

				llOrderHeader = (LinearLayout) findViewById(R.id.llOrderHeader);
				llFieldTitles = (LinearLayout) findViewById(R.id.llFieldTitles);

				bookedTagList = new ArrayList<FieldHourToBook>();
				tvPrice = (TextView) findViewById(R.id.tvPrice);
				llHourTitles = (LinearLayout) findViewById(R.id.llHourTitles);
				llFieldHours = (LinearLayout) findViewById(R.id.llFieldHours);
				findViewById(R.id.llSubmitOrder).setOnClickListener(this);

				getReserveFieldInfo();
			}
		}

	}

	/**
	 * 获取场馆下可预定场次
	 */
	private void getReserveFieldInfo() {
		// One waiting dialog is created lazily and reused, and both callbacks dismiss it.
		if (waitingDlg == null) {
			waitingDlg = DidaDialogUtils.showWaitingDialog(this);
		} else {
			waitingDlg.show();
		}

		GymApiService api = RestClient.getGymApiService();
		api.getGymFieldInfo(gym.getId(), 0, false, new Callback<ResponseGetGymReserveInfo>() {

			@Override
			public void failure(RetrofitError error) {
				waitingDlg.dismiss();
				DidaDialogUtils.showConnectionErrorAlert(BookFieldActivity.this, error);
			}

			@Override
			public void success(ResponseGetGymReserveInfo response, Response resp) {
				waitingDlg.dismiss();

				reserveList = response.getItems();
				// An empty or missing list only shows an alert; no header or grid is built.
				if (reserveList == null || reserveList.size() == 0) {
					DidaDialogUtils.showAlertWithConfirm(BookFieldActivity.this, "不能预订", null);
				} else {
					// The header is built first, and then day 0 is drawn explicitly, because
					// checking the first button does not fire the listener.
					initOrderHeader();
					showFieldOrderInfo(reserveList.get(0));
				}
			}
		});
	}

	/**
	 * 显示日期选择
	 */
	private void initOrderHeader() {
		// Each date button gets a 40dp base width, layout weight 1 and 16dp side margins.
		final int width = DidaTelephonyUtils.dp2px(this, 40);
		final int margin = DidaTelephonyUtils.dp2px(this, 16);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(margin, 0, margin, 0);

		rbArray = new RadioButton[reserveList.size()];
		for (int i = 0; i < reserveList.size(); i++) {
			GymReservePerDay reserve = reserveList.get(i);

			RadioButton rb = (RadioButton) inflater.inflate(R.layout.list_item_book_per_day, null);
			// setChecked runs before the listener is attached, so it triggers no redraw here.
			if (i == 0) {
				rb.setChecked(true);
			}
			rb.setOnCheckedChangeListener(this);
			rb.setText(DidaTextUtils.getReserveFieldPerDayDateLabel(reserve.getOrderDate()));
			rb.setTag(reserve);
			rbArray[i] = rb;
			llOrderHeader.addView(rb, params);
		}
	}

	/**
	 * 显示每个场次预定信息
	 * 
	 * @param reserveDay
	 */
	private void showFieldOrderInfo(GymReservePerDay reserveDay) {
		// A null day, or the day already shown, leaves the screen and the current selection as
		// they are.
		if (reserveDay != null && reserveDay != selectedReserveDay) {
			String dayStr = reserveDay.getOrderDate();

			final int beginHour = reserveDay.getBeginHour();
			int endHour = reserveDay.getEndHour();
			// An end hour of 0 is read as midnight. For example, begin 8 and end 0 give 16 rows,
			// for hours 8 to 23.
			if (endHour == 0) {
				endHour = 24;
			}

			// Hour titles are rebuilt only when the begin or end hour differs from the day drawn
			// before.
			boolean isHourTitleReusable;
			if (selectedReserveDay != null && selectedReserveDay.getBeginHour() == beginHour
					&& selectedReserveDay.getEndHour() == endHour) {
				isHourTitleReusable = true;
			} else {
				isHourTitleReusable = false;
			}
			if (!isHourTitleReusable) {
				initHourTitles(beginHour, endHour);
			}

			// Field titles are always rebuilt, since field codes can differ from day to day.
			llFieldTitles.removeAllViews();
			List<GymReserveField> reserveFieldList = reserveDay.getFields();
			if (reserveFieldList != null) {
				final int fieldSize = reserveFieldList.size();

				final int width = DidaTelephonyUtils.dp2px(this, 56);
				final int height = DidaTelephonyUtils.dp2px(this, 24);
				final int margin = DidaTelephonyUtils.dp2px(this, 4);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height, 1);
				params.setMargins(margin, 0, margin, 0);

				for (GymReserveField reserveField : reserveFieldList) {
					String fieldTitle = reserveField.getAdminCode() + "号";
					TextView tvTitle = new TextView(this);
					tvTitle.setGravity(Gravity.CENTER);
					tvTitle.setText(fieldTitle);
					tvTitle.setTextSize(12);
					tvTitle.setTextColor(Color.GRAY);
					llFieldTitles.addView(tvTitle, params);
				}

				// Row count. For example, 8 to 22 gives 14 rows.
				final int hours = endHour - beginHour;

				boolean isReusable;
				// The grid is rebuilt only when the row or column count changes. Otherwise the
				// existing cells and their click listeners are reused.
				if (tvFieldHourArray == null || tvFieldHourArray.length != hours || tvFieldHourArray[0].length != fieldSize) {
					isReusable = false;
				} else {
					isReusable = true;
				}
				if (!isReusable) {
					llFieldHours.removeAllViews();
					tvFieldHourArray = new TextView[hours][fieldSize];
					final int height1 = DidaTelephonyUtils.dp2px(this, 32);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height1, 1);
					params1.setMargins(margin, 0, margin, margin);
					// Each hour is one horizontal row of cells, 56dp by 32dp with a 4dp bottom
					// margin, so rows line up with the hour titles.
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

				// Taken once, so every cell is compared against the same instant.
				Date now = new Date();
				for (int j = 0; j < fieldSize; j++) {
					GymReserveField reserveField = reserveFieldList.get(j);
					for (int i = 0; i < hours; i++) {
						TextView tv = tvFieldHourArray[i][j];
						// The per-field lists are indexed by absolute hour, so they must reach
						// index endHour - 1, which is 23 when the day ends at midnight.
						int hourIndex = i + beginHour;

						// A status of 2 or a negative price blocks the slot. Status 0 with a
						// positive price means the whole court is open; any other bookable slot
						// shows the half-court price. Example: status 1 with price 100 is bookable
						// but not full, so it shows the half price.
						boolean isBookable = reserveField.getOrderInfo().get(hourIndex) != 2
								&& !(reserveField.getPrice().get(hourIndex) < 0);
						boolean isFullBookable = reserveField.getOrderInfo().get(hourIndex) == 0
								&& reserveField.getPrice().get(hourIndex) > 0;

						if (isBookable) {
							// Day string, a space and the hour, parsed with "yyyy-MM-dd HH". A
							// slot that fails to parse, or that does not start after now, becomes
							// unbookable.
							String timeStr = new StringBuffer().append(dayStr).append(" ").append(hourIndex).toString();
							Date date = DidaTextUtils.getDateFromString(timeStr, "yyyy-MM-dd HH");

							if (date == null) {
								isBookable = false;
							} else if (!date.after(now)) {
								isBookable = false;
							}
						}

						// Every cell's state is reset here, because a reused cell may still show
						// the previous day's colors.
						tv.setBackgroundResource(R.color.field_hour_not_book);
						if (isBookable) {
							if (isFullBookable) {
								tv.setText(String.format("￥%.2f", reserveField.getPrice().get(hourIndex)));
								tv.setBackgroundResource(R.color.field_hour_bookable);
								tv.setEnabled(true);
							} else {
								tv.setText(String.format("￥%.2f", reserveField.getHalfCourtPrice().get(hourIndex)));
								tv.setBackgroundResource(R.color.field_hour_half_book);
								tv.setEnabled(true);
							}
						} else {
							tv.setText("");
							tv.setBackgroundResource(R.color.field_hour_not_book);
							tv.setEnabled(false);
						}

						// A fresh tag replaces the old one on each draw. halfField 2 marks the
						// cell as not chosen, and i and j locate it in the grid.
						FieldHourToBook tag = new FieldHourToBook();
						tag.setI(i);
						tag.setJ(j);
						tag.setDay(dayStr);
						tag.setFieldId(reserveField.getId());
						tag.setHour(hourIndex);
						// The half price is stored only when the field supports half courts.
						if (1 == reserveField.getHalfField()) {
							tag.setHalfPrice(reserveField.getHalfCourtPrice().get(hourIndex));
						}
						tag.setFullPrice(reserveField.getPrice().get(hourIndex));
						tag.setFieldStatus(reserveField.getOrderInfo().get(hourIndex));
						tag.setHalfField(2);
						tag.setSupportHalf(1 == reserveField.getHalfField());
						tv.setTag(tag);
					}
				}

				// The selection and total are cleared only after the new grid is fully drawn.
				selectedReserveDay = reserveDay;
				bookedTagList.clear();
				price = 0;
				tvPrice.setText(String.format("%.2f", price));
			}

		}
	}

	/**
	 * 显示时间段标题
	 * 
	 * @param beginHour
	 * @param endHour
	 */
	private void initHourTitles(int beginHour, int endHour) {
		// Adds one title per hour from beginHour to endHour - 1. Its 32dp height and 4dp bottom
		// margin match the grid rows.
		llHourTitles.removeAllViews();
		final int height = DidaTelephonyUtils.dp2px(this, 32);
		final int margin = DidaTelephonyUtils.dp2px(this, 4);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 1);
		params.setMargins(0, 0, 0, margin);

		for (int i = beginHour; i < endHour; i++) {
			String titleStr = DidaTextUtils.getHourTitleByHour(i);
			TextView tvTitle = new TextView(this);
			tvTitle.setText(titleStr);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setTextSize(12);
			tvTitle.setTextColor(Color.GRAY);
			llHourTitles.addView(tvTitle, params);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only date buttons report here; grid cells report through onClick.
		switch (buttonView.getId()) {
		case R.id.rbBookPerDay:
			if (isChecked) {
				// Unchecking the other buttons makes their listeners fire with isChecked false,
				// which this branch ignores.
				for (int i = 0; i < rbArray.length; i++) {
					if (buttonView != rbArray[i]) {
						rbArray[i].setChecked(false);
					}
				}

				// The button's tag is the day object set in initOrderHeader.
				GymReservePerDay reserve = (GymReservePerDay) buttonView.getTag();
				showFieldOrderInfo(reserve);
			}
			break;
		}

	}

	/**
	 * 组织order请求数据
	 * 
	 * @return
	 */
	private RequestOrder createOrderRequest() {
		// Returns null after showing an alert when nothing is chosen or a rule fails; the caller
		// then does nothing.
		RequestOrder order = null;
		if (bookedTagList == null || bookedTagList.size() == 0) {
			DidaDialogUtils.showAlert(this, "请选择预订场次");
		} else {
			order = new RequestOrder();
			order.setDate(selectedReserveDay.getOrderDate());

			// Begin starts at the highest hour and end at the lowest, so the first tag sets both.
			int beginHour = 23;
			int endHour = 0;

			// The first tag is the reference: every other tag must share its day, its half or full
			// choice and its field.
			String dayStr = bookedTagList.get(0).getDay();
			int halfType = bookedTagList.get(0).getHalfField();
			long fieldID = bookedTagList.get(0).getFieldId();

			if (dayStr != null) {
				for (FieldHourToBook tag : bookedTagList) {
					if (!dayStr.equals(tag.getDay())) {
						DidaDialogUtils.showAlert(BookFieldActivity.this,
								"不支持预订非连续的时段");
						return null;
					} else if (halfType != tag.getHalfField()) {
						DidaDialogUtils.showAlert(BookFieldActivity.this,
								"不支持预订中同时出现全场和半场");
						return null;
					} else if (fieldID != tag.getFieldId()) {
						DidaDialogUtils.showAlert(BookFieldActivity.this,
								"不支持预订不同场地号的订单");
						return null;
					}

					int hour = tag.getHour();
					if (beginHour > hour) {
						beginHour = hour;
					}

					if (endHour < hour) {
						endHour = hour;
					}
				}

				// The chosen hours must be contiguous, so the span may not exceed the count. Hours
				// 9, 10 and 12 give a span of 4 against 3 tags and are rejected; 9, 10 and 11
				// pass.
				if (endHour - beginHour + 1 > bookedTagList.size()) {
					DidaDialogUtils.showAlert(BookFieldActivity.this,
							"不支持预订非连续的时段");
					return null;
				}

				order.setBeginTime(String.format("%02d:00:00", beginHour));
				// The end time is one past the last hour. For example, hours 9 to 11 give 09:00:00
				// to 12:00:00.
				order.setEndTime(String.format("%02d:00:00", (endHour + 1)));
				order.setHalfField(halfType);
			} else {
				order = null;
			}
		}
		return order;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSubmitOrder:
			final RequestOrder order = createOrderRequest();
			if (order != null) {
				// Users whose info is not bound are sent to complete it, and this order is
				// dropped.
				boolean isCompleteInfo = CacheFacade.getCurrentUserInfo(this).isBinded();
				if (!isCompleteInfo) {
					Intent intent = new Intent(this, CompleteUserInfoActivity.class);
					startActivity(intent);
				} else {
					// The booking request is sent only after the user confirms in the message box.
					DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();

							if (waitingDlg == null) {
								waitingDlg = DidaDialogUtils.showWaitingDialog(BookFieldActivity.this);
							} else {
								waitingDlg.show();
							}

							// createOrderRequest already ensured that all tags share this field
							// id.
							long fieldId = bookedTagList.get(0).getFieldId();

							GymApiService api = RestClient.getGymApiService();
							api.bookGym(CacheFacade.getCurrentUser(BookFieldActivity.this).getToken(), fieldId, order,
									new Callback<ResponseBookGym>() {
										@Override
										public void failure(RetrofitError error) {
											waitingDlg.dismiss();
											DidaDialogUtils.showConnectionErrorAlert(BookFieldActivity.this, error);
										}

										@Override
										public void success(ResponseBookGym response, Response resp) {
											waitingDlg.dismiss();
											CacheFacade.setNeedRefreshMainPage(true);
											GymOrder gymOrder = response.getItem();
											if (gymOrder.getOrderStatus() == 0) {
												gymOrder.setOrderStatus(0);
											}
											if (gymOrder.getPayStatus() == 0) {
												gymOrder.setPayStatus(1);
											}

											// PayActivity receives only the order, so the gym's
											// contact and location details are copied onto it.
											gymOrder.setGymAddress(gym.getAddress());
											gymOrder.setGymPhone(gym.getPhone());
											gymOrder.setLatitude(gym.getLatitude());
											gymOrder.setLongitude(gym.getLongitude());
											Intent intent = new Intent(BookFieldActivity.this, PayActivity.class);
											intent.putExtra("param_order", gymOrder);
											startActivityForResult(intent, REQUEST_PAY);
										}
									});
						}
					};

					DidaDialogUtils.showMessageBox(this, "提交订单", null, null, null, okListener, null);
				}
			}
			break;

		// Status 2 cells are never acted on. Otherwise the cell's current halfField (0 full, 1
		// half, 2 none) decides whether this click selects or clears it.
		case R.id.tvOrderFieldHour:
			final FieldHourToBook tag = (FieldHourToBook) v.getTag();
			final int fieldStatus = tag.getFieldStatus();
			final int halfField = tag.getHalfField();
			final boolean isSupportHalf = tag.isSupportHalf();

			if (2 != fieldStatus) {
				// An unchosen, fully open slot offers a full or half choice when the field
				// supports halves; otherwise it is taken as full.
				if (2 == halfField && fieldStatus == 0) {
					if (isSupportHalf) {

						AlertDialog alertDialog = new AlertDialog.Builder(BookFieldActivity.this)
								.setTitle(R.string.msg_field_specifications)
								.setItems(R.array.field_type, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											tag.setHalfField(0);
											setPrice(tag, v, cancelHalf);
											break;
										case 1:
											tag.setHalfField(1);
											setPrice(tag, v, cancelHalf);
											break;
										}
									}
								}).create();
						alertDialog.show();
					} else {
						tag.setHalfField(0);
						setPrice(tag, v, cancelHalf);
					}
				} else if (2 == halfField && 1 == fieldStatus) {
					tag.setHalfField(1);
					setPrice(tag, v, cancelHalf);
				} else if (1 == halfField) {
					cancelHalf = 1;
					tag.setHalfField(2);
					setPrice(tag, v, cancelHalf);
				} else {
					cancelHalf = 0;
					tag.setHalfField(2);
					setPrice(tag, v, cancelHalf);
				}
			}
			break;
		}
	}

	/**
	 * Only case 2 of setPrice reads this; the select paths pass it along unused.
	 */
	private int cancelHalf = 0;

	/**
	 * halfField(0:全场，1：半场，2：未选) 点选全场时加上全场价格，点选半场时加上半场价格；
	 * 取消时 cancelHalf 为 1 表示取消半场，为 0 表示取消全场
	 * 
	 * @param tag
	 * @param v
	 * @param cancelHalf
	 */
	private void setPrice(FieldHourToBook tag, View v, int cancelHalf) {
		// For example, selecting a full slot priced 100 from a total of 0 makes it 100; clicking
		// again clears it through cancelHalf 0 and brings the total back to 0. Totals are shown
		// here with one decimal.
		switch (tag.getHalfField()) {
		case 0:
			bookedTagList.add(tag);
			price += tag.getFullPrice();
			tvPrice.setText(String.format("%.1f", price));

			v.setBackgroundResource(R.color.field_hour_my_book);
			break;
		case 1:

			// A half taken from a fully open slot keeps the half color, since the other half is
			// still free.
			if (tag.getFieldStatus() != 0) {
				bookedTagList.add(tag);
				price += tag.getHalfPrice();
				tvPrice.setText(String.format("%.1f", price));
				v.setBackgroundResource(R.color.field_hour_my_book);
			} else {
				bookedTagList.add(tag);
				price += tag.getHalfPrice();
				tvPrice.setText(String.format("%.1f", price));
				v.setBackgroundResource(R.color.field_hour_half_book);
			}
			break;
		case 2:
			if (cancelHalf == 0) {
				bookedTagList.remove(tag);
				price -= tag.getFullPrice();
				tvPrice.setText(String.format("%.1f", price));
				v.setBackgroundResource(R.color.field_hour_bookable);
			} else {
				// Clearing a half restores the bookable color on a fully open slot and the half
				// color on a slot that was already half taken.
				if (tag.getFieldStatus() == 0) {
					bookedTagList.remove(tag);
					price -= tag.getHalfPrice();
					tvPrice.setText(String.format("%.1f", price));
					v.setBackgroundResource(R.color.field_hour_bookable);
				} else {
					bookedTagList.remove(tag);
					price -= tag.getHalfPrice();
					tvPrice.setText(String.format("%.1f", price));
					v.setBackgroundResource(R.color.field_hour_half_book);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PAY:
			if (resultCode == RESULT_OK) {// 支付成功
				finish();
			} else {// 支付取消或失败
				// The header is emptied because initOrderHeader only appends buttons; the reload
				// then builds a fresh header and grid.
				llOrderHeader.removeAllViews();
				getReserveFieldInfo();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
