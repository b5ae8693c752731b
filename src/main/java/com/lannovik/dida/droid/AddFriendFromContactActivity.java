/*
 * Lists the user's phone contacts with their friend state, in pages of 10 sorted by state in
 * descending order, using the same scroll-to-bottom paging as the nearby list. Each successful
 * page load also calls checkUpdate. When the stored contact-update date is at least 7 days before
 * today, checkUpdate reads the device contacts and uploads them, and the new update time is saved
 * only after the upload succeeds. getDaysBetween turns the stored yyyy-MM-dd string into a
 * whole-day gap from today. The flags isFetching and isLastPage are shared between the request
 * callbacks, the scroll handlers and the footer text.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.ContactAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.FriendState;
import com.lannovik.dida.droid.rest.model.PhoneContact;
import com.lannovik.dida.droid.rest.model.RequestPhoneContact;
import com.lannovik.dida.droid.rest.model.ResponseGetFriendState;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 通讯录朋友添加和发出的邀请
 * 
 */
public class AddFriendFromContactActivity extends DidaBaseActivity implements
		AbsListView.OnScrollListener {

	private ListView lvFriendAddOrinvitation;
	private ContactAdapter contactAdapter;
	private boolean isFetching;
	private boolean isLastPage;
	private int visibleLastIndex;
	private int totalItemCount;
	private TextView tvListInfo;
	private View footerView;

	/**
	 * Starts as not fetching and not on the last page, so the first scroll to the bottom may
	 * request more.
	 */
	public AddFriendFromContactActivity() {
		isLastPage = false;
		isFetching = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_from_contactt);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		lvFriendAddOrinvitation = (ListView) this
				.findViewById(R.id.lv_friend_add_or_invitation);
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		lvFriendAddOrinvitation.addFooterView(footerView);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		lvFriendAddOrinvitation.setOnScrollListener(this);
		contactAdapter = new ContactAdapter(this);
		lvFriendAddOrinvitation.setAdapter(contactAdapter);
		if (DidaTimeUtils.getNowDate().equals(
				CacheFacade.getContactUpdateTime(this))) {
			CacheFacade.setContactUpdateTime(this);
		}
		getFriendListCanAdd(1);
	}

	private void updateContact(ArrayList<PhoneContact> contactList) {
		RequestPhoneContact request = new RequestPhoneContact();
		request.setContactList(contactList);
		MeApiService service = RestClient.getMeApiService(CacheFacade
				.getCurrentUser(this).getToken());
		// A failed upload is ignored and leaves the stored update time unchanged, so a later
		// checkUpdate can try again.
		service.putContactList(request, new Callback<Response>() {

			@Override
			public void success(Response arg0, Response arg1) {
				CacheFacade.setContactUpdateTime(AddFriendFromContactActivity.this);
			}

			@Override
			public void failure(RetrofitError arg0) {
			}
		});
	}

	private void getFriendListCanAdd(final int page) {
		MeApiService service = RestClient.getMeApiService(CacheFacade
				.getCurrentUser(this).getToken());
		isFetching = true;
		updateListInfo(null);
		// Pages are 1-based with 10 rows, sorted by the state field in descending order.
		service.getContactList(page, 10, "state", "desc",
				new Callback<ResponseGetFriendState>() {
					@Override
					public void success(
							ResponseGetFriendState getFriendState,
							Response arg1) {
						isFetching = false;
						totalItemCount = getFriendState.getTotalItems();
						int regCnt = getFriendState.getRegCnt();
						// The unregistered count is the total minus the registered count: a total
						// of 30 with regCnt 12 gives 18, and the adapter receives both counts with
						// the rows.
						int unReg = totalItemCount
								- regCnt;
						ArrayList<FriendState> friendList = getFriendState
								.getItems();
						// Runs on each successful page load; the 7-day test is what limits uploads
						// once the stored date has been refreshed.
						checkUpdate();
						contactAdapter.addListData(friendList, regCnt, unReg);
						if (totalItemCount > contactAdapter.getCount()) {
							isLastPage = false;
						} else {
							isLastPage = true;
						}
						updateListInfo(null);
					}

					@Override
					public void failure(RetrofitError error) {
						isFetching = false;
						updateListInfo(error);
					}
				});
	}

	private void checkUpdate() {
		String lastUpdateTime = CacheFacade.getContactUpdateTime(this);
		int days = getDaysBetween(lastUpdateTime);
		// A stored date exactly 7 days before today gives 7 and triggers an upload, while 6 does
		// not; an empty contact list skips the upload.
		if (days >= 7) {
			// 表明需要更新一次
			ArrayList<PhoneContact> contactList = DidaTelephonyUtils
					.getContactsPhones(this);
			if (!contactList.isEmpty()) {
				updateContact(contactList);
			}
		}
	}

	/**
	 * Shows loading text while fetching and the connection error message after a failure; once the
	 * last page has loaded, the footer is hidden whatever the total.
	 */
	private void updateListInfo(RetrofitError error) {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (error != null) {
				tvListInfo.setVisibility(View.VISIBLE);
				tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this,
						error));
			} else {
				if (isLastPage) {
					tvListInfo.setVisibility(View.GONE);
					if (totalItemCount <= 0) {
						tvListInfo.setVisibility(View.GONE);
					} else {
						tvListInfo.setVisibility(View.GONE);
					}
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This activity adds no header, so the footer's row index works out to the contact count:
		// for example, 10 contacts give lastIndex 10.
		int lastIndex = contactAdapter.getCount() - 1
				+ lvFriendAddOrinvitation.getHeaderViewsCount()
				+ lvFriendAddOrinvitation.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (!isFetching) {
				if (isLastPage) {
					Toast.makeText(this, "联系人已全部加载",
							Toast.LENGTH_SHORT).show();
				} else {
					// The next page number comes from the row count: 20 rows gives page 3.
					int requestPage = contactAdapter.getCount() / 10 + 1;
					getFriendListCanAdd(requestPage);
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the last visible row index for onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Both dates go through the same yyyy-MM-dd pattern, so today is cut to midnight and the
	 * millisecond difference divides into whole days; a stored date 10 days before today returns
	 * 10.
	 */
	public static int getDaysBetween(String lastupdate) {
		Date newDate = null;
		Date lastDate = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			lastDate = sdf.parse(lastupdate);
			newDate = sdf.parse(sdf.format(new Date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastDate);
		long time1 = cal.getTimeInMillis();
		cal.setTime(newDate);
		long time2 = cal.getTimeInMillis();
		long between_days = (time2 - time1) / (1000 * 3600 * 24);
		return Integer.parseInt(String.valueOf(between_days));
	}
}
