/*
 * Stand-in for the RongCloud IM kit's item template types (io.rong.imkit.widget.provider.IContainerItemProvider).
 * A MessageProvider, registered with RongIM.registerMessageTemplate and tagged with ProviderTag,
 * makes and fills the list item view for one content class in ConversationFragment, and gives the
 * one-line summary ConversationListFragment shows.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider<T> {

    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider<UIMessage> {

        /** Fills the item view made by newView for this message. */
        public abstract void bindView(View v, int position, T content, UIMessage message);

        /** The conversation list's one-line summary; null lets the list write its own. */
        public abstract Spannable getContentSummary(T data);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, T content, UIMessage message);

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage data) {
            bindView(v, position, (T) data.getContent(), data);
        }
    }
}
