/*
 * Keeps only the latest count a child page reports; each call replaces the earlier value.
 */
package com.lannovik.dida.droid.ui.fragment;

import com.lannovik.dida.droid.app.DidaBaseFragment;

/**
 * 消息页：通知列表的父Fragment，记录子页面上报的动态通知未读数
 */
public class FragmentMessage extends DidaBaseFragment {

    private int dynamicNotificationNo;

    public void updateDynamicNotificationNo(int number) {
        dynamicNotificationNo = number;
    }
}
