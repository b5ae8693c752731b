/*
 * Declares the connect, send and disconnect operations that RCManager forwards to, each on a new
 * instance from RCPresenterFactory.
 */
package com.lannovik.thirdplatform.rongcloud;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public interface IRCPresenter {

    void connect(String token, ConnectCallback callback);

    void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                     String pushContent, MessageCallback callback);

    void disconnect(Context context);

}
