/*
 * Drives the older club list end to end against a live server. One user creates a club over the
 * REST API, and a second user logs in. The test then compares the ranking the API returns with the
 * rows ClubActivity shows. Finally it taps the first row and the add button and checks which
 * screen each one starts.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.ui.me.People;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The older club tab: ClubActivity hosts FragmentClub. Nothing built starts ClubActivity; the manifest
 * declares it, so the test starts it as the system would.
 */
@RunWith(DidaTestRunner.class)
public class ClubTabJobTest {

	// The recommended clubs, as the server ranks them (most points first); a club opens its page;
	// "+" leads to creating one
	@Test
	public void recommendedClubsOpenTheirPage() throws Exception {
		// The owner's club gets a nanoTime suffix, so each run adds a new name and the ranking has
		// at least one club to show.
		People owner = People.register("13719019201", "老俱乐部主");
		MediaType form = MediaType.parse("multipart/form-data");
		RestClient.getClubApiService(owner.token).createClub(null, null, null, null,
				RequestBody.create(form, "老版俱乐部" + System.nanoTime() % 100000000), RequestBody.create(form, ""), 0,
				RequestBody.create(form, "公告"), RequestBody.create(form, "101"), 10103).toBlocking().first();
		People me = People.register("13719019202", "逛俱乐部的人");
		Session.logIn(me.phone, People.PASSWORD);
		// Login finishes asynchronously, so the test waits until the app's session holds this user
		// before the API call and the screen below run.
		Screens.waitUntil(() -> DidaLoginUtils.getCurrentID() == me.id);
		List<Club> ranked = RestClient.getClubApiService(me.token).getClubs(1, 10, 1, "0.0", "0.0").toBlocking().first().getItems();

		ClubActivity tab = Robolectric.buildActivity(ClubActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.lv_club);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		// The list holds one row more than the server's items, so a count above one means the
		// clubs have loaded. Rows are compared by index, so the screen's order must match the
		// server's.
		assertEquals(ranked.size() + 1, list.getAdapter().getCount());
		for (int i = 0; i < ranked.size(); i++) {
			String row = Screens.text(list.getAdapter().getView(i, null, list));
			assertTrue(row, row.contains(ranked.get(i).getName()));
		}
		// Tapping position 0 must open the detail page with the id of the top-ranked club, passed
		// as an Intent extra.
		Shadows.shadowOf(list).performItemClick(0);
		ClubDetailActivity club = Screens.next(tab, ClubDetailActivity.class);
		assertEquals(ranked.get(0).getId(), club.getIntent().getLongExtra(ClubDetailActivity.PARAM_CLUB_ID, -1));

		// The add button must be visible before it is tapped, and the tap must start
		// CreateClubActivity.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_add_club).getVisibility());
		tab.findViewById(R.id.iv_add_club).performClick();
		Screens.next(tab, CreateClubActivity.class);
	}
}
