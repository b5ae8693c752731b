/*
 * Shows the user's gym orders as a paged list of ten per page with swipe-to-refresh. Page 1 loads
 * on creation, and further pages load when scrolling stops at the footer. fetchOrders, the scroll
 * callbacks, refreshOrders and updateListInfo share paging flags that decide whether to load, show
 * a toast that all orders are loaded, or show the footer text and the empty view. The adapter
 * receives this fragment and REQUEST_PAY, and a RESULT_OK reply for that code reloads the list
 * from page 1. Tapping a row opens order details only for orders with status 1 or 2.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.OrderDetailsActivity;
import com.lannovik.dida.droid.adapter.OrderListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGymOrders;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGymsFragmentOrder extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private SwipeRefreshLayout srlList;

    /**
     * Request code shared with the adapter; onActivityResult reloads only when a result comes back
     * with this code and RESULT_OK.
     */
    private static final int REQUEST_PAY = 700;

    private ListView lvOrder;
    private OrderListAdapter adapter;
    private View footerView;
    private TextView tvListInfo;
    private View rlNoData;
    private Dialog waitingDlg;

    /** 记录最后一个可见item的索引号 */
    private int visibleLastIndex;
    /** 记录总共的项目数量 */
    private int totalItemCount;
    /** 是否是最后一页 */
    private boolean isLastPage = false;
    /** 是否正在获取数据 */
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_gym_order, container, false);

        srlList = (SwipeRefreshLayout) v.findViewById(R.id.srlList);
        srlList.setOnRefreshListener(this);

        lvOrder = (ListView) v.findViewById(R.id.lvOrder);
        lvOrder.setOnScrollListener(this);

        adapter = new OrderListAdapter(this, REQUEST_PAY);

        footerView = inflater.inflate(R.layout.list_footer_general, null);
        lvOrder.addFooterView(footerView);
        lvOrder.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvOrder.setOnItemClickListener(this);

        rlNoData = v.findViewById(R.id.rlNoData);

        fetchOrders(1, true);

        return v;
    }

    /**
     * Runs in one of two modes: the waiting dialog, or the footer text plus isFetching. In footer
     * mode both callbacks also stop the swipe spinner, because swipe refreshes use that mode.
     */
    private void fetchOrders(final int page, final boolean isShowDialog) {

        if (isShowDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo(null);
        }

        MeApiService service = RestClient.getMeApiService(DidaLoginUtils.getToken(App.getInstance().getContext()));

        service.getMyOrder(0, page, 10, new Callback<ResponseGetGymOrders>() {

            @Override
            public void failure(RetrofitError error) {
                if (isShowDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                updateListInfo(error);
            }

            @Override
            public void success(ResponseGetGymOrders result, Response response) {
                if (isShowDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }

                // Example: 10 orders are reported; after page 1 the adapter holds 10, so 10 <= 10
                // sets isLastPage and no further page is requested.
                totalItemCount = result.getTotalItems();
                adapter.appendListData(result.getItems());
                isLastPage = totalItemCount <= adapter.getCount();
                updateListInfo(null);
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshOrders(false);
    }

    public void refreshOrders(boolean isShowDialog){
        // While a footer-mode fetch is running, the spinner is stopped at once, because no new
        // request starts that would stop it later.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchOrders(1, isShowDialog);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Footer row position: with 10 orders, no header and one footer, 10 - 1 + 0 + 1 = 10.
        int itemsLastIndex = adapter.getCount() - 1  //数据集最后一项的索引
                + lvOrder.getHeaderViewsCount()  //HeaderView个数
                + lvOrder.getFooterViewsCount(); //FooterView个数
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_order_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Example: 30 orders loaded gives 30 / 10 + 1 = 4.
                int requestPage = adapter.getCount() / 10 + 1;  //计算请求页数
                fetchOrders(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  //可见项的最后一项的索引
    }

    /**
     * Resets the paging flags so the next fetch starts from page 1.
     */
    private void clearList(){
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (totalItemCount <= 0) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful return from an activity started with REQUEST_PAY, the list reloads
        // from page 1 with the waiting dialog; other results go to the superclass.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_PAY){
            clearList();
            fetchOrders(1, true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A click on the footer row gives an index outside 0..count-1 and is ignored.
        int realPosition = position - lvOrder.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0
                && realPosition <= adapter.getCount() - 1) {
            GymOrder item = (GymOrder) adapter.getItem(position);
            // Other statuses do nothing. The whole order is passed under "param_order", so
            // GymOrder must be Parcelable or Serializable for this putExtra overload.
            if(item != null && (item.getOrderStatus() == 1 || item.getOrderStatus() == 2)){
                Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                intent.putExtra("param_order", item);
                startActivity(intent);
            }
        }
    }
}
