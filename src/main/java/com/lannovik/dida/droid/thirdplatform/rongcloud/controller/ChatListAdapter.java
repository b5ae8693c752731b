package com.lannovik.dida.droid.thirdplatform.rongcloud.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;

import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The live chat list in portrait: each message is drawn by the view class RCManager registered
 * for its content type (TextMsgView for text, InfoMsgView for notices). Messages of a type with no
 * registered view are not added.
 */
public class ChatListAdapter extends BaseAdapter {

    /** Recycling keeps apart at most this many message view classes. */
    private static final int MAX_VIEW_TYPES = 8;

    private final List<MessageContent> msgList = new ArrayList<MessageContent>();
    private final List<Class<? extends BaseMsgView>> viewTypes = new ArrayList<Class<? extends BaseMsgView>>();

    /**
     * Appends a message; call notifyDataSetChanged afterwards.
     */
    public void addMessage(MessageContent msg) {
        if (msg == null) {
            return;
        }
        Class<? extends BaseMsgView> viewClass = getViewClass(msg);
        if (viewClass == null) {
            return;
        }
        if (!viewTypes.contains(viewClass)) {
            viewTypes.add(viewClass);
        }
        msgList.add(msg);
    }

    /**
     * The view class that draws this content; subclasses may choose their own.
     */
    protected Class<? extends BaseMsgView> getViewClass(MessageContent msg) {
        return RCManager.getRegisterMessageView(msg.getClass());
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public MessageContent getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One recycling type per message view class, in the order the classes were first seen.
     */
    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPES;
    }

    @Override
    public int getItemViewType(int position) {
        int index = viewTypes.indexOf(getViewClass(msgList.get(position)));
        return index < 0 || index >= getViewTypeCount() ? IGNORE_ITEM_VIEW_TYPE : index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageContent content = msgList.get(position);
        Class<? extends BaseMsgView> viewClass = getViewClass(content);
        BaseMsgView msgView;
        if (convertView != null && viewClass != null && convertView.getClass() == viewClass) {
            msgView = (BaseMsgView) convertView;
        } else {
            msgView = newMsgView(viewClass, parent);
        }
        msgView.previousContent = null;
        for (int i = position - 1; i >= 0 && msgView.previousContent == null; i--) {
            if (getViewClass(msgList.get(i)) == viewClass) {
                msgView.previousContent = msgList.get(i);
            }
        }
        msgView.setContent(content);
        return msgView;
    }

    private static BaseMsgView newMsgView(Class<? extends BaseMsgView> viewClass, ViewGroup parent) {
        try {
            Constructor<? extends BaseMsgView> constructor = viewClass.getConstructor(android.content.Context.class);
            return constructor.newInstance(parent.getContext());
        } catch (Exception e) {
            throw new IllegalStateException("cannot create message view " + viewClass, e);
        }
    }
}
