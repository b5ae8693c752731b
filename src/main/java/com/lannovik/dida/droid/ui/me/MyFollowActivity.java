/*
 * Shows the signed-in user's followed headlines in a list that loads ten items per page. onCreate
 * wires the list, adapter and pull-to-refresh, then loads page 1 through getData, which is the
 * only path that fetches data. Scrolling to the bottom while idle asks for the next page, and
 * pull-to-refresh starts again from page 1. The fields isFetching, isLastPage and visibleLastIndex
 * are shared by the scroll callbacks and the network callbacks, which run on the main thread, and
 * they stop duplicate requests. Tapping a row opens the headline detail screen.
 */
package com.lannovik.dida.droid.ui.me;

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
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.ui.headline.HotAdapter;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

public class MyFollowActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView lv;
    private BaseListAdapter adapter;
    /**
     * Total count reported by the server in the latest response; it is compared with the adapter
     * size to set isLastPage.
     */
    private int totalItemCount;
    /**
     * Position of the last row on screen, written by onScroll and read by onScrollStateChanged.
     */
    private int visibleLastIndex;
    private boolean isLastPage = false;
    /**
     * True from the start of getData until its success or error callback; while set, both
     * load-more and refresh refuse to start another request.
     */
    private boolean isFetching = false;
    private SwipeRefreshLayout srl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl_my_follow);
        lv = (ListView) findViewById(R.id.lv_my_follow);
        adapter = new HotAdapter(this, -1, 1);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
        // The first load uses page 1, which also makes the success callback clear the adapter.
        getData(1);
    }

    /**
     * Requests one page of ten followed headlines with the current login token and delivers the
     * result on the main thread; page 1 replaces the list and any other page appends to it.
     */
    private void getData(final int page) {
        isFetching = true;
        RestClient.getHeadLineApiService(DidaLoginUtils.getToken())
                .getMyFollowHeadline(page, 10)
                .compose(RxJavaHelper.<ResponseHeadLine>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadLine>(this) {
                    @Override
                    public void onSuccess(ResponseHeadLine responseHeadLine) {
                        // The adapter is cleared only when the response arrives, so during a
                        // refresh the old rows stay visible until new ones replace them.
                        if (page == 1) {
                            adapter.clear();
                        }
                        isFetching = false;
                        srl.setRefreshing(false);
                        totalItemCount = responseHeadLine.getTotalItems();
                        adapter.addListData(responseHeadLine.getItems());
                        // The last page is reached once the adapter holds at least the server
                        // total. With a total of 23, two pages give 20 items, so more remain;
                        // after page 3 the count is 23 and isLastPage becomes true.
                        isLastPage = !(totalItemCount > adapter.getCount());
                        Logger.i("获取成功：");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber handles the error first, then the flags are reset so
                        // a later scroll or refresh can try again.
                        super.onError(e);
                        isFetching = false;
                        srl.setRefreshing(false);
                        Logger.i("错误是：" + e.getMessage());
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the list position into an adapter index by removing header rows.
        final int releasePosition = position - lv.getHeaderViewsCount();
        Intent intent = new Intent(this, HeadLineDetailActivity.class);
        HeadLine headLine = (HeadLine) adapter.getItem(releasePosition);
        // Only video items whose source matches this one literal, ignoring case, are flagged as
        // video for the detail screen.
        boolean isYouku = headLine.getContentType() == HeadLine.CONTENT_TYPE_VIDEO && headLine.getSource().equalsIgnoreCase("youku");
        intent.putExtra("detail_id", headLine.getId());
        intent.putExtra("detail_title", headLine.getContent().getTitle());
        intent.putExtra("detail_is_video", isYouku);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the final list row, counting header and footer rows; 20 items with no headers
        // or footers gives 19.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        // More data loads only when scrolling has stopped, the final row is visible and no request
        // is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page comes from the items already loaded at ten per page, so 20 items
                // requests page 3.
                int requestPage = (adapter.getCount() / 10) + 1;
                getData(requestPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter here hides the field of the same name; only the last
        // visible position is kept.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while a page is loading is dropped, and its spinner is hidden at
        // once.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            // Resets the paging state; the adapter itself is cleared by getData when page 1 comes
            // back.
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1);
        }
    }
}
