/*
 * Searches people by name as the user types and shows the matches in a paged list. Each edit
 * cancels any pending search message, bumps searchSeq and clears the list. For non-empty text it
 * also posts a message that SearchHandler turns into a first-page request 100 ms later. A response
 * whose captured sequence no longer matches searchSeq is dropped, so only the latest query fills
 * the list. Scrolling to the footer requests the next 10-item page, and updateListInfo keeps the
 * footer in step with isFetching, isLastPage and any error. Tapping anyone other than the current
 * user opens their contact screen.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.SearchFriendListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.NearbyPerson;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 找朋友搜索界面 删除字符时直接把显示的列表数据删除 可以设置预置搜索
 * 
 * 
 */
public class SearchFriendActivity extends DidaBaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		TextWatcher {
	/**
	 * What-code of the delayed message that afterTextChanged posts and SearchHandler turns into a
	 * search.
	 */
	private static final int MSG_SEARCH_FRIENDS = 1002;
	public static final String PARAM_SEARCH_NAME = "param_search_name";
	private ListView lvFriendList; // 待搜索的人员列表

	private TextView tvListInfo; // 列表底部信息，分别在加载更多、全部加载完成、数据空的时候进行文字提示。
	private View footerView; // 控件组件View
	private SearchFriendListAdapter adapter;

	private EditText etSearchFriend;
	private Handler handler = new SearchHandler(this);
	private int totalItemCount; // 服务器上总记录数，用于判断列表是否全部加载完毕。
	private boolean isLastPage = false; // 请求完成后，判断是否还有下一页。直接由总记录数和已显示记录数相比较得出
	private boolean isFetching = false; // 加载开关标志，用于判断是否已经在下载数据。比如用户快速向下滚动列表的时候，下载多线程问题。
	private int visibleLastIndex; // 控制不停更新列表最后一个记录的序号。用于在滚动过程中，动态显示列表的“加载更多”字样
	private int searchSeq; // Bumped on every text edit; responses for an older value are ignored.

	/**
	 * Holds the activity through a WeakReference, so a delayed message does not keep a finished
	 * activity alive. If the activity has been collected, the message is ignored.
	 */
	private static class SearchHandler extends Handler {
		private WeakReference<SearchFriendActivity> activityRef;

		SearchHandler(SearchFriendActivity activity) {
			activityRef = new WeakReference<SearchFriendActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SEARCH_FRIENDS:
				SearchFriendActivity activity = (SearchFriendActivity) activityRef
						.get();
				if (activity != null) {
					// Always page 1, because every edit starts a new result list.
					activity.fetchSearchFriend(1);
				}
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 设置actionbar，标题旁的”回退”图标
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.str_search_friend_title);

		setContentView(R.layout.activity_search_friend);
		initView();
		initData();
	}

	/**
	 * 绑定控件
	 */
	private void initView() {
		// 获取等待更新列表元素
		etSearchFriend = (EditText) findViewById(R.id.etSearchFriend);
		lvFriendList = (ListView) findViewById(R.id.lvFriendList);

		// 生成listview,底部状态文字
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		lvFriendList.addFooterView(footerView);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		adapter = new SearchFriendListAdapter(this);
		lvFriendList.setAdapter(adapter);
		lvFriendList.setOnItemClickListener(this);
		lvFriendList.setOnScrollListener(this);

		etSearchFriend.addTextChangedListener(this);
	}

	/**
	 * 预置值设定
	 */
	private void initData() {
		// 获取搜索信息预置值
		String searchName = getIntent().getStringExtra(
				PARAM_SEARCH_NAME);
		// setText fires afterTextChanged, so a prefilled name schedules its own search. Moving the
		// selection afterwards puts the cursor at the end of the text.
		etSearchFriend.setText(searchName);
		if (searchName != null) {
			etSearchFriend.setSelection(searchName.length());
		}
	}

