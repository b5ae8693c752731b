/*
 * Lets the user search gyms by name and returns the picked gym to the caller as the activity
 * result. Each text change cancels any pending search message and posts a new one 100 ms later
 * carrying page 1 and the current key. MyHandler turns that message into a FetchGyms call, which
 * asks the server for pages of 30 and appends the results to the adapter. Scrolling to the footer
 * row posts the same message for the next page. The flags isFetching and isLastPage and the count
 * totalItemCount are shared by these callbacks to drive the footer text and to stop paging.
 */
package com.lannovik.dida.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GymListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.ui.add.gym.SearchVoiceGymActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 搜索并选择比赛所在场馆
 */
public class SearchGymForGameActivity extends DidaBaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Intent extra with text to prefill the search box; setting it in onCreate also starts the
	 * first search through afterTextChanged.
	 */
	public static final String PARAM_PREFILL_NAME = "param_prefill_name";
	/**
	 * Result extra key under which the chosen Gym is returned with RESULT_OK.
	 */
	public static final String PARAM_RESULT_PICKED_GYM = "param_result_picked_gym";
	/**
	 * What code of the single search message; removing messages with this code drops any search
	 * not yet run.
	 */
	private static final int MSG_SEARCH_GYM_WHAT = 0;
	private static final String BUNDLE_SEARCH_PAGE = "bundle_search_page";
	private static final String BUNDLE_SEARCH_KEY = "bundle_search_key";
	/**
	 * Request codes that onActivityResult uses to tell the create-gym result from the voice-search
	 * result.
	 */
	private static final int REQUEST_CREATE_GYM = 400;
	private static final int REQUEST_VOICE_GYM = 500;

	private EditText etSearchGym;
	private ImageView ivClear;
	private ListView lvSearchGym;
	private TextView tvCreateNew;

	private GymListAdapter adapter;
	/**
	 * Position of the last visible row, footer included, updated on every scroll and compared
	 * against the adapter count to detect the footer.
	 */
	private int visibleLastIndex;
	/**
	 * Total matches the server reports for the current key; compared with the loaded count to
	 * decide whether more pages exist.
	 */
	private int totalItemCount;
	private TextView tvListInfo;

	/**
	 * The handler keeps only a weak reference to the activity, so a delayed message does not keep
	 * the activity reachable.
	 */
	private Handler handler = new MyHandler(this);

	/**
	 * 是否为最后一页
	 */
	private boolean isLastPage = false;
	/**
	 * 是否正在加载
	 */
	private boolean isFetching = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_gym_for_game);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("选择所在场馆");
		LinearLayout sreachVoice = (LinearLayout) findViewById(R.id.sreach_voice);
		etSearchGym = (EditText) findViewById(R.id.etSearch);
		etSearchGym.setHint(R.string.str_search_gym_hint);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		lvSearchGym = (ListView) findViewById(R.id.lvSearchGym);
		tvCreateNew = (TextView) findViewById(R.id.list_empty);

		adapter = new GymListAdapter(this, R.layout.list_item_gym);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		// The footer takes list position adapter.getCount(), one past the last gym, which the
		// scroll check relies on.
		lvSearchGym.addFooterView(footerView);
		lvSearchGym.setAdapter(adapter);

		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		lvSearchGym.setOnItemClickListener(this);
		lvSearchGym.setOnScrollListener(this);

		etSearchGym.addTextChangedListener(this);
		tvCreateNew.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		sreachVoice.setOnClickListener(this);

		String key = getIntent().getStringExtra(PARAM_PREFILL_NAME);
		// setText fires afterTextChanged, so a prefilled name is searched at once; a null extra
		// leaves the box empty.
		etSearchGym.setText(key);
		if (key != null) {
			etSearchGym.setSelection(key.length());
		}
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivClear:
				etSearchGym.setText("");
				break;
			case R.id.sreach_voice:
				Intent nIntent=new Intent(this, SearchVoiceGymActivity.class);
				// Passes type 1 to the voice screen; its RESULT_OK data is forwarded as this
				// screen's result.
				nIntent.putExtra("type",1);
				startActivityForResult(nIntent, REQUEST_VOICE_GYM);
				break;
			case R.id.list_empty:
				// Creation is offered only to a logged-in user; otherwise nothing is started here.
				if (DidaLoginUtils.checkLoginState(this)) {
					String gymName = etSearchGym.getText().toString();
					Intent intent = new Intent(this, CreateGymActivity.class);
					if (!TextUtils.isEmpty(gymName)) {
						intent.putExtra("gymName", gymName);
					}
					startActivityForResult(intent, REQUEST_CREATE_GYM);
				}

				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Hides the create prompt while the text changes; FetchGyms decides whether to show it
		// again.
		tvCreateNew.setVisibility(View.GONE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Debounce: typing "a", "ab", "abc" within 100 ms leaves only the "abc" search pending.
		handler.removeMessages(MSG_SEARCH_GYM_WHAT);

		// A new key always restarts from an empty list at page 1.
		clearList();

		String searchKey = etSearchGym.getText().toString();
		if (TextUtils.isEmpty(searchKey)) {
			lvSearchGym.setVisibility(View.GONE);
			ivClear.setVisibility(View.GONE);
		} else {
			ivClear.setVisibility(View.VISIBLE);
		}

		// Even an empty key is posted; FetchGyms then only hides the create prompt without a
		// request.
		Message message = new Message();
		message.what = MSG_SEARCH_GYM_WHAT;

		Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_SEARCH_PAGE, 1);
		bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
		message.setData(bundle);

		handler.sendMessageDelayed(message, 100);
	}

	/**
	 * The footer text is shown only while a page is loading; in every other state it ends hidden.
	 */
	private void updateListInfo() {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (isLastPage) {
			tvListInfo.setVisibility(View.VISIBLE);
			if (totalItemCount <= 0) {
				tvListInfo.setVisibility(View.GONE);
			} else {
				tvListInfo.setText("没有更多的场馆了…");
				tvListInfo.setVisibility(View.GONE);
			}

		} else {
			tvListInfo.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Drops a search that has not yet run so no request starts while the screen is paused.
		handler.removeMessages(MSG_SEARCH_GYM_WHAT);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		// With 30 gyms loaded the footer sits at position 30 and itemsLastIndex is 29, so this
		// fires only when the footer is the last visible row at rest and no page is loading.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex + 1 && !isFetching) {
			if (isLastPage) {
				Toast.makeText(this, R.string.msg_gym_load_full, Toast.LENGTH_SHORT).show();
			} else {
				// Page number from loaded count with 30 per page: 30 gyms give page 2, 60 give
				// page 3.
				int requestPage = adapter.getCount() / 30 + 1;

				String searchKey = etSearchGym.getText().toString();

				Message message = new Message();
				message.what = MSG_SEARCH_GYM_WHAT;

				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_SEARCH_PAGE, requestPage);
				bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
				message.setData(bundle);

				handler.sendMessageDelayed(message, 100);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Resets paging for a new key; totalItemCount keeps its old value until the next response.
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;

		tvListInfo.setVisibility(View.GONE);
	}


	/**
	 * Runs FetchGyms with the page and key from the message only while the activity is still
	 * reachable.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<SearchGymForGameActivity> activityRef;

		MyHandler(SearchGymForGameActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchGymForGameActivity activity = activityRef.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					activity.FetchGyms(bundle.getInt(BUNDLE_SEARCH_PAGE), bundle.getString(BUNDLE_SEARCH_KEY));
				}
			}
		}



	}

	/**
	 * An empty key hides the prompt, a whitespace-only key shows the create prompt without a
	 * request, and any other key requests one page of up to 30 gyms.
	 */
	private void FetchGyms(int page, final String searchKey) {
		if (TextUtils.isEmpty(searchKey)) {
			tvCreateNew.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(searchKey.trim())) {
			lvSearchGym.setVisibility(View.GONE);
			tvCreateNew.setVisibility(View.VISIBLE);
		} else {
			isFetching = true;
			updateListInfo();
			// Results are delivered on the main thread, so the callbacks update views directly.
			RestClient.getGymApiService().searchGymsByName(searchKey, page, 30)
					.compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread())
					.subscribe(new RxSubscriber<ResponseGetGyms>(this) {
						@Override
						public void onSuccess(ResponseGetGyms response) {
							isFetching = false;
							// Stale responses are dropped: a reply for "ab" arriving after the box
							// reads "abc" changes nothing but the isFetching flag.
							if (searchKey.equals(etSearchGym.getText().toString())) {
								totalItemCount = response.getTotalItems();
								if (totalItemCount == 0) {
									tvCreateNew.setVisibility(View.VISIBLE);
									lvSearchGym.setVisibility(View.GONE);
								} else {
									tvCreateNew.setVisibility(View.GONE);
									lvSearchGym.setVisibility(View.VISIBLE);
								}

								List<Gym> newList = response.getItems();
								adapter.addListData(newList);

								// More pages remain while the server total exceeds the loaded
								// count: a total of 45 after 30 loaded keeps paging, after 45
								// loaded it is the last page.
								if (totalItemCount > adapter.getCount()) {
									isLastPage = false;
								} else {
									// With no matches the prompt offers to create a gym under the
									// typed name, and isLastPage stays false.
									if (totalItemCount == 0) {
										String name = etSearchGym.getText().toString();
										if (!TextUtils.isEmpty(name)) {
											tvCreateNew.setText("没有找到“ " + name + " ”场馆  立即创建");
										}
									} else {
										isLastPage = true;
									}
								}

								updateListInfo();
							}
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
							// Clearing the flag lets a later scroll to the footer request the page
							// again.
							isFetching = false;
							updateListInfo();
						}
					});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header is added here, so realPosition equals position; the footer row fails the upper
		// bound check.
		int realPosition = position - lvSearchGym.getHeaderViewsCount();
		if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
			Gym gym = adapter.getItem(position);
			if (gym != null) {
				// Filling the box schedules a search, which onPause removes as the activity
				// finishes.
				etSearchGym.setText(gym.getName());
				if (gym.getName() != null) {
					etSearchGym.setSelection(gym.getName().length());
				}
				Intent data = new Intent();
				data.putExtra(PARAM_RESULT_PICKED_GYM, gym);
				setResult(RESULT_OK, data);
				finish();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the create or voice screen is passed on unchanged, so the caller
		// receives whatever extras those screens set.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CREATE_GYM) {
				setResult(RESULT_OK, data);
				finish();
				return;
			} else if (requestCode == REQUEST_VOICE_GYM) {
				setResult(RESULT_OK, data);
				finish();
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
