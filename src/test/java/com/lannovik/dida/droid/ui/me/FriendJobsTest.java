/*
 * Drives the app's friend features under Robolectric against a live server: each test registers
 * fresh accounts through People with its own phone numbers, links them through RestClient calls
 * made with each user's token, logs one in through Session, then builds activities and checks
 * their lists, toasts, dialogs and started intents. Server replies arrive asynchronously, so
 * checks poll with Screens.waitUntil rather than asserting right away. The list helpers rows, row
 * and header build rows straight from the adapter, and locate stores a device fix under SP key
 * 1015 before the location-dependent screens are built.
 */
package com.lannovik.dida.droid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import android.widget.ListView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.AddFriendActivity;
import com.lannovik.dida.droid.activity.AddFriendFromContactActivity;
import com.lannovik.dida.droid.activity.ContactActivity;
import com.lannovik.dida.droid.activity.ContactTimelineActivity;
import com.lannovik.dida.droid.activity.FindMemberActivity;
import com.lannovik.dida.droid.activity.ImportContactActivity;
import com.lannovik.dida.droid.adapter.NearbyPersonListAdapter;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.service.LocationService;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.wxapi.WXEntryActivity;
import com.tencent.connect.common.AssistActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIStandIn;
import com.tencent.tauth.Tencent;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestAddFriend;
import com.lannovik.dida.droid.rest.model.RequestEmpty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends: the list, adding people (nearby, contacts, invitations), a user's profile and timeline. */
@RunWith(DidaTestRunner.class)
public class FriendJobsTest {

	/** Makes a and b friends as their own phones would: b asks, a accepts. */
	private static void befriend(People a, People b) {
		// Each call blocks on toBlocking().first(), so b's request has reached the server before a
		// accepts, and the friendship exists by the time befriend returns.
		RestClient.getMeApiService(b.token).requestToAddFriend(a.id, new RequestEmpty()).toBlocking().first();
		// a accepts with its own token, naming itself and then b's id.
		RestClient.getMeApiService(a.token).addFriend(a.id, new RequestAddFriend(), b.id).toBlocking().first();
	}

	// My friends list, from the Me page; a friend opens their profile
	@Test
	public void myFriendsListShowsTheServersFriends() throws Exception {
		People me = People.register("13713000101", "小明");
		People friend = People.register("13713000102", "阿杰");
		befriend(me, friend);
		// Logging in after the server-side setup means the app's session belongs to me when the
		// screens load.
		Session.logIn(me.phone, People.PASSWORD);

		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.ll_my_friend).performClick();
		MyFriendActivity friends = Screens.next(main, MyFriendActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.lv_myfriend);
		// The friends list fills after its server call returns, so the adapter count is polled.
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		// Joining all rows keeps the failure message readable when the name is missing.
		String shown = rows(list);
		assertTrue(shown, shown.contains("阿杰"));

