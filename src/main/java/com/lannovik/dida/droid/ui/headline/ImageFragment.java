/*
 * Shows one paged, pull-to-refresh list of headlines for the content id passed to newInstance,
 * drawn by ImageAdapter. getData fetches pages of 10, clears the list only when page 1 arrives,
 * and records the server's begin time, which scrolling sends with later page requests. EventBus
 * Login and UpOrDown events keep the loaded items in step with logins and with actions taken
 * elsewhere, and registration spans onCreateView to onDestroyView. For content ids 7 and 8 the
 * fragment also reports custom analytics events with a viewing duration in seconds.
 */
package com.lannovik.dida.droid.ui.headline;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseHeadLine;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.HashMap;

public class ImageFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener
{
    private static final String CONTENT_ID = "content_id";

    /**
     * Set on success once the adapter holds at least totalItemCount rows, and it stops further
     * scroll loading.
     */
    private boolean isLastPage = false;
    /**
     * True while a request is in flight. Scroll loading and refresh both check it, so two requests
     * never overlap.
     */
    private boolean isFetching = false;

    private BaseListAdapter adapter;

    private int contentId;
    /**
     * Position of the last visible row, updated by onScroll and read by onScrollStateChanged.
     */
    private int visibleLastIndex;
    private int totalItemCount;
    private int endPage;

    private SwipeRefreshLayout srl;
    private ListView lv;
    /**
     * Server begin time of the latest response, sent as beginTime when loading more pages and as
     * cacheTime on refresh.
     */
    private String beginTimeString;

    /**
     * Start times in milliseconds, set in onCreateView and used in onDestroyView to compute the
     * viewing duration.
     */
    private long gifTime = 0L;
    private long beautyTime = 0L;

