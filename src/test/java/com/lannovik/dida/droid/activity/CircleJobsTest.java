/*
 * Exercises the circle screens against a live server under Robolectric. Setup goes straight
 * through the REST services: register people, create circles and games, join and approve. Then
 * each test logs in as one person, fixes the device location, starts a circle screen from an
 * intent and follows clicks, checking list rows, labels, toasts and the server's data afterwards.
 * Circle names carry a time-based suffix, so repeated runs against one server do not find each
 * other's circles. Screens are read by drawing every adapter row with getView and joining their
 * text. Results of child screens are handed back with receiveResult once the child finishes. logIn
 * waits until DidaLoginUtils reports the new user, and locate waits until LocationService has
 * stored the fix, so every screen built afterwards sees both.
 */
package com.lannovik.dida.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.ConversationActivity;
import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.bean.CircleMember;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestAddFriend;
import com.lannovik.dida.droid.rest.model.RequestAppleJoinCircle;
import com.lannovik.dida.droid.rest.model.RequestApprovedMembers;
import com.lannovik.dida.droid.rest.model.RequestChangeProfile;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestProfileTag;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.ui.me.People;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;

import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Circles (the older circle screens). Nothing built opens "my circles" (its caller was the older
 * Me page, a dropped copy); the manifest declares it, so the tests start it as the system would, and go on by clicks.
 */
@RunWith(DidaTestRunner.class)
public class CircleJobsTest {

	// My circles list the circles I belong to; a circle opens its page
	@Test
	public void myCirclesListTheCirclesIBelongTo() throws Exception {
		People me = People.register("13719019001", "圈友甲");
		People other = People.register("13719019002", "圈友乙");
		String name = "我的圈" + suffix();
		long mine = newCircle(me, name, 30.0, 110.0);
		newCircle(other, "别人的圈" + suffix(), 30.0, 110.0);
		logIn(me);
		locate(30.0, 110.0);

		// MyCircleActivity is started straight from an intent. Its list loads from the server, so
		// the test waits for more than one row.
		MyCircleActivity my = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.lv_my_circle);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		// The count of 2 means one row besides my single circle. rows() draws every row, footers
		// included, and the joined text must hold both the name and the declaration 周末打球 that
		// newCircle posts.
		assertEquals(2, list.getAdapter().getCount());
		String shown = rows(list);
		assertTrue(shown, shown.contains(name) && shown.contains("周末打球"));
		assertFalse(shown, shown.contains("别人的圈"));

