/*
 * Shows a paged list of nearby people, loaded from the server around the stored location, with
 * pull-to-refresh, loading more on scroll, a gender filter and entry points to two search screens.
 * onCreate builds the views and loads page 1 behind a waiting dialog. Later loads come from a
 * refresh, a filter choice or the scroll listener reaching the end, and show progress in the list
 * footer instead. Each response is appended to the adapter. The shared fields isFetching,
 * isLastPage and totalItemCount decide whether another page may be requested and what
 * updateListInfo shows in the footer.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.NearbyPersonListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.NearbyPerson;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

/**
 * 查找成员列表界面
 *
 */
public class FindMemberActivity extends DidaBaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * 全部
     */
    private static final int GENDER_ALL = -1;
    /**
     * 女
     */
    private static final int GENDER_WOMAN = 0;
    /**
     * 男
     */
    private static final int GENDER_MAN = 1;
    /**
     * 未知
     */
    private static final int GENDER_NUKNOW = 2;
    /**
     * 显示提示消息
     */
    private static final int PROMT_MESSAGE = 1;

    private ListView lvMemberList;
    private NearbyPersonListAdapter adapter;
    private SwipeRefreshLayout srlList;
    private TextView tvListInfo;

    //最后可见条目的索引
    private int visibleLastIndex;
    //总条目数
    private int totalItemCount;
    // 是否最后一页
    private boolean isLastPage = false;
    // 是否正在加载
    private boolean isFetching = false;
    // 等待提示框
    private Dialog waitingDlg;
    //性别标志
    private int gender = GENDER_ALL;

    RelativeLayout sreachLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_member);

        initView();
        // The first load uses the modal dialog, so isFetching stays false while it runs.
        fetchNearbyPerson(1, GENDER_ALL, true);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        TextView tvBack = (TextView) findViewById(R.id.tv_find_member_back);
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        lvMemberList = (ListView) findViewById(R.id.lv_member);
        //添加尾部View
        View footerView = View.inflate(this, R.layout.list_footer_general, null);
        // The footer counts in getFooterViewsCount, which onScrollStateChanged uses to find the
        // last list position.
        lvMemberList.addFooterView(footerView);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        adapter = new NearbyPersonListAdapter(this, R.layout.list_item_nearby_person);
        lvMemberList.setAdapter(adapter);
        TextView tvFilter = (TextView) findViewById(R.id.tv_member_filter);
        sreachLayout = (RelativeLayout) findViewById(R.id.sreach_layout);
        LinearLayout sreachVoice = (LinearLayout) findViewById(R.id.sreach_voice);
        tvBack.setOnClickListener(this);
        srlList.setOnRefreshListener(this);
        lvMemberList.setOnScrollListener(this);
        lvMemberList.setOnItemClickListener(this);
        tvFilter.setOnClickListener(this);

        sreachLayout.setOnClickListener(this);

        sreachVoice.setOnClickListener(this);
    }

    /**
     * 异步加载查找更多人员列表
     *
     * @param pageIndex 页码
     * @param gender    性别（-1表示全部，0表示女，1表示男）
     */
    private void fetchNearbyPerson(int pageIndex, int gender, final boolean showDialog) {
        // Asks for one page of 10 people near the stored location. If no location is stored, it
        // only shows a toast and stops the refresh spinner, leaving the rows and flags as they
        // were.
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        if (locationInfo == null) {
            Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
            srlList.setRefreshing(false);
        } else {
            // showDialog picks how progress is shown. The first load uses the waiting dialog and
            // leaves isFetching alone. Refresh, filter and scroll loads set isFetching and show
            // the footer's loading text, which also blocks further scroll loads until the response
            // arrives.
            if (showDialog) {
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                } else {
                    waitingDlg.show();
                }
            } else {
                isFetching = true;
                updateListInfo();
            }
            double longitude = locationInfo.getLongitude();
            double latitude = locationInfo.getLatitude();
            // The page size 10 here must match the divisor in onScrollStateChanged, which works
            // out the next page number from the adapter count.
            api.getNearbyFriends(longitude, latitude, gender, pageIndex, 10)
                    .compose(RxJavaHelper.<ResponseNearbyFriends>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseNearbyFriends>(this) {
                        @Override
                        public void onSuccess(ResponseNearbyFriends response) {
                            // Each callback undoes the progress mode that its request chose, keyed
                            // by the captured showDialog.
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }
                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }

                            totalItemCount = response.getTotalItems();
                            List<NearbyPerson> list = response.getItems();
                            adapter.addListData(list);
                            // Rows are appended, so the last page is reached once the adapter
                            // holds at least the server total. For example, with a total of 23, 20
                            // loaded rows leave isLastPage false; after the third page brings 3
                            // more rows it becomes true.
                            isLastPage = totalItemCount <= adapter.getCount() ? true : false;
                            updateListInfo();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }
                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            // On failure the rows and isLastPage stay as they were, so scrolling
                            // to the end again asks for the same page.
                            updateListInfo();
                        }
                    });

        }
    }

    /**
     * 根据列表状态更新状态信息
     */
    private void updateListInfo() {
        // The footer shows loading text while a paged load runs. Otherwise it shows the not-found
        // message only when the last page is reached with a server total of zero, and is hidden in
        // every other case.
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            if (isLastPage) {
                if (totalItemCount <= 0) {
                    tvListInfo.setVisibility(View.VISIBLE);
                    tvListInfo.setText(R.string.str_nearby_person_not_find);
                } else {
                    tvListInfo.setVisibility(View.GONE);
                }
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sreach_layout:
                //点击搜索栏事件
                UmengManager.getInstance().customEvent(this, "friend_list_search_icon");
                Intent intent = new Intent(this, SearchFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.sreach_voice:
                //点击语音搜索事件
                Intent nIntent = new Intent(this, SearchVoiceMemberActivity.class);
                startActivity(nIntent);
                break;
            case R.id.tv_find_member_back:
                finish();
                break;
            // Filter items 0, 1 and 2 map to all, women and men. Each choice clears the list and
            // restarts from page 1. The chosen gender is kept in the field, so later refresh and
            // scroll requests keep using it.
            case R.id.tv_member_filter:
                new AlertDialog.Builder(this)
                        .setItems(R.array.find_member_filter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        adapter.clear();
                                        gender = GENDER_ALL;
                                        fetchNearbyPerson(1, gender, false);
                                        break;
                                    case 1:
                                        adapter.clear();
                                        gender = GENDER_WOMAN;
                                        fetchNearbyPerson(1, gender, false);
                                        break;
                                    case 2:
                                        adapter.clear();
                                        gender = GENDER_MAN;
                                        fetchNearbyPerson(1, gender, false);
                                        break;
                                }

                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh during a paged load only stops the spinner, so two responses never append into
        // the same list.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // Paging state is reset before the adapter is cleared, so the reloaded page 1 works
            // out isLastPage from scratch.
            isLastPage = false;
            visibleLastIndex = 0;
            tvListInfo.setVisibility(View.GONE);

            adapter.clear();
            fetchNearbyPerson(1, gender, false);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position includes header rows, so it is shifted to an adapter index. A click on the
        // footer falls outside 0..count-1 and is ignored.
        int realPosition = position - lvMemberList.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            NearbyPerson contact = adapter.getItem(realPosition);
            if (contact != null) {
                //跳转好友详情
                DidaLoginUtils.gotoContactDetailActivity(this, contact.getId());
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // lastIndex is the list position of the last row, footer included. For example, 20 rows,
        // no header and one footer give 20.
        int lastIndex = adapter.getCount() - 1 +
                lvMemberList.getHeaderViewsCount() + lvMemberList.getFooterViewsCount();
        // More data is requested only when scrolling stops, the last visible position is the
        // footer, and no paged load is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex
                && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // For example, 20 loaded rows give 20 / 10 + 1 = 3, the page after the two already
                // shown.
                int requestPage = (adapter.getCount() / 10) + 1;
                fetchNearbyPerson(requestPage, gender, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the last visible list position, headers and footer included, for
        // onScrollStateChanged to compare with lastIndex. The totalItemCount parameter hides the
        // field of the same name here.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }
}
