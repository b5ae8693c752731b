/*
 * Exercises booking a gym field and paying for it against a live, seeded server. openBooking walks
 * from the gym page's day tiles to BookFieldActivity, cell addresses the slot grid by row and
 * field column, and submit confirms and returns the PayActivity the order opens. The tests then
 * check both the screen and the stored order fetched through order. Payment runs through the pay
 * dialog's wallet or WeChat entries, or the member-card prompt for the seeded card holder, and
 * ends on OrderDetailsActivity. The latest toast or dialog is read through Robolectric's shadows,
 * so each check must follow the tap that produced it.
 */
package com.lannovik.dida.droid.activity;

import static com.lannovik.dida.droid.Session.newPhone;
import static com.lannovik.dida.droid.Session.registerAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Booking a field and paying for it: hour slots (full / half court) and the special gym's blocks,
 * the replacement refusing a taken slot, paying by wallet, WeChat or membership card, and the
 * order's detail page.
 */
@RunWith(DidaTestRunner.class)
public class GymOrderJobsTest {

	/** The phone the seed's membership cards are issued to. */
	static final String CARD_PHONE = "13800138000";

	// A day, two hour slots, half court: the order is stored and the pay screen shows it.
	@Test
	public void bookingHourSlotsMakesAnUnpaidOrder() throws Exception {
		// A new phone per test gives a fresh account with no balance, no orders and no pay
		// password.
		registerAndLogIn(newPhone());
		BookFieldActivity book = openBooking(1, 1);
		// field 1 (column 0) has half courts: each slot asks 全场 / 半场 (only 半场 at weekends)
		for (int hour = 10; hour <= 11; hour++) {
			// At this gym row 0 is 8:00, so hour 10 is row 2 and hour 11 is row 3. Each tap opens
			// the court-size dialog, and lastItem picks 半场.
			cell(book, hour - 8, 0).performClick();
			Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lastItem());
		}
		// The total is read before submitting so the pay screen can be checked against it. Both
		// are parsed as floats and compared within 0.001.
		String total = text(book, R.id.tvPrice);
		PayActivity pay = submit(book);

