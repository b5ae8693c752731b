package com.lannovik.dida.droid.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.ClubListActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.MyNoClubActivity;
import com.lannovik.dida.droid.entry.StartTask;
import com.lannovik.dida.droid.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The alliance tab, its club ranking and the Me page's "my club" entry. */
@RunWith(DidaTestRunner.class)
public class AllianceJobsTest {

	// The alliance tab's words switch between the club ranking and the matches.
	// The ranking as a guest: nearby (by points), then by a province picked from the popup.
	@Test
	public void allianceTabSwitchesAndRanksClubsNearbyOrByProvince() {
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbDiscover).performClick();
		Screens.settle();
		View page = Screens.page(main, 2).getView();
		TextView clubs = (TextView) page.findViewById(R.id.tvTab1);
		TextView matches = (TextView) page.findViewById(R.id.tvTab2);
		assertEquals("俱乐部", clubs.getText().toString());
		assertEquals("赛事", matches.getText().toString());
		ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
		matches.performClick();
		Screens.settle();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(matches.isEnabled());
		clubs.performClick();
		Screens.settle();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(clubs.isEnabled());

		ListView list = (ListView) page.findViewById(R.id.lv_club);
		Screens.waitUntil(() -> indexOf(rows(list), "猛虎俱乐部") >= 0 && indexOf(rows(list), "飞鹰俱乐部") >= 0);
		List<String> nearby = rows(list);
		assertTrue(nearby.toString(), indexOf(nearby, "猛虎俱乐部") >= 0);
		assertTrue(nearby.toString(), indexOf(nearby, "猛虎俱乐部") < indexOf(nearby, "飞鹰俱乐部"));
		assertTrue(nearby.get(0), nearby.get(0).startsWith("俱乐部排行"));

		// by province: 上海市 holds neither seed club, 北京市 both
		pickProvince(page, "上海市");
		Screens.waitUntil(() -> indexOf(rows(list), "猛虎俱乐部") < 0);
		assertEquals(-1, indexOf(rows(list), "猛虎俱乐部"));
		assertEquals("上海市", ((TextView) page.findViewById(R.id.address)).getText().toString());
		pickProvince(page, "北京市");
		Screens.waitUntil(() -> indexOf(rows(list), "猛虎俱乐部") >= 0 && indexOf(rows(list), "飞鹰俱乐部") >= 0);
		List<String> beijing = rows(list);
		assertTrue(beijing.toString(), indexOf(beijing, "猛虎俱乐部") >= 0 && indexOf(beijing, "飞鹰俱乐部") >= 0);

