/*
 * Drives the in-app web screen under Robolectric against a server whose root comes from the
 * dida.baseUrl system property. Each test opens WebActivity, either through openBanner or through
 * a real banner tap. It then works the screen through Robolectric shadows: the WebView's last
 * loaded URL, its JavaScript interface named android, its WebViewClient and DownloadListener, the
 * share panel dialog, and the request lists the platform SDK classes record. For the download
 * test, DeviceDownloads replaces the download manager shadow; finish stores the finished files in
 * a static map, and the query answer reads that map.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.ui.mall.MallJobsTest;
import com.lannovik.dida.droid.ui.me.People;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareAPIStandIn;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The in-app web page: its page bridge, sharing it, and files the page downloads. */
@RunWith(DidaTestRunner.class)
public class WebJobsTest {

	/** The page from the server, titled, and its bridge: call, game and gym details, share, login. */
	@Test
	public void pageAndItsBridge() throws Exception {
		// Logs in first so the user stored under key 1019 has a token, which the screen adds to
		// links on the app's own server.
		Session.logIn();
		WebActivity web = openBanner("商城活动", base() + "/clothes/index.html?browserType=1");
		assertEquals("商城活动", ((TextView) web.findViewById(R.id.tvWebActivityTopbarTitle)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.wvWebActivity);
		// getLastLoadedUrl reports the URL the screen actually loaded, including the query
		// parameters it added to the banner link.
		String url = Shadows.shadowOf(view).getLastLoadedUrl();
		// For a link on the app's server, Authorization and deviceType=0 are appended, e.g.
		// base/clothes/index.html?browserType=1 loads as
		// base/clothes/index.html?browserType=1&Authorization=<token>&deviceType=0.
		assertEquals(base() + "/clothes/index.html?browserType=1&Authorization=" + SPUtil.getObject("1019",
				com.lannovik.dida.droid.bean.User.class).getToken() + "&deviceType=0", url);
		// Fetches the loaded URL over real HTTP; get also requires status 200, so the server must
		// accept the appended parameters.
		assertTrue(get(url).contains("<h1>球衣定制</h1>"));

		// The activity registers itself as the JavaScript interface named android, so the bridge
		// methods are called directly on it.
		WebActivity bridge = (WebActivity) Shadows.shadowOf(view).getJavascriptInterface("android");
		// Reporting a page start with the server's own URL marks the current page as the app's;
		// after a foreign page start, the same bridge calls do nothing.
		Shadows.shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		bridge.callPhone("4008001234");
		// callPhone opens the dialer with a tel: URI (ACTION_DIAL) instead of placing the call.
		Intent call = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
		// The second argument picks the screen: 0 opens TodayGameDetailActivity, 3 opens
		// GameDetailsActivity, and both carry the id as the long extra param_game_id.
		bridge.gotoGameDetail(12, 0);
		assertOpened(web, TodayGameDetailActivity.class, "param_game_id", 12);
		bridge.gotoGameDetail(13, 3);
		assertOpened(web, GameDetailsActivity.class, "param_game_id", 13);
		bridge.gotoGymDetail(1);
		assertOpened(web, GymDetailsActivity.class, "param_gym_id", 1);
		bridge.gotoLogin();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		// the page's own share: the share panel with the page's link, on to WeChat
		WXAPIStandIn.clearSentRequests();
		// The bridge takes JSON with sharedTitle, sharedContent and sharedUrl; the panel shares
		// that URL, not the banner's link.
		bridge.gotoShare("{\"sharedTitle\":\"定制球衣\",\"sharedContent\":\"团队专属\",\"sharedUrl\":\"" + base() + "/clothes/index.html?id=101\"}");
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		panel.findViewById(R.id.share_wexin).performClick();
		// Tapping the WeChat entry records a SendMessageToWX request carrying the JSON's title and
		// URL.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		assertEquals("定制球衣", req.message.title);
		assertEquals(base() + "/clothes/index.html?id=101", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		// a page of another site gets no login token, and its script neither calls nor shares
		Shadows.shadowOf(web).clearNextStartedActivities();
		Shadows.shadowOf(view).getWebViewClient().onPageStarted(view, "http://elsewhere.example/page.html", null);
		bridge.callPhone("4008001234");
		bridge.gotoShare("{\"sharedTitle\":\"别处\",\"sharedUrl\":\"http://elsewhere.example/page.html\"}");
		assertNull(Shadows.shadowOf(web).getNextStartedActivity());
		// The latest dialog is still the earlier panel, which shows that gotoShare opened no new
		// one.
		assertEquals(panel, ShadowDialog.getLatestDialog());
		// A foreign link opened as a banner loads unchanged, with no Authorization or deviceType
		// appended.
		WebView outside = (WebView) openBanner("别处", "http://elsewhere.example/page.html").findViewById(R.id.wvWebActivity);
		assertEquals("http://elsewhere.example/page.html", Shadows.shadowOf(outside).getLastLoadedUrl());

		// the back arrow leaves
		web.findViewById(R.id.ivWebActivityTopbarBack).performClick();
		assertTrue(web.isFinishing());
	}

	/** The page's share button: WeChat friends and Moments, QQ and Qzone get the page; the first share earns points. */
	@Test
	public void shareThePageToEachPlatform() throws Exception {
		// Registers a new user, so the points read later come only from this test's shares.
		People me = People.register("18518180001", "分享达人");
		Session.logIn(me.phone, People.PASSWORD);
		MainTabActivity main = Screens.launchMain();
		// the start-up stores the server's share settings and the default share picture
		Screens.waitUntil(() -> SPUtil.getObject("1018", ShareConfig.class) != null);
		assertEquals(base() + "/share", SPUtil.getObject("1018", ShareConfig.class).getShareBaseUrl());
		main.findViewById(R.id.rbMessage).performClick();
		// MallJobsTest.tapBanners taps each banner on the message tab and returns the intents they
		// started; the one titled 商城活动 is opened just as that tap would open it.
		Intent banner = MallJobsTest.tapBanners(main, Screens.page(main, MainTabActivity.TAB_MESSAGE).getView()).stream()
				.filter(i -> "商城活动".equals(i.getStringExtra(WebActivity.KEY_WEB_ACTIVITY_TITLE))).findFirst().get();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, banner).setup().get();
		// Shares carry the bare banner link, without the Authorization and deviceType parameters
		// the WebView loads.
		String link = base() + "/clothes/index.html?browserType=1";
		WXAPIStandIn.clearSentRequests();
		// Clears both recorders so the last entries afterwards belong to this test.
		Tencent.clearRequests();

		// WeChat friends: WeChat answers through the app's WXEntryActivity, the share earns 5 points
		share(web, R.id.share_wexin);
		SendMessageToWX.Req friend = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		// The friends share uses WXSceneSession; the title is the banner name and the description
		// is the page's heading.
		assertEquals(SendMessageToWX.Req.WXSceneSession, friend.scene);
		assertEquals("商城活动", friend.message.title);
		assertEquals("球衣定制", friend.message.description);
		assertEquals(link, ((WXWebpageObject) friend.message.mediaObject).webpageUrl);
		// Only checks that a thumbnail was attached, not which picture it is.
		assertTrue(friend.message.thumbData.length > 0);
		// Screens.next launches the WXEntryActivity the share started; it handles WeChat's answer
		// and finishes at once.
		WXEntryActivity answer = Screens.next(web, WXEntryActivity.class);
		assertTrue(answer.isFinishing());
		// The reward reaches the server after the answer is handled, so the total is polled
		// instead of read once.
		Screens.waitUntil(() -> points(me) == 5);
		// The reward toast uses a custom view, so its text is read from the view rather than with
		// getTextOfLatestToast.
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
				&& Screens.text(ShadowToast.getLatestToast().getView()).contains("汗水 +5"));

		// Moments: posted, but the day's share points are earned already
		share(web, R.id.share_pyq);
		SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		// Moments uses WXSceneTimeline and the same link.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals(link, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
		// The answer is handled here too, yet the total stays at 5, as checked after QQ and Qzone.
		Screens.next(web, WXEntryActivity.class);

		// QQ and Qzone answer as the activity result of the page
		share(web, R.id.share_qq);
		// answerQq checks the recorded Tencent request and routes QQ's result back into the page.
		answerQq(web, "shareToQQ", link);
		share(web, R.id.share_qzone);
		answerQq(web, "shareToQzone", link);
		Screens.settle();
		// After settling, the total is still 5: none of the later shares added points.
		assertEquals(5, points(me));

		// Weibo gets the page too (this user never signed in to Weibo, so Weibo refuses it)
		int weibo = WeiboShareAPIStandIn.getSentRequests().size();
		share(web, R.id.share_weibo);
		List<SendMultiMessageToWeiboRequest> posts = WeiboShareAPIStandIn.getSentRequests();
		assertEquals(weibo + 1, posts.size());
		// Weibo gets a WebpageObject whose actionUrl is the bare link.
		WebpageObject page = (WebpageObject) posts.get(weibo).multiMessage.mediaObject;
		assertEquals("商城活动", page.title);
		assertEquals(link, page.actionUrl);
	}