	/**
	 * 搜索朋友
	 * 
	 * @param page
	 */
	private void fetchSearchFriend(int page) {

		// 获取APPTOKEN
		MeApiService meApiService = (MeApiService) RestClient
				.getMeApiService(CacheFacade.getCurrentUser(
						SearchFriendActivity.this).getToken());
		isFetching = true;
		updateListInfo(null);

		String keyString = etSearchFriend.getText().toString();
		// Captured so the callbacks can tell whether the text changed while the request was out.
		final int requestSeq = searchSeq;

		// A page size of 10 matches the divisor in onScrollStateChanged, so the next page number
		// computed there lines up with the server's pages.
		meApiService.searchFriendByName(keyString, page, 10,
				new Callback<ResponseNearbyFriends>() {

					@Override
					public void failure(RetrofitError error) {
						// A newer edit has replaced this query. afterTextChanged already reset
						// isFetching and the list, so this response must leave them alone.
						if (requestSeq != searchSeq) {
							return;
						}
						isFetching = false;
						updateListInfo(error);
					}

					@Override
					public void success(ResponseNearbyFriends response,
							Response resp) {
						if (requestSeq != searchSeq) {
							return;
						}
						isFetching = false;

						// 数据设定
						totalItemCount = response.getTotalItems();
						List<NearbyPerson> list = response.getItems();
						adapter.appendListData(list);

						// With a total of 12, the first page of 10 leaves isLastPage false. After
						// the second page, 12 are held and it becomes true.
						if (totalItemCount > adapter.getCount()) {
							isLastPage = false;
						} else {
							isLastPage = true;
						}
						updateListInfo(null);

					}
				});
	}

	/**
	 * 更新 listview的加载结果，包括"正在下载", "没有更多"，"下载失败"等字样
	 * 
	 * @param error
	 */
	private void updateListInfo(RetrofitError error) {
		if (isFetching) {
			// 显示"正在载入"
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (error != null) {
				// 显示错误信息
				tvListInfo.setVisibility(View.VISIBLE);
				tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this,
						error));
			} else {

				// 判断文字输入框是否为空
				if (etSearchFriend.getText() == null
						|| TextUtils.isEmpty(etSearchFriend.getText()
								.toString())) {
					adapter.setListData(null);
					tvListInfo.setVisibility(View.GONE);
					return;
				}

				if (isLastPage) {
					// Only an empty result shows the not-found text. A fully loaded, non-empty
					// list simply hides the footer.
					if (totalItemCount <= 0) {
						tvListInfo.setVisibility(View.VISIBLE);
						tvListInfo.setText(R.string.str_search_friend_none);
					} else {
						tvListInfo.setVisibility(View.GONE);
					}
				} else {
					tvListInfo.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去header数量，得到在adapter中的位置

		int positionInListView = position - lvFriendList.getHeaderViewsCount();

		if (adapter != null && positionInListView >= 0
				&& positionInListView <= adapter.getCount() - 1) {

			NearbyPerson person = (NearbyPerson) adapter
					.getItem(positionInListView);

			// Opens the contact page unless the tapped person is the signed-in user. When no user
			// is cached, any person opens.
			if (person != null
					&& (CacheFacade.getCurrentUser(this) == null || CacheFacade
							.getCurrentUser(this).getUserId().longValue() != person
							.getId())) {
				// 切换到对方的详细信息页面
				Intent intent = new Intent(SearchFriendActivity.this,
						ContactActivity.class);
				intent.putExtra("param_contact_id", person.getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Removes a queued search and invalidates any in-flight response. Clearing isFetching lets
		// the new query's request start even if an older one has not answered.
		handler.removeMessages(MSG_SEARCH_FRIENDS);
		searchSeq++;
		isFetching = false;

		adapter.setListData(null);

		if (TextUtils.isEmpty(etSearchFriend.getText())) {
			updateListInfo(null);
		} else {
			// Each edit restarts the 100 ms delay, so keystrokes that come faster than that send a
			// single request after the last one.
			handler.sendEmptyMessageDelayed(MSG_SEARCH_FRIENDS, 100);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Footer-inclusive last position. For example, 10 people, no headers and one footer give
		// 10, which matches visibleLastIndex only when the footer is visible.
		int lastIndex = adapter.getCount() - 1
				+ lvFriendList.getHeaderViewsCount()
				+ lvFriendList.getFooterViewsCount();

		// 判断滚动到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isFetching == false) {

			if (isLastPage) {
				Toast.makeText(SearchFriendActivity.this,
						R.string.msg_friend_load_full, Toast.LENGTH_SHORT)
						.show();
			} else {
				// For example, 10 loaded people give 10 / 10 + 1 = 2, the next server page.
				int requestPage = adapter.getCount() / 10 + 1;

				fetchSearchFriend(requestPage);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 计算最后可见条目的索引
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a queued search so it does not fire after the screen leaves the foreground.
		handler.removeMessages(MSG_SEARCH_FRIENDS);
	}

}
