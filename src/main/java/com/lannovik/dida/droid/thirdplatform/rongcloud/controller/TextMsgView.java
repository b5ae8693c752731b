/*
 * Shows one chat text message: the sender name, a portrait that opens the sender's contact page
 * when tapped, an emoji-parsed body and an optional time label. setContent reads previousContent
 * to decide whether to show the label, so that field must be set before setContent is called.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.EmojiManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class TextMsgView extends BaseMsgView {
    private TextView username;
    private TextView msgText;
    private TextView info_text;
    private SimpleDraweeView pic;


    public TextMsgView(Context context) {
        super(context);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.msg_text_view, this);
        username = (TextView) root.findViewById(R.id.username);
        msgText = (TextView) root.findViewById(R.id.msg_text);
        info_text = (TextView) root.findViewById(R.id.info_text);
        pic = (SimpleDraweeView) root.findViewById(R.id.ivPortrait);
    }

    @Override
    public void setContent(MessageContent msgContent) {
        // The cast is unchecked: any content other than a TextMessage throws ClassCastException
        // here.
        final TextMessage msg = (TextMessage) msgContent;
        if (msg.getUserInfo() == null) {
            // With no user info, the portrait image and its click listener are left as they were.
            username.setText(": ");
        } else {
            username.setText(msg.getUserInfo().getName() + ": ");
            //头像
            ImageLoader.getInstance().display(pic, msg.getUserInfo().getPortraitUri().toString());
            // The user id is parsed when the portrait is tapped, not now, so a non-numeric id
            // throws NumberFormatException at click time.
            pic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DidaLoginUtils.gotoContactDetailActivity(mContext, Long.parseLong(msg.getUserInfo().getUserId()));
                }
            });
        }

        // The time label is shown only when this extra is more than 300 seconds after the extra
        // of the text message above it. The first message and shorter gaps hide info_text.
        info_text.setVisibility(View.GONE);
        if(msg.getExtra()!=null) {
            // A previous message of another type, or no previous message, counts as having no
            // extra, which keeps the label hidden. Example: a gap of 301 seconds shows this
            // message's extra as the label, while exactly 300 keeps it hidden.
            String previousExtra = previousContent instanceof TextMessage ? ((TextMessage) previousContent).getExtra() : null;
            if(previousExtra!=null) {
                if(DidaTimeUtils.getDateBetweenSeconds(previousExtra, msg.getExtra())>300) {
                    info_text.setVisibility(View.VISIBLE);
                    info_text.setText(msg.getExtra());
                }
            }
        }
        else {
            info_text.setVisibility(View.GONE);
        }

        // The body is set on every call, whatever the label decision was.
        msgText.setText(EmojiManager.parse(msg.getContent(), msgText.getTextSize()));
    }


}
