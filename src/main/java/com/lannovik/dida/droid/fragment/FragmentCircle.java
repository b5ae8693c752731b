/*
 * Lists circles near the user's stored location, ten per page, with a first load behind a waiting
 * dialog, pull-to-refresh, and load-more when the list is scrolled to its footer. fetchCircle
 * drives every load. Its showDialog flag picks between the dialog path used for the first page and
 * the isFetching path used by refresh and paging, and results are appended to the adapter.
 * isFetching, isLastPage and totalItemCount are shared by the scroll, refresh and response
 * handlers; they decide whether another page is requested and what the footer text says. Header
 * buttons close the activity, open circle creation after login checks, or open search.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CircleDetailActivity;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateCircleActivity;
import com.lannovik.dida.droid.activity.SearchCircleActivity;
import com.lannovik.dida.droid.adapter.CircleListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetNearbyCircles;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 附近圈子列表界面
 */
public class FragmentCircle extends DidaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private View footerView;
    private ListView lvCircle;
    private CircleListAdapter adapter;
    /**
     * Adapter position of the last visible row, including header and footer rows; written by
     * onScroll and compared in onScrollStateChanged.
     */
    private int visibleLastIndex;
    private TextView tvListInfo;
    /**
     * Total item count reported by the server in the last successful response, used to detect the
     * last page and an empty result.
     */
    private int totalItemCount;
    private boolean isLastPage = false;
    /**
     * True only while a refresh or next-page request is in flight; the first, dialog-backed load
     * does not set it.
     */
    private boolean isFetching = false;
    private Dialog waitingDlg;
    private SwipeRefreshLayout srlList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle, container, false);
        view.findViewById(R.id.tv_circle_detail_back).setOnClickListener(this);

        view.findViewById(R.id.iv_Add_circle).setOnClickListener(this);

        view.findViewById(R.id.iv_search_circle).setOnClickListener(this);

        this.srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        lvCircle = (ListView) view.findViewById(R.id.lv_circle);
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to show.
        lvCircle.addFooterView(footerView);
        adapter = new CircleListAdapter(getActivity());
        lvCircle.setAdapter(adapter);
        lvCircle.setOnItemClickListener(this);
        lvCircle.setOnScrollListener(this);
        // The first page loads behind the waiting dialog rather than the refresh spinner.
        fetchCircle(1, true);
        return view;
    }

    /**
     * Requests the given page of ten circles around the saved location. With no saved location
     * nothing is requested: a refresh then only stops its spinner, and the first load does
     * nothing. On success the page is appended, and isLastPage is set once the adapter holds the
     * server total; for example, a total of 23 with 23 rows after page 3.
     */
    private void fetchCircle(final int page, final boolean showDialog) {
        CircleApiService apiService = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        if (locationInfo != null) {
            if (showDialog) {
                // The waiting dialog is created on first use and reshown on later uses.
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
                } else {
                    waitingDlg.show();
                }
            } else {
                isFetching = true;
                updateListInfo(null);
            }
            apiService.getNearbyCircles(CircleApiService.CIRCLE_NEARBY_STATE_NORMAL, locationInfo.getLongitude(), locationInfo.getLatitude(), page, 10)
                    .compose(RxJavaHelper.<ResponseGetNearbyCircles>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetNearbyCircles>(getActivity()) {
                        @Override
                        public void onError(Throwable error) {
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();

                                }
                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            updateListInfo(error);
                        }

                        @Override
                        public void onSuccess(ResponseGetNearbyCircles nearbyCircles) {
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }
                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            totalItemCount = nearbyCircles.getTotalItems();
                            ArrayList<Circle> list = nearbyCircles.getItems();
                            adapter.appendListData(list);
                            // Because this compares against the adapter count, a total of 0 marks
                            // the list as complete and empty right away.
                            isLastPage = (totalItemCount <= adapter.getCount());
                            updateListInfo(null);
                        }
                    });
        } else if (!showDialog) {
            srlList.setRefreshing(false);
        }
    }

    /**
     * Chooses the footer message in priority order: loading text while fetching, then the
     * connection error, then the empty-list text when the last page holds no items. A complete
     * non-empty list, and any other state, hide the footer text.
     */
    private void updateListInfo(Throwable error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_circle_detail_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.iv_Add_circle:
                UmengManager.getInstance().customEvent(getActivity(), "circle_list_create");
                // Creating a circle needs a logged-in user whose contact is bound; otherwise the
                // login flow or the profile completion screen opens instead.
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(getActivity());
                } else {
                    if (!DidaLoginUtils.getContact().isBinded()) {
                        Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intentAdd = new Intent(getActivity(), CreateCircleActivity.class);
                        startActivity(intentAdd);
                    }
                }
                break;
            case R.id.iv_search_circle:
                UmengManager.getInstance().customEvent(getActivity(), "circle_list_search");
                Intent intentSearch = new Intent(getActivity(), SearchCircleActivity.class);
                startActivity(intentSearch);
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the footer row: items plus header and footer counts, minus one. For example, 20
        // circles, no header and one footer give 20.
        int itemsLastIndex = adapter.getCount() - 1 + lvCircle.getHeaderViewsCount() + lvCircle.getFooterViewsCount();
        // Loads more only once scrolling stops with that last row visible and no request running;
        // at the last page it shows a toast instead.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {
            if (!isFetching) {
                if (isLastPage) {
                    Toast.makeText(getActivity(), R.string.msg_circle_load_full, Toast.LENGTH_SHORT).show();
                } else {
                    // The next page is derived from the rows already loaded, counted in pages of
                    // ten; for example, 20 rows give page 3.
                    int requestPage = (adapter.getCount() / 10) + 1;
                    fetchCircle(requestPage, false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter shadows the field, which this method leaves unchanged.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header or footer rows fall outside 0..count-1 and are ignored.
        int realPosition = position - lvCircle.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Circle circle = (Circle) adapter.getItem(position);
            if (circle != null) {
                Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                intent.putExtra("circle_id", circle.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives during a running request is dropped, so two responses are not
        // appended to the list.
        if (this.isFetching) {
            srlList.setRefreshing(false);
            return;
        }
        clearList();
        fetchCircle(1, false);
    }

    /**
     * Resets the paging state so the following fetch starts again from page 1 with an empty list;
     * totalItemCount is overwritten by the next successful response.
     */
    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

}
