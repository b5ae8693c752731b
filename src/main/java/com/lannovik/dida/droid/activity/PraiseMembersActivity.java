/*
 * Shows a paged list of the members who praised one dynamic, fetching ten at a time from the
 * dynamic API and appending each page to the adapter. The first page loads under a blocking
 * waiting dialog. Later pages, triggered by scrolling to the footer, and pull-to-refresh loads use
 * the isFetching flag and the footer text instead. totalItemCount from each response, compared
 * with the adapter size, sets isLastPage, which stops further paging; refresh clears the adapter
 * and paging state before reloading page one.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.PraiseMemberListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Praise;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetPraise;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;

public class PraiseMembersActivity extends DidaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout srlList;
    private ListView lvPraiseMembers;
    private TextView tvListInfo;

    private PraiseMemberListAdapter adapter;
    private Dialog waitingDlg;
    /**
     * Id of the dynamic whose praises are listed; -1 when the intent lacks the extra.
     */
    private long dynamicID;
    /**
     * Total praise count from the latest response; the onScroll parameter of the same name shadows
     * it and does not update it.
     */
    private int totalItemCount;
    /**
     * List position of the last visible row, counting header and footer rows, updated on every
     * scroll callback.
     */
    private int visibleLastIndex;
    private boolean isLastPage = false;
    /**
     * Set only by fetches without a dialog; it guards paging and refresh against starting an
     * overlapping request.
     */
    private boolean isFetching = false;
    public static final String PARAM_DYNAMIC_ID = "param_dynamic_id";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_memebers);
        initView();
        initData();
        // The initial load of page one uses the waiting dialog rather than the footer text.
        fetchPraiseMembers(1, true);
    }

    private void initView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        lvPraiseMembers = (ListView) findViewById(R.id.lv_praise_members);
        // The footer holds the status text and counts in getFooterViewsCount, which the
        // end-of-list check in onScrollStateChanged relies on.
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvPraiseMembers.addFooterView(footerView);
        adapter = new PraiseMemberListAdapter(this, R.layout.list_item_myfriend);
        lvPraiseMembers.setAdapter(adapter);

        tvBack.setOnClickListener(this);
        srlList.setOnRefreshListener(this);
        lvPraiseMembers.setOnScrollListener(this);
        lvPraiseMembers.setOnItemClickListener(this);
    }

    private void initData(){
        dynamicID = getIntent().getLongExtra(PARAM_DYNAMIC_ID, -1);
    }

    /**
     * page is 1-based and the page size is fixed at 10, matching the divisor in
     * onScrollStateChanged; showDialog picks how progress is shown and which state is reset when
     * the call ends.
     */
    private void fetchPraiseMembers(int page, final boolean showDialog){
        String token = DidaLoginUtils.getToken();

        DynamicApiService dynamicApiService = RestClient.getDynamicApiService(token);

        if (showDialog) {
            if (null == waitingDlg)
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            else if (!waitingDlg.isShowing())
                waitingDlg.show();
        }else {
            isFetching = true;
            updateListInfo();
        }
        dynamicApiService.getDetailPraise(dynamicID, true, page, 10)
                .compose(RxJavaHelper.<ResponseGetPraise>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetPraise>(this) {
            @Override
            public void onSuccess(ResponseGetPraise responseGetPraise) {
                if (showDialog) {
                    if (null != waitingDlg && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                totalItemCount = responseGetPraise.getTotalItems();
                ArrayList<Praise> dynamicList = responseGetPraise.getItems();

                // Items are appended, never replaced, so a full reload depends on clearList having
                // emptied the adapter first.
                adapter.addListData(dynamicList);

                // Example: a total of 23 with 20 items loaded gives false; after the third page
                // adds 3 more, 23 <= 23 makes it true.
                isLastPage = totalItemCount <= adapter.getCount();
                updateListInfo();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (showDialog) {
                    if (null != waitingDlg && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // isLastPage keeps its previous value after an error, so the same page can be
                // requested again by scrolling.
                updateListInfo();
            }
        });
    }

    /**
     * Fetching takes priority over the last-page state. On the last page the footer shows the
     * empty-list message only when the total is zero or less; with items present it ends hidden.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            if (totalItemCount <= 0)
                tvListInfo.setText(R.string.msg_praise_member_list_emtpy);
            else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }


    /**
     * 列表项目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 列表滚动状态改变事件
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 10 items, no header and the one footer give 10, which is the footer's position,
        // so a match means the footer row is in view.
        int itemsLastIndex = adapter.getCount() - 1 + lvPraiseMembers.getHeaderViewsCount() + lvPraiseMembers.getFooterViewsCount();
        //listView在空闲状态 并且 当前移动到了最后一条可以看到的item的下一条时，取下一页的数据并显示。
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
            if (!isFetching) {
                if (isLastPage)
                    Toast.makeText(this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
                else {
                    // Next page from the loaded count: 20 items gives page 3, and 10 items gives
                    // page 2.
                    int requestPage = adapter.getCount() / 10 + 1;
                    fetchPraiseMembers(requestPage, false);
                }
            }
        }
    }

    /**
     * 列表滚动事件
     * @param view
     * @param firstVisibleItem 已显示的第一项下标
     * @param visibleItemCount 已显示的项目数
     * @param totalItemCount 总共的项目数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 当前屏幕最后一条可以看到的item的位置为FirstVisibleItem+visibleItemCount-1
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Resets paging state so the next response starts a fresh list; totalItemCount stays until
     * that response overwrites it.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // A pull during a background fetch just stops the spinner instead of starting a second
        // request.
        if (isFetching)
            srlList.setRefreshing(false);
        else {
            clearList();
            fetchPraiseMembers(1, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tvBack:
                finish();
                break;
        }
    }
}
