/*
 * Robolectric tests that drive the club screens from end to end. Each test signs in a seed user
 * through Session, builds activities with Robolectric, clicks their views, and then checks both
 * what the screens show and what the club service returns. The helpers share no fields. Each call
 * to api() builds the service from the current token, so a helper acts as whoever signed in last.
 * Tests that switch users call signIn again before each phase. The rows and indexOf helpers turn
 * list adapters into text rows, so a step can find a row by a substring before it clicks that row.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.ClubMember;
import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.entry.StartTask;
import com.lannovik.dida.droid.ui.club.FragmentClubMember;
import com.lannovik.dida.droid.ui.club.FragmentClubStatistic;
import com.lannovik.dida.droid.ui.club.FragmentClubTrajector;
import com.lannovik.dida.droid.ui.live.LiveListFragment;
import com.lannovik.dida.droid.ui.match.MatchDetailActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestCreateLive;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.ResponseGetClubDetail;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaGetPictureUtilActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Clubs: create / edit, the club page, joining and leaving, trajectory, statistics,
 * members, lives and picking a managed team. */
@RunWith(DidaTestRunner.class)
public class ClubJobsTest {

	/**
	 * Base64 text that png() decodes into a temp .png file, which stands as the picked or captured
	 * picture when a picker result is handed back.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	// Create a club from the club list (logo picked, city and district chosen), then edit it from its page.
	@Test
	public void createAndEditAClub() throws Exception {
		// Creating and later editing both run as seed user 1, so the same account owns the club
		// throughout the test.
		signIn(1);
		// The nanoTime value modulo 100000000 adds at most eight digits, which keeps the name
		// apart from clubs left by earlier runs. The duplicate-name step below reuses this exact
		// value.
		String name = "创建" + System.nanoTime() % 100000000;
		ClubListActivity list = Robolectric.buildActivity(ClubListActivity.class).setup().get();
		Screens.settle();
		list.findViewById(R.id.create_club).performClick();
		// Screens.next picks up the CreateClubActivity that the list started, so later clicks act
		// on the new screen.
		CreateClubActivity create = Screens.next(list, CreateClubActivity.class);
		Screens.settle();
		assertEquals("创建俱乐部", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());

		// the rules: a name, a slogan and a district are needed
		create.findViewById(R.id.tv_create_save_club).performClick();
		// Every field is still empty, so the name check fires first and its toast is the one seen.
		assertEquals("请输入俱乐部名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_club_name)).setText(name);
		((EditText) create.findViewById(R.id.et_club_slogan)).setText("周末约球");
		// With the name and slogan now filled but no district chosen, the same save stops at the
		// district check instead.
		create.findViewById(R.id.tv_create_save_club).performClick();
		assertEquals("请选择区域!", ShadowToast.getTextOfLatestToast());

		// logo: the picture option dialog, then the picked (cropped) file comes back
		create.findViewById(R.id.rl_club_logo).performClick();
		// Position 1 of the option dialog is the item that leads to DidaGetPictureUtilActivity, as
		// the assertion below checks.
		pickArrayItem(1);
		Intent pick = Shadows.shadowOf(create).getNextStartedActivityForResult().intent;
		// The same start is also queued as a plain started activity. Draining it here keeps later
		// getNextStartedActivity checks from returning this picker intent.
		Shadows.shadowOf(create).getNextStartedActivity();
		assertEquals(DidaGetPictureUtilActivity.class.getName(), pick.getComponent().getClassName());
		// RESULT_OK with result_saved_file_path pointing at the temp file is how the picked
		// picture reaches the screen. This file is also why the stored picture URL must end in
		// .png.
		Shadows.shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("result_saved_file_path", png().getPath()));

		// city: the first province's first city (北京市), then its district 朝阳区
		chooseCityAndDistrict(create, "朝阳区");
		assertEquals("北京市", ((TextView) create.findViewById(R.id.address)).getText().toString());
		assertEquals("朝阳区", ((TextView) create.findViewById(R.id.region_name)).getText().toString());

		// All the rules are now met, so this save reaches the server and opens the new club's
		// page.
		create.findViewById(R.id.tv_create_save_club).performClick();
		ClubDetailActivity detail = Screens.next(create, ClubDetailActivity.class);
		// The header name is only present once the page has loaded, so the test polls instead of
		// asserting at once.
		Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_club_name)).length() > 0);
		assertTrue(create.isFinishing());
		assertEquals(name, ((TextView) detail.findViewById(R.id.tv_club_name)).getText().toString());
		assertEquals("周末约球", ((TextView) detail.findViewById(R.id.tv_club_notice)).getText().toString());
		// ClubDetailActivity.clubId is read through the class, as a static field, after the page
		// opened. The stored record shows that city and district reached the server and not only
		// the screen.
		ResponseGetClubDetail stored = api().getClubDetail(ClubDetailActivity.clubId).toBlocking().first();
		assertEquals("北京市", stored.getItem().getCity());
		assertEquals("朝阳区", stored.getItem().getDistrict());
		// The URL doubles as the assertion message, so a failure prints it.
		assertTrue(stored.getItem().getPictureUrl(), stored.getItem().getPictureUrl().endsWith(".png"));

		// the same name again is refused by the server
		ClubListActivity again = Robolectric.buildActivity(ClubListActivity.class).setup().get();
		// A fresh list activity starts a second create screen, apart from the first one, which has
		// finished.
		again.findViewById(R.id.create_club).performClick();
		CreateClubActivity second = Screens.next(again, CreateClubActivity.class);
		Screens.settle();
		((EditText) second.findViewById(R.id.et_club_name)).setText(name);
		((EditText) second.findViewById(R.id.et_club_slogan)).setText("x");
		// A different district keeps every local rule met, so only the reused name can make the
		// server refuse.
		chooseCityAndDistrict(second, "海淀区");
		second.findViewById(R.id.tv_create_save_club).performClick();
		// The refusal toast comes after the request returns, hence the wait.
		Screens.waitUntil(() -> "创建失败".equals(ShadowToast.getTextOfLatestToast()));

		// edit from the club page's menu (the owner sees "edit")
		detail.findViewById(R.id.menu_club_detail_more).performClick();
		// The menu is a PopupWindow, not a dialog, so it is found through the application shadow's
		// latest popup.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.menu_club_detail_edit).performClick();
		CreateClubActivity edit = Screens.next(detail, CreateClubActivity.class);
		Screens.settle();
		// The same activity now shows the edit title and comes prefilled with the stored name.
		assertEquals("编辑俱乐部", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(name, ((EditText) edit.findViewById(R.id.et_club_name)).getText().toString());
		((EditText) edit.findViewById(R.id.et_club_slogan)).setText("每周三夜训");
		edit.findViewById(R.id.tv_create_save_club).performClick();
		// Saving an edit finishes this screen instead of opening a new page.
		Screens.waitUntil(edit::isFinishing);
		// The detail page opened earlier refreshes its notice after the edit. The wait lets that
		// happen before the final check.
		Screens.waitUntil(() -> "每周三夜训".equals(((TextView) detail.findViewById(R.id.tv_club_notice)).getText().toString()));
		assertEquals("每周三夜训", ((TextView) detail.findViewById(R.id.tv_club_notice)).getText().toString());
	}

	// The club page: header, its four tab pages, share to WeChat, the club's group chat.
	@Test
	public void clubPageTabsShareAndGroupChat() throws Exception {
		signIn(1);
		String name = "页面" + System.nanoTime() % 100000000;
		// newClub sends the notice 公告, which is what the header check below expects.
		long id = newClub(name);
		ClubDetailActivity detail = openClub(id);
		// The share settings must be stored before the share button is tried later in this test.
		startUpSync(detail);
		assertEquals(name, ((TextView) detail.findViewById(R.id.tv_club_name)).getText().toString());
		assertEquals("公告", ((TextView) detail.findViewById(R.id.tv_club_notice)).getText().toString());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_club_detail);
		// Before any tab is tapped, the pager starts on index 2, the member page.
		assertEquals(2, pager.getCurrentItem());
		// The three arrays run in parallel: the tab view, its label, and the fragment class
		// expected at the same pager index.
		int[] tabs = {R.id.rl_tab_club_trajectory, R.id.rl_tab_club_life, R.id.rl_tab_club_member, R.id.rl_tab_club_history};
		String[] labels = {"轨迹", "战绩", "成员", "直播"};
		Class<?>[] pages = {FragmentClubTrajector.class, FragmentClubStatistic.class, FragmentClubMember.class, LiveListFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(labels[i], Screens.text(detail.findViewById(tabs[i])));
			detail.findViewById(tabs[i]).performClick();
			Screens.settle();
			assertEquals(i, pager.getCurrentItem());
			// tab() looks the page up by its pager tag, so this also checks that the fragment at
			// index i was created.
			assertEquals(pages[i], tab(detail, i).getClass());
		}

		// share: a member sees "share"; WeChat gets the club's link
		assertEquals(View.GONE, detail.findViewById(R.id.ll_apply_join).getVisibility());
		detail.findViewById(R.id.ll_apply_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wexin).performClick();
		// The share dialog's WeChat item leaves a request that WXAPIStandIn.getLastRequest
		// returns, so its title and link can be read.
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		assertEquals("快来加入" + name + "俱乐部", sent.message.title);
		// Only the suffix is checked, so the host part of the share link may differ.
		assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("/club-detail.html?id=" + id));

		// group chat: the club's group "club<id>"
		detail.findViewById(R.id.menu_club_detail_chat).performClick();
		// The chat opens through an intent with a custom scheme. Its targetId is "club" plus the
		// id, so club 42 gives club42. resolveActivity proves that some activity is registered to
		// handle it.
		Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals("rong", chat.getData().getScheme());
		assertEquals("club" + id, chat.getData().getQueryParameter("targetId"));
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0));
	}

	// A user applies to join; the owner approves it from the notification; the member quits.
	@Test
	public void applyApproveAndQuit() throws Exception {
		signIn(1);
		String name = "入会" + System.nanoTime() % 100000000;
		long id = newClub(name);

		// signIn returns 1000 plus the seed number, so the applicant's id is 1002.
		long applicant = signIn(2);
		ClubDetailActivity detail = openClub(id);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_apply_join).getVisibility());
		detail.findViewById(R.id.ll_apply_join).performClick();
		Screens.waitUntil(() -> "加入申请已发出".equals(ShadowToast.getTextOfLatestToast()));
		// After the request is sent the join bar hides on the applicant's page.
		assertEquals(View.GONE, detail.findViewById(R.id.ll_apply_join).getVisibility());

		// the owner's notifications from the applicant: "add" approves
		signIn(1);
		// The notification screen opens as the list would open it, scoped to the applicant through
		// param_actor_id. An empty actor name is enough here.
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
				.putExtra("param_actor_id", applicant).putExtra("param_actor_name", "");
		NotificationDetailActivity notes = Robolectric.buildActivity(NotificationDetailActivity.class, fromList).setup().get();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotifcation);
		Screens.waitUntil(() -> indexOf(rows(lv), name) >= 0);
		int row = indexOf(rows(lv), name);
		// rows() leaves out header views, so the header count is added back before asking the
		// adapter for the row's view.
		View item = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		item.findViewById(R.id.btnAdd).performClick();
		Screens.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		// memberIds now runs as the owner and shows that the server added the applicant.
		assertTrue(memberIds(id).contains(applicant));

		// the new member sees "share" and leaves through the menu's exit
		signIn(2);
		detail = openClub(id);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_apply_share).getVisibility());
		detail.findViewById(R.id.menu_club_detail_more).performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A plain member does not see the edit item, while the exit item stays available.
		assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_club_detail_edit).getVisibility());
		menu.getContentView().findViewById(R.id.menu_club_detail_exit).performClick();
		// tvOkBtn confirms the leave dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> "已移出俱乐部".equals(ShadowToast.getTextOfLatestToast()));
		// detail was reassigned above, so it is copied into an effectively final local that the
		// lambda can capture.
		ClubDetailActivity left = detail;
		Screens.waitUntil(() -> left.findViewById(R.id.ll_apply_join).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_apply_join).getVisibility());
		assertFalse(memberIds(id).contains(applicant));
	}

	// A member posts a photo with words to the trajectory; it shows in the feed, praised and un-praised;
	// its detail: a comment posted and deleted, praise, and the post deleted.
	@Test
	public void trajectoryPostPraiseCommentAndDelete() throws Exception {
		signIn(1);
		long id = newClub("轨迹" + System.nanoTime() % 100000000);
		ClubDetailActivity detail = openClub(id);
		detail.findViewById(R.id.rl_tab_club_trajectory).performClick();
		Screens.settle();
		// The trajectory fragment's view holds both the feed list and its empty layout.
		View feed = tab(detail, 0).getView();
		RecyclerView posts = (RecyclerView) feed.findViewById(R.id.rv_game_trajectory);
		// A new club has no posts, so the empty layout shows.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.no_data_layout).getVisibility());

		feed.findViewById(R.id.iv_trajectory_create).performClick();
		CreateDynamicActivity post = Screens.next(detail, CreateDynamicActivity.class);
		post.findViewById(R.id.tv_create_dynamic).performClick();
		// An empty post fails on the text rule first. With text but no picture, the picture rule
		// fires next.
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_dynamic_content)).setText("第一次合练");
		post.findViewById(R.id.tv_create_dynamic).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.ivMoreImageOne).performClick();
		// Position 0 leads to an activity started for a result. It is answered with a temp file in
		// the same way as the club logo.
		pickArrayItem(0);
		Intent camera = Shadows.shadowOf(post).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(post).getNextStartedActivity();
		Shadows.shadowOf(post).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("result_saved_file_path", png().getPath()));
		post.findViewById(R.id.tv_create_dynamic).performClick();
		Screens.waitUntil(post::isFinishing);

		// the feed reloads with the post
		Screens.waitUntil(() -> posts.getAdapter().getItemCount() == 1);
		assertEquals(View.GONE, feed.findViewById(R.id.no_data_layout).getVisibility());
		View row = row(posts, 0);
		assertTrue(Screens.text(row), Screens.text(row).contains("第一次合练"));
		// The post's id comes from the server's first page, so praise counts can be read back on
		// the server.
		long trackId = api().getTrajector(id, 1, 10).toBlocking().first().getItems().get(0).getId();
		View praise = row.findViewById(R.id.fl_trajector_item_praise);
		praise.performClick();
		// Waiting until the view is enabled again, as well as for the server count, keeps the next
		// tap from overlapping this request.
		Screens.waitUntil(() -> praise.isEnabled() && praised(trackId) == 1);
		Screens.settle();
		// row(posts, 0) is fetched again so the count is read from the holder that is bound now.
		assertEquals("1", ((TextView) row(posts, 0).findViewById(R.id.tv_trajector_praise_count)).getText().toString());
		praise.performClick();
		// A second tap on the same view undoes the praise, and the server count drops back to 0.
		Screens.waitUntil(() -> praise.isEnabled() && praised(trackId) == 0);

		// the detail, from the post's picture
		row(posts, 0).findViewById(R.id.sdv_game_trajector_item_pic).performClick();
		TrajectorDetailActivity shown = Screens.next(detail, TrajectorDetailActivity.class);
		Screens.waitUntil(() -> ((TextView) shown.findViewById(R.id.tv_trajector_detail_comment)).length() > 0);
		assertTrue(Screens.text(shown.getWindow().getDecorView()).contains("第一次合练"));
		// Submitting with an empty box shows the comment rule toast and sends nothing.
		shown.findViewById(R.id.bt_submit_comment).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) shown.findViewById(R.id.et_comment_content)).setText("配合不错");
		shown.findViewById(R.id.bt_submit_comment).performClick();
		ListView comments = (ListView) shown.findViewById(R.id.lv_trajector_comments);
		Screens.waitUntil(() -> indexOf(rows(comments), "配合不错") >= 0);
		// The comment counter reads 1 for the one comment just posted.
		assertEquals("1", ((TextView) shown.findViewById(R.id.tv_trajector_detail_comment)).getText().toString());
		shown.findViewById(R.id.ll_trajector_detail_praise).performClick();
		Screens.waitUntil(() -> praised(trackId) == 1);
		Screens.waitUntil(() -> "1".equals(((TextView) shown.findViewById(R.id.tv_trajector_detail_praise)).getText().toString()));

		// the commenter deletes the comment (long press), then the poster deletes the post
		int c = indexOf(rows(comments), "配合不错") + comments.getHeaderViewsCount();
		comments.getOnItemLongClickListener().onItemLongClick(comments, comments.getAdapter().getView(c, null, comments), c, c);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> indexOf(rows(comments), "配合不错") < 0);
		// The server confirms that no comments remain on the post.
		assertEquals(0, api().getTrajectorComment(trackId, 1, 10).toBlocking().first().getItems().size());
		shown.findViewById(R.id.tv_trajector_detail_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deleting the post finishes the detail, and the feed behind it must reload down to zero
		// items.
		assertTrue(shown.isFinishing());
		Screens.waitUntil(() -> posts.getAdapter().getItemCount() == 0);
		assertEquals(0, api().getTrajector(id, 1, 10).toBlocking().first().getItems().size());
	}

	// A finger dragged over the trajectory of a club with no posts yet; the page stays up and still offers a post.
	@Test
	public void dragAnEmptyTrajectory() {
		signIn(1);
		long id = newClub("空轨迹" + System.nanoTime() % 100000000);
		ClubDetailActivity detail = openClub(id);
		detail.findViewById(R.id.rl_tab_club_trajectory).performClick();
		Screens.settle();
		View feed = tab(detail, 0).getView();
		RecyclerView posts = (RecyclerView) feed.findViewById(R.id.rv_game_trajectory);
		// There are no posts, so the list has no child views.
		assertEquals(0, posts.getChildCount());
		// All three events share one down time, so they form one gesture: down at y 100, move to y
		// 400 after 50 ms, and up after 100 ms. That is a 300-pixel downward drag.
		long down = SystemClock.uptimeMillis();
		posts.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		posts.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		posts.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		Screens.settle();
		// After the drag the empty layout must still show, and the create button must still open
		// the post screen.
		assertEquals(View.VISIBLE, feed.findViewById(R.id.no_data_layout).getVisibility());
		feed.findViewById(R.id.iv_trajectory_create).performClick();
		Screens.next(detail, CreateDynamicActivity.class);
	}

	// The club's statistics: win / loss record, its players' numbers, its matches (one opens the match).
	@Test
	public void clubStatistics() {
		// Club 501 is a fixed id whose record is already on the server. This test makes no signIn
		// of its own.
		ClubDetailActivity detail = openClub(501);
		detail.findViewById(R.id.rl_tab_club_life).performClick();
		View stats = tab(detail, 1).getView();
		// The win and loss numbers are checked only once both lists have rows.
		Screens.waitUntil(() -> ((ListView) stats.findViewById(R.id.member_list)).getCount() > 0 && ((ListView) stats.findViewById(R.id.math_list)).getCount() > 0);
		assertEquals("3", ((TextView) stats.findViewById(R.id.success_number)).getText().toString());
		assertEquals("1", ((TextView) stats.findViewById(R.id.lose_number)).getText().toString());
		List<String> players = rows((ListView) stats.findViewById(R.id.member_list));
		assertTrue(players.toString(), indexOf(players, "王教练") >= 0);
		ListView matches = (ListView) stats.findViewById(R.id.math_list);
		List<String> games = rows(matches);
		int g = indexOf(games, "2016城市篮球联赛");
		assertTrue(games.toString(), g >= 0);
		// The row is clicked with g as both position and id. The started intent must target
		// MatchDetailActivity and carry match id "1" as a string extra.
		matches.performItemClick(matches.getAdapter().getView(g, null, matches), g, g);
		Intent open = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(MatchDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra(MatchDetailActivity.PARAM_MATCH_ID));
	}

	// The owner's member list: appoint and relieve an admin, start a private chat, remove a member.
	@Test
	public void membersAppointRelieveChatAndRemove() {
		signIn(1);
		long id = newClub("成员" + System.nanoTime() % 100000000);
		signIn(2);
		// The second seed user applies through the service, and the owner approves id 1002
		// directly, without the screens that applyApproveAndQuit covers.
		api().applyToJoinClub(id, new RequestEmpty()).toBlocking().first();
		signIn(1);
		api().agreedJoinClub(id, 1002).toBlocking().first();

		ClubDetailActivity detail = openClub(id);
		// Index 2 is the pager's starting page, so its fragment exists without tapping a tab.
		ListView members = (ListView) tab(detail, 2).getView().findViewById(R.id.lv_club_members);
		Screens.waitUntil(() -> indexOf(rows(members), "李队长") >= 0);
		assertTrue(rows(members).get(indexOf(rows(members), "王教练")).contains("创建者"));

		memberAction(members, "李队长", "设为管理员");
		Screens.waitUntil(() -> "管理员设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Math.max covers the case where indexOf returns -1 while polling. Row 0 is read instead
		// and the wait simply polls again.
		Screens.waitUntil(() -> rows(members).get(Math.max(0, indexOf(rows(members), "李队长"))).contains("管理员"));
		// The server's role must read 1 after the appointment and 0 after it is relieved.
		assertEquals(1, role(id, 1002));
		memberAction(members, "李队长", "取消管理员");
		Screens.waitUntil(() -> role(id, 1002) == 0);

		memberAction(members, "李队长", "发起聊天");
		Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals("1002", chat.getData().getQueryParameter("targetId"));
		// A member chat targets the user's id and has a path containing private, unlike the club's
		// group chat.
		assertTrue(chat.getData().getPath().contains("private"));

		memberAction(members, "李队长", "移出俱乐部");
		Screens.waitUntil(() -> "已移出俱乐部".equals(ShadowToast.getTextOfLatestToast()));
		Screens.waitUntil(() -> indexOf(rows(members), "李队长") < 0);
		// The removal is checked on the server as well as in the list.
		assertFalse(memberIds(id).contains(1002L));
	}

	// The club's lives tab lists its lives; a stranger's delete is refused, the owner's removes it.
	@Test
	public void clubLivesListAndDelete() {
		signIn(1);
		long id = newClub("直播" + System.nanoTime() % 100000000);
		RequestCreateLive live = new RequestCreateLive();
		// The title carries the club id, so its row can be picked out among other lives.
		String title = "队内对抗" + id;
		live.setTitle(title);
		// The club id goes in as the home team id, and this is what puts the live under the club's
		// lives tab.
		live.setHomeTeamId(id);
		live.setHomeTeamName("主队");
		live.setAwayTeamName("客队");
		RestClient.getLiveApiService(DidaLoginUtils.getToken()).createLive(live).toBlocking().first();

		signIn(2);
		ClubDetailActivity detail = openClub(id);
		detail.findViewById(R.id.rl_tab_club_history).performClick();
		Screens.settle();
		ListView lives = (ListView) tab(detail, 3).getView().findViewById(R.id.lv_video);
		Screens.waitUntil(() -> indexOf(rows(lives), title) >= 0);
		// In these rows the online_number view serves as the delete control. For the second user
		// the delete is refused and the row stays.
		liveRow(lives, title).findViewById(R.id.online_number).performClick();
		Screens.waitUntil(() -> "没有权限！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(indexOf(rows(lives), title) >= 0);

		signIn(1);
		// A fresh page is opened as the owner, because the old activity's list was loaded for the
		// second user.
		detail = openClub(id);
		detail.findViewById(R.id.rl_tab_club_history).performClick();
		Screens.settle();
		ListView mine = (ListView) tab(detail, 3).getView().findViewById(R.id.lv_video);
		Screens.waitUntil(() -> indexOf(rows(mine), title) >= 0);
		liveRow(mine, title).findViewById(R.id.online_number).performClick();
		Screens.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, indexOf(rows(mine), title));
		// The server's first page of the club's lives is empty after the delete.
		assertEquals(0, RestClient.getLiveApiService(DidaLoginUtils.getToken()).getVideoList(id, 1, 10).toBlocking().first()
				.getItems().size());
	}

	// Match sign-up picks one of my managed teams from MyMangerClubActivity; with none, it leads to
	// creating a club.
	@Test
	public void pickAManagedTeamForSignUp() {
		signIn(1);
		String name = "报名队" + System.nanoTime() % 100000000;
		newClub(name);
		// Match "1" is loaded from the server so that the sign-up screen gets a full MatchDetail
		// extra.
		MatchDetail match = RestClient.getMatchApiService(DidaLoginUtils.getToken()).getMatchDetail("1").toBlocking().first().getItem();
		Intent fromMatch = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("match", match);
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, fromMatch).setup().get();
		Screens.settle();
		signUp.findViewById(R.id.choose_club).performClick();
		// The start for a result may come after the click, so the test polls for it before taking
		// it.
		Screens.waitUntil(() -> Shadows.shadowOf(signUp).peekNextStartedActivityForResult() != null);
		Intent toPicker = Shadows.shadowOf(signUp).getNextStartedActivityForResult().intent;
		MyMangerClubActivity picker = Screens.next(signUp, MyMangerClubActivity.class);
		ListView teams = (ListView) picker.findViewById(R.id.lv_club);
		List<String> rows = rows(teams);
		// Besides the club just made, the picker also lists an existing managed team.
		assertTrue(rows.toString(), indexOf(rows, "猛虎俱乐部") >= 0);
		int row = indexOf(rows, name);
		teams.performItemClick(teams.getAdapter().getView(row, null, teams), row, row);
		assertTrue(picker.isFinishing());
		// The picker's result is passed back by hand with receiveResult. The chosen name then
		// shows on choose_club.
		Shadows.shadowOf(signUp).receiveResult(toPicker, Shadows.shadowOf(picker).getResultCode(),
				Shadows.shadowOf(picker).getResultIntent());
		assertEquals(name, ((TextView) signUp.findViewById(R.id.choose_club)).getText().toString());

		// no managed team: the picker shows its empty page, whose button creates a club
		Intent none = new Intent(signUp, MyMangerClubActivity.class)
				.putExtra(SignUpActivity.TEAMLIST, new ArrayList<Team>()).putExtra(SignUpActivity.TEAM_DETAIL, match);
		MyMangerClubActivity empty = Robolectric.buildActivity(MyMangerClubActivity.class, none).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_layout).getVisibility());
		empty.findViewById(R.id.create_club).performClick();
		Screens.next(empty, CreateClubActivity.class);
	}

	// ---- helpers ----

	private static View liveRow(ListView lives, String title) {
		// The header count turns the rows() index into an adapter position. A missing title gives
		// -1 and so the wrong row, which is why callers wait for the row first.
		int row = indexOf(rows(lives), title) + lives.getHeaderViewsCount();
		return lives.getAdapter().getView(row, null, lives);
	}

	/** Taps the member's row and picks the action from the dialog the app shows. */
	private static void memberAction(ListView members, String name, String action) {
		Screens.waitUntil(() -> indexOf(rows(members), name) >= 0);
		int row = indexOf(rows(members), name) + members.getHeaderViewsCount();
		members.performItemClick(members.getAdapter().getView(row, null, members), row, row);
		// The row click shows an AlertDialog. Its items are compared by exact text, and the first
		// equal one is clicked. If none matches, the loop ends and the AssertionError below is
		// thrown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = Shadows.shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (action.contentEquals(items[i])) {
				Shadows.shadowOf(dialog).clickOnItem(i);
				Screens.settle();
				return;
			}
		}
		throw new AssertionError(action + " not offered");
	}

	/** A member's role in the club as the server holds it (-1 when not a member). */
	private static int role(long clubId, long userId) {
		// Only the first page of up to 100 members is read, so a member beyond it also reads as
		// -1.
		for (ClubMember m : api().getClubMembers(clubId, 1, 100).toBlocking().first().getItems()) {
			if (m.getUserId() == userId) {
				return m.getRole();
			}
		}
		return -1;
	}

	/** The club page's tab page at the position. */
	private static Fragment tab(ClubDetailActivity detail, int position) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// this returns null for a page it has not created yet.
		return detail.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_club_detail + ":" + position);
	}

	/** The row of a recycler list at the position, as a user scrolling to it sees it. */
	@SuppressWarnings("unchecked")
	private static View row(RecyclerView list, int position) {
		// A position with no bound holder, such as one that is off screen, gets a new holder that
		// is created and bound directly. The raw Adapter type is why the unchecked warning is
		// suppressed.
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		if (holder == null) {
			RecyclerView.Adapter adapter = list.getAdapter();
			holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
			adapter.bindViewHolder(holder, position);
		}
		return holder.itemView;
	}

	/** The praise count the server holds for a trajectory post. */
	private static int praised(long trackId) {
		// getRecommendCnt holds the post's praise count.
		return api().getTrajectorDetail(trackId).toBlocking().first().getItem().getRecommendCnt();
	}

	/** Signs in seed user 1 or 2 through the login screen and waits until the app holds that user. */
	static long signIn(int seedUser) {
		// The id is 1000 plus the seed number, so 2 gives 1002. Only seed 1 picks the first phone;
		// every other number uses the second.
		long id = 1000 + seedUser;
		Session.logIn(seedUser == 1 ? Session.SEED_PHONE : Session.SEED_PHONE_2, Session.SEED_PASSWORD);
		// The wait needs both the current id and the stored contact to match before the test goes
		// on.
		Screens.waitUntil(() -> DidaLoginUtils.getCurrentID() == id && DidaLoginUtils.getContact().getId() == id);
		return id;
	}

	/** A club of the signed-in user, made through the app's club service (as CreateClubActivity sends it). */
	private static long newClub(String name) {
		MediaType form = MediaType.parse("multipart/form-data");
		// The text fields go as multipart parts, and the notice 公告 is the text the header check
		// expects.
		return api().createClub(null, null, null, null, RequestBody.create(form, name), RequestBody.create(form, ""), 0,
				RequestBody.create(form, "公告"), RequestBody.create(form, "101"), 10103).toBlocking().first().getItem().getId();
	}

	/** The user ids of the club's members, as the server holds them. */
	private static List<Long> memberIds(long clubId) {
		List<Long> ids = new ArrayList<>();
		// Only the first page of up to 100 members counts.
		for (ClubMember m : api().getClubMembers(clubId, 1, 100).toBlocking().first().getItems()) {
			ids.add(m.getUserId());
		}
		return ids;
	}

	/** The club page as the club list opens it. */
	private static ClubDetailActivity openClub(long id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubDetailActivity.class)
				.putExtra(ClubDetailActivity.PARAM_CLUB_ID, id);
		// setup() runs the activity through resume. The wait on the name means the detail has
		// loaded before any test taps.
		ClubDetailActivity detail = Robolectric.buildActivity(ClubDetailActivity.class, intent).setup().get();
		Screens.waitUntil(() -> ((TextView) detail.findViewById(R.id.tv_club_name)).length() > 0);
		return detail;
	}

	/** What the start-up sync (StartTask) stores: the share settings and default share image. */
	private static void startUpSync(Activity activity) {
		StartTask task = new StartTask();
		// The share config and the default image are fetched the way StartTask does it. A value
		// under key "1018" marks when storing is done.
		task.getShareConfig(activity);
		task.initDefaultShareImage();
		Screens.waitUntil(() -> com.lannovik.dida.droid.util.SPUtil.getString("1018") != null);
	}

	private static int indexOf(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			// Matching is by substring, so the first row that contains the text wins.
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static ClubApiService api() {
		// A new service is built on every call from the current token, so each call acts as the
		// user signed in at that moment.
		return RestClient.getClubApiService(DidaLoginUtils.getToken());
	}

	/** The city dialog's first choice (北京市), then the district of that name from the region dialog. */
	private static void chooseCityAndDistrict(CreateClubActivity create, String district) {
		create.findViewById(R.id.location).performClick();
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		// The city is taken by pressing the dialog's negative button.
		city.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		create.findViewById(R.id.region).performClick();
		Dialog region = ShadowDialog.getLatestDialog();
		ListView districts = (ListView) region.findViewById(R.id.lvArrayItems);
		// Districts fill in after the dialog opens. names.indexOf needs an exact match, unlike the
		// substring indexOf helper.
		Screens.waitUntil(() -> districts.getAdapter().getCount() > 0);
		List<String> names = rows(districts);
		int i = names.indexOf(district);
		assertTrue(names.toString(), i >= 0);
		// The click goes to the row's inner region view, and commit then confirms the choice.
		districts.getAdapter().getView(i, null, districts).findViewById(R.id.region).performClick();
		region.findViewById(R.id.commit).performClick();
	}

	/** Clicks an item of the app's array (option) dialog. */
	private static void pickArrayItem(int position) {
		Dialog options = ShadowDialog.getLatestDialog();
		ListView items = (ListView) options.findViewById(R.id.lvArrayItems);
		// The item's view from the adapter is passed with the position serving as both position
		// and id.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
	}

	private static File png() throws Exception {
		// The file goes in the app's cache dir so the app can open the path it is handed.
		File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(f)) {
			// try-with-resources closes the stream before the path is returned.
			out.write(Base64.getDecoder().decode(PNG));
		}
		return f;
	}

	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		// The loop bound is the adapter count minus footers and headers, and each index is shifted
		// by the header count. For example, 1 header, 3 items and 1 footer give a count of 5, so
		// the loop runs three times and reads adapter positions 1 to 3.
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount(); i++) {
			out.add(Screens.text(adapter.getView(i + list.getHeaderViewsCount(), null, list)));
		}
		return out;
	}
}
