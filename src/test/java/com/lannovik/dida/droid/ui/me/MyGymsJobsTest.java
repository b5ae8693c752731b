/*
 * Drives the "me" section's field-order and membership-card screens under Robolectric against the
 * server reached through RestClient. Each test first shapes server state with direct blocking
 * calls: registering and logging in, booking, topping up, setting a pay password, or booking with
 * a card. It then clicks through MainTabActivity, MyGymsTabActivity and the card activities,
 * reading ListView adapters and rendered text. Orders sit on pager page 0 and cards on page 1, and
 * both lists are reached through page(). The card tests all log in as CARD_PHONE and expect the
 * server to hold exactly two cards for that phone.
 */
package com.lannovik.dida.droid.ui.me;

import static com.lannovik.dida.droid.Session.registerAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.MembershipCardActivity;
import com.lannovik.dida.droid.activity.MembershipCardDetailActivity;
import com.lannovik.dida.droid.activity.PayActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.bean.MembershipCardDetails;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.rest.model.RequestSetPayPassword;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SPUtil;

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

/** "Me" → 球馆: my field orders (pay, cancel) and my membership cards, a card's page and its log. */
@RunWith(DidaTestRunner.class)
public class MyGymsJobsTest {

	/**
	 * The card tests register and log in with this phone, and the card page must show it. The
	 * server has to already hold two cards issued to it, because openCards waits for exactly that
	 * count.
	 */
	private static final String CARD_PHONE = "13800138000";

