/*
 * Shows the signed-in user's system notifications in a pull-to-refresh list that loads ten items
 * per page as the user scrolls to the bottom. onCreateView wires the list, footer and listeners,
 * registers on the EventBus and loads page 1. fetchNotifications appends each response to the
 * adapter and recomputes isLastPage from the server's total. The scroll callbacks use
 * visibleLastIndex and isFetching to decide when to ask for the next page, and updateListInfo
 * drives the footer text. An UpdateNotificationEvent changes a matching item's state in place, and
 * onDestroyView undoes the EventBus registration made in onCreateView.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.adapter.NotificationListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Notification;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.UpdateNotificationEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.rest.model.ResponseGetAllNotifications;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 系统消息列表页面.
 */
public class FragmentNotification extends DidaBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private SwipeRefreshLayout srlList;
    private ListView lvNotifcation;
    // 分页相关
    private boolean isLastPage = false;
    /**
     * Adapter position of the last row on screen, counting header and footer rows. onScroll writes
     * it and onScrollStateChanged compares it with the footer's position to detect reaching the
     * end.
     */
    private int visibleLastIndex;
    /**
     * True while a page request is in flight. It blocks refresh and further page loads, so two
     * overlapping responses can't both be appended.
     */
    private boolean isFetching = false;
    /**
     * Total item count reported by the server in the last successful response. updateListInfo
     * treats zero as an empty list.
     */
    private int totalItemCount;
    private NotificationListAdapter adapter;
    // 提示信息
    private View footerView;
    private TextView tvListInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_notification, container, false);
        srlList = (SwipeRefreshLayout) page.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);
        lvNotifcation = (ListView) page.findViewById(R.id.lvNotifcation);
        adapter = new NotificationListAdapter(getActivity());
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        lvNotifcation.addFooterView(footerView);
        lvNotifcation.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvNotifcation.setOnScrollListener(this);
        lvNotifcation.setOnItemClickListener(this);

        // Pairs with the unregister in onDestroyView; while registered, onEventMainThread receives
        // UpdateNotificationEvent.
        EventBus.getDefault().register(this);

        fetchUnreadNotificationNo();
        // Only the first page is loaded here; later pages come from onScrollStateChanged.
        fetchNotifications(1);
        return page;
    }

    /* 获取未读消息数量 */
    private void fetchUnreadNotificationNo() {
        User user = CacheFacade.getCurrentUser(getActivity());
        // Skips the request when no user is cached, because the API service is built from the
        // user's token.
        if (null != user) {
            MessageApiService api = RestClient.getMessageApiService(user.getToken());
            api.getUnreadNotificationNumber(new Callback<ResponseGetActorNotifications>() {
                @Override
                public void failure(RetrofitError error) {
                }

                @Override
                public void success(ResponseGetActorNotifications response, Response response2) {
                    FragmentMessage parentFragment = (FragmentMessage) getParentFragment();
                }
            });
        }
    }

    /* 获取系统消息列表 */
    private void fetchNotifications(final int requestPage) {
        User user = CacheFacade.getCurrentUser(getActivity());
        // Without a cached user no request is made, and only the refresh spinner is stopped.
        if (null == user) {
            srlList.setRefreshing(false);
        } else {
            // isFetching is set before updateListInfo so that the footer shows the fetching
            // message.
            isFetching = true;
            updateListInfo(null);
            MessageApiService api = RestClient.getMessageApiService(user.getToken());
            // Page size 10 must match the divisor in onScrollStateChanged that derives the next
            // page number.
            api.getAllNotifications(requestPage, 10, new Callback<ResponseGetAllNotifications>() {
                @Override
                public void failure(RetrofitError error) {
                    // On failure the list keeps its items, the footer shows the error text and a
                    // connection alert appears.
                    srlList.setRefreshing(false);
                    isFetching = false;
                    updateListInfo(error);
                    DidaDialogUtils.showConnectionErrorAlert(getActivity(), error);
                }

                @Override
                public void success(ResponseGetAllNotifications response, Response response2) {
                    srlList.setRefreshing(false);
                    isFetching = false;
                    totalItemCount = response.getTotalItems();
                    List<Notification> notificationList = response.getItems();
                    // Pages are appended, so the adapter count is the number loaded so far. For
                    // example, with a total of 23, pages 1 and 2 give 20 < 23 (not last); after
                    // page 3, 23 <= 23 marks the last page.
                    adapter.appendListData(notificationList);
                    isLastPage = totalItemCount <= adapter.getCount();
                    updateListInfo(null);
                }
            });
        }
    }

    /* 刷新回调事件 */
    @Override
    public void onRefresh() {
        // A refresh during a request only dismisses the spinner, so the pending response isn't
        // mixed into a freshly cleared list.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // The list is cleared before requesting page 1, so the response replaces the old items
            // instead of extending them.
            clearList();
            fetchNotifications(1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Adapter position of the footer row: the items plus header and footer views, minus one.
        // For example, 10 items, no headers and one footer give 10.
        int lastIndex = adapter.getCount() - 1
                + lvNotifcation.getHeaderViewsCount()
                + lvNotifcation.getFooterViewsCount();

        // The next page loads only once scrolling has stopped with the footer as the last visible
        // row and no request pending.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_notification_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Page number derived from the items already loaded at 10 per page; for example,
                // 20 items give page 3.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchNotifications(requestPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Last visible row in adapter positions, header and footer rows included.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /* 清空分页相关信息 */
    private void clearList() {
        // Resets paging state; totalItemCount is left for the next response to overwrite.
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /* 更新列表底部的提示信息 */
    private void updateListInfo(RetrofitError error) {
        // A fetch in progress takes precedence over an error, and an error over the end-of-list
        // state.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else {
            if (isLastPage) {
                tvListInfo.setVisibility(View.VISIBLE);
                if (totalItemCount <= 0) {
                    tvListInfo.setText(R.string.msg_list_emtpy);
                } else {
                    tvListInfo.setText(R.string.msg_timeline_list_fetched);
                    tvListInfo.setVisibility(View.GONE);
                }
            }
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes header rows to get an item index. The range check ignores the footer row and any
        // other position outside the items.
        int realPosition = position - lvNotifcation.getHeaderViewsCount();
        if (null != adapter && realPosition >= 0
                && realPosition <= adapter.getCount() - 1) {
            Notification notification = (Notification) adapter.getItem(position);
            if (notification != null) {
                Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
                // The detail screen receives the actor id and name under these extra keys.
                intent.putExtra("param_actor_id", notification.getActorId());
                intent.putExtra("param_actor_name", notification.getActorName());
                startActivity(intent);
            }
        }

    }

    /**
     * 消息列表消息点击事件状态变化
     */
    public void onEventMainThread(UpdateNotificationEvent event) {
        // Items are matched by actor id against the event's id. Each match gets the new state, the
        // list is redrawn and the unread count is requested again.
        List<Notification> list = adapter.getNotificationList();
        if (list != null && event != null) {
            if(list.size() > 0) {
                for(int i = 0; i < list.size(); i++) {
                    if(list.get(i) != null) {
                        if(event.getUnreadNotificationId() == list.get(i).getActorId()) {
                            list.get(i).setState(event.getState());
                            adapter.notifyDataSetInvalidated();
                            fetchUnreadNotificationNo();
                        }
                    }

                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView, so events stop arriving once the view is
        // gone.
        EventBus.getDefault().unregister(this);
    }
}