		// Clicking row 0 must start the detail page with that circle's id under PARAM_CIRCLE_ID.
		// The page then loads and shows the circle's name.
		Shadows.shadowOf(list).performItemClick(0);
		CircleDetailActivity detail = Screens.next(my, CircleDetailActivity.class);
		assertEquals(mine, detail.getIntent().getLongExtra(CircleDetailActivity.PARAM_CIRCLE_ID, -1));
		Screens.waitUntil(() -> name.equals(text(detail, R.id.tvCircleName)));
	}

	// The circles near me, nearest first, reached from "my circles"; a circle opens its page
	@Test
	public void nearbyCirclesNearestFirst() throws Exception {
		People owner = People.register("13719019011", "圈主丙");
		People me = People.register("13719019012", "路人丁");
		String near = "近处圈" + suffix();
		String far = "远处圈" + suffix();
		// The far circle is created first, so the near-first order checked below cannot come from
		// creation order. The near circle is 0.0001 degrees from the device in each axis, the far
		// one 0.05.
		newCircle(owner, far, 31.05, 111.05);
		long nearId = newCircle(owner, near, 31.0001, 111.0001);
		logIn(me);
		locate(31.0, 111.0);

		MyCircleActivity my = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		// This user belongs to no circle, so once loading is over the no-data panel is shown, and
		// its link leads to the nearby list.
		Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // my circles loaded
		assertEquals(View.VISIBLE, my.findViewById(R.id.ll_circle_NoData).getVisibility());
		my.findViewById(R.id.ll_to_circle).performClick();
		CircleActivity circles = Screens.next(my, CircleActivity.class);
		ListView list = (ListView) circles.findViewById(R.id.lv_circle);
		// More than two rows are awaited: both new circles, plus anything else the server has near
		// this spot. In the joined text the near name must come before the far one.
		Screens.waitUntil(() -> list.getAdapter().getCount() > 2);
		String shown = rows(list);
		assertTrue(shown, shown.indexOf(near) >= 0 && shown.indexOf(near) < shown.indexOf(far));

		// rowOf gives the index of the first row whose text contains the near name. That row's
		// click must carry nearId to the detail page.
		Shadows.shadowOf(list).performItemClick(rowOf(list, near));
		CircleDetailActivity detail = Screens.next(circles, CircleDetailActivity.class);
		assertEquals(nearId, detail.getIntent().getLongExtra(CircleDetailActivity.PARAM_CIRCLE_ID, -1));
	}

	// Search circles by name from the circle list; an unknown name finds nothing
	@Test
	public void searchCirclesByName() throws Exception {
		People owner = People.register("13719019021", "圈主戊");
		String name = "搜索圈" + suffix();
		long id = newCircle(owner, name, 32.0, 112.0);
		logIn(owner);
		locate(32.0, 112.0);

		// CircleActivity is started straight from an intent here, and settle lets its first load
		// run before the search icon is clicked.
		CircleActivity circles = Robolectric.buildActivity(CircleActivity.class).setup().get();
		Screens.settle();
		circles.findViewById(R.id.iv_search_circle).performClick();
		SearchCircleActivity search = Screens.next(circles, SearchCircleActivity.class);
		ListView list = (ListView) search.findViewById(R.id.lv_circle);
		((EditText) search.findViewById(R.id.etSearch)).setText(name);
		// Advancing the main looper clock by 100 ms runs any task the text change posted with a
		// delay up to that time. Only then does the test wait for the server's answer.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		// The single matching circle plus one more row gives 2. Clicking row 0 opens the detail
		// page for that circle's id.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rows(list), rows(list).contains(name));
		Shadows.shadowOf(list).performItemClick(0);
		CircleDetailActivity detail = Screens.next(search, CircleDetailActivity.class);
		assertEquals(id, detail.getIntent().getLongExtra(CircleDetailActivity.PARAM_CIRCLE_ID, -1));

		((EditText) search.findViewById(R.id.etSearch)).setText("没有这个圈" + suffix());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		TextView info = (TextView) search.findViewById(R.id.tvListInfo);
		Screens.waitUntil(() -> "没有找到圈子".equals(info.getText().toString()));
		assertEquals(1, list.getAdapter().getCount());
	}

	// A circle's page: a member sees it, opens the group chat and quits; the owner dissolves it
	@Test
	public void circlePageChatQuitAndDissolve() throws Exception {
		People owner = People.register("13719019031", "圈主己");
		People member = People.register("13719019032", "成员庚");
		String name = "详情圈" + suffix();
		long id = newCircle(owner, name, 33.0, 113.0);
		// The member joins by REST before the screens open, so the page counts two members: the
		// owner and this one.
		join(owner, member, id);
		logIn(member);
		locate(33.0, 113.0);

		CircleDetailActivity detail = open(id);
		Screens.waitUntil(() -> text(detail, R.id.tvMemberCnt).startsWith("成员2人"));
		assertEquals(name, text(detail, R.id.tvCircleName));
		assertEquals("圈主己", text(detail, R.id.tvCircleOwnerName));
		// The address row shows the place name that newCircle posts, 体育馆, followed by 附近.
		assertEquals("体育馆附近", text(detail, R.id.tvCircleAddress));
		// As a member, the viewer gets the quit action and the join panel is hidden.
		assertEquals("退出圈子", text(detail, R.id.bCircleQuit));
		assertEquals(View.GONE, detail.findViewById(R.id.llJoinCircle).getVisibility());

		// group chat: the IM kit opens the circle's group conversation, titled with its name
		detail.findViewById(R.id.llSendMessage).performClick();
		// The chat opens through a VIEW intent whose URI ends in the type group and carries the
		// circle id as targetId. Replaying it into ConversationActivity checks that the title is
		// the circle's name.
		Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		Uri uri = chat.getData();
		assertEquals("group", uri.getLastPathSegment());
		assertEquals(String.valueOf(id), uri.getQueryParameter("targetId"));
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals(name, conversation.getTitle().toString());

		// quit: confirmed, the page turns back to "apply to join"
		detail.findViewById(R.id.bCircleQuit).performClick();
		// OK in the confirm dialog does the quit. The join panel showing again and the server's
		// member list both confirm it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> detail.findViewById(R.id.llJoinCircle).getVisibility() == View.VISIBLE);
		assertFalse(memberIds(owner, id).contains(member.id));

		// the owner dissolves it: the page closes and the circle is no longer found
		logIn(owner);
		// After the switch to the owner, a fresh page for the same circle offers dissolving
		// instead of quitting.
		CircleDetailActivity mine = open(id);
		Screens.waitUntil(() -> "解散圈子".equals(text(mine, R.id.bCircleQuit)));
		mine.findViewById(R.id.bCircleQuit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(mine::isFinishing);
		// Once the circle is dissolved, a search by its exact name reports zero items.
		assertEquals(0, api(owner).getCircleByName(name, 1, 1, 10).toBlocking().first().getTotalItems());
	}

	// Create a circle (name, address from the map, declaration) from "my circles", then edit it from its page
	@Test
	public void createAndEditACircle() throws Exception {
		People me = People.register("13719019041", "建圈人");
		logIn(me);
		locate(34.0, 114.0);
		String name = "新建圈" + suffix();

		MyCircleActivity my = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
		Screens.settle();
		my.findViewById(R.id.iv_my_circle_create).performClick();
		CreateCircleActivity create = Screens.next(my, CreateCircleActivity.class);
		Screens.settle();
		// CreateCircleActivity serves both creating and editing. The header text tells which mode
		// it is in.
		assertEquals("创建圈子", text(create, R.id.tv_create_circle_back));

		// the rules: a name, then an address
		create.findViewById(R.id.tv_circle_create).performClick();
		assertEquals("请输入圈子名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_circle_name)).setText(name);
		create.findViewById(R.id.tv_circle_create).performClick();
		assertEquals("请选择圈子地址", ShadowToast.getTextOfLatestToast());

		// the address: the map opens at my location and names it
		create.findViewById(R.id.rl_circle_address).performClick();
		// The address screen is started for a result and replayed from the recorded intent. Its
		// name field is filled from the located position before the test overwrites it.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(create).getNextStartedActivityForResult();
		CreateCircleAddressActivity address = Robolectric.buildActivity(CreateCircleAddressActivity.class, pick.intent).setup().get();
		EditText addressName = (EditText) address.findViewById(R.id.et_create_circle_address_name);
		Screens.waitUntil(() -> addressName.getText().length() > 0);
		addressName.setText("北辰体育馆");
		address.findViewById(R.id.tv_create_circle_address_save).performClick();
		returnResult(create, pick, address);
		// The address row adds 附近 to the name saved on the map screen.
		assertEquals("北辰体育馆附近", text(create, R.id.tv_circle_address));

		// the declaration
		create.findViewById(R.id.tv_circle_declaration).performClick();
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(create).getNextStartedActivityForResult();
		EditCircleDeclarationActivity declaration = Robolectric.buildActivity(EditCircleDeclarationActivity.class, edit.intent).setup().get();
		((EditText) declaration.findViewById(R.id.et_declaration)).setText("每周六下午打球");
		// The limit label counts characters: the seven characters typed give 7/200.
		assertEquals("7/200", text(declaration, R.id.tv_declaration_limit));
		declaration.findViewById(R.id.tv_circle_description_save).performClick();
		returnResult(create, edit, declaration);

		create.findViewById(R.id.tv_circle_create).performClick();
		Screens.waitUntil(create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) my.findViewById(R.id.lv_my_circle);
		// After creation, the my-circles list must pick up the new circle. The server must then
		// hold the declaration and the latitude set by locate(), within 0.001.
		Screens.waitUntil(() -> rows(list).contains(name));
		long id = api(me).getCircleByName(name, 1, 1, 10).toBlocking().first().getItems().get(0).getId();
		assertEquals("每周六下午打球", api(me).getCircle(id).toBlocking().first().getItem().getDescription());
		assertEquals(34.0, api(me).getCircle(id).toBlocking().first().getItem().getLatitude(), 0.001);

		// edit from its page: a new name
		CircleDetailActivity detail = open(id);
		// The edit control becomes visible only after the page has loaded for the circle's
		// creator, so the test waits for it before clicking.
		Screens.waitUntil(() -> detail.findViewById(R.id.tv_edit_circle_detail).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.tv_edit_circle_detail).performClick();
		ShadowActivity.IntentForResult editing = Shadows.shadowOf(detail).getNextStartedActivityForResult();
		CreateCircleActivity editor = Robolectric.buildActivity(CreateCircleActivity.class, editing.intent).setup().get();
		assertEquals("编辑圈子", text(editor, R.id.tv_create_circle_back));
		// The editor opens with the current name already filled in. Appending 改 and saving must
		// close it with the save toast.
		assertEquals(name, ((EditText) editor.findViewById(R.id.et_circle_name)).getText().toString());
		((EditText) editor.findViewById(R.id.et_circle_name)).setText(name + "改");
		editor.findViewById(R.id.tv_circle_create).performClick();
		Screens.waitUntil(editor::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The editor's result goes back to the detail page, which must then show the new name.
		returnResult(detail, editing, editor);
		Screens.waitUntil(() -> (name + "改").equals(text(detail, R.id.tvCircleName)));
	}

	// A user applies to join with a reason; the owner approves it from the notification
	@Test
	public void applyToJoinAndApprove() throws Exception {
		People owner = People.register("13719019051", "圈主辛");
		People applicant = People.register("13719019052", "申请人壬");
		String name = "申请圈" + suffix();
		long id = newCircle(owner, name, 35.0, 115.0);
		logIn(applicant);
		locate(35.0, 115.0);

		CircleDetailActivity detail = open(id);
		// A non-member sees the join panel. It leads to the application screen, where the reason
		// is typed and submitted.
		Screens.waitUntil(() -> detail.findViewById(R.id.llJoinCircle).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.llJoinCircle).performClick();
		AppleJoinCircleActivity apply = Screens.next(detail, AppleJoinCircleActivity.class);
		((EditText) apply.findViewById(R.id.et_join_reason)).setText("我打后卫");
		apply.findViewById(R.id.tv_apple_submit).performClick();
		Screens.waitUntil(apply::isFinishing);
		assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());

		// the owner's notifications from the applicant show the reason; "add" approves
		logIn(owner);
		// The notification detail screen is built from an intent that names the applicant as
		// actor, by id and by name. The owner's rows from that person must hold the circle's name
		// and the reason.
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
				.putExtra(NotificationDetailActivity.PARAM_ACTOR_ID, applicant.id)
				.putExtra(NotificationDetailActivity.PARAM_ACTOR_NAME, applicant.name);
		NotificationDetailActivity notes = Robolectric.buildActivity(NotificationDetailActivity.class, fromList).setup().get();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotifcation);
		Screens.waitUntil(() -> rows(lv).contains(name));
		String shown = rows(lv);
		assertTrue(shown, shown.contains("我打后卫"));
		// The first row after any header views is drawn with getView. Its add button approves the
		// application on the server, which the member list then confirms.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		row.findViewById(R.id.btnAdd).performClick();
		Screens.waitUntil(() -> memberIds(owner, id).contains(applicant.id));

		logIn(applicant);
		CircleDetailActivity joined = open(id);
		Screens.waitUntil(() -> "退出圈子".equals(text(joined, R.id.bCircleQuit)));
	}

	// The circle's members, owner first; the owner removes a member
	@Test
	public void circleMembersAndRemovingOne() throws Exception {
		People owner = People.register("13719019061", "圈主癸");
		People a = People.register("13719019062", "队员子");
		People b = People.register("13719019063", "队员丑");
		long id = newCircle(owner, "成员圈" + suffix(), 36.0, 116.0);
		join(owner, a, id);
		join(owner, b, id);
		logIn(owner);
		locate(36.0, 116.0);

		CircleDetailActivity detail = open(id);
		// The owner plus two members approved by REST makes three.
		Screens.waitUntil(() -> text(detail, R.id.tvMemberCnt).startsWith("成员3人"));
		detail.findViewById(R.id.llCircleMember).performClick();
		CircleMembersActivity members = Screens.next(detail, CircleMembersActivity.class);
		ListView list = (ListView) members.findViewById(R.id.lv_circle_members);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 3);
		String shown = rows(list);
		// The joined text must begin with the owner's row, labelled 圈主.
		assertTrue(shown, shown.startsWith("圈主 | 圈主癸"));
		assertTrue(shown, shown.contains("队员子") && shown.contains("队员丑"));

		// remove: the menu turns on delete buttons; 队员丑 is confirmed out
		Shadows.shadowOf(members).clickMenuItem(R.id.exit_member);
		int row = rowOf(list, "队员丑");
		View item = list.getAdapter().getView(row, null, list);
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_del_member).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_del_member).getVisibility());
		// Deleting asks for confirmation. After OK, the row disappears, the server drops 队员丑 but
		// keeps 队员子, and the detail page's count falls to two.
		item.findViewById(R.id.iv_del_member).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> !rows(list).contains("队员丑"));
		assertFalse(memberIds(owner, id).contains(b.id));
		assertTrue(memberIds(owner, id).contains(a.id));
		Screens.waitUntil(() -> text(detail, R.id.tvMemberCnt).startsWith("成员2人"));
	}

	// A circle's games: the page names the latest, the list shows them all
	@Test
	public void circleGames() throws Exception {
		People owner = People.register("13719019071", "组局人");
		long id = newCircle(owner, "比赛圈" + suffix(), 37.0, 117.0);
		logIn(owner);
		locate(37.0, 117.0);

		CircleDetailActivity empty = open(id);
		// With no games, the game label reads 添加比赛. The create-game entry opens a dialog whose
		// item 0 leads to TodayGameActivity.
		Screens.waitUntil(() -> "添加比赛".equals(text(empty, R.id.tvCircleGameName)));
		// a game started from the circle's page offers "circle members only"
		empty.findViewById(R.id.llCreateGame).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TodayGameActivity form = Screens.next(empty, TodayGameActivity.class);
		form.findViewById(R.id.rl_game_type_select).performClick();
		// On a form opened from a circle, the first visibility choice is 仅圈内可见. The form is then
		// closed without posting anything.
		assertEquals("仅圈内可见", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		form.finish();

		// Two games are posted by REST. The later one must be named on the page and come first in
		// the list, ahead of the earlier one.
		newGame(owner, id, "圈内友谊赛");
		newGame(owner, id, "圈内周末赛");
		CircleDetailActivity detail = open(id);
		Screens.waitUntil(() -> "圈内周末赛".equals(text(detail, R.id.tvCircleGameName)));
		detail.findViewById(R.id.rlCircleGame).performClick();
		CircleOfGameActivity games = Screens.next(detail, CircleOfGameActivity.class);
		ListView list = (ListView) games.findViewById(R.id.lv_circle_game);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 2);
		String shown = rows(list);
		assertTrue(shown, shown.indexOf("圈内周末赛") >= 0 && shown.indexOf("圈内周末赛") < shown.indexOf("圈内友谊赛"));
		// With games present, the list's no-data panel stays hidden.
		assertEquals(View.GONE, games.findViewById(R.id.rlNoData).getVisibility());
	}

	// Invite friends from the circle's page: a WeChat share link, and a friend in the app who accepts from the
	// notification and is a member
	@Test
	public void inviteAFriendWhoAccepts() throws Exception {
		People owner = People.register("13719019081", "邀请人");
		People friend = People.register("13719019082", "被邀好友");
		// the friend has set a basketball level in the profile (the friend picker shows it)
		RequestProfileTag basketball = new RequestProfileTag();
		// A basketball tag (sport type 0) at level 2 must show in the friend picker as 业余. The
		// newcomer has no tag and must show 未评级.
		basketball.setSportType(0);
		basketball.setLevel(2);
		RequestChangeProfile profile = new RequestChangeProfile();
		profile.setTags(new ArrayList<>(Collections.singletonList(basketball)));
		RestClient.getMeApiService(friend.token).updateMyInfo(profile).toBlocking().first();
		// A friendship needs two calls: a request from the friend, then acceptance by the owner.
		// The newcomer goes through the same two calls.
		RestClient.getMeApiService(friend.token).requestToAddFriend(owner.id, new RequestEmpty()).toBlocking().first();
		RestClient.getMeApiService(owner.token).addFriend(owner.id, new RequestAddFriend(), friend.id).toBlocking().first();
		// another friend has set no level yet
		People newcomer = People.register("13719019083", "新来好友");
		RestClient.getMeApiService(newcomer.token).requestToAddFriend(owner.id, new RequestEmpty()).toBlocking().first();
		RestClient.getMeApiService(owner.token).addFriend(owner.id, new RequestAddFriend(), newcomer.id).toBlocking().first();
		String name = "邀请圈" + suffix();
		long id = newCircle(owner, name, 38.0, 118.0);
		logIn(owner);
		locate(38.0, 118.0);

		CircleDetailActivity detail = open(id);
		// The more-members icon appears once the page has loaded for the owner. It opens the
		// invite screen.
		Screens.waitUntil(() -> detail.findViewById(R.id.ivCirCleMemberMore).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.ivCirCleMemberMore).performClick();
		InviteFriendActivity invite = Screens.next(detail, InviteFriendActivity.class);
		// a share link through WeChat names the circle
		invite.findViewById(R.id.rl_weixin).performClick();
		// getRequests returns the share requests made so far. The last one must be for WeChat and
		// carry the circle's name in both title and text.
		List<UMSocialService.Request> shares = UMServiceFactory.getUMSocialService(UmengManager.UMENG_SHARE_SERVICE).getRequests();
		UMSocialService.Request shared = shares.get(shares.size() - 1);
		assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
		assertEquals("邀请你加入" + name + "，一起打球", shared.content.getTitle());
		assertEquals("我在嘀嗒创建了" + name + "，快来加入吧！", shared.content.getShareContent());
		assertEquals("http://www.lannovik.com/dida/download", shared.content.getTargetUrl());

		invite.findViewById(R.id.rl_dida).performClick();
		InvitedDidaFriendActivity pickFriends = Screens.next(invite, InvitedDidaFriendActivity.class);
		ListView list = (ListView) pickFriends.findViewById(R.id.lv_invited_dida_friend);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		int row = rowOf(list, "被邀好友");
		assertTrue(rows(list), rows(list).contains("被邀好友 | 业余") && rows(list).contains("新来好友 | 未评级"));
		// Clicking the friend's row selects that friend. Submit then sends the invitation and
		// closes the picker with a toast.
		Shadows.shadowOf(list).performItemClick(row);
		pickFriends.findViewById(R.id.tv_invited_submit).performClick();
		Screens.waitUntil(pickFriends::isFinishing);
		assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());

		// the friend's notifications from the owner hold the invitation: "add" joins
		logIn(friend);
		Intent fromList = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class)
				.putExtra(NotificationDetailActivity.PARAM_ACTOR_ID, owner.id)
				.putExtra(NotificationDetailActivity.PARAM_ACTOR_NAME, owner.name);
		NotificationDetailActivity notes = Robolectric.buildActivity(NotificationDetailActivity.class, fromList).setup().get();
		ListView lv = (ListView) notes.findViewById(R.id.lvNotifcation);
		Screens.waitUntil(() -> rows(lv).contains(name));
		// Drawn as the friend, the first row after the headers holds the owner's invitation. Its
		// add button joins the circle, which the owner's member list then confirms.
		View item = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
		item.findViewById(R.id.btnAdd).performClick();
		Screens.waitUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(memberIds(owner, id).contains(friend.id));
	}

	// ---- helpers ----

	private static String suffix() {
		// Keeps at most the last eight digits of System.nanoTime, so names stay short but differ
		// between runs.
		return String.valueOf(System.nanoTime() % 100000000);
	}

	private static CircleApiService api(People who) {
		// Each call builds the circle service with that person's token, so requests act as that
		// person.
		return RestClient.getCircleApiService(who.token);
	}

	private static void logIn(People who) {
		Session.logIn(who.phone, People.PASSWORD);
		// Polling until getCurrentID equals who.id means every screen built after this call sees
		// the switched user.
		Screens.waitUntil(() -> DidaLoginUtils.getCurrentID() == who.id);
	}

	/** A circle as CreateCircleActivity posts it (no pictures), at the given place. */
	static long newCircle(People owner, String name, double lat, double lon) {
		// Every text field goes as its own multipart/form-data part: the name, the declaration
		// 周末打球, 0 and the place name 体育馆. Longitude comes before latitude in the argument list,
		// and the nulls are slots left empty. The call blocks and returns the new circle's id.
		MediaType form = MediaType.parse("multipart/form-data");
		return api(owner).createCircle(null, null, RequestBody.create(form, name),
				RequestBody.create(form, "周末打球"), RequestBody.create(form, "0"), RequestBody.create(form, "体育馆"),
				RequestBody.create(form, String.valueOf(lon)), RequestBody.create(form, String.valueOf(lat)), null, null)
				.toBlocking().first().getItem().getId();
	}

	/** The user applies and the owner approves (through the circle service, as their apps do). */
	private static void join(People owner, People who, long circleId) {
		// The user applies and the owner then approves, each with their own token. Each call
		// blocks until the server answers, so the member is in before the caller goes on.
		api(who).applyToJoinCircle(circleId, new RequestAppleJoinCircle()).toBlocking().first();
		api(owner).approvedMembers(new RequestApprovedMembers(), circleId, who.id).toBlocking().first();
	}

	/** A game of the circle, as the circle page's "create game" screens post it (groupId = the circle). */
	private static void newGame(People owner, long circleId, String name) {
		Game game = new Game();
		game.setName(name);
		// 86400000 ms is one day, so the game begins tomorrow at 19:00. Formatting with Locale.US
		// keeps the date digits plain ASCII.
		game.setBeginDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)));
		game.setBeginTime("19:00:00");
		game.setGroupId(circleId);
		RestClient.getGameApiService().createGame(owner.token, game).toBlocking().first();
	}

	private static List<Long> memberIds(People who, long circleId) {
		List<Long> ids = new ArrayList<>();
		// Reads a single page of up to 100 members and keeps only their user ids.
		for (CircleMember m : api(who).getCircleMembers(circleId, 1, 1, 100, null, null).toBlocking().first().getItems()) {
			ids.add(m.getUserId());
		}
		return ids;
	}

	/** A circle's page, as the circle lists open it. */
	private static CircleDetailActivity open(long id) {
		// The circle id is put under the literal key circle_id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class).putExtra("circle_id", id);
		return Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void returnResult(Activity to, ShadowActivity.IntentForResult asked, Activity from) {
		// The child must already be finishing. Its result code and intent are then delivered to
		// the asking screen for the recorded request.
		assertTrue(from.isFinishing());
		Shadows.shadowOf(to).receiveResult(asked.intent, Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The location service the app starts at launch, with the device at (lat, lon): it stores the fix as SP 1015. */
	static void locate(double lat, double lon) {
		// The fix is passed through the dida.location system property as latitude, longitude and a
		// city name. The service is created and started once, then destroyed after the stored fix
		// matches the latitude within 1e-6.
		System.setProperty("dida.location", lat + "," + lon + ",北京市");
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
				new Intent(RuntimeEnvironment.getApplication(), LocationService.class)).create().startCommand(0, 1);
		Screens.waitUntil(() -> {
			LocationInfo fix = SPUtil.getObject("1015", LocationInfo.class);
			return fix != null && Math.abs(fix.getLatitude() - lat) < 1e-6;
		});
		service.destroy();
	}

	/** The rows of the list (footers included) as the adapter draws them, joined. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is drawn fresh with a null convertView, so no recycled view is reused. The
			// rows are joined with " || " between them.
			out.append(Screens.text(list.getAdapter().getView(i, null, list))).append(" || ");
		}
		return out.toString();
	}

	private static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the index of the first row whose drawn text contains the given text. If none
			// matches, it fails with all rows listed.
			if (Screens.text(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}
}
