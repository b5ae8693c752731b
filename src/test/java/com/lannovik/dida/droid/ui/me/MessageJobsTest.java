/*
 * Robolectric tests of the message centre that make fixtures with blocking calls through
 * RestClient and the in-process IM hub, then log in and click through the real screens. The
 * helpers build on one another: logInAndConnect waits for the IM connection before any chat is
 * sent, openDetail finds a sender's row in the notification list and opens the detail screen,
 * firstRow waits for that screen's list to fill, and tap fires a link span chosen by its text.
 * Each test registers its own users with distinct phone numbers, and checks on screen are paired
 * with server-side counts.
 */
package com.lannovik.dida.droid.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.DidaTestRunner;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.Screens;
import com.lannovik.dida.droid.Session;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.ContactActivity;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestParticipant;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.widget.DidaUriSpan;

import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The message centre: notifications (read, accept, ignore, links) and the IM conversation list; the unread badge. */
@RunWith(DidaTestRunner.class)
public class MessageJobsTest {

	/**
	 * Logs in through Session, then waits until the IM client reports both this user's id as
	 * current and a CONNECTED status. Checking the id as well keeps a connection left over from
	 * another user from satisfying the wait.
	 */
	private static void logInAndConnect(People who) {
		Session.logIn(who.phone, People.PASSWORD);
		Screens.waitUntil(() -> String.valueOf(who.id).equals(RongIMClient.getInstance().getCurrentUserId())
				&& RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
	}

	/**
	 * The message centre and the detail screen use the same list id, so callers pass whichever
	 * root view holds it.
	 */
	private static ListView notificationList(View root) {
		return (ListView) root.findViewById(R.id.lvNotifcation);
	}

	/**
	 * Sends a friend request as one user to another straight to the server, without the UI.
	 * toBlocking().first() waits for the answer, so the notification exists before any screen
	 * loads it.
	 */
	private static void askFriend(People from, People to) {
		RestClient.getMeApiService(from.token).requestToAddFriend(to.id, new RequestEmpty()).toBlocking().first();
	}

	/**
	 * Reads the user's unread notification total from the server. The tests use it to see that
	 * opening a sender's notifications marked them read.
	 */
	private static int unreadNotifications(People who) {
		return RestClient.getMessageApiService(who.token).getUnreadNotificationNumber().toBlocking().first().getTotalItems();
	}

	// The Me page's badge counts unread chats and notifications; the message centre shows
	// the notifications and the conversation list, or the no-conversation page while there is none
	@Test
	public void messageCentreAndUnreadBadge() throws Exception {
		// Two fresh users. The request sent before login is the one unread notification that the
		// badge later adds to the chats.
		People me = People.register("13713001201", "消息中心主人");
		People friend = People.register("13713001202", "来信人");
		askFriend(friend, me);
		logInAndConnect(me);

		// The Me tab is page 4 of the main pager, and its message entry opens MyMessageActivity
		// the way a user would reach it.
		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		View mePage = Screens.page(main, 4).getView();
		mePage.findViewById(R.id.rlMyMessage).performClick();
		MyMessageActivity centre = Screens.next(main, MyMessageActivity.class);
		ListView notices = notificationList(centre.findViewById(R.id.my_message_notification));
		// The list fills only after the server answers, so the check waits for the request's row
		// instead of asserting at once.
		Screens.waitUntil(() -> FriendJobsTest.rows(notices).contains("来信人请求添加你为好友"));
		// With no chats yet, the conversation list's android.R.id.empty view is shown in its place
		// and carries the no-conversation text.
		View noConversation = centre.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, noConversation.getVisibility());
		assertTrue(Screens.text(noConversation).contains("暂无会话"));
		// Finishing the centre returns to the Me page, whose badge is watched next.
		centre.finish();

		// two chat messages arrive together: each count the badge shows holds both with the unread friend request
		TextView badge = (TextView) mePage.findViewById(R.id.tvMessageNo);
		// Records every text the badge is set to, so the test sees each intermediate count and not
		// only the last one.
		List<String> shown = new ArrayList<>();
		badge.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Two private messages from the friend to me, delivered through the in-process hub as the
		// IM service would deliver them.
		for (String text : new String[] {"在吗", "打球吗"}) {
			InProcessHub.send(String.valueOf(friend.id), Conversation.ConversationType.PRIVATE, String.valueOf(me.id),
					TextMessage.obtain(text));
		}
		// There is one badge update per message, and both read 3: two chats plus the one unread
		// request. If each message were counted as it arrived, the badge would show 2 and then 3.
		Screens.waitUntil(() -> shown.size() == 2);
		assertEquals(List.of("3", "3"), shown);
		assertEquals(View.VISIBLE, badge.getVisibility());

		mePage.findViewById(R.id.rlMyMessage).performClick();
		centre = Screens.next(main, MyMessageActivity.class);
		ListView conversations = (ListView) centre.findViewById(R.id.my_message_conversation);
		// The conversation row shows the sender's name with the unread count in brackets, and also
		// the last message's text, which is checked next.
		Screens.waitUntil(() -> FriendJobsTest.rows(conversations).contains("来信人 (2)"));
		assertTrue(FriendJobsTest.rows(conversations).contains("打球吗"));
		// Once a conversation exists, the empty view is hidden.
		assertEquals(View.GONE, centre.findViewById(android.R.id.empty).getVisibility());
	}