	/** A file the page offers: downloaded by the system's download manager, installed when done. */
	@Test
	@Config(shadows = WebJobsTest.DeviceDownloads.class)
	public void pageDownloadIsInstalledWhenDone() throws Exception {
		WebActivity web = openBanner("合作应用", base() + "/banner/apps.html");
		WebView view = (WebView) web.findViewById(R.id.wvWebActivity);
		String apk = base() + "/apps/run.apk";
		// Shadow.extract yields DeviceDownloads because @Config installs it for this test only.
		DownloadManager downloads = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
		DeviceDownloads host = (DeviceDownloads) Shadow.extract(downloads);

		// on a mobile network the app asks first
		Shadows.shadowOf(view).getDownloadListener().onDownloadStart(apk, "Mozilla", "", "application/vnd.android.package-archive", 0);
		assertEquals(0, host.getRequestCount());
		// Screens.text joins the dialog's texts with " | "; the second piece is the prompt.
		assertEquals("当前不是无线网络是否继续下载？", Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split(" \\| ")[1]);
		// Dismissing without confirming leaves no request queued for the Wi-Fi case below.
		ShadowDialog.getLatestDialog().dismiss();

		// on Wi-Fi it starts at once
		onWifi();
		Shadows.shadowOf(view).getDownloadListener().onDownloadStart(apk, "Mozilla", "", "application/vnd.android.package-archive", 0);
		assertEquals("开始下载！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.getRequestCount());
		// The screen saves the enqueue id in SPUtil under the download URL itself; host.uri maps
		// that id back to the requested URL.
		long id = SPUtil.getLong(apk);
		assertEquals(apk, host.uri(id));

		// the system finishes the download and announces it: the app offers to install the file
		File file = host.finish(id);
		// Read as ISO-8859-1 so each byte becomes one char; an APK is a zip archive, so its entry
		// names, including AndroidManifest.xml, appear as plain text.
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("AndroidManifest.xml"));
		// The install intent is started from the application, not from the web screen.
		Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getAbsolutePath(), install.getData().getPath());