		String shown = Screens.text(pay.getWindow().getDecorView());
		assertTrue(shown, shown.contains("朝阳体育馆") && shown.contains(day(1)) && shown.contains("10:00-12:00")
				&& shown.contains("1号场 半场"));
		assertEquals(Float.parseFloat(total), Float.parseFloat(text(pay, R.id.tvPrice)), 0.001);
		GymOrder stored = order(Long.parseLong(text(pay, R.id.tvOrderNumber)));
		// The new order is stored with order status 0 and half field 1, and the two slots are
		// merged into one 10:00:00 to 12:00:00 booking.
		assertEquals(0, stored.getOrderStatus());
		assertEquals(1, stored.getHalfField());
		assertEquals("10:00:00", stored.getBeginTime());
		assertEquals("12:00:00", stored.getEndTime());
	}

	// Booking rules: nothing picked, slots not in a row, and a slot someone else took meanwhile (refused by the server).
	@Test
	public void bookingRulesAndATakenSlotAreRefused() throws Exception {
		registerAndLogIn(newPhone());
		BookFieldActivity mine = openBooking(1, 1);
		// A second booking screen for the same gym and day, loaded before anything is taken,
		// stands in for another user.
		BookFieldActivity other = openBooking(1, 1);

		// Submitting with no slot picked only toasts.
		mine.findViewById(R.id.llSubmitOrder).performClick();
		assertEquals("请选择预订场次", ShadowToast.getTextOfLatestToast());

		// field 2 (column 1) is full court only: a tap picks the slot
		cell(mine, 16 - 8, 1).performClick();
		cell(mine, 18 - 8, 1).performClick();
		mine.findViewById(R.id.llSubmitOrder).performClick();
		// Hours 16 and 18 are rows 8 and 10. With 17 between them unpicked, the submit is refused,
		// and the next two taps on those cells unpick them again.
		assertEquals("不支持预订非连续的时段", ShadowToast.getTextOfLatestToast());
		cell(mine, 16 - 8, 1).performClick();
		cell(mine, 18 - 8, 1).performClick();

		cell(other, 14 - 8, 1).performClick();
		submit(other);
		// The other screen has booked 14:00, but this screen still shows it free from its earlier
		// load, so only the server can refuse it. The refusal toast appears and no pay screen
		// starts.
		cell(mine, 14 - 8, 1).performClick();
		mine.findViewById(R.id.llSubmitOrder).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Shadows.shadowOf(mine).getNextStartedActivity());
	}

	// The special gym: 水工体育中心 is booked in blocks of two and a half hours.
	@Test
	public void theSpecialGymIsBookedInBlocks() throws Exception {
		registerAndLogIn(newPhone());
		BookFieldActivity book = openBooking(3, 1);
		// Each hour title holds a block's start and end on two lines, and the titles are joined by
		// " | ". The grid has five rows of blocks.
		String titles = Screens.text(book.findViewById(R.id.llHourTitles));
		assertTrue(titles, titles.startsWith("09:00\n11:30 | 11:30\n14:00"));
		assertEquals(5, ((ViewGroup) book.findViewById(R.id.llFieldHours)).getChildCount());

		// Row 1 is the second block, so the order runs from 11:30 to 14:00.
		cell(book, 1, 0).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lastItem());
		PayActivity pay = submit(book);
		assertTrue(text(pay, R.id.tvOrderField), text(pay, R.id.tvOrderField).contains("11:30-14:00"));
		GymOrder stored = order(Long.parseLong(text(pay, R.id.tvOrderNumber)));
		assertEquals("11:30:00", stored.getBeginTime());
		assertEquals("14:00:00", stored.getEndTime());
	}

	// Paying by wallet: a low balance and a missing or wrong pay password are refused; then the balance pays the order.
	@Test
	public void payingFromTheWalletNeedsBalanceAndThePayPassword() throws Exception {
		registerAndLogIn(newPhone());
		BookFieldActivity book = openBooking(2, 1);
		// At this gym row 0 is 9:00, so 10 - 9 is row 1.
		cell(book, 10 - 9, 0).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lastItem());
		PayActivity pay = submit(book);
		long orderId = Long.parseLong(text(pay, R.id.tvOrderNumber));
		double price = Double.parseDouble(text(pay, R.id.tvPrice));

		payByWallet(pay);
		// A fresh account's wallet cannot pay.
		Screens.waitUntil(() -> "钱包支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// The current user's id comes from the stored Contact, so the server admin can top up that
		// exact account.
		long me = SPUtil.getObject("1021", Contact.class).getId();
		ServerAdmin.topUp(me, 200);
		payByWallet(pay);
		// With enough balance, the next refusal is the missing pay password, shown as a dialog.
		Screens.waitUntil(() -> "请先设置支付密码".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();

		// the pay password is set where the wallet sets it
		PayPasswordActivity password = Robolectric.buildActivity(PayPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayPasswordActivity.class)
						.putExtra("param_is_withdraw_password_set", false)).setup().get();
		((EditText) password.findViewById(R.id.et_current_paypassword)).setText("246810");
		((EditText) password.findViewById(R.id.et_current_paypassword_again)).setText("246810");
		// Password and confirmation match, so setting succeeds. This is the same screen the wallet
		// uses, opened with the extra set to false.
		password.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(() -> "设置支付密码成功".equals(ShadowToast.getTextOfLatestToast()));

		// A wrong password is refused, and the order's pay status stays at 1.
		enterPayPassword(pay, "135790");
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, order(orderId).getPayStatus());

		// The right password pays. The success dialog leads to the order page with the create-game
		// entry shown, and the order reaches status 1. The wallet drops by the price: a price of
		// 80 leaves 120 of the 200.
		enterPayPassword(pay, "246810");
		Screens.waitUntil(() -> "支付成功".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		OrderDetailsActivity details = Screens.next(pay, OrderDetailsActivity.class);
		Screens.waitUntil(() -> text(details, R.id.tvGymName).equals("海淀篮球公园"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.llCreateNewGame).getVisibility());
		assertEquals(1, order(orderId).getOrderStatus());
		assertEquals(200 - price, RestClient.getWalletApiService(DidaLoginUtils.getToken()).getWalletAmount()
				.toBlocking().first().getItem().getSettledBalance(), 0.001);
	}

	// Paying by WeChat: the order goes to WeChat with the server's prepay; WeChat answers unpaid and the order stays unpaid.
	@Test
	public void payingWithWeChatLeavesTheOrderUnpaidWhenWeChatSaysSo() throws Exception {
		registerAndLogIn(newPhone());
		BookFieldActivity book = openBooking(2, 1);
		// Row 4 at this gym is 13:00.
		cell(book, 13 - 9, 0).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(lastItem());
		PayActivity pay = submit(book);
		long orderId = Long.parseLong(text(pay, R.id.tvOrderNumber));

		pay.findViewById(R.id.llPay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_pay_wechat).performClick();
		// The WeChat choice starts WXPayEntryActivity, which reports a cancel and finishes. After
		// settling, no success dialog or next screen appears, and the order keeps status 0 and pay
		// status 1.
		WXPayEntryActivity answer = Screens.next(pay, WXPayEntryActivity.class);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		Screens.settle();
		assertTrue(!"支付成功".equals(dialogMessage()));
		assertNull(Shadows.shadowOf(pay).getNextStartedActivity());
		assertEquals(0, order(orderId).getOrderStatus());
		assertEquals(1, order(orderId).getPayStatus());
	}

	// A member of the gym pays the booking with the membership card; the card's balance pays it.
	@Test
	public void aMemberPaysTheBookingWithTheCard() throws Exception {
		registerAndLogIn(CARD_PHONE);
		// The card balance is read first so the deduction can be checked exactly.
		double before = card(1).getBalance();
		BookFieldActivity book = openBooking(1, 2);
		// the member card the screen fetches on opening (not shown until the order is sent)
		Screens.waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(book, "card") != null);
		// Field 2 is full court only, so a tap on row 1 (9:00 at this gym) picks the slot with no
		// dialog.
		cell(book, 9 - 8, 1).performClick();
		String total = text(book, R.id.tvPrice);
		book.findViewById(R.id.llSubmitOrder).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您是本场馆会员，是否使用会员卡支付？", ((TextView) ask.findViewById(R.id.tvMsg)).getText().toString());
		// Accepting the member prompt pays straight away with no pay screen, so the detail page
		// opens from the booking screen itself.
		ask.findViewById(R.id.tvOkBtn).performClick();

		Screens.waitUntil(() -> "支付成功".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		OrderDetailsActivity details = Screens.next(book, OrderDetailsActivity.class);
		Screens.waitUntil(() -> text(details, R.id.tvGymName).equals("朝阳体育馆"));
		assertTrue(text(details, R.id.tvOrderField).contains("09:00-10:00"));
		// The card loses exactly the total the booking screen showed.
		assertEquals(before - Double.parseDouble(total), card(1).getBalance(), 0.001);
	}

	// A paid order's page: the booking, call and navigate to the gym, open the gym, start a game from the booking.
	@Test
	public void orderDetailsCallNavigateAndStartAGame() throws Exception {
		registerAndLogIn(CARD_PHONE);
		MembershipCard card = card(1);
		// Books and pays through the API, using the card's phone, card name and check code. This
		// gives the detail page a paid order without going through the screens.
		RequestOrder request = new RequestOrder();
		request.setDate(day(3));
		request.setBeginTime("19:00:00");
		request.setEndTime("21:00:00");
		request.setHalfField(0);
		request.setPhone(card.getPhone());
		request.setCardNumber(card.getCardName());
		request.setCheckCode(card.getCheckCode());
		request.setPayStyle(2);
		GymOrder paid = RestClient.getGymApiService().bookGym(DidaLoginUtils.getToken(), 2, request)
				.toBlocking().first().getItem();

		// as the order list opens it
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
						.putExtra("param_order_id", paid.getId())).setup().get();
		// Waits for the gym name, then reads the whole window for the internal order number, the
		// times, the field, and the gym's address and phone.
		Screens.waitUntil(() -> text(details, R.id.tvGymName).equals("朝阳体育馆"));
		String shown = Screens.text(details.getWindow().getDecorView());
		assertTrue(shown, shown.contains(paid.getOrder_internal_no()) && shown.contains("19:00-21:00")
				&& shown.contains("2号场 全场") && shown.contains("北京市朝阳区工体北路1号") && shown.contains("010-60000001"));

		details.findViewById(R.id.ivPhone).performClick();
		// Robolectric records each started activity instead of running it. getNextStartedActivity
		// takes them in order, so each check reads the Intent of the tap just made.
		Intent dial = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000001", dial.getDataString());

		details.findViewById(R.id.ivNav).performClick();
		Intent nav = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
		// The navigation screen receives the whole Gym as a Serializable extra, and its latitude
		// is compared within 0.0001.
		assertEquals(39.93, ((Gym) nav.getSerializableExtra("param_destination_gym")).getLatitude(), 0.0001);

		details.findViewById(R.id.ivGymDetail).performClick();
		Intent gym = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(GymDetailsActivity.class.getName(), gym.getComponent().getClassName());
		assertEquals(1L, gym.getLongExtra("param_gym_id", -1));

		details.findViewById(R.id.llCreateNewGame).performClick();
		// The create-game entry opens a choice dialog. Item 0 leads to TodayGameActivity with a
		// Game prefilled from the booking's gym, date and start time.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent create = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(TodayGameActivity.class.getName(), create.getComponent().getClassName());
		Game game = (Game) create.getSerializableExtra("param_game_instance");
		assertEquals(1L, game.getGymId());
		assertEquals(day(3), game.getBeginDate());
		assertEquals("19:00:00", game.getBeginTime());
	}

	// ---- helpers

	/** The booking screen as the gym page opens it: the gym's day tile at the index, once the slots are shown. */
	static BookFieldActivity openBooking(long gymId, int dayIndex) {
		// Opens the gym page as its callers do, with the gym id and sports type 0.
		GymDetailsActivity gym = Robolectric.buildActivity(GymDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GymDetailsActivity.class)
						.putExtra("param_gym_id", gymId).putExtra("param_sports_type", 0)).setup().get();
		ViewGroup days = (ViewGroup) gym.findViewById(R.id.lvGames).findViewById(R.id.llFieldList);
		// Waits until all seven day tiles are shown. The first test expects dayIndex 1 to book the
		// day that day(1) gives.
		Screens.waitUntil(() -> days.getChildCount() == 7);
		days.getChildAt(dayIndex).performClick();
		BookFieldActivity book = Screens.next(gym, BookFieldActivity.class);
		ViewGroup hours = (ViewGroup) book.findViewById(R.id.llFieldHours);
		// Returns only once the slot grid has rows, so cell can be called straight away.
		Screens.waitUntil(() -> hours.getChildCount() > 0);
		return book;
	}

	static TextView cell(BookFieldActivity book, int row, int field) {
		ViewGroup rows = (ViewGroup) book.findViewById(R.id.llFieldHours);
		// Each child of llFieldHours is a row, and a row's children are the field columns. An
		// out-of-range row makes getChildAt return null, so the cast call throws.
		return (TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(field);
	}

	/** 半场 is the last choice on weekdays (全场, 半场) and the only one at weekends. */
	private static int lastItem() {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The last entry's index: 1 when the dialog offers two choices, 0 when it offers one.
		return items.getAdapter().getCount() - 1;
	}

	/** Submits the picked slots, confirms, and returns the pay screen the order opens. */
	static PayActivity submit(BookFieldActivity book) {
		book.findViewById(R.id.llSubmitOrder).performClick();
		// The confirm dialog's OK sends the order, and Screens.next returns the activity it
		// starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		return Screens.next(book, PayActivity.class);
	}

	private static void payByWallet(PayActivity pay) {
		pay.findViewById(R.id.llPay).performClick();
		// Opens the pay-method dialog and picks the wallet.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_pay_wallet).performClick();
	}

	private static void enterPayPassword(PayActivity pay, String password) {
		payByWallet(pay);
		// The password dialog is awaited because it is not there right after the tap. The view
		// check also makes sure the latest dialog is the password one, not an earlier confirm
		// dialog.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_password) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_password)).setText(password);
		dialog.findViewById(R.id.tvOkBtn).performClick();
	}

	/** The message of the latest confirm dialog, or null. */
	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null for no dialog, a closed dialog, or one without a message view. Polling
		// callers can then compare with equals without a null check.
		if (d == null || !d.isShowing() || d.findViewById(R.id.tvMsg) == null) {
			return null;
		}
		return ((TextView) d.findViewById(R.id.tvMsg)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static GymOrder order(long id) {
		// Fetched without a token, so any order id can be read.
		return RestClient.getGymApiService().getGymOrder(id).toBlocking().first().getItem();
	}

	/** My membership card at the gym, as the booking screen reads it. */
	static MembershipCard card(long gymId) {
		// Uses the current login's token, so the result is the logged-in user's card at that gym.
		return RestClient.getGymApiService().getGymMembership(DidaLoginUtils.getToken(), gymId)
				.toBlocking().first().getItem();
	}

	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		// add rolls over month and year ends: adding 3 on the 30th of a 31-day month gives the 2nd
		// of the next. Locale.US keeps the digits ASCII, matching the date strings the orders and
		// games carry.
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}
