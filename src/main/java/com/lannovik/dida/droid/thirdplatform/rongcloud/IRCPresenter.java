/*
 * The contract behind RCManager's RongCloud calls: connect with a token, disconnect, and send
 * message content to a conversation with callback results.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public interface IRCPresenter {
    public void connect(String token, ConnectCallback callback);
    public void disconnect(Context context);

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, MessageCallback callback);
}
