/*
 * Shows a paged list of headlines for one content id, loaded ten at a time from the headline API.
 * onViewCreated wires the list, adapter and swipe layout, then fetches page 1. Stopping the scroll
 * at the last row fetches the next page, and pull-to-refresh fetches page 1 again, which clears
 * the adapter before adding. isFetching blocks overlapping requests, isLastPage turns further
 * paging into a toast, and the begin time from each response is sent back on later requests.
 * Tapping a row opens the detail screen for that headline.
 */
package com.lannovik.dida.droid.learnball;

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
import com.lannovik.dida.droid.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.headline.HotAdapter;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 学球页面
 */
public class LearnBallFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String CONTENT_ID = "content_id";

    /**
     * Read from the arguments in onCreate, so it is only set when the fragment is built through
     * newInstance; it selects which headlines are requested.
     */
    private int contentId;

    private SwipeRefreshLayout srl;
    private ListView lv;

    private boolean isLastPage = false;// 本次请求是否还有下一页

    /**
     * Position of the last visible row, headers included, refreshed on every onScroll call.
     */
    private int visibleLastIndex;
    /**
     * Total reported by the last successful response, not the adapter count; the onScroll
     * parameter of the same name shadows this field.
     */
    private int totalItemCount;
    /**
     * True from the start of a request until its success or failure callback runs.
     */
    private boolean isFetching = false;

    private BaseListAdapter adapter;

    /**
     * Begin time from the latest response, sent with next-page and refresh requests.
     */
    private String beginTimeString;

    private LinearLayout llTitle;

    /**
     * The id goes into the argument bundle, which the system restores when it recreates the
     * fragment, so it is not lost the way a constructor argument would be.
     */
    public static LearnBallFragment newInstance(int id) {
        LearnBallFragment fragment = new LearnBallFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public LearnBallFragment() {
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
        return inflater.inflate(R.layout.fragment_learn_ball, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_learn_ball);
        lv = (ListView) view.findViewById(R.id.lv_learn_ball);

        adapter = new HotAdapter(getActivity(), -1, contentId);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);

        srl.setOnRefreshListener(this);

        getData(1, null, null);
    }

    /**
     * Requests one page of 10 headlines. On success, page 1 replaces the list and other pages
     * append to it. Failure only clears the flag and the spinner, leaving the list and isLastPage
     * unchanged.
     */
    private void getData(final int page, String beginTime, String cacheTime) {
        isFetching = true;
        final HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getHeadLine(contentId, beginTime, cacheTime, page, 10, new Callback<ResponseHeadLine>() {
            @Override
            public void success(ResponseHeadLine responseHeadLine, Response response) {
                if (page == 1)
                    adapter.clear();
                isFetching = false;
                srl.setRefreshing(false);
                totalItemCount = responseHeadLine.getTotalItems();
                beginTimeString = responseHeadLine.getBeginTime();
                adapter.addListData(responseHeadLine.getItems());
                // Example: with a reported total of 25, the third page brings the count to 25, so
                // 25 <= 25 and paging stops.
                isLastPage = totalItemCount <= adapter.getCount();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                isFetching = false;
                srl.setRefreshing(false);

            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        HeadLine headLine = (HeadLine) adapter.getItem(position);

        // HeadLineDetailActivity reads these keys; a content type of 1 marks the headline as
        // video.
        intent.putExtra("detail_id", headLine.getId());
        intent.putExtra("detail_title", headLine.getContent().getTitle());
        //--检测头条的类型
        intent.putExtra("detail_is_video", headLine.getContentType() == 1);

        startActivity(intent);
    }

    /**
     * Loads more only when scrolling has stopped with the last row visible and no request in
     * flight, so each stop at the bottom starts at most one request.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
        int lastIndex = itemsLastIndex + lv.getHeaderViewsCount() + lv.getFooterViewsCount(); // 这里需要考虑头部，所以增加了getHeaderViewsCount() 和 getFooterViewsCount()
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 停止滚动且看到最后一项
                && visibleLastIndex == lastIndex
                && !isFetching) {

            if (isLastPage) {
                // 我是有底线的
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();

            } else {
                // 正常加载
                int requestPage = adapter.getCount()/10 +1;
                // The next page comes from the loaded count: 20 items gives 20/10+1 = 3.
                getData(requestPage, beginTimeString, null);
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible row 5 with 6 rows visible gives 10, which is compared with
        // lastIndex when scrolling stops.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        // A refresh during a fetch is dropped and its spinner hidden, so a new page 1 does not
        // race the running request.
        if (isFetching) {
            srl.setRefreshing(false);
            return;
        }

        // Paging is reset so more pages can follow the new page 1; the last begin time is sent as
        // both begin and cache time.
        isLastPage = false;
        visibleLastIndex = 0;
        getData(1, beginTimeString, beginTimeString);
    }

}
