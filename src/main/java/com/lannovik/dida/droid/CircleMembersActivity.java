/*
 * Shows a circle's member list one page of ten at a time, fetched from the circle REST service
 * with the login token. onCreate reads the circle ID and creator flag from the launching intent,
 * wires the list, adapter and footer, and asks for page 1. Each response is appended to the
 * adapter and compared with the server's total to set isLastPage. The scroll callbacks then
 * request the next page when the footer row comes into view while idle. isFetching keeps a second
 * request from starting before the callback has cleared it.
 */
package com.lannovik.dida.droid;

import android.content.Intent;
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

import com.lannovik.dida.droid.adapter.CircleMembersAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.CircleMember;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 圈子成员列表
 * 
 */
public class CircleMembersActivity extends DidaBaseActivity implements OnItemClickListener, OnScrollListener {
    private ListView                 lvCircleMembers;           // 成员ListView
    private CircleMembersAdapter     adapter;                   // 成员Adapter
    
    /**
     * Total member count reported by the server in the latest response. It is compared with the
     * adapter size to detect the last page.
     */
    private int                      totalItemCount;
    /**
     * Index of the last visible list row, footer included, recorded by onScroll and read by
     * onScrollStateChanged.
     */
    private int                      visibleLastIndex;
    
    /**
     * Default used when the intent carries no team ID, so a missing extra can be told apart from a
     * real ID.
     */
    private long                     INVALIDID       = -1;
    private long                     teamId;                    // 圈子ID
    /**
     * Intent extra key the caller must use to pass the circle ID.
     */
    public static String             TEAMID          = "teamId";
    
    private boolean                  isCreater;                 // 是否创建者
    /**
     * Intent extra key for the creator flag; it defaults to false when absent.
     */
    public static String             ISCREATER       = "isCreater";
    private boolean                  isLastPage      = false;                    // 是否是最后一页
    private boolean                  isFetching      = false;                    // 更多是否正在获取
    private TextView                 tvListInfo;                                 // 更多显示信息
    private View                     footerView;                                 // 更多显示布局
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_members);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);

        // 获取父页面数据
        teamId = this.getIntent().getLongExtra(TEAMID, INVALIDID);
        // Only with a valid ID are the list views wired up and the first page requested.
        if (INVALIDID == teamId) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            isCreater = this.getIntent().getBooleanExtra(ISCREATER, false);

            // 获取ListView和Adapter
            lvCircleMembers = (ListView) findViewById(R.id.lv_circle_members);
            adapter = new CircleMembersAdapter(this);
            // The footer has to be added before setAdapter for the list to show it.
            footerView = View.inflate(this, R.layout.list_footer_general, null);
            lvCircleMembers.addFooterView(footerView);
            lvCircleMembers.setAdapter(adapter);
            tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
            
            lvCircleMembers.setOnItemClickListener(this);
            lvCircleMembers.setOnScrollListener(this);
            
            // 获取圈子成员列表
            getCircleMember(1, null, null);
        }
    }

    /**
     * Sets isFetching before the request and clears it in both callbacks, so scrolling cannot
     * start an overlapping load. Page size is fixed at 10, matching the page arithmetic in
     * onScrollStateChanged.
     */
    private void getCircleMember(int page, String sortKey, String sortOrder) {
        // Re-enables the list, which the exit menu action disables.
        lvCircleMembers.setEnabled(true);
        isFetching = true;
        updateListInfo(null);
        CircleApiService apiService = RestClient.getCircleApiService(DidaLoginUtils.getToken(this));
        apiService.getCircleMembers(teamId, 1, page, 10,
                                    sortKey, sortOrder, new Callback<ResponseGetCircleMember>() {
                                        @Override
                                        public void failure(RetrofitError error) {
                                            isFetching = false;
                                            updateListInfo(error);
                                        }
                                        
                                        @Override
                                        public void success(ResponseGetCircleMember circleMember, Response response) {
                                            isFetching = false;
                                            // Example: total 23, pages of 10, 10 and 3 appended
                                            // give 23 rows, so the third response sets isLastPage
                                            // to true.
                                            totalItemCount = circleMember.getTotalItems();
                                            adapter.appendListData(circleMember.getItems());
                                            if (totalItemCount > adapter.getCount()) {
                                                isLastPage = false;
                                            } else {
                                                isLastPage = true;
                                            }
                                            updateListInfo(null);
                                        }
                                    });
    }
    
    /**
     * Footer text priority: fetching message first, then the connection error, otherwise the
     * footer text is hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(App.getInstance().getContext(), error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (0 >= totalItemCount) {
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
        // The menu is inflated only for the circle's creator; other members get no options menu.
        if (isCreater) {
            this.getMenuInflater().inflate(R.menu.menu_circle_member, menu);
            MenuItem item = menu.findItem(R.id.exit_member);
            // 设置退出菜单是否显示
            item.setVisible(isCreater);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.exit_member:
            // Disables taps on the list after asking the adapter to delete; the next page fetch
            // turns it back on.
            adapter.delete();
            lvCircleMembers.setEnabled(false);
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed straight to the adapter, and the null check skips launching when
        // it yields no member.
        CircleMember item = (CircleMember) adapter.getItem(position);
        if (null != item) {
            Intent intent = new Intent(CircleMembersActivity.this, ContactActivity.class);
            // ContactActivity receives the member's user ID under this key.
            intent.putExtra("param_contact_id", item.getUserId());
            startActivity(intent);
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Compares against the footer's row index so that a load is triggered only when the footer
        // is on screen. Example: 20 members, no headers and one footer give lastIndex 20.
        int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
        int lastIndex = itemsLastIndex + lvCircleMembers.getHeaderViewsCount()
                                + lvCircleMembers.getFooterViewsCount();
        // Acts only once scrolling stops, and never while a fetch is running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Derives the next page from rows already loaded: 20 rows gives 20 / 10 + 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;
                getCircleMember(requestPage, null, null);
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter here is the ListView's own row count and does not touch the
        // field of the same name.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
