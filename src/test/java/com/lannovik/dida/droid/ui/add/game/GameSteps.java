/*
 * Shared steps the game tests run through the app's own screens and the live server: registering
 * and logging in users, setting the device's location, creating pick-up and challenge games via
 * their forms, opening details and working dialogs, lists and menus. Registration talks to the
 * server directly over HTTP, while everything else goes through activities built by Robolectric
 * and waited on with Screens. Several steps read the shadow's started-activity queue, so the order
 * of peeking and draining it matters. The server's clock offset and the location system property
 * set here are process- or server-wide and outlive a test unless reset.
 */
package com.lannovik.dida.droid.ui.add.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.SearchGymForGameActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.ui.add.gym.SearchGymsActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Steps the game tests share: users, the device's place, a game made through the app's form, dialogs. */
final class GameSteps {

	/**
	 * Every account made here and the seeded one share this password; registration sends its SHA
	 * form.
	 */
	static final String PASSWORD = "123456";
	/**
	 * The start is taken from the clock so repeated runs against the same server get unused phone
	 * numbers; nanoTime may be negative, giving a start between -4999 and 4999.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 5000));

	private GameSteps() {
	}

	/** A new account made as the app's register screen makes it (code, then register), then logged in. */
	static long newUserLoggedIn() throws Exception {
		// Registration goes straight to the server, the login through the app, so the app holds
		// the new user's session.
		return logIn(newUser());
	}

