/*
 * Exercises the video tab against the server's seeded channels and videos. openVideoTab switches
 * the main screen to the tab and waits for its channel strip, while tab and pageAt reach a
 * channel's title and page. row scrolls a list until a row with a given title is laid out. Tests
 * click through channels, the sub-channel popup, votes, follows, shares and topics, and read the
 * intents Robolectric records instead of running the next screen. One test rewrites a channel
 * group on the server and restores it in a finally block, so later tests see the seeded group
 * again.
 */
package com.lannovik.dida.droid.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.TopicListActivity;
import com.lannovik.dida.droid.entry.StartTask;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.ui.fragment.VideoRecommendFragment;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.ui.headline.HeadlineFragmentAdapter;
import com.lannovik.dida.droid.ui.headline.LiveFragment;
import com.lannovik.dida.droid.ui.headline.VideoFragment;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.SPUtil;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import java.util.Arrays;

/** The video tab: channels with the sub-channel popup, the video list, recommended topics. */
@RunWith(DidaTestRunner.class)
public class VideoJobsTest {

	// The video tab lists group 1's channels (cached in SP 1009); each channel opens its page;
	// a channel with sub-channels offers them in a popup, and a pick reloads its list.
	@Test
	public void videoTabShowsChannelsAndSubChannelPopup() {
		MainTabActivity main = Screens.launchMain();
		View root = openVideoTab(main);

		LinearLayout tabs = (LinearLayout) root.findViewById(R.id.ll_learn_ball_title);
		assertEquals(Arrays.asList("精彩集锦", "教学", "球友视频", "直播"), Screens.texts(tabs));
		// The cached response nests channels in groups; item 1's third channel is the one whose
		// tab is at index 2.
		ResponseChannel cached = SPUtil.getObject("1009", ResponseChannel.class);
		assertEquals("球友视频", cached.getItems().get(1).getItems().get(2).getName());

		ViewPager pager = (ViewPager) root.findViewById(R.id.video_viewpager);
		assertTrue(pageAt(pager, 0) instanceof VideoRecommendFragment);
		assertTrue(Screens.text(pageAt(pager, 0).getView()).contains("本周十佳"));

		// 球友视频: its page lists both sub-channels' videos, and its sub-channels pop up
		tab(tabs, 2).performClick();
		Screens.settle();
		Fragment players = pageAt(pager, 2);
		assertTrue(players instanceof VideoFragment);
		ListView all = (ListView) players.getView().findViewById(R.id.lv_video);
		// Before a sub-channel is picked, the channel's page holds videos from both of its
		// sub-channels.
		row(all, "街球过人集锦");
		row(all, "五人制进球瞬间");
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView subChannels = (ListView) popup.getContentView().findViewById(R.id.popup_learn_ball_address_lv);
		Screens.waitUntil(() -> subChannels.getChildCount() == 2);
		assertEquals("足球", Screens.text(subChannels.getChildAt(1)));
		// Child 1 is the second sub-channel; the click closes the popup and reloads the list with
		// that sub-channel's videos only.
		subChannels.performItemClick(subChannels.getChildAt(1), 1, 1);
		Screens.settle();
		assertFalse(popup.isShowing());
		ListView lv = (ListView) players.getView().findViewById(R.id.lv_video);
		Screens.waitUntil(() -> lv.getCount() == 1); // the sub-channel's list came
		assertEquals(1, lv.getCount());
		row(lv, "五人制进球瞬间");

		// 直播 opens the live page
		tab(tabs, 3).performClick();
		Screens.settle();
		assertTrue(pageAt(pager, 3) instanceof LiveFragment);
	}

