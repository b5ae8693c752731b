/*
 * Shows a match schedule that grows in two directions: scrolling to the bottom appends later pages
 * of upcoming fixtures, while pull-to-refresh loads earlier fixtures and inserts them at the top.
 * Each direction keeps its own page counter and reported total: downPage and downItemCount for
 * upcoming, upPage and upItemCount for earlier. The first load asks for upcoming page 1 behind a
 * dialog. If that page comes back empty, the adapter is cleared and the request is repeated for
 * the whole schedule, and from then on isAll keeps later bottom loads in that mode. Every request
 * goes through getMatchSchedule, whose main-thread callbacks update these counters and the footer
 * through updateListInfo.
 */
package com.lannovik.dida.droid.ui.match;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMatchSchedule;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

public class MatchScheduleFragment extends DidaBaseFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout srlList;
    private ListView lvMatchSchedule;
    private MatchScheduleListAdapter adapter;
    private TextView tvListInfo;
    private TextView tvNodata;
    /**
     * Holds the total from the most recent response in either direction; updateListInfo reads it.
     */
    private int totalItemCount;
    private boolean isLastPage = false;
    private boolean isFetching = false;

    private Dialog waitingDlg;          //加载数据对话框

    /**
     * Written by onScroll and compared with the footer's index in onScrollStateChanged.
     */
    private int visibleLastIndex; // 最后的可视项索引

    /**
     * Totals last reported for earlier and upcoming fixtures; upItemCount stays 0 until an
     * earlier-direction response arrives, which onRefresh uses to request upPage without advancing
     * it.
     */
    private  int upItemCount;
    private  int downItemCount;

    /**
     * Each counter holds the last page requested in its direction; both start at 1 because the
     * first load is upcoming page 1.
     */
    private int upPage = 1;
    private int downPage = 1;

    /**
     * Once set by an all-schedule request, it stays true for the fragment's lifetime and is passed
     * on to every later bottom load.
     */
    private boolean isAll=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_schedule, container, false);

        tvNodata = (TextView) view.findViewById(R.id.tv_match_schedule_no_data);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvMatchSchedule = (ListView) view.findViewById(R.id.lv_match_schedule);
        adapter = new MatchScheduleListAdapter(getActivity(),R.layout.list_item_match_schedule);
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvMatchSchedule.addFooterView(footerView);
        lvMatchSchedule.setAdapter( adapter);
        lvMatchSchedule.setOnScrollListener( this);
        srlList.setOnRefreshListener( this);
        // The arguments are page 1, show the dialog, not the whole schedule, and upcoming
        // fixtures.
        getMatchSchedule(1, true, false, true);

        return view;
    }

    private void getMatchSchedule(final int page, final boolean showDialog, final boolean isAllSchedule, final boolean isUpcoming) {

        if(isAllSchedule) {
            isAll = true;
        }

        // 1.获取服务借口
        MatchApiService apiService = RestClient
                .getMatchApiService(DidaLoginUtils.getToken());

        // 2.判断是否显示对话框
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            // Only background loads mark isFetching, so the dialog-driven first load does not
            // block the scroll trigger.
            isFetching = true;
            updateListInfo();
        }

        // 3.调用服务借口
        apiService.getAppSchedule(MatchDetailActivity.matchId, page, 10, isAllSchedule, isUpcoming)
                .compose(RxJavaHelper.<ResponseMatchSchedule>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMatchSchedule>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseMatchSchedule matchSchedule) {
                        if (showDialog){
                            if ((waitingDlg != null) && (waitingDlg.isShowing())) {
                                waitingDlg.dismiss();
                            }
                        }else {
                            isFetching = false;
                        }
                        // The spinner is stopped on both paths because a dialog load can also
                        // follow a refresh, through the empty-schedule fallback.
                        srlList.setRefreshing(false);

                        // The total is stored for the direction just loaded, which the two paging
                        // checks compare their page counts against.
                        if(isUpcoming){
                            downItemCount = matchSchedule.getTotalItems();
                        }else{
                            upItemCount = matchSchedule.getTotalItems();
                        }

                        totalItemCount = matchSchedule.getTotalItems();
                        if (matchSchedule != null) {

                            List<MatchSchedule> matchSchedules = matchSchedule.getItems();


                            if(matchSchedules.size()>0) {
                                tvNodata.setVisibility(View.GONE);

                                // Earlier fixtures are inserted one at a time at index 0, so a
                                // batch a, b, c ends up as c, b, a above the existing rows.
                                if(!isUpcoming){
                                    // 往前的赛程插到列表头部
                                    for (MatchSchedule schedule:matchSchedules) {
                                        adapter.addItem(0,schedule);
                                    }
                                }else{
                                    adapter.addListData(matchSchedules);
                                }

                            } else {
                                // Fall back only for upcoming loads while neither direction has moved past page 1.
                                if(isUpcoming && upPage == 1 && downPage == 1){
                                    // When there are no upcoming fixtures, one retry asks for the
                                    // whole schedule behind a dialog; if that is empty too, the
                                    // no-data view is shown.
                                    if(!isAllSchedule){
                                        // 没有即将进行的赛程时改为获取全部赛程
                                        adapter.clear();
                                        upPage = 1;
                                        downPage = 1;
                                        getMatchSchedule(1,true,true,true);
                                    }else{
                                        tvNodata.setVisibility(View.VISIBLE);
                                    }

                                }
                            }


                        }
                        // isLastPage keeps its initial false value in this class, so here the
                        // footer either shows the fetching text or is hidden.
                        updateListInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        if (showDialog){
                            if ((waitingDlg != null) && (waitingDlg.isShowing())) {
                                waitingDlg.dismiss();
                            }
                        }else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                            // A failed background upcoming load steps downPage back, so the next
                            // bottom scroll requests the same page again.
                            if (isUpcoming) {
                                downPage--;
                            }
                        }

                        updateListInfo();
                    }
                });
    }


    /**
     * 更新信息
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            if (totalItemCount <= 0) {
                tvListInfo.setText(R.string.msg_list_emtpy);
            } else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }

        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The index of the footer row, counting adapter items plus any header and footer views.
        int lastIndex = adapter.getCount() - 1
                + lvMatchSchedule.getHeaderViewsCount()
                + lvMatchSchedule.getFooterViewsCount(); // 最后一项索引

        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) // 滚到最后一行
        {
            // Another upcoming page is requested only while the loaded pages cover less than the
            // total; for example, with downPage 2 and a total of 25, 20 < 25 requests page 3,
            // while a total of 20 shows the toast.
            if (downPage * 10 < downItemCount){
                downPage ++;
                getMatchSchedule(downPage, false,isAll,true);
            }else{
                Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onRefresh() {
        if (!isFetching) {

            visibleLastIndex = 0;

            // With no earlier total known yet, the current upPage (1) is requested as-is instead
            // of being advanced.
            if(upItemCount==0){
                getMatchSchedule(upPage,false,false,false);
            }else{
                // For example, with upPage 1 and an earlier total of 15, 10 < 15 advances to page
                // 2; a total of 10 means everything earlier is shown.
                if(upPage * 10 < upItemCount){
                    upPage ++;
                    getMatchSchedule(upPage,false,false,false);
                }else{
                    // Stopping the spinner is queued on this thread's looper, so it runs after
                    // onRefresh has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            srlList.setRefreshing(false);
                        }
                    });
                    Toast.makeText(getActivity(), R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // While another load is running, the refresh is dropped and only the spinner is
            // stopped.
            srlList.setRefreshing(false);
        }
    }
}
