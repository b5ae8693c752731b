/*
 * Shows a paged, pull-to-refresh list of headline items for the content id passed in the launching
 * intent, and opens a detail screen when an item is tapped. getData requests pages of 10 items,
 * and its main-thread callback either replaces or extends the adapter and then updates isLastPage.
 * onScroll records the last visible index, and onScrollStateChanged uses it when scrolling stops
 * to request the next page. The isFetching flag is shared by the refresh path and the scroll path
 * so that only one request is in flight at a time.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.ui.headline.VideoAdapter;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

public class TopicListActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener {

    private static final String CONTENT_ID = "content_id";
    private SwipeRefreshLayout srl;
    private ListView lv;
    private BaseListAdapter adapter;
    private int visibleLastIndex;
    private int totalItemCount;
    private String beginTimeString;
    private int contentId;
    private boolean isLastPage = false;
    private boolean isFetching = false;
    private int endPage;
    private long videoTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_topic_list);
        // When the extra is absent this defaults to 0, and the value is sent unchanged with every
        // page request.
        contentId = getIntent().getIntExtra(CONTENT_ID, 0);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl_video);
        lv = (ListView) findViewById(R.id.lv_video);

    	// This one adapter instance lives for the whole screen; page 1 clears it and later pages
    	// append to it.
    	adapter = new VideoAdapter(TopicListActivity.this, -1);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);

        getData(1, null, null);

    }

    private void getData(final int page, String beginTime, String cacheTime) {
        // The flag is set before the request starts, so onRefresh and onScrollStateChanged skip
        // new loads until onSuccess or onError clears it.
        isFetching = true;
		HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getRecommendDetails(contentId, page, 10)
                .compose(RxJavaHelper.observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadLine>(this) {
            @Override
            public void onSuccess(ResponseHeadLine responseHeadLine) {
                // Page 1 replaces the current list, while any other page is appended after the
                // items already shown.
                if (page == 1)
                    adapter.clear();

                isFetching = false;
                srl.setRefreshing(false);
				totalItemCount = responseHeadLine.getTotalItems();
                beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                adapter.addListData(responseHeadLine.getItems());
				// For example, with a total of 25, after page 2 the count is 20 so more remain;
				// after page 3 the count is 25 and loading stops.
				isLastPage = totalItemCount > adapter.getCount() ? false : true;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                isFetching = false;
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, HeadLineDetailActivity.class);
        // The position indexes the adapter directly, which matches because this screen adds no
        // header views.
        HeadLine headLine = (HeadLine) adapter.getItem(position);
        boolean isYouku = false;
        // Only video items whose source matches "youku" in any letter case are flagged as video
        // for the detail screen.
        if (headLine.getContentType() == HeadLine.CONTENT_TYPE_VIDEO
                && headLine.getSource().equalsIgnoreCase("youku")) {
            isYouku = true;
        }
        intent.putExtra("detail_id", headLine.getId());
        intent.putExtra("detail_title", headLine.getContent().getTitle());
        intent.putExtra("detail_is_video", isYouku);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // A load is already pending, so the spinner is simply dismissed and that pending request
        // continues.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // 重置参数
            // 清空数据
            // 默认第一页
            isLastPage = false;
            // The scroll position is reset so a stale last-visible index cannot trigger a page
            // load right after the list is replaced.
            visibleLastIndex = 0;
            getData(1, null, beginTimeString);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        int itemsLastIndex = adapter.getCount() - 1;
        // Header and footer counts are added because the index from onScroll counts every ListView
        // row; with 10 items and none of either, lastIndex is 9.
        int lastIndex = itemsLastIndex + lv.getHeaderViewsCount()
                + lv.getFooterViewsCount();

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching && !isLastPage) {
            // The page number is derived from the count at 10 items per page, the same size
            // getData requests; 20 loaded items gives page 3.
            int requestPage = adapter.getCount() / 10 + 1;
            endPage = requestPage;
            getData(endPage, beginTimeString, null);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // This is a ListView row index that includes header rows, which is why
        // onScrollStateChanged compares it against a last index that counts them.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //调用系统的分享控件后回到以后需要回调
        TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        // The base class receives the result after both share managers have handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