	// Channel 3 gets no tab, so the sub-channel popup of a channel listed after it stays on
	// that channel's own tab.
	@Test
	public void subChannelPopupStaysOnItsTabBehindTheChannelWithoutATab() throws Exception {
		// Channel group 10 is read first so the unchanged original can be posted back in finally.
		JsonObject group = ServerAdmin.call("GET", "/_admin/channelGroups?id=10", null).getAsJsonArray("items").get(0).getAsJsonObject();
		// the video group gets channel 3 right after its first channel
		JsonArray channels = group.getAsJsonArray("items");
		JsonArray withChannel3 = new JsonArray();
		withChannel3.add(channels.get(0));
		withChannel3.add(JsonParser.parseString("{\"id\":3,\"name\":\"全部\",\"channelType\":0,\"removable\":0}"));
		for (int i = 1; i < channels.size(); i++) {
			withChannel3.add(channels.get(i));
		}
		// The change goes into a deep copy, so group still holds the original items for the
		// restore.
		JsonObject changed = group.deepCopy();
		changed.add("items", withChannel3);
		ServerAdmin.call("POST", "/_admin/channelGroups", changed.toString());
		try {
			MainTabActivity main = Screens.launchMain();
			LinearLayout tabs = (LinearLayout) openVideoTab(main).findViewById(R.id.ll_learn_ball_title);
			assertEquals(Arrays.asList("精彩集锦", "教学", "球友视频", "直播"), Screens.texts(tabs));

			tab(tabs, 2).performClick();
			Screens.settle();
			PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertNotNull(popup);
			// The popup opened from tab 2 shows that channel 3 in the list did not shift which tab
			// owns the sub-channels.
			assertTrue(popup.isShowing());
			popup.dismiss();
			tab(tabs, 3).performClick();
			Screens.settle();
			// Tab 3 has no sub-channels, so no new popup shows after the earlier one was
			// dismissed.
			assertFalse(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		} finally {
			ServerAdmin.call("POST", "/_admin/channelGroups", group.toString());
		}
	}

	// Like, dislike, follow and share from the video list; a row opens the video's detail.
	@Test
	public void videoListVotesFollowsSharesAndOpensDetail() {
		// A seeded user is logged in because votes and follows need a session; a logged-out tap
		// only opens login, as tested below.
		Session.logIn(Session.SEED_PHONE_2, Session.SEED_PASSWORD);
		MainTabActivity main = Screens.launchMain();
		View root = openVideoTab(main);
		ViewPager pager = (ViewPager) root.findViewById(R.id.video_viewpager);
		tab((LinearLayout) root.findViewById(R.id.ll_learn_ball_title), 2).performClick();
		Screens.settle();
		// Opening tab 2 shows the sub-channel popup, which is closed so it does not cover the list
		// rows.
		dismissPopup();
		VideoFragment videos = (VideoFragment) pageAt(pager, 2);
		ListView lv = (ListView) videos.getView().findViewById(R.id.lv_video);
		View street = row(lv, "街球过人集锦");
		View goals = row(lv, "五人制进球瞬间");

		RadioButton up = (RadioButton) street.findViewById(R.id.tv_item_headline_up);
		up.performClick();
		Screens.waitUntil(() -> "1".equals(up.getText().toString()));
		assertTrue(up.isChecked());
		// the server's points come back in the app's points toast
		assertTrue(Screens.text(ShadowToast.getLatestToast().getView()).contains("汗水 +1"));

		// one vote per video: after the like, a dislike of the same video is refused
		RadioButton streetDown = (RadioButton) street.findViewById(R.id.tv_item_headline_down);
		streetDown.performClick();
		Screens.settle();
		// The second vote is refused, so the dislike stays unchecked and its count stays at 0.
		assertFalse(streetDown.isChecked());
		assertEquals("0", streetDown.getText().toString());

		RadioButton down = (RadioButton) goals.findViewById(R.id.tv_item_headline_down);
		down.performClick();
		Screens.waitUntil(() -> "1".equals(down.getText().toString()));

		// follow: the server keeps it, so the reloaded list shows the row followed; a second tap unfollows
		int at = lv.getPositionForView(row(lv, "街球过人集锦"));
		// The bean behind the row is kept so the follow can be seen on it and a reload can be told
		// apart by a different object at the same position.
		com.lannovik.dida.droid.bean.HeadLine shown = (com.lannovik.dida.droid.bean.HeadLine) lv.getItemAtPosition(at);
		street.findViewById(R.id.iv_item_headline_follow).performClick();
		Screens.waitUntil(shown::isFollowed); // the server took it
		// Refreshing reloads the list from the server, so the checked follow and the like count
		// below come from what the server kept.
		videos.onRefresh();
		Screens.waitUntil(() -> lv.getItemAtPosition(at) != shown); // the list reloaded
		street = row(lv, "街球过人集锦");
		RadioButton follow = (RadioButton) street.findViewById(R.id.iv_item_headline_follow);
		assertTrue(follow.isChecked());
		assertEquals("1", ((RadioButton) street.findViewById(R.id.tv_item_headline_up)).getText().toString());
		follow.performClick();
		Screens.waitUntil(() -> !follow.isChecked());

		// the share texts come from the server's share settings, which the start task fetches
		// (StartTask.getShareConfig) into SP 1018
		new StartTask().getShareConfig(main);
		Screens.waitUntil(() -> SPUtil.getString("1018") != null);
		// Old recorded requests are cleared so entry 0 is the share sent by this click.
		Tencent.clearRequests();
		street.findViewById(R.id.iv_item_headline_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_qq).performClick();
		Screens.settle();
		Tencent.Request sent = Tencent.getRequests().get(0);
		assertEquals("街球过人集锦", sent.params.getString("summary"));
		// The shared link points at the headline detail page for id 11, the street-ball video.
		assertTrue(sent.params.getString("targetUrl").endsWith("/headline-detail.html?id=11"));

		lv.performItemClick(street, lv.getPositionForView(street), 0);
		// The row's click records a started intent on the main screen; its extras carry the id and
		// title the detail screen reads.
		Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(HeadLineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(11L, detail.getLongExtra("detail_id", 0));
		assertEquals("街球过人集锦", detail.getStringExtra("detail_title"));
	}

	// Voting and following need a login; logged out, the tap opens the login screen and sends nothing.
	@Test
	public void votingLoggedOutAsksForLogin() {
		MainTabActivity main = Screens.launchMain();
		View root = openVideoTab(main);
		ViewPager pager = (ViewPager) root.findViewById(R.id.video_viewpager);
		tab((LinearLayout) root.findViewById(R.id.ll_learn_ball_title), 2).performClick();
		Screens.settle();
		dismissPopup();
		ListView lv = (ListView) pageAt(pager, 2).getView().findViewById(R.id.lv_video);
		View street = row(lv, "街球过人集锦");
		RadioButton up = (RadioButton) street.findViewById(R.id.tv_item_headline_up);
		// The count before the tap is kept so the check can show nothing changed.
		String before = up.getText().toString();
		up.performClick();
		Screens.settle();
		assertFalse(up.isChecked());
		assertEquals(before, up.getText().toString());
		// Logged out, the tap starts the login screen instead of sending a vote.
		Intent login = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	// The recommend page lists the channel's special topics with their videos; 更多 opens the
	// topic's list and a video opens its detail.
	@Test
	public void recommendedTopicsOpenTheirListAndVideos() {
		MainTabActivity main = Screens.launchMain();
		View root = openVideoTab(main);
		ViewPager pager = (ViewPager) root.findViewById(R.id.video_viewpager);
		tab((LinearLayout) root.findViewById(R.id.ll_learn_ball_title), 1).performClick();
		Screens.settle();
		Fragment teaching = pageAt(pager, 1);
		assertTrue(teaching instanceof VideoRecommendFragment);
		ListView lv = (ListView) teaching.getView().findViewById(R.id.lv_recommend);
		View topic = row(lv, "入门教学");
		GridView grid = (GridView) topic.findViewById(R.id.gridview);
		String videos = Screens.text(grid);
		assertTrue(videos, videos.contains("运球教学第一课") && videos.contains("投篮教学第一课"));

		// The topic's 更多 button opens the topic list for that topic only, titled with its name.
		topic.findViewById(R.id.next).performClick();
		TopicListActivity topicList = Screens.next(main, TopicListActivity.class);
		assertEquals("入门教学", ((TextView) topicList.findViewById(R.id.title)).getText().toString());
		ListView topicVideos = (ListView) topicList.findViewById(R.id.lv_video);
		row(topicVideos, "运球教学第一课");
		row(topicVideos, "投篮教学第一课");

		// Grid child 1 is the second video, so the detail opens for id 10 rather than the first
		// lesson.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent detail = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(HeadLineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(10L, detail.getLongExtra("detail_id", 0));
		assertEquals("投篮教学第一课", detail.getStringExtra("detail_title"));
	}

	/** Taps the main screen's 视频 tab and waits for its channel tabs. */
	private static View openVideoTab(MainTabActivity main) {
		// rbGym switches to the page at index 1, whose ll_learn_ball_title strip gets its channel
		// tabs once the channels load.
		main.findViewById(R.id.rbGym).performClick();
		Screens.settle();
		View root = Screens.page(main, 1).getView();
		LinearLayout tabs = (LinearLayout) root.findViewById(R.id.ll_learn_ball_title);
		Screens.waitUntil(() -> tabs.getChildCount() > 0);
		return root;
	}

	private static TextView tab(LinearLayout tabs, int i) {
		// Each child of the strip wraps its title in a view with id tv_message_address; the
		// TextView returned is what takes the click.
		return (TextView) tabs.getChildAt(i).findViewById(R.id.tv_message_address);
	}

	private static Fragment pageAt(ViewPager pager, int i) {
		// The page is taken from the pager's HeadlineFragmentAdapter by position, the same index
		// as the tab.
		return ((HeadlineFragmentAdapter) pager.getAdapter()).getItem(i);
	}

	private static void dismissPopup() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// No popup may have been shown yet, in which case there is nothing to dismiss.
		if (popup != null) {
			popup.dismiss();
		}
	}

	/** The row of the list whose texts contain the title, scrolled into view. */
	private static View row(ListView lv, String title) {
		// A one-element array lets the lambda store its find, since a lambda can only capture
		// effectively final locals.
		View[] found = new View[1];
		Screens.waitUntil(() -> {
			for (int p = 0; p < lv.getCount() && found[0] == null; p++) {
				// Selecting each position scrolls it into view, and idling the looper for 50 ms
				// lets the list lay out its children before they are searched.
				lv.setSelection(p);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				for (int i = 0; i < lv.getChildCount(); i++) {
					if (Screens.text(lv.getChildAt(i)).contains(title)) {
						// The outer loop stops once a row is found, but later matching children
						// visible at the same scroll position overwrite it.
						found[0] = lv.getChildAt(i);
					}
				}
			}
			// When the list has no match yet (often because it has not loaded), waitUntil runs the
			// whole scan again.
			return found[0] != null;
		});
		return found[0];
	}
}