	/**
	 * Waits until some row mentions the actor, then scans the rows in order and clicks the first
	 * one that contains the name. The click goes through the list's shadow, so the item-click
	 * listener runs and starts the detail screen. The scan runs only after the wait has seen the
	 * name.
	 */
	private static NotificationDetailActivity openDetail(MyMessageActivity centre, People actor) {
		ListView notices = notificationList(centre.findViewById(R.id.my_message_notification));
		Screens.waitUntil(() -> FriendJobsTest.rows(notices).contains(actor.name));
		int row = 0;
		while (!Screens.text(FriendJobsTest.row(notices, row)).contains(actor.name)) {
			row++;
		}
		Shadows.shadowOf(notices).performItemClick(row);
		return Screens.next(centre, NotificationDetailActivity.class);
	}

	/**
	 * Waits until the detail list's adapter holds more than one item, then returns the view of its
	 * first row.
	 */
	private static View firstRow(NotificationDetailActivity detail) {
		ListView list = notificationList(detail.getWindow().getDecorView());
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		return FriendJobsTest.row(list, 0);
	}

	// The notification list opens a sender's notifications, which are marked read; a friend
	// request is accepted, another ignored; the portrait opens the sender
	@Test
	public void notificationsAcceptAndIgnoreFriendRequests() throws Exception {
		// Two users each ask to be friends, so the count starts at two unread notifications.
		People me = People.register("13713001401", "通知主人");
		People asker = People.register("13713001402", "想交朋友");
		People other = People.register("13713001403", "陌生来客");
		askFriend(asker, me);
		askFriend(other, me);
		assertEquals(2, unreadNotifications(me));
		// Only logs in. No IM connection is needed here because this test uses notifications
		// alone.
		Session.logIn(me.phone, People.PASSWORD);

		// the Me page's entry sends a plain intent
		MyMessageActivity centre = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// Opening the asker's notifications titles the action bar with the asker's name.
		NotificationDetailActivity detail = openDetail(centre, asker);
		assertEquals("想交朋友", detail.getActionBar().getTitle().toString());
		View row = firstRow(detail);
		assertTrue(Screens.text(row), Screens.text(row).contains("想交朋友请求添加你为好友"));
		Screens.waitUntil(() -> unreadNotifications(me) == 1); // opening marks the sender's notifications read
		// Accepting changes the row to the added state and hides the llAddContact controls. The
		// server's friend list then counts one friend.
		row.findViewById(R.id.btnAdd).performClick();
		ListView rows = notificationList(detail.getWindow().getDecorView());
		// Row 0 is looked up again from the list on each check, rather than reusing the row view
		// taken earlier.
		Screens.waitUntil(() -> Screens.text(FriendJobsTest.row(rows, 0)).contains("已添加"));
		assertEquals(View.GONE, FriendJobsTest.row(rows, 0).findViewById(R.id.llAddContact).getVisibility());
		assertEquals(1, RestClient.getMeApiService(me.token).getFriendList(2, 1, 10).toBlocking().first().getTotalItems());
		// the portrait opens the sender's profile
		row.findViewById(R.id.sdv_notificaiton_detail_porttait).performClick();
		// The portrait click starts ContactActivity with the asker's id under PARAM_CONTACT_ID.
		// The default of -1 makes a missing extra fail the check.
		ContactActivity profile = Screens.next(detail, ContactActivity.class);
		assertEquals(asker.id, profile.getIntent().getLongExtra(ContactActivity.PARAM_CONTACT_ID, -1));

		// The second sender's notifications are opened from the same centre, which is still alive,
		// and this time the request is ignored.
		detail = openDetail(centre, other);
		firstRow(detail).findViewById(R.id.btnIgnore).performClick();
		ListView ignoreRows = notificationList(detail.getWindow().getDecorView());
		Screens.waitUntil(() -> Screens.text(FriendJobsTest.row(ignoreRows, 0)).contains("已忽略"));
		// The friend total is still 1, so ignoring added nobody.
		assertEquals(1, RestClient.getMeApiService(me.token).getFriendList(2, 1, 10).toBlocking().first().getTotalItems());
		// Both senders' notifications have now been opened, so the unread total falls to zero.
		Screens.waitUntil(() -> unreadNotifications(me) == 0);
	}

