/*
 * Shows the user's friends in a paged list and sends the checked ones as an invitation to the
 * group whose id and name come from InviteFriendActivity. The first page loads behind a waiting
 * dialog. Later pages load when the list comes to rest with its last row visible, which onScroll
 * records in visibleLastIndex for onScrollStateChanged to read. The flags isFetching and
 * isLastPage are shared by the fetch callbacks, the scroll handler and updateListInfo, which sets
 * the footer text. Tapping a row toggles its checkbox in the adapter's checked map, and submit
 * posts the selected ids and closes the screen on success.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.InviationDidaFriendAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Friend;
import com.lannovik.dida.droid.bean.InviationFriend;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetFriends;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.util.ArrayList;
import java.util.List;

public class InvitedDidaFriendActivity extends DidaBaseActivity implements
        AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Set once the adapter holds at least as many rows as the server's reported total.
     */
    private boolean isLastPage = false;
    /**
     * True while a scroll-triggered page load or an invite request is in flight; it blocks further
     * page loads.
     */
    private boolean isFetching = false;

    private ListView lvInvitedDidaFriend;
    private TextView tvListInfo;
    private InviationDidaFriendAdapter adapter;

    private View footerView;
    /**
     * Index of the last visible row, counting header and footer views, refreshed on every scroll.
     */
    private int visibleLastIndex;
    /**
     * Server-reported total friend count; inside onScroll the parameter of the same name hides
     * this field.
     */
    private int totalItemCount;
    private long groupId;
    private String groupName;
    private long INVALIDID = -1;

    private TextView tvInvitedBack;
    private TextView tvInvitedSubmit;

    /**
     * Created on first use and reused afterwards by the first page load and by submit.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_invited_dida_friend);

        groupId = getIntent().getLongExtra(InviteFriendActivity.PARAME_GROUP_ID, INVALIDID);
        groupName = getIntent().getStringExtra(InviteFriendActivity.PARAME_GROUP_NAME);


        lvInvitedDidaFriend = (ListView) findViewById(R.id.lv_invited_dida_friend);

        adapter = new InviationDidaFriendAdapter(this);
        lvInvitedDidaFriend.setOnScrollListener(this);
        lvInvitedDidaFriend.setOnItemClickListener(this);

        footerView = View.inflate(this, R.layout.list_footer_general, null);
        // The footer is added before setAdapter; its tvListInfo shows loading or error text below
        // the list.
        lvInvitedDidaFriend.addFooterView(footerView);
        lvInvitedDidaFriend.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        // Page 1 is fetched with the dialog, so this load does not set isFetching.
        getFriendList(1, true);

        tvInvitedBack = (TextView) findViewById(R.id.tv_invited_dida_friend_back);
        tvInvitedSubmit = (TextView) findViewById(R.id.tv_invited_submit);
        tvInvitedBack.setOnClickListener(this);
        tvInvitedSubmit.setOnClickListener(this);


    }

    /**
     * Fetches one page of 10 friends and appends it. showDialog chooses the loading indicator:
     * either the blocking dialog, or the footer text with isFetching set, which the scroll handler
     * checks to avoid overlapping requests.
     */
    private void getFriendList(int page, final boolean showDialog) {
        MeApiService meApiService = RestClient.getMeApiService(DidaLoginUtils.getToken());
        if (showDialog) {

            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(InvitedDidaFriendActivity.this);
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo(null);
        }

        // The page size of 10 must match the divisor used in onScrollStateChanged to compute the
        // next page; results arrive on the main thread, so the callbacks can touch views and the
        // adapter directly.
        meApiService.getFriendList(2, page, 10)
                .compose(RxJavaHelper.<ResponseGetFriends>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetFriends>(this) {
            @Override
            public void onError(Throwable error) {

                if (showDialog) {

                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {

                    isFetching = false;
                }
                // isFetching is cleared first so updateListInfo chooses the error branch rather
                // than the loading text.
                updateListInfo(error);


            }

            @Override
            public void onSuccess(ResponseGetFriends friends) {


                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                }

                totalItemCount = friends.getTotalItems();
                List<Friend> newList = friends.getItems();
                // Pages are appended, never replaced, so the adapter count grows by each page's
                // size.
                adapter.appendListData(newList);
                // Example: with a total of 23 and 20 rows loaded, paging continues; once the third
                // page adds 3 rows, 23 <= 23 marks the last page.
                isLastPage = totalItemCount <= adapter.getCount() ? true : false;
                updateListInfo(null);
            }
        });


    }


    /**
     * Checks in priority order: the loading text first, then the connection error message; in
     * every other case the footer text is hidden.
     */
    private void updateListInfo(Throwable error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(App.getInstance().getContext(), error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);

            if (totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts headers and the single footer, so with 20 friends and no headers lastIndex is 20,
        // the footer's position.
        int lastIndex = adapter.getCount() - 1 +
                lvInvitedDidaFriend.getHeaderViewsCount() + lvInvitedDidaFriend.getFooterViewsCount();

        // A load starts only when scrolling has stopped, the footer is the last visible row and no
        // request is pending.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_load_full,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Example: 20 loaded rows give page 20 / 10 + 1 = 3.
                int requestPage = (adapter.getCount() / 10) + 1;
                getFriendList(requestPage, false);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Stored here because onScrollStateChanged does not receive the visible range.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invited_dida_friend_back: {
                finish();
            }
            break;
            case R.id.tv_invited_submit: {


                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(InvitedDidaFriendActivity.this);
                } else {
                    waitingDlg.show();
                }

                // Setting isFetching stops scroll paging while the invite is being sent.
                isFetching=true;

                // Ids of the selected friends, as reported by the adapter, are sent together with
                // the group name.
                ArrayList<Long> tagsStr = adapter.getSelectedIdList();

                InviationFriend inviation = new InviationFriend();
                inviation.setUserIds(tagsStr);
                inviation.setName(groupName);


                CircleApiService circleApiService = RestClient.getCircleApiService(DidaLoginUtils.getToken());
                // On success the activity shows a toast and closes. On failure the dialog is
                // dismissed and paging is allowed again, so the user stays on this screen.
                circleApiService.InvitedFriendJoinCircle(groupId, inviation)
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onError(Throwable error) {
                        // waitingDlg was created or shown just before the request, so it is
                        // non-null here.
                        if(waitingDlg.isShowing()){
                            waitingDlg.dismiss();
                        }
                        isFetching=false;
                    }

                    @Override
                    public void onSuccess(Result<String> result) {

                        if(waitingDlg.isShowing()){
                            waitingDlg.dismiss();
                        }
                        // A fixed confirmation toast is shown, and then finish closes the screen.
                        Toast.makeText(InvitedDidaFriendActivity.this, "邀请已发出", Toast.LENGTH_SHORT).show();

                        finish();

                    }
                });

            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows carrying a ViewHolder tag are toggled.
        if (view.getTag() != null && position > -1) {
            InviationDidaFriendAdapter.ViewHolder holder = (InviationDidaFriendAdapter.ViewHolder) view.getTag();
            holder.cb.toggle();
            // The checked state is stored under the row position in the adapter's map, and
            // notifyDataSetChanged then redraws the list.
            adapter.mCheckedList.put(position, holder.cb.isChecked());
            adapter.notifyDataSetChanged();
        }
    }
}
