/*
 * End-to-end tests of the points feature under "me", run against the live server via
 * `DidaTestRunner`. Each test logs in as a fresh phone, earns points through REST calls or through
 * simulated WeChat replies, then waits for the screens to show the totals the server computes. The
 * helpers find task rows by name in the list, read the point total straight from the server and
 * replay WeChat's callback into `WXEntryActivity`. The expected numbers assume the server's
 * awards: 20 for a bound account, 10 for an invite, 5 for a share, 1 for the first sign-in.
 */
package com.lannovik.dida.droid.ui.me;

import static com.lannovik.dida.droid.Session.newPhone;
import static com.lannovik.dida.droid.Session.registerAndLogIn;
import static com.lannovik.dida.droid.ui.me.MeJobsTest.shown;
import static com.lannovik.dida.droid.ui.me.MeJobsTest.text;
import static com.lannovik.dida.droid.ui.me.WalletJobsTest.bindAccount;
import static com.lannovik.dida.droid.ui.me.WalletJobsTest.me;
import static com.lannovik.dida.droid.ui.me.WalletJobsTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.activity.AddFriendActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.SingInActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.bean.PointRule;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestBindPhone;
import com.lannovik.dida.droid.rest.model.RequestPoint;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** "Me" → 汗水: my points and tasks, points for sharing and inviting, the sign-in calendar. */
@RunWith(DidaTestRunner.class)
public class PointJobsTest {

	// My points from the "me" page: the total, the server's tasks with what I have done, the rules page.
	@Test
	public void myPointsShowTotalTasksAndRules() throws Exception {
		// A new phone means the account starts at 0 points, so the 20 below comes only from the
		// bound account.
		registerAndLogIn(newPhone());
		bindAccount("13911115555"); // earns 20
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.ll_my_point).performClick();
		MyPointActivity points = Screens.next(main, MyPointActivity.class);
		ListView tasks = (ListView) points.findViewById(R.id.list);
		// Polls until the server's data has arrived: a total of 20, nine tasks, and the sign-in
		// header showing the total before its prompt.
		Screens.waitUntil(() -> text(root(points), R.id.tv_my_point).equals("20") && tasks.getAdapter().getCount() == 9
				&& text(root(points), R.id.qiandao).equals("20  签到赢奖品"));
		shown(tasks);
		// Only the bind task carries the done mark, because signing in and sharing have not
		// happened yet.
		assertTrue(done(tasks, "绑定提现账户"));
		assertTrue(!done(tasks, "每日签到") && !done(tasks, "分享"));
		assertTrue(Screens.text(row(tasks, "创建俱乐部")).contains("一次性任务"));
		assertTrue(Screens.text(row(tasks, "分享")).contains("日常任务"));

		// the rate task opens the app market
		tasks.performItemClick(row(tasks, "去应用市场评价"), position(tasks, "去应用市场评价"), 0);
		Intent market = Shadows.shadowOf(points).getNextStartedActivity();
		// The market link is built from the running app's package name.
		assertEquals("market://details?id=" + points.getPackageName(), market.getDataString());