	// My orders from the "me" page: an unpaid one is cancelled, another paid; the list reloads after each.
	@Test
	public void myOrdersCanBeCancelledAndPaid() throws Exception {
		// Builds a fresh 11-digit phone so the order list starts empty. For example,
		// 123456789012345 ns becomes 123456789012 µs, which % 100000000 reduces to 56789012,
		// giving "13756789012"; %08d zero-pads shorter remainders.
		String phone = String.format(Locale.US, "137%08d", System.nanoTime() / 1000 % 100000000L);
		registerAndLogIn(phone);
		// Two unpaid bookings for tomorrow on field 6, in slots that do not overlap; the list
		// checks below count on exactly these two.
		GymOrder toCancel = book(6, "10:00:00", "11:00:00");
		GymOrder toPay = book(6, "12:00:00", "13:00:00");
		// Tops up the wallet so the later wallet payment can go through; the logged-in user's id
		// comes from the Contact stored in SPUtil.
		ServerAdmin.topUp(SPUtil.getObject("1021", Contact.class).getId(), 500);
		// Both fields carry the same SHA of "246810", the digits typed into the pay dialog further
		// down.
		RequestSetPayPassword password = new RequestSetPayPassword();
		password.setPassword(DidaSecurityUtils.encryptSha("246810"));
		password.setPassConfirm(DidaSecurityUtils.encryptSha("246810"));
		// toBlocking().first() waits for the server's answer, so the password is in place before
		// any screen opens.
		RestClient.getWalletApiService(DidaLoginUtils.getToken()).setPayPassword(password).toBlocking().first();

		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		// Page 4 of the main tab is the "me" page once rbMe is clicked; its view is read only
		// after settling.
		Screens.page(main, 4).getView().findViewById(R.id.rlMyGyms).performClick();
		MyGymsTabActivity tab = Screens.next(main, MyGymsTabActivity.class);
		// Page 0 of the gyms tab holds the order list.
		ListView orders = (ListView) page(tab, 0).getView().findViewById(R.id.lvOrder);
		Screens.waitUntil(() -> orders.getAdapter().getCount() == 3); // two orders and the footer
		String first = Screens.text(orders.getChildAt(0));
		// The row text is passed as the assertion message, so a failure shows what the row
		// actually read.
		assertTrue(first, first.contains("浦东全民健身中心") && first.contains("待支付") && first.contains("支付订单"));

		// row() finds the cancel button by order id rather than by position, so it does not depend
		// on the list's order.
		row(orders, toCancel).findViewById(R.id.btnCancelOrder).performClick();
		// Cancelling asks for confirmation first; the dialog's OK button sends the cancel.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		// After the reload, one order plus the footer remain, and the order left must be the one
		// meant for paying.
		Screens.waitUntil(() -> orders.getAdapter().getCount() == 2 && order(orders, 0).getId() == toPay.getId());

		row(orders, toPay).findViewById(R.id.btnPayOrder).performClick();
		// Robolectric only records the started activity, so the pay intent is taken here and
		// PayActivity is built from it by hand.
		Intent payIntent = Shadows.shadowOf(tab).getNextStartedActivity();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		// llPay opens the choice of payment methods, and ll_pay_wallet picks the wallet; the
		// password dialog arrives later, so the test waits for it.
		pay.findViewById(R.id.llPay).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_pay_wallet).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_password) != null);
		Dialog enter = ShadowDialog.getLatestDialog();
		((EditText) enter.findViewById(R.id.et_password)).setText("246810");
		enter.findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null
				&& "支付成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		// The OK on the success dialog must leave RESULT_OK, which the list screen relies on to
		// reload.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());

		// the pay screen's answer comes back to the list, which reloads: the order is paid
		Shadows.shadowOf(tab).receiveResult(payIntent, Activity.RESULT_OK, null);
		// A status of 1 is the state the list then shows as 已付款.
		Screens.waitUntil(() -> orders.getAdapter().getCount() == 2 && order(orders, 0).getOrderStatus() == 1);
		String paid = Screens.text(orders.getChildAt(0));
		assertTrue(paid, paid.contains("已付款") && !paid.contains("支付订单"));
	}

	// The second page lists the membership cards issued to my phone.
	@Test
	public void myMembershipCardsAreListed() throws Exception {
		// The server returns the cards in this order, so positions 0 and 1 map to these gyms.
		ListView cards = cards(openCards());
		assertEquals("朝阳体育馆", card(cards, 0).getGymName());
		assertEquals("海淀篮球公园", card(cards, 1).getGymName());
		String first = Screens.text(cards.getChildAt(0));
		assertTrue(first, first.contains("朝阳体育馆") && first.contains("10001") && first.contains("储值卡"));
	}

	// A card's page, and changing its check code (six characters, else refused on the spot).
	@Test
	public void aCardsPageShowsItAndResetsItsCode() throws Exception {
		MyGymsTabActivity tab = openCards();
		ListView cards = cards(tab);
		// Clicks the second card (position 1, 海淀篮球公园); the server is later queried with 2 for the
		// same card.
		cards.performItemClick(cards.getChildAt(1), 1, 0);
		MembershipCardActivity page = Screens.next(tab, MembershipCardActivity.class);
		String shown = Screens.text(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("海淀篮球公园") && shown.contains(CARD_PHONE) && shown.contains("已激活"));

		// The check-code dialog reuses tvMsg as its EditText.
		page.findViewById(R.id.change_checkcode).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.tvMsg)).setText("12345");
		edit.findViewById(R.id.tvOkBtn).performClick();
		// Five characters are refused with a toast before any request, which is why no wait is
		// needed here.
		assertEquals("消费码必须为6位数字", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.tvMsg)).setText("908172");
		edit.findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("908172", ((TextView) page.findViewById(R.id.checkCode)).getText().toString());
		// Reads the card back from the server, so the new code must be stored there and not only
		// shown on the page.
		MembershipCard stored = RestClient.getGymApiService().getGymMembership(DidaLoginUtils.getToken(), 2)
				.toBlocking().first().getItem();
		assertEquals("908172", stored.getCheckCode());
	}

	// A card's consumption log: the top-up of the seed and a booking paid with the card.
	@Test
	public void aCardsConsumptionLogListsItsMovements() throws Exception {
		registerAndLogIn(CARD_PHONE);
		// Takes the card's current check code from the server rather than a constant, so the
		// booking still works after another test has changed a code.
		MembershipCard card = RestClient.getGymApiService().getGymMembership(DidaLoginUtils.getToken(), 1)
				.toBlocking().first().getItem();
		RequestOrder request = new RequestOrder();
		request.setDate(day(4));
		request.setBeginTime("20:00:00");
		request.setEndTime("21:00:00");
		request.setPhone(card.getPhone());
		request.setCardNumber(card.getCardName());
		request.setCheckCode(card.getCheckCode());
		// Pay style 2 together with card number, phone and check code makes this booking be paid
		// by the card, which adds a spending line to the card's log.
		request.setPayStyle(2);
		RestClient.getGymApiService().bookGym(DidaLoginUtils.getToken(), 2, request).toBlocking().first();

		MyGymsTabActivity tab = openCards();
		ListView cards = cards(tab);
		// Position 0 is the first card (朝阳体育馆), whose log is opened next.
		cards.performItemClick(cards.getChildAt(0), 0, 0);
		MembershipCardActivity page = Screens.next(tab, MembershipCardActivity.class);
		page.findViewById(R.id.consume_details).performClick();
		MembershipCardDetailActivity log = Screens.next(page, MembershipCardDetailActivity.class);
		ListView lines = (ListView) log.findViewById(R.id.lv_consumption_detail);
		Screens.waitUntil(() -> lines.getAdapter().getCount() > 3); // header, lines, footer
		String newest = Screens.text(lines.getChildAt(1));
		assertTrue(newest, newest.contains("订场消费") && newest.contains("-￥"));
		// the newest line bound again, twice over (as a layout pass may), still heads its month
		lines.getAdapter().getView(1, null, lines);
		assertEquals(View.VISIBLE, lines.getAdapter().getView(1, null, lines).findViewById(R.id.tv_time).getVisibility());
		boolean topUp = false;
		// Walks every adapter position, and the instanceof check skips header and footer items. If
		// several top-up lines existed, the last one decides.
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			Object item = lines.getAdapter().getItem(i);
			if (item instanceof MembershipCardDetails && "充值".equals(((MembershipCardDetails) item).getCostTypeName())) {
				topUp = ((MembershipCardDetails) item).getCost() == 500.0;
			}
		}
		assertTrue(topUp);
	}

	// ---- helpers

	/** Logged in as the cards' holder, "me" → 球馆 (as FragmentMe opens it) → the cards tab, once listed. */
	private static MyGymsTabActivity openCards() throws Exception {
		registerAndLogIn(CARD_PHONE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGymsTabActivity.class);
		MyGymsTabActivity tab = Robolectric.buildActivity(MyGymsTabActivity.class, intent).setup().get();
		// tvTab2 switches the pager to the cards page, index 1, which cards() then reads.
		tab.findViewById(R.id.tvTab2).performClick();
		Screens.settle();
		ListView cards = cards(tab);
		Screens.waitUntil(() -> cards.getAdapter().getCount() == 3); // two cards and the footer
		return tab;
	}

	private static ListView cards(MyGymsTabActivity tab) {
		return (ListView) page(tab, 1).getView().findViewById(R.id.lvGym);
	}

	private static Fragment page(MyGymsTabActivity tab, int position) {
		// FragmentPagerAdapter tags its fragments as "android:switcher:" + pager id + ":" +
		// position, so this finds the page without a reference to the adapter.
		return tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	private static MembershipCard card(ListView cards, int position) {
		return (MembershipCard) cards.getAdapter().getItem(position);
	}

	private static GymOrder order(ListView orders, int position) {
		return (GymOrder) orders.getAdapter().getItem(position);
	}

	private static View row(ListView orders, GymOrder order) {
		// Maps adapter position i to child i, which holds only while the list is scrolled to the
		// top; orders not among the visible children end in the AssertionError.
		for (int i = 0; i < orders.getChildCount(); i++) {
			Object item = orders.getAdapter().getItem(i);
			if (item instanceof GymOrder && ((GymOrder) item).getId() == order.getId()) {
				return orders.getChildAt(i);
			}
		}
		throw new AssertionError("order " + order.getId() + " not shown");
	}

	/** An unpaid booking of tomorrow on the field, made as the booking screen makes it. */
	private static GymOrder book(long fieldId, String begin, String end) {
		RequestOrder request = new RequestOrder();
		request.setDate(day(1));
		request.setBeginTime(begin);
		request.setEndTime(end);
		return RestClient.getGymApiService().bookGym(DidaLoginUtils.getToken(), fieldId, request)
				.toBlocking().first().getItem();
	}

	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		// Calendar rolls the month over, so day(1) on a month's last day gives the next month's
		// first day; Locale.US keeps the digits ASCII.
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}
}
