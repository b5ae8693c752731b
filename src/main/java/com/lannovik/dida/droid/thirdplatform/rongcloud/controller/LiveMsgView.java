/*
 * Renders one line of a live chat feed: a sender prefix followed by an emoji-parsed body.
 * setContent draws a TextMessage in white and an InformationNotificationMessage in the orangle
 * colour. For any other content type, both labels keep whatever they showed before.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.EmojiManager;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

public class LiveMsgView extends BaseMsgView {
    private TextView username;
    private TextView msgText;

    public LiveMsgView(Context context) {
        super(context);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.msg_live_view, this);
        username = (TextView) root.findViewById(R.id.username);
        msgText = (TextView) root.findViewById(R.id.info_text);
    }


    @Override
    public void setContent(MessageContent msgContent) {
        if (msgContent instanceof TextMessage) {
            TextMessage msg = (TextMessage) msgContent;
            // Without user info the label shows a single space; otherwise it shows the name with a
            // ": " suffix.
            if (msg.getUserInfo() == null) {
                username.setText(" ");
            } else {
                username.setText(msg.getUserInfo().getName() + ": ");
            }
            msgText.setTextColor(getResources().getColor(R.color.white));
            msgText.setText(EmojiManager.parse(msg.getContent(), msgText.getTextSize()));

        } else if (msgContent instanceof InformationNotificationMessage) {
            // Same steps as the text branch, except the body comes from getMessage instead of
            // getContent.
            InformationNotificationMessage msg = (InformationNotificationMessage) msgContent;
            if (msg.getUserInfo() == null) {
                username.setText(" ");
            } else {
                username.setText(msg.getUserInfo().getName() + ": ");
            }
            msgText.setTextColor(getResources().getColor(R.color.orangle));
            msgText.setText(EmojiManager.parse(msg.getMessage(), msgText.getTextSize()));

        }

    }
}
