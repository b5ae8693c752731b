/*
 * Draws one message row as a single centred TextView, styled once in the constructor; setContent
 * only swaps its text. Notice text goes through EmojiManager.parse so emoji come out scaled to the
 * text size. Any other content type blanks the row, which keeps a recycled row from showing stale
 * text.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.EmojiManager;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

/**
 * Renders an information notice in the chat list ("xx 加入了聊天室", the stream's ads): one line of
 * small grey text centred in the row. Other content types leave the view empty.
 */
public class InfoMsgView extends BaseMsgView {

    private final TextView infoText;

    public InfoMsgView(Context context) {
        super(context);
        infoText = new TextView(context);
        infoText.setGravity(Gravity.CENTER);
        infoText.setTextColor(Color.GRAY);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // 6dp in pixels for this display; the horizontal padding is twice this (12dp) and the
        // vertical padding is 6dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        infoText.setPadding(padding * 2, padding, padding * 2, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        addView(infoText, params);
    }

    @Override
    public void setContent(MessageContent msgContent) {
        if (msgContent instanceof InformationNotificationMessage) {
            String message = ((InformationNotificationMessage) msgContent).getMessage();
            // getTextSize is in pixels, the unit parse expects, so 12sp text gets emoji 1.25 times
            // as large.
            infoText.setText(EmojiManager.parse(message, infoText.getTextSize()));
        } else {
            infoText.setText("");
        }
    }
}
