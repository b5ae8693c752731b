/*
 * Robolectric tests that drive the gym screens against the server named by the "dida.baseUrl"
 * property, using the server's seeded gyms and users. A test that fixes the device location
 * through the "dida.location" property has it cleared by forgetLocation after every test. Tests
 * that need a user log in with a seed account or register a new phone number, and they create
 * their data with blocking REST calls before any screen opens. openGym starts the details screen
 * directly and returns it only once the gym has loaded. day builds the date strings that games and
 * bookings need, and addGym inserts a gym through a plain HTTP POST and returns its new id.
 */
package com.lannovik.dida.droid.ui.add.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.BookFieldActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.NavActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestOrder;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Gyms: the nearby list, a gym's details, its more-details page and calling it. */
@RunWith(DidaTestRunner.class)
public class GymJobsTest {

	@After
	public void forgetLocation() {
		// Clears the property so that later tests in the same run do not inherit a fixed location.
		System.clearProperty("dida.location");
	}

	// The "+" menu → 约球场 lists the server's gyms within 100 km of the device, nearest first.
	@Test
	public void nearbyGymsListsTheServersGymsNearestFirst() {
		// Gives the device fix as comma-separated latitude, longitude and city name.
		System.setProperty("dida.location", "39.93,116.45,北京市");
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.btnHomeAdd).performClick();
		// The "+" button opens a dialog, and the find_gym item in it starts the nearby list.
		ShadowDialog.getLatestDialog().findViewById(R.id.find_gym).performClick();
		NearbyGymsActivity nearby = Screens.next(main, NearbyGymsActivity.class);

