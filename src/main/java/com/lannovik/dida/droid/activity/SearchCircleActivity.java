/*
 * Searches circles by name as the user types and shows the matches in a paged list whose footer
 * reports status. Each edit cancels any queued search message, clears the list and posts a page-1
 * request through MyHandler with a 100 ms delay, so fast typing ends in one request for the final
 * text. Stopping a scroll with the footer as the last visible row posts the next page the same
 * way. searchCircle runs the request and appends results only if the field still holds the
 * searched key, deriving isLastPage from the server total. isFetching blocks scroll-triggered
 * loads while a request is in flight, and updateListInfo turns the flags into footer text.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.CircleListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleByName;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.KeyboardManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 搜索圈子
 * 
 */
public class SearchCircleActivity extends DidaBaseActivity implements OnScrollListener,
        OnItemClickListener, OnClickListener, TextWatcher {
    private ListView lvCircle;
    private View footerView;
    private TextView tvListInfo;

    private CircleListAdapter adapter;
    /**
     * Set by onScroll and compared with the footer's list position in onScrollStateChanged to
     * detect that the user has reached the end.
     */
    private int visibleLastIndex; // 最后的可视项索引
    /**
     * Total matches the server reported for the current key; onScroll's parameter of the same name
     * shadows it, so only onSuccess writes this field.
     */
    private int totalItemCount;

    private EditText etSearchCircle; // 输入框
    private ImageView ivClear;
    private TextView tvSearch;
    private ImageView ivNavbarBack;

    /**
     * Delayed MSG_SEARCH_WHAT messages queued here carry the page and key, so a later edit can
     * cancel a search that has not started yet.
     */
    private Handler handler = new MyHandler(this);
    private static final String BUNDLE_SEARCH_KEY = "bundle_search_key";
    private static final String BUNDLE_SEARCH_PAGE = "bundle_search_page";
    private static final int MSG_SEARCH_WHAT = 0;

    /**
     * isLastPage stops further page requests; isFetching is true from request start until onError
     * or onSuccess.
     */
    private boolean isLastPage = false;
    private boolean isFetching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_circle);

        lvCircle = (ListView) findViewById(R.id.lv_circle);
        lvCircle.setOnScrollListener(this);
        lvCircle.setOnItemClickListener(this);

        adapter = new CircleListAdapter(this, true);

        // The footer is added before setAdapter, which older Android versions require; it is
        // always counted in list positions and doubles as the loading and status row.
        footerView = View.inflate(this, R.layout.list_footer_general, null);
        lvCircle.addFooterView(footerView);
        lvCircle.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        etSearchCircle = (EditText) findViewById(R.id.etSearch);
        etSearchCircle.setHint(R.string.str_search_circle_hint);
        etSearchCircle.addTextChangedListener(this);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(this);
        ivNavbarBack = (ImageView) findViewById(R.id.ivNavbarBack);
        ivNavbarBack.setVisibility(View.VISIBLE);
        ivNavbarBack.setOnClickListener(this);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int realPosition = position - lvCircle.getHeaderViewsCount();

        // The bounds check ignores taps on the footer: with 10 items and no header the footer sits
        // at position 10, so realPosition 10 exceeds 9 and nothing opens.
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Circle circle = (Circle) adapter.getItem(position);
            if (circle != null) {
                Intent intent = new Intent(this, CircleDetailActivity.class);
                intent.putExtra("circle_id", circle.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row: with 20 items, no header and one footer this is 20 - 1 + 0 +
        // 1 = 20.
        int itemsLastIndex = adapter.getCount() - 1 + lvCircle.getHeaderViewsCount()
                + lvCircle.getFooterViewsCount(); // 数据集最后一项的索引
        // Loads only when scrolling has stopped with the footer as the last visible row and no
        // request is pending.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
                && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_circle_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Page size is 10, matching searchCircle: with 20 items loaded this asks for page
                // 3.
                int requestPage = adapter.getCount() / 10 + 1;
                String searchKey = etSearchCircle.getText().toString();
                if (!TextUtils.isEmpty(searchKey.trim())) {
                    Message message = new Message();
                    message.what = MSG_SEARCH_WHAT;
                    Bundle bundle = new Bundle();
                    bundle.putInt(BUNDLE_SEARCH_PAGE, requestPage);
                    bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
                    message.setData(bundle);
                    // Sent with the same what as typing searches, so afterTextChanged and onPause
                    // can remove it before it runs.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ivNavbarBack:
            KeyboardManager.hideKeyboard(SearchCircleActivity.this, etSearchCircle);
            finish();
            break;
        case R.id.ivClear:
            // Setting the text also runs afterTextChanged through the watcher, which cancels
            // queued searches and hides the clear button.
            etSearchCircle.setText("");
            clearList();
            break;
        default:
            break;
        }
    }

    /**
     * Resets paging so the next request starts from page 1; isFetching is left as is, and a late
     * response is filtered by the key check in onSuccess.
     */
    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * 搜索圈子
     * 
     * @param page 要加载的页码
     */
    private void searchCircle(int page, final String searchKey) {
        if (!TextUtils.isEmpty(searchKey.trim())) {
            isFetching = true;
            // With isFetching already true, this shows the loading text in the footer.
            updateListInfo(null);
            CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils
                    .getToken());
            // The last argument is the page size of 10 that onScrollStateChanged divides by.
            service.getCircleByName(searchKey, 1, page, 10)
                    .compose(RxJavaHelper.<ResponseGetCircleByName>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetCircleByName>(this) {

                        @Override
                        public void onError(Throwable error) {
                            // Clearing isLastPage lets the next scroll to the footer retry the
                            // same page.
                            isFetching = false;
                            isLastPage = false;
                            updateListInfo(error);
                        }

                        @Override
                        public void onSuccess(ResponseGetCircleByName getCircleByName) {
                            isFetching = false;
                            // Drops stale responses: if the user typed "ab" then "abc", the answer
                            // for "ab" is ignored, though isFetching is still cleared.
                            if (searchKey.equals(etSearchCircle.getText().toString())) {
                                totalItemCount = getCircleByName.getTotalItems();
                                ArrayList<Circle> list = getCircleByName.getItems();
                                adapter.appendListData(list);
                                // For example a total of 25 becomes the last page once three pages
                                // give 25 items.
                                isLastPage = totalItemCount <= adapter.getCount();

                                updateListInfo(null);
                            }
                        }

                    });
        }
    }

    /**
     * Checks run in order: loading text wins over an error message, which wins over the last-page
     * state; otherwise the footer is hidden.
     */
    private void updateListInfo(Throwable error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            // A total of 0 shows the not-found message; with results the footer text is set and
            // then hidden.
            if (totalItemCount <= 0) {
                tvListInfo.setText("没有找到圈子");
            } else {
                tvListInfo.setText("没有更多圈子");
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 延时 查询
        handler.removeMessages(MSG_SEARCH_WHAT);
        clearList();

        String searchKey = etSearchCircle.getText().toString();
        if (TextUtils.isEmpty(searchKey)) {
            ivClear.setVisibility(View.GONE);
            return;
        } else {
            ivClear.setVisibility(View.VISIBLE);
            // A key of only spaces shows the not-found message without a request.
            if (TextUtils.isEmpty(searchKey.trim())) {
                tvListInfo.setVisibility(View.VISIBLE);
                tvListInfo.setText("没有找到圈子");
            } else {
                Message message = new Message();
                message.what = MSG_SEARCH_WHAT;
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_SEARCH_PAGE, 1);
                bundle.putString(BUNDLE_SEARCH_KEY, searchKey);
                message.setData(bundle);
                handler.sendMessageDelayed(message, 100);
            }
        }
    }

    /**
     * Static with a weak reference, so a queued message does not hold the activity strongly.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SearchCircleActivity> activityRef;

        MyHandler(SearchCircleActivity activity) {
            activityRef = new WeakReference<SearchCircleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the activity has been collected, and the message is then
            // dropped.
            SearchCircleActivity activity = activityRef.get();
            if (activity != null) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    activity.searchCircle(bundle.getInt(BUNDLE_SEARCH_PAGE),
                            bundle.getString(BUNDLE_SEARCH_KEY));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Delayed searches still queued are dropped when the screen pauses.
        handler.removeMessages(MSG_SEARCH_WHAT);
    }
}
