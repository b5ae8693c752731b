/*
 * Exercises the wallet reached from the "me" page under Robolectric against the server: balance,
 * income and expense log, withdrawal, binding a withdraw account, and setting, changing and
 * recovering the pay password. Each test registers a new phone, then prepares state through
 * RestClient and ServerAdmin with blocking calls: top-ups, pay password, bound account, booking.
 * Only after that does it open the screen under test, either through Screens.next or by building
 * the activity with the extras the wallet would pass. Verification codes are read back from the
 * server with ServerAdmin.verifyCode, type 3 in the binding flows and type 4 in recovery. Several
 * helpers here are package-private so other tests can reuse them.
 */
package com.lannovik.dida.droid.ui.me;

import static com.lannovik.dida.droid.Session.newPhone;
import static com.lannovik.dida.droid.Session.registerAndLogIn;
import static com.lannovik.dida.droid.ui.me.MeJobsTest.shown;
import static com.lannovik.dida.droid.ui.me.MeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.activity.BindAccountActivity;
import com.lannovik.dida.droid.activity.ChangePayPasswordActivity;
import com.lannovik.dida.droid.activity.ConsumptionDetailActivity;
import com.lannovik.dida.droid.activity.FindPayPasswordActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.OrderDetailsActivity;
import com.lannovik.dida.droid.activity.PayPasswordActivity;
import com.lannovik.dida.droid.activity.ResetPayPasswordActivity;
import com.lannovik.dida.droid.activity.WalletDescriptionActivity;
import com.lannovik.dida.droid.activity.WalletSettingActivity;
import com.lannovik.dida.droid.activity.WithDrawActivity;
import com.lannovik.dida.droid.bean.ConsumptionDetail;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestBindAccount;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.rest.model.RequestPaybyWallet;
import com.lannovik.dida.droid.rest.model.RequestSetPayPassword;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** "Me" → 钱包: balance, log, withdraw, withdraw account, pay password, help. */
@RunWith(DidaTestRunner.class)
public class WalletJobsTest {

