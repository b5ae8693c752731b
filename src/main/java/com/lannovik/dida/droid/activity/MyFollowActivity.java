/*
 * Shows headlines the user follows as a paged list, ten per page. onCreate and pull-to-refresh
 * both request page 1, and the success callback clears the adapter only when page 1 arrives, so
 * old rows stay visible until the new ones replace them. Stopping a scroll on the last row
 * requests the next page. isFetching prevents overlapping requests, and isLastPage comes from
 * comparing the loaded count with the server's total. Tapping a row opens the headline detail
 * screen with its id, title and a video flag.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.headline.HotAdapter;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFollowActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	private boolean isLastPage = false;
	private boolean isFetching = false;
	private ListView lv;
	private BaseListAdapter adapter;
	private SwipeRefreshLayout srl;
	private int visibleLastIndex;
	private int totalItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_follow);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		srl = (SwipeRefreshLayout) findViewById(R.id.srl_my_follow);
		lv = (ListView) findViewById(R.id.lv_my_follow);
		// 创建适配器
		adapter = new HotAdapter(this, -1,1);
		lv.setAdapter(adapter);
		// 监听列表项
		lv.setOnItemClickListener(this);
		// 监听列表滚动状态
		lv.setOnScrollListener(this);
		// 监听下拉刷新
		srl.setOnRefreshListener(this);
		getData(1);
	}

	/**
	 * Requests one 1-based page of ten followed headlines, with isFetching set until a callback
	 * clears it.
	 */
	private void getData(final int page) {
		isFetching = true;

		HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
		apiService.getMyFollowHeadline(page, 10, new retrofit.Callback<ResponseHeadLine>() {
			@Override
			public void success(ResponseHeadLine responseHeadLine, Response response) {
				// Clearing happens only after page 1 succeeds, so a failed refresh keeps the
				// current rows.
				if (page==1) {
					adapter.clear();
				}
				isFetching = false;
				// 结束刷新动画
				srl.setRefreshing(false);
			
				totalItemCount = responseHeadLine.getTotalItems();
				//给适配器赋值
				adapter.addListData(responseHeadLine.getItems());
				
				// 根据已加载条数和总条数判断是否是最后一页
				isLastPage = totalItemCount > adapter.getCount() ? false : true;

				Logger.i ( "获取成功：");
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// isLastPage is left unchanged, so reaching the bottom again retries the same
				// page.
				isFetching = false;
				// 结束刷新动画
				srl.setRefreshing(false);
				Logger.i( "错误是：" + retrofitError.getMessage()); 
			}
		});
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header count is subtracted so the position matches the adapter's own index.
		int imgPosition = position - lv.getHeaderViewsCount();
		Intent detailsIntent = new Intent(this, HeadLineDetailActivity.class);
		boolean videoType = false;
		HeadLine bodyPublishInfo = (HeadLine) adapter.getItem(imgPosition);
		// A row counts as video only when its content type is 1 and its source equals "youku",
		// ignoring case.
		if ((bodyPublishInfo.getContentType() == 1)&&bodyPublishInfo.getSource().equalsIgnoreCase("youku")) {
			videoType = true;
		}
		detailsIntent.putExtra("detail_id", bodyPublishInfo.getId());
		detailsIntent.putExtra("detail_title", bodyPublishInfo.getContent().getTitle());
		detailsIntent.putExtra("detail_is_video", videoType);
		startActivity(detailsIntent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 获取列表滑动最后一条索引
		int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
			if (isLastPage) {
				Toast.makeText(this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
			} else {
				// 加载下一页
				int nextPage = adapter.getCount() / 10 + 1;
				getData(nextPage);
			}
		}
	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The position of the last visible row, which onScrollStateChanged compares with
		// lastIndex.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onRefresh() {
		if (isFetching) {
			srl.setRefreshing(false);
		} else {
			// The adapter is not cleared here; the page-1 success callback does that once new data
			// arrives.
			isLastPage = false;
			visibleLastIndex = 0;

			getData(1);
		}
	}
}
