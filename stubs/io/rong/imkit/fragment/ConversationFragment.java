/*
 * Stand-in for the RongCloud IM kit's chat screen fragment (io.rong.imkit.fragment.ConversationFragment).
 * Hosted by the app's conversation activity, it reads the conversation Uri
 * (rong://<package>/conversation/<type>?targetId=<id>&title=<title>), shows the current user's
 * stored messages of that conversation as a plain list (items with a registered template are
 * drawn by it), the input plugins registered for the type, and a text box that sends TextMessages.
 * The list follows the in-process hub: new and removed messages show at once. Typing "@" in a group
 * asks the app's RongIM.MentionedInputListener for its member picker and puts the picked name after
 * the "@".
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything is drawn in code as one list, a row of plugin buttons and a text row. The kit's
 * fragment instead inflates its own layouts, and its input area also offers emoji and voice input,
 * which this stub lacks.
 */
public class ConversationFragment extends DispatchResultFragment
        implements InProcessHub.BoxListener, RongContext.InfoListener {

    private static final String TAG = "ConversationFragment";
    /** Request code of the app's member picker (plugins use their own codes). */
    private static final int REQUEST_MENTION = 0xFF40;

    private Conversation conversation;
    private ListView listView;
    private EditText input;
    private LinearLayout pluginBar;
    private final List<UIMessage> items = new ArrayList<>();
    private MessageAdapter adapter;
    private final List<InputProvider.ExtendProvider> plugins = new ArrayList<>();
    private boolean resumed;
    /** Where the picked name goes: just after the "@" typed last, or -1. */
    private int mentionAt = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setDivider(null);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMessageClick(view, position, false);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onMessageClick(view, position, true);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        HorizontalScrollView pluginScroll = new HorizontalScrollView(context);
        pluginBar = new LinearLayout(context);
        pluginBar.setOrientation(LinearLayout.HORIZONTAL);
        pluginScroll.addView(pluginBar);
        root.addView(pluginScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@') {
                    onMentionTyped(start + 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    protected void initFragment(Uri uri) {
        Conversation.ConversationType type = Conversation.ConversationType.fromName(uri.getLastPathSegment());
        String targetId = uri.getQueryParameter("targetId");
        if (type == null || TextUtils.isEmpty(targetId)) {
            Log.w(TAG, "not a conversation uri: " + uri);
            return;
        }
        conversation = Conversation.obtain(type, targetId, uri.getQueryParameter("title"));
        String me = RongIMClient.getInstance().getCurrentUserId();
        if (me != null && (type == Conversation.ConversationType.GROUP || type == Conversation.ConversationType.DISCUSSION)) {
            InProcessHub.joinGroup(me, type, targetId);
        }
        showPlugins();
        load();
    }

    /** The conversation shown, or null before initFragment. */
    public Conversation getConversation() {
        return conversation;
    }

    private void showPlugins() {
        for (InputProvider.ExtendProvider p : plugins) {
            p.onDetached();
        }
        plugins.clear();
        if (pluginBar == null) {
            return;
        }
        pluginBar.removeAllViews();
        Context context = getActivity() != null ? getActivity() : pluginBar.getContext();
        for (final InputProvider.ExtendProvider provider : RongContext.getInputProviders(conversation.getConversationType())) {
            provider.onAttached(this, conversation);
            plugins.add(provider);
            Button button = new Button(context);
            button.setText(provider.obtainPluginTitle(context));
            try {
                Drawable icon = provider.obtainPluginDrawable(context);
                if (icon != null) {
                    button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "plugin icon missing for " + provider.getClass().getSimpleName(), e);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.onAttached(ConversationFragment.this, conversation);
                    provider.onPluginClick(v);
                }
            });
            pluginBar.addView(button);
        }
    }

    private void onMentionTyped(int position) {
        RongIM.MentionedInputListener listener = RongIM.getMentionedInputListener();
        Conversation c = conversation;
        if (listener == null || c == null || getActivity() == null
                || (c.getConversationType() != Conversation.ConversationType.GROUP
                && c.getConversationType() != Conversation.ConversationType.DISCUSSION)) {
            return;
        }
        Intent picker = listener.onMentionedInput(getActivity(), c.getConversationType(), c.getTargetId());
        if (picker != null) {
            mentionAt = position;
            startActivityForResult(picker, REQUEST_MENTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_MENTION) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        RongIM.MentionedInputListener listener = RongIM.getMentionedInputListener();
        String name = listener == null ? null : listener.onMentionResult(resultCode, data);
        int at = mentionAt;
        mentionAt = -1;
        if (name != null && input != null && at >= 0 && at <= input.getText().length()) {
            input.getText().insert(at, name + " ");
            input.setSelection(at + name.length() + 1);
        }
    }

    private void sendText() {
        if (conversation == null || input == null) {
            return;
        }
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        RongIM im = RongIM.getInstance();
        if (im == null) {
            Log.w(TAG, "RongIM.init was not called");
            return;
        }
        input.setText("");
        im.sendMessage(conversation.getConversationType(), conversation.getTargetId(), TextMessage.obtain(text),
                null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "发送失败: " + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Each change to the conversation rebuilds the whole list from the store. The kit's fragment
     * instead loads older history page by page as the user scrolls up.
     */
    private void load() {
        if (conversation == null || adapter == null) {
            return;
        }
        items.clear();
        for (Message m : RongIMClient.getInstance().getLatestMessages(conversation.getConversationType(),
                conversation.getTargetId(), 0)) {
            items.add(UIMessage.obtain(m));
        }
        adapter.notifyDataSetChanged();
        if (resumed) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversation.getConversationType(), conversation.getTargetId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        InProcessHub.addBoxListener(this);
        RongContext.addInfoListener(this);
        load();
    }

    @Override
    public void onPause() {
        resumed = false;
        InProcessHub.removeBoxListener(this);
        RongContext.removeInfoListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        for (InputProvider.ExtendProvider p : plugins) {
            p.onDetached();
        }
        plugins.clear();
        super.onDestroyView();
    }

    @Override
    public void onBoxChanged(String userId, Conversation.ConversationType type, String targetId) {
        final Conversation c = conversation;
        if (c == null || type != c.getConversationType() || !c.getTargetId().equals(targetId)
                || !userId.equals(RongIMClient.getInstance().getCurrentUserId())) {
            return;
        }
        RongIMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    load();
                }
            }
        });
    }

    @Override
    public void onInfoChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean onMessageClick(View view, int position, boolean longClick) {
        if (position < 0 || position >= items.size()) {
            return false;
        }
        UIMessage ui = items.get(position);
        IContainerItemProvider.MessageProvider<MessageContent> template =
                ui.getContent() == null ? null : RongContext.getMessageTemplate(ui.getContent().getClass());
        if (template != null) {
            if (longClick) {
                template.onItemLongClick(view, position, ui.getContent(), ui);
            } else {
                template.onItemClick(view, position, ui.getContent(), ui);
            }
            return true;
        }
        RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
        if (l == null) {
            return false;
        }
        return longClick ? l.onMessageLongClick(view.getContext(), view, ui.getMessage())
                : l.onMessageClick(view.getContext(), view, ui.getMessage());
    }

    /** Plain rows for contents without a template; template rows through the template. */
    private class MessageAdapter extends BaseAdapter {

        private final List<Class<?>> templateTypes = new ArrayList<>();

        MessageAdapter() {
            templateTypes.addAll(RongContext.getMessageTemplateTypes());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getMessageId();
        }

        @Override
        public int getViewTypeCount() {
            return 1 + templateTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            MessageContent content = items.get(position).getContent();
            if (content == null) {
                return 0;
            }
            for (int i = 0; i < templateTypes.size(); i++) {
                if (templateTypes.get(i).isInstance(content)) {
                    return i + 1;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UIMessage ui = items.get(position);
            UserInfo sender = RongContext.getUserInfo(ui.getSenderUserId());
            if (sender != null) {
                ui.setUserInfo(sender);
            }
            int viewType = getItemViewType(position);
            if (viewType > 0) {
                IContainerItemProvider.MessageProvider<MessageContent> template =
                        RongContext.getMessageTemplate(ui.getContent().getClass());
                View view = convertView != null ? convertView : template.newView(parent.getContext(), parent);
                template.bindView(view, position, ui.getContent(), ui);
                return view;
            }
            // Messages without a template get a bare TextView that reads "name: summary", with no
            // portrait or bubble. The kit draws every message with a portrait and a bubble.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad / 2, pad, pad / 2);
            MessageContent content = ui.getContent();
            if (content instanceof InformationNotificationMessage) {
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setTextColor(Color.GRAY);
                text.setText(RongContext.getContentSummary(content));
            } else {
                text.setGravity(ui.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
                text.setTextColor(Color.BLACK);
                UserInfo info = ui.getUserInfo();
                String name = info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : ui.getSenderUserId();
                text.setText(name + ": " + RongContext.getContentSummary(content));
            }
            return text;
        }
    }
}
