/*
 * Shows the signed-in user's dynamic notifications in a list that grows by pages of ten as the
 * user scrolls to the bottom, and starts over on pull-to-refresh. fetchDynamicNotification appends
 * each page to the adapter. The shared flags isFetching and isLastPage, plus totalItemCount from
 * the latest response, decide both whether another page may be requested and what the footer text
 * says. onScroll records the last visible position, and onScrollStateChanged compares it with the
 * end of the list once scrolling stops. On pause, loaded items still in state 1 are sent back with
 * state 0, and a successful reply is posted on the event bus.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.ui.fragment.FragmentMessage;
import com.lannovik.dida.droid.adapter.DynamicNotificationListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.DynamicNotification;
import com.lannovik.dida.droid.eventbus.UpdateNotificationEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChangeNotficationState;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamicNotification;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentDynamicNotification extends DidaBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private View page;
    private SwipeRefreshLayout srlList;
    private ListView lvDynamicNotifcation;
    private DynamicNotificationListAdapter adapter;
    private TextView tvListInfo;
    private View footerView;
    /**
     * Becomes true once the adapter holds at least as many rows as the server's reported total; it
     * blocks further page requests and switches the footer to the end-of-list or empty message.
     */
    private boolean isLastPage = false;
    /**
     * True while a page request is outstanding; it keeps onRefresh and the scroll handler from
     * starting a second request.
     */
    private boolean isFetching = false;
    /**
     * Position of the last row on screen, written by onScroll and compared in
     * onScrollStateChanged; header and footer views count as positions.
     */
    private int visibleLastIndex;
    /**
     * Total reported by the most recent page response; zero or less makes the footer show the
     * empty message.
     */
    private int totalItemCount;
    private Dialog waitingDlg;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        page = inflater.inflate(R.layout.fragment_dynamic_notification, container, false);
        // The page is inflated first because initView looks up its views inside it.
        initView(inflater);
        // Only a signed-in user gets the first page requested; otherwise no request is made.
        if (DidaLoginUtils.isLogin()) {
            fetchDynamicNotification(1);
        }
        return page;
    }

    private void initView(LayoutInflater inflater) {
        this.srlList = (SwipeRefreshLayout) page.findViewById(R.id.srlList);
        this.lvDynamicNotifcation = (ListView) page.findViewById(R.id.lvDynamicNotifcation);
        this.adapter = new DynamicNotificationListAdapter(getActivity(), R.layout.list_item_dynamic_notification);

        // The footer is added before setAdapter, which older Android releases require for ListView
        // footers.
        this.footerView = inflater.inflate(R.layout.list_footer_general, null);
        this.lvDynamicNotifcation.addFooterView(this.footerView);
        this.lvDynamicNotifcation.setAdapter(this.adapter);
        this.tvListInfo = (TextView) this.footerView.findViewById(R.id.tvListInfo);

        this.srlList.setOnRefreshListener(this);
        this.lvDynamicNotifcation.setOnScrollListener(this);
    }

    /**
     * Asks for the unread count and hands its event total to the parent fragment; the cast needs
     * this fragment to be nested in a FragmentMessage, and errors are ignored.
     */
    private void fetchUnreadDynamicNotificationNo() {
        String token = DidaLoginUtils.getToken();
        MessageApiService api = RestClient.getMessageApiService(token);
        api.getUnreadNotificationNumber()
                .compose(RxJavaHelper.<ResponseGetActorNotifications>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetActorNotifications>(getActivity()) {
            @Override
            public void onSuccess(ResponseGetActorNotifications response) {
                FragmentMessage main = (FragmentMessage) getParentFragment();
                main.updateDynamicNotificationNo(response.getEventTotalCnt());
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Requests one 1-based page of ten and appends it to whatever the adapter already holds, so a
     * refresh has to clear the list first.
     */
    private void fetchDynamicNotification(final int page) {
        this.isFetching = true;
        // isFetching is already true here, so the footer switches to the loading message.
        updateListInfo(null);
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getHeadlineNotification(page, 10)
                .compose(RxJavaHelper.<ResponseGetDynamicNotification>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetDynamicNotification>(getActivity()) {
            @Override
            public void onSuccess(ResponseGetDynamicNotification responseGetDynamicNotification) {
                isFetching = false;
                srlList.setRefreshing(false);
                totalItemCount = responseGetDynamicNotification.getTotalItems();
                ArrayList<DynamicNotification> list = responseGetDynamicNotification.getItems();
                adapter.appendListData(list);
                // Example: the server reports 23; after pages 1 and 2 the adapter holds 20, so
                // more may load; after page 3 it holds 23 and isLastPage becomes true.
                isLastPage = totalItemCount <= adapter.getCount();
                updateListInfo(null);
            }

            @Override
            public void onError(Throwable retrofitError) {
                isFetching = false;
                srlList.setRefreshing(false);
                updateListInfo(retrofitError);
            }
        });
    }

    /**
     * Picks the footer text in priority order: loading, then the connection error, then end of
     * list (empty message when the total is zero or less), otherwise hidden.
     */
    private void updateListInfo(Throwable error) {
        if (isFetching) {
            this.tvListInfo.setVisibility(View.VISIBLE);
            this.tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            this.tvListInfo.setVisibility(View.VISIBLE);
            this.tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else if (this.isLastPage) {
            this.tvListInfo.setVisibility(View.VISIBLE);
            if (this.totalItemCount <= 0){
                this.tvListInfo.setText(R.string.msg_dynamic_list_emtpy);
            } else {
                this.tvListInfo.setText(R.string.msg_timeline_list_fetched);
                this.tvListInfo.setVisibility(View.GONE);
            }
        } else {
            this.tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a running request is dropped and its spinner stopped, so a new first
        // page is never appended alongside the running page.
        if (isFetching) {
            srlList.setRefreshing(false);
            return;
        }
        // The list is cleared before page 1 because fetched pages are appended.
        clearList();
        fetchDynamicNotification(1);
    }

    private void clearList() {
        // Null empties the adapter; visibleLastIndex is reset so a stale position can't match the
        // end of the new list.
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        this.tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 20 rows, no header and the one footer, lastIndex is 20, the footer's
        // position.
        int lastIndex = adapter.getCount() - 1
                + lvDynamicNotifcation.getHeaderViewsCount()
                + lvDynamicNotifcation.getFooterViewsCount();

        // More is loaded only once scrolling has stopped with that position visible and no request
        // running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_dynamic_notification_load_full, Toast.LENGTH_SHORT).show();
                return;
            }
            // Next page from the rows held, counting ten per page: 20 rows gives page 3.
            int requestPage = adapter.getCount() / 10 + 1;
            fetchDynamicNotification(requestPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Counts header and footer views the same way lastIndex does, so the two can be compared
        // directly.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onPause() {
        // 更新消息没有阅读,若是已读更新状态
        if (DidaLoginUtils.isLogin()) {
            // Every loaded notification is checked; those in state 1 are collected and reported
            // with state 0 in a single request.
            List<DynamicNotification> list = adapter.getAll();
            if (list != null) {
                RequestChangeNotficationState request = new RequestChangeNotficationState();
                // 设置已读状态
                request.setState(0);
                for (DynamicNotification dynamicNotification : list) {
                    if (dynamicNotification.getState()==1)
                    request.addNotificationId(dynamicNotification.getId());
                }
                // No request is sent when no item was in state 1.
                if (request.getNotificationId()!=null&&request.getNotificationId().size()>0){
                    MessageApiService notificaitonApi = RestClient.getMessageApiService(DidaLoginUtils.getToken());
                    notificaitonApi.updateNotificationState(request)
                            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                        @Override
                        public void onSuccess(Result<String> response) {
                            // Bus listeners learn that notification states changed; on failure
                            // nothing is posted and the local rows keep their old state.
                            UpdateNotificationEvent event=new UpdateNotificationEvent();
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });
                }
            }
        }
        // The state request is started before the superclass pause runs.
        super.onPause();
    }
}
