/*
 * Walks the Me page and the screens its rows open, against the server at the dida.baseUrl
 * property. Each test launches MainTabActivity, selects the Me tab, takes page 4's view, clicks a
 * row and gets the opened activity through Screens.next. State is checked in three places: the
 * views, the SP entries the app keeps (the Contact under "1021" and the push switch under "1022")
 * and the server, queried directly in clicks. The helpers pick dialog items, tick grid checkboxes
 * after forcing a layout, and read text by view id.
 */
package com.lannovik.dida.droid.ui.me;

import static com.lannovik.dida.droid.Session.newPhone;
import static com.lannovik.dida.droid.Session.registerAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.activity.AboutActivity;
import com.lannovik.dida.droid.activity.AppRecommendActivity;
import com.lannovik.dida.droid.activity.FeedBackActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.bean.AppRecommend;
import com.umeng.message.PushAgent;
import org.robolectric.shadows.ShadowToast;
import java.io.InputStream;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The "me" page and the screens of its rows: profile, settings, feedback, partner apps, about. */
@RunWith(DidaTestRunner.class)
public class MeJobsTest {

	// Logged out the page offers the login; logged in it shows my name, counts and the sign-in state.
	@Test
	public void mePageShowsLoginThenMyProfile() {
		// This is launched before any logIn in this test, so the page shows its signed-out state:
		// the login prompt visible, bottom gone and "---" in place of points.
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		View page = Screens.page(main, 4).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_un_login).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.bottom).getVisibility());
		assertEquals("---", text(page, R.id.tv_points));
		page.findViewById(R.id.tv_un_login).performClick();
		Screens.next(main, LoginActivity.class);

		Session.logIn();
		// A new MainTabActivity is launched after logIn so the page is built with the session.
		main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		View me = Screens.page(main, 4).getView();
		// The wait ends when tv_circle is filled and the sign button shows 签到, which shows the
		// profile load has completed.
		Screens.waitUntil(() -> !text(me, R.id.tv_circle).isEmpty() && text(me, R.id.sign_btn).contains("签到"));
		// The expected values come from the Contact in SP key "1021", so the view is compared with
		// what the app stored.
		Contact contact = SPUtil.getObject("1021", Contact.class);
		assertEquals(View.GONE, me.findViewById(R.id.tv_un_login).getVisibility());
		assertEquals(contact.getNameToDisplay(), text(me, R.id.tvName));
		assertEquals(String.valueOf(contact.getPoints()), text(me, R.id.tv_points));
		assertEquals(String.valueOf(contact.getFriendCnt()), text(me, R.id.tv_friend_count));
	}

	// Edit my profile from the "me" page; the server keeps it and the page and the editor read it back.
	@Test
	public void myProfileIsSavedAndReadBack() throws Exception {
		registerAndLogIn(newPhone());
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_my).performClick();
		MyProfileActivity profile = Screens.next(main, MyProfileActivity.class);

		((EditText) profile.findViewById(R.id.etName)).setText("  ");
		profile.findViewById(R.id.tvSaveProfile).performClick();
		// A name of only spaces is refused on save, and rlError is visible without any wait.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.rlError).getVisibility());

		((EditText) profile.findViewById(R.id.etName)).setText("铁臂阿童木");
		((EditText) profile.findViewById(R.id.tvHeight)).setText("186");
		((EditText) profile.findViewById(R.id.tvWeight)).setText("80");
		((EditText) profile.findViewById(R.id.tvMogaoht)).setText("320");
		((EditText) profile.findViewById(R.id.tvBizhanht)).setText("190");
		((EditText) profile.findViewById(R.id.tvQiulinght)).setText("8");
		((EditText) profile.findViewById(R.id.et_stars)).setText("科比");
		((EditText) profile.findViewById(R.id.et_supportTeam)).setText("湖人");
		// Each note gives the label the index is expected to select. The saved Contact is checked
		// against them later: age index 15 as 25, gender index 1 as 1, level index 2 as 3 and
		// position index 4 as 4.
		pick(profile, R.id.llAge, 15);       // 25岁
		pick(profile, R.id.llGender, 1);     // 男
		pick(profile, R.id.llBasketballLevel, 2); // 校队
		pick(profile, R.id.ll_basketball_location, 4); // 中锋
		// Positions 1 and 3 give the two tags read back later as "投篮 | 篮板".
		check((GridView) profile.findViewById(R.id.gvTags), 1); // 投篮
		check((GridView) profile.findViewById(R.id.gvTags), 3); // 篮板
		check((GridView) profile.findViewById(R.id.gv_equipment_tags), 1); // 篮球
		profile.findViewById(R.id.tvSaveProfile).performClick();
		// The save is confirmed by a dialog containing 更新成功. The poll allows for there being no
		// dialog yet.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("更新成功"));

		// The saved values are read from SP key "1021", which the successful save updated.
		Contact saved = SPUtil.getObject("1021", Contact.class);
		assertEquals("铁臂阿童木", saved.getDisplayName());
		assertEquals(186, saved.getHeight());
		assertEquals(25, saved.getAge());
		assertEquals(1, saved.getGender());
		assertEquals(4, saved.getPosition());
		assertEquals(3, saved.getSportsLevel(0).getLevel());
		assertEquals(2, saved.getTagList(0).size());
		assertTrue(saved.getEquipment(), saved.getEquipment().contains("篮球"));

		// the page shows the new name; the editor opens with what the server holds
		main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		View me = Screens.page(main, 4).getView();
		assertEquals("铁臂阿童木", text(me, R.id.tvName));
		assertEquals("投篮 | 篮板", Screens.text(me.findViewById(R.id.gvTags)));
		me.findViewById(R.id.iv_to_my_information).performClick();
		MyProfileActivity again = Screens.next(main, MyProfileActivity.class);
		assertEquals("186", text(again.getWindow().getDecorView(), R.id.tvHeight));
		assertEquals("320", text(again.getWindow().getDecorView(), R.id.tvMogaoht));
		assertEquals("湖人", text(again.getWindow().getDecorView(), R.id.et_supportTeam));
		assertEquals("中锋", text(again.getWindow().getDecorView(), R.id.tv_basketball_location));
		assertEquals("校队", text(again.getWindow().getDecorView(), R.id.tvBasketballLevel));
	}

	// Settings from the "me" page: push off and on again (kept in SP 1022 and told to the push agent),
	// the version as the server's release history has it, rating in the app market.
	@Test
	public void settingsSwitchPushShowVersionAndRate() {
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rlSetting).performClick();
		SettingActivity settings = Screens.next(main, SettingActivity.class);
		Screens.settle();
		// The push agent is polled through isEnabled because toggling the checkbox acts
		// asynchronously.
		PushAgent push = PushAgent.getInstance(settings);
		CheckBox enable = (CheckBox) settings.findViewById(R.id.cbEnableNotification);
		assertTrue(enable.isChecked());
		// the server's newest release is the installed one: the version is shown, no update offered
		assertEquals("1.0", text(settings.getWindow().getDecorView(), R.id.tvVersion));

		// Unchecking turns push off and stores false under "1022". A second SettingActivity then
		// opens unchecked, and rechecking it reverses both.
		enable.performClick();
		Screens.waitUntil(() -> !push.isEnabled());
		assertFalse(SPUtil.getBoolean("1022"));
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox enableAgain = (CheckBox) again.findViewById(R.id.cbEnableNotification);
		assertFalse(enableAgain.isChecked());
		enableAgain.performClick();
		Screens.waitUntil(push::isEnabled);
		assertTrue(SPUtil.getBoolean("1022"));

		again.findViewById(R.id.share_layout).performClick();
		Intent market = Shadows.shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rate row opens an ACTION_VIEW on a market details URI built from the app's package
		// name.
		assertEquals("market://details?id=" + again.getPackageName(), market.getDataString());
	}

	// Feedback from the settings; empty fields are refused on the spot, a full one is sent and the screen closes.
	@Test
	public void feedbackIsSent() {
		Session.logIn();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tvFeedback).performClick();
		FeedBackActivity feedback = Screens.next(settings, FeedBackActivity.class);
		// Each toast is checked right after its click with no wait. The content-empty error comes
		// first, then the contact-empty error once content is filled.
		feedback.findViewById(R.id.tv_send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加足球场");
		feedback.findViewById(R.id.tv_send).performClick();
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.contact)).setText("13000000001");
		feedback.findViewById(R.id.tv_send).performClick();
		// The screen finishes only after a successful send, so the poll waits for that before the
		// success toast is read.
		Screens.waitUntil(feedback::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
	}

	// Partner apps from the "me" page: the server's list; a click is counted, then downloads the app
	// or opens its page.
	@Test
	public void partnerAppsOpenOrDownload() throws Exception {
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.app_recommend).performClick();
		AppRecommendActivity apps = Screens.next(main, AppRecommendActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.lv_video);
		// Exactly two partner apps are expected from the server, with item 0 showing a download
		// action and item 1 a details action.
		Screens.waitUntil(() -> list.getAdapter().getCount() == 2);
		AppRecommend download = (AppRecommend) list.getAdapter().getItem(0);
		AppRecommend page = (AppRecommend) list.getAdapter().getItem(1);
		// Without this layout the ListView has no children, and getChildAt(0) and getChildAt(1)
		// would return null.
		shown(list);
		assertTrue(Screens.text(list.getChildAt(0)), Screens.text(list.getChildAt(0)).contains("跑步助手")
				&& Screens.text(list.getChildAt(0)).contains("下载"));
		assertTrue(Screens.text(list.getChildAt(1)), Screens.text(list.getChildAt(1)).contains("详情"));
		// The server's click count is read before the click, so the wait can look for exactly one
		// more.
		int clicks = clicks(download.getId());

		list.getChildAt(0).performClick();
		// After the click, either the download starts at once and is noted in SP under its link as
		// the key, or a dialog asks before a non-Wi-Fi download. The wait accepts either outcome.
		Screens.waitUntil(() -> clicks(download.getId()) == clicks + 1 && (SPUtil.contains(download.getDownloadLink())
				|| askedToContinue()));
		if (!SPUtil.contains(download.getDownloadLink())) {
			// not on Wi-Fi: the app asks first
			ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		}
		// the system's download manager has the app's link queued under the id the app noted
		DownloadManager downloads = (DownloadManager) apps.getSystemService(Context.DOWNLOAD_SERVICE);
		// SPUtil.getLong on the link gives the download id the app noted. The shadow download
		// manager returns the request queued under that id.
		DownloadManager.Request queued = Shadows.shadowOf(downloads).getRequest(SPUtil.getLong(download.getDownloadLink()));
		assertEquals(download.getDownloadLink(), Shadows.shadowOf(queued).getUri().toString());
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());

		// The second app's click opens WebActivity with the app's link in the
		// keyWebViewActivityURL extra.
		list.getChildAt(1).performClick();
		WebActivity web = Screens.next(apps, WebActivity.class);
		assertEquals(page.getDownloadLink(), web.getIntent().getStringExtra("keyWebViewActivityURL"));
	}

	// About from the "me" page: the version, the WeChat account copied, the Weibo page opened.
	@Test
	public void aboutShowsVersionAndLinks() {
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_about).performClick();
		AboutActivity about = Screens.next(main, AboutActivity.class);
		// The about screen shows the version with a v prefix, the same version settings shows as
		// 1.0.
		assertEquals("v1.0", text(about.getWindow().getDecorView(), R.id.version));
		about.findViewById(R.id.weixin).performClick();
		assertEquals("链接已复制到剪贴板，请在微信中打开！", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		// The WeChat row copies a link to the clipboard and announces it by toast, and the clip's
		// first item is checked for the WeChat article prefix.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://mp.weixin.qq.com/"));
		about.findViewById(R.id.sina).performClick();
		// The Weibo row opens its page as an ACTION_VIEW intent.
		Intent weibo = Shadows.shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertTrue(weibo.getDataString().startsWith("http://m.weibo.cn/u/"));
	}

	// ---- helpers ----

	private static boolean askedToContinue() {
		// This is true only while the latest dialog is showing and its tvMsg holds the non-Wi-Fi
		// question. Null is checked first because there may be no dialog yet, or one without
		// tvMsg.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.tvMsg) != null
				&& "当前不是无线网络是否继续下载？".equals(((TextView) d.findViewById(R.id.tvMsg)).getText().toString());
	}

	/** Lays the list out so that its rows exist as on a screen. */
	static void shown(ListView list) {
		// The list is measured with exact 1080 by 1920 specs and laid out at that size, so the
		// ListView creates child views for the rows that fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
	}

	/** The clicks the server counted for a partner app (its list as the server holds it). */
	private static int clicks(long appId) {
		try {
			// Reads the first page of up to 50 partner apps straight from the server and returns
			// appId's clickCnt. A missing clickCnt counts as 0, and an id absent from that page
			// ends in an AssertionError.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/profiles.apps/api/partnerApp?page=1&pageSize=50").openConnection();
			try (InputStream in = c.getInputStream()) {
				JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				for (JsonElement e : body.getAsJsonArray("items")) {
					if (e.getAsJsonObject().get("id").getAsLong() == appId) {
						JsonElement n = e.getAsJsonObject().get("clickCnt");
						return n == null ? 0 : n.getAsInt();
					}
				}
			}
		} catch (Exception e) {
			// I/O and parse errors are rethrown unchecked, so they propagate out of the waitUntil
			// poll that calls this method.
			throw new IllegalStateException(e);
		}
		throw new AssertionError("no app " + appId);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the row's list dialog and picks the item. */
	private static void pick(android.app.Activity screen, int row, int item) {
		// The latest AlertDialog is taken as the row's dialog, so the row click must open it
		// synchronously.
		screen.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(dialog).clickOnItem(item);
	}

	private static void check(GridView grid, int position) {
		// An AT_MOST height of 4000 lets the grid take the height of its content. The layout
		// creates the cells so getChildAt(position) exists, and the tvSportsTag CheckBox is then
		// checked directly rather than clicked.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, 1080, 4000);
		((CheckBox) grid.getChildAt(position).findViewById(R.id.tvSportsTag)).setChecked(true);
	}
}