    public static ImageFragment newInstance(int id)
    {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(CONTENT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Without arguments contentId keeps its default of 0, and none of the analytics
            // branches apply.
            contentId = getArguments().getInt(CONTENT_ID);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (contentId == 7)
        {
            UmengManager.getInstance().customEventDuration(getActivity(),"gif");
        }
        else if (contentId == 8)
        {
            UmengManager.getInstance().customEventDuration(getActivity(),"beauty");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        if (contentId == 7)
        {
            //gif的场景计数统计
            UmengManager.getInstance().customEventValue(getActivity(),"gif",null,0);

            UmengManager.getInstance().customEventBegin(getActivity(),"gif");
            gifTime = System.currentTimeMillis();
        }
        else if (contentId == 8)
        {
            UmengManager.getInstance().customEventValue(getActivity(),"beauty",null,0);
            UmengManager.getInstance().customEventBegin(getActivity(),"beauty");
            beautyTime = System.currentTimeMillis();
        }
        return inflater.inflate(R.layout.fragment_image, container, false);
    }


    /**
     * After a login the first page is fetched again, because getData builds its client with the
     * current token and the items then carry that user's vote and follow state.
     */
    public void onEventMainThread(Login event)
    {
        switch (event)
        {
            case LOGIN:
                getData(1, null,null);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Every loaded item with a matching id is updated. Up and down counts come from the event as
     * absolute values, while the comment count goes up by one.
     */
    public void onEventMainThread(UpOrDown upOrDown)
    {
        for (int i = 0; i < adapter.getCount(); i++)
        {
            HeadLine headLine = (HeadLine) adapter.getItem(i);
            if (headLine != null)
            {
                if (headLine.getId() == upOrDown.getId())
                {
                    switch (upOrDown.getAction())
                    {
                        case UpOrDown.ACTION_UP:
                            headLine.setThumbup(true);
                            headLine.setThumbupCnt(upOrDown.getCount());
                            headLine.setThumbupDown(true);
                            break;
                        case UpOrDown.ACTION_DOWN:
                            headLine.setThumbup(false);
                            headLine.setThumbdownCnt(upOrDown.getCount());
                            headLine.setThumbupDown(true);
                            break;
                        case UpOrDown.ACTION_FOLLOW:
                            headLine.setFollowed(true);
                            break;
                        case UpOrDown.ACTION_UNFLOW:
                            headLine.setFollowed(false);
                            break;
                        case UpOrDown.ACTION_COMMENT:
                            headLine.setCommentCnt(headLine.getCommentCnt() + 1);
                            break;
                        default:
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        long time = System.currentTimeMillis();
        HashMap<String,String> params = new HashMap<>();
        if (contentId == 7)
        {
            UmengManager.getInstance().customEventEnd(getActivity(),"gif");
            // Elapsed time in whole seconds, for example 95,400 ms gives 95, which is sent both as
            // a string parameter and as the event value.
            time = (int)((time - gifTime)/1000L);
            params.put("gif",""+time);
            UmengManager.getInstance().customEventValue(getActivity(),"gif",params,(int) time);
        }
        else if (contentId == 8)
        {
            UmengManager.getInstance().customEventEnd(getActivity(),"beauty");
            time = (int)((time - beautyTime)/1000L);
            params.put("beauty",""+time);
            UmengManager.getInstance().customEventValue(getActivity(),"beauty",params,(int) time);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        srl = (SwipeRefreshLayout) view.findViewById(R.id.srl_image);
        lv = (ListView) view.findViewById(R.id.lv_image);
        adapter = new ImageAdapter(getActivity(), R.layout.list_item_toutiao_image);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);
        srl.setOnRefreshListener(this);
        getData(1, null, null);
    }

    /**
     * beginTime pins paging to an earlier response, and cacheTime is passed on refresh. Both are
     * null on the first load and after a login.
     */
    private void getData(final int page, String beginTime, String cacheTime)
    {
        isFetching = true;
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getHeadLine(contentId, beginTime, cacheTime, page, 10).compose(RxJavaHelper.<ResponseHeadLine>observeOnMainThread()).subscribe(new RxSubscriber<ResponseHeadLine>(getActivity())
        {
            @Override
            public void onSuccess(ResponseHeadLine responseHeadLine)
            {
                // Page 1 replaces the list only when its data arrives, so the old rows stay
                // visible while the request runs.
                if (page == 1)
                {
                    adapter.clear();
                }
                isFetching = false;
                srl.setRefreshing(false);

                totalItemCount = responseHeadLine.getTotalItems();

                beginTimeString = DidaTimeUtils.getTimeStr(responseHeadLine.getBeginTime());
                Logger.d("时间："+beginTimeString);
                adapter.addListData(responseHeadLine.getItems());

                // For example, with 25 items in total, pages of 10, 10 and 5 bring the count to 25
                // and mark the last page.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;
            }

            @Override
            public void onError(Throwable e)
            {
                // Both flags are reset on failure as well, otherwise isFetching would block every
                // later load and refresh.
                super.onError(e);
                isFetching = false;
                srl.setRefreshing(false);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(getActivity(), HeadLineDetailActivity.class);
        intent.putExtra("detail_id", ((HeadLine) adapter.getItem(position)).getId());
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Header and footer views are counted because ListView positions include them. lastIndex
        // is the position of the final row.
        int lastIndex = adapter.getCount() - 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        if (this.visibleLastIndex == lastIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isFetching && !isLastPage)
        {
            // The next page is worked out from the rows loaded so far. For example, 20 rows
            // request page 3, and 25 rows also request page 3.
            int requestPage = (adapter.getCount()/10) + 1;
            endPage = requestPage;
            getData(requestPage,beginTimeString, null);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh()
    {
        // A refresh during a fetch only stops the spinner, and the request already in flight is
        // left to finish.
        if (isFetching)
        {
            srl.setRefreshing(false);
        } else
        {
            // Resets paging state before reloading page 1, with the previous begin time passed as
            // cacheTime.
            isLastPage = false;
            visibleLastIndex = 0;
            getData(1, null,beginTimeString);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // When the fragment becomes hidden, the adapter is told to rebind its rows.
        if (!isVisibleToUser && lv != null)
        {
            if (lv.getAdapter() != null)
            {
                ImageAdapter adapter = (ImageAdapter) lv.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are passed on to the QQ and Weibo managers before the default handling.
        TencentManager.getInstance().setActivityResult(getActivity(),requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
