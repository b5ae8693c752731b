/*
 * Robolectric tests of the headline tab, run against the server that the REST client talks to:
 * channel tabs and their pages, channel editing, voting and following in picture channels, the
 * detail screen's article, video and picture layouts, comments (text, voice, replies, sorting,
 * deletion), reports, follows and topic lists. Most tests register a fresh user through the REST
 * services, open screens through Screens or by building an activity from an intent, then tap views
 * and wait for server answers. Timing is handled in one place: frames advances the main looper 20
 * ms at a time while sleeping real time so background calls can post back, and hold, touch, drag
 * and waitFrames are built on it. Comment rows are addressed with an offset of two because the
 * article and the sort bar take the first two list positions.
 */
package com.lannovik.dida.droid.ui.headline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.ServerAdmin;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.TopicListActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.bean.Channel;
import com.lannovik.dida.droid.bean.HeadlineComment;
import com.lannovik.dida.droid.bean.ChannelItem;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestRegisterOrReset;
import com.lannovik.dida.droid.rest.model.RequestVerifyCode;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.xunfei.Builder;
import com.lannovik.dida.droid.ui.banner.BannerViewPager;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.ui.me.MyFollowActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaSecurityUtils;
import com.lannovik.dida.droid.util.SPUtil;

import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The headline tab: channels, the hot list, picture channels, the detail with comments, reports, follows, topics. */
@RunWith(DidaTestRunner.class)
public class HeadlineJobsTest {

