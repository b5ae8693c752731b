/*
 * Shows the user's friends in a paged list with check boxes and sends an invitation for the
 * checked ones to join a group. Pages of 10 are requested from MeApiService and appended to the
 * adapter. Scrolling to the bottom while idle requests the next page until the server's total is
 * reached. isFetching and isLastPage are shared between the fetch callbacks, the footer text and
 * the scroll handler, so a new page is requested only when no load is running. Submitting posts
 * the selected user ids and the group name to CircleApiService for the group id passed by
 * InviteFriendActivity, and closes the screen on success.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.InviationDidaFriendAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Friend;
import com.lannovik.dida.droid.rest.model.InviationFriend;
import com.lannovik.dida.droid.rest.model.ResponseGetFriends;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InvitedDidaFriendActivity extends DidaBaseActivity implements AbsListView.OnScrollListener,
        View.OnClickListener, AdapterView.OnItemClickListener{


    private boolean isLastPage = false;
    private boolean isFetching = false;
    private long INVALIDID = -1;
    private long groupId;
    private String groupName;
    /**
     * Server-reported total friend count from the latest page response; it decides isLastPage.
     */
    private int totalItemCount;
    /**
     * Adapter position of the last visible row, footer included, refreshed on every scroll
     * callback.
     */
    private int visibleLastIndex;

    private ListView lvInvitedDidaFriend;
    private InviationDidaFriendAdapter adapter;
    private View footerView;
    private TextView tvListInfo;
    private TextView tvInvitedBack;
    private TextView tvInvitedSubmit;
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_dida_friend);
        groupId = getIntent().getLongExtra(InviteFriendActivity.PARAME_GROUP_ID, INVALIDID);
        groupName =getIntent().getStringExtra(InviteFriendActivity.PARAME_GROUP_NAME);
        lvInvitedDidaFriend = (ListView) findViewById(R.id.lv_invited_dida_friend);
        adapter = new InviationDidaFriendAdapter(this);
        lvInvitedDidaFriend.setOnScrollListener(this);
        lvInvitedDidaFriend.setOnItemClickListener(this);
        footerView = View.inflate(this, R.layout.list_footer_general, null);
        // The footer is added before setAdapter so the ListView can show it.
        lvInvitedDidaFriend.addFooterView(footerView);
        lvInvitedDidaFriend.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        getFriendList(1);// 获取第一页的数据
        tvInvitedBack = (TextView) findViewById(R.id.tv_invited_dida_friend_back);
        tvInvitedSubmit = (TextView) findViewById(R.id.tv_invited_submit);
        tvInvitedBack.setOnClickListener(this);
        tvInvitedSubmit.setOnClickListener(this);

    }

    private void getFriendList(int page) {
        final MeApiService api = RestClient.getMeApiService(CacheFacade.getCurrentUser(this).getToken());
        // Set before the request so updateListInfo shows the loading text and the scroll handler
        // won't start a second request.
        isFetching = true;
        updateListInfo(null);
        // Requests the given page with 10 items per page; the page size must match the divisor in
        // onScrollStateChanged.
        api.getFriendList(2, page, 10, new Callback<ResponseGetFriends>() {
            @Override
            public void failure(RetrofitError error) {
                isFetching = false;
                updateListInfo(error);
                Logger.e(error.toString());
            }

            @Override
            public void success(ResponseGetFriends object, Response response) {
                isFetching = false;
                totalItemCount = object.getTotalItems();
                List<Friend> newList = object.getItems();
                adapter.appendListData(newList);
                // Example: with a total of 23, two pages give 20 rows (20 < 23, so isLastPage
                // stays false), and a third page of 3 brings the count to 23, which sets
                // isLastPage.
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
     * The footer shows the loading text while a request runs and the connection error message
     * after a failure, and is hidden in every other case.
     */
    private void updateListInfo(RetrofitError error) {
        if(isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        }
        else if(error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(App.getInstance().getContext(), error));
        }
        else if(isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if(totalItemCount <= 0) {
                tvListInfo.setVisibility(View.GONE);
            }
            else
                tvListInfo.setVisibility(View.GONE);
        }
        else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer, since list positions count headers and footers; e.g. 20 rows, no
        // header and one footer give 20, so a load starts only when the footer is the last visible
        // row.
        int lastIndex = adapter.getCount() - 1 + lvInvitedDidaFriend.getHeaderViewsCount() + lvInvitedDidaFriend.getFooterViewsCount();
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex
                && !isFetching) {
            if(isLastPage)
                Toast.makeText(this, R.string.msg_load_full, Toast.LENGTH_SHORT).show();
            else {
                // Next page from the loaded count: 20 rows gives 20 / 10 + 1 = page 3.
                int requestPage = adapter.getCount() / 10 + 1;
                getFriendList(requestPage);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter shadows the field here; only the last visible position is
        // kept.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invited_dida_friend_back:
                finish();
                break;
            case R.id.tv_invited_submit:
                // 获取选中的人的id，调用接口发送邀请
                if (waitingDlg == null)
                    waitingDlg = DidaDialogUtils.showWaitingDialog(InvitedDidaFriendActivity.this);
                else
                    waitingDlg.show();
                // Stops onScrollStateChanged from starting a page load while the invitation is
                // being sent.
                isFetching = true;
                // The ids come from the rows checked through onItemClick.
                ArrayList<Long> tagsStr = adapter.getSelectedIdList();
                InviationFriend inviation = new InviationFriend();
                inviation.setUserIds(tagsStr);
                inviation.setName(groupName);
                CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken(InvitedDidaFriendActivity.this));
                service.InvitedFriendJoinCircle(groupId, inviation, new Callback<Response>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // A failure only closes the waiting dialog; the screen stays open with the
                        // selection unchanged.
                        if (waitingDlg.isShowing())
                            waitingDlg.dismiss();
                    }

                    @Override
                    public void success(Response result, Response response) {
                        if (waitingDlg.isShowing())
                            waitingDlg.dismiss();
                        Toast.makeText(InvitedDidaFriendActivity.this, "邀请已发出", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows that carry a ViewHolder tag are toggled. The new check state is stored by
        // position in the adapter's mCheckedList, and notifyDataSetChanged then refreshes the
        // list.
        if (view.getTag() != null && position > -1){
            InviationDidaFriendAdapter.ViewHolder holder = (InviationDidaFriendAdapter.ViewHolder) view.getTag();
            holder.cb.toggle();
            adapter.mCheckedList.put(position, holder.cb.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

}
