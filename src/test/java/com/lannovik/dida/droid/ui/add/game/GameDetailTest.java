/*
 * Drives the pick-up game detail screens end to end against a live server: each test logs in the
 * seeded creator, makes a game through the app's form with GameSteps, switches to a new user where
 * needed, then acts on GameListDetailsActivity or TodayGameDetailActivity and checks the labels
 * the server's answers produce. Helpers at the end open the today-game detail as a push, run the
 * wallet payment choice and type into the pay-password box. Two pieces of shared state, the
 * device-location system property and the server clock offset, are reset after every test.
 */
package com.lannovik.dida.droid.ui.add.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;

import com.lannovik.dida.droid.ConversationActivity;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.lannovik.dida.droid.activity.GameMemberActivity;
import com.lannovik.dida.droid.activity.NavActivity;
import com.lannovik.dida.droid.activity.PayDescribeActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.activity.TodayGameDetailActivity;
import com.lannovik.dida.droid.activity.PayPasswordActivity;
import com.lannovik.dida.droid.ui.me.WalletActivity;
import com.lannovik.dida.droid.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A pick-up game's detail: joining, the group chat, members, quitting, cancelling, the unpaid rule, paying. */
@RunWith(DidaTestRunner.class)
public class GameDetailTest {

	/**
	 * Both the location property and the server's clock offset live beyond one test (the JVM and
	 * the server), so leaving either set would shift later tests' locations or rule timings.
	 */
	@After
	public void tearDown() throws Exception {
		GameSteps.clearLocation();
		GameSteps.serverClockAhead(0);
	}

	// Another player joins from the detail (count and members' portraits follow), opens the game's
	// group chat, quits; the creator cancels the game.
	@Test
	public void joinChatQuitAndCancel() throws Exception {
		// The seeded account creates the game; a newly registered user then plays the other side,
		// so the detail shows the joining controls rather than the creator's.
		GameSteps.logIn(Session.SEED_PHONE);
		// Limit 5 and fee 0: the count reads "已报1人／需5人" because the creator is counted as the
		// first player.
		long id = GameSteps.pickupGame("海淀篮球公园", "详情局", 5, 0);

		GameSteps.newUserLoggedIn();
		GameListDetailsActivity detail = GameSteps.openDetail(id);
		assertTrue(Screens.text(detail.getWindow().getDecorView()).contains("已报1人／需5人"));
		GameSteps.join(detail);
		// Joining raises the count from 1 to 2 of 5; the second portrait slot then becomes visible
		// once the member list arrives.
		assertEquals("已报2人／需5人", GameSteps.text(detail, R.id.game_details_people_number));
		Screens.waitUntil(() -> detail.findViewById(R.id.game_details_people_simple_view_2).getVisibility() == View.VISIBLE);

		detail.findViewById(R.id.game_details_talk).performClick();
		ConversationActivity chat = GameSteps.nextChat(detail);
		// The chat's target is the game id prefixed with "act", so a game with id 42 opens
		// conversation "act42"; the title is the game's name.
		assertEquals("act" + id, chat.getIntent().getData().getQueryParameter("targetId"));
		assertEquals("详情局", chat.getIntent().getData().getQueryParameter("title"));
		chat.finish();

		// For a player the exit entry quits; after the confirm the count drops back to 1 and the
		// button offers joining again.
		GameSteps.more(detail, R.id.popup_game_more_exit);
		GameSteps.confirm();
		Screens.waitUntil(() -> "已报1人／需5人".equals(GameSteps.text(detail, R.id.game_details_people_number)));
		assertEquals("加入球局", GameSteps.text(detail, R.id.game_details_add_game_text));

		// Logged in as the creator, the same menu entry cancels the whole game instead of
		// quitting, and the state line then reads "球局已取消".
		GameSteps.logIn(Session.SEED_PHONE);
		GameListDetailsActivity mine = GameSteps.openDetail(id);
		assertEquals("编辑球局", GameSteps.text(mine, R.id.game_details_add_game_text));
		GameSteps.more(mine, R.id.popup_game_more_exit);
		GameSteps.confirm();
		Screens.waitUntil(() -> "球局已取消".equals(GameSteps.text(mine, R.id.game_details_state_off)));
	}

	// The creator sees the players from the detail and removes one; the detail counts one less.
	@Test
	public void membersListAndKick() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		// Limit 0 leaves the players field empty, which the detail shows as "不限制人数".
		long id = GameSteps.pickupGame("海淀篮球公园", "成员局", 0, 0);
		GameSteps.newUserLoggedIn();
		String player = GameSteps.myName();
		GameSteps.join(GameSteps.openDetail(id));

