/*
 * Exercises the live streaming flow end to end under Robolectric: setting a live up on
 * OneSWCodeCamerStreamingActivity, streaming on SWCodecCameraStreamingActivity, and checking what
 * the server and viewers get. Each test starts with freshProcess, which resets static state left
 * over from earlier tests in the same JVM. It then reaches the set-up screen either from the plus
 * menu or from a match's schedule row. Score taps are checked against the server's own score
 * through served, so each step waits for the round trip. A chat message comes in through
 * InProcessHub, and viewers are separate LiveDetailActivity instances that read the same live.
 */
package com.lannovik.dida.droid.thirdplatform.qiniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.bean.Live;
import com.lannovik.dida.droid.ui.add.uploadvideo.ProtocolActivity;
import com.lannovik.dida.droid.ui.match.MatchDetailActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Going live: setting a live up, streaming it with its score, quarters and chat room. */
@RunWith(DidaTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StreamingJobsTest {

	/** A fresh app process: no IM connection, a new IM token budget, no recent tap. */
	private static void freshProcess() throws Exception {
		// Drops any IM connection a previous test left behind.
		RongIMClient.getInstance().logout();
		// The token budget is a private static field, so it is reached by reflection; -1 is the
		// value these tests treat as a fresh start.
		Field budget = DidaRongCloudUtils.class.getDeclaredField("requestRCTokenCount");
		budget.setAccessible(true);
		budget.setInt(null, -1);
		// Zero makes DeviceUtils see no recent tap, so the first tap of a test is not treated as a
		// repeat.
		Field lastClick = DeviceUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0L);
	}

	/**
	 * Polls until the activity has started something and returns that intent; the one-slot array
	 * lets the lambda hand it out.
	 */
	private static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		Screens.waitUntil(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	/**
	 * Taps start and checks the refusal toast; every call passes the message for the field still
	 * missing.
	 */
	private static void start(OneSWCodeCamerStreamingActivity setUp, String refusal) {
		setUp.findViewById(R.id.start_live).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	/** Picks the club from the suggestions the server gave for what was typed. */
	private static void pick(ListView suggestions, String name) {
		// Suggestions arrive from the server after typing, so this waits until the list shows at
		// least one.
		Screens.waitUntil(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() > 0);
		for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
			if (name.equals(((Club) suggestions.getAdapter().getItem(i)).getName())) {
				// getChildAt(i) matches position i only while the list is not scrolled; the tall
				// screen qualifier gives room for all rows.
				suggestions.performItemClick(suggestions.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no suggestion " + name);
	}

	/** The screen starts its stream 50 ms after it is asked to; the push then reaches the ingest. */
	private static void waitForStream(SWCodecCameraStreamingActivity screen) {
		Screens.waitUntil(() -> {
			// Each poll advances the main looper 50 ms so the delayed start runs, then compares
			// the status text with the streaming state string.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return screen.getString(R.string.string_state_streaming).equals(screen.mStatusMsgContent);
		});
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The match's schedule row for the court, with the live button, on a freshly opened match page. */
	private static TextView liveButton(MatchDetailActivity[] opened, String court) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class);
		// The match id is passed as a String extra, not a number.
		intent.putExtra(MatchDetailActivity.PARAM_MATCH_ID, "1"); // as the match list opens it
		MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
		detail.findViewById(R.id.rl_tab_match_schedule).performClick();
		Screens.settle();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which is
		// how the schedule page is found.
		ListView list = (ListView) detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_match_detail + ":" + MatchDetailActivity.TAB_MATCH_SCHEDULE)
				.getView().findViewById(R.id.lv_match_schedule);
		// The one-slot array returns the opened match page to the caller along with the button.
		opened[0] = detail;
		Screens.waitUntil(() -> Screens.text(list).contains(court));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.text(list.getChildAt(i)).contains(court)) {
				// tv_center_bottom in the row is the live button, whose text tells start, continue
				// or replay.
				return (TextView) list.getChildAt(i).findViewById(R.id.tv_center_bottom);
			}
		}
		throw new AssertionError("no game at " + court + ": " + Screens.text(list));
	}

	/** Asks for the next quarter and confirms. */
	private static void nextQuarter(SWCodecCameraStreamingActivity screen) {
		screen.findViewById(R.id.live_add_th).performClick();
		// Read before confirming so the wait can see the quarter change once the server accepts
		// it.
		String before = shown(screen, R.id.live_th);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> !before.equals(shown(screen, R.id.live_th))); // the server took it
	}

	/** Taps the controls one after another, as a hand does (each score reaches the server, each answer the screen, before the next). */
	private static void tap(SWCodecCameraStreamingActivity screen, int... ids) {
		// The live's rid comes from the liveitem extra the screen was started with.
		int live = ((Live) screen.getIntent().getSerializableExtra("liveitem")).getRid();
		for (int id : ids) {
			screen.findViewById(id).performClick();
			// A tap is done only when no wait dialog shows and the server's score equals the
			// labels as "home:away", e.g. "2:0" after a home +2 from 0:0.
			Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && served(live).equals(
					shown(screen, R.id.left_team_points) + ":" + shown(screen, R.id.right_team_points)));
		}
	}

	/** The live's score as the server holds it (what viewers are sent). */
	private static String served(int live) {
		// Blocking read of the live's counts with the logged-in user's token; the home score comes
		// first.
		com.lannovik.dida.droid.bean.Count now = com.lannovik.dida.droid.rest.RestClient.getLiveApiService(
				com.lannovik.dida.droid.util.DidaLoginUtils.getToken()).getUpdateOnline(live).toBlocking().first().getItem();
		return now.getHomeScore() + ":" + now.getAwayScore();
	}

	/** The quarter strip as its adapter shows each entry. */
	private static List<String> quarters(RecyclerView strip) {
		RecyclerView.Adapter adapter = strip.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Binds each position into a new holder rather than reading on-screen children, so
			// entries off screen are included.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(Screens.text(holder.itemView));
		}
		return out;
	}

	private static List<String> chat(ListView chat) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			// Renders each row with no recycled view, so rows off screen are included too.
			rows.add(Screens.text(chat.getAdapter().getView(i, null, chat)));
		}
		return rows;
	}

	// The "+" menu's 直播 sets a live up: title, my club, the opponent, the agreement; the server makes it,
	// its stream goes live and the live channel lists it with the maker's controls.
	@Test
	public void setUpALiveFromThePlusMenu() throws Exception {
		freshProcess();
		Session.logIn(); // 王教练 of 猛虎俱乐部
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.btnHomeAdd).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.live_video).performClick();
		// Without CAMERA and RECORD_AUDIO granted, the menu entry only shows this toast.
		assertEquals("请在权限设置中打开摄像头权限", ShadowToast.getTextOfLatestToast());
		Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		menu.findViewById(R.id.live_video).performClick();
		OneSWCodeCamerStreamingActivity setUp = Screens.next(main, OneSWCodeCamerStreamingActivity.class);
		// A live set up from the menu has no score-keeping option; one started from a match shows
		// it.
		assertEquals(View.GONE, setUp.findViewById(R.id.point_open_layout).getVisibility());

		// Each start tap reports the first unmet rule in order: title, own club, opponent, the two
		// clubs differing, the agreement.
		start(setUp, "请输入标题!");
		((EditText) setUp.findViewById(R.id.live_title)).setText("周日约战");
		start(setUp, "请输入您的队伍并从列表中选择!");
		((EditText) setUp.findViewById(R.id.my_club)).setText("猛");
		// Typing only a prefix is not enough; the club counts once a server suggestion is picked.
		pick((ListView) setUp.findViewById(R.id.my_club_list), "猛虎俱乐部");
		assertEquals("猛虎俱乐部", shown(setUp, R.id.my_club));
		start(setUp, "请输入对手队伍!");
		EditText other = (EditText) setUp.findViewById(R.id.other_club);
		ListView others = (ListView) setUp.findViewById(R.id.other_club_list);
		other.setText("猛虎");
		pick(others, "猛虎俱乐部");
		// Picking the same club on both sides is refused.
		start(setUp, "您不能和自己对战!");
		other.setText("飞鹰");
		// The old suggestions for 猛虎 stay in the adapter until the server answers the new text, so
		// this waits for the list to change.
		Screens.waitUntil(() -> ((Club) others.getAdapter().getItem(0)).getName().startsWith("飞鹰"));
		pick(others, "飞鹰俱乐部");

		setUp.findViewById(R.id.uplode_text).performClick(); // the agreement
		Intent agreement = started(setUp);
		assertEquals(ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
		// The agreement opens ProtocolActivity with protocol 1.
		assertEquals(1, agreement.getIntExtra("protocol", 0));
		// The box starts checked, so this tap unchecks it.
		setUp.findViewById(R.id.check_box).performClick(); // not agreed
		start(setUp, "请仔细阅读直播协议并同意");
		setUp.findViewById(R.id.check_box).performClick();
		setUp.findViewById(R.id.start_live).performClick();

		Intent intent = started(setUp);
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), intent.getComponent().getClassName());
		// Starting hands off to the streaming screen and closes the set-up screen.
		assertTrue(setUp.isFinishing());
		Live live = (Live) intent.getSerializableExtra("liveitem");
		assertEquals("周日约战", live.getTitle());
		assertEquals("猛虎俱乐部", intent.getStringExtra("home_team_name"));
		assertEquals("飞鹰俱乐部", intent.getStringExtra("away_team_name"));
		SWCodecCameraStreamingActivity screen = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class, intent)
				.setup().get();
		waitForStream(screen);
		assertEquals("猛虎俱乐部", shown(screen, R.id.left_team_name));

		View headline = Screens.page(main, 0).getView();
		TabLayout tabs = (TabLayout) headline.findViewById(R.id.tl_toutiao);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("直播".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
				tabs.getTabAt(i).select();
			}
		}
		ListView list = (ListView) headline.findViewById(R.id.lv_live);
		// The new live appears in the live tab's list only after the list is loaded from the
		// server, so this polls.
		Screens.waitUntil(() -> list.getAdapter() != null && java.util.stream.IntStream.range(0, list.getAdapter().getCount())
				.anyMatch(i -> list.getAdapter().getItem(i) != null
						&& "周日约战".equals(((HeadLineLive) list.getAdapter().getItem(i)).getContent().getTitle())));
		int position = 0;
		// Null items are header rows; the loop skips them and stops at the new live's position.
		while (list.getAdapter().getItem(position) == null // header rows
				|| !"周日约战".equals(((HeadLineLive) list.getAdapter().getItem(position)).getContent().getTitle())) {
			position++;
		}
		list.setSelection(position);
		Screens.settle();
		// setSelection scrolls the row into view, so its child index is its position minus the
		// first visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		String shown = Screens.text(row);
		assertTrue(shown, shown.contains("猛虎俱乐部") && shown.contains("飞鹰俱乐部") && shown.contains("在线人数 0"));
		// The live_go control shows only on a live that is on air and was made by this user.
		assertEquals(View.VISIBLE, row.findViewById(R.id.live_go).getVisibility()); // live, and mine
	}

	// Streaming a match game: the score and quarters kept on the server, shown to viewers on the live and
	// its statistics page; the chat room; pausing and closing with the final score; the game then offers the replay.
	@Test
	public void streamAGameKeepingScoreAndQuartersWithItsChatRoom() throws Exception {
		freshProcess();
		Session.logIn(); // 王教练, who may broadcast the league's games
		// The chat room below needs the IM client connected as user 1001, which happens after
		// login.
		Screens.waitUntil(() -> "1001".equals(RongIMClient.getInstance().getCurrentUserId())
				&& RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		MatchDetailActivity[] detail = new MatchDetailActivity[1];
		TextView button = liveButton(detail, "海淀篮球公园A场");
		assertEquals("开始直播", button.getText().toString());
		button.performClick();
		OneSWCodeCamerStreamingActivity setUp = Screens.next(detail[0], OneSWCodeCamerStreamingActivity.class);
		Screens.settle();
		// The title comes from the match, not from typing.
		assertEquals("2016城市篮球联赛小组赛", shown(setUp, R.id.live_title));
		assertEquals(View.VISIBLE, setUp.findViewById(R.id.point_open_layout).getVisibility());
		// Turning on score keeping is what makes the score controls show on the streaming screen.
		setUp.findViewById(R.id.point_open).performClick(); // keep the score
		setUp.findViewById(R.id.start_live).performClick();
		Intent intent = started(setUp);
		// The game at this court belongs to match 2, passed on as match_id.
		assertEquals("2", intent.getStringExtra("match_id"));
		Live live = (Live) intent.getSerializableExtra("liveitem");

		SWCodecCameraStreamingActivity screen = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class, intent)
				.setup().get();
		waitForStream(screen);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.live_edit_point).getVisibility());
		// Quarters start at 0; the first confirm makes 1.
		assertEquals("0", shown(screen, R.id.live_th));
		nextQuarter(screen);
		assertEquals("1", shown(screen, R.id.live_th));
		tap(screen, R.id.left_team_add_2, R.id.right_team_add_3);
		nextQuarter(screen);
		// Quarter 1 was 2:3; quarter 2 adds 3 - 1 + 1 = 3 for home and 0 away, so the totals are
		// 5:3.
		tap(screen, R.id.left_team_add_3, R.id.left_team_minus_1, R.id.left_team_add_1);
		assertEquals("2", shown(screen, R.id.live_th));
		assertEquals("5", shown(screen, R.id.left_team_points));
		assertEquals("3", shown(screen, R.id.right_team_points));

		// a viewer in the chat room
		InProcessHub.joinChatRoom("1002", live.getChatroomId(), 0);
		TextMessage cheer = TextMessage.obtain("好球!");
		cheer.setUserInfo(new UserInfo("1002", "李队长", Uri.parse("http://127.0.0.1/p.png")));
		InProcessHub.send("1002", Conversation.ConversationType.CHATROOM, live.getChatroomId(), cheer);
		ListView room = (ListView) screen.findViewById(R.id.chat_listview);
		// The message shows as the room's only row.
		Screens.waitUntil(() -> room.getAdapter().getCount() == 1 && Screens.text(room.getAdapter().getView(0, null, room)).contains("好球!"));

		// what viewers see: the score and quarter, the quarter scores on the statistics page
		Intent watching = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class);
		watching.putExtra("live_id", live.getRid());
		// These extras open the viewer on this live as a live stream linked to game 2.
		watching.putExtra("liveStreaming", 1);
		watching.putExtra("game_schedule_id", 2);
		LiveDetailActivity viewer = Robolectric.buildActivity(LiveDetailActivity.class, watching).setup().get();
		Screens.settle();
		Screens.waitUntil(() -> shown(viewer, R.id.game_th).equals("Q2"));
		assertEquals("5", shown(viewer, R.id.team_1_point));
		assertEquals("3", shown(viewer, R.id.team_2_point));
		viewer.findViewById(R.id.tvTab2).performClick();
		Screens.settle();
		View stats = viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		Screens.waitUntil(() -> ((RecyclerView) stats.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
		// Each row reads "quarter | home | away": Q1 2:3, Q2 3:0, unplayed quarters 0:0, totals
		// 5:3.
		assertEquals(Arrays.asList("Q1 | 2 | 3", "Q2 | 3 | 0", "Q3 | 0 | 0", "Q4 | 0 | 0", "总分 | 5 | 3"),
				quarters((RecyclerView) stats.findViewById(R.id.recyclerview)));

		// continued from the match page at 5:3: one home point makes 6:3 on the labels and the server
		liveButton(detail, "海淀篮球公园A场").performClick(); // 继续直播
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_1).performClick();
		SWCodecCameraStreamingActivity continued = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class,
				started(detail[0])).setup().get();
		tap(continued, R.id.left_team_add_1);
		// Adding 1 to the 5 home points the continued screen shows gives 6:3.
		assertEquals("6:3", shown(continued, R.id.left_team_points) + ":" + shown(continued, R.id.right_team_points));
		LiveDetailActivity later = Robolectric.buildActivity(LiveDetailActivity.class, watching).setup().get();
		Screens.waitUntil(() -> shown(later, R.id.game_th).equals("Q2"));
		assertEquals("6", shown(later, R.id.team_1_point));
		// Restores 5:3 because tap on the first screen waits until the server agrees with that
		// screen's labels.
		tap(continued, R.id.left_team_minus_1); // back to 5:3, the score the first screen still shows

		// pause, then close with the final score
		tap(screen, R.id.close);
		Screens.waitUntil(() -> screen.findViewById(R.id.pause_live).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause_live).getVisibility());
		// The final-score form is prefilled with the kept score, 5 and 3.
		tap(screen, R.id.live_close);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layout2).getVisibility());
		assertEquals("5", ((EditText) screen.findViewById(R.id.home_score)).getText().toString());
		assertEquals("3", ((EditText) screen.findViewById(R.id.away_score)).getText().toString());
		tap(screen, R.id.return_home);
		assertTrue(screen.isFinishing());
		// Once closed with a score, the game's row offers the replay.
		assertEquals("观看回放", liveButton(detail, "海淀篮球公园A场").getText().toString());
	}

	// A game streamed without keeping the score, closed: returning home with no score entered is
	// refused and the screen stays usable.
	@Test
	public void closingWithoutAScoreIsRefusedAndLeavesTheScreenUsable() throws Exception {
		freshProcess();
		Session.logIn();
		MatchDetailActivity[] detail = new MatchDetailActivity[1];
		liveButton(detail, "朝阳体育馆2号场").performClick(); // 开始直播
		OneSWCodeCamerStreamingActivity setUp = Screens.next(detail[0], OneSWCodeCamerStreamingActivity.class);
		Screens.settle();
		// point_open is not tapped, so no score is kept for this game.
		setUp.findViewById(R.id.start_live).performClick();
		SWCodecCameraStreamingActivity screen = Robolectric.buildActivity(SWCodecCameraStreamingActivity.class,
				started(setUp)).setup().get();
		waitForStream(screen);
		tap(screen, R.id.close);
		Screens.waitUntil(() -> screen.findViewById(R.id.pause_live).getVisibility() == View.VISIBLE);
		tap(screen, R.id.live_close);
		// With no kept score the home field starts empty.
		assertEquals("", ((EditText) screen.findViewById(R.id.home_score)).getText().toString());
		// A plain click, since tap would wait for a server score that never changes here.
		screen.findViewById(R.id.return_home).performClick();
		assertEquals("请输入得分!", ShadowToast.getTextOfLatestToast());
		// The refusal leaves no wait dialog showing, so the screen still takes input.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no wait dialog left over the screen
	}
}
