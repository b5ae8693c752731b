/*
 * Lists the user's phone contacts as returned by the server, 10 per page sorted by "state"
 * descending, and loads more when a scroll stops at the footer. Each successful page load also
 * checks a yyyy-MM-dd date stored under key "1008". When that date is 7 or more days old, the
 * device's contacts are uploaded and the date is set to today once the upload succeeds. onCreate
 * seeds the date with today when it is empty, so a first upload happens at least 7 days after the
 * first visit.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.ContactAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.PhoneContact;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestPhoneContact;
import com.lannovik.dida.droid.rest.model.ResponseGetFriendState;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：从通信录加好友.
 */

public class AddFriendFromContactActivity extends DidaBaseActivity implements AbsListView.OnScrollListener {

    private ListView lvFriendAddOrinvitation;
    private Dialog waitingDlg;
    private boolean isLastPage = false;
    private boolean isFetching = false;
    /**
     * List position of the last visible row, written by onScroll and compared with the footer's
     * position.
     */
    private int visibleLastIndex;
    /**
     * Server-reported total of contacts, including both registered and unregistered ones.
     */
    private int totalItemCount;
    private TextView tvListInfo;
    private ContactAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_from_contact);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        lvFriendAddOrinvitation = (ListView) findViewById(R.id.lv_friend_add_or_invitation);
        //footerview
        View footView = View.inflate(this, R.layout.list_footer_general, null);
        lvFriendAddOrinvitation.addFooterView(footView);
        tvListInfo = (TextView) footView.findViewById(R.id.tvListInfo);
        lvFriendAddOrinvitation.setOnScrollListener(this);
        contactAdapter = new ContactAdapter(this, R.layout.list_item_friend_add_or_invitation);
        lvFriendAddOrinvitation.setAdapter(contactAdapter);

        String time = SPUtil.getString("1008");
        // Seeding gives the 7-day check in checkUpdate a start date to count from.
        if (TextUtils.isEmpty(time)) {
            SPUtil.putString("1008", DidaTimeUtils.getNowTime("yyyy-MM-dd"));
        }
        // The first page loads behind the blocking dialog; later pages use the footer instead.
        getFriendListCanAdd(1, true);
    }

    /**
     * 修改通信录
     */
    private void updateContact(ArrayList<PhoneContact> contactList) {
        RequestPhoneContact requestPhoneContact = new RequestPhoneContact();
        requestPhoneContact.setContactList(contactList);
        MeApiService meApiService = RestClient.getMeApiService(DidaLoginUtils.getToken());
        meApiService.putContactList(requestPhoneContact)
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        // The date moves forward only on success, so a failed upload is tried
                        // again on the next page load.
                        SPUtil.putString("1008", DidaTimeUtils.getNowTime("yyyy-MM-dd"));
                    }
                });
    }

    /**
     * 获取通信录朋友列表
     */
    private void getFriendListCanAdd(final int page, final boolean showDialog) {
        MeApiService meApiService = RestClient.getMeApiService(DidaLoginUtils.getToken());
        if (showDialog) {
            if (waitingDlg == null)
                waitingDlg = DidaDialogUtils.showWaitingDialog(AddFriendFromContactActivity.this);
            else
                waitingDlg.show();
        } else {
            isFetching = true;
            updateListInfo();
        }

        // Page size 10 matches the divisor used in onScrollStateChanged to compute the next page.
        meApiService.getContactList(page, 10, "state", "desc")
                .compose(RxJavaHelper.<ResponseGetFriendState>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetFriendState>(this) {
                    @Override
                    public void onSuccess(ResponseGetFriendState getFriendState) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            // Only footer-driven loads clear isFetching; the first dialog load
                            // never sets it.
                            isFetching = false;
                        }
                        totalItemCount = getFriendState.getTotalItems();
                        int regCnt = getFriendState.getRegCnt();
                        // With 30 contacts in total and 12 registered, 18 are unregistered; both
                        // counts go to the adapter before the page is appended.
                        int unRegCnt = totalItemCount - regCnt;

                        // The sync check runs after every successful page, not just the first.
                        checkUpdate();

                        contactAdapter.setCount(regCnt, unRegCnt);

                        contactAdapter.addListData(getFriendState.getItems());

                        // With 25 contacts, the adapter holds 20 after two pages, so more may
                        // load; after the third it holds 25 and the list is complete.
                        isLastPage = totalItemCount <= contactAdapter.getCount() ? true : false;

                        updateListInfo();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                        }
                        updateListInfo();
                    }
                });

    }

    /**
     * A day count of 7 or more triggers an upload of the device's contacts.
     */
    private void checkUpdate() {
        String time = SPUtil.getString("1008");
        int days = getDaysBetween(time);
        if (days >= 7) {
            //同步通信录到服务器
            ArrayList<PhoneContact> phoneContacts = DeviceUtils.getContactsPhones(this);
            // With no contacts on the device nothing is sent and the stored date stays, so the
            // check repeats on the next page load.
            if (phoneContacts.isEmpty()) {
                return;
            }
            updateContact(phoneContacts);

        }
    }

    /**
     * The footer is visible only while a page is being fetched; every other branch hides it.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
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
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // With no header, one footer and 10 contacts this is 10, the footer's position.
        int itemsLastIndex = contactAdapter.getCount() - 1 + lvFriendAddOrinvitation.getHeaderViewsCount()
                + lvFriendAddOrinvitation.getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(AddFriendFromContactActivity.this, R.string.toast_contact_all_load_completed, Toast.LENGTH_SHORT).show();
            } else {
                // With 10 loaded contacts this requests page 10 / 10 + 1 = 2.
                int requestPage = contactAdapter.getCount() / 10 + 1;
                getFriendListCanAdd(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * @param lastupdate 上次更新时间yyyy-MM-dd
     * @return int 与当前时间差（天）
     */
    public static int getDaysBetween(String lastupdate) {
        // Both dates are parsed from yyyy-MM-dd text, and today is formatted and then parsed again
        // so that its time of day drops to midnight. The difference is therefore in whole days,
        // and a date 8 days before today yields 8.
        Date lastdate = null;
        Date newdate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            lastdate = sdf.parse(lastupdate);
            newdate = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(newdate);
        long time2 = cal.getTimeInMillis();
        // The divisor is 86,400,000 ms per day; integer division drops any remainder.
        long between_days = (time2 - time1) / (1000 * 3600 * 24);
        return Integer.parseInt(String.valueOf(between_days));
    }
}
