/*
 * Searches gyms by name as the user types, 10 at a time, and either opens the tapped gym's details
 * or returns it to the caller. Each text change clears the list; for a non-blank key it posts a
 * message that MyHandler turns into a searchGyms call 100 ms later. A newer change removes any
 * pending message first, so only the key typed last within that delay is sent. searchGyms shares
 * isFetching, isLastPage and totalItemCount with the scroll listener, which queues the next page
 * through the same handler, and with updateListInfo, which sets the footer text. With an empty box
 * the list shows up to five favorite gyms. Results from the voice screen, and from the create
 * screen in pick mode, are handed on to this screen's caller.
 */
package com.lannovik.dida.droid.ui.add.gym;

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
import com.lannovik.dida.droid.activity.CreateGymActivity;
import com.lannovik.dida.droid.adapter.GymListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetFavoriteGym;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchGymsActivity extends DidaBaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Intent extra for the initial search text, and also the Bundle key for the text inside each
	 * queued search message.
	 */
	public final static String BUNDLE_SEARCH_KEY = "bundle_search_key";
	private final static String BUNDLE_SEARCH_PAGE = "bundle_search_page";
	/**
	 * The what code of delayed search messages, used to cancel pending ones.
	 */
	private final static int MSG_SEARCH_WHAT = 0;
	
	public final static String PARAM_SPORTS_TYPE = "param_sports_type";
	/**
	 * When true, tapping a gym finishes with it as the result instead of opening its details.
	 */
	public final static String PARAM_IS_RETURN = "param_is_return";
	/**
	 * When true and no initial text is given, favorites are loaded at startup.
	 */
	public final static String PARAM_SHOW_FAVORITE = "param_show_favorite";
	private static final int REQUEST_CREATE_GYM = 400;
	private static final int REQUEST_VOICE_GYM = 500;
	private static final int FAVORITE_GYM_COUNT = 5;

	private EditText etGymName;
	private ImageView ivClear;

	private TextView tvCreateGym;
	private TextView tvListInfo;

	private ListView lvGym;
	/**
	 * Header row whose text offers to create a gym; it shifts every list position by one.
	 */
	private View headerView;

	private GymListAdapter adapter;
	private boolean isLastPage = false;
	private boolean  isFetching = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Total matches reported by the latest accepted response; 0 selects the "not found" footer and
	 * the create offer.
	 */
	private int totalItemCount;

	private int selectedSportsType;
	private boolean isReturn;
	private boolean isShowFavoriteGym;
	private LinearLayout sreachVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_gyms);
		
		initView();
		initData();
	}
	private void initView() {
		sreachVoice = (LinearLayout) this.findViewById(R.id.sreach_voice);
		etGymName = (EditText) findViewById(R.id.etSearch);
		ivClear = (ImageView) findViewById(R.id.ivClear);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		lvGym = (ListView) findViewById(R.id.lvGym);
		// add header view
		headerView = inflater.inflate(R.layout.list_header_data_empty, null);
		tvCreateGym = (TextView) headerView.findViewById(R.id.tv_data_empty);
		// Header and footer are added before setAdapter, which older ListView versions require.
		lvGym.addHeaderView(headerView);
		// add footer view
		View footerView = inflater.inflate(R.layout.list_footer_general, null);
		lvGym.addFooterView(footerView);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

		adapter = new GymListAdapter(this, R.layout.list_item_gym);
		lvGym.setAdapter(adapter);
		
		etGymName.addTextChangedListener(this);
		ivClear.setOnClickListener(this);
		tvCreateGym.setOnClickListener(this);
		lvGym.setOnScrollListener(this);
		sreachVoice.setOnClickListener(this);
		lvGym.setOnItemClickListener(this);
	}
	/**
	 * Reads options from the launching Intent. Setting an initial text triggers afterTextChanged,
	 * which starts the search. With an empty key, the hint is chosen by sports type (2 gives the
	 * badminton hint, any other value the basketball hint) and favorites may be loaded.
	 */
	private void initData() {
		String searchKey = "";
		isReturn = false;
		mFavoriteGym = null;
		if (getIntent() != null) {
			if (getIntent().hasExtra(BUNDLE_SEARCH_KEY)) {
				searchKey = getIntent().getStringExtra(BUNDLE_SEARCH_KEY);
			}
			isReturn = getIntent().getBooleanExtra(PARAM_IS_RETURN, false);
			selectedSportsType = getIntent().getIntExtra(PARAM_SPORTS_TYPE, 0);
			isShowFavoriteGym = getIntent().getBooleanExtra(PARAM_SHOW_FAVORITE, false);
		}
		if (TextUtils.isEmpty(searchKey)){
			String searchHint = "搜索篮球馆";
			if (selectedSportsType == 2){
				searchHint = "搜索羽毛球馆";
			}
			etGymName.setHint(searchHint);
			if (isShowFavoriteGym){
				fetchFavoriteGym();
			}
		}else{
			etGymName.setText(searchKey);
			// Puts the cursor at the end of the prefilled text.
			etGymName.setSelection(searchKey.length());
		}
	}
	/**
	 * Cached favorites; null until the first successful fetch, so afterTextChanged fetches again
	 * if the box is cleared before they arrive.
	 */
	private List<Gym> mFavoriteGym;
	/**
	 * Asks for up to FAVORITE_GYM_COUNT favorites with the stored login token. Rows are added only
	 * if the box is still empty when the reply comes, so a late reply does not mix into search
	 * results. The list is cached either way for later clears.
	 */
	private void fetchFavoriteGym() {
		String token  = DidaLoginUtils.getToken();
		RestClient.getGymApiService().getFavoriteGym(token, FAVORITE_GYM_COUNT).compose(RxJavaHelper.<ResponseGetFavoriteGym>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetFavoriteGym>(this) {
			@Override
			public void onSuccess(ResponseGetFavoriteGym responseGetFavoriteGym) {
				if (responseGetFavoriteGym != null){
					mFavoriteGym = responseGetFavoriteGym.getItems();
					if (TextUtils.isEmpty(etGymName.getText().toString())){
						adapter.addListData(mFavoriteGym);
					}
				}
			}
		});
	}

	/**
	 * Delivers delayed search messages on the main thread; MyHandler holds only a weak reference
	 * to this activity.
	 */
	private Handler handler = new MyHandler(this);
	
	/**
	 * Fetches one 1-based page of 10 name matches and appends it. An empty key only hides the
	 * create header, and a key of spaces only shows it; neither sends a request. Rows are never
	 * cleared here, because afterTextChanged clears the list before queuing page 1.
	 */
	private void searchGyms(int page, final String searchKey) {
		if (TextUtils.isEmpty(searchKey)) {
			tvCreateGym.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(searchKey.trim())) {
			tvCreateGym.setVisibility(View.VISIBLE);
		} else {
			isFetching = true;
			updateListInfo();
			
			RestClient.getGymApiService().searchGymsByName(searchKey, page, 10).compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetGyms>(this) {
				@Override
				public void onSuccess(ResponseGetGyms response) {
					// Reset before the key check, so a reply for an outdated key is dropped but
					// still unblocks paging.
					isFetching = false;
					if (searchKey.equals(etGymName.getText().toString())) {// 防止在加载时更改搜索内容
						totalItemCount = response.getTotalItems();
						List<Gym> newList = response.getItems();
						adapter.addListData(newList);
						if (totalItemCount == 0) {
							tvCreateGym.setVisibility(View.VISIBLE);
						}else{
							tvCreateGym.setVisibility(View.GONE);
						}
						// 判断页面加载结束
						if (totalItemCount > adapter.getCount()) {
							isLastPage = false;
						} else if (totalItemCount == 0) {
							// No matches: isLastPage keeps its previous value, and the header
							// offers to create a gym with the typed name.
							String name = etGymName.getText().toString();
							if (!TextUtils.isEmpty(name)){
								tvCreateGym.setText("没有找到“ " +name+ " ”场馆  立即创建");
							}
						} else {
							// Reached when every match is loaded, for example 23 matches with 23
							// rows.
							isLastPage = true;
						}
						updateListInfo();
					}
				}
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					isFetching = false;
					// Clearing isLastPage lets scrolling to the bottom retry the failed page.
					isLastPage = false;
					updateListInfo();
				}
			});
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Counts the one header and one footer row, so with 20 gyms the last index is 21, which
		// matches visibleLastIndex once the footer is on screen.
		int itemsLastIndex = adapter.getCount() - 1 + lvGym.getHeaderViewsCount() + lvGym.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
				&& !isFetching) {
			if (isLastPage) {
				Toast.makeText(this, R.string.msg_gym_load_full, Toast.LENGTH_SHORT).show();
			} else {
				// 20 loaded rows give page 3.
				int searchPage = (adapter.getCount() / 10) + 1;

				String searchKey = etGymName.getText().toString();
				// A blank key has no results to page. Paging goes through the handler like typed
				// searches, so an edit can still cancel it.
				if (!TextUtils.isEmpty(searchKey.trim())){
					Message message = new Message();
					message.what = MSG_SEARCH_WHAT;
					Bundle bundle = new Bundle();
					bundle.putInt(BUNDLE_SEARCH_PAGE, searchPage);
					bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
					message.setData(bundle);
					handler.sendMessageDelayed(message, 100);
				}
			}			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;		
	}
	
	/**
	 * The footer shows the loading text while fetching, and the "not found" text on a last page
	 * with total 0. In every other case, including a full last page, it ends hidden.
	 */
	private void updateListInfo(){
		if (isFetching){
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		}else if (isLastPage){
			tvListInfo.setVisibility(View.VISIBLE);
			if (totalItemCount <= 0){
				tvListInfo.setText("没有找到场馆…");
			}else{
				tvListInfo.setText("没有更多的场馆了…");
				tvListInfo.setVisibility(View.GONE);
			}
		}else{
			tvListInfo.setVisibility(View.GONE);
		}
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClear:
			// Clears first; setText("") then triggers afterTextChanged, which clears again and
			// restores favorites.
			clearList();
			etGymName.setText("");
			break;
			case R.id.sreach_voice:
				Intent nIntent = new Intent(this, SearchVoiceGymActivity.class);
				// Voice search opens for a result, which onActivityResult passes on to this
				// screen's caller.
				nIntent.putExtra("type", 1);
				startActivityForResult(nIntent, REQUEST_VOICE_GYM);
				break;
		case R.id.tv_data_empty:
			// Nothing happens here when the user is not logged in.
			if (!DidaLoginUtils.checkLoginState(this)) {
			} else {
				String gymName = etGymName.getText().toString();
				Intent intent = new Intent (this, CreateGymActivity.class);
				if (!TextUtils.isEmpty(gymName)){
					intent.putExtra("gymName", gymName);
				}
				startActivityForResult(intent, REQUEST_CREATE_GYM);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Resets list and paging state but not isFetching, so scroll paging stays blocked until an
	 * in-flight request's callback runs.
	 */
	private void clearList() {
		adapter.clear();
		isLastPage = false;
		visibleLastIndex = 0;
		tvListInfo.setVisibility(View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Removes the create header, so position 1 maps to adapter index 0. The header itself
		// gives -1 and the footer gives the item count; both return.
		position -= lvGym.getHeaderViewsCount();
		if (adapter == null || position < 0 || position > adapter.getCount() -1){
			return;
		}
		Gym gym = adapter.getItem(position);
		if (gym != null) {
			if (!isReturn) {
				Intent intent = new Intent(this, GymDetailsActivity.class);
				intent.putExtra("param_gym_id", gym.getId());
				intent.putExtra("param_sports_type", selectedSportsType);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				// Returns the tapped gym to the caller under "param_result_picked_gym".
				intent.putExtra("param_result_picked_gym", gym);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Hides the create header on each edit; searchGyms shows it again only for a blank key or
		// zero matches.
		tvCreateGym.setVisibility(View.GONE);		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Cancels the queued search for the previous text so only the latest key is requested.
		handler.removeMessages(MSG_SEARCH_WHAT);
		clearList();
		String searchKey = etGymName.getText().toString();
		if (TextUtils.isEmpty(searchKey)) {
			ivClear.setVisibility(View.GONE);
			if (mFavoriteGym != null){
				adapter.addListData(mFavoriteGym);
			}else{
				fetchFavoriteGym();
			}
		} else {
			ivClear.setVisibility(View.VISIBLE);
			// Spaces only: shows the "not found" footer without calling the server.
			if (TextUtils.isEmpty(searchKey.trim())) {
				tvListInfo.setVisibility(View.VISIBLE);
				tvListInfo.setText("没有找到场馆…");
			} else {
				Message message = new Message();
				message.what = MSG_SEARCH_WHAT;
				Bundle bundle = new Bundle();
				bundle.putInt(BUNDLE_SEARCH_PAGE, 1);
				bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
				message.setData(bundle);
				// A further edit within 100 ms removes this message before it runs.
				handler.sendMessageDelayed(message, 100);
			}
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending searches are dropped when leaving the screen and are not requeued on resume.
		handler.removeMessages(MSG_SEARCH_WHAT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A created gym is passed through only in pick mode; otherwise this screen stays open.
			if (requestCode == REQUEST_CREATE_GYM && isReturn) {
				setResult(RESULT_OK, data);
				finish();
			}
			// Voice results are always passed through and close this screen.
			if (requestCode == REQUEST_VOICE_GYM){
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * Unpacks page and key from each message and runs searchGyms; does nothing once the activity
	 * has been garbage-collected.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<SearchGymsActivity> activityRef;

		MyHandler(SearchGymsActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			SearchGymsActivity  activity = activityRef.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					activity.searchGyms(bundle.getInt(BUNDLE_SEARCH_PAGE), bundle.getString(BUNDLE_SEARCH_KEY));
				}
			}
		}
	}
}
