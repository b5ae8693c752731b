package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.lannovik.dida.droid.activity.BaiduLocationActivity;
import com.lannovik.dida.droid.activity.SelectGroupMemberActivity;
import com.lannovik.dida.droid.eventbus.UnreadMessageEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscriber;

/**
 * 融云事件监听
 * The hub of everything the app registers with RongCloud:
 * <ul>
 * <li>user and group info providers, answered from RongCloudContext (its cache, else the server);</li>
 * <li>the location provider of the chat's location plugin, which opens BaiduLocationActivity; the
 * picked place comes back through the callback kept in RongCloudContext;</li>
 * <li>taps in a chat: a portrait opens that user's page, a game card opens the game;</li>
 * <li>"@" typed in a club or circle group chat: the member picker (SelectGroupMemberActivity), whose
 * picked name follows the "@";</li>
 * <li>once connected ({@link #setOtherListener()}): received messages, the connection status and
 * the sent-message hook.</li>
 * </ul>
 * Chat-room messages (the live screens' chat) are handed to the Handlers added with
 * {@link #addEventHandler(Handler)}: what = {@link #MESSAGE_ARRIVED} for a received message,
 * {@link #MESSAGE_SENT} for one this user sent, {@link #MESSAGE_SEND_ERROR} for a failed send; obj
 * is the MessageContent. Other messages change the unread count, which is posted (with the server's
 * unread notifications) as an UnreadMessageEvent.
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener, RongIM.UserInfoProvider,
        RongIM.GroupInfoProvider, RongIM.LocationProvider, RongIMClient.ConnectionStatusListener,
        RongIM.ConversationBehaviorListener, RongIM.MentionedInputListener {

    private static final String TAG = "RongCloudEvent";

    public static final int MESSAGE_SEND_ERROR = -1;
    public static final int MESSAGE_ARRIVED = 0;
    public static final int MESSAGE_SENT = 1;

    /** Extra of a rich card sent to customer service (its id is a page url, not a game). */
    private static final String RICH_EXTRA_SERVICE = "1";

    private static RongCloudEvent mRongCloudInstance;

    private static final List<Handler> mHandlerList = new CopyOnWriteArrayList<>();

    private final Context mContext;

    private RongCloudEvent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initDefaultListener();
    }

    /**
     * Creates the hub once and registers the providers; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (mRongCloudInstance == null) {
            mRongCloudInstance = new RongCloudEvent(context);
        }
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }

    private void initDefaultListener() {
        RongIM.setUserInfoProvider(this, true);
        RongIM.setGroupInfoProvider(this, true);
        RongIM.setLocationProvider(this);
        RongIM.setConversationBehaviorListener(this);
        RongIM.setMentionedInputListener(this);
    }

    /**
     * The listeners that need a connection; called each time the connection completes.
     */
    public void setOtherListener() {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.setConnectionStatusListener(this);
        // Messages carry the sender's name and portrait, which the live chat shows.
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        postUnreadCount();
    }

    public static void addEventHandler(Handler handler) {
        if (handler != null && !mHandlerList.contains(handler)) {
            mHandlerList.add(handler);
        }
    }

    public static void removeEventHandler(Handler handler) {
        mHandlerList.remove(handler);
    }

    /**
     * Sends content into a chat room; the handlers hear MESSAGE_SENT or MESSAGE_SEND_ERROR.
     */
    public static void sendMessage(final MessageContent content, String chatRoomId) {
        if (content == null || TextUtils.isEmpty(chatRoomId)) {
            return;
        }
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        client.sendMessage(Conversation.ConversationType.CHATROOM, chatRoomId, content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        dispatch(MESSAGE_SENT, content);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        Logger.e(TAG, "chat room send failed: " + errorCode);
                        dispatch(MESSAGE_SEND_ERROR, content);
                    }
                });
    }

    private static void dispatch(int what, MessageContent content) {
        for (Handler handler : mHandlerList) {
            handler.obtainMessage(what, content).sendToTarget();
        }
    }

    /**
     * A user's name and portrait. May ask the server, so call it off the main thread.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        return RongCloudContext.getInstance().getUserInfoById(userId);
    }

    /**
     * A group's name and portrait (club or game group). May ask the server.
     */
    @Override
    public Group getGroupInfo(String groupId) {
        return RongCloudContext.getInstance().getGroupById(groupId);
    }

    /**
     * The location plugin: the map screen picks the place and answers the kept callback.
     */
    @Override
    public void onStartLocation(Context context, LocationCallback callback) {
        RongCloudContext.getInstance().setLastLocationCallback(callback);
        Intent intent = new Intent(context, BaiduLocationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        if (message == null) {
            return false;
        }
        if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            dispatch(MESSAGE_ARRIVED, message.getContent());
        } else if (left == 0) {
            // Counted once a burst of queued messages has been delivered.
            postUnreadCount();
        }
        return false;
    }

    @Override
    public void onChanged(ConnectionStatus status) {
        Logger.d(TAG, "connection status: " + status);
        RongCloudContext.getInstance().setConnect(status == ConnectionStatus.CONNECTED);
    }

    /**
     * A portrait in a chat opens that user's page (numeric user ids only).
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
        if (user == null || TextUtils.isEmpty(user.getUserId()) || !TextUtils.isDigitsOnly(user.getUserId())) {
            return false;
        }
        DidaLoginUtils.gotoContactDetailActivity(context, Long.parseLong(user.getUserId()));
        return true;
    }

    /**
     * A game card opens the game: categories 3 and 4 (matches) the single game page, others the
     * pick-up game page.
     */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        if (message == null || !(message.getContent() instanceof DidaRichContentMessage)) {
            return false;
        }
        DidaRichContentMessage card = (DidaRichContentMessage) message.getContent();
        if (RICH_EXTRA_SERVICE.equals(card.getExtra()) || TextUtils.isEmpty(card.getId())
                || !TextUtils.isDigitsOnly(card.getId())) {
            return false;
        }
        long gameId = Long.parseLong(card.getId());
        int category = card.getCategory();
        Intent intent = new Intent(context, (category == 3 || category == 4)
                ? GameDetailsActivity.class : GameListDetailsActivity.class);
        intent.putExtra("param_game_id", gameId);
        context.startActivity(intent);
        return true;
    }

    /**
     * The member picker for an "@" in a club ("club" + id) or circle group chat. Game groups
     * ("act" + id) have no member list, so their "@" stays as typed.
     */
    @Override
    public Intent onMentionedInput(Context context, Conversation.ConversationType type, String targetId) {
        if (type != Conversation.ConversationType.GROUP || TextUtils.isEmpty(targetId)
                || targetId.startsWith(RongCloudContext.GAME_PREFIX)) {
            return null;
        }
        String digits = DidaTextUtils.getAllDigit(targetId);
        if (TextUtils.isEmpty(digits)) {
            return null;
        }
        Intent intent = new Intent(context, SelectGroupMemberActivity.class);
        intent.putExtra(SelectGroupMemberActivity.PARAM_GROUP_ID, Long.parseLong(digits));
        return intent;
    }

    /**
     * The name the member picker answered, or null when nobody was picked.
     */
    @Override
    public String onMentionResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra("param_target_name");
    }

    /**
     * Posts the unread count of the message centre: the unread messages of all private and group
     * chats plus the server's unread notifications (the chat count alone when the server can't
     * be asked). The chats are counted when the server answers, so an answer that comes late
     * carries no count of an earlier moment.
     */
    public void postUnreadCount() {
        if (!DidaLoginUtils.isLogin()) {
            EventBus.getDefault().post(new UnreadMessageEvent(chatCount()));
            return;
        }
        RestClient.getMessageApiService(DidaLoginUtils.getToken()).getUnreadNotificationNumber()
                .compose(RxJavaHelper.<ResponseGetActorNotifications>observeOnMainThread())
                .subscribe(new Subscriber<ResponseGetActorNotifications>() {
                    @Override
                    public void onNext(ResponseGetActorNotifications response) {
                        EventBus.getDefault().post(new UnreadMessageEvent(chatCount() + response.getTotalItems()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "unread notifications: " + e);
                        EventBus.getDefault().post(new UnreadMessageEvent(chatCount()));
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * The unread messages of all private and group chats now (0 when RongIM can't be asked).
     */
    private static int chatCount() {
        int count = 0;
        try {
            count = RongIM.getInstance().getTotalUnreadCount();
        } catch (Exception e) {
            Logger.e(TAG, "unread count: " + e);
        }
        return count;
    }
}
