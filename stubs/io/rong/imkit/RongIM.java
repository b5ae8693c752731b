/*
 * Stand-in for the RongCloud IM kit entry point (io.rong.imkit.RongIM), working in-process on top
 * of the RongIMClient stand-in. It keeps what the app registers (message types and templates,
 * input plugins, user/group/location providers, listeners) in RongContext, and opens the chat
 * screens with the intents the app's manifest answers:
 *   ACTION_VIEW rong://<package>/conversation/<type>?targetId=<id>&title=<title>
 *   ACTION_VIEW rong://<package>/conversationlist
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {

    private static final String TAG = "RongIM";

    /** Gives the kit a user's name and portrait; called on a background thread. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    /** Gives the kit a group's name and portrait; called on a background thread. */
    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** Picks a place for the location plugin and answers through the callback. */
    public interface LocationProvider {

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }

        void onStartLocation(Context context, LocationCallback callback);
    }

    /** Taps in the conversation screen; return true to say the app handled it. */
    public interface ConversationBehaviorListener {
        default boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo user) {
            return false;
        }

        default boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo user) {
            return false;
        }

        default boolean onMessageClick(Context context, View view, Message message) {
            return false;
        }

        default boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }

        default boolean onMessageLinkClick(Context context, String link) {
            return false;
        }
    }

    public enum SentMessageErrorCode {
        UNKNOWN, NOT_CONNECTED, PARAMETER_ERROR, NOT_IN_CHATROOM;

        static SentMessageErrorCode from(RongIMClient.ErrorCode code) {
            if (code == null) {
                return UNKNOWN;
            }
            switch (code) {
                case NOT_CONNECTED:
                    return NOT_CONNECTED;
                case PARAMETER_ERROR:
                    return PARAMETER_ERROR;
                case NOT_IN_CHATROOM:
                    return NOT_IN_CHATROOM;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Asked when the user types "@" in a group (or discussion) conversation. The app may answer
     * with the intent of its own member picker, which the conversation screen starts for a result
     * (null leaves the "@" as typed); the picker's result is handed to onMentionResult, and the
     * name it answers (null for none) is put after the "@".
     */
    public interface MentionedInputListener {
        Intent onMentionedInput(Context context, Conversation.ConversationType type, String targetId);

        String onMentionResult(int resultCode, Intent data);
    }

    /** Sees messages the kit sends: onSend may change the message or return null to drop it. */
    public interface OnSendMessageListener {
        default Message onSend(Message message) {
            return message;
        }

        /** After sending; errorCode is null on success. */
        default boolean onSent(Message message, SentMessageErrorCode errorCode) {
            return false;
        }
    }

    private static volatile RongIM instance;
    private static volatile ConversationBehaviorListener conversationBehaviorListener;
    private static volatile MentionedInputListener mentionedInputListener;
    private volatile OnSendMessageListener sendMessageListener;
    private volatile boolean attachUserInfo;

    protected RongIM() {
    }

    /** Sets up the kit (and the client) with the application context. */
    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init(context);
        synchronized (RongIM.class) {
            if (instance == null) {
                instance = new RongIM();
            }
        }
    }

    /** The kit, or null before init(). */
    public static RongIM getInstance() {
        return instance;
    }

    /** Connects the client with the token; see RongIMClient.connect. */
    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return instance;
    }

    // ---- registration ----

    /** Records a custom content class (its @MessageTag names the type). */
    public static void registerMessageType(Class<? extends MessageContent> messageContentClass) {
        RongContext.registerMessageType(messageContentClass);
    }

    /** Records a list item template for the content class named by its @ProviderTag. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.registerMessageTemplate(provider);
    }

    /** Replaces the input plugins shown for this conversation type. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        RongContext.setInputProviders(type, providers);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongContext.setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public static void setLocationProvider(LocationProvider provider) {
        RongContext.setLocationProvider(provider);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public static void setMentionedInputListener(MentionedInputListener listener) {
        mentionedInputListener = listener;
    }

    public static MentionedInputListener getMentionedInputListener() {
        return mentionedInputListener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    /** When true, outgoing contents without user info get the current user's cached info. */
    public void setMessageAttachedUserInfo(boolean attach) {
        this.attachUserInfo = attach;
    }

    // ---- screens ----

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    /** Opens the group chat; the current user becomes a member, so the group's messages reach it. */
    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startDiscussionChat(Context context, String targetDiscussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, targetDiscussionId, title);
    }

    /**
     * Sends ACTION_VIEW rong://<package>/conversation/<type>?targetId=<id>&title=<title> (title left
     * out when null).
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null) {
            throw new IllegalArgumentException("context and type are required");
        }
        if (TextUtils.isEmpty(targetId)) {
            Log.w(TAG, "no target id, conversation not opened");
            return;
        }
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (userId != null && (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION)) {
            // RongCloud's kit only opens the screen and leaves membership to the app's server;
            // this joins the current user to the group or discussion first.
            InProcessHub.joinGroup(userId, type, targetId);
        }
        Uri.Builder builder = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        startView(context, builder.build());
    }

    /** Sends ACTION_VIEW rong://<package>/conversationlist. */
    public void startConversationList(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is required");
        }
        startView(context, new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversationlist").build());
    }

    private static void startView(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- client operations ----

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /** Goes offline (no pushes in-process, so isReceivePush changes nothing). */
    public void disconnect(boolean isReceivePush) {
        // In RongCloud's kit, true keeps push notifications arriving after the disconnect.
        RongIMClient.getInstance().disconnect();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    /** Goes offline and forgets the current user. */
    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().removeConversation(type, targetId);
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().clearMessages(type, targetId);
    }

    public int getTotalUnreadCount() {
        return RongIMClient.getInstance().getTotalUnreadCount();
    }

    /** Replaces the kit's cached info for this user (screens showing it refresh). */
    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.putUserInfo(userInfo);
    }

    /** Replaces the kit's cached info for this group (screens showing it refresh). */
    public void refreshGroupInfoCache(Group group) {
        RongContext.putGroup(group);
    }

    /**
     * Sends content to (type, targetId) through the client, after the send listener (if any) has
     * seen it. Returns the sent message, or null when it was dropped or refused.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {
        Message message = Message.obtain(targetId, type, content);
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) {
                Log.i(TAG, "send dropped by the send listener");
                return null;
            }
        }
        if (attachUserInfo && message.getContent() != null && message.getContent().getUserInfo() == null) {
            UserInfo me = RongContext.getUserInfo(RongIMClient.getInstance().getCurrentUserId());
            if (me != null) {
                message.getContent().setUserInfo(me);
            }
        }
        final Message toSend = message;
        return RongIMClient.getInstance().sendMessage(toSend.getConversationType(), toSend.getTargetId(),
                toSend.getContent(), pushContent, pushData, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (listener != null) {
                            toSend.setMessageId(messageId);
                            toSend.setSentStatus(Message.SentStatus.SENT);
                            listener.onSent(toSend, null);
                        }
                        if (callback != null) {
                            callback.onSuccess(messageId);
                        }
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (listener != null) {
                            toSend.setSentStatus(Message.SentStatus.FAILED);
                            listener.onSent(toSend, SentMessageErrorCode.from(errorCode));
                        }
                        if (callback != null) {
                            callback.onError(messageId, errorCode);
                        }
                    }
                });
    }
}
