/*
 * Shows a pageable list of nearby people under a header of entry points for search, voice search,
 * contact friends and two share menus, with a footer line that reports load status. onCreate
 * builds the views and then loads page 1 behind a waiting dialog. Stopping a scroll at the bottom
 * loads the next page while the footer shows progress, and pull-to-refresh clears the adapter and
 * reloads page 1. The fetch callbacks, updateListInfo and the scroll handlers share isFetching,
 * isLastPage, totalItemCount and visibleLastIndex, which decide what the footer says and whether
 * another page may be requested.
 */
package com.lannovik.dida.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.NearbyPersonListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.NearbyPerson;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.List;

/**
 * 描述：添加好友activity.
 */

public class AddFriendActivity extends DidaBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView lvNearbyFriendsList;
    private TextView tvListInfo;
    private Dialog waitingDlg;
    private NearbyPersonListAdapter adapter;
    /**
     * List position of the last visible row, counting header and footer rows; onScroll writes it
     * and onScrollStateChanged compares it with the last row index.
     */
    private int visibleLastIndex;
    /**
     * Total reported by the last successful response; it decides isLastPage and whether the
     * empty-result message appears.
     */
    private int totalItemCount;
    private boolean isLastPage = false;
    /**
     * Only fetches without the dialog set this flag; while it is true, scroll paging and
     * pull-to-refresh do nothing.
     */
    private boolean isFetching = false;
    private SwipeRefreshLayout srlList;
    RelativeLayout sreachLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_nearby_person_list);
        // initView must run first because the fetch uses srlList, adapter and tvListInfo.
        initView();
        initData();
    }

    private void initView() {

        lvNearbyFriendsList = (ListView) findViewById(R.id.lvNearbyFriends);

        View view = View.inflate(this, R.layout.activity_add_friend, null);

        // The header occupies list position 0, which shifts every person row down by one;
        // onItemClick and onScrollStateChanged correct for it. Header and footer are added before
        // setAdapter, which older Android versions require.
        lvNearbyFriendsList.addHeaderView(view);

        TextView sreach_edit = (TextView) view.findViewById(R.id.sreach_edit);
                sreach_edit.setText("输入姓名/手机号");
        LinearLayout llContactFriend = (LinearLayout) view.findViewById(R.id.llContactFriend);

        LinearLayout llWeixinFriend = (LinearLayout) view.findViewById(R.id.llWeixinFriend);
        LinearLayout llQQFriend = (LinearLayout) view.findViewById(R.id.llQQFriend);

        View footerView = View.inflate(this, R.layout.list_footer_general, null);
        lvNearbyFriendsList.addFooterView(footerView);
        // The footer's text view is the status line that updateListInfo drives.
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        adapter = new NearbyPersonListAdapter(this, R.layout.list_item_nearby_person);
        lvNearbyFriendsList.setAdapter(adapter);

        srlList = (SwipeRefreshLayout) this.findViewById(R.id.srlList);

        // The search bar and voice button come from the activity layout, not from the inflated
        // header.
        sreachLayout = (RelativeLayout) this.findViewById(R.id.sreach_layout);
        LinearLayout sreachVoice = (LinearLayout) this.findViewById(R.id.sreach_voice);
        srlList.setOnRefreshListener(this);
        sreachLayout.setOnClickListener(this);
        sreachVoice.setOnClickListener(this);

        llContactFriend.setOnClickListener(this);
        llWeixinFriend.setOnClickListener(this);
        llQQFriend.setOnClickListener(this);
        lvNearbyFriendsList.setOnScrollListener(this);
        lvNearbyFriendsList.setOnItemClickListener(this);

    }


    private void initData() {
        // The first load shows the blocking dialog instead of the footer status.
        fetchNearbyPerson(1, true);
    }

    /**
     * Page numbers are 1-based with 10 people per page, and each result is appended to the
     * adapter. A fresh load from page 1 therefore needs the adapter cleared first. Without a
     * stored location the method only shows a toast, stops the refresh indicator and returns.
     */
    private void fetchNearbyPerson(final int page, final boolean showDialog) {
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        // The last known position is read from preferences as a LocationInfo stored under key
        // "1015".
        LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        if (locationInfo == null) {
            Toast.makeText(this, "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
            srlList.setRefreshing(false);
            return;
        }

        if (showDialog) {
            // The dialog is created once and reused on later dialog-driven loads.
            if (waitingDlg == null)
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            else
                waitingDlg.show();
        } else {
            // Footer-driven loads mark the fetch in progress so that the footer shows the fetching
            // text.
            isFetching = true;
            updateListInfo();
        }
        // Page size 10 must match the divisor in onScrollStateChanged, which derives the next page
        // number from the adapter count.
        api.getNearbyFriends(locationInfo.getLongitude(), locationInfo.getLatitude(), -1, page, 10)
                .compose(RxJavaHelper.<ResponseNearbyFriends>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseNearbyFriends>(this) {
                    @Override
                    public void onSuccess(ResponseNearbyFriends response) {
                        if (showDialog) {
                            // Dismissal is skipped once the activity is finishing.
                            if (waitingDlg != null && waitingDlg.isShowing() && !isFinishing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            // Pull-to-refresh also takes this path, so its indicator stops here.
                            srlList.setRefreshing(false);
                        }
                        totalItemCount = response.getTotalItems();
                        List<NearbyPerson> list = response.getItems();
                        adapter.addListData(list);

                        // With 23 people in total, the adapter holds 20 after two pages, so 23 <=
                        // 20 is false and more may load; after the third page it holds 23 and the
                        // list is marked complete.
                        isLastPage = totalItemCount <= adapter.getCount() ? true : false;
                        updateListInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Base error handling runs first; the flags and indicator are then reset
                        // so that a later scroll or refresh can retry.
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing() && !isFinishing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        updateListInfo();
                    }
                });

    }

    /**
     * Priority is fetching text, then the not-found message only when the list is complete and the
     * server reported zero people, otherwise hidden.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.VISIBLE);
                tvListInfo.setText(R.string.str_nearby_person_not_find);
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sreach_layout:

                UmengManager.getInstance().customEvent(this, "add_friend_search");
                Intent intent = new Intent(this, SearchFriendActivity.class);
                startActivity(intent);
                break;
            case R.id.sreach_voice:
                Intent nIntent = new Intent(this, SearchVoiceMemberActivity.class);
                startActivity(nIntent);
                break;
            case R.id.llContactFriend:
                UmengManager.getInstance().customEvent(this, "add_friend_contact");
                // Import state 1 opens the contact-based friend list and 0 opens the import
                // screen; any other value does nothing.
                int state = DidaLoginUtils.getContact().getContactImportState();
                if (state == 1) {
                    Intent contactFriendIntent = new Intent(this, AddFriendFromContactActivity.class);
                    startActivity(contactFriendIntent);
                } else if (state == 0) {
                    Intent importContactIntent = new Intent(this, ImportContactActivity.class);
                    startActivity(importContactIntent);
                }
                break;
            case R.id.llWeixinFriend:
                UmengManager.getInstance().customEvent(this, "add_friend_wexin");
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.msg_weixin_share_title)
                        .setItems(R.array.weixin_share_list, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://邀请微信好友
                                        // The static flag is set before each send; the boolean
                                        // argument is false for the first menu entry and true for
                                        // the second, matching the array order.
                                        WeixinManager.isAddFriend = true;
                                        WeixinManager.getInstance().sendWeixinMessage(AddFriendActivity.this, ShareUtils.getFriendShare(), false);
                                        break;
                                    case 1: //分享到微信朋友圈
                                        WeixinManager.isAddFriend = true;
                                        WeixinManager.getInstance().sendWeixinMessage(AddFriendActivity.this, ShareUtils.getFriendShare(), true);
                                        break;
                                }
                            }
                        }).create();
                alertDialog.show();
                break;
            case R.id.llQQFriend:
                UmengManager.getInstance().customEvent(this, "add_friend_qq");
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.msg_qq_share_title)
                        .setItems(R.array.qq_share_list, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://邀请QQ好友
                                        // As with the other share menu, the static flag is set
                                        // before either send, and the item index follows the order
                                        // of the string array.
                                        TencentManager.isFriend = true;
                                        TencentManager.getInstance().sendMessageToQQ(AddFriendActivity.this, ShareUtils.getFriendShare());
                                        break;
                                    case 1: //分享到QQ空间
                                        TencentManager.isFriend = true;
                                        TencentManager.getInstance().sendMessageToQzone(AddFriendActivity.this, ShareUtils.getFriendShare());
                                        break;
                                }
                            }
                        }).create();
                dialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter indexes are list positions minus the header count, so with one header position 1
        // maps to item 0; a footer tap gives position equal to the count and fails the bounds
        // check.
        position -= lvNearbyFriendsList.getHeaderViewsCount();
        if (adapter != null && position >= 0 && position <= adapter.getCount() - 1) {
            NearbyPerson nearbyPerson = adapter.getItem(position);
            if (nearbyPerson != null) {
                //详情
                DidaLoginUtils.gotoContactDetailActivity(this, nearbyPerson.getId());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // With 20 people, one header and one footer this is 20 - 1 + 1 + 1 = 21, the footer's
        // position, so paging starts only once the footer is visible.
        int itemsLastIndex = adapter.getCount() - 1 + lvNearbyFriendsList.getHeaderViewsCount() + lvNearbyFriendsList.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_data_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // With 20 loaded people this requests page 20 / 10 + 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchNearbyPerson(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The framework's totalItemCount parameter shadows the field here and is not used.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share managers before the base class handles them.
        TencentManager.getInstance().setActivityResult(this, requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        if (isFetching) {
            // A refresh during a footer fetch is dropped and its indicator stopped.
            srlList.setRefreshing(false);
        } else {
            // Clearing first is required because results are appended; otherwise page 1 would be
            // duplicated.
            clearList();
            fetchNearbyPerson(1, false);
        }
    }

    /**
     * Resets paging so that the next response decides isLastPage afresh; totalItemCount keeps its
     * old value until that response arrives.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }
}
