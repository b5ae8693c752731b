/*
 * Shows a paged list of notifications from one actor, whose id and name arrive as intent extras,
 * with pull-to-refresh and load-more when the list is scrolled to its end. fetchNotifications
 * requests a page of 10, appends it to the adapter and recomputes isLastPage from the server's
 * total. The same call also sends a mark-as-read request for the actor. The first load blocks
 * behind a waiting dialog; later loads instead set isFetching, which stops overlapping refresh and
 * load-more requests and drives the footer text. On pause, items still in state 1 are sent to the
 * server as state 0, and success posts an UpdateNotificationEvent.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.NotificationDetailListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.NotificationDetail;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.UpdateNotificationEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestActorId;
import com.lannovik.dida.droid.rest.model.RequestChangeNotficationState;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

public class NotificationDetailActivity extends DidaBaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    private static final String INVALID_ACTOR_NAME = null;
    /**
     * Default that getLongExtra returns when the extra holds no long; a value of -1 is reported as
     * a data error in initData.
     */
    private static final long INVALID_ACTOR_ID = -1;
    private ListView lvNotifcation;
    private ActionBar actionBar;
    /**
     * Adapter position of the last visible row, header and footer rows included; onScroll updates
     * it and onScrollStateChanged compares it with the last position.
     */
    private int visibleLastIndex = 0;
    /**
     * Server-reported total from the latest response, compared with the adapter count to derive
     * isLastPage.
     */
    private int totalItemCount;
    private NotificationDetailListAdapter adapter;
    /**
     * Set only by silent fetches; the dialog-backed first load leaves it false.
     */
    private boolean isFetching = false;
    private boolean isLastPage = false;
    private SwipeRefreshLayout srlList;
    private TextView tvListInfo;
    private Dialog waitingDlg;
    private long actorId;
    private String actorName;

    public final static String PARAM_ACTOR_ID = "param_actor_id";
    public final static String PARAM_ACTOR_NAME = "param_actor_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_notification_detail);
        initView();
        initData();
        // Initial load is page 1 behind the blocking dialog.
        fetchNotifications(1, true);
    }

    private void initView() {
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        lvNotifcation = (ListView) findViewById(R.id.lvNotifcation);
        adapter = new NotificationDetailListAdapter(this, R.layout.list_item_detail_notification);
        View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_general, null);
        // The footer is added before setAdapter, which older Android ListView versions require for
        // footers to appear.
        lvNotifcation.addFooterView(footerView);
        lvNotifcation.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvNotifcation.setOnScrollListener(this);
    }

    private void initData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(PARAM_ACTOR_ID)) {
                actorId = getIntent().getLongExtra(PARAM_ACTOR_ID, INVALID_ACTOR_ID);
            }
            if (getIntent().hasExtra(PARAM_ACTOR_NAME)) {
                actorName = getIntent().getStringExtra(PARAM_ACTOR_NAME);
            }
            if (actorId == INVALID_ACTOR_ID) {
                DidaDialogUtils.showAlert(this, R.string.str_data_error);
            } else {
                // The title is set only when a usable actor id was read.
                actionBar.setTitle(actorName);
            }
        }
    }

    /**
     * page is 1-based and each request asks for 10 items; showDialog chooses between the waiting
     * dialog and the isFetching/footer path.
     */
    private void fetchNotifications(int page, final boolean showDialog) {
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo();
        }

        //拉取列表数据
        MessageApiService api = RestClient.getMessageApiService(DidaLoginUtils.getToken());
        // Responses are observed on the main thread so the callbacks can update views and the
        // adapter directly.
        api.getActorNotifications(actorId, page, 10).compose(RxJavaHelper.<ResponseGetActorNotifications>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetActorNotifications>(this) {
                    @Override
                    public void onSuccess(ResponseGetActorNotifications response) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        totalItemCount = response.getTotalItems();
                        List<NotificationDetail> notificationList = response.getItems();
                        // Pages are appended; a pull-to-refresh empties the adapter first through
                        // clearList.
                        adapter.addListData(notificationList);
                        // Example: with a total of 25, two loaded pages give 20 < 25, so more
                        // pages remain; after the third page the count is 25 and the list counts
                        // as complete.
                        isLastPage = totalItemCount > adapter.getCount() ? false : true;
                        updateListInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                            updateListInfo();
                        }
                    }
                });


        //标记为已读
        RequestActorId requestActorId = new RequestActorId();
        requestActorId.setActorId(actorId);
        api.putNotificationUpdate(requestActorId).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while a silent fetch is running is dropped and its spinner
        // stopped, so two requests never append at once.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchNotifications(1, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts header and footer rows so the index lines up with visibleLastIndex; with 20
        // items, no header and one footer, lastIndex is 20, the footer's position.
        int lastIndex = adapter.getCount() - 1 + lvNotifcation.getHeaderViewsCount() + lvNotifcation.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_notification_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Assumes full pages of 10: 20 loaded items request page 3, and 25 items also give
                // 25 / 10 + 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchNotifications(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter shadows the field, so this callback never changes the
        // server total.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Resets the paging state so the next fetch starts from page 1 with an empty adapter.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * 更新列表底部的信息提示ui
     */
    private void updateListInfo() {
        // During a silent fetch the footer shows the fetching text; when no fetch is running, the
        // final statement leaves it hidden whatever text was set.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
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
    public void onPause() {
        //将NotificationDetail置为已读状态
        if(SPUtil.getObject("1019", User.class)!=null) {
            List<NotificationDetail> list = adapter.getAll();
            if (list != null) {
                RequestChangeNotficationState request = new RequestChangeNotficationState();
                // All collected ids are sent with target state 0; only items whose current state
                // is 1 are added.
                request.setState(0);

                for (NotificationDetail notificationDetail : list) {
                    if (notificationDetail.getState() == 1) {
                        request.addNotificationId(notificationDetail.getId());
                    }
                }

                // No request is made when no item was still in state 1.
                if (request.getNotificationId() != null && request.getNotificationId().size() > 0) {
                    MessageApiService notificaitonApi = RestClient.getMessageApiService(DidaLoginUtils.getToken());
                    notificaitonApi.updateNotificationState(request).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                            .subscribe(new RxSubscriber<Result<String>>(this) {
                                @Override
                                public void onSuccess(Result<String> stringResult) {
                                    // The event carries the actor id rather than individual
                                    // notification ids, together with state 0, for other
                                    // subscribers on the event bus.
                                    UpdateNotificationEvent event = new UpdateNotificationEvent();
                                    event.setUnreadNotificationId(actorId);
                                    event.setState(0);
                                    EventBus.getDefault().post(event);
                                }
                            });
                }
            }
        }
        // super.onPause runs after the request is subscribed; the success callback may arrive
        // after the activity has paused.
        super.onPause();
    }
}
