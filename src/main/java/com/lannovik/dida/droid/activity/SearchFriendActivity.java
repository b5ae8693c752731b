/*
 * Searches users by name, with debounce, paging and dropping of stale results. Each text change
 * cancels any pending search and clears the list. It then posts a message to SearchHandler 100 ms
 * later carrying page 1 and the key. Scrolling idle onto the last row posts the next page the same
 * way. The handler calls fetchSearchFriend, which requests 10 per page and appends a response only
 * if the box still holds that key. isFetching, isLastPage and totalItemCount are shared between
 * the fetch callbacks and the scroll logic, and they drive the footer text through updateListInfo.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.SearchFriendListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.NearbyPerson;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 搜索好友的界面
 */
public class SearchFriendActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher, View.OnClickListener {
    /**
     * Optional extra that pre-fills the search box. Setting the text fires afterTextChanged, which
     * starts the search.
     */
    public static final String PARAM_SEARCH_NAME = "param_search_name";

    private static final String BUNDLE_SEARCH_PAGE = "bundle_search_page";
    private static final String BUNDLE_SEARCH_KEY = "bundle_search_key";
    /**
     * The only message type. Removing it cancels every pending search.
     */
    private static final int MSG_SEARCH_WHAT = 0;

    private EditText etSearchFriend;
    private ImageView ivClear;
    private ListView lvFriendList;
    private TextView tvListInfo;
    private SearchFriendListAdapter adapter;

    /**
     * True once the adapter holds all of the server's total items. clearList resets it.
     */
    private boolean isLastPage = false;
    /**
     * True from request start until a callback runs. While true, a scroll-triggered load is
     * blocked.
     */
    private boolean isFetching = false;
    /**
     * The total from the last accepted response. The onScroll parameter of the same name is a
     * separate local and does not write this field.
     */
    private int totalItemCount;
    /**
     * Adapter position of the last visible row, headers and footer included, updated in onScroll.
     */
    private int visibleLastIndex;