		GameSteps.logIn(Session.SEED_PHONE);
		GameListDetailsActivity detail = GameSteps.openDetail(id);
		assertEquals("已报2人／不限制人数", GameSteps.text(detail, R.id.game_details_people_number));
		detail.findViewById(R.id.game_details_people).performClick();
		// Tapping the people area opens the member list; its rows load asynchronously, hence the
		// wait for the creator's row.
		GameMemberActivity members = Screens.next(detail, GameMemberActivity.class);
		ListView list = (ListView) members.findViewById(R.id.lvGameMember);
		Screens.waitUntil(() -> GameSteps.rowOf(list, "王教练") >= 0);
		String rows = GameSteps.rows(list);
		assertTrue(rows, rows.contains("王教练") && rows.contains(player));
		// Manage mode shows each row's check area; the player's row is checked, then kicked.
		members.findViewById(R.id.tv_manage).performClick();
		GameSteps.clickInRow(list, player, R.id.check_layout);
		members.findViewById(R.id.tv_kick).performClick();
		// Both conditions are needed: an empty list would also lack the player's row, so the
		// creator's row must still be present.
		Screens.waitUntil(() -> GameSteps.rowOf(list, player) < 0 && GameSteps.rowOf(list, "王教练") >= 0);
		Screens.waitUntil(() -> "已报1人／不限制人数".equals(GameSteps.text(detail, R.id.game_details_people_number)));
	}

	// Kick the unpaid: a player who joined a paying game sees the time left to pay; 15 minutes later
	// (the server's clock moved on) opening the game frees the place.
	@Test
	public void unpaidPlayerLosesThePlace() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		// Limit 10 and fee 30 make a paying game, so a joiner is left owing the fee.
		long id = GameSteps.pickupGame("朝阳体育馆", "收费局", 10, 30);
		GameSteps.newUserLoggedIn();
		GameListDetailsActivity detail = GameSteps.openDetail(id);
		GameSteps.join(detail);
		assertEquals("立即支付", GameSteps.text(detail, R.id.game_details_add_game_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.game_details_pay_time_head).getVisibility());
		// The countdown reads 14 or 15 minutes depending on how many seconds passed between
		// joining and reading it.
		assertTrue(GameSteps.text(detail, R.id.game_details_pay_time), GameSteps.text(detail, R.id.game_details_pay_time).matches("1[45]分\\d+秒后未支付的队员将被移出"));
		detail.finish();

		// Sixteen minutes is past the fifteen-minute window shown in the countdown.
		GameSteps.serverClockAhead(16 * 60 * 1000L);
		// Per the test's rule, opening the game after the window is what frees the place; the
		// second open reads the state that results.
		GameSteps.openDetail(id).finish();
		GameListDetailsActivity again = GameSteps.openDetail(id);
		assertEquals("加入球局", GameSteps.text(again, R.id.game_details_add_game_text));
		// Back to only the creator: 1 of 10.
		assertEquals("已报1人／需10人", GameSteps.text(again, R.id.game_details_people_number));
	}

	// Paying from the wallet: too little money is refused, then no pay password is refused; with money put in and
	// the pay password set on the app's own screen, a wrong password is refused by the server and the
	// right one pays: I am marked paid and the fee leaves my wallet.
	@Test
	public void payTheFeeFromTheWallet() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.pickupGame("朝阳体育馆", "钱包付费局", 10, 30);
		long me = GameSteps.newUserLoggedIn();
		GameListDetailsActivity detail = GameSteps.openDetail(id);
		GameSteps.join(detail);

		// The new account's wallet is empty, so paying the 30 fails with a toast.
		payByWallet(detail);
		assertEquals("钱包支付失败", GameSteps.toast());

		// After a top-up of 100 the balance covers the fee, and the refusal becomes a request to
		// set a pay password first.
		ServerAdmin.topUp(me, 100);
		payByWallet(detail);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("请先设置支付密码", ((android.widget.TextView) ask.findViewById(R.id.tvMsg)).getText().toString());
		ask.dismiss();

		Intent toPassword = new Intent(RuntimeEnvironment.getApplication(), PayPasswordActivity.class);
		// The extra says no pay password is set yet, so the screen asks for a new one, entered
		// twice.
		toPassword.putExtra(WalletActivity.PARAM_IS_WITHDRAW_PASSWORD_SET, false);
		PayPasswordActivity password = Robolectric.buildActivity(PayPasswordActivity.class, toPassword).setup().get();
		((EditText) password.findViewById(R.id.et_current_paypassword)).setText("135790");
		((EditText) password.findViewById(R.id.et_current_paypassword_again)).setText("135790");
		password.findViewById(R.id.tv_submit).performClick();
		Screens.waitUntil(() -> "设置支付密码成功".equals(GameSteps.toast()));

		payByWallet(detail);
		// A wrong password is refused by the server and the game stays unpaid ("立即支付" remains).
		typePayPassword("111111");
		Screens.waitUntil(() -> "输入有误，请重新输入！".equals(GameSteps.toast()));
		assertEquals("立即支付", GameSteps.text(detail, R.id.game_details_add_game_text));

		payByWallet(detail);
		typePayPassword("135790");
		Screens.waitUntil(() -> "已经支付".equals(GameSteps.text(detail, R.id.game_details_add_game_text)));
		assertEquals("支付成功", GameSteps.toast());

		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		Screens.waitUntil(() -> !GameSteps.text(wallet, R.id.tv_account_balance).isEmpty());
		// 100 topped up minus the 30 fee leaves 70.0 in the wallet.
		assertTrue(Screens.text(wallet.getWindow().getDecorView()), Screens.text(wallet.getWindow().getDecorView()).contains("70.0"));
	}

	// Paying with WeChat: the prepay goes to WeChat, which answers unpaid; the game stays unpaid.
	@Test
	public void weChatPayLeavesTheGameUnpaid() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.pickupGame("朝阳体育馆", "微信付费局", 10, 30);
		GameSteps.newUserLoggedIn();
		GameListDetailsActivity detail = GameSteps.openDetail(id);
		GameSteps.join(detail);
		// Resetting first makes getLastRequest reflect only this test's payment attempt.
		WXAPIStandIn.reset();

		detail.findViewById(R.id.game_details_add_game).performClick();
		Screens.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_wechat).performClick();
		WXPayEntryActivity answer = Screens.next(detail, WXPayEntryActivity.class);
		// The app must have sent a PayReq with a non-empty prepay id, which it got from the server
		// before handing off to WeChat.
		assertTrue(WXAPIStandIn.getLastRequest() instanceof PayReq);
		assertFalse(((PayReq) WXAPIStandIn.getLastRequest()).prepayId.isEmpty());
		Screens.settle();
		assertTrue(answer.isFinishing());
		assertEquals("立即支付", GameSteps.text(detail, R.id.game_details_add_game_text));
		// A freshly opened detail, which reads the server again, also shows the game as unpaid.
		assertEquals("立即支付", GameSteps.text(GameSteps.openDetail(id), R.id.game_details_add_game_text));
	}

	// A push opens the today-game detail (map variant): the game's facts, join, then the fee to pay
	// and the members from its menu.
	@Test
	public void todayGameDetailAsAPushOpensIt() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		// Limit 8 and fee 25; the fee appears after joining as "去支付25元".
		long id = GameSteps.pickupGame("水工体育中心", "推送今日局", 8, 25);
		GameSteps.newUserLoggedIn();
		String me = GameSteps.myName();
		TodayGameDetailActivity detail = openAsPush(id);
		assertEquals("推送今日局", GameSteps.text(detail, R.id.tv_game_name));
		assertEquals("水工体育中心", GameSteps.text(detail, R.id.tv_gym_name));
		assertEquals("发起人：王教练", GameSteps.text(detail, R.id.tv_creater_name));
		assertEquals("已有1人报名", GameSteps.text(detail, R.id.tv_join_count));

		detail.findViewById(R.id.ll_join_game).performClick();
		GameSteps.confirm();
		// Joining swaps the join bar for the pay bar; the join bar is GONE, not merely hidden.
		Screens.waitUntil(() -> detail.findViewById(R.id.ll_pay).getVisibility() == View.VISIBLE);
		assertEquals("去支付25元", GameSteps.text(detail, R.id.tv_pay_count));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_join_game).getVisibility());

		detail.findViewById(R.id.iv_more).performClick();
		// The menu is a PopupWindow, so it is found through the application's shadow, not through
		// the activity.
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_member).performClick();
		GameMemberActivity members = Screens.next(detail, GameMemberActivity.class);
		Screens.waitUntil(() -> GameSteps.rowOf((ListView) members.findViewById(R.id.lvGameMember), "王教练") >= 0);
		String rows = GameSteps.rows((ListView) members.findViewById(R.id.lvGameMember));
		assertTrue(rows, rows.contains("王教练") && rows.contains(me));
	}

	/** The today-game detail as a push opens it, with the device in Beijing; returns once the game is shown. */
	private static TodayGameDetailActivity openAsPush(long id) {
		// The location is set before the screen is built, so its first fix is already in place;
		// the map variant uses the device's position.
		GameSteps.locateAt(39.91, 116.36);

		Intent push = new Intent(RuntimeEnvironment.getApplication(), TodayGameDetailActivity.class);
		push.putExtra("param_game_id", id);
		// A push is started from outside any activity, which Android requires to carry
		// FLAG_ACTIVITY_NEW_TASK.
		push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TodayGameDetailActivity detail = Robolectric.buildActivity(TodayGameDetailActivity.class, push).setup().get();
		// An empty game name means the server's answer has not been shown yet.
		Screens.waitUntil(() -> !GameSteps.text(detail, R.id.tv_game_name).isEmpty());
		return detail;
	}

	// A private pick-up game, opened as a push, is labelled a private game.
	@Test
	public void todayGameDetailOfAPrivateGame() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		TodayGameActivity form = Robolectric.buildActivity(TodayGameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TodayGameActivity.class)).setup().get();
		Screens.settle();
		GameSteps.fillPickup(form, "海淀篮球公园", "私人局", 6, 0);
		form.findViewById(R.id.rl_game_type_select).performClick();
		// The first item of the game-type dialog is the one the detail later labels "私人比赛".
		org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// The game id comes from the opened detail's intent; -1 means no id was passed.
		long id = GameSteps.submitPickup(form).getIntent().getLongExtra("param_game_id", -1);
		TodayGameDetailActivity detail = openAsPush(id);
		assertEquals("私人局", GameSteps.text(detail, R.id.tv_game_name));
		assertEquals("私人比赛", GameSteps.text(detail, R.id.tv_game_type));
	}

	// From the detail's menu the payment help page (served by the server); from the detail's
	// map icon the route from where I stand to the gym, then the navigation hand-off to the map app.
	@Test
	public void payHelpAndNavigationToTheGym() throws Exception {
		GameSteps.logIn(Session.SEED_PHONE);
		long id = GameSteps.pickupGame("海淀篮球公园", "导航局", 0, 0);
		// Set before opening the detail so the route starts at 39.93, 116.45.
		GameSteps.locateAt(39.93, 116.45);
		GameListDetailsActivity detail = GameSteps.openDetail(id);

		GameSteps.more(detail, R.id.popup_game_pay_description);
		PayDescribeActivity help = Screens.next(detail, PayDescribeActivity.class);
		WebView page = (WebView) help.findViewById(R.id.wv_pay_describe);
		// The help page is loaded from the server's base URL, and the second check proves the
		// server actually serves it with HTTP 200.
		assertEquals(System.getProperty("dida.baseUrl") + "/online-pay-qa.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()).openConnection()).getResponseCode());

		// Counting the navigation requests beforehand isolates the one this tap adds from any made
		// by earlier tests.
		int before = BaiduMapNavigation.getRequests().size();
		detail.findViewById(R.id.game_details_nav).performClick();
		NavActivity nav = Screens.next(detail, NavActivity.class);
		Screens.settle();
		BaiduMap map = ((MapView) nav.findViewById(R.id.bmapView)).getMap();
		// At least one overlay on the map shows a route was drawn.
		assertFalse("no route drawn", map.getOverlays().isEmpty());
		nav.findViewById(R.id.tv_nav_go).performClick();
		assertEquals(before + 1, BaiduMapNavigation.getRequests().size());
		NaviParaOption go = BaiduMapNavigation.getRequests().get(before);
		// The start is the located device and the end is fixed at 39.98, 116.31, the end point the
		// app passes for this game's gym.
		assertEquals(39.93, go.getStartPoint().latitude, 1e-6);
		assertEquals(39.98, go.getEndPoint().latitude, 1e-6);
		assertEquals(116.31, go.getEndPoint().longitude, 1e-6);
	}

	/**
	 * Taps pay, picks the wallet in the choice dialog and waits for the wallet's answer; the
	 * button must read "立即支付" on entry.
	 */
	private static void payByWallet(GameListDetailsActivity detail) {
		assertEquals("立即支付", GameSteps.text(detail, R.id.game_details_add_game_text));
		detail.findViewById(R.id.game_details_add_game).performClick();
		Screens.settle();
		Dialog choice = ShadowDialog.getLatestDialog();
		// The toast count is captured before the tap so the wait below can tell a new toast from
		// an old one.
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		choice.findViewById(R.id.ll_pay_wallet).performClick();
		// the wallet's answer: a toast, a message box or the password box
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != choice || org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
	}

	/**
	 * Types into the latest dialog's password field and submits; the result is left to the caller
	 * to check.
	 */
	private static void typePayPassword(String password) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_password)).setText(password);
		dlg.findViewById(R.id.tvOkBtn).performClick();
		Screens.settle();
	}
}
