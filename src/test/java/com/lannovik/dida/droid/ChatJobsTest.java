/*
 * Drives the IM conversation screens end to end. Users are registered on the local server and
 * logged in through the app, and each test waits until the IM client reports that user as
 * connected. Messages from other users are injected through InProcessHub, which also keeps every
 * user's inbox, and results are checked both there with lastText and on screen with shown. The
 * static helpers find views by walking the view tree, by type or by the send button's label.
 * logInAndConnect and openConversation are package-static, so other tests can reuse them.
 */
package com.lannovik.dida.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.activity.ContactActivity;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Live;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestCreateLive;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestUpdateState;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.LiveMsgView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.TextMsgView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.LiveInputPanel;
import com.lannovik.dida.droid.activity.MainTabActivity;
import com.lannovik.dida.droid.activity.SelectGroupMemberActivity;
import com.lannovik.dida.droid.ui.me.MyMessageActivity;
import com.lannovik.dida.droid.ui.me.People;

import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Chat through the IM kit: private and group conversations, customer service, mentions in groups. */
@RunWith(DidaTestRunner.class)
public class ChatJobsTest {

	/** Logs in through the app and waits until the app has connected the IM kit as this user. */
	static void logInAndConnect(People who) {
		// The IM connection is made after login in the background, so the wait checks both the
		// current user id and CONNECTED before any message is sent.
		Session.logIn(who.phone, People.PASSWORD);
		Screens.waitUntil(() -> String.valueOf(who.id).equals(RongIMClient.getInstance().getCurrentUserId())
				&& RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
	}

	/** The conversation screen as the IM kit opens it: rong://<package>/conversation/<type>?targetId=&title=. */
	static ConversationActivity openConversation(String type, String targetId, String title) {
		// Only the title is URL-encoded. type and targetId are inserted as given, so they must
		// already be URI-safe.
		Uri uri = Uri.parse("rong://com.lannovik.dida.droid/conversation/" + type + "?targetId=" + targetId
				+ "&title=" + Uri.encode(title));
		return Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	/**
	 * Depth-first pre-order search that checks the root itself first and returns the first view of
	 * the type, or null if there is none. Visibility is not checked.
	 */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The message list and the input live in the fragment with this id, so the helpers search its
	 * view rather than the whole window.
	 */
	static View chat(ConversationActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.conversation_fragment).getView();
	}

	/**
	 * Sets the first EditText in the fragment and clicks the send button. Both lookups must find a
	 * view.
	 */
	static void send(ConversationActivity activity, String text) {
		find(chat(activity), EditText.class).setText(text);
		sendButton(chat(activity)).performClick();
	}

	/**
	 * The send button is matched by its visible label, and the first match in depth-first order
	 * wins.
	 */
	static Button sendButton(View root) {
		if (root instanceof Button && "发送".contentEquals(((Button) root).getText())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = sendButton(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The messages shown, as "name: text" rows. */
	static String shown(ConversationActivity activity) {
		// Each adapter row is inflated fresh with getView(i, null, list), so rows that are off
		// screen are included too. Each row's visible texts are joined with " | ", and rows are
		// separated by " || ".
		ListView list = find(chat(activity), ListView.class);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(Screens.text(list.getAdapter().getView(i, null, list))).append(" || ");
		}
		return out.toString();
	}

	static String lastText(String userId, Conversation.ConversationType type, String targetId) {
		// Reads the newest stored message in userId's inbox for that conversation by asking for
		// one. It returns null when the inbox is empty, and the cast assumes that message is text.
		List<Message> box = InProcessHub.getMessages(userId, type, targetId, 1);
		return box.isEmpty() ? null : ((TextMessage) box.get(0).getContent()).getContent();
	}

	// Customer service (user 3 in release builds) from the Me page
	@Test
	public void customerServiceChatFromTheMePage() throws Exception {
		People me = People.register("13713001101", "求助用户");
		logInAndConnect(me);

		MainTabActivity main = Screens.launchMain();
		main.findViewById(R.id.rbMe).performClick();
		Screens.settle();
		Screens.page(main, 4).getView().findViewById(R.id.rl_customer_service).performClick();
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		// The whole data string is compared, so any change to the parameter order or encoding in
		// the Me page's intent fails here.
		assertEquals("rong://com.lannovik.dida.droid/conversation/private?targetId=3&title=" + Uri.encode("客服"),
				intent.getDataString());
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		assertEquals("客服", chat.getTitle().toString());

		send(chat, "球衣尺码怎么选？");
		// Delivery is checked in the service's own inbox, where the private conversation is keyed
		// by the sender's id.
		Screens.waitUntil(() -> "球衣尺码怎么选？".equals(lastText("3", Conversation.ConversationType.PRIVATE, String.valueOf(me.id))));
		// the service answers, named as the server knows it
		InProcessHub.send("3", Conversation.ConversationType.PRIVATE, String.valueOf(me.id), TextMessage.obtain("按身高选就好"));
		// The reply is shown under the name the server gives that id, not under the conversation
		// title.
		Screens.waitUntil(() -> shown(chat).contains("嘀嗒客服: 按身高选就好"));
		// my name comes from the app's user info provider, which asks the server in the background
		Screens.waitUntil(() -> shown(chat).contains("求助用户: 球衣尺码怎么选？"));
	}

	// A private chat opened from a profile: send, receive, names from the app's user info provider
	@Test
	public void privateChatSendsAndReceives() throws Exception {
		People me = People.register("13713001001", "聊天甲");
		People friend = People.register("13713001002", "聊天乙");
		logInAndConnect(me);

		ConversationActivity chat = openConversation("private", String.valueOf(friend.id), friend.name);
		assertEquals("聊天乙", chat.getTitle().toString());
		send(chat, "今晚打球吗");
		// The friend's inbox stores the message under my id, because private conversations are
		// keyed by the other party.
		Screens.waitUntil(() -> "今晚打球吗".equals(lastText(String.valueOf(friend.id), Conversation.ConversationType.PRIVATE,
				String.valueOf(me.id))));
		InProcessHub.send(String.valueOf(friend.id), Conversation.ConversationType.PRIVATE, String.valueOf(me.id),
				TextMessage.obtain("七点见"));
		Screens.waitUntil(() -> shown(chat).contains("聊天乙: 七点见") && shown(chat).contains("聊天甲: 今晚打球吗"));

		// the menu opens the friend's profile
		Shadows.shadowOf(chat).clickMenuItem(R.id.menuItemPic);
		ContactActivity profile = Screens.next(chat, ContactActivity.class);
		// The profile gets the friend's numeric id as a long extra. -1 is only the default when
		// the extra is missing.
		assertEquals(friend.id, profile.getIntent().getLongExtra(ContactActivity.PARAM_CONTACT_ID, -1));
	}

	// A club's group chat ("club" + id, as the club page opens it): members' messages, and
	// "@" picks a member through the app's member picker
	@Test
	public void clubGroupChatWithMention() throws Exception {
		People me = People.register("13713001301", "群聊甲");
		People other = People.register("13713001302", "群聊乙");
		logInAndConnect(me);

		// The group target is "club" followed by the club id, and the picker below must be started
		// with that id, 501, as a long.
		ConversationActivity chat = openConversation("group", "club501", "猛虎俱乐部");
		assertEquals("猛虎俱乐部", chat.getTitle().toString());
		InProcessHub.send(String.valueOf(other.id), Conversation.ConversationType.GROUP, "club501", TextMessage.obtain("周六训练"));
		Screens.waitUntil(() -> shown(chat).contains("群聊乙: 周六训练"));

		EditText input = find(chat(chat), EditText.class);
		// The field is cleared and then a lone "@" is appended as typing would add it, and that is
		// what must start the member picker checked next.
		input.setText("");
		input.append("@");
		// The picker is started for a result. The test builds it from that same intent and later
		// hands its result back with receiveResult.
		ShadowActivity.IntentForResult picker = Shadows.shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SelectGroupMemberActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(501L, picker.intent.getLongExtra(SelectGroupMemberActivity.PARAM_GROUP_ID, -1));
		SelectGroupMemberActivity members = Robolectric.buildActivity(SelectGroupMemberActivity.class, picker.intent).setup().get();
		ListView list = (ListView) members.findViewById(R.id.lv_group_member);
		// Members load from the server, so the wait needs more than one row before searching.
		Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
		int coach = -1;
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			if (Screens.text(list.getAdapter().getView(i, null, list)).contains("王教练")) {
				coach = i;
			}
		}
		Shadows.shadowOf(list).performItemClick(coach);
		// Picking a member finishes the picker at once with its result set.
		assertTrue(members.isFinishing());
		Shadows.shadowOf(chat).receiveResult(picker.intent, Shadows.shadowOf(members).getResultCode(),
				Shadows.shadowOf(members).getResultIntent());
		// The typed "@" ends up as "@" plus the member's name and a trailing space.
		assertEquals("@王教练 ", input.getText().toString());
		input.append("集合");
		// The button is clicked directly because send() would overwrite the mention with setText.
		sendButton(chat(chat)).performClick();
		// The other member's group inbox shows the mention text went out unchanged.
		Screens.waitUntil(() -> "@王教练 集合".equals(lastText(String.valueOf(other.id), Conversation.ConversationType.GROUP, "club501")));
		Screens.waitUntil(() -> shown(chat).contains("群聊甲: @王教练 集合"));

		// the conversation list names the group through the app's group info provider
		MyMessageActivity centre = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView conversations = (ListView) centre.findViewById(R.id.my_message_conversation);
		// Only row 0 is checked, so this group must be listed first.
		Screens.waitUntil(() -> conversations.getAdapter().getCount() > 0
				&& Screens.text(conversations.getAdapter().getView(0, null, conversations)).contains("猛虎俱乐部"));
	}

	// A game's group ("act" + id) reaches a player in its group talk who never opened the chat: the
	// group sync after the IM connect tells the IM service
	@Test
	public void gameGroupMessageReachesAMemberWhoNeverOpenedIt() throws Exception {
		People me = People.register("13713001701", "同步甲");
		People other = People.register("13713001702", "同步乙");
		Game game = new Game();
		game.setName("同步球局");
		game.setBeginDate("2030-06-01");
		game.setBeginTime("19:00:00");
		// The game is created and joined through the REST services directly, not through the app,
		// so the app can learn about the group only through its own sync.
		long gameId = RestClient.getGameApiService().createGame(me.token, game).toBlocking().first().getItem().getId();
		RestClient.getGameApiService().joinGroup(me.token, new RequestEmpty(), gameId).toBlocking().first();
		logInAndConnect(me);
		// Polls the server's admin endpoint until it records at least one group sync for this
		// user. Exceptions are rethrown unchecked because BooleanSupplier cannot throw checked
		// ones.
		Screens.waitUntil(() -> {
			try {
				return ServerAdmin.call("GET", "/_admin/groupSyncs?userId=" + me.id, null).getAsJsonArray("items").size() > 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		InProcessHub.send(String.valueOf(other.id), Conversation.ConversationType.GROUP, "act" + gameId, TextMessage.obtain("六点半到"));
		// There is no wait here, so this relies on the hub storing the message before send
		// returns.
		assertEquals("六点半到", lastText(String.valueOf(me.id), Conversation.ConversationType.GROUP, "act" + gameId));
	}

	// The live chat room: a message typed with an emoji in the live input panel, and one from another
	// viewer, shown in the chat lists (TextMsgView rows, LiveMsgView rows over the video)
	@Test
	public void liveChatRoomMessages() throws Exception {
		People host = People.register("13713001601", "直播主");
		People viewer = People.register("13713001602", "看球人");
		People fan = People.register("13713001603", "老球迷");
		RequestCreateLive create = new RequestCreateLive();
		create.setTitle("周末友谊赛");
		Live live = RestClient.getLiveApiService(host.token).createLive(create).toBlocking().first().getItem();
		RequestUpdateState start = new RequestUpdateState();
		start.setState(1);
		// The state is set through the host's token, and the screen below is opened with the same
		// value as liveStreaming.
		RestClient.getLiveApiService(host.token).updateState(start, live.getRid()).toBlocking().first();
		logInAndConnect(viewer);

		// the live list opens the live with its id and state
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class);
		intent.putExtra("live_id", live.getRid());
		intent.putExtra("liveStreaming", 1);
		LiveDetailActivity screen = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
		// The screen joins the chat room in the background after it opens, so the test waits for
		// the hub to list the viewer as a member.
		Screens.waitUntil(() -> InProcessHub.isInChatRoom(String.valueOf(viewer.id), live.getChatroomId()));

		LiveInputPanel panel = (LiveInputPanel) screen.findViewById(R.id.input_panel_1);
		EditText editor = (EditText) panel.findViewById(R.id.input_editor);
		editor.setText("好球");
		editor.setSelection(editor.length()); // typed: the cursor follows the text
		panel.findViewById(R.id.input_emoji_btn).performClick();
		GridView emoji = find(panel.findViewById(R.id.input_emoji_board), GridView.class);
		Shadows.shadowOf(emoji).performItemClick(55); // 👍
		// The emoji's UTF-16 surrogate pair is inserted at the cursor, which is at the end, after
		// the typed text.
		assertEquals("好球\uD83D\uDC4D", editor.getText().toString());
		panel.findViewById(R.id.input_send).performClick();

		ListView portrait = (ListView) screen.findViewById(R.id.chat_listview);
		ListView overVideo = (ListView) screen.findViewById(R.id.chat_listview_1);
		// The viewer's own message appears in both lists: as a TextMsgView row in the portrait
		// list and as a LiveMsgView row over the video.
		Screens.waitUntil(() -> portrait.getAdapter().getCount() > 0);
		View mine = portrait.getAdapter().getView(0, null, portrait);
		assertTrue(mine instanceof TextMsgView);
		assertEquals("看球人: | 好球\uD83D\uDC4D", Screens.text(mine));
		CharSequence shownText = ((TextView) mine.findViewById(R.id.msg_text)).getText();
		// The shown text must carry exactly one AbsoluteSizeSpan, so a row that adds none or
		// several fails.
		assertEquals(1, ((Spanned) shownText).getSpans(0, shownText.length(), AbsoluteSizeSpan.class).length);
		View overlay = overVideo.getAdapter().getView(0, null, overVideo);
		assertTrue(overlay instanceof LiveMsgView);
		assertTrue(Screens.text(overlay).contains("好球\uD83D\uDC4D"));

		// another viewer in the room says something
		InProcessHub.joinChatRoom(String.valueOf(fan.id), live.getChatroomId(), 0);
		// The fan joins the room through the hub rather than the app, and the message carries the
		// fan's UserInfo, including the name.
		TextMessage fromFan = TextMessage.obtain("加油");
		fromFan.setUserInfo(new UserInfo(String.valueOf(fan.id), fan.name, Uri.parse("http://127.0.0.1/p.png")));
		InProcessHub.send(String.valueOf(fan.id), Conversation.ConversationType.CHATROOM, live.getChatroomId(), fromFan);
		Screens.waitUntil(() -> portrait.getAdapter().getCount() > 1);
		assertEquals("老球迷: | 加油", Screens.text(portrait.getAdapter().getView(1, null, portrait)));
		// the sender's portrait opens their profile
		portrait.getAdapter().getView(1, null, portrait).findViewById(R.id.ivPortrait).performClick();
		assertEquals(fan.id, Screens.next(screen, ContactActivity.class).getIntent().getLongExtra(ContactActivity.PARAM_CONTACT_ID, -1));
	}
}

