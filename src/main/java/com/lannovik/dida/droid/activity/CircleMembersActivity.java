/*
 * Lists the members of one team page by page, ten at a time, and opens a member's contact details
 * on tap. onCreate reads the team id from the intent and, when one is present, requests page 1
 * behind a waiting dialog. Later pages are requested from onScrollStateChanged when the list comes
 * to rest with its footer visible. Each response is appended to the adapter, and isLastPage is
 * recomputed by comparing the server's total with the adapter's count. isFetching is set only for
 * scroll-triggered loads; it blocks overlapping requests and drives the footer text through
 * updateListInfo.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.CircleMembersAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.CircleMember;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class CircleMembersActivity extends DidaBaseActivity implements
		OnItemClickListener, OnScrollListener {

	private ListView lvCircleMembers;
	private CircleMembersAdapter adapter;
	private Dialog waitingDlg;
	private TextView tvListInfo;
	private View footerView;
	private long teamId;
	/**
	 * Default returned by getLongExtra when no team id was passed; onCreate then alerts and skips
	 * building the list.
	 */
	private long INVALIDID = -1;
	/**
	 * Total reported by the latest successful response, compared with the adapter size to set
	 * isLastPage.
	 */
	private int totalItemCount;
	private boolean isLastPage = false;
	/**
	 * True only while a scroll-triggered page load is in flight; the first, dialog-backed load
	 * leaves it false.
	 */
	private boolean isFetching = false;
	/**
	 * Position of the last visible row, with header and footer rows counted, written by onScroll
	 * and read when scrolling stops.
	 */
	private int visibleLastIndex;
	/**
	 * Callers must store the team id as a long, since it is read with getLongExtra.
	 */
	public static String TEAMID = "teamId";
	public static String ISCREATER = "isCreater";
	private boolean isCreater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_members);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		teamId = getIntent().getLongExtra(TEAMID, INVALIDID);
		// Without a team id no list listeners are registered, so the scroll and click callbacks
		// below never run.
		if (INVALIDID == teamId) {
			DidaDialogUtils.showAlert(this, R.string.str_data_error);
		} else {
			isCreater = getIntent().getBooleanExtra(ISCREATER, false);
			lvCircleMembers = (ListView) findViewById(R.id.lv_circle_members);
			adapter = new CircleMembersAdapter(this);
			footerView = View.inflate(this, R.layout.list_footer_general, null);
			// The footer is added before setAdapter, as older platform versions require; it hosts
			// tvListInfo for status text.
			lvCircleMembers.addFooterView(footerView);
			lvCircleMembers.setAdapter(adapter);
			tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
			lvCircleMembers.setOnItemClickListener(this);
			lvCircleMembers.setOnScrollListener(this);
			getCircleMember(1, null, null, true);
		}

	}

	/**
	 * Requests one page of normal-state members for teamId using the login token. With showDialog
	 * the waiting dialog covers the request; otherwise isFetching is raised and the footer shows
	 * the loading text. keyword and sort are passed through unchanged, and every caller shown
	 * passes null.
	 */
	private void getCircleMember(int page, String keyword, String sort,
			final boolean showDialog) {
		// Re-enables the list, which the delete menu action disables.
		lvCircleMembers.setEnabled(true);
		if (showDialog) {
			// The dialog is created once and shown again on later dialog-backed calls.
			if (waitingDlg == null)
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			else
				waitingDlg.show();
		} else {
			isFetching = true;
			updateListInfo(null);
		}
		CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils
				.getToken());
		// The page size of 10 must match the divisor used in onScrollStateChanged to compute the
		// next page number.
		service.getCircleMembers(teamId, CircleApiService.CIRCLE_MEMBER_STATE_NORMAL, page, 10, keyword, sort)
				.compose(RxJavaHelper.<ResponseGetCircleMember>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseGetCircleMember>(this) {

					@Override
					public void onSuccess(ResponseGetCircleMember circleMember) {
						if (showDialog) {
							// Dismissal is skipped once the activity is finishing.
							if ((waitingDlg != null) && (waitingDlg.isShowing())
									&& (!isFinishing()))
								waitingDlg.dismiss();
						} else {
							isFetching = false;
						}
						totalItemCount = circleMember.getTotalItems();
						adapter.appendListData(circleMember.getItems());
						// Example: a total of 23 with 20 rows held gives false; after the third
						// page, 23 rows gives true. A total of 0 marks the first page as the last.
						isLastPage = (totalItemCount <= adapter.getCount());
						updateListInfo(null);

					}

					@Override
					public void onError(Throwable error) {

						if (showDialog) {
							if ((waitingDlg != null) && (waitingDlg.isShowing())
									&& (!isFinishing()))
								waitingDlg.dismiss();
						} else {
							isFetching = false;
						}
						// Rows and isLastPage are left as they were, so the next idle stop on the
						// footer requests the same page again.
						updateListInfo(error);
					}
				});
	}

	/**
	 * Picks the footer state in priority order: the loading text while fetching, then an error
	 * message, and otherwise the text is hidden.
	 */
	private void updateListInfo(Throwable error) {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (error != null) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(App
					.getInstance().getContext(), error));
		} else if (isLastPage) {
			tvListInfo.setVisibility(View.GONE);
			if ((totalItemCount > 0)) {
				tvListInfo.setVisibility(View.GONE);
			} else {
				tvListInfo.setVisibility(View.GONE);
			}
		} else {
			tvListInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only for the creator; other users get no items.
		if (isCreater) {
			getMenuInflater().inflate(R.menu.menu_circle_member, menu);
			MenuItem menuItem = menu.findItem(R.id.exit_member);
			menuItem.setVisible(isCreater);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit_member:
			// Deletion is handed to the adapter, and the list is disabled so it delivers no item
			// clicks until the next getCircleMember call enables it again.
			adapter.delete();
			lvCircleMembers.setEnabled(false);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracting header rows puts the footer at position count, outside 0..count-1, so taps
		// on it are ignored.
		int realPosition = position - lvCircleMembers.getHeaderViewsCount();
		if ((adapter != null) && (realPosition >= 0)
				&& (realPosition <= (adapter.getCount() - 1))) {
			CircleMember member = (CircleMember) adapter.getItem(position);
			if (member != null) {
				DidaLoginUtils.gotoContactDetailActivity(this,
						member.getUserId());
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position of the footer row: adapter rows plus header and footer rows, minus one.
		// Example: 10 members, no header and one footer gives 10, which matches visibleLastIndex
		// when the footer is on screen.
		int lastIndex = adapter.getCount() - 1
				+ lvCircleMembers.getHeaderViewsCount()
				+ lvCircleMembers.getFooterViewsCount();
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				&& (visibleLastIndex == lastIndex) && !isFetching) {
			if (isLastPage) {
				Toast.makeText(this, R.string.msg_load_full, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The next page is derived from the rows held: 10 rows gives page 2 and 20 rows
				// gives page 3.
				int requestPage = (adapter.getCount() / 10) + 1;
				getCircleMember(requestPage, null, null, false);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The listener's totalItemCount parameter shadows the field here and is not used.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
