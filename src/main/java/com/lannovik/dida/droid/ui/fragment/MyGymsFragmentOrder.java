/*
 * Shows the signed-in user's orders as a list that is fetched ten at a time, with a footer for
 * status text and a separate no-data view. fetchOrders is the only loader. It is called from four
 * places: the first view creation, pull-to-refresh, reaching the footer while scrolled to rest,
 * and a successful REQUEST_PAY result. A load either shows a modal waiting dialog or raises
 * isFetching and shows fetching text in the footer. Each success appends rows and recomputes
 * isLastPage, and updateListInfo turns these flags into footer and no-data visibility. Tapping a
 * booked or complete order opens its details screen.
 */
package com.lannovik.dida.droid.ui.fragment;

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
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGymOrders;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

/**
 * Serves as the refresh, scroll and item-click listener for the views built in onCreateView, and
 * is also handed to the adapter.
 */
public class MyGymsFragmentOrder extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private SwipeRefreshLayout srlList;
	private ListView lvOrder;
	private TextView tvListInfo;
	/**
	 * Adapter position of the lowest row on screen, set by onScroll. It counts header and footer
	 * positions, so it equals the footer's index when the footer is in view.
	 */
	private int visibleLastIndex;
	private android.app.Dialog waitingDlg;
	/**
	 * Becomes true once the adapter holds at least totalItemCount rows. After that, scrolling to
	 * the end shows a toast instead of fetching.
	 */
	private boolean isLastPage = false;
	/**
	 * Raised only by loads without the dialog. While set, pull-to-refresh is cancelled and scroll
	 * loading is skipped.
	 */
	private boolean isFetching = false;
	private int totalItemCount;
	private OrderListAdapter adapter;
	private View rlNoData;
	/**
	 * Handed to the adapter together with this fragment, and matched in onActivityResult to
	 * trigger a full reload.
	 */
	private static final int REQUEST_PAY = 700;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.fragment_my_gym_order, container,
				false);
		srlList = (SwipeRefreshLayout) page.findViewById(R.id.srlList);
		srlList.setOnRefreshListener(this);
		lvOrder = (ListView) page.findViewById(R.id.lvOrder);
		lvOrder.setOnScrollListener(this);
		adapter = new OrderListAdapter(getActivity(),
				R.layout.list_item_order, REQUEST_PAY, this);
		// The footer has to be added before setAdapter. tvListInfo inside it carries the fetching
		// message.
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		lvOrder.addFooterView(footerView);
		lvOrder.setAdapter(adapter);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		lvOrder.setOnItemClickListener(this);
		rlNoData = page.findViewById(R.id.rlNoData);
		// The first page loads with the waiting dialog, so isFetching stays false during this
		// load.
		fetchOrders(1, true);

		return page;
	}

	private void fetchOrders(int page, final boolean showDialog) {
		if (showDialog) {
			// The dialog is created on first use and re-shown on later calls, so one Dialog
			// instance is reused.
			if (waitingDlg == null) {
				waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
			}else {
				waitingDlg.show();
			}
		}else {
			isFetching = true;
			updateListInfo();
		}

		// Asks for 10 orders of the given 1-based page. Results are observed on the main thread,
		// so the callbacks can touch views directly.
		RestClient
				.getMeApiService(DidaLoginUtils.getToken())
				.getMyOrder(0, page,10)
				.compose(RxJavaHelper.<ResponseGetGymOrders>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseGetGymOrders>(getActivity()) {

					@Override
					public void onSuccess(ResponseGetGymOrders response) {
						if (showDialog) {
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						}else {
							isFetching = false;
							srlList.setRefreshing(false);;
						}

						totalItemCount = response.getTotalItems();
						adapter.addListData(response.getItems());
						// Example: with a total of 23, pages 1 to 3 bring the count to 23, so
						// isLastPage becomes true. A total of 0 marks the list finished at once,
						// and updateListInfo then shows rlNoData.
						isLastPage = (totalItemCount <= adapter.getCount()) ? true : false;
						updateListInfo();
					}


					@Override
					public void onError(Throwable e) {
						// This path undoes the same loading UI as success but leaves the rows and
						// isLastPage untouched. The next scroll to the end therefore computes and
						// requests the same page again.
						super.onError(e);
						if (showDialog) {
							if (waitingDlg != null && waitingDlg.isShowing()) {
								waitingDlg.dismiss();
							}
						}else {
							isFetching = false;
							srlList.setRefreshing(false);;
						}
						updateListInfo();
					}
				});


	}

	@Override
	public void onRefresh() {
		refreshOrders(false);
	}

	public void refreshOrders(final boolean showDialoog) {
		// A load without the dialog is in flight, so only the spinner is stopped and no second
		// request is started.
		if (isFetching) {
			srlList.setRefreshing(false);
		}else {
			clearList();
			fetchOrders(1, showDialoog);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滚到底部
		int lastIndex = adapter.getCount() - 1
				+ lvOrder.getHeaderViewsCount()
				+ lvOrder.getFooterViewsCount();
		// Example: 20 rows, no header and one footer give lastIndex 20, which is the footer.
		// Loading starts only when scrolling stops with the footer visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex
				&& !isFetching) {
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_order_load_full, Toast.LENGTH_SHORT).show();
			}else {
				// Assumes full pages of 10. For example, 20 rows request page 3.
				int requestPage = adapter.getCount() / 10 + 1;
				fetchOrders(requestPage, false);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first visible 12 and 9 visible, the last visible position is 20.
		this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}


	/**
	 * Empties the adapter and resets paging, so the next fetch starts from page 1. totalItemCount
	 * keeps its old value until the response arrives.
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;
		tvListInfo.setVisibility(View.GONE);
	}

	/**
	 * The footer shows text only while a background load runs. rlNoData is shown only when loading
	 * has finished on the last page and the total is zero or below.
	 */
	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (isLastPage) {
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

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result goes to the default handling.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PAY) {
			clearList();
			fetchOrders(1, true);
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks arrive in list positions, so headers are subtracted first. The footer's position
		// equals getCount() and fails the bound check, so clicks on it are ignored.
		position = position - lvOrder.getHeaderViewsCount();
		if (adapter != null && position >= 0 && position <= adapter.getCount() - 1) {
			GymOrder order = adapter.getItem(position);
			// Only booked and complete orders open details. Other statuses do nothing on tap.
			if (order != null && (order.getOrderStatus() == GymOrder.ORDER_STATUS_BOOKED || order.getOrderStatus() == GymOrder.ORDER_STATUS_COMPLETE)) {
				Intent intent = new Intent(getActivity(),OrderDetailsActivity.class);
				intent.putExtra("param_order", order);
				startActivity(intent);
			}

		}
	}

}
