/*
 * Shows a paged list of notifications from one actor. They are loaded ten at a time from the
 * message API into NotificationDetailListAdapter. onCreate reads the actor id and name from the
 * intent, then loads page 1. Pull-to-refresh clears the list and reloads page 1, and stopping a
 * scroll at the footer asks for the next page. isFetching, isLastPage and totalItemCount are
 * shared by the Retrofit callbacks, the scroll listener and updateListInfo, which sets the footer
 * text. On pause, loaded notifications still in state 1 are sent back as state 0, and a success
 * posts an UpdateNotificationEvent on the default EventBus.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.NotificationDetailListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.eventbus.UpdateNotificationEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.NotificationDetail;
import com.lannovik.dida.droid.rest.model.RequestChangeNotficationState;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationDetailActivity extends DidaBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    public static final String PARAM_ACTOR_ID = "param_actor_id";
    public static final String PARAM_ACTOR_NAME = "param_actor_name";
    private ActionBar actionBar;
    /**
     * Set after each response: true once the adapter holds at least the server's total. While
     * true, reaching the bottom shows a toast instead of requesting a page.
     */
    private boolean isLastPage = false;
    /**
     * True while a page request is in flight, so refresh and scroll cannot start a second request
     * at the same time.
     */
    private boolean isFetching = false;
    private SwipeRefreshLayout srlList;
    private ListView lvNotifcation;
    private NotificationDetailListAdapter adapter;
    private TextView tvListInfo;
    private View footerView;
    /**
     * Index of the last visible row, counting header and footer rows. onScroll writes it and
     * onScrollStateChanged compares it with the footer position.
     */
    private int visibleLastIndex;
    /**
     * Total reported by the server for this actor. onScroll's parameter of the same name shadows
     * it, so only the success callback writes this field.
     */
    private int totalItemCount;
    private String actorName;
    /**
     * -1 when the intent has no actor id; it is passed unchanged to getActorNotifications.
     */
    private long actorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // actionBar must be assigned before initData, which sets its title from the actor name.
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_notification_detail);
        // The views and the actor id must exist before the first fetch, because fetchNotifications
        // uses srlList, adapter and actorId.
        initView();
        initData();
        fetchNotifications(1);
    }

    private void initView() {
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);
        lvNotifcation = (ListView) findViewById(R.id.lvNotifcation);
        adapter = new NotificationDetailListAdapter(this);
        // The footer is inflated without a parent. It is added before setAdapter, which older
        // ListView versions require, and it hosts tvListInfo.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_general, null);
        lvNotifcation.addFooterView(footerView);
        lvNotifcation.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvNotifcation.setOnScrollListener(this);
    }

    private void initData() {
        actorId = -1;
        actorName = "";
        if (getIntent() != null) {
            if (getIntent().hasExtra(PARAM_ACTOR_ID)) {
                actorId = getIntent().getLongExtra(PARAM_ACTOR_ID, -1);
            }
            if (getIntent().hasExtra(PARAM_ACTOR_NAME)) {
                actorName = getIntent().getStringExtra(PARAM_ACTOR_NAME);
            }
            // The title is set only when an intent exists; with no name extra it is the empty
            // string.
            actionBar.setTitle(actorName);
        }
    }

    private void fetchNotifications(int page) {
        User user = CacheFacade.getCurrentUser(this);
        // With no cached user nothing is requested and isFetching stays false; only the refresh
        // spinner is stopped.
        if (user == null) {
            srlList.setRefreshing(false);
        } else {
            isFetching = true;
            // isFetching is already true here, so the footer shows the fetching message.
            updateListInfo(null);
            MessageApiService api = RestClient.getMessageApiService(user.getToken());
            // Page size 10 must match the divisor in onScrollStateChanged that turns the item
            // count into the next page number.
            api.getActorNotifications(actorId, page, 10,
                    new Callback<ResponseGetActorNotifications>() {
                        @Override
                        public void failure(RetrofitError error) {
                            srlList.setRefreshing(false);
                            isFetching = false;
                            updateListInfo(error);
                            DidaDialogUtils.showConnectionErrorAlert(NotificationDetailActivity.this, error);
                        }

                        @Override
                        public void success(ResponseGetActorNotifications response, Response resp) {
                            srlList.setRefreshing(false);
                            isFetching = false;
                            totalItemCount = response.getTotalItems();
                            List<NotificationDetail> notificationList = response.getItems();
                            // New items are appended, never replaced, so a refresh depends on
                            // clearList having emptied the adapter first.
                            adapter.appendListData(notificationList);
                            // With a total of 25, after two pages 25 > 20 keeps paging open. After
                            // the third page 25 > 25 fails, so isLastPage becomes true.
                            if (totalItemCount > adapter.getCount()) {
                                isLastPage = false;
                            } else {
                                isLastPage = true;
                            }
                            updateListInfo(null);
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a fetch is dropped and only its spinner stopped, so the list cannot be
        // cleared while a pending response is about to append to it.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchNotifications(1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This is the footer row's position: with 20 items, no header and one footer, 20 - 1 + 0 +
        // 1 gives 20.
        int lastIndex = adapter.getCount() - 1 + lvNotifcation.getHeaderViewsCount()
                + lvNotifcation.getFooterViewsCount();
        // A load starts only when scrolling has stopped, the footer is the last visible row and no
        // request is pending.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_notification_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // pages hold 10 items each
                int requestPage = adapter.getCount() / 10 + 1;
                // With 20 items loaded, 20 / 10 + 1 requests page 3.
                fetchNotifications(requestPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible row 12 with 9 rows visible gives 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Empties the adapter and resets the paging state so page 1 can be loaded again. Zeroing
     * visibleLastIndex stops the old bottom position from matching the footer.
     */
    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Picks the footer text in priority order: fetching, then error, then end of list, otherwise
     * hidden. A finished list with a total of 0 or less shows the empty message; a finished
     * non-empty list leaves the footer hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            if (totalItemCount <= 0) {
                tvListInfo.setText(R.string.msg_list_emtpy);
            } else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Marking is skipped without a cached user, because the API client is built from that
        // user's token.
        if (CacheFacade.getCurrentUser(this) != null) {
            List<NotificationDetail> list = adapter.getNotificationList();
            if (list != null) {
                final RequestChangeNotficationState request = new RequestChangeNotficationState();
                // mark the unread (state 1) notifications as read (state 0)
                request.setState(0);
                // Only notifications on pages already loaded are checked; those in state 1 have
                // their ids collected.
                for (NotificationDetail notificationDetail : list) {
                    if (notificationDetail.getState() == 1) {
                        request.addNotificationId(notificationDetail.getId());
                    }
                }
                // No request is sent when nothing loaded is unread.
                if (request.getNotificationId() != null && request.getNotificationId().size() > 0) {
                    MessageApiService notificaitonApi = RestClient.getMessageApiService(CacheFacade
                            .getCurrentUser(this).getToken());

                    notificaitonApi.updateNotificationState(request, new Callback<Response>() {
                        // Failures are ignored, so no event is posted.
                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(Response arg0, Response arg1) {
                            // Subscribers learn that this actor's notifications are now state 0.
                            // The actor id is carried in the unread-notification-id field.
                            UpdateNotificationEvent event = new UpdateNotificationEvent();
                            event.setUnreadNotificationId(actorId);
                            event.setState(0);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }
        }
        // The update call is asynchronous, so its callback may run after this activity has paused.
        super.onPause();
    }

}
