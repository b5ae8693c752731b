package com.lannovik.dida.droid.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.widget.LoadListView;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.bean.LiveDetail;
import com.lannovik.dida.droid.bean.Statistic;
import com.lannovik.dida.droid.entry.StartTask;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.ui.headline.LiveFragment;
import com.lannovik.dida.droid.thirdplatform.qiniu.SWCodecCameraStreamingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** Lives: the live lists, watching a live, its chat, votes and statistics, ending it. */
@RunWith(DidaTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LiveJobsTest {

	/** The row of the list whose item the title names, scrolled into view. */
	private static View row(ListView list, String title, Function<Object, String> titleOf) {
		Screens.waitUntil(() -> java.util.stream.IntStream.range(0, list.getAdapter().getCount())
				.anyMatch(i -> list.getAdapter().getItem(i) != null && title.equals(titleOf.apply(list.getAdapter().getItem(i)))));
		for (int position = 0; position < list.getAdapter().getCount(); position++) { // header and footer rows included
			if (list.getAdapter().getItem(position) != null && title.equals(titleOf.apply(list.getAdapter().getItem(position)))) {
				list.setSelection(position);
				Screens.settle();
				return list.getChildAt(position - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + title + ": " + Screens.text(list));
	}

	private static View headlineRow(ListView list, String title) {
		return row(list, title, item -> ((HeadLineLive) item).getContent().getTitle());
	}

	/** The live channel of the headline page, reached by its tab. */
	private static ListView liveChannel(MainTabActivity main) {
		View headline = Screens.page(main, 0).getView();
		TabLayout tabs = (TabLayout) headline.findViewById(R.id.tl_toutiao);
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if ("直播".equals(String.valueOf(tabs.getTabAt(i).getText()))) {
				tabs.getTabAt(i).select();
			}
		}
		Screens.settle();
		return (ListView) headline.findViewById(R.id.lv_live);
	}

	/** The live page that shows the list. */
	private static LiveFragment liveFragment(MainTabActivity main, View list) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof LiveFragment && f.getView() != null && f.getView().findViewById(list.getId()) == list) {
				return (LiveFragment) f;
			}
		}
		throw new AssertionError("no live page shows the list");
	}

	/** The live's screen opened as the live lists open it (LiveFragment.onItemClick). */
	private static ActivityController<LiveDetailActivity> watch(int liveId, int state, int scheduleId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class);
		intent.putExtra("live_id", liveId);
		intent.putExtra("liveStreaming", state);
		intent.putExtra("game_schedule_id", scheduleId);
		ActivityController<LiveDetailActivity> screen = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup();
		Screens.waitUntil(() -> shown(screen.get(), R.id.team_1_name).length() > 0);
		return screen;
	}

	/** The live screens ask the server for the count every 5 s; time passes until they show what the server holds. */
	private static void nextCount(LiveDetailActivity... screens) {
		for (LiveDetailActivity screen : screens) {
			Screens.waitUntil(() -> {
				ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
				return shown(screen, R.id.live_number).equals("在线" + online(screen.getIntent().getIntExtra("live_id", 0)) + "人");
			});
		}
	}

	/** The live's online count as the server holds it. */
	private static int online(int liveId) {
		return RestClient.getLiveApiService(DidaLoginUtils.getToken()).getUpdateOnline(liveId).toBlocking().first().getItem().getCount();
	}

	private static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A fresh app process as far as the IM goes: no connection yet, a new token-fetch budget. */
	private static void freshImSession() throws Exception {
		RongIMClient.getInstance().logout();
		Field budget = DidaRongCloudUtils.class.getDeclaredField("requestRCTokenCount");
		budget.setAccessible(true);
		budget.setInt(null, -1);
	}

	/** Another viewer, on their own phone, says something in the live's chat room. */
	private static void otherViewerSays(String userId, String name, String room, String text) throws Exception {
		InProcessHub.joinChatRoom(userId, room, 0);
		TextMessage message = TextMessage.obtain(text);
		message.setUserInfo(new UserInfo(userId, name, Uri.parse("http://127.0.0.1/p.png")));
		InProcessHub.send(userId, Conversation.ConversationType.CHATROOM, room, message);
	}

	/** What the chat list shows, row by row. */
	private static List<String> chat(ListView chat) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			rows.add(Screens.text(chat.getAdapter().getView(i, null, chat)));
		}
		return rows;
	}

	/** The portrait chat input: types the text and taps send. */
	private static void say(Activity screen, String text) {
		View panel = screen.findViewById(R.id.input_panel);
		((EditText) panel.findViewById(R.id.chat_input_editor)).setText(text);
		panel.findViewById(R.id.chat_input_send).performClick();
	}

	/** The server replacement's answer to a GET of the app's API (what any later reader gets). */
	private static String serverGet(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dida.baseUrl") + path).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The quarter strip as its adapter shows each entry. */
	private static List<String> quarters(RecyclerView strip) {
		RecyclerView.Adapter adapter = strip.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(Screens.text(holder.itemView));
		}
		return out;
	}

	/** The lives tab of a club's page, opened as the live rows open the club (LiveAdapter). */
	private static ListView clubLives(long clubId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class);
		intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, clubId);
		ClubDetailActivity club = Robolectric.buildActivity(ClubDetailActivity.class, intent).setup().get();
		club.findViewById(R.id.rl_tab_club_history).performClick();
		Screens.settle();
		ListView lives = (ListView) club.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_club_detail + ":3").getView().findViewById(R.id.lv_video);
		Screens.waitUntil(() -> lives.getAdapter() != null && lives.getAdapter().getCount() > 0);
		return lives;
	}

	private static View liveRow(ListView list, String title) {
		return row(list, title, item -> ((LiveDetail) item).getTitle());
	}

	private static boolean listed(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((LiveDetail) list.getAdapter().getItem(i)).getTitle())) {
				return true;
			}
		}
		return false;
	}

	private static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		Screens.waitUntil(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	// The live channel lists the server's lives; follow one, share it, resume my own.
	@Test
	public void liveChannelListsLivesToFollowShareAndResume() {
		Session.logIn(); // 王教练, whose live 猛虎队内训练赛 is paused
		MainTabActivity main = Screens.launchMain();
		ListView list = liveChannel(main);
		View row = headlineRow(list, "飞鹰周末友谊赛");
		// the channel's lives fit its first page: coming to the end of the list asks for no more
		LoadListView lives = (LoadListView) list;
		lives.onScroll(lives, 0, lives.getCount(), lives.getCount());
		lives.onScrollStateChanged(lives, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		View loading = ((ViewGroup) lives.getAdapter().getView(lives.getCount() - 1, null, lives)).getChildAt(0);
		assertEquals(View.GONE, loading.getVisibility());
		String shown = Screens.text(row);
		assertTrue(shown, shown.contains("正在直播") && shown.contains("飞鹰俱乐部") && shown.contains("猛虎俱乐部")
				&& shown.contains("12") && shown.contains("10") && shown.contains("李队长"));
		assertEquals(View.GONE, row.findViewById(R.id.live_go).getVisibility());

		RadioButton follow = (RadioButton) row.findViewById(R.id.iv_item_headline_follow);
		assertFalse(follow.isChecked());
		int at = list.getPositionForView(row);
		HeadLineLive item = (HeadLineLive) list.getItemAtPosition(at);
		follow.performClick();
		Screens.waitUntil(item::isFollowed); // the server took it
		assertTrue(follow.isChecked());
		liveFragment(main, list).onRefresh(); // pulled down: the server's follow mark comes back
		Screens.waitUntil(() -> list.getItemAtPosition(at) != item);
		row = headlineRow(list, "飞鹰周末友谊赛");
		follow = (RadioButton) row.findViewById(R.id.iv_item_headline_follow);
		assertTrue(follow.isChecked());

		// the start-up sync's share settings (StartTask, which nothing in the tree runs yet)
		new StartTask().getShareConfig(main);
		Screens.waitUntil(() -> SPUtil.getString("1018") != null);
		row.findViewById(R.id.iv_item_headline_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_wexin).performClick();
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		assertEquals("飞鹰周末友谊赛", sent.message.title);
		assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("/activelive-detail.html?id=1"));
		assertTrue(started(main).getComponent().getClassName().endsWith(".wxapi.WXEntryActivity")); // WeChat answers

		View mine = headlineRow(list, "猛虎队内训练赛");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.live_go).getVisibility());
		mine.findViewById(R.id.live_go).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_1).performClick();
		Intent streaming = started(main);
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), streaming.getComponent().getClassName());
		assertTrue(streaming.getStringExtra("josnstr"), streaming.getStringExtra("josnstr").contains("rtmp://"));
		assertEquals("猛虎俱乐部", streaming.getStringExtra("home_team_name"));
		assertEquals("猛虎二队", streaming.getStringExtra("away_team_name"));
	}

	// Watching a live plays its stream and counts the viewer; a replay shows the final score and the chat kept.
	@Test
	public void watchingALiveCountsTheViewerAndAReplayShowsItsChat() {
		Session.logIn();
		int before = online(1);
		ActivityController<LiveDetailActivity> first = watch(1, 1, 0);
		LiveDetailActivity screen = first.get();
		PLVideoTextureView player = (PLVideoTextureView) screen.findViewById(R.id.VideoView);
		assertTrue(player.getVideoPath(), player.getVideoPath().endsWith("/files/live/dida-1-seed0001.m3u8"));
		assertEquals(View.GONE, screen.findViewById(R.id.pb_video).getVisibility()); // prepared
		assertEquals("飞鹰周末友谊赛", shown(screen, R.id.live_title));
		assertEquals("飞鹰俱乐部", shown(screen, R.id.team_1_name));
		assertEquals("12", shown(screen, R.id.team_1_point));
		assertEquals("10", shown(screen, R.id.team_2_point));
		Screens.waitUntil(() -> online(1) == before + 1); // the server counted this viewer
		nextCount(screen);
		int online = Integer.parseInt(shown(screen, R.id.live_number).replaceAll("\\D", ""));

		// a second viewer comes: both screens count them
		ActivityController<LiveDetailActivity> second = watch(1, 1, 0);
		Screens.waitUntil(() -> online(1) == online + 1); // the server counted them
		nextCount(screen, second.get());
		Screens.waitUntil(() -> shown(second.get(), R.id.live_number).equals("在线" + (online + 1) + "人")
				&& shown(screen, R.id.live_number).equals("在线" + (online + 1) + "人"));
		// and leaves
		second.pause().stop().destroy();
		Screens.waitUntil(() -> online(1) == online); // the server counted the leave
		nextCount(screen);
		Screens.waitUntil(() -> shown(screen, R.id.live_number).equals("在线" + online + "人"));
		first.pause().stop().destroy();

		// the replay of a game that ended long ago: its score, the chat closed, the messages kept
		LiveDetailActivity replay = watch(2, 3, 1).get();
		assertTrue(((PLVideoTextureView) replay.findViewById(R.id.VideoView)).getVideoPath().endsWith("dida-2-seed0002.m3u8"));
		assertEquals("78", shown(replay, R.id.team_1_point));
		assertEquals("65", shown(replay, R.id.team_2_point));
		ListView chat = (ListView) replay.findViewById(R.id.chat_listview);
		Screens.waitUntil(() -> chat.getAdapter().getCount() == 2);
		String messages = Screens.text(chat.getAdapter().getView(0, null, chat)) + " | "
				+ Screens.text(chat.getAdapter().getView(1, null, chat));
		assertTrue(messages, messages.contains("飞鹰加油!") && messages.contains("猛虎这球漂亮"));
		// the later message, 45 minutes after the other, shows its time, also when drawn again
		int later = messages.indexOf("猛虎这球漂亮") < messages.indexOf(" | ") ? 0 : 1;
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, chat.getAdapter().getView(later, null, chat).findViewById(R.id.info_text).getVisibility());
		}
		assertEquals(View.GONE, chat.getAdapter().getView(1 - later, null, chat).findViewById(R.id.info_text).getVisibility());
		EditText input = (EditText) replay.findViewById(R.id.input_panel).findViewById(R.id.chat_input_editor);
		assertEquals("聊天室已关闭,下次比赛前再来聊吧", input.getHint().toString());
		assertFalse(input.isEnabled());
	}

	// A guest gets the tourist IM token, joins the live's chat room and reads it; posting asks for a login,
	// after which the post reaches the room and the server.
	@Test
	public void guestReadsTheLiveChatAndPostsAfterLoggingIn() throws Exception {
		freshImSession();
		LiveDetailActivity guest = watch(1, 1, 0).get();
		Screens.waitUntil(() -> !TextUtils.isEmpty(SPUtil.getString("1016"))
				&& String.valueOf(RongIMClient.getInstance().getCurrentUserId()).startsWith("tourist_")
				&& InProcessHub.isInChatRoom(RongIMClient.getInstance().getCurrentUserId(), "live1"));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.login_tv).getVisibility());

		otherViewerSays("1002", "李队长", "live1", "飞鹰必胜");
		ListView guestChat = (ListView) guest.findViewById(R.id.chat_listview);
		Screens.waitUntil(() -> chat(guestChat).contains("李队长: | 飞鹰必胜"));

		say(guest, "我也来了");
		Intent login = started(guest);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, guestChat.getAdapter().getCount()); // nothing sent

		Session.logIn(); // 王教练; the live screen reloads for the user
		Screens.waitUntil(() -> "1001".equals(RongIMClient.getInstance().getCurrentUserId())
				&& RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		LiveDetailActivity user = Screens.next(guest, LiveDetailActivity.class);
		Screens.waitUntil(() -> shown(user, R.id.team_1_name).length() > 0);
		assertEquals(View.GONE, user.findViewById(R.id.login_tv).getVisibility());
		Screens.waitUntil(() -> InProcessHub.isInChatRoom("1001", "live1"));
		say(user, "猛虎加油");
		ListView userChat = (ListView) user.findViewById(R.id.chat_listview);
		Screens.waitUntil(() -> chat(userChat).contains("王教练: | 猛虎加油"));
		Screens.waitUntil(() -> {
			try {
				return serverGet("/community.apps/api/activityLive/1/message").contains("猛虎加油");
			} catch (Exception e) {
				return false;
			}
		});
	}

	// A vote for a team counts on the server, locks both buttons and goes on to the sponsor's page;
	// a guest's vote is refused and the app asks for a login.
	@Test
	public void votingForATeamGoesOnToTheSponsorPage() {
		LiveDetailActivity guest = watch(1, 1, 0).get();
		guest.findViewById(R.id.choose_team_1).performClick();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg) != null);
		assertEquals("登陆超时，请重新登陆！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());

		Session.logIn(); // the live screen reloads for the user
		LiveDetailActivity screen = Screens.next(guest, LiveDetailActivity.class);
		Screens.waitUntil(() -> shown(screen, R.id.team_1_name).length() > 0);
		TextView home = (TextView) screen.findViewById(R.id.choose_team_1);
		assertEquals("飞鹰俱乐部", home.getText().toString());
		assertEquals("猛虎俱乐部", shown(screen, R.id.choose_team_2));
		Screens.waitUntil(() -> shown(screen, R.id.choose_team_1_number).length() > 0); // the screen's first count came
		int votes = Integer.parseInt(shown(screen, R.id.choose_team_1_number).replaceAll("\\D", ""));
		home.performClick();
		Intent sponsor = started(screen);
		assertEquals(WebActivity.class.getName(), sponsor.getComponent().getClassName());
		assertTrue(sponsor.getStringExtra("keyWebViewActivityURL").endsWith("/banner/live.html"));
		assertEquals("飞鹰俱乐部", sponsor.getStringExtra("keyWebViewActivityTitle"));
		assertEquals(String.valueOf(votes + 1), shown(screen, R.id.choose_team_1_number));
		assertFalse(home.isClickable());
		assertFalse(screen.findViewById(R.id.choose_team_2).isClickable());

		// the vote is kept: the live opened again counts it and takes no second one
		LiveDetailActivity again = watch(1, 1, 0).get();
		Screens.waitUntil(() -> shown(again, R.id.choose_team_1_number).length() > 0);
		assertEquals((votes + 1) + "人", shown(again, R.id.choose_team_1_number));
		assertFalse(again.findViewById(R.id.choose_team_1).isClickable());
	}

	// The live's technical statistics tab: both teams' box scores, the leaders and the quarter scores.
	@Test
	public void statisticsTabShowsTheBoxScoresAndTheQuarterScores() {
		LiveDetailActivity replay = watch(2, 3, 1).get(); // the replay of schedule 1's game
		replay.findViewById(R.id.tvTab2).performClick();
		Screens.settle();
		View page = replay.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		Screens.waitUntil(() -> ((TextView) page.findViewById(R.id.team_1_name)).length() > 0
				&& ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 0);
		assertEquals("猛虎俱乐部", ((TextView) page.findViewById(R.id.team_1_name)).getText().toString());
		assertEquals("飞鹰俱乐部", ((TextView) page.findViewById(R.id.team_2_name)).getText().toString());

		String home = Screens.text(page.findViewById(R.id.team_1_statistic).findViewById(R.id.lv_left));
		assertTrue(home, home.contains("王教练") && home.contains("张伟") && home.contains("刘洋") && !home.contains("陈晨"));
		String rates = Screens.text(page.findViewById(R.id.team_1_statistic).findViewById(R.id.lv_data));
		assertTrue(rates, rates.contains("75%") && !rates.contains("%%")); // 王教练's three-pointers: 3 of 4
		String away = Screens.text(page.findViewById(R.id.team_2_statistic).findViewById(R.id.lv_left));
		assertTrue(away, away.contains("李队长") && away.contains("陈晨") && away.contains("赵磊"));
		// the two-point % column shows the two-point rate the server sent, not the three-point one
		ListView data = (ListView) page.findViewById(R.id.team_1_statistic).findViewById(R.id.lv_data);
		View first = data.getAdapter().getView(0, null, data);
		assertEquals(((Statistic) data.getAdapter().getItem(0)).getTwoPointPer() + "%",
				((TextView) first.findViewById(R.id.twoPointLose)).getText().toString());

		ListView leaders = (ListView) page.findViewById(R.id.max_list);
		View points = leaders.getAdapter().getView(0, null, leaders);
		assertEquals("得分", ((TextView) points.findViewById(R.id.score)).getText().toString());
		assertEquals("陈晨", ((TextView) points.findViewById(R.id.team_2_people_name)).getText().toString());
		assertEquals("24", ((TextView) points.findViewById(R.id.team_2_people_points)).getText().toString());

		assertEquals(Arrays.asList("Q1 | 20 | 15", "Q2 | 18 | 18", "Q3 | 20 | 17", "Q4 | 20 | 15", "总分 | 78 | 65"),
				quarters((RecyclerView) page.findViewById(R.id.recyclerview)));
	}

	// The maker ends a live from the live list with its final score; the list then shows it ended.
	@Test
	public void makerEndsALiveFromTheList() {
		Session.logIn();
		MainTabActivity main = Screens.launchMain();
		ListView list = liveChannel(main);
		View row = headlineRow(list, "猛虎夜场对抗");
		row.findViewById(R.id.live_go).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_2).performClick(); // 结束直播
		Dialog end = ShadowDialog.getLatestDialog();
		assertEquals("15", ((TextView) end.findViewById(R.id.look_number)).getText().toString());
		end.findViewById(R.id.return_home).performClick();
		assertEquals("请输入得分!", ShadowToast.getTextOfLatestToast());
		((EditText) end.findViewById(R.id.home_score)).setText("0");
		((EditText) end.findViewById(R.id.away_score)).setText("0");
		end.findViewById(R.id.return_home).performClick();
		assertEquals("得分不可以同时为0!", ShadowToast.getTextOfLatestToast());
		((EditText) end.findViewById(R.id.home_score)).setText("62");
		((EditText) end.findViewById(R.id.away_score)).setText("58");
		end.findViewById(R.id.return_home).performClick();
		Screens.waitUntil(() -> !end.isShowing());
		Screens.waitUntil(() -> Screens.text(headlineRow(list, "猛虎夜场对抗")).contains("直播结束")); // the list reloads

		row = headlineRow(list, "猛虎夜场对抗");
		String shown = Screens.text(row);
		assertTrue(shown, shown.contains("直播结束,可观看重播!") && shown.contains("62") && shown.contains("58")
				&& shown.contains("已看过人数 15"));
		assertEquals(View.GONE, row.findViewById(R.id.live_go).getVisibility());
	}

	// A club's lives: the maker resumes their own; deleting is for the maker or the club's admin.
	@Test
	public void clubLivesToResumeAndDelete() {
		Session.logIn(Session.SEED_PHONE_2, Session.SEED_PASSWORD); // 李队长, not an admin of 猛虎俱乐部
		ListView list = clubLives(501);
		assertTrue(listed(list, "猛虎队内训练赛") && listed(list, "飞鹰周末友谊赛"));
		View others = liveRow(list, "猛虎周末热身赛");
		String shown = Screens.text(others);
		assertTrue(shown, shown.contains("正在直播") && shown.contains("猛虎俱乐部") && shown.contains("飞鹰俱乐部"));
		others.findViewById(R.id.online_number).performClick(); // the delete mark
		Screens.waitUntil(() -> "没有权限！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有权限！", ShadowToast.getTextOfLatestToast());
		assertTrue(listed(list, "猛虎周末热身赛"));

		View mine = liveRow(list, "飞鹰周末友谊赛");
		mine.findViewById(R.id.live_go).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_name_1).performClick(); // 继续直播
		Intent streaming = started((Activity) list.getContext());
		assertEquals(SWCodecCameraStreamingActivity.class.getName(), streaming.getComponent().getClassName());
		assertTrue(streaming.getStringExtra("josnstr"), streaming.getStringExtra("josnstr").contains("/live/dida-1-seed0001"));
		assertEquals("飞鹰俱乐部", streaming.getStringExtra("home_team_name"));
		assertEquals("0", streaming.getStringExtra("match_id"));

		Session.logIn(); // 王教练, the club's admin and the maker
		list = clubLives(501);
		liveRow(list, "猛虎周末热身赛").findViewById(R.id.online_number).performClick();
		Screens.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(listed(list, "猛虎周末热身赛"));
		assertFalse(listed(clubLives(501), "猛虎周末热身赛")); // gone from the server
	}
}
