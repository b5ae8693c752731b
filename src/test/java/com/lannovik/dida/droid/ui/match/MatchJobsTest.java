/*
 * Tests the match screens against the server's seed: the match list in the alliance tab, the
 * detail screen and its pager tabs, the live flow of a schedule row, the standings, player
 * statistics and rosters. Helpers open the detail screen by intent, switch tabs by clicking a
 * header and fetching the pager's fragment by its tag, and find list rows by their text among the
 * rows currently laid out. Asynchronous loads are awaited with Screens.waitUntil before anything
 * is read. The live test moves server state forward in order, start, continue, end, reopening the
 * detail screen each time so the schedule is read afresh.
 */
package com.lannovik.dida.droid.ui.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.ContactActivity;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.SignUpActivity;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.thirdplatform.qiniu.OneSWCodeCamerStreamingActivity;
import com.lannovik.dida.droid.thirdplatform.qiniu.SWCodecCameraStreamingActivity;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Matches: the list in the alliance tab, a match's detail and its tabs, from the server's seed. */
@RunWith(DidaTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MatchJobsTest {

	/** The detail screen as MathFragment opens it. */
	private static MatchDetailActivity openMatch(String id) {
		// Builds the intent MathFragment would send, with the match id as a string extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class);
		intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID, id);
		MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
		// A non-empty title means the match has loaded; callers read the screen only after this.
		Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_title)).length() > 0);
		return detail;
	}

	/** Clicks the tab's header and returns its page. */
	private static View tab(MatchDetailActivity detail, int header, int position) {
		// settle lets the pager switch pages before its fragment is looked up.
		detail.findViewById(header).performClick();
		Screens.settle();
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// the tab's page is found by its position.
		return detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_match_detail + ":" + position).getView();
	}

	private static View rowWith(ListView list, String text) {
		// Only rows currently laid out as children are searched, which is why the class asks for a
		// tall screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.text(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Fails with the list's whole text, so a missing row shows what was there instead.
		throw new AssertionError("no row with " + text + ": " + Screens.text(list));
	}

	private static int indexOf(ListView list, String text) {
		// Child index plus first visible position gives the adapter position, e.g. child 2 with
		// first visible 3 is position 5.
		return list.indexOfChild(rowWith(list, text)) + list.getFirstVisiblePosition();
	}

	/** The live button of the schedule row of the court, on a freshly opened detail screen. */
	private static TextView liveButton(MatchDetailActivity detail, String court) {
		// Opens the schedule tab on the given detail screen, so the button reflects the schedule
		// that screen just loaded.
		ListView list = (ListView) tab(detail, R.id.rl_tab_match_schedule, MatchDetailActivity.TAB_MATCH_SCHEDULE)
				.findViewById(R.id.lv_match_schedule);
		Screens.waitUntil(() -> Screens.text(list).contains(court));
		// The button is the row's tv_center_bottom view; its text names the live action now open
		// for that game.
		return (TextView) rowWith(list, court).findViewById(R.id.tv_center_bottom);
	}

	// The match list of the alliance tab opens a match's detail.
	@Test
	public void matchListInTheAllianceTabOpensTheDetail() {
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbDiscover).performClick();
		Screens.settle();
		// rbDiscover selects main page 2, the alliance tab, and tvTab2 switches it to the match
		// list.
		View alliance = Screens.page(main, 2).getView();
		alliance.findViewById(R.id.tvTab2).performClick();
		ListView list = (ListView) alliance.findViewById(R.id.lv_discover_match);
		Screens.waitUntil(() -> Screens.text(list).contains("2016城市篮球联赛") && Screens.text(list).contains("春季三人篮球赛"));
		String shown = Screens.text(list);
		// Checks both seeded matches and the date range of the first as the list formats it.
		assertTrue(shown, shown.contains("2016城市篮球联赛") && shown.contains("2016-05-01 至 2099-12-31")
				&& shown.contains("春季三人篮球赛"));

		int position = indexOf(list, "2016城市篮球联赛");
		// The item click passes the position as both position and id.
		list.performItemClick(list.getChildAt(position), position, position);
		MatchDetailActivity detail = Screens.next(main, MatchDetailActivity.class);
		// The list hands the match id on as the string 1.
		assertEquals("1", detail.getIntent().getStringExtra(MatchDetailActivity.PARAM_MATCH_ID));
		Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_title)).length() > 0);
		assertEquals("2016城市篮球联赛", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
	}

	// The detail shows my registration state; the bar opens my registration.
	@Test
	public void detailShowsMyRegistrationState() {
		Session.logIn(); // manages 猛虎俱乐部, signed up and paid for match 1
		MatchDetailActivity detail = openMatch("1");
		// The sign-up label is set once the registration state loads, so it is polled before the
		// bar is clicked.
		Screens.waitUntil(() -> "已报名".equals(((TextView) detail.findViewById(R.id.match_sign_up)).getText().toString()));
		assertEquals("已报名", ((TextView) detail.findViewById(R.id.match_sign_up)).getText().toString());
		detail.findViewById(R.id.match_sign_up_layout).performClick();
		SignUpActivity mine = Screens.next(detail, SignUpActivity.class);
		Screens.waitUntil(() -> !"提交".equals(((TextView) mine.findViewById(R.id.commit)).getText().toString())); // the registration loaded
		assertEquals("已报名", ((TextView) mine.findViewById(R.id.commit)).getText().toString());
		assertEquals("猛虎俱乐部", ((TextView) mine.findViewById(R.id.choose_club)).getText().toString());
		assertEquals("王教练", ((EditText) mine.findViewById(R.id.contacts_name)).getText().toString());

		// registration closed and nothing signed up: no bar
		MatchDetailActivity closed = openMatch("2");
		assertEquals("春季三人篮球赛", ((TextView) closed.findViewById(R.id.tv_title)).getText().toString());
		Screens.waitUntil(() -> closed.findViewById(R.id.match_sign_up_layout).getVisibility() == View.GONE);
		assertEquals(View.GONE, closed.findViewById(R.id.match_sign_up_layout).getVisibility());
	}

	// The notices, newest first, and one notice's page.
	@Test
	public void noticesAndANoticesPage() {
		MatchDetailActivity detail = openMatch("1");
		ListView list = (ListView) tab(detail, R.id.rl_tab_match_description, MatchDetailActivity.TAB_MATCH_DESCRIPTION)
				.findViewById(R.id.lv_match_description);
		Screens.waitUntil(() -> Screens.text(list).contains("联赛章程"));
		String shown = Screens.text(list);
		// Newest first means the newer notice's title comes earlier in the list's text; the >= 0
		// check keeps a missing title from passing.
		assertTrue(shown, shown.indexOf("第一轮赛程公布") < shown.indexOf("联赛章程") && shown.indexOf("第一轮赛程公布") >= 0);

		int position = indexOf(list, "联赛章程");
		list.performItemClick(list.getChildAt(position), position, position);
		MatchDescriptionDetailActivity notice = Screens.next(detail, MatchDescriptionDetailActivity.class);
		Screens.waitUntil(() -> ((TextView) notice.findViewById(R.id.tv_title)).length() > 0);
		assertEquals("联赛章程", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
		WebView body = (WebView) notice.findViewById(R.id.wv_match_description_news_text);
		// The notice body is loaded as data with a base URL, so that call's data, not a loaded
		// URL, holds its text.
		assertTrue(Shadows.shadowOf(body).getLastLoadDataWithBaseURL().data.contains("每队报名人数不超过15人"));
	}

	// Start a game's live, continue it, end it with its score, then watch its replay.
	@Test
	public void scheduleStartsContinuesAndEndsALiveThenShowsItsReplay() {
		Session.logIn();
		MatchDetailActivity detail = openMatch("1");
		// The game at this court has no live yet, so its button offers to start one.
		TextView button = liveButton(detail, "朝阳体育馆2号场");
		assertEquals("开始直播", button.getText().toString());
		button.performClick();
		OneSWCodeCamerStreamingActivity setUp = Screens.next(detail, OneSWCodeCamerStreamingActivity.class);
		// The setup screen gets the schedule item, the match title and is_match 1 from the row.
		assertEquals("3", ((MatchSchedule) setUp.getIntent().getSerializableExtra("match_item")).getId());
		assertEquals("2016城市篮球联赛", setUp.getIntent().getStringExtra("match_title"));
		assertEquals(1, setUp.getIntent().getIntExtra("is_match", 0));
		// settle lets the setup screen finish starting up before its start button is used.
		Screens.settle();
		setUp.findViewById(R.id.start_live).performClick(); // the live is made on the server
		Intent[] streaming = new Intent[1];
		// getNextStartedActivity consumes what it returns, so the first non-null value is kept in
		// a one-element array the lambda can write to.
		Screens.waitUntil(() -> (streaming[0] = Shadows.shadowOf(setUp).getNextStartedActivity()) != null);
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), streaming[0].getComponent().getClassName());

		// Reopened, the same row now offers to continue, because the server holds a live for it.
		detail = openMatch("1");
		button = liveButton(detail, "朝阳体育馆2号场");
		assertEquals("继续直播", button.getText().toString());
		button.performClick();
		// The dialog's first choice resumes the live.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_1).performClick();
		// A final copy of detail, which is reassigned below, for the lambda to use.
		MatchDetailActivity from = detail;
		Intent[] resumed = new Intent[1];
		Screens.waitUntil(() -> (resumed[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), resumed[0].getComponent().getClassName());
		assertEquals("3", resumed[0].getStringExtra("match_id"));
		assertEquals("猛虎俱乐部", resumed[0].getStringExtra("home_team_name"));
		// The resumed stream's intent carries the live's JSON, which holds an rtmp address.
		assertTrue(resumed[0].getStringExtra("josnstr").contains("rtmp://"));

		button.performClick();
		// The dialog's second choice opens the dialog where the final score is entered.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_2).performClick();
		Dialog end = ShadowDialog.getLatestDialog();
		((EditText) end.findViewById(R.id.home_score)).setText("66");
		((EditText) end.findViewById(R.id.away_score)).setText("60");
		// Submitting sends the score; the dialog closes once the server has answered.
		end.findViewById(R.id.return_home).performClick();
		Screens.waitUntil(() -> !end.isShowing());

		detail = openMatch("1");
		button = liveButton(detail, "朝阳体育馆2号场");
		// An ended live turns the button into a replay link.
		assertEquals("观看回放", button.getText().toString());
		button.performClick();
		LiveDetailActivity replay = Screens.next(detail, LiveDetailActivity.class);
		assertTrue(replay.getIntent().getIntExtra("live_id", 0) > 0);
		// The replay shows the score entered above, 66 to 60, with the home team's name.
		Screens.waitUntil(() -> Screens.text(replay.getWindow().getDecorView()).contains("66")); // its score is shown
		String shown = Screens.text(replay.getWindow().getDecorView());
		assertTrue(shown, shown.contains("66") && shown.contains("60") && shown.contains("猛虎俱乐部"));
	}

	// The results of finished games (pulling the schedule down brings the earlier games).
	@Test
	public void finishedGamesShowTheirResults() {
		MatchDetailActivity detail = openMatch("1");
		View page = tab(detail, R.id.rl_tab_match_schedule, MatchDetailActivity.TAB_MATCH_SCHEDULE);
		ListView list = (ListView) page.findViewById(R.id.lv_match_schedule);
		Screens.waitUntil(() -> Screens.text(list).contains("朝阳体育馆2号场"));
		// Before a refresh, the finished game and its 78:65 result are not in the list.
		assertFalse(Screens.text(list).contains("78:65"));
		// The row count is kept so the wait below can tell when the refresh has added rows.
		int shownBefore = list.getAdapter().getCount();
		((MatchScheduleFragment) detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_match_detail + ":" + MatchDetailActivity.TAB_MATCH_SCHEDULE))
				.onRefresh();
		Screens.waitUntil(() -> list.getAdapter().getCount() > shownBefore); // the earlier games came
		list.setSelection(0); // the earlier games come above the rows shown: scroll up to them
		Screens.settle();
		View finished = rowWith(list, "78:65");
		String shown = Screens.text(finished);
		// The finished game shows the points each team earned from it, 2 and 1, and its ended
		// state.
		assertTrue(shown, shown.contains("朝阳体育馆1号场") && shown.contains("积2分") && shown.contains("积1分")
				&& shown.contains("比赛结束"));
		// The earlier game sits at adapter position 0, above the games loaded first.
		assertEquals(0, list.indexOfChild(finished) + list.getFirstVisiblePosition());
	}

	// The standings computed from the finished games.
	@Test
	public void scoreboardShowsTheStandings() {
		MatchDetailActivity detail = openMatch("1");
		ListView list = (ListView) tab(detail, R.id.rl_tab_match_scoreboard, MatchDetailActivity.TAB_MATCH_SCOREBOARD)
				.findViewById(R.id.lv_match_scoreboard_board);
		Screens.waitUntil(() -> Screens.text(list).contains("飞鹰俱乐部"));
		// Only the two teams of match 1 are ranked.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_match_scoreboard_score_rank)).getText().toString());
		assertEquals("猛虎俱乐部", ((TextView) first.findViewById(R.id.tv_match_scoreboard_score_team_name)).getText().toString());
		assertEquals("A组", ((TextView) first.findViewById(R.id.tv_match_scoreboard_score_title)).getText().toString());
		// One win and 2 points on top, one loss and 1 point second, matching the single 78:65 game
		// that gives 2 points for a win and 1 for a loss.
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_match_scoreboard_score_win)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.tv_match_scoreboard_score_point)).getText().toString());
		View second = list.getChildAt(1);
		assertEquals("飞鹰俱乐部", ((TextView) second.findViewById(R.id.tv_match_scoreboard_score_team_name)).getText().toString());
		assertEquals("1", ((TextView) second.findViewById(R.id.tv_match_scoreboard_score_lose)).getText().toString());
		assertEquals("1", ((TextView) second.findViewById(R.id.tv_match_scoreboard_score_point)).getText().toString());
	}

	// Player statistics by category: points first, then the three-point hit rate.
	@Test
	public void playerStatisticsByCategory() {
		MatchDetailActivity detail = openMatch("1");
		View page = tab(detail, R.id.rl_tab_match_result, MatchDetailActivity.TAB_MATCH_RESULT);
		ListView data = (ListView) page.findViewById(R.id.lv_data);
		Screens.waitUntil(() -> Screens.text(data).contains("陈晨"));
		View top = data.getChildAt(0);
		assertEquals("陈晨", ((TextView) top.findViewById(R.id.member_name)).getText().toString());
		// Points show an average of 24.0 beside a total of 24, so a single game counts toward it.
		assertEquals("24.0", ((TextView) top.findViewById(R.id.averaged)).getText().toString());
		assertEquals("24", ((TextView) top.findViewById(R.id.total)).getText().toString());

		ListView categories = (ListView) page.findViewById(R.id.lv_left);
		// Picking the three-point category reloads the data list, whose first row then changes.
		int position = indexOf(categories, "三分球命中率");
		categories.performItemClick(categories.getChildAt(position), position, position);
		Screens.waitUntil(() -> Screens.text(data.getChildAt(0)).contains("王教练"));
		top = data.getChildAt(0);
		assertEquals("王教练", ((TextView) top.findViewById(R.id.member_name)).getText().toString());
		assertEquals("75.0%", ((TextView) top.findViewById(R.id.averaged)).getText().toString());
		// A hit rate shows as a percentage and hides the total column.
		assertEquals(View.GONE, top.findViewById(R.id.total).getVisibility());
	}

	// The confirmed teams and a team's roster, whose players open their contact page.
	@Test
	public void teamsAndATeamsRoster() {
		Session.logIn();
		MatchDetailActivity detail = openMatch("1");
		ListView teams = (ListView) tab(detail, R.id.rl_tab_match_teams, MatchDetailActivity.TAB_MATCH_TEAMS)
				.findViewById(R.id.lv_match_team);
		Screens.waitUntil(() -> Screens.text(teams).contains("飞鹰俱乐部"));
		String shown = Screens.text(teams);
		assertTrue(shown, shown.contains("猛虎俱乐部") && shown.contains("飞鹰俱乐部"));

		int position = indexOf(teams, "飞鹰俱乐部");
		teams.performItemClick(teams.getChildAt(position), position, position);
		MatchTeamMemberActivity roster = Screens.next(detail, MatchTeamMemberActivity.class);
		// The roster screen receives the team id 502 as a string.
		assertEquals("502", roster.getIntent().getStringExtra(MatchTeamMemberActivity.PARAM_TEAM_ID));
		ListView players = (ListView) roster.findViewById(R.id.lv_match_team_member);
		Screens.waitUntil(() -> Screens.text(players).contains("李队长"));
		String names = Screens.text(players);
		// The roster must hold these three players and must not list the fourth name.
		assertTrue(names, names.contains("李队长") && names.contains("陈晨") && names.contains("赵磊") && !names.contains("张伟"));

		position = indexOf(players, "李队长");
		players.performItemClick(players.getChildAt(position), position, position);
		// A player tap starts the contact screen with the player's id as a long, 1002 here.
		Intent contact = Shadows.shadowOf(roster).getNextStartedActivity();
		assertNotNull(contact);
		assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals(1002L, contact.getLongExtra("param_contact_id", 0));
	}

	// A match closed to sign-ups keeps its bar hidden when the description tab is chosen again.
	@Test
	public void closedMatchKeepsItsSignUpBarHiddenAcrossTabs() {
		Session.logIn();
		MatchDetailActivity closed = openMatch("2");
		View bar = closed.findViewById(R.id.match_sign_up_layout);
		Screens.waitUntil(() -> bar.getVisibility() == View.GONE);
		// Leaving for another tab and returning to the description runs the tab-change path twice;
		// the bar must stay hidden throughout.
		tab(closed, R.id.rl_tab_match_schedule, MatchDetailActivity.TAB_MATCH_SCHEDULE);
		tab(closed, R.id.rl_tab_match_description, MatchDetailActivity.TAB_MATCH_DESCRIPTION);
		assertEquals(View.GONE, bar.getVisibility());
	}

	// Scrolling to the end of a roster shorter than a page lists no player twice.
	@Test
	public void rosterEndListsNoPlayerTwice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchTeamMemberActivity.class);
		intent.putExtra(MatchTeamMemberActivity.PARAM_TEAM_ID, "502"); // as the teams tab opens it
		intent.putExtra(MatchTeamMemberActivity.PARAM_GAME_ID, "1");
		// Built directly with the team and game ids, so no tab navigation is needed.
		MatchTeamMemberActivity roster = Robolectric.buildActivity(MatchTeamMemberActivity.class, intent).setup().get();
		ListView players = (ListView) roster.findViewById(R.id.lv_match_team_member);
		SwipeRefreshLayout loading = (SwipeRefreshLayout) roster.findViewById(R.id.srl_match_team_member);
		// Waits for the first load to end, rows shown and refresh indicator off, before counting.
		Screens.waitUntil(() -> Screens.text(players).contains("李队长") && !loading.isRefreshing());
		Screens.settle();
		int listed = players.getAdapter().getCount();
		roster.onScrollStateChanged(players, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // stopped at the end
		// An idle scroll at the end may start a next-page load; it is over once refreshing stops.
		Screens.waitUntil(() -> !loading.isRefreshing());
		// An unchanged count means the next page added no copies of rows already listed.
		assertEquals(listed, players.getAdapter().getCount());
	}
}
