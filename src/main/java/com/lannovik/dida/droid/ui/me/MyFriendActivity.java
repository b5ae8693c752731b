/*
 * Lists the user's contacts page by page, with a footer line that shows while more data is loading
 * and an empty-state view when there are no contacts. The first load in onCreate shows a blocking
 * waiting dialog. Later loads, started by scrolling to the bottom or by pull-to-refresh, set
 * isFetching and show the footer text instead. getFriendList makes every fetch, and updateListInfo
 * turns the shared isFetching, isLastPage and totalItemCount state into footer and empty-view
 * visibility. Tapping a contact opens its detail page, and the header buttons either close the
 * screen or open the add-friend screen.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.AddFriendActivity;
import com.lannovik.dida.droid.adapter.MyFriendListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Friend;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetFriends;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

/** 我的联系人 */
public class MyFriendActivity extends DidaBaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView friendList; // 好友列表
    private MyFriendListAdapter friendListAdapter; // 好友列表适配器

    private int visibleLastIndex; // 最后可见列表项
    private int totalItemCount; // 总数据条数
    private boolean isLastPage = false; // 是否是最后一页数据
    private boolean isFetching = false; // 是否正在获取数据
    private SwipeRefreshLayout srlList; // 下拉刷新视图
    private TextView tvListInfo; // 列表底部信息显示：提示加载数据、提示列表已经到达末尾
    private View llNoData; // 列表为空时显示
    /**
     * Created on the first dialog load and shown again on later ones.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);
        TextView tvBack = (TextView)findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        TextView tvAddFriend = (TextView)findViewById(R.id.tv_add_friend);
        tvAddFriend.setOnClickListener(this);

        friendList = (ListView) findViewById(R.id.lv_myfriend);
        friendList.setOnScrollListener(this);
        friendList.setOnItemClickListener(this);
        friendListAdapter = new MyFriendListAdapter(this, R.layout.list_item_myfriend); //好友列表
        // The footer is added before setAdapter. It counts in getFooterViewsCount, so the bottom
        // check in onScrollStateChanged treats the footer row as the last row.
        View footerView = View.inflate(this, R.layout.list_footer_general, null);
        friendList.addFooterView(footerView);
        friendList.setAdapter(friendListAdapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        llNoData = findViewById(R.id.llNoData); // 没有联系人时显示
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        // The initial load uses the dialog rather than the footer, so isFetching stays false while
        // it runs.
        getFriendList(1, true);
    }

    /**
     * 获取好友列表
     * @param requestPage 请求页
     * @param showDialog 是否使用对话框显示
     */
    private void getFriendList(final int requestPage, final boolean showDialog) {
        // Dialog mode leaves isFetching as it is; list mode sets it first so that updateListInfo
        // shows the loading footer.
        if (showDialog) { // 对话框
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }
        } else { // 列表
            isFetching = true;
            updateListInfo();
        }

        // The first argument, 2, is passed as it stands; the page size of ten matches the divisor
        // used in onScrollStateChanged.
        RestClient.getMeApiService(DidaLoginUtils.getToken()).getFriendList(2, requestPage, 10)
                .compose(RxJavaHelper.<ResponseGetFriends>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetFriends>(this) {
                    @Override
                    public void onSuccess(ResponseGetFriends responseFriends) {
                        if (showDialog) {
                            // The dialog is dismissed only while the activity is still alive and
                            // the dialog is showing, because the response can arrive after the
                            // user has left.
                            if (!isFinishing() && waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                        totalItemCount = responseFriends.getTotalItems(); // 总条数
                        List<Friend> newList = responseFriends.getItems();
                        // New items are always appended; a refresh empties the adapter beforehand
                        // through clearList.
                        friendListAdapter.addListData(newList);
                        // Uses the same last-page rule as the follow list. A total of 0 with an
                        // empty adapter sets isLastPage to true, and updateListInfo then shows the
                        // empty-state view.
                        isLastPage = !(totalItemCount > friendListAdapter.getCount());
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
                        }
                        // isLastPage keeps its old value on error, so the footer and the empty
                        // view show the state from before the failed call.
                        updateListInfo();
                    }
                });
    }

    /** 更新列表底部信息（正在获取数据 或者 已经到底） */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE); // 正在获取数据
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.GONE);
                tvListInfo.setVisibility(View.GONE); // 已经到底
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted and positions outside the adapter are rejected, which also
        // ignores taps on the footer. With 20 items and no headers, the footer sits at position 20
        // and fails the range check.
        int realPosition = position - friendList.getHeaderViewsCount();
        if (friendListAdapter != null && realPosition >= 0 && realPosition <= friendListAdapter.getCount() - 1) {
            Friend friend = friendListAdapter.getItem(position);
            if (friend != null) {
                DidaLoginUtils.gotoContactDetailActivity(this, friend.getId()); // 跳转到联系人详情
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动到底部自动获取更多数据
        int lastItemIndex = friendListAdapter.getCount() - 1 + friendList.getHeaderViewsCount()
                + friendList.getFooterViewsCount();
        // lastItemIndex counts the footer: 20 contacts, no headers and one footer give 20, which
        // is reached only when the footer row is on screen. More data loads only when scrolling
        // stops there and no list-mode fetch is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastItemIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_friend_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Ten items per page, so 20 loaded contacts requests page 3.
                int requestPage = (friendListAdapter.getCount() / 10) + 1;
                getFriendList(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position of the last visible row, counting header and footer rows.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
            break;
            case R.id.tv_add_friend: // 添加新朋友
                // Records an analytics event before opening the add-friend screen.
                UmengManager.getInstance().customEvent(this, "my_friend_list_add");
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                break;
            default:
        }
    }

    @Override
    public void onRefresh() {
        // A refresh during a list-mode fetch is ignored, and its spinner is stopped.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // The list is emptied before the request goes out, so the rows disappear at once
            // rather than when the new data returns.
            clearList();
            getFriendList(1, false);
        }
    }

    /** 清空列表 */
    private void clearList() {
        friendListAdapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
        llNoData.setVisibility(View.GONE);
    }
}
