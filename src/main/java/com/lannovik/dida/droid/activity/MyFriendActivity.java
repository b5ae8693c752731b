/*
 * Shows the friend list returned by the Me API, fetched page by page with the token from
 * DidaLoginUtils and appended to MyFriendListAdapter. onCreate loads page 1 behind a waiting
 * dialog. After that, idle scrolling onto the footer requests the next page, and pull-to-refresh
 * clears the adapter and reloads page 1; neither of these shows the dialog. The isFetching and
 * isLastPage flags are shared by the Retrofit callbacks and the scroll and refresh handlers, and
 * keep loads from overlapping or going past the end. updateListInfo turns that state into the
 * footer text or the empty-state view.
 */
package com.lannovik.dida.droid.activity;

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
import com.lannovik.dida.droid.adapter.MyFriendListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Friend;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFriendActivity extends DidaBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

	private ListView friendList;
	private TextView tvBack;
	private TextView tvAddFriend;
	private View llNoData;

	/**
	 * Footer row holding tvListInfo, which shows the loading or error line under the list.
	 */
	private View footerView;

	/**
	 * One dialog reused across loads: created on first use, shown again afterwards.
	 */
	private Dialog waitingDlg;

	/**
	 * Adapter position of the last visible row, footer included, cached by onScroll for
	 * onScrollStateChanged.
	 */
	private int visibleLastIndex;
	/**
	 * Total friend count reported by the server, not the number of rows loaded so far.
	 */
	private int totalItemCount;
	private boolean isLastPage = false;
	/**
	 * Set only for dialog-less loads, so it guards the scroll and refresh paths but not the first
	 * load from onCreate.
	 */
	private boolean isFetching = false;
	private MyFriendListAdapter friendListAdapter;




	private TextView tvListInfo;
	private SwipeRefreshLayout srlList;
	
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

		friendListAdapter = new MyFriendListAdapter(this, R.layout.list_item_myfriend);
		
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		// Added before setAdapter, which older Android versions require for footer views.
		friendList.addFooterView(footerView);
		friendList.setAdapter(friendListAdapter);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		llNoData = findViewById(R.id.llNoData);

		srlList = (SwipeRefreshLayout)findViewById(R.id.srlList);
		srlList.setOnRefreshListener(this);
		getFriendList(1,true);
	}
	
	/**
	 * With showDialog true, this shows or reuses the waiting dialog and leaves isFetching alone.
	 * With false, it sets isFetching and shows the fetching text in the footer. Both callbacks
	 * read the same final showDialog, so each undoes exactly the mode its request started before
	 * updating the footer.
	 */
	private void getFriendList(final int page,final boolean showDialog) {
		if (showDialog) {
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			} else {
				waitingDlg.show();
			}
		} else {
			isFetching = true;
			updateListInfo(null);
		}
		MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken(this));
		// Asks for the given page at 10 items per page; onScrollStateChanged divides by the same
		// 10 to pick the next page.
		api.getFriendList(2,page, 10, new Callback<ResponseGetFriends>() {
			@Override
			public void failure(RetrofitError error) {
				if (showDialog) {
					if (waitingDlg != null && waitingDlg.isShowing()) {
						waitingDlg.dismiss();
					}
				} else {
					isFetching = false;
					srlList.setRefreshing(false);
				}
				updateListInfo(error);
			}

			@Override
			public void success(ResponseGetFriends friends, Response response) {
				if (showDialog) {
					if (waitingDlg != null && waitingDlg.isShowing()) {
						waitingDlg.dismiss();
					}
				} else {
					isFetching = false;
					srlList.setRefreshing(false);
				}
				totalItemCount = friends.getTotalItems();
				List<Friend> newList = friends.getItems();
				friendListAdapter.addListData(newList);
				// Example: the server reports 23 friends. After page 2 the adapter holds 20, so
				// isLastPage is false. Page 3 adds 3 rows, 23 <= 23, and further scroll loads
				// stop.
				isLastPage = totalItemCount <= friendListAdapter.getCount() ? true : false;
				updateListInfo(null);
			}
		});

	}

	/**
	 * 更新列表底部状态信息
	 */
	private void updateListInfo(RetrofitError error) {
		//正在获取数据
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (error != null) {
			//获取数据出错
			tvListInfo.setVisibility(View.VISIBLE);
			String showErrMsg = DidaDialogUtils.getConnectionErrorMsg(App.getInstance().getContext(), error);
			tvListInfo.setText(showErrMsg);
		} else {
			//加载完毕
			if (isLastPage) {
				tvListInfo.setVisibility(View.GONE);
				// The empty-state view appears only when the server reports zero friends; a full,
				// non-empty list hides both it and the footer text.
				if (totalItemCount <= 0) {
					tvListInfo.setVisibility(View.GONE);
					llNoData.setVisibility(View.VISIBLE);
				} else {
					llNoData.setVisibility(View.GONE);
					tvListInfo.setVisibility(View.GONE);
				}
			}else{
				tvListInfo.setVisibility(View.GONE);
				llNoData.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Headers are subtracted, so tapping the footer, whose position equals the item count,
		// fails the upper bound and opens nothing.
		int realPosition =  position - friendList.getHeaderViewsCount();
		if(friendListAdapter != null && realPosition >=0 && realPosition<=friendListAdapter.getCount() - 1) {
			Friend friend = friendListAdapter.getItem(position);
			if(friend != null){
				//点击好友列表项查看通讯录详情
				DidaLoginUtils.gotoContactDetailActivity(this,friend.getId());
			}
		}
	}
	//当你拉到最后几行时，就会加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 friends, no headers and one footer, this is 10, the footer's own position, so a
		// load starts only once the footer is on screen.
		int lastIndex = friendListAdapter.getCount()-1 + friendList.getHeaderViewsCount() + friendList.getFooterViewsCount();
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& (visibleLastIndex == lastIndex)
				&& !isFetching) {
			if(isLastPage){
				Toast.makeText(this, R.string.msg_friend_load_full, Toast.LENGTH_SHORT).show();
			}else{
				// Next page from the rows held at 10 per page: 20 rows give page 3.
				int requestPage = (friendListAdapter.getCount()/10) + 1;
				getFriendList(requestPage,false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScrollStateChanged gets no positions, so the last visible index is kept here for it.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvBack:
			finish();
			break;
		case R.id.tv_add_friend:
			//添加好友
			UmengManager.getInstance().customEvent(MyFriendActivity.this, "my_friend_list_add");
			Intent intent = new Intent(this , AddFriendActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull during a scroll load only stops the spinner, so the adapter isn't cleared while
		// that load is still appending to it.
		if (isFetching) {
			srlList.setRefreshing(false);
		} else {
			clearList();
			getFriendList(1,false);
		}
	}

	private void clearList(){
		friendListAdapter.clear();
		isLastPage = false;
		// Reset so an index left from the old, longer list can't match the new list's last
		// position.
		visibleLastIndex = 0;
		tvListInfo.setVisibility(View.GONE);
		llNoData.setVisibility(View.GONE);
	}
}
