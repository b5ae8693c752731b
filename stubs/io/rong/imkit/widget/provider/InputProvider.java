/*
 * Stand-in for the RongCloud IM kit's input plugin base (io.rong.imkit.widget.provider.InputProvider).
 * ConversationFragment shows one button per ExtendProvider registered for the conversation type
 * (RongIM.resetInputExtensionProvider); before a click it attaches the provider to itself and the
 * open conversation, so getCurrentConversation/getCurrentFragment/startActivityForResult work,
 * and it routes the activity result back to onActivityResult.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.DispatchResultFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public abstract class InputProvider {

    private final RongContext context;
    private Conversation currentConversation;
    private DispatchResultFragment currentFragment;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    /** The conversation the plugin is used in, or null before it is attached. */
    public Conversation getCurrentConversation() {
        return currentConversation;
    }

    /** The conversation screen's fragment, or null before it is attached. */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** Called by the conversation screen when it shows this plugin. */
    public void onAttached(DispatchResultFragment fragment, Conversation conversation) {
        this.currentFragment = fragment;
        this.currentConversation = conversation;
    }

    /** Called by the conversation screen when it goes away. */
    public void onDetached() {
        this.currentFragment = null;
    }

    /** Starts an activity whose result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        DispatchResultFragment fragment = currentFragment;
        if (fragment == null) {
            Log.w("InputProvider", getClass().getSimpleName() + " is not attached to a conversation screen");
            return;
        }
        fragment.startActivityForResult(this, intent, requestCode);
    }

    /** The result of an activity started through startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sends content into the current conversation; callback may be null. */
    protected void sendToCurrentConversation(MessageContent content, RongIMClient.SendMessageCallback callback) {
        Conversation conversation = currentConversation;
        RongIM im = RongIM.getInstance();
        if (conversation == null || im == null) {
            Log.w("InputProvider", "no conversation to send into");
            return;
        }
        im.sendMessage(conversation.getConversationType(), conversation.getTargetId(), content, null, null, callback);
    }

    /**
     * A plugin shown as a button below the input box.
     */
    public static abstract class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
