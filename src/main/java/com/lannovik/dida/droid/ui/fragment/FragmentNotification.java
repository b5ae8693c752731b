/*
 * Shows the signed-in user's notifications as a paged list with pull-to-refresh and
 * load-on-scroll. onCreateView wires the views, registers with EventBus and asks for page 1. Each
 * page arrives in fetchNotifications, whose success callback appends items to the adapter and
 * works out isLastPage from the server's total. The shared isFetching flag drives the footer text
 * and stops refresh or scroll from starting a second request while one runs. Tapping a row opens a
 * detail screen, and UpdateNotificationEvent changes the state of matching rows in place.
 */
package com.lannovik.dida.droid.ui.fragment;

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
import com.lannovik.dida.droid.activity.NotificationDetailActivity;
import com.lannovik.dida.droid.adapter.NotificationListAdapter;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Notification;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.UpdateNotificationEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetActorNotifications;
import com.lannovik.dida.droid.rest.model.ResponseGetAllNotifications;
import com.lannovik.dida.droid.rest.service.MessageApiService;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * Acts as its own refresh, scroll and item-click listener, so all list interaction reaches the
 * methods below.
 */
public class FragmentNotification extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	// 下拉刷新
	private SwipeRefreshLayout srlList;
	// 消息列表
	private ListView lvNotifcation;
	/**
	 * Holds every loaded page in order; its count sets the next page number and feeds the
	 * last-page test.
	 */
	private NotificationListAdapter adapter;
	// 状态标识
	private TextView tvListInfo;

	// 表示离finish还有多远,决定要不要显示loadmore
	private int visibleLastIndex;
	// 是否已是最后一页
	private boolean isLastPage = false;
	/**
	 * True from the start of a page request until its callback runs; while true, refresh and
	 * scroll loading do nothing.
	 */
	private boolean isFetching = false;
	/**
	 * Server-reported total from the last successful response; 0 or less selects the empty-list
	 * message.
	 */
	private int totalItemCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View page = inflater.inflate(R.layout.fragment_notification, container, false);

		srlList = (SwipeRefreshLayout) page.findViewById(R.id.srlList);
		srlList.setOnRefreshListener(this);

		lvNotifcation = (ListView) page.findViewById(R.id.lvNotifcation);

		adapter = new NotificationListAdapter(getActivity(), R.layout.list_item_notification);

		// The footer is added before setAdapter, and its TextView carries the loading and empty
		// messages.
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		lvNotifcation.addFooterView(footerView);
		lvNotifcation.setAdapter(adapter);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		lvNotifcation.setOnScrollListener(this);
		lvNotifcation.setOnItemClickListener(this);

		// Lets onEventMainThread receive updates; onDestroyView undoes it.
		EventBus.getDefault().register(this);

		fetchUnreadNotificationNo();
		fetchNotifications(1);

		return page;
	}

	private void fetchUnreadNotificationNo() {
		// Reads the stored User; with none, no count request is made.
		User user = SPUtil.getObject("1019", User.class);
		if (user != null) {
			MessageApiService messageApiService = RestClient.getMessageApiService(user.getToken());

			messageApiService.getUnreadNotificationNumber().compose(RxJavaHelper.observeOnMainThread())
					.subscribe(new RxSubscriber<ResponseGetActorNotifications>(getActivity()) {

						@Override
						public void onSuccess(ResponseGetActorNotifications responseGetActorNotifications) {
							FragmentMessage fragmentMessage = (FragmentMessage) getParentFragment();
						}
					});
		}
	}

	private void fetchNotifications(int page) {
		User user = SPUtil.getObject("1019", User.class);
		// With no stored user, the spinner is stopped so a pull does not spin forever.
		if (user == null) {
			srlList.setRefreshing(false);
		} else {
			// Set before the request so the footer shows the loading text and other triggers are
			// blocked.
			isFetching = true;
			updateListInfo();
			MessageApiService messageApiService = RestClient.getMessageApiService(user.getToken());
			// Pages hold 10 items, the same divisor onScrollStateChanged uses to pick the next
			// page.
			messageApiService.getAllNotifications(page, 10)
					.compose(RxJavaHelper.observeOnMainThread())
					.subscribe(new RxSubscriber<ResponseGetAllNotifications>(getActivity()) {

						@Override
						public void onSuccess(ResponseGetAllNotifications response) {
							srlList.setRefreshing(false);
							isFetching = false;
							totalItemCount = response.getTotalItems();
							List<Notification> notificationList = response.getItems();
							adapter.addListData(notificationList);
							// Example: total 25 with 20 loaded gives false; after page 3 the
							// adapter holds 25 and this becomes true. Total 0 with no items also
							// gives true.
							isLastPage = totalItemCount <= adapter.getCount() ? true : false;
							updateListInfo();
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							srlList.setRefreshing(false);
							isFetching = false;
							updateListInfo();
						}
					});
		}

	}

	@Override
	public void onRefresh() {
		// A pull during a running load is dropped, and only the spinner is stopped.
		if (isFetching) {
			srlList.setRefreshing(false);
		} else {
			clearList();
			fetchNotifications(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position of the footer row: with 10 items, no header and one footer, this is 10 - 1 + 0
		// + 1 = 10.
		int lastIndex = adapter.getCount() - 1 + lvNotifcation.getHeaderViewsCount()
				+ lvNotifcation.getFooterViewsCount();

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
				&& !isFetching) {
			if (isLastPage) {
				Toast.makeText(getActivity(), R.string.msg_notification_load_full, Toast.LENGTH_SHORT).show();
			} else {
				// Example: 20 loaded items give page 20 / 10 + 1 = 3.
				int requestPage = adapter.getCount() / 10 + 1;
				fetchNotifications(requestPage);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts header and footer rows, so it can equal lastIndex only when the footer is
		// visible.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Resets paging so page 1 starts fresh; totalItemCount keeps its old value until the next
	 * response.
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;

		tvListInfo.setVisibility(View.GONE);
	}

	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (isLastPage) {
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
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the list position into an adapter index; header rows and the footer row fall
		// outside the range and are ignored.
		int realPosition = position - lvNotifcation.getHeaderViewsCount();
		if (adapter == null || realPosition < 0 || realPosition > adapter.getCount() - 1) {
			return;
		}

		Notification temp = adapter.getItem(position);
		if (temp != null) {
			Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
			intent.putExtra("param_actor_id", temp.getActorId());
			intent.putExtra("param_actor_name", temp.getActorName());
			startActivity(intent);
		}
	}

	/**
	 * EventBus calls this on the main thread. Each row whose actor id equals the event's id takes
	 * the event's state, and the unread count is requested again for each match.
	 */
	public void onEventMainThread(UpdateNotificationEvent event) {
		List<Notification> li = this.adapter.getAll();
		if (null == li || null == event) {
			return;
		}
		if (li.size() > 0) {
			for (int i = 0; i < li.size(); i++) {
				if (null != li.get(i) && event.getUnreadNotificationId() == li.get(i).getActorId()) {
					li.get(i).setState(event.getState());
					// Makes the list redraw its rows so the new state shows.
					adapter.notifyDataSetInvalidated();

					fetchUnreadNotificationNo();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
}