	// Channels as tabs, the hot list with its banner and paging
	@Test
	public void headlineTabShowsTheServersChannelsAndTheHotListPages() {
		MainTabActivity main = Screens.launchMain();
		Fragment headline = Screens.page(main, 0);
		TabLayout tabs = tabs(headline);
		// Tabs appear only after the channel list arrives, so everything below waits for the first
		// tab.
		Screens.waitUntil(() -> tabs.getTabCount() > 0);

		// The expected channels come from the same REST call the tab makes, read synchronously
		// with toBlocking; they are the items of the first group.
		List<ChannelItem> channels = RestClient.getHeadLineApiService(null).getChannels().toBlocking().first()
				.getItems().get(0).getItems();
		assertEquals(names(channels), tabTitles(tabs));
		// each channel has the page its id calls for, and the list is kept for the next start
		for (int i = 0; i < channels.size(); i++) {
			int id = channels.get(i).getId();
			// The page class follows the channel id: ids 7 and 8 get ImageFragment, 19 gets
			// LiveFragment, and any other id gets HotFragment.
			Class<?> expected = id == 7 || id == 8 ? ImageFragment.class : id == 19 ? LiveFragment.class : HotFragment.class;
			assertEquals(expected, channelPage(headline, i).getClass());
		}
		// The fetched list is also stored under key 1027 as a Channel, which is what the next
		// start reads.
		assertEquals(names(channels), names(SPUtil.getObject("1027", Channel.class).getItems()));

		// the hot list: the server's banner on top, its first page of headlines below
		HotFragment hot = (HotFragment) channelPage(headline, 0);
		ListView list = (ListView) hot.getView().findViewById(R.id.lv_hot);
		Screens.waitUntil(() -> list.getCount() > 1);
		// Position 0 of the list is the banner header, and getCount includes it.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, header.getVisibility());
		BannerViewPager banner = (BannerViewPager) hot.getView().findViewById(R.id.bannerViewPager);
		Screens.waitUntil(() -> banner.getAdapter() != null);
		assertEquals(1, banner.getAdapter().getCount());
		// After the first page the list holds eleven entries, counting that header.
		assertEquals(11, list.getCount());
		assertTrue(Screens.text(list).contains("城市篮球联赛开幕"));

		// scrolling to the end brings the next page
		list.smoothScrollToPosition(list.getCount() - 1);
		// Smooth scrolling runs on animation frames, so three seconds of main-looper time let it
		// reach the end and trigger the next page's load.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Screens.waitUntil(() -> list.getCount() == 13);
		// The new rows are brought into view so that their text is laid out before it is searched.
		list.setSelection(12);
		Screens.settle();
		assertTrue(Screens.text(list), Screens.text(list).contains("夜跑注意事项"));

		// a tap on the banner opens its page
		banner.getChildAt(0).performClick();
		Intent web = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("keyWebViewActivityURL").endsWith("/banner/hot.html"));
	}

	// Customise my channels, logged out: the edited list stays on the device (SP 1027)
	@Test
	public void customisedChannelsStayOnTheDeviceWhenLoggedOut() {
		MainTabActivity main = Screens.launchMain();
		Fragment headline = Screens.page(main, 0);
		TabLayout tabs = tabs(headline);
		Screens.waitUntil(() -> tabs.getTabCount() > 0);
		ShadowChoreographer.setPaused(true); // channels being edited jiggle without end: run frames by time

		Dialog dialog = openChannels(headline);
		GridView mine = (GridView) dialog.findViewById(R.id.my_channel);
		GridView all = (GridView) dialog.findViewById(R.id.all_channel);
		// My channels in their starting order, before any edit.
		assertEquals(List.of("热门", "图片", "美图", "直播", "篮球", "足球"), channelNames(mine));
		// The change button toggles edit mode; it is pressed again below to commit the edits.
		dialog.findViewById(R.id.change).performClick();
		frames(100);
		// Dragging cell 3 onto cell 0 moves 直播 to the front, giving 直播, 热门, 图片, 美图, 篮球, 足球.
		drag(mine, 3, 0);
		// Removing 篮球 leaves 直播, 热门, 图片, 美图, 足球; re-adding it from the all-channels grid below
		// appends it, which gives the expected list.
		cell(mine, "篮球", false).findViewById(R.id.close).performClick();
		frames(100);
		// a channel I have is not added twice
		cell(all, "热门", false).findViewById(R.id.channel).performClick();
		assertEquals("频道已经存在", ShadowToast.getTextOfLatestToast());
		// With last set to true, cell picks the last 篮球 cell when more than one cell in the grid
		// matches.
		cell(all, "篮球", true).findViewById(R.id.channel).performClick();
		frames(100);
		dialog.findViewById(R.id.change).performClick();
		frames(100);

		List<String> expected = List.of("直播", "热门", "图片", "美图", "足球", "篮球");
		assertEquals(expected, tabTitles(tabs));
		// The pages follow the new tab order, so the first page now belongs to the live channel.
		assertEquals(LiveFragment.class, channelPage(headline, 0).getClass());
		dialog.findViewById(R.id.close).performClick();
		frames(100);
		// kept where the next start reads it
		assertEquals(expected, names(SPUtil.getObject("1027", Channel.class).getItems()));
	}

	// Customise my channels, logged in: the edited list is posted and comes back from the server
	@Test
	public void customisedChannelsArePostedWhenLoggedIn() throws Exception {
		logInAsNewUser("13900000902");
		MainTabActivity main = Screens.launchMain();
		Fragment headline = Screens.page(main, 0);
		TabLayout tabs = tabs(headline);
		Screens.waitUntil(() -> tabs.getTabCount() > 0);
		ShadowChoreographer.setPaused(true);

		Dialog dialog = openChannels(headline);
		GridView mine = (GridView) dialog.findViewById(R.id.my_channel);
		dialog.findViewById(R.id.change).performClick();
		frames(100);
		// Removing 图片 gives 热门, 美图, 直播, 篮球, 足球; dragging cell 2 onto cell 1 then gives the
		// expected 热门, 直播, 美图, 篮球, 足球.
		cell(mine, "图片", false).findViewById(R.id.close).performClick();
		frames(100);
		drag(mine, 2, 1);
		dialog.findViewById(R.id.change).performClick();
		List<String> expected = List.of("热门", "直播", "美图", "篮球", "足球");
		// Logged in, the tabs change only after the post returns, so the test advances frames
		// until they match instead of asserting at once.
		waitFrames(() -> expected.equals(tabTitles(tabs)));
		dialog.findViewById(R.id.close).performClick();
		frames(100);
		// the server holds my list: the channels the app reads at the next start
		List<ChannelItem> mineOnServer = RestClient.getHeadLineApiService(DidaLoginUtils.getToken()).getChannels()
				.toBlocking().first().getItems().get(0).getItems();
		assertEquals(expected, names(mineOnServer));
	}

	// The picture channels: up or down vote once, follow and unfollow from the list
	@Test
	public void picturesAreVotedAndFollowedFromTheList() throws Exception {
		logInAsNewUser("13900000904");
		MainTabActivity main = Screens.launchMain();
		Fragment headline = Screens.page(main, 0);
		TabLayout tabs = tabs(headline);
		Screens.waitUntil(() -> tabs.getTabCount() > 0);

		// Tab 1 is the first picture channel, whose page is an ImageFragment.
		selectTab(tabs, 1);
		ImageFragment pictures = (ImageFragment) channelPage(headline, 1);
		ListView list = (ListView) pictures.getView().findViewById(R.id.lv_image);
		Screens.waitUntil(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("周末球场掠影", text(row, R.id.tv_item_toutiao_title));
		// The expected up count after one vote is computed before the tap, from the row's current
		// label.
		String ups = String.valueOf(Integer.parseInt(text(row, R.id.tv_item_headline_up)) + 1);
		String downsBefore = text(row, R.id.tv_item_headline_down);
		row.findViewById(R.id.tv_item_headline_up).performClick();
		Screens.waitUntil(() -> ups.equals(text(list.getChildAt(0), R.id.tv_item_headline_up)));
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.tv_item_headline_up)).isChecked());
		// The reward toast uses a custom view, and its integral_number label shows the points
		// gained.
		assertEquals("汗水 +1", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.integral_number)).getText().toString());
		// one vote per headline: a down vote after it sends nothing
		list.getChildAt(0).findViewById(R.id.tv_item_headline_down).performClick();
		Screens.settle();
		assertEquals(downsBefore, text(list.getChildAt(0), R.id.tv_item_headline_down));
		// The bean shown in the first visible row is kept so that its own followed flag, and later
		// a change in object identity after the refresh, can be checked.
		Object followed = list.getItemAtPosition(list.getFirstVisiblePosition());
		list.getChildAt(0).findViewById(R.id.iv_item_headline_follow).performClick();
		Screens.waitUntil(() -> ((RadioButton) list.getChildAt(0).findViewById(R.id.iv_item_headline_follow)).isChecked());
		Screens.waitUntil(((com.lannovik.dida.droid.bean.HeadLine) followed)::isFollowed); // the server took it

		// the server keeps them: a refresh reads them back
		pictures.onRefresh();
		// A different object at the first visible position shows that the list was rebuilt from a
		// new response.
		Screens.waitUntil(() -> list.getItemAtPosition(list.getFirstVisiblePosition()) != followed); // reloaded
		Screens.waitUntil(() -> list.getChildCount() > 0);
		// The refreshed row shows the counts and follow state that the server sent back, not the
		// earlier local update.
		assertEquals(ups, text(list.getChildAt(0), R.id.tv_item_headline_up));
		assertEquals(downsBefore, text(list.getChildAt(0), R.id.tv_item_headline_down));
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.iv_item_headline_follow)).isChecked());
		// A second tap on the follow button unfollows.
		list.getChildAt(0).findViewById(R.id.iv_item_headline_follow).performClick();
		Screens.waitUntil(() -> !((RadioButton) list.getChildAt(0).findViewById(R.id.iv_item_headline_follow)).isChecked());

		// the other picture channel: a down vote
		selectTab(tabs, 2);
		ImageFragment beauty = (ImageFragment) channelPage(headline, 2);
		// The page's view is created only after its tab has been selected.
		Screens.waitUntil(() -> beauty.getView() != null);
		ListView list2 = (ListView) beauty.getView().findViewById(R.id.lv_image);
		Screens.waitUntil(() -> list2.getChildCount() > 0);
		assertEquals("精彩瞬间", text(list2.getChildAt(0), R.id.tv_item_toutiao_title));
		String downs = text(list2.getChildAt(0), R.id.tv_item_headline_down);
		list2.getChildAt(0).findViewById(R.id.tv_item_headline_down).performClick();
		String more = String.valueOf(Integer.parseInt(downs) + 1);
		Screens.waitUntil(() -> more.equals(text(list2.getChildAt(0), R.id.tv_item_headline_down)));

		Object unfollowed = list.getItemAtPosition(list.getFirstVisiblePosition());
		pictures.onRefresh();
		Screens.waitUntil(() -> list.getItemAtPosition(list.getFirstVisiblePosition()) != unfollowed); // reloaded
		Screens.waitUntil(() -> list.getChildCount() > 0);
		// The unfollow is still in place after another reload.
		assertTrue(!((RadioButton) list.getChildAt(0).findViewById(R.id.iv_item_headline_follow)).isChecked());

		// a tap on the row opens the pictures
		clickRow(list, 0, R.id.tv_item_toutiao_title);
		HeadLineDetailActivity detail = Screens.next(main, HeadLineDetailActivity.class);
		// The detail of this picture headline lays out three picture views.
		Screens.waitUntil(() -> ((LinearLayout) detail.findViewById(R.id.lv_toutiao_detail_image_list)).getChildCount() == 3);
	}

	// Read a headline from the hot list: an article, a set of pictures, a video
	@Test
	public void headlinesOpenFromTheHotListAsArticlePicturesOrVideo() throws Exception {
		logInAsNewUser("13900000905");
		MainTabActivity main = Screens.launchMain();
		Fragment headline = Screens.page(main, 0);
		Screens.waitUntil(() -> tabs(headline).getTabCount() > 0);
		HotFragment hot = (HotFragment) channelPage(headline, 0);
		ListView list = (ListView) hot.getView().findViewById(R.id.lv_hot);
		// More than ten entries means the first page is in, so rows 1, 3 and 4 exist.
		Screens.waitUntil(() -> list.getCount() > 10);

		// the article: its text in the web view, then its comments
		clickRow(list, 1, R.id.tv_item_toutiao_title);
		HeadLineDetailActivity article = Screens.next(main, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		assertEquals("城市篮球联赛开幕", article.getTitle().toString());
		WebView web = (WebView) article.findViewById(R.id.wv_content);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The article's HTML goes through loadDataWithBaseURL, and the shadow keeps the data of
		// the last such call.
		assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本周末城市篮球联赛正式开幕"));
		// Robolectric's web view draws nothing, so the finished callback is fired by hand before
		// the share bar is checked.
		pageFinished(article);
		assertEquals(View.VISIBLE, article.findViewById(R.id.rl_share).getVisibility());
		RadioButton like = (RadioButton) article.findViewById(R.id.rb_headline_detail_like);
		// The expected like count is computed before the tap.
		String likes = String.valueOf(Integer.parseInt(like.getText().toString()) + 1);
		like.performClick();
		Screens.waitUntil(() -> likes.equals(like.getText().toString()));
		assertTrue(like.isChecked());

		// the video: the player is handed the headline's stream
		clickRow(list, 3, R.id.tv_item_toutiao_title);
		HeadLineDetailActivity video = Screens.next(main, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		assertEquals("揭幕战全场回放", video.getTitle().toString());
		PLVideoTextureView player = (PLVideoTextureView) video.findViewById(R.id.vv_headline_detail);
		assertEquals(View.VISIBLE, player.getVisibility());
		// The player is given the headline's stream, checked by the end of its path.
		assertTrue(player.getVideoPath().endsWith("/files/seed/video11.mp4"));
		assertEquals("城市篮球联赛揭幕战全场回放。", text(video.getWindow().getDecorView(), R.id.tv_toutiao_detail_title));
		RadioButton down = (RadioButton) video.findViewById(R.id.rb_headline_detail_dislike_1);
		String downs = String.valueOf(Integer.parseInt(down.getText().toString()) + 1);
		// The tap goes to the layout around the dislike button, and the button's count rises by
		// one.
		video.findViewById(R.id.ll__headline_detail_dislike_1).performClick();
		Screens.waitUntil(() -> downs.equals(down.getText().toString()));

		// the pictures: one picture view per photo of the set
		clickRow(list, 4, R.id.tv_item_toutiao_title);
		HeadLineDetailActivity pictures = Screens.next(main, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		assertEquals("联赛开幕式图集", text(pictures.getWindow().getDecorView(), R.id.tv_toutiao_detail_title));
		LinearLayout photos = (LinearLayout) pictures.getWindow().getDecorView().findViewById(R.id.lv_toutiao_detail_image_list);
		assertEquals(3, photos.getChildCount());
		// Each photo of the set is a SimpleDraweeView.
		assertTrue(photos.getChildAt(0) instanceof SimpleDraweeView);

		// my vote is kept: the article opened again shows it
		clickRow(list, 1, R.id.tv_item_toutiao_title);
		HeadLineDetailActivity again = Screens.next(main, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		RadioButton likeAgain = (RadioButton) again.findViewById(R.id.rb_headline_detail_like);
		// The like made earlier in this test is read back from the server when the article
		// reopens.
		assertEquals(likes, likeAgain.getText().toString());
		assertTrue(likeAgain.isChecked());
	}

	// Comment on a headline, sort the comments by likes or by time, delete my own
	@Test
	public void commentsArePostedSortedAndDeletedByTheirWriter() throws Exception {
		// logged out, writing a comment asks for the login first
		HeadLineDetailActivity detail = openDetail(23, "夏季野球场推荐");
		detail.findViewById(R.id.tv_headline_detail_comment).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// After the login the detail is opened again, so this time it loads for the logged-in
		// user.
		logInAsNewUser("13900000906");
		detail = openDetail(23, "夏季野球场推荐");
		// an empty comment is not sent
		Dialog box = commentBox(detail, "  ");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// typed in the same box, the comment is sent at the next tap
		((EditText) box.findViewById(R.id.et_headline_comment)).setText("第一条：球场不错");
		// The comment box stays open after the empty text is rejected, so the same submit button
		// is held briefly to send the new text.
		hold(box.findViewById(R.id.bt_headline_comment_submint), 50);
		// d is an effectively final copy for the lambdas, because detail is reassigned above.
		HeadLineDetailActivity d = detail;
		Screens.waitUntil(() -> commentCount(d) == 1);
		assertEquals(List.of("第一条：球场不错"), comments(detail));
		commentBox(detail, "第二条：灯光很亮");
		Screens.waitUntil(() -> commentCount(d) == 2);
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tv_comment_count));
		// Comment row 1 is the second comment in the list's current order.
		commentRow(detail, 1).findViewById(R.id.rb_headline_comment_up_count).performClick();
		Screens.waitUntil(() -> ((RadioButton) commentRow(d, 1).findViewById(R.id.rb_headline_comment_up_count)).isChecked());

		// Sorting by time puts the newest comment first.
		sort(detail, R.id.rb_sort_by_time);
		assertEquals(List.of("第二条：灯光很亮", "第一条：球场不错"), comments(detail));
		sort(detail, R.id.rb_sort_by_hot);
		assertEquals(List.of("第一条：球场不错", "第二条：灯光很亮"), comments(detail));

		// my own comment is deleted after a long press and a yes
		longPress(commentList(detail), 3);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除么？", text(ask.getWindow().getDecorView(), R.id.tvMsg));
		ask.findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> commentCount(d) == 1);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("第一条：球场不错"), comments(detail));

		// someone else's comment offers no delete
		logInAsNewUser("13900000916");
		HeadLineDetailActivity other = openDetail(23, "夏季野球场推荐");
		Screens.waitUntil(() -> commentCount(other) == 1);
		// Position 2 is the only comment, written by the previous user; the loop then checks that
		// no showing dialog asks the delete question.
		longPress(commentList(other), 2);
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			View msg = shown.findViewById(R.id.tvMsg);
			assertTrue(!shown.isShowing() || msg == null || !"确定要删除么？".equals(((TextView) msg).getText().toString()));
		}
	}

	// A login while a set of pictures is open reads it again, each picture once; a reply to
	// someone's comment, then a comment of my own: that one goes to the headline, not to him
	@Test
	public void aLoginShowsEachPictureOnceAndACommentAfterAReplyIsNoReply() throws Exception {
		HeadLineDetailActivity pictures = openDetail(22, "联赛开幕式图集");
		LinearLayout photos = (LinearLayout) pictures.findViewById(R.id.lv_toutiao_detail_image_list);
		Screens.waitUntil(() -> photos.getChildCount() == 3);
		// A login while the detail is open makes it load again, and the loading dialog's dismissal
		// marks the end of that load.
		logInAsNewUser("13900000926");
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // read again
		// Still three children, so the reload replaced the pictures instead of appending them.
		assertEquals(3, photos.getChildCount());

		// someone else's comment, as the seed's on headline 25
		ServerAdmin.call("POST", "/_admin/headlineComments", "{\"headlineId\":26,\"eventId\":26,\"commenterId\":1002,"
				+ "\"message\":\"护膝一定要戴\",\"listenCnt\":0,\"sysCreateDate\":\"2016-04-28 12:00:00\"}");
		HeadLineDetailActivity detail = openDetail(26, "护膝要不要戴");
		Screens.waitUntil(() -> commentCount(detail) == 1);
		// Tapping the text of the comment at position 2 opens a reply box for that comment.
		clickRow(commentList(detail), 2, R.id.tv_comment_content);
		Dialog reply = ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.et_headline_comment)).setText("同意");
		reply.findViewById(R.id.bt_headline_comment_submint).performClick();
		Screens.waitUntil(() -> commentCount(detail) == 2);

		// A plain comment box opened after the reply must not keep the reply's target.
		commentBox(detail, "我也戴");
		Screens.waitUntil(() -> commentCount(detail) == 3);
		// Row 0 holds the newest comment here.
		assertEquals("我也戴", text(commentRow(detail, 0), R.id.tv_comment_content));
		// The server's own records show that the plain comment has no repliedUserId, or has zero.
		for (JsonElement e : ServerAdmin.call("GET", "/_admin/headlineComments", null).getAsJsonArray("items")) {
			JsonObject c = e.getAsJsonObject();
			if ("我也戴".equals(c.get("message").getAsString())) {
				assertTrue(c.toString(), !c.has("repliedUserId") || c.get("repliedUserId").getAsLong() == 0);
			}
		}
	}

	// Voice comment: what the recogniser heard and the recording, uploaded, become the comment
	@Test
	public void voiceCommentsUploadTheRecordingAndPostWhatWasSaid() throws Exception {
		logInAsNewUser("13900000907");
		HeadLineDetailActivity detail = openDetail(24, "篮球鞋怎么选");
		ShadowChoreographer.setPaused(true); // the recording's wave pulses without end: run frames by time
		try {
			// nothing said: the recogniser's error is shown and nothing is kept
			detail.findViewById(R.id.im_headline_detail_voice).performClick();
			Dialog voice = ShadowDialog.getLatestDialog();
			// This 1200 ms press happens before the property is set, and it brings the
			// recogniser's error toast and no post button.
			hold(voice.findViewById(R.id.start_say), 1200);
			assertEquals("没有说话", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, voice.findViewById(R.id.tv_sure_post_comment).getVisibility());

			// The property is set only for the later presses and is always cleared in the finally
			// block, where the choreographer is also unpaused, so later tests do not inherit
			// either.
			System.setProperty("dida.speech", "这双鞋抓地力很好");
			// too short a press is thrown away
			voice.findViewById(R.id.tv_cancel_comment).performClick();
			// A 100 ms press is shorter than the minimum recording length.
			hold(voice.findViewById(R.id.start_say), 100);
			assertEquals("录音时间太短！", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, voice.findViewById(R.id.tv_sure_post_comment).getVisibility());

			// A long press with the property set shows the post button.
			hold(voice.findViewById(R.id.start_say), 1200);
			assertEquals(View.VISIBLE, voice.findViewById(R.id.tv_sure_post_comment).getVisibility());
			voice.findViewById(R.id.tv_sure_post_comment).performClick();
			waitFrames(() -> commentCount(detail) == 1);
			assertFalse(voice.isShowing());
			View mine = commentRow(detail, 0);
			// The row shows the recognised text cut short.
			assertEquals("这双鞋抓地", text(mine, R.id.tv_comment_content));
			assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_comment_sound).getVisibility());
		} finally {
			System.clearProperty("dida.speech");
			ShadowChoreographer.setPaused(false);
		}

		// the server holds the comment with the uploaded recording
		detail.findViewById(R.id.rb_sort_by_time).performClick();
		// The wait ends when the first comment's audio field holds the uploaded URL.
		waitFrames(() -> ((HeadlineComment) commentList(detail).getAdapter().getItem(2)).getAudio().startsWith("http"));
		View row = commentRow(detail, 0);
		assertEquals("这双鞋抓地...", text(row, R.id.tv_comment_content));
		// The duration label reads one second.
		assertEquals("1”", text(row, R.id.tv_comment_sound_time));
		HeadlineComment posted = (HeadlineComment) commentList(detail).getAdapter().getItem(2);
		// The local recording at the recogniser's audio path must match, byte for byte, what the
		// posted URL serves.
		byte[] recorded = Files.readAllBytes(new File(new Builder().getAsrAudioPath()).toPath());
		try (InputStream in = new URL(posted.getAudio()).openStream()) {
			assertArrayEquals(recorded, in.readAllBytes());
		}
	}

	// Like a comment, play a voice comment: its listen count rises
	@Test
	public void voiceCommentsArePlayedAndCommentsLiked() throws Exception {
		// the device plays the recording: a second of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		logInAsNewUser("13900000908");
		HeadLineDetailActivity detail = openDetail(25, "赛前热身的五个动作");
		Screens.waitUntil(() -> commentCount(detail) > 0);
		View row = commentRow(detail, 0);
		assertEquals("热身做足了...", text(row, R.id.tv_comment_content));
		String listened = text(row, R.id.rb_headline_comment_listen);
		// The expected listen count is computed before playback starts.
		String more = String.valueOf(Integer.parseInt(listened) + 1);

		// Tapping the sound label starts playback and counts one listen.
		row.findViewById(R.id.tv_comment_sound).performClick();
		Screens.waitUntil(() -> more.equals(text(commentRow(detail, 0), R.id.rb_headline_comment_listen)));
		assertEquals("点击暂停", text(commentRow(detail, 0), R.id.tv_comment_sound));
		// Two seconds of looper time outlast the one-second clip, so the label switches back to
		// play.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("点击播放", text(commentRow(detail, 0), R.id.tv_comment_sound));

		commentRow(detail, 0).findViewById(R.id.rb_headline_comment_up_count).performClick();
		Screens.waitUntil(() -> ((RadioButton) commentRow(detail, 0).findViewById(R.id.rb_headline_comment_up_count)).isChecked());
		assertEquals("汗水 +1", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.integral_number)).getText().toString());
		String likes = text(commentRow(detail, 0), R.id.rb_headline_comment_up_count);

		// the server counted both: the comments read again show them
		sort(detail, R.id.rb_sort_by_time);
		View again = commentRow(detail, 0);
		// The reloaded row carries the listen and like counts that the server stored.
		assertEquals(more, text(again, R.id.rb_headline_comment_listen));
		assertEquals(likes, text(again, R.id.rb_headline_comment_up_count));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_headline_comment_up_count)).isChecked());
	}

	// Report a headline from the detail's menu
	@Test
	public void headlinesAreReportedWithAReason() throws Exception {
		HeadLineDetailActivity detail = openDetail(27, "业余联赛报名开启");
		// Logged out, the report menu item goes to the login screen first.
		Shadows.shadowOf(detail).clickMenuItem(R.id.menu_headline_detail_report);
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		logInAsNewUser("13900000909");
		detail = openDetail(27, "业余联赛报名开启");
		Shadows.shadowOf(detail).clickMenuItem(R.id.menu_headline_detail_report);
		HeadLineReportActivity report = Screens.next(detail, HeadLineReportActivity.class);
		// An empty reason is rejected, and the report screen stays open.
		report.findViewById(R.id.tv_headline_report).performClick();
		assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());

		((EditText) report.findViewById(R.id.et_headline_report)).setText("内容与标题不符");
		report.findViewById(R.id.tv_headline_report).performClick();
		// The report screen finishes once the report succeeds.
		Screens.waitUntil(report::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	// Follow a headline and find it among my follows
	@Test
	public void followedHeadlinesAreListedAmongMyFollows() throws Exception {
		logInAsNewUser("13900000910");
		HeadLineDetailActivity detail = openDetail(28, "三分球训练方法");
		detail.findViewById(R.id.iv_headline_detail_follow).performClick();
		Screens.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// A new main activity is launched so that the Me page is built after the follow.
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.ll_my_follow).performClick();
		MyFollowActivity follows = Screens.next(main, MyFollowActivity.class);
		ListView list = (ListView) follows.findViewById(R.id.lv_my_follow);
		Screens.waitUntil(() -> list.getChildCount() > 0);
		// The user is new, so the only follow listed is the one just made.
		assertEquals(1, list.getCount());
		assertEquals("三分球训练方法", text(list.getChildAt(0), R.id.tv_item_toutiao_title));

		// from the list to the headline, where it is unfollowed
		clickRow(list, 0, R.id.tv_item_toutiao_title);
		HeadLineDetailActivity opened = Screens.next(follows, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		assertEquals("三分球训练方法", opened.getTitle().toString());
		opened.findViewById(R.id.iv_headline_detail_follow).performClick();
		Screens.waitUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the unfollow, a refresh of the follow list leaves it empty.
		follows.onRefresh();
		Screens.waitUntil(() -> list.getCount() == 0);
	}

	// A special topic's headlines, opened from a recommended topic
	@Test
	public void aSpecialTopicListsItsHeadlines() {
		// what the recommended topics' "more" sends (VideoRecommendAdapter)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class);
		// The content_id and title extras are the ones the topic list reads.
		intent.putExtra("content_id", 1);
		intent.putExtra("title", "本周十佳");
		TopicListActivity topic = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
		assertEquals("本周十佳", text(topic.getWindow().getDecorView(), R.id.title));
		ListView list = (ListView) topic.findViewById(R.id.lv_video);
		// The topic holds two headlines.
		Screens.waitUntil(() -> list.getCount() == 2);
		assertEquals("十佳球", text(list.getChildAt(0), R.id.sdv_item_title));
		clickRow(list, 1, R.id.sdv_item_title);
		HeadLineDetailActivity detail = Screens.next(topic, HeadLineDetailActivity.class);
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its answer is in
		assertEquals("足球进球集锦", detail.getTitle().toString());
	}

	// ---- helpers ----

	/** Registers a user with the server (as the app's sign-up does) and logs in through the login screen. */
	private static void logInAsNewUser(String phone) throws Exception {
		UserApiService users = RestClient.getUserApiService();
		RequestVerifyCode ask = new RequestVerifyCode();
		ask.setCellphone(phone);
		// Verify type 0 is used both for the request and for reading the code back below.
		ask.setVerifyType(0);
		users.requestVerifyCode(null, ask).toBlocking().first();
		RequestRegisterOrReset register = new RequestRegisterOrReset();
		register.setCellphone(phone);
		// The registration sends the password hashed with encryptSha, while Session.logIn below
		// takes the plain seed password.
		register.setPassword(DidaSecurityUtils.encryptSha(Session.SEED_PASSWORD));
		// The verify code is read back from the server's admin side for this phone and type.
		register.setVerifyCode(ServerAdmin.verifyCode(phone, 0));
		users.register(register).toBlocking().first();
		Session.logIn(phone, Session.SEED_PASSWORD);
	}

	/** Taps the "+" of the channel tabs and waits until both grids of the dialog are filled. */
	private static Dialog openChannels(Fragment headline) {
		headline.getView().findViewById(R.id.add_channel).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView mine = (GridView) dialog.findViewById(R.id.my_channel);
		GridView all = (GridView) dialog.findViewById(R.id.all_channel);
		// This uses waitFrames because callers pause the choreographer before opening the dialog.
		waitFrames(() -> mine.getChildCount() > 0 && all.getChildCount() > 0);
		return dialog;
	}

	private static List<String> names(List<ChannelItem> channels) {
		List<String> out = new ArrayList<>();
		for (ChannelItem c : channels) {
			out.add(c.getName());
		}
		return out;
	}

	private static List<String> channelNames(GridView grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Reads the adapter's items, so cells that are not on screen are included, unlike
			// cell, which looks only at child views.
			out.add(((ChannelItem) grid.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	/** The shown cell of the grid with the channel's name (the first one, or the last one). */
	private static View cell(GridView grid, String name, boolean last) {
		View found = null;
		// Only the laid-out child cells are scanned; with last false the scan stops at the first
		// match, otherwise the last match is kept, and the assertion fails with the name when
		// there is none.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			if (name.equals(((TextView) c.findViewById(R.id.channel)).getText().toString())) {
				found = c;
				if (!last) {
					break;
				}
			}
		}
		assertNotNull(name, found);
		return found;
	}

	/** Like Screens.waitUntil, but the app's clock moves on frame by frame. */
	private static void waitFrames(BooleanSupplier condition) {
		// The deadline is ten seconds of wall time; each failed check moves the app clock 20 ms.
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			frames(20);
		}
	}

	/** Presses a cell of the grid until the long press takes it, moves it onto another cell and lets go. */
	private static void drag(GridView grid, int from, int to) {
		// Child views are indexed from the first visible position, so from and to are adapter
		// positions.
		View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
		View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
		long down = SystemClock.uptimeMillis();
		float ax = a.getLeft() + a.getWidth() / 2f, ay = a.getTop() + a.getHeight() / 2f;
		float bx = b.getLeft() + b.getWidth() / 2f, by = b.getTop() + b.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, ax, ay, 0));
		// Holding still for 1000 ms of app time lets the long press take the cell before the
		// finger moves.
		frames(1000);
		long t = SystemClock.uptimeMillis();
		// Every event of the gesture shares the same down time.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, bx, by, 0));
		frames(100);
		t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, bx, by, 0));
	}

	/** Runs the main looper for the given time of the app's clock, frame by frame, letting background calls land. */
	private static void frames(long millis) {
		// Each pass idles 20 ms of looper time; a length that is not a multiple of 20 rounds up,
		// for example 30 gives two passes, or 40 ms.
		for (long t = 0; t < millis; t += 20) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			try {
				// Sleeping at least 5 ms of real time per pass lets background threads post their
				// results before the next idle.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so that the caller can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens a headline's detail as the hot list does, and lets an article's page finish. */
	private static HeadLineDetailActivity openDetail(long id, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeadLineDetailActivity.class);
		intent.putExtra("detail_id", id);
		intent.putExtra("detail_title", title);
		// Every headline opened this way is flagged as not a video.
		intent.putExtra("detail_is_video", false);
		HeadLineDetailActivity detail = Robolectric.buildActivity(HeadLineDetailActivity.class, intent).setup().get();
		// The detail is ready when either the likes bar shows or the web view shows with its
		// client set; && binds tighter than ||.
		Screens.waitUntil(() -> detail.findViewById(R.id.rl_likes).getVisibility() == View.VISIBLE
				|| ((WebView) detail.findViewById(R.id.wv_content)).getVisibility() == View.VISIBLE
				&& Shadows.shadowOf((WebView) detail.findViewById(R.id.wv_content)).getWebViewClient() != null);
		// Only the article layout shows the web view, so only then is the finished callback fired.
		if (detail.findViewById(R.id.wv_content).getVisibility() == View.VISIBLE) {
			pageFinished(detail);
		}
		Screens.settle();
		return detail;
	}

	/** Taps "write a comment", types the text and sends it; the comment box is returned. */
	private static Dialog commentBox(HeadLineDetailActivity detail, String message) {
		detail.findViewById(R.id.tv_headline_detail_comment).performClick();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.et_headline_comment)).setText(message);
		// The box is returned so that a caller can type into it again, as after an empty text is
		// rejected.
		box.findViewById(R.id.bt_headline_comment_submint).performClick();
		Screens.settle();
		return box;
	}

	/** Taps a sort button of the comments; they come again from the server. */
	private static void sort(HeadLineDetailActivity detail, int button) {
		// Position 2 holds the first comment; waiting for a different object there proves that the
		// list was reloaded.
		Object top = commentList(detail).getItemAtPosition(2);
		detail.findViewById(button).performClick();
		Screens.waitUntil(() -> commentList(detail).getItemAtPosition(2) != top);
	}

	private static ListView commentList(HeadLineDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.lv_headline_detail_comment);
	}

	/** The shown row of the i-th comment (after the article and the sort bar). */
	private static View commentRow(HeadLineDetailActivity detail, int i) {
		ListView list = commentList(detail);
		// Comment i sits at list position i + 2, so comment 0 is at position 2; the selection
		// scrolls it into view, and the child index subtracts the first visible position.
		list.setSelection(i + 2);
		Screens.settle();
		return list.getChildAt(i + 2 - list.getFirstVisiblePosition());
	}

	private static int commentCount(HeadLineDetailActivity detail) {
		// Subtracts the article and sort-bar rows, so a headline with no comments gives 0.
		return commentList(detail).getAdapter().getCount() - 2;
	}

	/** The texts of the comments as the rows show them, top to bottom. */
	private static List<String> comments(HeadLineDetailActivity detail) {
		List<String> out = new ArrayList<>();
		int n = commentList(detail).getAdapter().getCount() - 2;
		for (int i = 0; i < n; i++) {
			// Each row is scrolled into view in turn, because only rows on screen have views.
			out.add(text(commentRow(detail, i), R.id.tv_comment_content));
		}
		return out;
	}

	/** Holds a finger on the comment's text until the long press is taken, then lets go. */
	private static void longPress(ListView list, int position) {
		// 1000 ms of app time is longer than the long-press timeout.
		touch(list, position, R.id.tv_comment_content, 1000);
	}

	/** Touches the list's row (brought into view) on the view with the id, for the time given. */
	private static void touch(ListView list, int position, int onId, long millis) {
		list.setSelection(position);
		Screens.settle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View target = row.findViewById(onId);
		int[] at = new int[2];
		int[] origin = new int[2];
		target.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// The coordinates are local to the list: the target's window position minus the list's, 2
		// px inside the target's left edge and halfway down it.
		float x = at[0] - origin[0] + 2;
		float y = at[1] - origin[1] + target.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The press lasts the given time on the app clock, then one up event ends it.
		frames(millis);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		frames(200); // the list shows the press for a moment before it clicks
	}

	/** Holds a finger on the view for the given time (the press is timed by the wall clock), then lets go. */
	private static void hold(View view, long millis) {
		long down = SystemClock.uptimeMillis();
		long start = System.currentTimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Each frames(20) pass moves the app clock 20 ms but takes at least 5 ms of real time, so
		// hold(1200) runs at most 240 passes and the app clock ends up ahead of wall time.
		while (System.currentTimeMillis() - start < millis) {
			frames(20);
		}
		// The up event uses the same view-local point, and 100 ms of frames follow so that results
		// can land.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		frames(100);
	}

	/** Taps the list's row on its title. */
	private static void clickRow(ListView list, int position, int titleId) {
		// A 40 ms touch is far below the long-press timeout, so it counts as a tap.
		touch(list, position, titleId, 40);
	}

	/** The web view has drawn the article, as the browser engine reports when done. */
	private static void pageFinished(HeadLineDetailActivity detail) {
		WebView web = (WebView) detail.getWindow().getDecorView().findViewById(R.id.wv_content);
		// Calls the web view's stored client directly, passing a null URL.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, null);
		Screens.settle();
	}

	/** Taps the channel's tab. */
	private static void selectTab(TabLayout tabs, int i) {
		((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
		Screens.settle();
	}

	private static TabLayout tabs(Fragment headline) {
		return (TabLayout) headline.getView().findViewById(R.id.tl_toutiao);
	}

	private static List<String> tabTitles(TabLayout tabs) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// String.valueOf turns a missing title into "null".
			out.add(String.valueOf(tabs.getTabAt(i).getText()));
		}
		return out;
	}

	private static Fragment channelPage(Fragment headline, int i) {
		ViewPager pager = (ViewPager) headline.getView().findViewById(R.id.vp_toutiao);
		// Returns whatever the pager adapter's getItem gives for position i.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
	}
}
