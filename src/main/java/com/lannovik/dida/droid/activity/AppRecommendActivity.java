/*
 * Loads the partner-app list page by page into a ListView and supports pull-to-refresh and
 * load-more on scroll. getData requests a page of 10 items and appends the results to the adapter.
 * It clears the adapter first for page 1 and sets isLastPage when a short page arrives. onScroll
 * records the last visible position, and onScrollStateChanged uses it to ask for the next page
 * once the list rests at its end. isFetching keeps refresh and load-more from overlapping. A LOGIN
 * event received over EventBus restarts the activity so the list is fetched again with the new
 * token.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.AppRecommendAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.AppRecommend;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePartnerApp;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Inject.ContentView;
import com.lannovik.dida.droid.util.Inject.InjectView;
import com.lannovik.dida.droid.util.Inject.ViewInject;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * 伙伴应用的页面
 */
@ContentView(R.layout.activity_app_recommdend)
public class AppRecommendActivity extends DidaBaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{

    @InjectView(R.id.lv_video)
    ListView lv_video;

    @InjectView(R.id.srl_video)
    SwipeRefreshLayout srl_video;

    AppRecommendAdapter adapter;

    private Dialog waitdlg;
    /**
     * Set by getData when a response holds fewer than 10 items; cleared only by onRefresh.
     */
    private boolean isLastPage = false;
    /**
     * True from the start of getData until its success or error callback runs; it blocks both
     * refresh and load-more meanwhile.
     */
    private boolean isFetching = false;
    /**
     * Size of the most recently received page. The onScroll parameter of the same name shadows
     * this field, so scrolling does not change it.
     */
    private int totalItemCount;
    // 最后可见项的位置,用于上拉加载
    private int visibleLastIndex;
    // 上拉加载的页码
    private int endPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInject.inject(this);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The adapter is created before getData(1) so that the asynchronous success callback
        // always has a list to fill.
        adapter = new AppRecommendAdapter(this, -1);

        getData(1);

        lv_video.setAdapter(adapter);
        // setOnScrollListener 监听
        lv_video.setOnScrollListener(this);
        srl_video.setOnRefreshListener(this);

        // Registers onEventMainThread for Login events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    /**
     * 获取数据列表
     * @param page
     */

    private void getData(final int page){

        // The waiting dialog is created once and reused for every page request.
        if (waitdlg == null) {
            waitdlg = DidaDialogUtils.showWaitingDialog(this);
        }
        if (!waitdlg.isShowing()) {
            waitdlg.show();
        }

        isFetching  = true;

        RestClient.getLiveApiService(DidaLoginUtils.getToken())
                .partnerApp(page,10).compose(RxJavaHelper.<ResponsePartnerApp>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponsePartnerApp>(this) {
                    @Override
                    public void onSuccess(ResponsePartnerApp responsePartnerApp) {
                        if (waitdlg != null && waitdlg.isShowing()) {
                            waitdlg.dismiss();
                        }
                        // Only a page-1 load replaces the current list; later pages are appended
                        // to it.
                        if(page ==1 ){
                            adapter.clear();
                        }
                        isFetching = false;
                        srl_video.setRefreshing(false);

                        // With a null response the adapter and isLastPage stay as they were, but
                        // the dialog and spinner are still cleared above.
                        if (responsePartnerApp != null) {
                            List<AppRecommend> list = responsePartnerApp.getItems();
                            adapter.addListData(list);

                            totalItemCount = list == null ? 0 : list.size();
                            // isLastPage becomes true whenever this response holds fewer items
                            // than the page size of 10 used in partnerApp(page, 10).
                            isLastPage = totalItemCount < 10;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitdlg != null && waitdlg.isShowing()) {
                            waitdlg.dismiss();
                        }
                        // Clearing the flag on failure lets the user retry by refreshing or
                        // scrolling again.
                        isFetching = false;
                        srl_video.setRefreshing(false);

                    }
                });

    }


    @Override
    public void onRefresh() {
        // A refresh during a running request only stops the spinner; the running request still
        // delivers its data.
        if(isFetching){
            srl_video.setRefreshing(false);
           return;
        }
        // Both values are reset so that load-more is allowed again after the fresh page 1.
        isLastPage = false ;
        visibleLastIndex = 0;
        getData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the window goes away so it does not outlive the activity.
        if (waitdlg != null && waitdlg.isShowing()) {
            waitdlg.dismiss();
        }
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Index of the last row including header and footer views. For example, 20 items with no
        // headers or footers gives 19.
        int lastListItemIndex = adapter.getCount()-1+lv_video.getHeaderViewsCount()+
                lv_video.getFooterViewsCount();
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastListItemIndex && !isFetching && !isLastPage){

            // The next page is derived from the item count. For example, 20 items give 20/10+1 =
            // 3.
            int currentPage = adapter.getCount()/10+1;

            // Once isLastPage is set, no further page is requested until a refresh resets it.
            endPage = currentPage;
            getData(currentPage);

        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, a firstVisibleItem of 12 with 8 rows visible gives 19, which matches the
        // last index of a 20-item list.
        visibleLastIndex =  firstVisibleItem+visibleItemCount -1;
    }

    /**
     * Recreates the screen instead of reloading in place, so all paging state starts fresh.
     */
    private void refresh() {
        finish();
        Intent intent = new Intent(this, AppRecommendActivity.class);
        startActivity(intent);
    }


    public void onEventMainThread(Login event) {
        // Every other Login value is ignored.
        switch (event) {
            case LOGIN:
                refresh();
                break;
        }
    }
}
