/*
 * Lets the user search circles by name and browse the matches in a paged list. A click on the
 * search icon stores the typed text in searchKey, clears the list and starts a request. Scrolling
 * to the footer while the list is idle asks for more. The Retrofit callback appends the items,
 * recomputes isLastPage from the server's total, and calls updateListInfo to set the footer text.
 * Both the click and the scroll paths check isFetching first, so a new request waits until the
 * previous one finishes, and tapping a row opens that circle's detail screen by id.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.CircleListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Circle;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleByName;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.KeyboardManager;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchCircleActivity extends DidaBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ListView lvCircle;
	private View footerView;
	private TextView tvListInfo;
	private EditText etSearchCircle;
	private ImageView ivSearchCircle;
	private ImageView ivSearchCircleBack;
	private CircleListAdapter adapter;

	private boolean isLastPage = false;// 请求完成后，判断是否还有下一页
	private boolean isFetching = false;
	/**
	 * Total reported by the server in the last successful response. It is compared with the
	 * adapter's count to decide isLastPage, and a value of zero or less selects the not-found
	 * text.
	 */
	private int totalItemCount;// 该列表总计条数

	// 用来做分页判断的变量
	private int visibleLastIndex; // 最后一个显示的item序号
	/**
	 * Last submitted query, null until the first search. onClick compares the box against it, so
	 * pressing search again with unchanged text sends no request.
	 */
	private String searchKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_circle);

		lvCircle = (ListView) findViewById(R.id.lv_circle);
		lvCircle.setOnScrollListener(this);
		lvCircle.setOnItemClickListener(this);
		adapter = new CircleListAdapter(this, true);

		// 生成listview最下方的提示, 载入中或没有更多
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		// The footer is added before setAdapter, the order older ListView versions require for
		// footer views. It carries the loading, error and not-found text.
		lvCircle.addFooterView(footerView);
		lvCircle.setAdapter(adapter);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		// 绑定搜索框内事件
		etSearchCircle = (EditText) findViewById(R.id.et_search_circle);
		ivSearchCircle = (ImageView) findViewById(R.id.iv_search_circle);
		ivSearchCircle.setOnClickListener(this);

		// 绑定返回按钮
		ivSearchCircleBack = (ImageView) findViewById(R.id.iv_search_circle_back);
		ivSearchCircleBack.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Circle circle = (Circle) adapter.getItem(position);
		if (circle != null) {
			Intent intent = new Intent(this, CircleDetailActivity.class);
			intent.putExtra("circle_id", circle.getId());
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position of the last row including the footer. With 10 circles, no headers and one
		// footer, lastIndex is 10, which is the footer's position, so the test below passes only
		// when the footer is on screen.
		int lastIndex = adapter.getCount() - 1
				+ lvCircle.getHeaderViewsCount()
				+ lvCircle.getFooterViewsCount();

		// 判断滚动到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex
				&& isFetching == false) {

			if (isLastPage) {
				Toast.makeText(this,
						R.string.msg_circle_load_full, Toast.LENGTH_SHORT)
						.show();
			} else {
				// Pages hold 10 items, so the next page follows from the loaded count: 20 circles
				// give 20 / 10 + 1 = 3.
				int requestPage = adapter.getCount() / 10 + 1;
				searchCircle(requestPage);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_circle_back:
			KeyboardManager.hideKeyboard(this, etSearchCircle);
			finish();
			break;

		case R.id.iv_search_circle:
			if (isFetching == false) {
				// Only a changed query starts a search. clearList resets the paging state before
				// the new first request goes out.
				if (!etSearchCircle.getText().toString().equals(searchKey)) {
					searchKey = etSearchCircle.getText().toString();
					clearList();
					searchCircle(10);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Empties the adapter and resets paging so the next response starts a fresh list. Zeroing
	 * visibleLastIndex stops a stale value from matching lastIndex on the next scroll check.
	 */
	private void clearList() {
		adapter.setListData(null);
		isLastPage = false;
		visibleLastIndex = 0;
		tvListInfo.setVisibility(View.GONE);
	}

	/**
	 * 搜索圈子
	 * 
	 * @param page
	 */
	private void searchCircle(int page) {
		// With a null or empty searchKey nothing is sent and isFetching stays false.
		if (TextUtils.isEmpty(searchKey) == false) {
			// Set before the request so the scroll and click handlers ignore new triggers, and so
			// updateListInfo shows the loading text.
			isFetching = true;
			updateListInfo(null);

			CircleApiService circleApiService = RestClient
					.getCircleApiService(DidaLoginUtils
							.getToken(SearchCircleActivity.this));

			circleApiService.getCircleByName(searchKey, 1,
					new retrofit.Callback<ResponseGetCircleByName>() {

						@Override
						public void success(
								ResponseGetCircleByName getCircleByName,
								Response response) {
							isFetching = false;

							totalItemCount = getCircleByName.getTotalItems();
							ArrayList<Circle> list = getCircleByName.getItems();
							adapter.appendListData(list);

							// With a total of 25, holding 20 items leaves more to load; once all
							// 25 are held, isLastPage becomes true and scrolling only shows the
							// toast.
							if (totalItemCount > adapter.getCount()) {
								isLastPage = false;
							} else {
								isLastPage = true;
							}

							updateListInfo(null);
						}

						@Override
						public void failure(RetrofitError error) {
							// Clearing the flag lets a later scroll to the footer retry. Items
							// already loaded stay in the list.
							isFetching = false;
							updateListInfo(error);
						}
					});
		}
	}

	/**
	 * 更新 footer info
	 * 
	 * @param error
	 */
	private void updateListInfo(RetrofitError error) {
		// Picks the footer state by priority: loading first, then a connection error message, then
		// the end-of-list state.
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
				if (isLastPage) {
					tvListInfo.setVisibility(View.VISIBLE);
					// At the last page, a zero total shows the not-found text. Otherwise the
					// footer ends up hidden.
					if (totalItemCount <= 0) {
						// 显示"没有找到圈子"
						tvListInfo.setText("没有找到圈子");
					} else {
						// 显示"没有更多圈子"
						tvListInfo.setText("没有更多圈子");
						tvListInfo.setVisibility(View.GONE);
					}
				} else {
					tvListInfo.setVisibility(View.GONE);
				}
			}
		}
	}
}
