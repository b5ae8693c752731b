/*
 * Tests push against the test server and Robolectric shadows. It checks the device token saved in
 * SPUtil and reported when the main screen starts, and the app's notification click handler
 * routing each custom JSON payload to a screen. When the process is not in front, that route goes
 * through the splash. It also checks the settings switch, which flips PushAgent and a saved flag.
 * The helpers fake the process importance through the ActivityManager shadow and read what the
 * server stored from its admin endpoint at the dida.baseUrl system property.
 */
package com.lannovik.dida.droid.thirdplatform.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.activity.TodayGameDetailActivity;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.entry.SplashActivity;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.ui.me.SettingActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Push: the device's registration, opening a tapped notification, and turning push off and on. */
@RunWith(DidaTestRunner.class)
public class PushJobsTest {

	/** The push service's device token is kept (SP 1001) and reported to the server for the logged-in user at the start. */
	@Test
	public void deviceTokenIsReportedAtTheStart() throws Exception {
		Session.logIn();
		// The logged-in user's id, read from the User kept under "1019", selects which devices to
		// ask the server for.
		long me = SPUtil.getObject("1019", User.class).getUserId();
		// Registration finishes after login, so the test waits for the token to be saved.
		Screens.waitUntil(() -> SPUtil.getString("1001") != null);
		String token = SPUtil.getString("1001");
		assertEquals(PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId(), token);
		// Counting first keeps reports from earlier tests from ending the wait; the newest report
		// is the last item.
		int before = deviceInfos(me).size();

		Screens.launchMain();
		Screens.waitUntil(() -> deviceInfos(me).size() > before);
		JsonArray mine = deviceInfos(me);
		JsonObject reported = mine.get(mine.size() - 1).getAsJsonObject();
		assertEquals(token, reported.get("deviceToken").getAsString());
		assertEquals(DeviceUtils.getDeviceId(), reported.get("deviceId").getAsString());
	}

	/** A tapped notification opens its target while the app is in front, or goes through the splash otherwise. */
	@Test
	public void tappedNotificationOpensItsTarget() {
		Session.logIn();
		Application app = RuntimeEnvironment.getApplication();
		// The click handler is set some time after login, so the test waits for it.
		Screens.waitUntil(() -> PushAgent.getInstance(app).getNotificationClickHandler() != null);
		UmengNotificationClickHandler handler = PushAgent.getInstance(app).getNotificationClickHandler();

		// In front, the handler starts the target screen directly.
		appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// The payload's view picks the screen and its id becomes the screen's extra: view 1 with
		// id 7 opens NotificationDetailActivity with actor id 7 and the given name.
		Intent target = tap(handler, "{\"view\":1,\"id\":7,\"name\":\"系统消息\"}", NotificationDetailActivity.class);
		assertEquals(7, target.getLongExtra("param_actor_id", 0));
		assertEquals("系统消息", target.getStringExtra("param_actor_name"));
		// View 2 branches on category and actionType: category 3 opens GameDetailsActivity,
		// category 1 with "today" opens TodayGameDetailActivity, and category 1 otherwise opens
		// GameListDetailsActivity.
		assertEquals(8, tap(handler, "{\"view\":2,\"id\":8,\"category\":3}", GameDetailsActivity.class).getLongExtra("param_game_id", 0));
		assertEquals(9, tap(handler, "{\"view\":2,\"id\":9,\"category\":1,\"actionType\":\"today\"}", TodayGameDetailActivity.class)
				.getLongExtra("param_game_id", 0));
		assertEquals(10, tap(handler, "{\"view\":2,\"id\":10,\"category\":1}", GameListDetailsActivity.class).getLongExtra("param_game_id", 0));
		assertEquals(1, tap(handler, "{\"view\":6,\"id\":1}", HeadLineDetailActivity.class).getLongExtra("detail_id", 0));
		// For view 7, clubId becomes the club id and id goes into PARAM_CLUB_PIC.
		target = tap(handler, "{\"view\":7,\"id\":3,\"clubId\":502}", ClubDetailActivity.class);
		assertEquals(502, target.getLongExtra(ClubDetailActivity.PARAM_CLUB_ID, 0));
		assertEquals(3, target.getLongExtra(ClubDetailActivity.PARAM_CLUB_PIC, 0));
		// the club's page shows the club from the server
		target = tap(handler, "{\"view\":5,\"id\":501}", ClubDetailActivity.class);
		ClubDetailActivity club = Robolectric.buildActivity(ClubDetailActivity.class, target).setup().get();
		Screens.waitUntil(() -> Screens.text(club.getWindow().getDecorView()).contains("猛虎俱乐部"));

		// in the background the splash starts with the message, and opens its target
		appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		// In the background the handler starts the splash with the raw payload instead; the
		// splash, once built, opens the same target as the foreground tap.
		Intent splash = tap(handler, "{\"view\":6,\"id\":1}", SplashActivity.class);
		assertEquals("{\"view\":6,\"id\":1}", splash.getStringExtra(SplashActivity.PARMA_MESSAGE_CONTENT));
		SplashActivity start = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		assertEquals(1, Screens.next(start, HeadLineDetailActivity.class).getIntent().getLongExtra("detail_id", 0));
	}

	/** The settings' switch turns push off and on; the screen shows the saved choice. */
	@Test
	public void pushTurnsOffAndOnFromTheSettings() {
		Session.logIn();
		PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.page(main, MainTabActivity.TAB_ME).getView().findViewById(R.id.rlSetting).performClick();
		SettingActivity settings = Screens.next(main, SettingActivity.class);
		CheckBox push = (CheckBox) settings.findViewById(R.id.cbEnableNotification);
		assertTrue(push.isChecked());
		assertTrue(agent.isEnabled());

		// Unchecking turns push off at once and saves false under "1022".
		push.performClick();
		assertFalse(agent.isEnabled());
		assertFalse(SPUtil.getBoolean("1022"));
		// Reopening the settings through the Me tab shows that the box follows the saved choice,
		// not a default.
		settings.finish();
		main.findViewById(R.id.rbMe).performClick();
		Screens.page(main, MainTabActivity.TAB_ME).getView().findViewById(R.id.rlSetting).performClick();
		settings = Screens.next(main, SettingActivity.class);
		push = (CheckBox) settings.findViewById(R.id.cbEnableNotification);
		assertFalse(push.isChecked());

		push.performClick();
		assertTrue(agent.isEnabled());
		assertTrue(SPUtil.getBoolean("1022"));
	}

	// ---- helpers

	/** The push service hands the tap to the app's click handler; returns the screen it started. */
	private static Intent tap(UmengNotificationClickHandler handler, String custom, Class<?> expected) {
		Application app = RuntimeEnvironment.getApplication();
		// The handler gets only the custom string, as on a real tap.
		handler.handleMessage(app, new UMessage(custom));
		// Consumes the started Intent. If nothing was started it is null, and the next line
		// throws.
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		// The handler starts screens from the application, not an activity, and the test requires
		// FLAG_ACTIVITY_NEW_TASK on every one.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return started;
	}

	/** How the system ranks the app's process (in front or not). */
	private static void appImportance(int importance) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// Only this one process is listed, so a lookup of the app's process finds the importance
		// given here.
		info.processName = app.getPackageName();
		info.importance = importance;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	private static JsonArray deviceInfos(long userId) {
		// Reads the server's records directly, not through the app. IOException is rethrown
		// unchecked so the call can sit inside waitUntil lambdas.
		try (InputStream in = new URL(System.getProperty("dida.baseUrl") + "/_admin/deviceInfos?userId=" + userId).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("items");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
