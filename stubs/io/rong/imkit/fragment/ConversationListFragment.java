/*
 * Stand-in for the RongCloud IM kit's conversation list fragment
 * (io.rong.imkit.fragment.ConversationListFragment). It shows the current user's stored
 * conversations as a plain list (title, unread count, latest message), following the in-process
 * hub; a tap opens the conversation through RongIM.startConversation, a long tap offers removal.
 * As with a ListFragment, a view with the id android:id/empty placed beside the list in the host
 * layout is shown instead of the list while there are no conversations.
 */
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.InProcessHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's list also shows each conversation's portrait and time. This stub shows only the title
 * with the unread count and the latest message summary.
 */
public class ConversationListFragment extends DispatchResultFragment
        implements InProcessHub.BoxListener, RongContext.InfoListener {

    private ListView listView;
    private final List<Conversation> items = new ArrayList<>();
    private ListAdapter adapter;
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = items.get(position);
                RongIM im = RongIM.getInstance();
                if (im != null && getActivity() != null) {
                    im.startConversation(getActivity(), c.getConversationType(), c.getTargetId(),
                            RongContext.getConversationTitle(c.getConversationType(), c.getTargetId()));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Conversation c = items.get(position);
                if (getActivity() == null) {
                    return false;
                }
                // The only action offered here is removal. The kit's long-press dialog also offers
                // pinning the conversation to the top.
                new AlertDialog.Builder(getActivity())
                        .setMessage("删除会话")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RongIMClient.getInstance().removeConversation(c.getConversationType(), c.getTargetId());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            }
        });
        return listView;
    }

    /** The list shows every stored conversation whatever the Uri says. */
    @Override
    protected void initFragment(Uri uri) {
        load();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View host = getView() == null ? null : (View) getView().getParent();
        View empty = host == null ? null : host.findViewById(android.R.id.empty);
        if (empty != null) {
            listView.setEmptyView(empty);
        }
    }

    private void load() {
        if (adapter == null) {
            return;
        }
        items.clear();
        items.addAll(RongIMClient.getInstance().getConversationList());
        adapter.notifyDataSetChanged();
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
    public void onBoxChanged(String userId, Conversation.ConversationType type, String targetId) {
        if (!userId.equals(RongIMClient.getInstance().getCurrentUserId())) {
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

    private class ListAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row;
            TextView title;
            TextView summary;
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
                title = (TextView) row.getChildAt(0);
                summary = (TextView) row.getChildAt(1);
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                title = new TextView(context);
                summary = new TextView(context);
                row.addView(title);
                row.addView(summary);
            }
            Conversation c = items.get(position);
            String name = RongContext.getConversationTitle(c.getConversationType(), c.getTargetId());
            int unread = c.getUnreadMessageCount();
            title.setText(unread > 0 ? name + " (" + unread + ")" : name);
            summary.setText(RongContext.getContentSummary(c.getLatestMessage()));
            return row;
        }
    }
}
