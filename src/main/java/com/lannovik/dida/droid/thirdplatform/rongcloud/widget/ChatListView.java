/*
 * A ListView subclass that only forwards the XML-inflation constructor, adding no behavior.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ChatListView extends ListView {

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
