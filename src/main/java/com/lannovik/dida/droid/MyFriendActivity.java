/*
 * Shows the user's friends in pages of ten, appending each page to the adapter as the user scrolls
 * to the footer. getFriendList marks a fetch as running and asks for a page; on success it stores
 * the server total and decides whether this was the last page. updateListInfo then turns those
 * fields into the footer text or the no-data view. Tapping a friend opens ContactActivity with the
 * friend's id, and the header buttons close the page or open AddFriendActivity.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.MyFriendListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Friend;
import com.lannovik.dida.droid.rest.model.ResponseGetFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity handles its own scroll, item-click and button-click callbacks, so the list state
 * fields are shared by all of them.
 */
public class MyFriendActivity extends DidaBaseActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,View.OnClickListener{

    private ListView friendList;
    private MyFriendListAdapter friendListAdapter;
    private View footerView;
    private TextView tvListInfo;
    private View llNoData;
    private TextView tvAddFriend;
    private TextView tvBack;
    /**
     * Becomes true once the adapter holds at least the server total; a scroll to the bottom then
     * shows a toast instead of fetching.
     */
    private boolean isLastPage = false;
    /**
     * True from the start of a request until either callback runs; it blocks further scroll
     * paging.
     */
    private boolean isFetching = false;
    /**
     * Server-reported total of friends; zero or less on the last page shows llNoData.
     */
    private int totalItemCount;
    /**
     * Set in onScroll, including header and footer rows, and compared with the footer's position.
     */
    private int visibleLastIndex; //滚动位置的最后一个
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend);

        tvBack = (TextView)findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        tvAddFriend = (TextView)findViewById(R.id.tv_add_friend);
        tvAddFriend.setOnClickListener(this);

        friendList = (ListView) findViewById(R.id.lv_myfriend);
        friendList.setOnScrollListener(this);
        friendList.setOnItemClickListener(this);
        // 初始化好友列表
        friendListAdapter = new MyFriendListAdapter(this);

        footerView = View.inflate(MyFriendActivity.this, R.layout.list_footer_general, null);
        // Added before setAdapter, which older ListView implementations require.
        friendList.addFooterView(footerView);
        friendList.setAdapter(friendListAdapter);
        // The footer's text view shows the loading or error message below the list.
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        llNoData = findViewById(R.id.llNoData);

        // Requests the first page as soon as the views exist.
        getFriendList(1);
    }

    private void getFriendList(int page) {
        // Unlike the circle list, no location or user is needed, so the request always starts
        // here.
        isFetching = true;
        updateListInfo(null);
        MeApiService apiService = RestClient.getMeApiService(DidaLoginUtils.getToken(this));
        // The page size of 10 must match the divisor used in onScrollStateChanged to work out the
        // next page.
        apiService.getFriendList(2, page, 10, new Callback<ResponseGetFriends>() {
            @Override
            public void failure(RetrofitError error) {
                // Leaves the adapter and isLastPage as they were, so scrolling to the bottom again
                // retries the same page.
                isFetching = false;
                updateListInfo(error);
                Logger.e(error.toString());
            }

            @Override
            public void success(ResponseGetFriends responseGetFriends, Response response) {
                isFetching = false;
                totalItemCount = responseGetFriends.getTotalItems();
                List<Friend> newList = responseGetFriends.getItems();
                // Appends, so the list grows by one page per successful call.
                friendListAdapter.appendListData(newList);
                // Example: a total of 12 with 10 items held keeps paging; after page 2 the adapter
                // holds 12 and this becomes the last page.
                if (totalItemCount > friendListAdapter.getCount()) {
                    isLastPage = false;
                } else {
                    isLastPage = true;
                }
                updateListInfo(null);
            }
        });
    }

    /**
     * Decides the footer state in order: loading, then error, then last page (showing llNoData
     * only when the total is zero or less), otherwise everything hidden.
     */
    private void updateListInfo(RetrofitError retrofitError) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (retrofitError != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(App.getInstance().getContext(), retrofitError));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.GONE);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int realPosition = position - friendList.getHeaderViewsCount();
        // A footer tap gives realPosition equal to the item count and is ignored by this range
        // check.
        if (friendListAdapter != null && realPosition >= 0 && realPosition <= friendListAdapter.getCount() - 1) {
            Friend friend = (Friend) friendListAdapter.getItem(position);
            if (friend != null) {
                Intent i = new Intent(this, ContactActivity.class);
                // ContactActivity receives the friend's id under "param_contact_id".
                i.putExtra("param_contact_id", friend.getId());
                startActivity(i);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row: 10 items, no header and one footer give 10.
        int lastIndex = friendListAdapter.getCount() - 1 + friendList.getHeaderViewsCount() + friendList.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(MyFriendActivity.this, R.string.msg_friend_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Integer division: 10 items ask for page 2, 20 ask for page 3.
                int requestPage = friendListAdapter.getCount() / 10 + 1;
                getFriendList(requestPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter hides the field, which stays unchanged here.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvBack:
                finish();
                break;
            case R.id.tv_add_friend:
                // 加为好友
                Intent intent = new Intent(MyFriendActivity.this,AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }
}
