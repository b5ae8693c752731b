/*
 * Lets the user pick a member of a group and returns that member's name to the calling activity in
 * the result extra param_target_name. Members load ten per page from getCircleMembers: the first
 * page behind a waiting dialog, later pages when the list comes to rest with its footer in view.
 * Each page has the currently stored user removed, so totalItemCount, isLastPage and the next page
 * number are all computed with that one member left out. These fields are shared by the request
 * callbacks, the scroll listener and updateListInfo, which turns them into the footer text.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GroupMemberAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.CircleMember;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetCircleMember;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.ArrayList;

public class SelectGroupMemberActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    public static final String PARAM_GROUP_ID = "param_group_id";

    private ListView mListGroupMember;
    private GroupMemberAdapter adapter;

    /**
     * -1 means no group id was passed; fetchGroupMember then returns without a request or dialog.
     */
    private long mGroupId;

    private Dialog waitingDlg;

    /**
     * Set only for page loads started by scrolling, not for the first load behind the dialog;
     * while true, scrolling starts no other request.
     */
    private boolean isFetching;
    private boolean isLastPage;

    //是否已从列表中移除一名成员，用于计算请求页码
    private boolean createrHasShow;

    /**
     * Total reported by the server minus one, the one being the current user, who is left out of
     * the list.
     */
    private int totalItemCount = 0;

    /**
     * Position of the last visible row, header and footer rows included, updated on every scroll.
     */
    private int visibleLastIndex;

    private TextView tvListInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_select_group_member);

        initView();

        initData();

        fetchGroupMember(1, true);
    }

    private void initData() {
        mGroupId = -1;
        if (getIntent() != null && getIntent().hasExtra(PARAM_GROUP_ID)) {
            mGroupId = getIntent().getLongExtra(PARAM_GROUP_ID, -1);
        }
    }

    private void initView() {
        mListGroupMember = (ListView) findViewById(R.id.lv_group_member);

        View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        mListGroupMember.addFooterView(footerView);

        adapter = new GroupMemberAdapter(this, R.layout.list_item_select_group_member);
        mListGroupMember.setAdapter(adapter);

        mListGroupMember.setOnItemClickListener(this);
        mListGroupMember.setOnScrollListener(this);
    }

    private void fetchGroupMember(int page, boolean showDialog) {
        if (-1 == mGroupId) {
            return;
        }
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo();
        }

        CircleApiService api = RestClient.getCircleApiService(DidaLoginUtils.getToken());
        // The page number and a page size of 10 go out together with the normal member state; the
        // two trailing arguments are null.
        api.getCircleMembers(mGroupId, CircleApiService.CIRCLE_MEMBER_STATE_NORMAL, page, 10, null, null)
                .compose(RxJavaHelper.<ResponseGetCircleMember>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetCircleMember>(this) {
            @Override
            public void onSuccess(ResponseGetCircleMember response) {
                if (showDialog) { //加载dialog消失
                    if (null != waitingDlg && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                }

                // One is subtracted on every page because the current user is expected among the
                // members, so the list holds at most total - 1 rows.
                totalItemCount = response.getTotalItems() - 1;
                ArrayList<CircleMember> circleMemberList = response.getItems();

                //移除与本地保存用户相同的成员
                int size = circleMemberList.size();
                // The loop stops at the first match, so removing by index never skips an element,
                // and at most one member is removed per page.
                for (int i = 0; i < size; i++) {
                    CircleMember circleMember = circleMemberList.get(i);
                    // The stored User is read from SPUtil on each pass, and members are matched to
                    // it by user id.
                    User user = SPUtil.getObject("1019", User.class);
                    if (null != circleMember && null != user) {
                        if (circleMember.getUserId() == user.getUserId()) {
                            createrHasShow = true;
                            circleMemberList.remove(i);
                            break;
                        }
                    }
                }

                //显示适配
                adapter.addListData(circleMemberList);
                // Example with 25 members: totalItemCount is 24. After page one (10 rows, user
                // removed) the adapter holds 9, and 24 > 9, so more pages remain. After pages two
                // and three it holds 24, and isLastPage becomes true.
                isLastPage = !(totalItemCount > adapter.getCount());
                updateListInfo();
            }

            @Override
            public void onError(Throwable e) {
                // The first load behind the dialog leaves the footer alone and relies on
                // RxSubscriber's own error handling; only page loads reset the footer.
                if (!showDialog) {
                    isFetching = false;
                    updateListInfo();
                }
                super.onError(e);
            }
        });
    }

    /**
     * 更新列表信息。设置列表为空时文本，或者根据最后一页。
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            // On the last page the footer shows the empty text only when no other member exists,
            // and is hidden otherwise.
            if (totalItemCount <= 0) {
                tvListInfo.setText(R.string.str_circle_member_none);
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows are subtracted; a tap on the footer gives an index past the adapter and is
        // ignored by the bounds check.
        int realPosition = position - mListGroupMember.getHeaderViewsCount();
        if (null != adapter && realPosition < adapter.getCount() && realPosition >= 0) {
            CircleMember circleMember = adapter.getItem(realPosition);

            if (null != circleMember) {

                //pass the value to previous activity
                Intent intent = new Intent();
                intent.putExtra("param_target_name", circleMember.getUserName());

                setResult(RESULT_OK, intent);
                //finish current activity
                finish();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Index of the footer row, the last row of the list; a page load starts only when that row
        // is the last visible one and the list is idle.
        int lastIndex = adapter.getCount() - 1 + mListGroupMember.getHeaderViewsCount() + mListGroupMember.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_circle_member_load_full, Toast.LENGTH_SHORT).show();
            } else {
                int requestPage;
                // Example: after the first page with the user removed, the adapter holds 9, so (9
                // + 1) / 10 + 1 = 2; without the added one, 9 / 10 + 1 would request page 1 again.
                if (createrHasShow) {
                    // 已移除的成员也计入已加载数目
                    requestPage = ((adapter.getCount() + 1) / 10) + 1;
                } else {
                    // 获取已经拥有的数目
                    requestPage = (adapter.getCount() / 10) + 1;
                }

                // 加载下一页成员
                fetchGroupMember(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: a first visible row of 5 with 7 rows on screen gives index 11. The
        // totalItemCount parameter shadows the field of that name and is not read here.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