		// Position 0 here opens ContactActivity, and the next check expects that profile to show
		// 阿杰.
		Shadows.shadowOf(list).performItemClick(0);
		ContactActivity contact = Screens.next(friends, ContactActivity.class);
		// The profile also loads from the server, so its text is polled before it is read.
		Screens.waitUntil(() -> Screens.text(contact.getWindow().getDecorView()).contains("阿杰"));
		String profile = Screens.text(contact.getWindow().getDecorView());
		assertTrue(profile, profile.contains("阿杰"));
	}

	/** The location service the app starts at launch, with the device at (lat, lon): it stores the fix as SP 1015. */
	private static void locate(double lat, double lon) {
		// The property holds "lat,lon,city" and is set before the service starts; locate(21.0,
		// 101.0) gives "21.0,101.0,北京市".
		System.setProperty("dida.location", lat + "," + lon + ",北京市");
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
				new Intent(RuntimeEnvironment.getApplication(), LocationService.class)).create().startCommand(0, 1);
		// The service stores the fix asynchronously; waiting for SP 1015 guarantees that screens
		// built afterwards can read it.
		Screens.waitUntil(() -> SPUtil.getObject("1015", LocationInfo.class) != null);
		// Destroying the service stops it from outliving the helper.
		service.destroy();
	}

	/** The rows of the list (headers and footers included) as the adapter draws them, joined. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// list.getAdapter() is the header-wrapping adapter when headers exist, so header and
		// footer rows count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The " || " separator marks row boundaries in the joined text.
			out.append(Screens.text(row(list, i))).append(" || ");
		}
		return out.toString();
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh view each call; clicks on it run the
		// listeners the adapter sets on that view, not the ones on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static View header(ListView list) {
		// Position 0 of the wrapped adapter is the header; the tests find the invite entries
		// llContactFriend, llQQFriend and llWeixinFriend in it.
		return list.getAdapter().getView(0, null, list);
	}

	// Add friends: the people near the stored location, nearest first; a person opens their profile
	@Test
	public void addFriendShowsNearbyPeople() throws Exception {
		People me = People.register("13713000201", "附近甲");
		// Offsets from the later fix (21.0, 101.0): 0.0001 degrees for this user and 0.05 for the
		// next, so this one should sort first.
		People near = People.register("13713000202", "近处的人").at(21.0001, 101.0001);
		People.register("13713000203", "远处的人").at(21.05, 101.05);
		Session.logIn(me.phone, People.PASSWORD);

		// without a location the app says it cannot find one
		AddFriendActivity noFix = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		// No fix is stored under SP 1015 yet, so the screen shows this toast on creation.
		assertEquals("无法获取到您的位置信息，请到系统设置-权限管理中开启！", ShadowToast.getTextOfLatestToast());
		noFix.finish();

		locate(21.0, 101.0);
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) add.findViewById(R.id.lvNearbyFriends);
		// The count includes header and footer rows, so the people are checked through the
		// unwrapped adapter below.
		Screens.waitUntil(() -> list.getAdapter().getCount() > 3);
		// Unwrapping gives indexes without the header offset: item 0 is the nearest person.
		NearbyPersonListAdapter people = (NearbyPersonListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("近处的人", people.getItem(0).getDisplayName());
		assertEquals("远处的人", people.getItem(1).getDisplayName());

		// In list coordinates position 1 is the first person after the header, which the next
		// check expects to be near.
		Shadows.shadowOf(list).performItemClick(1);
		ContactActivity contact = Screens.next(add, ContactActivity.class);
		assertEquals(near.id, contact.getIntent().getLongExtra(ContactActivity.PARAM_CONTACT_ID, -1));
	}

	// Find people nearby, refreshed, then filtered by gender
	@Test
	public void findMemberFiltersNearbyPeopleByGender() throws Exception {
		People me = People.register("13713000301", "找人者");
		// The third argument differs between the two people, and the filter below separates them
		// by it.
		People.register("13713000302", "篮球小哥", 1).at(-33.0001, 151.0001);
		People.register("13713000303", "篮球小妹", 0).at(-33.0002, 151.0002);
		Session.logIn(me.phone, People.PASSWORD);
		locate(-33.0, 151.0);

		// FragmentDiscover's entry sends a plain intent
		FindMemberActivity find = Robolectric.buildActivity(FindMemberActivity.class).setup().get();
		ListView list = (ListView) find.findViewById(R.id.lv_member);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 2);
		String all = rows(list);
		assertTrue(all, all.contains("篮球小哥") && all.contains("篮球小妹"));
		// pulled down before any filter is chosen, the list still holds everyone
		find.onRefresh();
		// Waits until the reloaded list shows 篮球小妹, then checks that 篮球小哥 is still there too.
		Screens.waitUntil(() -> rows(list).contains("篮球小妹"));
		assertTrue(rows(list), rows(list).contains("篮球小哥"));

		find.findViewById(R.id.tv_member_filter).performClick();
		// Item 1 of the filter dialog is the women's option; afterwards only 篮球小妹 should remain.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // women
		Screens.waitUntil(() -> !rows(list).contains("篮球小哥") && rows(list).contains("篮球小妹"));
	}

	// Import the phone's contacts, then add those who use the app and SMS-invite the rest
	@Test
	public void importContactsThenAddOrInviteThem() throws Exception {
		People me = People.register("13713000401", "通讯录主人");
		People known = People.register("13713000402", "老同学");
		// The contacts provider is installed before rows are added to the resolver.
		PhoneContacts.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The same number as known's phone 13713000402, written with a country code and
		// separators; the expected shown text pairs this contact with 老同学 among the addable ones.
		PhoneContacts.add(resolver, "同学小王", "+86 137-1300-0402");
		// Not a registered phone, so this contact should land in the invite section.
		PhoneContacts.add(resolver, "表哥", "13713000499");
		// The permission is granted before the import, so the contacts can be read.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Session.logIn(me.phone, People.PASSWORD);

		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		header((ListView) add.findViewById(R.id.lvNearbyFriends)).findViewById(R.id.llContactFriend).performClick();
		ImportContactActivity importing = Screens.next(add, ImportContactActivity.class);
		importing.findViewById(R.id.bt_import_contact).performClick();
		AddFriendFromContactActivity contacts = Screens.next(importing, AddFriendFromContactActivity.class);
		// The import screen closes itself once it hands over to the next screen.
		assertTrue(importing.isFinishing());
		ListView list = (ListView) contacts.findViewById(R.id.lv_friend_add_or_invitation);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 2);
		String shown = rows(list);
		assertTrue(shown, shown.contains("1个好友可添加") && shown.contains("老同学") && shown.contains("同学小王")
				&& shown.contains("1个好友可邀请") && shown.contains("表哥"));

		// add the one who uses the app: the request reaches them
		Button addButton = (Button) row(list, 0).findViewById(R.id.bt_add_friend);
		addButton.performClick();
		// The label changes to 已请求 only after the server accepts the request.
		Screens.waitUntil(() -> "已请求".contentEquals(addButton.getText()));
		// known's notifications from me, page 1 of size 10, must count exactly one, the new
		// request.
		assertEquals(1, RestClient.getMessageApiService(known.token).getActorNotifications(me.id, 1, 10).toBlocking().first().getTotalItems());

		// invite the other by SMS: the message names the app, and inviting earns points
		row(list, 1).findViewById(R.id.bt_invitation).performClick();
		// The invite starts an SMS activity; getNextStartedActivity takes that intent.
		Intent sms = Shadows.shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13713000499", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://share.example/"));
		// The points toast uses a custom view, so its text is read from that view instead of
		// getTextOfLatestToast.
		Screens.waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
				&& Screens.text(ShadowToast.getLatestToast().getView()).contains("汗水 +10"));
	}

	// Invite friends through WeChat and QQ; the points call follows the share's answer
	@Test
	public void inviteThroughWeChatAndQq() throws Exception {
		People me = People.register("13713000601", "邀请达人");
		Session.logIn(me.phone, People.PASSWORD);
		// Clearing recorded share requests makes the last request below belong to this test.
		WXAPIStandIn.clearSentRequests();
		Tencent.clearRequests();

		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		View header = header((ListView) add.findViewById(R.id.lvNearbyFriends));
		header.findViewById(R.id.llQQFriend).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // a QQ friend
		// Takes the most recent QQ request recorded by Tencent.
		Tencent.Request qq = Tencent.getRequests().get(Tencent.getRequests().size() - 1);
		assertEquals("shareToQQ", qq.action);
		assertTrue(qq.params.getString("title").contains("邀请达人"));
		// QQ hands its answer back as the activity result; inviting earns 10 points
		Intent toQq = Shadows.shadowOf(add).getNextStartedActivityForResult().intent;
		AssistActivity qqScreen = Robolectric.buildActivity(AssistActivity.class, toQq).setup().get();
		Shadows.shadowOf(add).receiveResult(toQq, Shadows.shadowOf(qqScreen).getResultCode(), Shadows.shadowOf(qqScreen).getResultIntent());
		// Points are read from the server, polled until the reward lands: 0 + 10 = 10.
		Screens.waitUntil(() -> points(me) == 10);
		add.finish();

		// another user invites through WeChat: WeChat answers through the app's WXEntryActivity
		People other = People.register("13713000602", "微信邀请者");
		// A second fresh user starts at zero points, so the WeChat reward can again be checked as
		// exactly 10.
		Session.logIn(other.phone, People.PASSWORD);
		add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		header = header((ListView) add.findViewById(R.id.lvNearbyFriends));
		header.findViewById(R.id.llWeixinFriend).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // a WeChat friend
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIStandIn.getLastRequest();
		// WXSceneSession sends to a chat rather than to the timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.title, req.message.title.contains("微信邀请者"));
		// The app's WXEntryActivity is the next started activity and carries WeChat's answer.
		WXEntryActivity answer = Screens.next(add, WXEntryActivity.class);
		Screens.waitUntil(() -> points(other) == 10);
		assertTrue(answer.isFinishing());
	}

	private static int points(People p) {
		// Reads the user's points with their own token through getMyInfo.
		return RestClient.getMeApiService(p.token).getMyInfo().toBlocking().first().getItem().getPoints();
	}

	// A user's profile: add them, remove them once friends, start a private chat
	@Test
	public void profileAddsRemovesAndChats() throws Exception {
		People me = People.register("13713000701", "主页访客");
		People other = People.register("13713000702", "主页主人");
		Session.logIn(me.phone, People.PASSWORD);

		ContactActivity contact = openProfile(other);
		TextView action = (TextView) contact.findViewById(R.id.tvFriendAction);
		// Before any request the profile offers 加为好友.
		assertEquals("加为好友", action.getText().toString());
		contact.findViewById(R.id.llFriendAction).performClick();
		// The label changes once the server confirms the request.
		Screens.waitUntil(() -> "已发送申请".contentEquals(action.getText()));
		assertEquals("添加好友申请已发出", ShadowToast.getTextOfLatestToast());
		assertEquals(1, RestClient.getMessageApiService(other.token).getActorNotifications(me.id, 1, 10).toBlocking().first().getTotalItems());

		// once they accept, the profile offers to remove the friend
		RestClient.getMeApiService(other.token).addFriend(other.id, new RequestAddFriend(), me.id).toBlocking().first();
		// A fresh profile is needed because the friend state is loaded when the screen is created.
		contact = openProfile(other);
		TextView action2 = (TextView) contact.findViewById(R.id.tvFriendAction);
		assertEquals("解除好友", action2.getText().toString());
		contact.findViewById(R.id.llFriendAction).performClick();
		// Removal asks for confirmation; tvOkBtn confirms it in the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvOkBtn).performClick();
		Screens.waitUntil(() -> "加为好友".contentEquals(action2.getText()));
		// After removal me's friend list from the server is empty.
		assertEquals(0, RestClient.getMeApiService(me.token).getFriendList(2, 1, 10).toBlocking().first().getTotalItems());

		// chat: the IM kit opens the private conversation with them
		contact.findViewById(R.id.llSendMessage).performClick();
		Intent chat = Shadows.shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		// The title is URI-encoded, so the Chinese name travels as percent escapes.
		assertEquals("rong://com.lannovik.dida.droid/conversation/private?targetId=" + other.id + "&title="
				+ Uri.encode("主页主人"), chat.getDataString());
	}

	private static ContactActivity openProfile(People who) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class);
		// The profile takes the contact id from this extra.
		intent.putExtra("param_contact_id", who.id);
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
		// Waiting for the name to match proves the profile data has loaded before the caller
		// checks buttons.
		Screens.waitUntil(() -> ((TextView) contact.findViewById(R.id.tvName)).getText().toString().equals(who.name));
		return contact;
	}

	// My timeline ("Dida life") lists what I did, e.g. the friends I made
	@Test
	public void timelineShowsWhatTheUserDid() throws Exception {
		People me = People.register("13713000901", "生活记录者");
		People friend = People.register("13713000902", "球友老张");
		befriend(me, friend);
		Session.logIn(me.phone, People.PASSWORD);

		// the Me page's entry sends my id
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactTimelineActivity.class);
		// The timeline takes the user whose history it shows from this extra.
		intent.putExtra("param_user_id", me.id);
		ContactTimelineActivity timeline = Robolectric.buildActivity(ContactTimelineActivity.class, intent).setup().get();
		ListView list = (ListView) timeline.findViewById(R.id.lvTimeline);
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		assertEquals("生活记录者", ((TextView) timeline.findViewById(R.id.tvName)).getText().toString());
		String shown = rows(list);
		// befriend leaves a "became friends" entry naming 球友老张 in my timeline.
		assertTrue(shown, shown.contains("与球友老张成为好友"));

		// another user's timeline opened with the id alone shows that user, not me
		intent.putExtra("param_user_id", friend.id);
		ContactTimelineActivity his = Robolectric.buildActivity(ContactTimelineActivity.class, intent).setup().get();
		// The name is empty until the load finishes, so its length is polled.
		Screens.waitUntil(() -> ((TextView) his.findViewById(R.id.tvName)).length() > 0);
		assertEquals("球友老张", ((TextView) his.findViewById(R.id.tvName)).getText().toString());
	}
}