	/**
	 * Finds the DidaUriSpan whose covered text equals linkText exactly and calls its onClick with
	 * the TextView, as a touch on the link would. If no span matches, the AssertionError includes
	 * the whole rendered text.
	 */
	private static void tap(TextView text, String linkText) {
		Spanned spanned = (Spanned) text.getText();
		for (DidaUriSpan span : spanned.getSpans(0, spanned.length(), DidaUriSpan.class)) {
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(linkText)) {
				span.onClick(text);
				return;
			}
		}
		throw new AssertionError("no link " + linkText + " in " + spanned);
	}

	// The links in a notification's text open the user, the game and the club it names
	@Test
	public void notificationLinksOpenWhatTheyName() throws Exception {
		// The user creates a game and a club, then the player joins the game and applies to the
		// club. This gives the user two notifications about the player.
		People me = People.register("13713001501", "链接主人");
		People player = People.register("13713001502", "来打球的");
		Game game = new Game();
		game.setName("周末约球");
		// The game starts tomorrow: now plus 86,400,000 ms, which is one day. The date is
		// formatted as yyyy-MM-dd in Locale.US so the digits stay ASCII.
		game.setBeginDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)));
		game.setBeginTime("19:00:00");
		long gameId = RestClient.getGameApiService().createGame(me.token, game).toBlocking().first().getItem().getId();
		RestClient.getGameApiService().joinGame(player.token, new RequestParticipant(), gameId).toBlocking().first();
		// createClub takes the club name as a text/plain request body, and the other arguments are
		// left null or 0.
		long clubId = RestClient.getClubApiService(me.token).createClub(null, null, null, null,
				RequestBody.create(MediaType.parse("text/plain"), "链接俱乐部"), null, 0, null, null, 0)
				.toBlocking().first().getItem().getId();
		RestClient.getClubApiService(player.token).applyToJoinClub(clubId, new RequestEmpty()).toBlocking().first();
		Session.logIn(me.phone, People.PASSWORD);

		// a push about the player opens their notifications (as the message list does)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailActivity.class);
		// The detail screen gets the player's id and name as extras directly, with no list tap
		// before it.
		intent.putExtra(NotificationDetailActivity.PARAM_ACTOR_ID, player.id);
		intent.putExtra(NotificationDetailActivity.PARAM_ACTOR_NAME, player.name);
		NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
		ListView list = notificationList(detail.getWindow().getDecorView());
		// More than two items means both notifications have loaded. The test then reads row 0 as
		// the club notice and row 1 as the game notice.
		Screens.waitUntil(() -> list.getAdapter().getCount() > 2);
		TextView clubText = (TextView) FriendJobsTest.row(list, 0).findViewById(R.id.tvMessageContent);
		TextView gameText = (TextView) FriendJobsTest.row(list, 1).findViewById(R.id.tvMessageContent);
		assertEquals("来打球的加入了球局周末约球", gameText.getText().toString());

		// Each link starts its own screen with the id it names: the player's name opens
		// ContactActivity, the game name opens GameListDetailsActivity with param_game_id, and the
		// club name opens ClubDetailActivity.
		tap(gameText, "来打球的");
		assertEquals(player.id, Screens.next(detail, ContactActivity.class).getIntent().getLongExtra(ContactActivity.PARAM_CONTACT_ID, -1));
		tap(gameText, "周末约球");
		assertEquals(gameId, Screens.next(detail, GameListDetailsActivity.class).getIntent().getLongExtra("param_game_id", -1));
		tap(clubText, "链接俱乐部");
		assertEquals(clubId, Screens.next(detail, ClubDetailActivity.class).getIntent().getLongExtra(ClubDetailActivity.PARAM_CLUB_ID, -1));
	}
}