	// The wallet from the "me" page shows what the server holds for me.
	@Test
	public void walletShowsMyBalance() throws Exception {
		registerAndLogIn(newPhone());
		// 88.5 is chosen so the balance text shows a decimal, "88.5元".
		ServerAdmin.topUp(me().getId(), 88.5);
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_wallet).performClick();
		WalletActivity wallet = Screens.next(main, WalletActivity.class);
		Screens.waitUntil(() -> text(root(wallet), R.id.tv_account_balance).equals("账户余额：88.5元"));
		// Nothing is pending for a new user, so the settled amount reads 0.0.
		assertEquals("待结算：0.0元", text(root(wallet), R.id.tv_settled_amount));
	}

	// The income and expense log, newest first; a field booking's line opens its order.
	@Test
	public void logListsMyLinesAndOpensTheOrder() throws Exception {
		registerAndLogIn(newPhone());
		ServerAdmin.topUp(me().getId(), 200);
		setPayPassword("135790");
		// Books field 3 five days ahead, then pays it by wallet over the API, so the log holds
		// exactly two lines: this payment and the 200 top-up.
		GymOrder order = book(3, 5, "20:00:00", "21:00:00");
		RequestPaybyWallet pay = new RequestPaybyWallet();
		pay.setPassword(DidaSecurityUtils.encryptSha("135790"));
		RestClient.getWalletApiService(DidaLoginUtils.getToken()).payOrderByWallet(order.getId(), pay).toBlocking().first();

		WalletActivity wallet = openWallet();
		wallet.findViewById(R.id.ll_consumption_detail).performClick();
		ConsumptionDetailActivity log = Screens.next(wallet, ConsumptionDetailActivity.class);
		ListView list = (ListView) log.findViewById(R.id.lv_consumption_detail);
		Screens.waitUntil(() -> list.getAdapter().getCount() == 4); // header, two lines, footer
		shown(list);
		// Newest first, so position 1 (after the header) is the payment and position 2 is the
		// earlier top-up.
		String paid = Screens.text(list.getChildAt(1));
		String topUp = Screens.text(list.getChildAt(2));
		assertTrue(paid, paid.contains("订场") && paid.contains("-￥"));
		assertTrue(topUp, topUp.contains("充值") && topUp.contains("+￥200.00"));
		// Category 1 marks the line as a field booking, the kind of line that opens its order when
		// clicked.
		assertEquals(1, ((ConsumptionDetail) list.getAdapter().getItem(1)).getCategory());
		// the first line bound again after the second (scrolling back up) still heads its month
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time).getVisibility());

		// The item id is passed as an Android click would pass it, taken from the adapter.
		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		OrderDetailsActivity details = Screens.next(log, OrderDetailsActivity.class);
		// The order screen must get the paid order's id through PARAM_ORDER_ID.
		assertEquals(order.getId(), details.getIntent().getLongExtra(OrderDetailsActivity.PARAM_ORDER_ID, 0));
	}

	// Withdraw to my bound account: more than the balance, or only a decimal point, is refused on the
	// spot, a wrong pay password by the server; a right one is taken and the wallet shows the new balance.
	@Test
	public void withdrawToTheBoundAccount() throws Exception {
		registerAndLogIn(newPhone());
		ServerAdmin.topUp(me().getId(), 100);
		setPayPassword("246810");
		// A bound account is needed before the withdraw screen accepts a submit.
		bindAccount("runner@example.com");

		WalletActivity wallet = openWallet();
		Screens.waitUntil(() -> text(root(wallet), R.id.tv_account_balance).equals("账户余额：100.0元"));
		wallet.findViewById(R.id.ll_withdraw).performClick();
		WithDrawActivity withdraw = Screens.next(wallet, WithDrawActivity.class);
		Screens.waitUntil(() -> text(root(withdraw), R.id.tv_account_name).equals("runner@example.com"));
		assertEquals("支付宝", text(root(withdraw), R.id.tv_account_type_name));
		// The withdrawable amount equals the whole 100 top-up.
		assertEquals("100.0", text(root(withdraw), R.id.tv_withdraw_amount));

		type(withdraw, R.id.et_withdraw_amount, "150");
		type(withdraw, R.id.et_password, "246810");
		withdraw.findViewById(R.id.tv_withdraw_submit).performClick();
		// 150 exceeds the 100 available, so the app refuses it at once with a toast and no
		// request.
		assertEquals("提现金额不能大于可提额度", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_withdraw_amount, ".");
		withdraw.findViewById(R.id.tv_withdraw_submit).performClick();
		// A lone "." is not a valid amount and is also refused locally.
		assertEquals("请输入正确的提现金额", ShadowToast.getTextOfLatestToast());

		type(withdraw, R.id.et_withdraw_amount, "60");
		type(withdraw, R.id.et_password, "111111");
		withdraw.findViewById(R.id.tv_withdraw_submit).performClick();
		// A wrong password is refused only by the server, so the test waits for the toast instead
		// of reading it at once.
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));

		type(withdraw, R.id.et_password, "246810");
		withdraw.findViewById(R.id.tv_withdraw_submit).performClick();
		Screens.waitUntil(withdraw::isFinishing);
		assertEquals("申请提现成功", ShadowToast.getTextOfLatestToast());
		// 100 minus the 60 withdrawn leaves 40.0, and the wallet reloads to show it.
		Screens.waitUntil(() -> text(root(wallet), R.id.tv_account_balance).equals("账户余额：40.0元"));
	}

	// Bind a withdraw account from the wallet settings with the code sent to my phone (points for the
	// first one), then change it; the settings read the newest one back from the server.
	@Test
	public void bindAndChangeTheWithdrawAccount() throws Exception {
		String phone = newPhone();
		registerAndLogIn(phone);
		WalletActivity wallet = openWallet();
		wallet.findViewById(R.id.ll_wallet_setting).performClick();
		WalletSettingActivity settings = Screens.next(wallet, WalletSettingActivity.class);
		// A new user has no account yet, so the "not bound" text shows.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_no_bind).getVisibility());

		settings.findViewById(R.id.tv_bind_account).performClick();
		// The intent is peeked so the same one can be handed to receiveResult once binding
		// finishes.
		Intent bindIntent = Shadows.shadowOf(settings).peekNextStartedActivityForResult().intent;
		BindAccountActivity bind = Screens.next(settings, BindAccountActivity.class);
		// An account in an invalid format must be rejected before any code is requested.
		type(bind, R.id.et_account, "not-an-account");
		type(bind, R.id.et_name, "张三");
		bind.findViewById(R.id.tv_get_verification).performClick();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_get_verification).getVisibility()); // refused: no code asked
		type(bind, R.id.et_account, "13911112222");
		bind.findViewById(R.id.tv_get_verification).performClick();
		// Polls the server until a type 3 code exists for the phone; hasCode turns the lookup's
		// failure into false.
		Screens.waitUntil(() -> hasCode(phone, 3));
		// Chooses a code that cannot match the server's: if the real one is "000000" it types
		// "111111", otherwise "000000".
		type(bind, R.id.et_verification_code, "000000".equals(ServerAdmin.verifyCode(phone, 3)) ? "111111" : "000000");
		bind.findViewById(R.id.tv_bind_account).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		type(bind, R.id.et_verification_code, ServerAdmin.verifyCode(phone, 3));
		bind.findViewById(R.id.tv_bind_account).performClick();
		Screens.waitUntil(bind::isFinishing);
		// The first account earns points, shown in the points popup with the server's message
		assertEquals("汗水 +20", text(ShadowToast.getLatestToast().getView(), R.id.integral_number));
		// The points popup shows the server's message for this first binding.
		assertEquals("绑定提现账户，获得20积分", text(ShadowToast.getLatestToast().getView(), R.id.integral_name));
		// Feeds the bind screen's result back to settings as Android would, after which settings
		// shows the new account.
		Shadows.shadowOf(settings).receiveResult(bindIntent, Shadows.shadowOf(bind).getResultCode(), Shadows.shadowOf(bind).getResultIntent());
		assertEquals("13911112222", text(root(settings), R.id.tv_account_name));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_change_bind_account).getVisibility());

		settings.findViewById(R.id.tv_change_bind_account).performClick();
		// The second binding replaces the first; no points popup is checked for it.
		BindAccountActivity change = Screens.next(settings, BindAccountActivity.class);
		type(change, R.id.et_account, "runner@example.com");
		type(change, R.id.et_name, "张三");
		change.findViewById(R.id.tv_get_verification).performClick();
		Screens.waitUntil(() -> hasCode(phone, 3));
		type(change, R.id.et_verification_code, ServerAdmin.verifyCode(phone, 3));
		change.findViewById(R.id.tv_bind_account).performClick();
		Screens.waitUntil(change::isFinishing);

		// the wallet's settings, opened again as the wallet opens them, show the new account
		Intent again = new Intent(wallet, WalletSettingActivity.class).putExtra(WalletActivity.PARAM_IS_WITHDRAW_ACCOUNT_BIND, true);
		// A freshly built settings screen shows the account it reads from the server, not one left
		// over from the screen used above.
		WalletSettingActivity reread = Robolectric.buildActivity(WalletSettingActivity.class, again).setup().get();
		Screens.waitUntil(() -> text(root(reread), R.id.tv_account_name).equals("runner@example.com"));
	}

	// Set the pay password from the wallet: the app's checks first, then the server keeps it and the
	// wallet, asked again, offers the change instead.
	@Test
	public void setThePayPassword() throws Exception {
		registerAndLogIn(newPhone());
		WalletActivity wallet = openWallet();
		wallet.findViewById(R.id.ll_password_settting).performClick();
		PayPasswordActivity pay = Screens.next(wallet, PayPasswordActivity.class);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_password_setting).getVisibility());
		type(pay, R.id.et_current_paypassword, "12345");
		type(pay, R.id.et_current_paypassword_again, "12345");
		pay.findViewById(R.id.tv_submit).performClick();
		// Five digits fall under the 6-16 length rule, which is checked locally.
		assertEquals("支付密码必须为6-16位", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.et_current_paypassword, "123456");
		type(pay, R.id.et_current_paypassword_again, "654321");
		pay.findViewById(R.id.tv_submit).performClick();
		// Matching length but different confirmation is the second local check.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.et_current_paypassword_again, "123456");
		pay.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(() -> "设置支付密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once a password is set the submit button is relabelled, and the link for a forgotten
		// password appears.
		assertEquals("重新设置", text(root(pay), R.id.tv_submit));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_get_paypassword).getVisibility());

		// the wallet reloaded on the app's update event (its spinner gone): the pay-password row now opens the set mode
		Screens.waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		wallet.findViewById(R.id.ll_password_settting).performClick();
		PayPasswordActivity again = Screens.next(wallet, PayPasswordActivity.class);
		// With the password already set, the wallet opens this screen without the setting fields.
		assertEquals(View.GONE, again.findViewById(R.id.ll_password_setting).getVisibility());
		assertEquals("重新设置", text(root(again), R.id.tv_submit));
	}

	// Change the pay password knowing the old one; the server refuses a wrong old one, and the old one
	// no longer pays afterwards.
	@Test
	public void changeThePayPassword() throws Exception {
		registerAndLogIn(newPhone());
		setPayPassword("112233");
		PayPasswordActivity pay = openPayPassword();
		pay.findViewById(R.id.tv_submit).performClick();
		ChangePayPasswordActivity change = Screens.next(pay, ChangePayPasswordActivity.class);
		type(change, R.id.et_original_paypassword, "999999");
		type(change, R.id.et_current_paypassword, "445566");
		type(change, R.id.et_current_paypassword_again, "445566");
		change.findViewById(R.id.tv_submit).performClick();
		// A wrong old password passes the local checks and is refused by the server.
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.et_original_paypassword, "112233");
		change.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(change::isFinishing);
		assertEquals("修改支付密码成功", ShadowToast.getTextOfLatestToast());
		// RESULT_OK tells the screen that started the change that it succeeded.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(change).getResultCode());

		// Ten yuan and a bound account let the withdraw helper submit real requests, so the server
		// itself decides which password pays.
		ServerAdmin.topUp(me().getId(), 10);
		bindAccount("13911113333");
		// The old password now fails and the new one succeeds; only the successful call takes 1
		// yuan.
		assertEquals("输入有误，请重新输入！", withdraw("13911113333", "112233"));
		assertEquals("申请提现成功", withdraw("13911113333", "445566"));
	}

	// Forgot the pay password: my bound account and the code sent to my phone, then a new password.
	@Test
	public void recoverAndResetThePayPassword() throws Exception {
		String phone = newPhone();
		registerAndLogIn(phone);
		setPayPassword("778899");
		bindAccount("13911114444");
		ServerAdmin.topUp(me().getId(), 10);
		PayPasswordActivity pay = openPayPassword();
		pay.findViewById(R.id.tv_get_paypassword).performClick();
		FindPayPasswordActivity find = Screens.next(pay, FindPayPasswordActivity.class);
		// The phone is masked as its first three digits, four stars, then the digits from index 7;
		// for an 11-digit phone "13712345678" that gives "137****5678".
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(root(find), R.id.tv_phone));
		// An account other than the bound one is refused by the server even with a valid code.
		type(find, R.id.et_pay_account, "13911119999");
		find.findViewById(R.id.tv_get_verification).performClick();
		Screens.waitUntil(() -> hasCode(phone, 4));
		type(find, R.id.et_validate_code, ServerAdmin.verifyCode(phone, 4));
		find.findViewById(R.id.tv_confirm).performClick();
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(ShadowToast.getTextOfLatestToast())); // not my account

		type(find, R.id.et_pay_account, "13911114444");
		find.findViewById(R.id.tv_confirm).performClick();
		ResetPayPasswordActivity reset = Screens.next(find, ResetPayPasswordActivity.class);
		type(reset, R.id.et_current_paypassword, "101010");
		type(reset, R.id.et_current_paypassword_again, "101010");
		reset.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(reset::isFinishing);
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		// The reset password must now pay a real withdrawal.
		assertEquals("申请提现成功", withdraw("13911114444", "101010"));
	}

	// The wallet's help is the server's rules page.
	@Test
	public void walletHelpShowsTheRules() throws Exception {
		registerAndLogIn(newPhone());
		WalletActivity wallet = openWallet();
		wallet.findViewById(R.id.iv_description).performClick();
		WalletDescriptionActivity help = Screens.next(wallet, WalletDescriptionActivity.class);
		// The help page URL is built from the dida.baseUrl property.
		String url = Shadows.shadowOf((WebView) help.findViewById(R.id.wv_description)).getLastLoadedUrl();
		assertEquals(System.getProperty("dida.baseUrl") + "/dida-wallet-rules.html", url);
		// The page is fetched directly to check that the server serves the rules text.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("钱包规则"));
		}
	}

	// ---- helpers ----

	/** The wallet, started as the "me" page starts it. */
	private static WalletActivity openWallet() {
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)).setup().get();
		// Waits until the balance text is non-empty, taken as the wallet's data having loaded.
		Screens.waitUntil(() -> text(root(wallet), R.id.tv_account_balance).length() > 0);
		return wallet;
	}

	/** The pay-password screen, started as the wallet starts it once the password is set. */
	private static PayPasswordActivity openPayPassword() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayPasswordActivity.class)
				.putExtra(WalletActivity.PARAM_IS_WITHDRAW_PASSWORD_SET, true);
		return Robolectric.buildActivity(PayPasswordActivity.class, intent).setup().get();
	}

	/** Withdraws 1 yuan with the password through the withdraw screen as the wallet opens it; the answer shown. */
	private static String withdraw(String account, String password) {
		// The extras say the account is bound, 10.0 is settled and a password is set, so the local
		// checks pass for the 1 yuan typed below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class)
				.putExtra(WalletActivity.PARAM_IS_WITHDRAW_ACCOUNT_BIND, true)
				.putExtra(WalletActivity.PARAM_WALLET_SETTLED_BALANCE, 10.0)
				.putExtra(WalletActivity.PARAM_IS_WITHDRAW_PASSWORD_SET, true);
		WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
		// The screen loads the bound account itself; waiting for it keeps the submit from racing
		// that load.
		Screens.waitUntil(() -> text(root(withdraw), R.id.tv_account_name).equals(account));
		type(withdraw, R.id.et_withdraw_amount, "1");
		type(withdraw, R.id.et_password, password);
		// Clearing earlier toasts makes the following wait end only on this submission's answer,
		// whether success or refusal.
		ShadowToast.reset();
		withdraw.findViewById(R.id.tv_withdraw_submit).performClick();
		Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static Contact me() {
		// The logged-in user's Contact, stored in SPUtil under "1021"; tests take the user id and
		// phone from it.
		return SPUtil.getObject("1021", Contact.class);
	}

	/**
	 * Any exception from the lookup means no code yet, which lets the method serve as a polling
	 * condition.
	 */
	private static boolean hasCode(String phone, int type) {
		try {
			ServerAdmin.verifyCode(phone, type);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static void setPayPassword(String password) {
		RequestSetPayPassword request = new RequestSetPayPassword();
		// Password and confirmation carry the same SHA, so the server's match check passes.
		request.setPassword(DidaSecurityUtils.encryptSha(password));
		request.setPassConfirm(DidaSecurityUtils.encryptSha(password));
		RestClient.getWalletApiService(DidaLoginUtils.getToken()).setPayPassword(request).toBlocking().first();
	}

	/** Binds an Alipay account with a code sent to my phone, as the bind screen does. */
	static void bindAccount(String account) throws Exception {
		// The code is sent to the logged-in user's phone, not to the account being bound.
		String phone = me().getPhone();
		RequestVerifyCode code = new RequestVerifyCode();
		code.setCellphone(phone);
		code.setVerifyType(3);
		// The code must be requested first, because the server reads it back only after that.
		RestClient.getUserApiService().requestVerifyCode(DidaLoginUtils.getToken(), code).toBlocking().first();
		RequestBindAccount request = new RequestBindAccount();
		request.setAccount(account);
		request.setRealName("张三");
		// Reads back the type 3 code the request above produced.
		request.setVerifyCode(ServerAdmin.verifyCode(phone, 3));
		RestClient.getWalletApiService(DidaLoginUtils.getToken()).bindAccount(request).toBlocking().first();
	}

	/** An unpaid booking on the field, days from today, made as the booking screen makes it. */
	private static GymOrder book(long fieldId, int days, String begin, String end) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// No phone, card or pay style is set, so the booking stays unpaid until the wallet pays
		// it.
		RequestOrder request = new RequestOrder();
		// Calendar rolls past the month's end, and Locale.US keeps the date digits ASCII in
		// yyyy-MM-dd.
		request.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()));
		request.setBeginTime(begin);
		request.setEndTime(end);
		return RestClient.getGymApiService().bookGym(DidaLoginUtils.getToken(), fieldId, request)
				.toBlocking().first().getItem();
	}
}