    /**
     * A static handler holding only a weak reference, so delayed messages do not keep the activity
     * alive.
     */
    private Handler handler = new SearchHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        initView();
        initData();
    }

    private void initView() {
        etSearchFriend = (EditText) findViewById(R.id.etSearch);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        TextView tvSearch = (TextView) findViewById(R.id.tvSearch);
        lvFriendList = (ListView) findViewById(R.id.lvFriendList);
        View footerView = View.inflate(this, R.layout.list_footer_general, null);
        // The footer is a list row under the results. It carries the status text and counts toward
        // lastIndex in onScrollStateChanged.
        lvFriendList.addFooterView(footerView);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        // 设置返回按钮
        ImageView ivNavbarBack = (ImageView) findViewById(R.id.ivNavbarBack);
        ivNavbarBack.setVisibility(View.VISIBLE);

        // init view
        adapter = new SearchFriendListAdapter(this, R.layout.list_item_search_friend);
        lvFriendList.setAdapter(adapter);
        lvFriendList.setOnItemClickListener(this);
        lvFriendList.setOnScrollListener(this);

        // init event
        etSearchFriend.setHint(R.string.str_search_friend_hint);
        etSearchFriend.addTextChangedListener(this);
        ivClear.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        ivNavbarBack.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra(PARAM_SEARCH_NAME)) {
            String name = intent.getStringExtra(PARAM_SEARCH_NAME);
            etSearchFriend.setText(name);
            if (name != null) {
                // Moves the cursor to the end of the pre-filled name.
                etSearchFriend.setSelection(name.length());
            }
        }
    }

    private void fetchSearchFriend(int page, final String searchKey) {
        // A whitespace-only key makes no request.
        if(!TextUtils.isEmpty(searchKey.trim())) {
            String token = DidaLoginUtils.getToken();
            MeApiService api = RestClient.getMeApiService(token);

            isFetching = true;
            updateListInfo();

            // The request uses the box's current text, not searchKey. onSuccess then keeps the
            // page only if the box still equals searchKey.
            String name = etSearchFriend.getText().toString();
            // The page size is fixed at 10, which the division by 10 in onScrollStateChanged
            // depends on.
            api.searchFriendByName(name, page, 10)
                    .compose(RxJavaHelper.<ResponseNearbyFriends>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseNearbyFriends>(this) {
                        @Override
                        public void onSuccess(ResponseNearbyFriends response) {
                            isFetching = false;
                            // 忽略已过时的搜索结果
                            if (searchKey.equals(etSearchFriend.getText().toString())) {
                                totalItemCount = response.getTotalItems();
                                List<NearbyPerson> list = response.getItems();
                                adapter.addListData(list);
                                // Example: with a total of 23, after pages 1–3 the count is 23, so
                                // this is the last page.
                                isLastPage = (totalItemCount <= adapter.getCount());
                                updateListInfo();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            isFetching = false;
                            // Clearing isLastPage after an error lets the next scroll to the
                            // bottom retry.
                            isLastPage = false;
                            updateListInfo();
                        }
                    });
        }
    }

    /**
     * Footer states: while fetching it shows loading text; on the last page with a total of 0 it
     * shows no results; otherwise it is hidden.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.VISIBLE);
                tvListInfo.setText(R.string.str_search_friend_none);
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers are subtracted first. The upper bound then excludes the footer row, so tapping
        // it does nothing.
        int realPosition = position - lvFriendList.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            NearbyPerson person = adapter.getItem(realPosition);
            if (person != null) {
                DidaLoginUtils.gotoContactDetailActivity(this, person.getId());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling first means only the last edit within 100 ms triggers a fetch. Clearing
        // ensures new results append to an empty list.
        handler.removeMessages(MSG_SEARCH_WHAT);
        clearList();
        String searchKey = etSearchFriend.getText().toString();
        if (TextUtils.isEmpty(searchKey)) {
            ivClear.setVisibility(View.GONE);
            lvFriendList.setVisibility(View.GONE);
        } else {
            lvFriendList.setVisibility(View.VISIBLE);
            ivClear.setVisibility(View.VISIBLE);
            // Whitespace-only text shows the no-results message without fetching.
            if (TextUtils.isEmpty(searchKey.trim())) {
                tvListInfo.setVisibility(View.VISIBLE);
                tvListInfo.setText(R.string.str_search_friend_none);
            } else {
                Message message = new Message();
                message.what = MSG_SEARCH_WHAT;
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_SEARCH_PAGE, 1);
                bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
                message.setData(bundle);
                // The 100 ms delay debounces typing.
                handler.sendMessageDelayed(message, 100);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Last adapter position including header and footer. Example: 10 items, no header and one
        // footer give 10, the footer's position.
        int lastIndex = adapter.getCount() - 1 + lvFriendList.getHeaderViewsCount() + lvFriendList.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_friend_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Example: 20 items give page 3. The page number assumes every earlier page was
                // full.
                int requestPage = adapter.getCount() / 10 + 1;
                String searchKey = etSearchFriend.getText().toString();
                if (!TextUtils.isEmpty(searchKey.trim())) {
                    Message message = new Message();
                    message.what = MSG_SEARCH_WHAT;
                    Bundle bundle = new Bundle();
                    bundle.putInt(BUNDLE_SEARCH_PAGE, requestPage);
                    bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
                    message.setData(bundle);
                    handler.sendMessageDelayed(message, 100);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, inclusive.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a queued search from firing while the screen is paused.
        handler.removeMessages(MSG_SEARCH_WHAT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNavbarBack:
                finish();
                break;
            case R.id.ivClear:
                // setText("") already fires afterTextChanged, which clears the list; clearList
                // repeats it.
                etSearchFriend.setText("");
                clearList();
                break;
        }
    }

    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    private static class SearchHandler extends Handler {
        private WeakReference<SearchFriendActivity> activityRef;

        /*package*/ SearchHandler(SearchFriendActivity activity) {
            activityRef = new WeakReference<SearchFriendActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_WHAT:
                    SearchFriendActivity theActivity = activityRef.get();
                    // The activity may already be collected, in which case the message is dropped.
                    if (theActivity != null) {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            theActivity.fetchSearchFriend(bundle.getInt(BUNDLE_SEARCH_PAGE),bundle.getString(BUNDLE_SEARCH_KEY));
                        }
                    }
                    break;
            }
        }
    }
}
