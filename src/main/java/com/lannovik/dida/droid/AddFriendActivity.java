/*
 * Screen for finding friends. A list header holds a search box plus entries for contact friends,
 * WeChat sharing and QQ sharing; below it is a paged list of people near the cached location fix,
 * and a footer status line. fetchNearbyPerson asks for pages of 10, appends each result, and
 * compares the server total with the adapter count to set isLastPage. onScroll records the last
 * visible row, and onScrollStateChanged loads the next page when scrolling stops at the bottom and
 * no fetch is running. The flags isFetching and isLastPage and the field totalItemCount are shared
 * by the callbacks and updateListInfo, which redraws the footer after each change. The share
 * entries build a payload with getShare and pass it to Umeng; onActivityResult forwards results to
 * Umeng.
 */
package com.lannovik.dida.droid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.lannovik.dida.droid.adapter.NearbyPersonListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Contact;
import com.lannovik.dida.droid.rest.model.NearbyPerson;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;
import com.lannovik.dida.droid.rest.model.Share;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.thirdplatform.umeng.UmengManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddFriendActivity extends DidaBaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private ListView lvNearbyFriendsList;
	private NearbyPersonListAdapter adapter;
	private View headerView;
	/**
	 * Becomes true once the adapter holds as many rows as the server total; it stops further page
	 * requests.
	 */
	private boolean isLastPage = false;
	/**
	 * Set while a page request is running so that a second scroll to the bottom does not start an
	 * overlapping request.
	 */
	private boolean isFetching = false;
	private EditText etSearchFriend;
	private ImageView ivSearchFriend;
	private LinearLayout llContactFriend;
	private LinearLayout llQQFriend;
	private LinearLayout llWeixinFriend;
	/**
	 * Absolute row index in the ListView, counting the header, of the last visible row; compared
	 * with the footer's index to detect the bottom.
	 */
	private int visibleLastIndex;
	/**
	 * Total item count reported by the server; onScroll has a parameter with the same name that
	 * hides this field.
	 */
	private int totalItemCount;
	private View footerView;
	private TextView tvListInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_nearby_person_list);
		SHARE_MEDIA[] platforms = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		// Registers the four platforms offered by the share dialogs with Umeng before any share is
		// made.
		UmengManager.getInstance().addPlatform(this, platforms);
		initView();
		initData();
	}

	private void initView() {
		lvNearbyFriendsList = (ListView) findViewById(R.id.lvNearbyFriends);
		headerView = View.inflate(this, R.layout.activity_add_friend, null);
		// The header and footer are added before setAdapter, which older Android versions require.
		lvNearbyFriendsList.addHeaderView(headerView);
		etSearchFriend = (EditText) headerView.findViewById(R.id.etSearchFriend);
		ivSearchFriend = (ImageView) headerView.findViewById(R.id.ivSearchFriend);
		llContactFriend = (LinearLayout) headerView
				.findViewById(R.id.llContactFriend);
		llWeixinFriend = (LinearLayout) headerView
				.findViewById(R.id.llWeixinFriend);
		llQQFriend = (LinearLayout) headerView.findViewById(R.id.llQQFriend);
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		lvNearbyFriendsList.addFooterView(footerView);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		adapter = new NearbyPersonListAdapter(this);
		lvNearbyFriendsList.setAdapter(adapter);
		ivSearchFriend.setOnClickListener(this);
		llContactFriend.setOnClickListener(this);
		llWeixinFriend.setOnClickListener(this);
		llQQFriend.setOnClickListener(this);
		lvNearbyFriendsList.setOnScrollListener(this);
		lvNearbyFriendsList.setOnItemClickListener(this);
	}

	private void initData() {
		fetchNearbyPerson(1);
	}

	/**
	 * Pages are 1-based with 10 rows each. Without a location fix nothing is requested, and the
	 * flags and footer stay as they are.
	 */
	private void fetchNearbyPerson(final int page) {
		MeApiService api = RestClient.getMeApiService(CacheFacade.getCurrentUser(
				this).getToken());
		BDLocation location = CacheFacade.getLocationFix(this);
		if (location != null) {
			// Set before the call so the scroll handler will not start a second request;
			// updateListInfo(null) then shows the loading text.
			isFetching = true;
			updateListInfo(null);
			api.getNearbyFriends(location.getLongitude(),
					location.getLatitude(), page, 10,
					new Callback<ResponseNearbyFriends>() {
						@Override
						public void failure(RetrofitError error) {
							isFetching = false;
							updateListInfo(error);
						}

						@Override
						public void success(ResponseNearbyFriends result,
								Response response) {
							isFetching = false;
							totalItemCount = result.getTotalItems();
							List<NearbyPerson> list = result.getItems();
							adapter.appendListData(list);
							// With a server total of 23, two pages bring the count to 20, so more
							// remain; once the count reaches 23 the list is complete.
							if (totalItemCount > adapter.getCount()) {
								isLastPage = false;
							} else {
								isLastPage = true;
							}
							updateListInfo(null);
						}

					});
		}
	}

	/**
	 * Priority order: loading text while fetching, then the connection error message, then the
	 * not-found text only when the last page has loaded with a total of zero; in every other case
	 * the footer line is hidden.
	 */
	private void updateListInfo(RetrofitError error) {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else {
			if (error != null) {
				tvListInfo.setVisibility(View.VISIBLE);
				tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(App
						.getInstance().getContext(), error));
			} else {
				if (isLastPage) {
					if (totalItemCount <= 0) {
						tvListInfo.setVisibility(View.VISIBLE);
						tvListInfo
								.setText(R.string.str_nearby_person_not_find);
					} else {
						tvListInfo.setVisibility(View.GONE);
					}
				} else {
					tvListInfo.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Any text in the search box is passed to the search screen as param_search_name.
		case R.id.ivSearchFriend:
			Intent addFriendIntent = new Intent(AddFriendActivity.this,
					SearchFriendActivity.class);
			if (etSearchFriend.getText() != null) {
				addFriendIntent.putExtra("param_search_name", etSearchFriend.getText().toString());
			} 
			startActivity(addFriendIntent);
			break;
		case R.id.llContactFriend:
			// An import state of 1 opens the contact-friend list and 0 opens the import screen;
			// any other value does nothing.
			int state = CacheFacade.getCurrentUserInfo(this).getContactImportState();
			if (state == 1) {
				Intent contactFriendIntent = new Intent(AddFriendActivity.this,
						AddFriendFromContactActivity.class);
				startActivity(contactFriendIntent);
			} else if (state == 0) {
				Intent importContactIntent = new Intent(AddFriendActivity.this,
						ImportContactActivity.class);
				startActivity(importContactIntent);
			}
			break;
		case R.id.llWeixinFriend:
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.msg_weixin_share_title)
					.setItems(R.array.weixin_share_list,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// which is the tapped row of weixin_share_list: 0 shares to
									// WEIXIN, 1 to WEIXIN_CIRCLE, and other rows do nothing.
									switch (which) {
									case 0:
										UmengManager.getInstance()
												.performShare(
														AddFriendActivity.this,
														SHARE_MEDIA.WEIXIN,
														getShare());
										break;
									case 1:
										UmengManager
												.getInstance()
												.performShare(
														AddFriendActivity.this,
														SHARE_MEDIA.WEIXIN_CIRCLE,
														getShare());
										break;
									}
								}
							}).create();
			alertDialog.show();
			break;
		case R.id.llQQFriend:
			AlertDialog qqAlertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.msg_qq_share_title)
					.setItems(R.array.qq_share_list,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the tapped row of qq_share_list: 0 shares to QQ, 1
									// to QZONE.
									switch (which) {
									case 0:
										UmengManager.getInstance()
												.performShare(
														AddFriendActivity.this,
														SHARE_MEDIA.QQ,
														getShare());
										break;
									case 1:
										UmengManager
												.getInstance()
												.performShare(
														AddFriendActivity.this,
														SHARE_MEDIA.QZONE,
														getShare());
										break;

									}
								}
							}).create();
			qqAlertDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * The URL depends on the debug flag. The title puts the user's display name in brackets
	 * followed by a string resource, and uses the app name when no cached contact info exists.
	 */
	protected Share getShare() {
		String url;
		if (App.getInstance().isDebug()) {
			url = "http://share.example/debug";
		} else {
			url = "http://share.example/release";
		}
		Contact contact = CacheFacade.getCurrentUserInfo(this);
		String shardTitle;
		if (contact != null) { 
			shardTitle = "【" + contact.getDisplayName()
					+ "】"
					+ App.getInstance().getString(
							R.string.str_shard_add_friend_title_end);
		} else {
			shardTitle = App.getInstance().getString(R.string.app_name);
		}
		String shardContent = App.getInstance().getString(
				R.string.str_shard_content);
		String shardUrl = url;
		Share share = new Share();
		share.setSharedTitle(shardTitle);
		share.setSharedContent(shardContent);
		share.setSharedUrl(shardUrl);
		return share;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the header row, so the header gives -1 and the footer gives
		// adapter.getCount(); both fall outside the range check and are ignored.
		int realPosition = position - lvNearbyFriendsList.getHeaderViewsCount();
		if (adapter != null) {
			if (realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
				NearbyPerson person = (NearbyPerson) adapter
						.getItem(realPosition);
				if (person != null) {
					// Opens the contact page for anyone except the current user, so tapping your
					// own entry does nothing; with no cached user every entry opens.
					if (CacheFacade.getCurrentUser(AddFriendActivity.this) == null
							|| CacheFacade.getCurrentUser(AddFriendActivity.this)
									.getUserId().longValue() != person.getId()) {
						Intent intent = new Intent(AddFriendActivity.this,
								ContactActivity.class);
						intent.putExtra("param_contact_id",
								person.getId());
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This is the footer's row index. For example, with 10 items, 1 header and 1 footer the
		// rows are header 0, items 1 to 10 and footer 11, so lastIndex is 11, and it matches once
		// the footer is the last visible row.
		int lastIndex = adapter.getCount() - 1
				+ lvNearbyFriendsList.getHeaderViewsCount()
				+ lvNearbyFriendsList.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			if (!isFetching) {
				if (isLastPage) {
					Toast.makeText(this, R.string.msg_data_load_full,
							Toast.LENGTH_SHORT).show();
				} else {
					// The next page number comes from the row count, so each loaded page is
					// assumed to hold 10 rows: 20 rows gives page 3.
					int requestPage = adapter.getCount() / 10 + 1;
					fetchNearbyPerson(requestPage);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored for onScrollStateChanged; only this visible-row index is updated here, never the
		// totalItemCount field.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the activity result to Umeng so it can finish a share flow that returned to this
		// screen.
		UmengManager.getInstance().onActivityResult(
				2, requestCode, resultCode,
				data);
	}

}
