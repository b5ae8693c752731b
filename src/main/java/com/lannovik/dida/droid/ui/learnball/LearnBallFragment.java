/*
 * Shows a paged list of headline items for one content id, fetched 10 at a time from the headline
 * API, with pull-to-refresh and loading more when the list is scrolled to its end. onViewCreated
 * wires the adapter and listeners, then asks for page 1. getData's success callback clears the
 * list for page 1, appends the new items, and sets isLastPage by comparing the server's total with
 * the adapter's count. The scroll and refresh handlers share isFetching so they don't start a
 * second request while one is running. The begin time from the latest response is sent back on
 * later page requests and on refresh.
 */
package com.lannovik.dida.droid.ui.learnball;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.ui.headline.HotAdapter;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

public class LearnBallFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private BaseListAdapter adapter;
    private ListView lv;
    /**
     * Position of the last row on screen, set in onScroll and compared with the list's last
     * position in onScrollStateChanged.
     */
    private int visibleLastIndex;
    /**
     * Total item count reported by the server in the latest successful response.
     */
    private int totalItemCount;
    private boolean isLastPage = false;
    /**
     * Set true before each request and false on success or error; while true, scrolling to the end
     * loads nothing and refresh just stops the spinner.
     */
    private boolean isFetching = false;
    private SwipeRefreshLayout srl;
    private LinearLayout llTitle;
    /**
     * Begin time from the latest successful response, sent as beginTime on later page loads and on
     * refresh.
     */
    private String beginTimeString;

    private static final String CONTENT_ID = "content_id";
    private int contentId;

    /**
     * The id travels in the arguments bundle and is read back in onCreate; without arguments
     * contentId stays 0.
     */
    public static LearnBallFragment newInstance(int id) {
        LearnBallFragment fragment = new LearnBallFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_learn_ball, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_learn_ball);
        lv = (ListView) view.findViewById(R.id.lv_learn_ball);
        adapter = new HotAdapter(getActivity(), -1,contentId);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);

        // First load: page 1 with no begin or cache time.
        getData(1, null, null);
    }

    /**
     * Pages start at 1 and hold 10 items; the page number computed in onScrollStateChanged assumes
     * this size.
     */
    private void getData(final int page, String beginTime, String cacheTime) {
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getUserHeadline(contentId, beginTime, cacheTime,page,10)
                .compose(RxJavaHelper.<ResponseHeadLine>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseHeadLine>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseHeadLine responseHeadLine) {
                        // Page 1 replaces the list; any other page is appended to it.
                        if (page == 1) {
                            adapter.clear();
                        }
                        isFetching = false;
                        srl.setRefreshing(false);
                        totalItemCount = responseHeadLine.getTotalItems();
                        beginTimeString = responseHeadLine.getBeginTime();
                        adapter.addListData(responseHeadLine.getItems());
                        // For example, with a total of 25, after two pages the count is 20 so more
                        // remain; after the third page the count is 25 and isLastPage becomes
                        // true.
                        isLastPage = totalItemCount > adapter.getCount() ? false : true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing the flag lets the next scroll or refresh retry; the list and
                        // isLastPage are left as they were.
                        isFetching = false;
                        srl.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        // The adapter is untyped here, so the item is cast to HeadLine.
        HeadLine headLine = (HeadLine) adapter.getItem(position);
        intent.putExtra("detail_id", headLine.getId());
        intent.putExtra("detail_title", headLine.getContent().getTitle());
        // The flag is true only when the content type equals CONTENT_TYPE_VIDEO.
        intent.putExtra("detail_is_video", headLine.getContentType()==HeadLine.CONTENT_TYPE_VIDEO ? true : false);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Header and footer views are added so this matches the ListView position that onScroll
        // reports for the final row.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        // Loads only once scrolling has stopped, the final row is visible, and no request is
        // running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Next page from the rows already loaded: with 20 rows, 20 / 10 + 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;
                getData(requestPage, beginTimeString, null);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible 5 with 8 rows visible gives 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A request is already running, so the spinner is stopped and no new request is made.
        if (isFetching) {
            srl.setRefreshing(false);
        } else {
            isLastPage = false;
            visibleLastIndex = 0;
            // The stored begin time is sent as both beginTime and cacheTime; page 1 clears the
            // list once the response arrives.
            getData(1, beginTimeString, beginTimeString);
        }
    }
}
