/*
 * Creates fresh accounts and clubs over HTTP against the server at the dida.baseUrl property, logs
 * in through Session, then drives MatchDetailActivity and SignUpActivity for match 1. newManager
 * seeds the data, post sends the raw requests, openMatch waits until a detail screen has loaded,
 * and clickCommit waits for either a validation toast or the server's reply. The form's checks are
 * passed in order until the server stores the registration. Both payment routes end unpaid, and a
 * freshly opened detail screen confirms this from the server's state. Reopening the registration
 * shows the stored team and contact.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.ui.match.MatchDetailActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A team manager signs a team up for a match and pays the fee: the pay stand-ins answer unpaid. */
@RunWith(DidaTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MatchSignUpJobsTest {

	/**
	 * Registration sends this password hashed by DidaSecurityUtils.encryptSha, while Session.logIn
	 * is given it as typed.
	 */
	private static final String PASSWORD = "123456";

	/** A new user who manages clubs of these names, logged in through the app. */
	private static void newManager(String phone, String... clubs) throws Exception {
		// The verification code is read from the response's item.verifyCode and goes straight into
		// the registration request.
		String code = post("/profiles.apps/api/verifycode", "application/json", null,
				"{\"cellphone\":\"" + phone + "\",\"verifyType\":0}").getAsJsonObject("item").get("verifyCode").getAsString();
		post("/profiles.apps/api/appuserregister", "application/json", null, "{\"cellphone\":\"" + phone
				+ "\",\"password\":\"" + DidaSecurityUtils.encryptSha(PASSWORD) + "\",\"verifyCode\":\"" + code + "\"}");
		Session.logIn(phone, PASSWORD);
		// a new account's login goes on to its profile form: not part of these jobs
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		for (String club : clubs) {
			// One multipart field, name, with the boundary XX that the Content-Type declares; the
			// token makes the new user the club's manager.
			post("/community.apps/api/club", "multipart/form-data; boundary=XX", DidaLoginUtils.getToken(),
					"--XX\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n" + club + "\r\n--XX--\r\n");
		}
	}

	private static JsonObject post(String path, String type, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", type);
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		// Must be set before getOutputStream so the connection sends a request body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code before getInputStream turns a non-200 reply into an assertion
		// naming the path, not an IOException.
		assertEquals(path, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// The whole reply is decoded as UTF-8 and must be a JSON object; newManager reads
			// item.verifyCode from it.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static String phone() {
		// The prefix 139 is followed by eight digits taken from a microsecond clock: nanoTime
		// 123456789012345 becomes 123456789012, then 56789012, giving 13956789012.
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Match 1's detail as the match list opens it, once it shows the match and the bar's label. */
	private static MatchDetailActivity openMatch(String bar) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class);
		intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID, "1");
		MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
		// Waits for both a non-empty title and the expected bar label, so the match and this
		// user's registration state have both loaded.
		Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_title)).length() > 0
				&& bar.equals(((TextView) detail.findViewById(R.id.match_sign_up)).getText().toString()));
		return detail;
	}

	private static String text(SignUpActivity signUp, int id) {
		return ((TextView) signUp.findViewById(id)).getText().toString();
	}

	private static void type(SignUpActivity signUp, int id, String text) {
		((EditText) signUp.findViewById(id)).setText(text);
	}

	private static void clickCommit(SignUpActivity signUp) {
		// Counting toasts before the click lets the wait notice a new toast even when its text
		// repeats an earlier one.
		int toasts = ShadowToast.shownToastCount();
		signUp.findViewById(R.id.commit).performClick();
		// the app's own check (a toast), or the server's sign-up (the button then offers the payment)
		Screens.waitUntil(() -> ShadowToast.shownToastCount() > toasts || "已报名，立即支付".equals(text(signUp, R.id.commit)));
	}

	/** From match 1's bar "报名" to the sign-up form. */
	private static SignUpActivity openSignUp() {
		MatchDetailActivity detail = openMatch("报名");
		assertEquals("报名", ((TextView) detail.findViewById(R.id.match_sign_up)).getText().toString());
		detail.findViewById(R.id.match_sign_up_layout).performClick();
		SignUpActivity signUp = Screens.next(detail, SignUpActivity.class);
		Screens.settle();
		return signUp;
	}

	private static void fillContact(SignUpActivity signUp) {
		type(signUp, R.id.contacts_name, "赵经理");
		type(signUp, R.id.contacts_duties, "领队");
		type(signUp, R.id.contacts_phone, "13912345678");
	}

	// Pick one of my managed teams, sign it up; the registration waits for its fee.
	@Test
	public void signUpWithMyManagedTeam() throws Exception {
		// A suffix from the clock keeps the club names distinct between runs, so the list checks
		// below find this user's clubs.
		String suffix = String.valueOf(System.nanoTime() % 1000000);
		newManager(phone(), "蓝鲸队" + suffix, "白鹭队" + suffix);
		SignUpActivity signUp = openSignUp();
		assertEquals("2016城市篮球联赛", text(signUp, R.id.match_title));
		assertEquals("500元/每队", text(signUp, R.id.sign_up_money));
		assertEquals("报名并缴费（共计800元）", text(signUp, R.id.commit));

		// An empty form stops at the first check, the contact name.
		clickCommit(signUp);
		assertEquals("请输入联系人名称", ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.contacts_name, "赵经理");
		type(signUp, R.id.contacts_duties, "领队");
		// A five-digit number fails the phone check; the 11-digit number typed next passes it, and
		// the form then stops at the team check.
		type(signUp, R.id.contacts_phone, "12345");
		clickCommit(signUp);
		assertEquals("请输入正确输入联系人电话", ShadowToast.getTextOfLatestToast());
		type(signUp, R.id.contacts_phone, "13912345678");
		clickCommit(signUp);
		assertEquals("请选择参赛队伍", ShadowToast.getTextOfLatestToast());

		// two managed teams: the picker lists them
		signUp.findViewById(R.id.choose_club).performClick();
		MyMangerClubActivity picker = Screens.next(signUp, MyMangerClubActivity.class);
		ListView clubs = (ListView) picker.findViewById(R.id.lv_club);
		String listed = Screens.text(clubs);
		assertTrue(listed, listed.contains("蓝鲸队" + suffix) && listed.contains("白鹭队" + suffix));
		// Only the visible rows are children, so the index found is used as the row view's
		// position and also passed as the id.
		int position = -1;
		for (int i = 0; i < clubs.getChildCount(); i++) {
			if (Screens.text(clubs.getChildAt(i)).contains("白鹭队" + suffix)) {
				position = i;
			}
		}
		clubs.performItemClick(clubs.getChildAt(position), position, position);
		ShadowActivity shownPicker = Shadows.shadowOf(picker);
		assertTrue(picker.isFinishing());
		// The picker's result is handed over by the test itself: signUp's pending request is
		// answered with the picker's result code and intent.
		Intent request = Shadows.shadowOf(signUp).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(signUp).receiveResult(request, shownPicker.getResultCode(), shownPicker.getResultIntent());
		assertEquals("白鹭队" + suffix, text(signUp, R.id.choose_club));

		// With every check passed, the server stores the registration; the pay dialog opens and
		// the button changes.
		clickCommit(signUp);
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		assertEquals("已报名，立即支付", text(signUp, R.id.commit));
		// Cancelling the dialog keeps the registration, and the button still offers payment.
		pay.findViewById(R.id.iv_pay_cancel).performClick();
		clickCommit(signUp); // pays the new registration from the same screen
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_wechat).performClick();
		// Choosing WeChat must start WXPayEntryActivity; Screens.next fails if it does not.
		Screens.next(signUp, WXPayEntryActivity.class);

		// the registration is stored: the detail says unpaid and opens it
		MatchDetailActivity detail = openMatch("未付款");
		assertEquals("未付款", ((TextView) detail.findViewById(R.id.match_sign_up)).getText().toString());
		detail.findViewById(R.id.match_sign_up_layout).performClick();
		SignUpActivity mine = Screens.next(detail, SignUpActivity.class);
		Screens.waitUntil(() -> !"提交".equals(text(mine, R.id.commit))); // the registration loaded
		assertEquals("白鹭队" + suffix, text(mine, R.id.choose_club));
		assertEquals("赵经理", text(mine, R.id.contacts_name));
		assertEquals("已报名，立即支付", text(mine, R.id.commit));
	}

	// The fee through Alipay (no SDK: fails) and WeChat (the stand-in answers unpaid); it stays unpaid.
	@Test
	public void registrationFeeStaysUnpaidWithAlipayAndWeChat() throws Exception {
		// The clock suffix keeps this club's name distinct between runs.
		String club = "海燕队" + (System.nanoTime() % 1000000);
		newManager(phone(), club);
		SignUpActivity signUp = openSignUp();
		fillContact(signUp);
		signUp.findViewById(R.id.choose_club).performClick(); // one managed team: taken at once
		Screens.waitUntil(() -> !"选择俱乐部".equals(text(signUp, R.id.choose_club)));
		assertEquals(club, text(signUp, R.id.choose_club));
		// the agreement box starts ticked; a tap unticks it and the sign-up waits for it
		ImageView agreed = (ImageView) signUp.findViewById(R.id.check_box);
		// The drawable is identified by the resource it was created from; the ticked icon is the
		// starting state.
		assertEquals(R.drawable.icon_check_2, Shadows.shadowOf(agreed.getDrawable()).getCreatedFromResId());
		agreed.performClick();
		clickCommit(signUp);
		assertEquals("请仔细阅读参赛协议并同意", ShadowToast.getTextOfLatestToast());
		// The second tap ticks the box again, so the next commit passes every check and opens the
		// pay dialog.
		agreed.performClick();
		clickCommit(signUp);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_alipay).performClick();
		// The wait ends only on the failure toast.
		Screens.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		MatchDetailActivity detail = openMatch("未付款");
		assertEquals("未付款", ((TextView) detail.findViewById(R.id.match_sign_up)).getText().toString());
		detail.findViewById(R.id.match_sign_up_layout).performClick();
		SignUpActivity mine = Screens.next(detail, SignUpActivity.class);
		Screens.waitUntil(() -> !"提交".equals(text(mine, R.id.commit))); // the registration loaded
		// For a loaded, unpaid registration, commit goes straight to the pay dialog.
		clickCommit(mine);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_wechat).performClick();
		Screens.next(mine, WXPayEntryActivity.class); // the stand-in's answer: not paid
		Screens.settle();
		assertTrue(ShadowToast.showedToast("已取消")); // SignUpActivity's answer to the pay result
		assertEquals("已报名，立即支付", text(mine, R.id.commit));

		// A third detail screen, loaded after the WeChat attempt, still shows the registration as
		// unpaid.
		assertEquals("未付款", ((TextView) openMatch("未付款").findViewById(R.id.match_sign_up)).getText().toString());
	}
}
