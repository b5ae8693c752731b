/*
 * Searches gyms by name with the same delayed, paged pattern: each edit clears the list and posts
 * a page-1 request through MyHandler, and reaching the footer posts the next page. It adds a
 * starting key from the intent, a short list of favorite gyms shown while the field is empty, a
 * header row offering to create a gym when nothing matches, and a voice search screen. isReturn
 * decides whether tapping a gym opens its details or returns it to the caller as a result. Results
 * from the create and voice screens come back through onActivityResult and can be forwarded to the
 * caller. isFetching, isLastPage and totalItemCount are shared by the callback, the scroll
 * listener and updateListInfo.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GymListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetFavoriteGym;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 搜索场馆
 * 
 */
public class SearchGymsActivity extends DidaBaseActivity implements OnScrollListener,
        OnClickListener, OnItemClickListener, TextWatcher {
    private EditText etGymName; // 输入框
    private ImageView ivClear;
    /**
     * Tapping it opens the voice search screen for REQUEST_VOICE_GYM.
     */
    private LinearLayout sreachVoice;// 语音输入
    /**
     * Lives in the list header, is shown when a search finds nothing, and opens the create-gym
     * screen when tapped.
     */
    private TextView tvCreateGym;

    private ListView lvGym;
    private View headerView;
    private View footerView;
    private TextView tvListInfo;

    private GymListAdapter adapter;
    /**
     * Cached after the first favorites fetch and reused whenever the field is emptied again.
     */
    private List<Gym> mFavoriteGym; // 收藏的球馆
    private int visibleLastIndex; // 最后的可视项索引
    private int totalItemCount;

    private Handler handler = new MyHandler(this);
    private static final String BUNDLE_SEARCH_PAGE = "bundle_search_page";
    private static final int MSG_SEARCH_WHAT = 0;
    /**
     * Request codes that onActivityResult uses to tell the create and voice results apart.
     */
    private static final int REQUEST_CREATE_GYM = 400; // 创建场馆 （跳转代码）
    private static final int REQUEST_VOICE_GYM = 500; // 搜索语音输入返回值

    /**
     * Public extra keys read by initData; BUNDLE_SEARCH_KEY is also the key stored in search
     * messages.
     */
    public static final String PARAM_IS_RETURN = "param_is_return";// 是否是返回值
    public static final String PARAM_SPORTS_TYPE = "param_sports_type";// 体育项目
    public static final String PARAM_SHOW_FAVORITE = "param_show_favorite"; // 是否显示我收藏的球馆
    public static final String BUNDLE_SEARCH_KEY = "bundle_search_key";

    /**
     * Number of favorite gyms asked for in fetchFavoriteGym.
     */
    private static final int FAVORITE_GYM_COUNT = 5;

    private boolean isLastPage = false;
    private boolean isFetching = false;
    /**
     * Holds only the starting key from the intent; other methods use local variables or parameters
     * of the same name.
     */
    private String searchKey;
    private boolean isReturn;
    private boolean isShowFavoriteGym;
    private int selectedSportsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gyms);

        initView();
        initData();
    }

    private void initView() {
        sreachVoice = (LinearLayout) findViewById(R.id.sreach_voice);
        etGymName = (EditText) this.findViewById(R.id.etSearch);

        ivClear = (ImageView) this.findViewById(R.id.ivClear);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lvGym = (ListView) this.findViewById(R.id.lvGym);
        headerView = mInflater.inflate(R.layout.list_header_data_empty, null);
        tvCreateGym = (TextView) headerView.findViewById(R.id.tv_data_empty);
        // The header takes list position 0, so item positions are shifted by one; onItemClick and
        // onScrollStateChanged account for it.
        lvGym.addHeaderView(headerView);

        footerView = mInflater.inflate(R.layout.list_footer_general, null);
        lvGym.addFooterView(footerView);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        adapter = new GymListAdapter(this);
        lvGym.setAdapter(adapter);

        // The watcher is registered before initData runs, so initData's setText of a starting key
        // already triggers the first search.
        etGymName.addTextChangedListener(this);
        ivClear.setOnClickListener(this);
        tvCreateGym.setOnClickListener(this);

        lvGym.setOnScrollListener(this);
        sreachVoice.setOnClickListener(this);
        lvGym.setOnItemClickListener(this);
    }

    private void initData() {
        searchKey = "";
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

        // Without a starting key the field gets a hint chosen by sports type, where 2 selects the
        // second text and any other value the first.
        if (TextUtils.isEmpty(searchKey)) {
            String searchHint = "搜索篮球馆";
            if (selectedSportsType == 2) {
                searchHint = "搜索羽毛球馆";
            }
            etGymName.setHint(searchHint);

            // Favorites are fetched at start only when the caller asked for them.
            if (isShowFavoriteGym) {
                fetchFavoriteGym();
            }
        } else {
            // Through the watcher this posts a page-1 search; the cursor is put after the text.
            etGymName.setText(searchKey);
            etGymName.setSelection(searchKey.length());
        }
    }

    private void fetchFavoriteGym() {
        // The token is read with the application context and passed to the call itself.
        String token = DidaLoginUtils.getToken(App.getInstance().getContext());
        GymApiService api = RestClient.getGymApiService();
        api.getFavoriteGym(token, FAVORITE_GYM_COUNT, new Callback<ResponseGetFavoriteGym>() {
            @Override
            public void success(ResponseGetFavoriteGym responseGetFavoriteGym, Response response) {
                if (responseGetFavoriteGym != null) {
                    mFavoriteGym = responseGetFavoriteGym.getItems();
                    // Favorites are shown only if the field is still empty, so results of a search
                    // typed meanwhile are not replaced.
                    if (TextUtils.isEmpty(etGymName.getText().toString())) {
                        adapter.setListData(mFavoriteGym);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * 搜索场馆
     * 
     * @param page 要加载的页码
     */
    private void searchGyms(int page, final String searchKey) {
        // An empty key hides the create row, a key of only spaces shows it, and any other key
        // starts a request.
        if (TextUtils.isEmpty(searchKey)) {
            tvCreateGym.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(searchKey.trim())) {
            tvCreateGym.setVisibility(View.VISIBLE);
        } else {
            isFetching = true;
            updateListInfo(null);
            GymApiService api = RestClient.getGymApiService();

            // Retrofit's Callback form, whose callbacks run on the Android main thread, so they
            // can update views directly.
            api.searchGymsByName(searchKey, page, 10, new Callback<ResponseGetGyms>() {
                @Override
                public void failure(RetrofitError error) {
                    isFetching = false;
                    isLastPage = false;
                    updateListInfo(error);
                }

                @Override
                public void success(ResponseGetGyms response, Response resp) {
                    isFetching = false;
                    // 返回最新的数据时才刷新
                    if (searchKey.equals(etGymName.getText().toString())) {
                        totalItemCount = response.getTotalItems();
                        List<Gym> newList = response.getItems();
                        adapter.appendListData(newList);

                        // The create row appears only when the server reports no gyms at all.
                        if (totalItemCount == 0) {
                            tvCreateGym.setVisibility(View.VISIBLE);
                        } else {
                            tvCreateGym.setVisibility(View.GONE);
                        }

                        // A total of 23 keeps isLastPage false until three pages give 23 items.
                        // With a total of 0, isLastPage keeps the false set by clearList, so the
                        // footer hides and the header carries the not-found text with the typed
                        // name.
                        if (totalItemCount > adapter.getCount()) {
                            isLastPage = false;
                        } else {

                            if (totalItemCount == 0) {
                                String str = etGymName.getText().toString();
                                if (!TextUtils.isEmpty(str)) {
                                    tvCreateGym.setText("没有找到“ " + str + " ”场馆" + "  " + "立即创建");
                                }
                            } else {
                                isLastPage = true;
                            }

                        }

                        updateListInfo(null);
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 数据集最后一项的索引
        int itemsLastIndex = adapter.getCount() - 1 + lvGym.getHeaderViewsCount()
                + lvGym.getFooterViewsCount();
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
                && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_gym_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Page size 10, as in searchGyms: 20 loaded items ask for page 3.
                int requestPage = adapter.getCount() / 10 + 1;
                String searchKey = etGymName.getText().toString();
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Same order as the circle screen: loading, then error, then the last-page state, otherwise
     * hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            if (totalItemCount <= 0) {
                tvListInfo.setText("没有找到场馆…");
            } else {
                tvListInfo.setText("没有更多的场馆了…");
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivClear:
            // The list is cleared first; the setText that follows runs afterTextChanged, which
            // shows the favorites for the empty field.
            clearList();
            etGymName.setText("");
            break;
        case R.id.sreach_voice:
            Intent nIntent = new Intent(SearchGymsActivity.this, SearchVoiceGymActivity.class);
            nIntent.putExtra("type", 1);
            startActivityForResult(nIntent, REQUEST_VOICE_GYM);
            break;
        case R.id.tv_data_empty:
            String gymName = etGymName.getText().toString();
            Intent intent = new Intent(this, CreateGymActivity.class);
            // An entered name is passed on so the create screen can prefill it.
            if (!TextUtils.isEmpty(gymName)) {
                intent.putExtra("gymName", gymName);
            }
            startActivityForResult(intent, REQUEST_CREATE_GYM);
            break;
        default:
            break;
        }
    }

    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header: with the header present, tapping position 3 picks adapter item 2,
        // and the footer falls outside the bounds check.
        int realPosition = position - lvGym.getHeaderViewsCount();

        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Gym gym = (Gym) adapter.getItem(realPosition);
            if (gym != null) {
                // In return mode the picked Gym is sent back to the caller as a whole extra and
                // this screen closes.
                if (!isReturn) {
                    Intent intent = new Intent(this, GymDetailsActivity.class);
                    intent.putExtra("param_gym_id", gym.getId());
                    intent.putExtra(PARAM_SPORTS_TYPE, selectedSportsType);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("param_result_picked_gym", gym);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Hides the create row before every edit; a search with zero results shows it again.
        tvCreateGym.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 延时 查询
        handler.removeMessages(MSG_SEARCH_WHAT);
        // Queued searches are removed before clearing so an older key cannot post into the new
        // list.
        clearList();

        String searchKey = etGymName.getText().toString();
        // An empty field shows favorites: the cached list if one exists, otherwise a fresh fetch.
        if (TextUtils.isEmpty(searchKey)) {
            ivClear.setVisibility(View.GONE);
            if (mFavoriteGym != null) {
                adapter.setListData(mFavoriteGym);
            } else {
                fetchFavoriteGym();
            }

            return;
        } else {
            ivClear.setVisibility(View.VISIBLE);
            // A key of only spaces shows the not-found footer without any request.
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
                // The 100 ms delay lets the next keystroke remove this message, so only the last
                // text in a burst is searched.
                handler.sendMessageDelayed(message, 100);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeMessages(MSG_SEARCH_WHAT);
    }

    /**
     * Static with a weak reference, so a queued search does not hold the activity strongly; a
     * collected activity drops the message.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SearchGymsActivity> activityRef;

        MyHandler(SearchGymsActivity activity) {
            activityRef = new WeakReference<SearchGymsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchGymsActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    activity.searchGyms(bundle.getInt(BUNDLE_SEARCH_PAGE),
                            bundle.getString(BUNDLE_SEARCH_KEY));
                }
            }
        }
    }

    // //////////////////////activity 跳转返回值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A created gym is passed back to the caller only in return mode; a voice result is always
        // passed back and this screen closes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CREATE_GYM && isReturn) {
                setResult(RESULT_OK, data);
                finish();
            }
            // 语音
            if (requestCode == REQUEST_VOICE_GYM) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