		points.findViewById(R.id.webview_open).performClick();
		PointRuleActivity rules = Screens.next(points, PointRuleActivity.class);
		// The rules page is loaded from the same base URL as the API.
		assertEquals(System.getProperty("dida.baseUrl") + "/dida-point-rules.html",
				Shadows.shadowOf((WebView) rules.findViewById(R.id.wv_point_rule)).getLastLoadedUrl());
	}

	// Sharing and inviting a friend through WeChat earn points once a day each: the points popup
	// shows the server's message the first time, nothing the second.
	@Test
	public void sharingAndInvitingThroughWeChatEarnPointsOnce() throws Exception {
		registerAndLogIn(newPhone());
		// The activity is built directly, with no main screen behind it.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		add.findViewById(R.id.llWeixinFriend).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 邀请微信好友
		// The app's WeChat request starts an activity. `weChatAnswers` takes it and plays WeChat's
		// reply, which triggers the report to the server.
		weChatAnswers();
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
		Toast popup = ShadowToast.getLatestToast();
		assertEquals("汗水 +10", text(popup.getView(), R.id.integral_number));
		assertEquals("邀请好友，获得10汗水", text(popup.getView(), R.id.integral_name));
		// The server's total agrees with the popup: 0 + 10.
		assertEquals(10, points());

		add.findViewById(R.id.llWeixinFriend).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		weChatAnswers();
		// Toasts were reset inside `weChatAnswers`, so a count of 0 means the repeated invite on
		// the same day produced no popup at all.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(10, points());

		// a page opened from a banner (as the partner apps open theirs), shared to a WeChat chat
		Banner banner = new Banner();
		banner.setName("健身计划");
		banner.setDescription("科学健身");
		banner.setLink(System.getProperty("dida.baseUrl") + "/apps/fit.html");
		// The intent carries the title, the URL and the banner object itself, which the share
		// button uses.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("keyWebViewActivityTitle", banner.getName())
				.putExtra("keyWebViewActivityURL", banner.getLink())
				.putExtra("key_web_view_banner", banner);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		web.findViewById(R.id.tv_banner_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wexin).performClick();
		weChatAnswers();
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("分享，获得5汗水", text(ShadowToast.getLatestToast().getView(), R.id.integral_name));
		// 10 for the invite plus 5 for the share.
		assertEquals(15, points());
	}

	// The daily sign-in from the "me" page: signed automatically with the popup; too few points are
	// not paid out; enough points turn into wallet money.
	@Test
	public void signInCalendarAndPointsIntoTheWallet() throws Exception {
		// The phone is kept because `earn105` later binds this same number.
		String phone = newPhone();
		registerAndLogIn(phone);
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		View page = Screens.page(main, 4).getView();
		// The button has to read "签到" first, meaning today is not signed yet, before the click
		// opens the calendar.
		Screens.waitUntil(() -> text(page, R.id.sign_btn).equals("签到"));
		page.findViewById(R.id.sign_btn).performClick();
		SingInActivity signIn = Screens.next(main, SingInActivity.class);
		GridView calendar = (GridView) signIn.findViewById(R.id.calendar);
		// Opening the calendar signs the day. The wait lasts until the button, the adapter and the
		// first cell's mark all reflect that.
		Screens.waitUntil(() -> text(root(signIn), R.id.sign_btn).equals("已签到") && calendar.getAdapter() != null
				&& calendar.getAdapter().getView(0, null, calendar).findViewById(R.id.sign_true).getVisibility() == View.VISIBLE);
		assertEquals("/100", text(root(signIn), R.id.sign_all));
		assertEquals(7, calendar.getAdapter().getCount());
		// Only the first of the seven cells is marked after a single sign-in.
		assertEquals(View.GONE, calendar.getAdapter().getView(1, null, calendar).findViewById(R.id.sign_true).getVisibility());
		assertEquals("签到第1天，获得1汗水", text(ShadowToast.getLatestToast().getView(), R.id.integral_name));
		assertEquals("1", text(root(signIn), R.id.sign_score));
		// The withdraw threshold is 100, so 100 − 1 = 99 points are still missing.
		assertEquals("还差99个汗水即可提现", text(root(signIn), R.id.unsign_score));
		signIn.findViewById(R.id.withdraws_cash).performClick();
		// Below the threshold, asking to withdraw only shows a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的汗水红包还没累计达到可提现的数目哦"));
		// the "me" page was told: its button shows the day is signed
		Screens.waitUntil(() -> text(page, R.id.sign_btn).equals("已签到"));

		earn105(phone); // a club, my phone, a withdraw account, a share and an invite
		page.findViewById(R.id.ll_my_point).performClick();
		MyPointActivity points = Screens.next(main, MyPointActivity.class);
		// 1 from signing in plus 105 gives 106. The header's ending changes once the total can be
		// withdrawn.
		Screens.waitUntil(() -> text(root(points), R.id.tv_my_point).equals("106") && text(root(points), R.id.qiandao).endsWith("汗水钱包"));
		points.findViewById(R.id.qiandao).performClick();
		SingInActivity again = Screens.next(points, SingInActivity.class);
		Screens.waitUntil(() -> text(root(again), R.id.unsign_score).equals("可以提现"));
		assertEquals("106", text(root(again), R.id.sign_score));
		again.findViewById(R.id.withdraws_cash).performClick();
		Screens.waitUntil(again::isFinishing);
		// 106 points pay out as 10.6 yuan, that is 10 points per yuan.
		assertEquals("提现10.6元成功，请在钱包明细中查看！", ShadowToast.getTextOfLatestToast());
		// After a successful withdrawal the sign-in screen finishes and opens the wallet, which
		// then shows the same amount as its balance.
		WalletActivity wallet = Screens.next(again, WalletActivity.class);
		Screens.waitUntil(() -> text(root(wallet), R.id.tv_account_balance).equals("账户余额：10.6元"));
	}

	// ---- helpers ----

	/** WeChat answers the app's entry screen as it does after a share; the app reports it to the server. */
	private static void weChatAnswers() {
		// Takes the activity the app launched last, which has to be `WXEntryActivity`, and replays
		// that same intent. Toasts are reset before the reply, so later checks see only the popup
		// the reply causes. The entry screen finishes itself, and `settle` lets the server report
		// and the popup complete.
		Intent answer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		ShadowToast.reset();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());
		Screens.settle();
	}

	private static int points() {
		// Reads the total from the server with the logged-in token, not from any screen.
		return RestClient.getMeApiService(DidaLoginUtils.getToken()).getMyInfo().toBlocking().first().getItem().getPoints();
	}

	private static View row(ListView tasks, String name) {
		// Relies on the child index equaling the adapter position, which holds only while the list
		// is unscrolled and every row is laid out.
		return tasks.getChildAt(position(tasks, name));
	}

	/**
	 * Returns the first task with this name. If none matches it fails with an `AssertionError`
	 * naming the task.
	 */
	private static int position(ListView tasks, String name) {
		for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
			if (name.equals(((PointRule) tasks.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("no task " + name);
	}

	private static boolean done(ListView tasks, String name) {
		// A task counts as done when its `complete` mark is visible.
		return row(tasks, name).findViewById(R.id.complete).getVisibility() == View.VISIBLE;
	}

	/** Points earned the ways the server awards them: 50 + 20 + 20 + 5 + 10. */
	private static void earn105(String phone) throws Exception {
		// Every call below uses the logged-in token and blocks until the server answers, so all
		// points are awarded before the method returns.
		String token = DidaLoginUtils.getToken();
		MediaType form = MediaType.parse("multipart/form-data");
		// The club's name includes the phone, which keeps it unique for each test account.
		RestClient.getClubApiService(token).createClub(null, null, RequestBody.create(form, "0"), RequestBody.create(form, "0"),
				RequestBody.create(form, "汗水俱乐部" + phone), RequestBody.create(form, "周末约球"), 0,
				RequestBody.create(form, ""), RequestBody.create(form, "北京市"), 10103).toBlocking().first();
		RequestVerifyCode code = new RequestVerifyCode();
		code.setCellphone(phone);
		// The code is requested with type 2, and `ServerAdmin.verifyCode(phone, 2)` reads it with
		// that same type, before the phone is bound.
		code.setVerifyType(2);
		RestClient.getUserApiService().requestVerifyCode(token, code).toBlocking().first();
		RequestBindPhone bind = new RequestBindPhone();
		bind.setCellphone(phone);
		bind.setVerifyCode(ServerAdmin.verifyCode(phone, 2));
		RestClient.getUserApiService().bindPhone(token, bind).toBlocking().first();
		// This account number differs from the one the first test binds.
		bindAccount("13911116666");
		// One point report is sent for each sequence value.
		for (int sequence : new int[]{9, 11}) {
			RequestPoint point = new RequestPoint();
			point.setSequence(sequence);
			RestClient.getLiveApiService(token).pointHistory(point).toBlocking().first();
		}
	}
}