		ListView list = (ListView) nearby.findViewById(R.id.lvGym);
		// The list fills asynchronously, so the order is only checked once more than one row has
		// arrived.
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		String[] nearestFirst = {"朝阳体育馆", "水工体育中心", "海淀篮球公园"};
		for (int i = 0; i < nearestFirst.length; i++) {
			// Only the first three positions are pinned, so further gyms within range may follow
			// them.
			assertEquals(nearestFirst[i], ((Gym) list.getAdapter().getItem(i)).getName());
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The seeded gym far from the fix must be absent at every position, not only among the
			// first three.
			assertFalse("浦东全民健身中心".equals(((Gym) list.getAdapter().getItem(i)).getName()));
		}
		// The first child row's rendered text must carry the name, the address and the bookable
		// label together.
		String shown = Screens.text(list.getChildAt(0));
		assertTrue(shown, shown.contains("朝阳体育馆") && shown.contains("北京市朝阳区工体北路1号") && shown.contains("可预订"));
		// 水工体育中心 is 7.99 km away
		assertEquals("8.0km", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvDistance)).getText().toString());
		// the device's fix is kept for the next screens
		assertEquals(39.93, SPUtil.getObject("1015", LocationInfo.class).getLatitude(), 0.0001);

		// Tapping the nearest row must start the details screen for gym id 1; the -1 default below
		// makes a missing extra fail.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent details = Shadows.shadowOf(nearby).getNextStartedActivity();
		assertEquals(GymDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1L, details.getLongExtra("param_gym_id", -1));
	}

	// A gym's details: name, address, the next seven days' free slots, the games held there; a day opens booking.
	@Test
	public void gymDetailsShowTheGymItsGamesAndItsBookableDays() throws Exception {
		// A seed account is logged in so that createGame has a token to send.
		Session.logIn(Session.SEED_PHONE_2, Session.SEED_PASSWORD);
		// The nanoTime suffix keeps the name distinct between runs, so hasGame finds this run's
		// game even when games from earlier runs sit at the same gym; for example, 123456789 %
		// 100000 gives 56789.
		String gameName = "海淀夜场" + System.nanoTime() % 100000;
		Game game = new Game();
		game.setName(gameName);
		game.setGymId(2);
		game.setSportType(0);
		game.setLimits(10);
		game.setVisibility(1);
		// Two days ahead falls inside the seven bookable days that the details screen lists.
		game.setBeginDate(day(2));
		game.setBeginTime("19:00:00");
		game.setEndDate(day(2));
		game.setEndTime("21:00:00");
		// toBlocking().first() waits for the server's reply, so the game exists before the screen
		// loads its games.
		RestClient.getGameApiService().createGame(DidaLoginUtils.getToken(), game).toBlocking().first();

		GymDetailsActivity details = openGym(2);
		assertEquals("海淀篮球公园", ((TextView) details.findViewById(R.id.tvTitle)).getText().toString());
		ViewGroup days = (ViewGroup) details.findViewById(R.id.llFieldList);
		// One row per day for the next seven days; the wait returns as soon as all seven are
		// present.
		Screens.waitUntil(() -> days.getChildCount() == 7);
		ListView games = (ListView) details.findViewById(R.id.lvGames);
		Screens.waitUntil(() -> hasGame(games, gameName));
		String shown = Screens.text(games);
		assertTrue(shown, shown.contains("北京市海淀区中关村大街2号") && shown.contains("篮球球局("));

		// Tapping the second day, index 1, must reach the booking screen with book_select set to
		// 1.
		days.getChildAt(1).performClick();
		BookFieldActivity book = Screens.next(details, BookFieldActivity.class);
		assertEquals("海淀篮球公园", book.getTitle().toString());
		assertEquals(1, book.getIntent().getIntExtra("book_select", -1));
	}

	// More details: address, phone, services; the address opens navigation to the gym.
	@Test
	public void moreDetailsShowAddressAndPhoneAndNavigate() {
		GymDetailsActivity details = openGym(1);
		details.findViewById(R.id.rl_gym_detail_more).performClick();
		GymMoreDetailsActivity more = Screens.next(details, GymMoreDetailsActivity.class);
		// The whole window's text is searched because the address, phone and services sit in
		// different views.
		String shown = Screens.text(more.getWindow().getDecorView());
		assertTrue(shown, shown.contains("北京市朝阳区工体北路1号") && shown.contains("010-60000001")
				&& shown.contains("08:00-22:00") && shown.contains("室内木地板篮球馆"));

		// The navigation screen receives the whole Gym object as a serializable extra, not just
		// its id.
		more.findViewById(R.id.llGymAddress).performClick();
		Intent nav = Shadows.shadowOf(more).getNextStartedActivity();
		assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
		assertEquals("朝阳体育馆", ((Gym) nav.getSerializableExtra("param_destination_gym")).getName());
	}

	// Call the gym: from the more-details page, and from the sign of a gym that takes no bookings.
	@Test
	public void callingTheGymDialsItsNumber() throws Exception {
		GymDetailsActivity details = openGym(1);
		details.findViewById(R.id.rl_gym_detail_more).performClick();
		GymMoreDetailsActivity more = Screens.next(details, GymMoreDetailsActivity.class);
		more.findViewById(R.id.llGymPhone).performClick();
		Intent dial = Shadows.shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number as a tel: URI and only opens the dialer, so no call
		// permission is involved.
		assertEquals("tel:010-60000001", dial.getDataString());

		// a gym the app cannot book (no fields) shows the call sign instead of the days
		long gymId = addGym("{\"name\":\"越秀街头球场\",\"address\":\"广州市越秀区\",\"latitude\":23.13,\"longitude\":113.26,"
				+ "\"phone\":\"020-60000009\",\"state\":1,\"fieldType\":2,\"sportTypes\":[0]}");
		// The id comes from the server's response, so this gym is new in every run.
		GymDetailsActivity noBooking = openGym(gymId);
		View sign = noBooking.findViewById(R.id.rlGymNotSupportReserveSign);
		// The sign only appears once the gym has loaded, and the day list is hidden in its place.
		Screens.waitUntil(() -> sign.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, noBooking.findViewById(R.id.llReserveInfo).getVisibility());
		sign.performClick();
		dial = Shadows.shadowOf(noBooking).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-60000009", dial.getDataString());
	}

	// The gym search from the pick-up game form shows my gyms; a typed name shows its gyms, and
	// clearing the box brings my gyms back.
	@Test
	public void gymSearchBringsMyGymsBackWhenCleared() throws Exception {
		// A newly registered phone number has no history, so the favourite list holds only what
		// the booking below adds.
		Session.registerAndLogIn(Session.newPhone());
		RequestOrder request = new RequestOrder();
		// Six days ahead is the last of the seven bookable days.
		request.setDate(day(6));
		request.setBeginTime("20:00:00");
		request.setEndTime("21:00:00");
		request.setHalfField(0);
		RestClient.getGymApiService().bookGym(DidaLoginUtils.getToken(), 2, request).toBlocking().first();

		// PARAM_SHOW_FAVORITE makes the empty search show the user's gyms, which is the list this
		// test expects before and after typing.
		SearchGymsActivity search = Robolectric.buildActivity(SearchGymsActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchGymsActivity.class)
						.putExtra(SearchGymsActivity.PARAM_SHOW_FAVORITE, true)
						.putExtra(SearchGymsActivity.PARAM_IS_RETURN, true)).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lvGym);
		Screens.waitUntil(() -> names(list).equals(Arrays.asList("朝阳体育馆")));
		((EditText) search.findViewById(R.id.etSearch)).setText("海淀");
		// Lets 300 ms of main-looper time pass so that work posted with a delay after typing runs
		// before the results are awaited.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Screens.waitUntil(() -> names(list).equals(Arrays.asList("海淀篮球公园")));

		search.findViewById(R.id.ivClear).performClick();
		// After clearing, the list is compared right after the looper settles, without waiting, so
		// the favourites must be back by then.
		Screens.settle();
		assertEquals(Arrays.asList("朝阳体育馆"), names(list));
	}

	/**
	 * Collects gym names in adapter order and skips any item that is not a Gym, so the result
	 * compares equal to a plain list of names.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Gym) {
				names.add(((Gym) item).getName());
			}
		}
		return names;
	}

	/**
	 * Returns true on the first Game with that exact name; an empty adapter gives false.
	 */
	private static boolean hasGame(ListView games, String name) {
		for (int i = 0; i < games.getAdapter().getCount(); i++) {
			Object item = games.getAdapter().getItem(i);
			if (item instanceof Game && name.equals(((Game) item).getName())) {
				return true;
			}
		}
		return false;
	}

	/** The details screen as the nearby list opens it, once the gym is shown. */
	private static GymDetailsActivity openGym(long gymId) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GymDetailsActivity.class);
		intent.putExtra("param_gym_id", gymId);
		// Sport type 0 is passed as the nearby list passes it; the game created above uses the
		// same sport type.
		intent.putExtra("param_sports_type", 0);
		GymDetailsActivity details = Robolectric.buildActivity(GymDetailsActivity.class, intent).setup().get();
		// The address view is looked up inside the games list, and its text stays empty until the
		// gym's data arrives, so a non-empty address means the screen is loaded.
		TextView address = (TextView) ((ListView) details.findViewById(R.id.lvGames)).findViewById(R.id.tvGymAddress);
		Screens.waitUntil(() -> address.getText().length() > 0);
		return details;
	}

	/** yyyy-MM-dd of the day so many days from today. */
	private static String day(int fromToday) {
		// Calendar rolls the day over month and year ends, and Locale.US keeps the digits ASCII
		// whatever the device locale is.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** A gym row put on the server as its operators would (test-only route); returns its id. */
	private static long addGym(String json) throws Exception {
		// Posts the raw JSON to the server given by the "dida.baseUrl" property, with no token.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + "/_admin/gyms").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Gson reads JSON numbers into an untyped Map as Double, so the id is taken through
		// Number; the first entry of "items" is taken as the new gym.
		List<?> items = (List<?>) new com.google.gson.Gson().fromJson(body, java.util.Map.class).get("items");
		assertNotNull(items);
		return ((Number) ((java.util.Map<?, ?>) items.get(0)).get("id")).longValue();
	}
}