	/**
	 * Logs in through the app's login screen; the seed user 13000000001 is verified (verifyType 4), the
	 * kind of account the game form offers online pay to.
	 */
	static long logIn(String phone) {
		// Logs in via Session, then drops every activity the login queued so later steps see only
		// their own starts.
		Session.logIn(phone, PASSWORD);
		// a new account is asked for its details on a screen of its own (not part of these jobs)
		Screens.settle();
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity removes one intent per call, so the empty loop drains the queue
		// until it returns null.
		while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
			// drop it
		}
		// The id the app stores for the logged-in user, which callers use for server-side actions
		// such as a wallet top-up.
		return DidaLoginUtils.getCurrentID();
	}

	/** A new account (not logged in); its phone. */
	static String newUser() throws Exception {
		// The counter plus 1,000,000 gives seven digits after "1371": a counter of 1234 yields
		// 1001235 and the phone 13711001235, and a negative start such as -100 yields 0999900.
		String phone = String.format("1371%07d", SEQ.incrementAndGet() + 1000000);
		JsonObject code = new JsonObject();
		code.addProperty("cellphone", phone);
		code.addProperty("verifyType", 0);
		// The code is requested first and read from the response's item, since registration needs
		// it.
		String verify = post("/profiles.apps/api/verifycode", code).getAsJsonObject("item").get("verifyCode").getAsString();
		JsonObject reg = new JsonObject();
		reg.addProperty("cellphone", phone);
		reg.addProperty("password", DidaSecurityUtils.encryptSha(PASSWORD));
		reg.addProperty("verifyCode", verify);
		post("/profiles.apps/api/appuserregister", reg);
		return phone;
	}

	/**
	 * POSTs the JSON body to the server's base URL and returns the parsed JSON object, failing the
	 * test with the path as message unless the status is 200.
	 */
	private static JsonObject post(String path, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/json");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(path, 200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// The whole body is read as UTF-8 and must be a JSON object, or parsing throws.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/**
	 * The device is at the place (the location stand-in's reading) and the app's location service, which
	 * the start task starts, takes its fix into SP 1015.
	 */
	static void locateAt(double lat, double lng) {
		locateAt(lat, lng, null);
	}

	/** As locateAt, the reading naming the street address too. */
	static void locateAt(double lat, double lng, String address) {
		// The property reads "lat,lng,北京市" with ",address" appended when given: locateAt(39.91,
		// 116.36) gives "39.91,116.36,北京市".
		System.setProperty("dida.location", lat + "," + lng + ",北京市" + (address == null ? "" : "," + address));
		Application app = RuntimeEnvironment.getApplication();
		// Uses the service start the app queued if there is one, otherwise builds the intent
		// itself, so the service runs either way.
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		if (started == null) {
			started = new Intent(app, LocationService.class);
		}
		// Flags 0 and start id 1, as a first plain start.
		Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
		// Returns only once the service has saved a LocationInfo, so the next screen reads the new
		// place.
		Screens.waitUntil(() -> SPUtil.getObject("1015", LocationInfo.class) != null);
	}

	static void clearLocation() {
		System.clearProperty("dida.location");
	}

	/** Types the key into the search box, lets the app's 100 ms debounce pass and the answer arrive. */
	static void type(EditText box, String text) {
		box.setText(text);
		// 300 ms of idle main looper is three times the 100 ms debounce, so the delayed search
		// fires before settling.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Screens.settle();
	}

	/** Taps the list row showing the text (header rows count in the position as the app counts them). */
	static void clickRow(ListView list, String text) {
		Screens.waitUntil(() -> rowOf(list, text) >= 0);
		int pos = rowOf(list, text);
		// Rows are built fresh through the adapter with no recycled view, so the click does not
		// depend on what the list has laid out.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
	}

	/** Taps the view (by id) inside the list row showing the text, for rows that take their own clicks. */
	static void clickInRow(ListView list, String text, int viewId) {
		Screens.waitUntil(() -> rowOf(list, text) >= 0);
		View row = list.getAdapter().getView(rowOf(list, text), null, list);
		row.findViewById(viewId).performClick();
	}

	/**
	 * Returns the first adapter position whose row text contains the text, or -1 if none; every
	 * call rebuilds every row.
	 */
	static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Screens.text(row).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The list's rows' texts, as shown. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(Screens.text(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/** Hands the result the child screen set back to the screen that started it, as the system does. */
	static void returnResult(Activity parent, Intent startedWith, Activity child) {
		// The child must have called finish, or there is no result to pass back.
		assertTrue("the screen did not close", child.isFinishing());
		Shadows.shadowOf(parent).receiveResult(startedWith, Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
		Screens.settle();
	}

	/** The chat screen the IM stand-in opened (a rong:// view intent), created as the system would. */
	static com.lannovik.dida.droid.ConversationActivity nextChat(Activity from) {
		Intent[] intent = new Intent[1];
		// Waits until the screen has started something and takes it off the queue; the array lets
		// the lambda store the intent.
		Screens.waitUntil(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		// The chat is started as a view intent whose scheme must be "rong".
		assertEquals("rong", intent[0].getData().getScheme());
		return Robolectric.buildActivity(com.lannovik.dida.droid.ConversationActivity.class, intent[0]).setup().get();
	}

	/** The intent the screen started last (and removes it from the queue). */
	static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		// Peeks, so the intent stays queued and a later read of the queue sees it again.
		Screens.waitUntil(() -> (intent[0] = Shadows.shadowOf(from).peekNextStartedActivity()) != null);
		return intent[0];
	}

	/** Picks a date and time in the app's start-time dialog (date and time pickers, then 确定). */
	static void pickStart(Calendar when) {
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		DatePicker date = (DatePicker) dlg.findViewById(R.id.date_picker);
		TimePicker time = (TimePicker) dlg.findViewById(R.id.time_picker);
		// Only date and hour are taken from the calendar; minutes are always set to 0.
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(0);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	/** Tomorrow at the hour. */
	static Calendar tomorrowAt(int hour) {
		// Seconds and milliseconds keep their current values, which pickStart never reads.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	/** Taps the button of the app's message box / confirm dialog shown last. */
	static void confirm() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertNotNull(dlg);
		// Works only on the app's own dialogs, which carry tvOkBtn; a platform AlertDialog would
		// yield a null view here.
		dlg.findViewById(R.id.tvOkBtn).performClick();
		Screens.settle();
	}

	static String toast() {
		// Null if no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Fills the pick-up game form (TodayGameActivity) as a user does: the gym picked by name on the
	 * gym search screen, tomorrow's start, name, players, fee, then 创建比赛; the detail screen it opens.
	 */
	static GameListDetailsActivity createPickupGame(TodayGameActivity form, String gymName, String name, int limit, int fee) {
		fillPickup(form, gymName, name, limit, fee);
		return submitPickup(form);
	}

	/**
	 * Submits the filled form and waits until the opened detail shows the game, so that its requests
	 * go out while this test's user is logged in: one sent after the test ends gets a 401, on which
	 * the app logs the next test's user out.
	 */
	static GameListDetailsActivity submitPickup(TodayGameActivity form) {
		// Screens.next picks up the detail the form starts on success.
		form.findViewById(R.id.tv_submit).performClick();
		GameListDetailsActivity detail = Screens.next(form, GameListDetailsActivity.class);
		// An empty name means the game has not been shown yet.
		Screens.waitUntil(() -> !text(detail, R.id.game_details_name).isEmpty());
		return detail;
	}

	/** Fills the pick-up game form (gym by name on the gym search screen, tomorrow 10:00, name, players, fee). */
	static void fillPickup(TodayGameActivity form, String gymName, String name, int limit, int fee) {
		// Pick-up games start tomorrow at 10:00 unless an hour is given.
		fillPickup(form, gymName, name, limit, fee, 10);
	}

	/** As fillPickup, starting tomorrow at the hour. */
	static void fillPickup(TodayGameActivity form, String gymName, String name, int limit, int fee, int hour) {
		form.findViewById(R.id.tv_select_gym).performClick();
		// The search intent is kept so the gym search result can be handed back against it.
		Intent toSearch = started(form);
		SearchGymsActivity search = Screens.next(form, SearchGymsActivity.class);
		type((EditText) search.findViewById(R.id.etSearch), gymName);
		clickRow((ListView) search.findViewById(R.id.lvGym), gymName);
		returnResult(form, toSearch, search);
		// The form must show the picked gym's name, proving the result was received.
		assertEquals(gymName, ((TextView) form.findViewById(R.id.tv_select_gym)).getText().toString());

		form.findViewById(R.id.tv_select_begin_time).performClick();
		pickStart(tomorrowAt(hour));
		((EditText) form.findViewById(R.id.et_game_name)).setText(name);
		((EditText) form.findViewById(R.id.et_game_limit)).setText(limit > 0 ? String.valueOf(limit) : "");
		// With no fee, online pay is unchecked instead of entering 0.
		if (fee > 0) {
			((EditText) form.findViewById(R.id.et_cost)).setText(String.valueOf(fee));
		} else {
			((android.widget.CheckBox) form.findViewById(R.id.cb_open_online_pay)).setChecked(false);
		}
	}

	/** A pick-up game made by the logged-in user through the form the "+" menus open; its id. */
	static long pickupGame(String gymName, String name, int limit, int fee) {
		TodayGameActivity form = Robolectric.buildActivity(TodayGameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TodayGameActivity.class)).setup().get();
		Screens.settle();
		GameListDetailsActivity detail = createPickupGame(form, gymName, name, limit, fee);
		// The id comes from the detail's intent; -1 means none was passed. The detail is finished
		// so it does not linger into the next step.
		long id = detail.getIntent().getLongExtra("param_game_id", -1);
		detail.finish();
		return id;
	}

	/**
	 * A challenge game (约战) of the logged-in user's first managed team, made through the form the "+"
	 * menus open: the gym by name, tomorrow 19:00, the court fee (0: no online pay); its id.
	 */
	static long challengeGame(String gymName, int courtFee) {
		CreateGameActivityFirst form = Robolectric.buildActivity(CreateGameActivityFirst.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateGameActivityFirst.class)).setup().get();
		// the team is filled in from the user's managed teams
		Screens.waitUntil(() -> !text(form, R.id.et_team_name).isEmpty());
		// Same gym-search round trip as the pick-up form, through this form's own search screen
		// and list.
		form.findViewById(R.id.tv_gym_name).performClick();
		Intent toGym = started(form);
		SearchGymForGameActivity gyms = Screens.next(form, SearchGymForGameActivity.class);
		type((EditText) gyms.findViewById(R.id.etSearch), gymName);
		clickRow((ListView) gyms.findViewById(R.id.lvSearchGym), gymName);
		returnResult(form, toGym, gyms);
		form.findViewById(R.id.tv_start_time).performClick();
		pickStart(tomorrowAt(19));
		if (courtFee > 0) {
			((EditText) form.findViewById(R.id.et_area_cost)).setText(String.valueOf(courtFee));
		} else {
			((android.widget.CheckBox) form.findViewById(R.id.cb_open_online_pay)).setChecked(false);
		}
		form.findViewById(R.id.bt_next).performClick();
		// Waits for the app's confirm dialog to show, recognised by its tvOkBtn, before
		// confirming.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn) != null);
		confirm();
		// Peeks the detail the form started for its id, then drops it from the queue so it is not
		// opened by a later step.
		Intent detail = started(form);
		Shadows.shadowOf(form).getNextStartedActivity();
		return detail.getLongExtra("param_game_id", -1);
	}

	/** The challenge game's detail, opened as the game lists open it. */
	static GameDetailsActivity openChallenge(long gameId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class);
		intent.putExtra("param_game_id", gameId);
		GameDetailsActivity detail = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
		Screens.waitUntil(() -> !text(detail, R.id.tvGameName).isEmpty());
		return detail;
	}

	/** Whether the detail's options menu, as the app builds it now, shows the item. */
	static boolean menuShows(Activity a, int itemId) throws Exception {
		// the platform's own menu (as the action bar builds it), which holds the "more" submenu
		android.view.Menu menu = (android.view.Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
				.getConstructor(android.content.Context.class).newInstance(a);
		// Only builds the menu; the item must exist and be visible, anything else counts as not
		// shown.
		a.onCreateOptionsMenu(menu);
		android.view.MenuItem item = menu.findItem(itemId);
		return item != null && item.isVisible();
	}

	/** The pick-up game's detail, opened as the game lists open it. */
	static GameListDetailsActivity openDetail(long gameId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameListDetailsActivity.class);
		intent.putExtra("param_game_id", gameId);
		GameListDetailsActivity detail = Robolectric.buildActivity(GameListDetailsActivity.class, intent).setup().get();
		// The name fills in only after the server answers, so returning earlier would leave
		// requests in flight past the logged-in user.
		Screens.waitUntil(() -> !text(detail, R.id.game_details_name).isEmpty());
		return detail;
	}

	/** Joins from the detail's join button (confirmed in the app's message box). */
	static void join(GameListDetailsActivity detail) {
		// Only works while the button offers joining.
		assertEquals("加入球局", text(detail, R.id.game_details_add_game_text));
		detail.findViewById(R.id.game_details_add_game).performClick();
		confirm();
		// Done when the button hides or its text changes, for example to "立即支付" on a paying game.
		Screens.waitUntil(() -> detail.findViewById(R.id.game_details_add_game).getVisibility() != View.VISIBLE
				|| !"加入球局".equals(text(detail, R.id.game_details_add_game_text)));
	}

	/** Picks the entry of the detail's "more" menu (exit = quit or cancel, or the pay help). */
	static void more(GameListDetailsActivity detail, int entryId) {
		detail.findViewById(R.id.tv_game_details_more).performClick();
		// The menu is a PopupWindow, found through the application's shadow, and must be showing
		// before the entry is tapped.
		android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(entryId).performClick();
		Screens.settle();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
	 * is absent.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The logged-in user's name as the server shows it to others. */
	static String myName() {
		return DidaLoginUtils.getContact().getDisplayName();
	}

	/** The server's clock runs the given time ahead (time passing for rules that wait); 0 puts it back. */
	static void serverClockAhead(long ms) throws Exception {
		// The offset travels in the query string with an empty POST body; the server must answer
		// 200.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/_admin/clock?offsetMs=" + ms).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().close();
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * The IM sign-in budget as a newly started app process has it: the app allows five IM token
	 * fetches per process (a static count), and the test JVM, which stands for many app starts, has
	 * used them up on earlier tests' logins.
	 */
	static void freshImBudget() throws Exception {
		java.lang.reflect.Field count = com.lannovik.dida.droid.util.DidaRongCloudUtils.class.getDeclaredField("requestRCTokenCount");
		count.setAccessible(true);
		// The count is static, so null stands for no instance; -1 is written in place of whatever
		// earlier tests left.
		count.setInt(null, -1);
	}

	/** The views of the type under the root. */
	static java.util.List<View> views(View root, Class<?> type) {
		java.util.List<View> out = new java.util.ArrayList<>();
		if (type.isInstance(root)) {
			out.add(root);
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(views(g.getChildAt(i), type));
			}
		}
		return out;
	}
}