		// a download of another app's id installs nothing
		host.announce(id + 100);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * The device's download service: Robolectric's, with the query answer a device gives (its
	 * columns, the file it wrote) and the download itself done on request.
	 */
	@Implements(DownloadManager.class)
	public static class DeviceDownloads extends ShadowDownloadManager {
		/**
		 * Finished files by download id; finish fills it and query reads it. It is static, so
		 * entries stay for the whole run.
		 */
		private static final Map<Long, File> done = new HashMap<>();

		/**
		 * Answers with one STATUS_SUCCESSFUL row for each queried id that has both a finished file
		 * and an enqueued request; any other id is skipped, so an unknown id yields an empty
		 * cursor.
		 */
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			String[] columns;
			try {
				// getField finds only public fields, so UNDERLYING_COLUMNS is DownloadManager's
				// public static column list; using it gives the cursor the same columns a device
				// returns.
				columns = (String[]) DownloadManager.class.getField("UNDERLYING_COLUMNS").get(null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			// ShadowQuery.getIds returns the ids the caller set on the query's filter.
			for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
				File file = done.get(id);
				if (file == null || getRequest(id) == null) {
					continue;
				}
				Object[] row = new Object[columns.length];
				// Fills only the columns the app may read; every other column stays null.
				for (int i = 0; i < columns.length; i++) {
					switch (columns[i]) {
						case DownloadManager.COLUMN_ID:
							row[i] = id;
							break;
						case DownloadManager.COLUMN_LOCAL_FILENAME:
							row[i] = file.getAbsolutePath();
							break;
						case DownloadManager.COLUMN_URI:
							row[i] = uri(id);
							break;
						case DownloadManager.COLUMN_STATUS:
							row[i] = DownloadManager.STATUS_SUCCESSFUL;
							break;
						case DownloadManager.COLUMN_TOTAL_SIZE_BYTES:
						// A finished download reports the file length as both the total and the
						// downloaded bytes.
						case DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR:
							row[i] = file.length();
							break;
						default:
							break;
					}
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		String uri(long id) {
			// Reads the URI recorded on the enqueued request through its Robolectric shadow.
			return ((ShadowRequest) Shadow.extract(getRequest(id))).getUri().toString();
		}

		/** Fetches the request's file into the downloads folder, then announces it. */
		File finish(long id) throws Exception {
			String uri = uri(id);
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			dir.mkdirs();
			// Names the file after the URI's last path segment, e.g. base/apps/run.apk becomes
			// run.apk in the public downloads folder.
			File file = new File(dir, uri.substring(uri.lastIndexOf('/') + 1));
			// Downloads the bytes over real HTTP, so the server must serve the file.
			try (InputStream in = new URL(uri).openStream()) {
				Files.write(file.toPath(), in.readAllBytes());
			}
			// Stored before announcing so that, when the receiver queries the id, the row is
			// already there.
			done.put(id, file);
			announce(id);
			return file;
		}

		/**
		 * Broadcasts ACTION_DOWNLOAD_COMPLETE with the id, then settles so receivers have run
		 * before the caller checks started activities.
		 */
		void announce(long id) {
			Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
			RuntimeEnvironment.getApplication().sendBroadcast(complete);
			Screens.settle();
		}
	}

	// ---- helpers

	private static String base() {
		// Server root for every URL in these tests, set as a system property by the test setup.
		return System.getProperty("dida.baseUrl");
	}

	/** The page a banner (action 1) opens, with the extras BannerClick sends. */
	private static WebActivity openBanner(String name, String link) {
		Banner banner = new Banner();
		banner.setName(name);
		banner.setLink(link);
		// Action 1 is the banner kind that opens this web screen.
		banner.setAction(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(WebActivity.KEY_WEB_ACTIVITY_TITLE, banner.getName());
		bundle.putString(WebActivity.KEY_WEB_ACTIVITY_URL, banner.getLink());
		bundle.putSerializable(WebActivity.KEY_WEB_VIEW_BANNER, banner);
		intent.putExtras(bundle);
		// setup() runs create, start and resume, so the page is loaded when this returns.
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Pops the next started intent and checks its target class and long extra; a missing extra
	 * reads as 0.
	 */
	private static void assertOpened(WebActivity web, Class<?> screen, String extra, long id) {
		Intent next = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra(extra, 0));
	}

	/** The share button, then the platform in the share panel. */
	private static void share(WebActivity web, int platform) {
		web.findViewById(R.id.tv_banner_share).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		panel.findViewById(platform).performClick();
		// The panel closes itself once a platform is picked.
		assertFalse(panel.isShowing());
	}

	/** QQ's screen takes the share and hands its answer back to the page. */
	private static void answerQq(WebActivity web, String action, String link) {
		List<Tencent.Request> sent = Tencent.getRequests();
		// The newest recorded request is the one this share just made.
		Tencent.Request last = sent.get(sent.size() - 1);
		assertEquals(action, last.action);
		assertEquals(link, last.params.getString("targetUrl"));
		// The QQ SDK starts its screen for a result; that intent is built into a real
		// AssistActivity to get the result it sets.
		Intent toQq = Shadows.shadowOf(web).getNextStartedActivityForResult().intent;
		AssistActivity qq = Robolectric.buildActivity(AssistActivity.class, toQq).setup().get();
		// Passes AssistActivity's result code and data back to the page as an activity result,
		// which is how QQ's answer reaches it.
		Shadows.shadowOf(web).receiveResult(toQq, Shadows.shadowOf(qq).getResultCode(), Shadows.shadowOf(qq).getResultIntent());
	}

	private static int points(People p) {
		// Reads the user's current points from the server with a blocking call, using that user's
		// own token.
		return RestClient.getMeApiService(p.token).getMyInfo().toBlocking().first().getItem().getPoints();
	}

	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected Wi-Fi network the active one, which the download listener checks
		// before starting.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	private static String get(String url) throws Exception {
		// Plain HTTP GET; any status but 200 fails the test before the body is read.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
