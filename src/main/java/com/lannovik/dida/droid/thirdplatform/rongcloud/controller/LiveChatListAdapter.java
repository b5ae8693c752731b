/*
 * Overrides only ChatListAdapter's choice of view class. Text and notice content both map to
 * LiveMsgView, so they share recycling type 0, and addMessage drops every other content type.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.controller;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/**
 * The live chat list over the video (landscape and the streaming screen): text messages and
 * notices are both drawn by LiveMsgView, as one compact line each. Other types are not added.
 */
public class LiveChatListAdapter extends ChatListAdapter {

    @Override
    protected Class<? extends BaseMsgView> getViewClass(MessageContent msg) {
        if (msg instanceof TextMessage || msg instanceof InformationNotificationMessage) {
            return LiveMsgView.class;
        }
        return null;
    }
}
