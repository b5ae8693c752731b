/*
 * Runs the start-up screens and services against the server at dida.baseUrl: the clip, the ad, the
 * guide, session restore, push payloads, the location service and the start tasks. Time-driven
 * steps advance by idling the main looper for exact spans, while server-driven results are polled
 * with Screens.waitUntil. Started activities and services are popped from shadow queues in the
 * order they started. Server state is read through the _admin endpoints with get and changed with
 * ServerAdmin.call. The device position comes from the dida.location property, which is cleared
 * after each test.
 */
package com.lannovik.dida.droid.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.ADActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.DeviceInfo;
import com.lannovik.dida.droid.rest.model.RequsetLogin;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.service.UploadVideoService;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SDUtil;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.rong.imlib.RongIMClient;

/**
 * The start-up jobs: splash and its ad, a restored session, a push at start, the guide, the location, the start
 * tasks. Native graphics, so that the host shows windows and decodes the pictures the app loads.
 */
@RunWith(DidaTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

	@After
	public void clearLocation() {
		// System properties outlive a test, so a location set by one test must not reach the next.
		System.clearProperty("dida.location");
	}

	/** The clip, then the server's ad for its three seconds, then on (the guide on a first start). */
	@Test
	public void splashShowsTheServersAdForItsTime() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		VideoView clip = (VideoView) splash.findViewById(R.id.start_animation);
		// The clip's URI must end with the raw resource id of splash_video.
		assertTrue(Shadows.shadowOf(clip).getVideoURIString().endsWith("/" + R.raw.splash_video));
		// Completing the clip is what brings the ad up.
		Shadows.shadowOf(clip).getOnCompletionListener().onCompletion(null);
		View ad = splash.findViewById(R.id.iv_splash_ad);
		Screens.waitUntil(ad::hasOnClickListeners); // the ad's picture has arrived and is shown
		// At 2900 ms nothing has started yet; another 100 ms reaches three seconds and the splash
		// moves on, so the ad is held for exactly its time.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// In a fresh test key 1005 is not set, so this start is a first start and goes to the
		// guide.
		Screens.next(splash, EntryGuidActivity.class);
	}

	/** A clip the device can't play, and back pressed while the ad is up. */
	@Test
	public void splashGoesOnWithoutItsClipAndStopsWhenLeft() {
		// the clip fails: the splash still goes on once its time is up
		SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		// A player error leads the same way as completion: once three seconds have passed, the
		// guide opens.
		Shadows.shadowOf((VideoView) failed.findViewById(R.id.start_animation)).getOnErrorListener()
				.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Screens.next(failed, EntryGuidActivity.class);

		// back while the ad is shown: the splash is gone and nothing opens after the ad's time
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity left = controller.get();
		Screens.settle();
		Shadows.shadowOf((VideoView) left.findViewById(R.id.start_animation)).getOnCompletionListener().onCompletion(null);
		View ad = left.findViewById(R.id.iv_splash_ad);
		Screens.waitUntil(ad::hasOnClickListeners);
		// Back, followed by pause through destroy, must cancel the pending three-second step, so
		// idling past it starts nothing.
		left.onBackPressed();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(left).getNextStartedActivity());
	}

	/** Tapping the ad (action 1) opens its page in ADActivity. */
	@Test
	public void tappingTheAdOpensItsPage() throws Exception {
		// The server's current ad, whose link ADActivity must load.
		JsonObject serverAd = get("/profiles.apps/api/startupAds").getAsJsonObject("item");
		SplashActivity splash = splashWithItsAd();
		splash.findViewById(R.id.iv_splash_ad).performClick();
		ADActivity page = Screens.next(splash, ADActivity.class);
		WebView web = (WebView) page.findViewById(R.id.wv_ad);
		assertEquals(serverAd.get("link").getAsString(), Shadows.shadowOf(web).getLastLoadedUrl());
	}

	/** A splash whose clip has ended, once the server's ad on it can be tapped. */
	private static SplashActivity splashWithItsAd() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		Shadows.shadowOf((VideoView) splash.findViewById(R.id.start_animation)).getOnCompletionListener().onCompletion(null);
		View ad = splash.findViewById(R.id.iv_splash_ad);
		Screens.waitUntil(ad::hasOnClickListeners);
		return splash;
	}

	/** An outside-link ad goes to the browser and the splash waits; a splash started later goes on as usual. */
	@Test
	public void afterAnOutsideAdLaterSplashesGoOn() throws Exception {
		JsonObject outside = get("/profiles.apps/api/startupAds").getAsJsonObject("item");
		// The current ad is copied as a new one with action 2; items[0] of the reply is taken as
		// the new ad, and its id is kept so it can be deleted.
		outside.remove("id");
		outside.addProperty("action", 2);
		long id = ServerAdmin.call("POST", "/_admin/startupAds", outside.toString()).getAsJsonArray("items")
				.get(0).getAsJsonObject().get("id").getAsLong();
		SplashActivity splash = splashWithItsAd();
		splash.findViewById(R.id.iv_splash_ad).performClick();
		// The splash fetched this ad when it started, so deleting it right after the tap leaves
		// the server's ads as they were for later tests.
		ServerAdmin.call("DELETE", "/_admin/startupAds/" + id, null);
		// An outside ad starts a VIEW intent; after the three seconds nothing else starts, so the
		// splash stays where it is.
		assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(splash).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
		// A later launch must still reach the main screen.
		Screens.launchMain();
	}

	/** A saved login is restored at the splash: IM token fetched, IM connected, groups synced, profile into SP 1021. */
	@Test
	public void savedLoginIsRestoredAtTheSplash() throws Exception {
		// a login whose follow-ups never ran (as ResetPasswordActivity leaves it): only SP 1019 is held
		RequsetLogin login = new RequsetLogin();
		login.setUserName(Session.SEED_PHONE_2);
		// The login request carries the password hashed by DidaSecurityUtils.encryptSha.
		login.setPassword(DidaSecurityUtils.encryptSha(Session.SEED_PASSWORD));
		User user = RestClient.getUserApiService().login(login).toBlocking().first().getItem();
		// Only key 1019 is set here, so everything checked below must come from the splash itself.
		SPUtil.putObject("1019", user);
		// The group sync count before the splash runs; a larger count later proves a new sync was
		// made.
		int syncsBefore = get("/_admin/groupSyncs?userId=" + user.getUserId()).getAsJsonArray("items").size();

		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits for both the profile under 1021 and a connected IM client, because the two finish
		// independently.
		Screens.waitUntil(() -> SPUtil.getObject("1021", Contact.class) != null
				&& RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		assertEquals(user.getUserId().longValue(), SPUtil.getObject("1021", Contact.class).getId());
		// Key 1017 must now hold a value.
		assertNotNull(SPUtil.getString("1017"));
		assertEquals(String.valueOf(user.getUserId()), RongIMClient.getInstance().getCurrentUserId());
		Screens.waitUntil(() -> count("/_admin/groupSyncs?userId=" + user.getUserId()) > syncsBefore);
	}

	/** A push payload handed to the splash (as UmengManager sends it in the background) opens its target. */
	@Test
	public void pushPayloadAtStartOpensItsTarget() {
		Session.logIn();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		// The payload is a JSON string under parma_message_content; view 6 with id 1 leads to
		// HeadLineDetailActivity here.
		push.putExtra("parma_message_content", "{\"view\":6,\"id\":1}");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
		// With a payload, the splash finishes at once instead of playing its clip.
		assertTrue(splash.isFinishing());
		HeadLineDetailActivity detail = Screens.next(splash, HeadLineDetailActivity.class);
		// the headline's article (an HTML headline) is shown in the detail's page view
		WebView article = (WebView) detail.findViewById(R.id.wv_content);
		// The article arrives from the server, so the test waits for loadDataWithBaseURL before
		// checking its text.
		Screens.waitUntil(() -> Shadows.shadowOf(article).getLastLoadDataWithBaseURL() != null);
		assertTrue(Shadows.shadowOf(article).getLastLoadDataWithBaseURL().data.contains("本周末城市篮球联赛正式开幕"));
	}

	/** The first-run guide shows on a first start and not again. */
	@Test
	public void guideShowsOnFirstStartOnly() {
		// Key 1005 starts false, which makes this a first start.
		assertFalse(SPUtil.getBoolean("1005"));
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		Shadows.shadowOf((VideoView) first.findViewById(R.id.start_animation)).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		EntryGuidActivity guide = Screens.next(first, EntryGuidActivity.class);
		assertTrue(Screens.text(guide.getWindow().getDecorView()).length() > 0);
		// Skipping the guide leads to the main tab and sets 1005.
		guide.findViewById(R.id.tv_entry_guide_skip).performClick();
		Screens.next(guide, MainTabActivity.class);
		assertTrue(SPUtil.getBoolean("1005"));

		// With 1005 set, the second splash goes straight to the main tab after the same three
		// seconds.
		SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		Shadows.shadowOf((VideoView) second.findViewById(R.id.start_animation)).getOnCompletionListener().onCompletion(null);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Screens.next(second, MainTabActivity.class);
	}

	/** The location service stores the device's fix in SP 1015, afresh every span; requests carry it, moving on only past 500 m. */
	@Test
	public void locationIsStoredAndSentWithRequests() throws Exception {
		Session.logIn();
		long me = SPUtil.getObject("1019", User.class).getUserId();
		// The format is latitude,longitude,city, read as the device's fix.
		System.setProperty("dida.location", "31.2301,121.4737,上海市");
		MainTabActivity main = Screens.launchMain();
		Application app = RuntimeEnvironment.getApplication();
		// The main screen starts LocationService; its start intent is found among the started
		// services, and the service is run by hand with it.
		Intent started = nextService(app, LocationService.class);
		// startCommand(0, 1) means no flags and start id 1.
		LocationService service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
		Screens.settle();
		LocationInfo stored = SPUtil.getObject("1015", LocationInfo.class);
		assertEquals(31.2301, stored.getLatitude(), 1e-9);
		assertEquals(121.4737, stored.getLongitude(), 1e-9);
		assertEquals("上海市", stored.getCity());
		// Opening a headline sends a request that carries the location, after which the server
		// holds the user at the first fix.
		openHeadline(main);
		assertUserAt(me, 31.2301, 121.4737);

		// a move of about 100 m: stored, but the requests keep the recorded point
		System.setProperty("dida.location", "31.2310,121.4737,上海市");
		LocationService.LocationBinder binder = (LocationService.LocationBinder) service.onBind(started);
		binder.requestLocation();
		Screens.settle();
		assertEquals(31.2310, SPUtil.getObject("1015", LocationInfo.class).getLatitude(), 1e-9);
		openHeadline(main);
		assertUserAt(me, 31.2301, 121.4737);

		// a move of about 2 km: the requests carry the new point
		System.setProperty("dida.location", "31.2480,121.4737,上海市");
		binder.requestLocation();
		Screens.settle();
		openHeadline(main);
		assertUserAt(me, 31.2480, 121.4737);

		// the service's own refresh, every five minutes, brings the next fix
		System.setProperty("dida.location", "31.2600,121.4737,上海市");
		// Idling five minutes fires the service's timed refresh, which stores the next fix.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertEquals(31.2600, SPUtil.getObject("1015", LocationInfo.class).getLatitude(), 1e-9);
		service.onDestroy();
	}

	/** The start tasks run at the splash, each against the server. */
	@Test
	public void startTasksRunAtTheSplash() throws Exception {
		Session.logIn();
		long me = SPUtil.getObject("1019", User.class).getUserId();
		Screens.waitUntil(() -> SPUtil.getString("1001") != null); // the push token
		// Counts taken before launch; larger counts afterwards show that the start tasks posted
		// new records.
		int records = count("/_admin/deviceRecords");
		int infos = count("/_admin/deviceInfos?userId=" + me);
		Screens.launchMain();
		// Waits until each start task has written its key: 1018 holds a ShareConfig, 1006 differs
		// from -1, 1024 holds a DeviceInfo, and 1004 exists.
		Screens.waitUntil(() -> SPUtil.getObject("1018", ShareConfig.class) != null && SPUtil.getInt("1006") != -1
				&& SPUtil.getObject("1024", DeviceInfo.class) != null && SPUtil.contains("1004"));
		// device record
		Screens.waitUntil(() -> count("/_admin/deviceRecords") > records);
		// The newest device record is the last item, and its deviceId must match the DeviceInfo
		// stored under 1024.
		JsonArray all = get("/_admin/deviceRecords").getAsJsonArray("items");
		assertEquals(SPUtil.getObject("1024", DeviceInfo.class).getDeviceId(),
				all.get(all.size() - 1).getAsJsonObject().get("deviceId").getAsString());
		// share settings
		JsonObject share = get("/profiles.apps/api/sharesetting").getAsJsonObject("item");
		assertEquals(share.get("shareBaseUrl").getAsString(), SPUtil.getObject("1018", ShareConfig.class).getShareBaseUrl());
		// default share images
		assertTrue(new File(SDUtil.getSdCardPackageFile(), SocialConfig.LOGO_NAME).length() > 0);
		assertTrue(new File(SDUtil.getSdCardPackageFile(), SocialConfig.SHARE_LIVE).length() > 0);
		// my clubs: the seed user has clubs
		int clubs = get("/community.apps/api/myClub", SPUtil.getObject("1019", User.class).getToken()).getAsJsonArray("items").size();
		assertEquals(clubs > 0 ? 2 : 1, SPUtil.getInt("1006"));
		// upload service
		assertNotNull(nextService(RuntimeEnvironment.getApplication(), UploadVideoService.class));
		// update check: the server's release is this version, nothing to download
		assertFalse(SPUtil.getBoolean("1004"));
		// device info with the push token
		Screens.waitUntil(() -> count("/_admin/deviceInfos?userId=" + me) > infos);
		JsonArray mine = get("/_admin/deviceInfos?userId=" + me).getAsJsonArray("items");
		// The user's newest device info must carry the push token stored under 1001.
		assertEquals(SPUtil.getString("1001"), mine.get(mine.size() - 1).getAsJsonObject().get("deviceToken").getAsString());
	}

	// ---- helpers

	/** A later request: the user opens the first headline of the main page's list. */
	private static void openHeadline(MainTabActivity main) {
		// rbCircle shows the page at index 0, whose list holds the headline.
		main.findViewById(R.id.rbCircle).performClick();
		Screens.waitUntil(() -> findText(Screens.page(main, 0).getView(), "城市篮球联赛开幕") != null);
		TextView title = findText(Screens.page(main, 0).getView(), "城市篮球联赛开幕");
		View item = title;
		// Climbs from the title to the row that is a direct child of the AdapterView, because
		// performItemClick needs that row and its position.
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		HeadLineDetailActivity detail = Screens.next(main, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		// Finishing the detail returns to the main screen for the next call.
		detail.finish();
	}

	/**
	 * Depth-first search for a TextView whose text equals the given one. It returns the first
	 * match in child order, or null if there is none.
	 */
	private static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void assertUserAt(long userId, double lat, double lng) throws Exception {
		// The admin endpoint lists the user under items, and the first entry is taken as the user
		// with this id.
		JsonObject u = get("/_admin/users?id=" + userId).getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals(lat, u.get("latitude").getAsDouble(), 1e-9);
		assertEquals(lng, u.get("longitude").getAsDouble(), 1e-9);
	}

	/**
	 * Drains the application's started-service queue until an intent targets the class. Intents
	 * for other services are discarded along the way, so a later call cannot find them.
	 */
	private static Intent nextService(Application app, Class<?> service) {
		Intent i;
		while ((i = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError(service.getSimpleName() + " was not started");
	}

	/**
	 * Wraps the checked exception so count can be used inside waitUntil lambdas.
	 */
	private static int count(String path) {
		try {
			return get(path).getAsJsonArray("items").size();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JsonObject get(String path) throws Exception {
		return get(path, null);
	}

	/**
	 * The token, when given, is sent as the Authorization header, and the body is parsed as one
	 * JSON object. getInputStream throws on an error status, so a failed request fails the test.
	 */
	private static JsonObject get(String path, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + path).openConnection();
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
