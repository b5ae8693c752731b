package com.lannovik.dida.droid.thirdplatform.rongcloud.controller;

import android.content.Context;
import android.widget.RelativeLayout;

import io.rong.imlib.model.MessageContent;

/**
 * Base for views that render one chat message; subclasses fill their widgets in setContent.
 */
abstract public class BaseMsgView extends RelativeLayout {

    protected Context mContext;
    /** The nearest message above this one in its list that the same view class draws, or null. */
    protected MessageContent previousContent;

    public BaseMsgView(Context context) {

        super(context);
        mContext = context;
    }


    public abstract void setContent(MessageContent msgContent);

}