		// a row opens the club's page
		int row = indexOf(beijing, "飞鹰俱乐部");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ClubDetailActivity detail = Screens.next(main, ClubDetailActivity.class);
		Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_club_name)).length() > 0);
		assertEquals("飞鹰俱乐部", ((TextView) detail.findViewById(R.id.tv_club_name)).getText().toString());
	}

	// Signed in, my clubs come first, above the ranking, and the ranking pages on below them.
	@Test
	public void signedInMyClubsComeFirst() throws Exception {
		Session.logIn(Session.SEED_PHONE_2, Session.SEED_PASSWORD);
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbDiscover).performClick();
		ListView list = (ListView) Screens.page(main, 2).getView().findViewById(R.id.lv_club);
		Screens.waitUntil(() -> indexOf(rows(list), "猛虎俱乐部") >= 0 && indexOf(rows(list), "飞鹰俱乐部") >= 0);
		List<String> rows = rows(list);
		assertTrue(rows.toString(), indexOf(rows, "飞鹰俱乐部") >= 0);
		assertTrue(rows.toString(), indexOf(rows, "飞鹰俱乐部") < indexOf(rows, "猛虎俱乐部"));
		assertTrue(rows.toString(), rows.get(indexOf(rows, "猛虎俱乐部")).startsWith("俱乐部排行"));

		// a province's ranking goes on past the first page, above which my club (elsewhere) is put
		String prefix = "沪上俱乐部" + System.nanoTime() % 100000 + "-";
		StringBuilder clubs = new StringBuilder("[");
		for (int i = 101; i <= 111; i++) {
			clubs.append(i > 101 ? "," : "").append("{\"name\":\"").append(prefix).append(i)
					.append("\",\"teamType\":2,\"creator\":1001,\"provinceId\":2,\"province\":\"上海市\",\"state\":1,\"sportType\":0}");
		}
		ServerAdmin.call("POST", "/_admin/teams", clubs.append("]").toString());
		pickProvince(Screens.page(main, 2).getView(), "上海市");
		Screens.waitUntil(() -> indexOf(rows(list), prefix + "110") >= 0);
		ClubListFragment ranking = (ClubListFragment) Screens.page(main, 2).getChildFragmentManager().getFragments().get(0);
		ranking.onScroll(list, 0, list.getCount(), list.getCount());
		ranking.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Screens.waitUntil(() -> indexOf(rows(list), prefix + "111") >= 0);
	}

	// "My club" on the Me page: no club (the start-up count says none) leads to MyNoClubActivity and on
	// to the club list; with clubs it opens the list of my clubs.
	@Test
	public void myClubEntryFollowsTheStoredClubState() {
		MainTabActivity main = Screens.launchMain();
		new StartTask().getMyClubCount(main);
		Screens.waitUntil(() -> com.lannovik.dida.droid.util.SPUtil.getInt("1006") != -1);
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_my_club).performClick();
		MyNoClubActivity none = Screens.next(main, MyNoClubActivity.class);
		none.findViewById(R.id.bt_to_club_list).performClick();
		ClubListActivity all = Screens.next(none, ClubListActivity.class);
		Screens.waitUntil(() -> indexOf(rows((ListView) all.findViewById(R.id.lv_club)), "猛虎俱乐部") >= 0);
		assertTrue(none.isFinishing());
		assertTrue(indexOf(rows((ListView) all.findViewById(R.id.lv_club)), "猛虎俱乐部") >= 0);
	}

	// With clubs (seed user 2 owns 飞鹰俱乐部) the entry opens the club list in its "my clubs" mode, also when
	// the user logs in after starting the app.
	@Test
	public void myClubEntryWithClubsOpensMyClubs() {
		MainTabActivity main = Screens.launchMain();
		Session.logIn(Session.SEED_PHONE_2, Session.SEED_PASSWORD);
		Screens.waitUntil(() -> SPUtil.getInt("1006") != -1);
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_my_club).performClick();
		ClubListActivity mine = Screens.next(main, ClubListActivity.class);
		// one club opens its page at once, several are listed
		Screens.waitUntil(() -> mine.isFinishing() || indexOf(rows((ListView) mine.findViewById(R.id.lv_club)), "飞鹰俱乐部") >= 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rlTitle).getVisibility());
		Intent started = Shadows.shadowOf(mine).getNextStartedActivity();
		if (started != null) {
			// only one club: its page opens at once
			assertEquals(ClubDetailActivity.class.getName(), started.getComponent().getClassName());
			assertTrue(mine.isFinishing());
		} else {
			List<String> rows = rows((ListView) mine.findViewById(R.id.lv_club));
			assertTrue(rows.toString(), indexOf(rows, "飞鹰俱乐部") >= 0);
			assertEquals(-1, indexOf(rows, "猛虎俱乐部"));
		}
	}

	private static void pickProvince(View page, String name) {
		page.findViewById(R.id.address).performClick();
		Screens.waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView provinces = (ListView) popup.getContentView().findViewById(R.id.popup_learn_ball_address_lv);
		List<String> names = rows(provinces);
		int i = names.indexOf(name);
		assertTrue(names.toString(), i > 0);
		provinces.performItemClick(provinces.getAdapter().getView(i, null, provinces), i, i);
		Screens.settle();
		assertFalse(popup.isShowing());
	}

	/** Each row of the list as a user scrolling it reads it (its texts joined), footers left out. */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			out.add(Screens.text(row));
		}
		return out;
	}

	private static int indexOf(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}
}
