/*
 * Shows one user's profile header (portrait, name, gender icon, sports grades) above a timeline
 * list that loads ten entries per page. onCreate reads the user id and an optional contact from
 * the intent. fetchContact then gets the contact from the cache for oneself, from the intent, or
 * from a REST call, and hands it to showContactInfo, which fills the header and requests page 1.
 * Later pages are requested from onScrollStateChanged when the footer row is visible and scrolling
 * has stopped. The isFetching and isLastPage flags, set in fetchTimeline's callbacks, gate those
 * requests, and updateListInfo turns them into the footer's status text.
 */
package com.lannovik.dida.droid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.adapter.TimelineListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.Contact;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseGetTimelines;
import com.lannovik.dida.droid.rest.model.SportsTag;
import com.lannovik.dida.droid.rest.model.Timeline;
import com.lannovik.dida.droid.rest.model.User;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaImageUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.PicassoRoundTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactTimelineActivity extends DidaBaseActivity implements AbsListView.OnScrollListener{

    public static final String PARAM_USER_ID = "param_user_id";
    public static final String PARAM_CONTACT = "param_contact";

    /**
     * ARGB colour of the ring drawn around the circular portrait, used both for local bitmaps and
     * for the Picasso transformation.
     */
    private static final int PORTRAIT_BORDER_COLOR = 0xfffafafa;

    /**
     * Set by fetchTimeline's success callback once the adapter holds at least the server-reported
     * total; it blocks further page requests.
     */
    private boolean isLastPage = false;
    /**
     * True from the start of a timeline request until either callback runs; it stops overlapping
     * requests and makes the footer show the loading message.
     */
    private boolean isFetching = false;

    /**
     * -1 when the intent has no user id extra; onCreate treats any negative value as a data error.
     */
    private long userId;
    private Contact contact;
    private Dialog waitingDlg;
    private int portraitSize;
    private int portraitBorderWidth;
    /**
     * Server-reported total from the last successful page; a value of 0 or less makes the footer
     * show the empty-list message. onScroll's parameter of the same name hides this field inside
     * that method.
     */
    private int totalItemCount;
    /**
     * Index of the last visible list row, footer included, kept current by onScroll and read by
     * onScrollStateChanged.
     */
    private int visibleLastIndex;

    private ImageView ivPortrait;
    private TextView tvName;
    private ImageView ivGender;
    private TextView tvBasketballSportsGrade;
    private TextView tvBadmintonSportsGrade;
    private ListView lvTimeline;
    private TimelineListAdapter adapter;
    private View footerView;
    private TextView tvListInfo;
    private ImageView ivTimeLineBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_timeline);

        userId = getIntent().getLongExtra(PARAM_USER_ID, -1L);
        // With a bad id only an alert is shown: no views are bound and nothing is fetched.
        if(userId < 0) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            if(getIntent().hasExtra(PARAM_CONTACT)){
                // A contact passed by the caller lets fetchContact skip the network request,
                // unless the id is the current user's.
                contact = (Contact) getIntent().getSerializableExtra(PARAM_CONTACT);
            }
            ivPortrait = (ImageView) findViewById(R.id.ivPortrait);
            tvName = (TextView) findViewById(R.id.tvName);
            ivGender = (ImageView) findViewById(R.id.ivGender);
            tvBasketballSportsGrade = (TextView) findViewById(R.id.tvBasketballSportsGrade);
            tvBadmintonSportsGrade = (TextView) findViewById(R.id.tvBadmintonSportsGrade);

            lvTimeline = (ListView) findViewById(R.id.lvTimeline);
            adapter = new TimelineListAdapter(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = (View) inflater.inflate(R.layout.list_footer_timeline, null);
            // The footer row sits right after the adapter's items, at index adapter.getCount(),
            // which the scroll check relies on.
            lvTimeline.addFooterView(footerView);
            lvTimeline.setAdapter(adapter);
            tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
            lvTimeline.setOnScrollListener(this);

            // The portrait is 86dp with a 1dp border, converted to pixels once here for every
            // later drawing.
            portraitSize = DidaTelephonyUtils.dp2px(this, 86f);
            portraitBorderWidth = DidaTelephonyUtils.dp2px(this, 1f);
            ivTimeLineBack = (ImageView)findViewById(R.id.iv_time_line_back);
            ivTimeLineBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactTimelineActivity.this.finish();
                }
            });
            fetchContact();
        }
    }

    /**
     * Fills contact, then shows it. When no contact is known, this requests the viewed user's
     * info (getMyInfo for oneself), so the current user must exist on that path.
     */
    private void fetchContact() {
        //如果是自己，则取当前用户
        if (CacheFacade.getCurrentUser(this) != null
                && userId == CacheFacade.getCurrentUser(this).getUserId()) {
            // For oneself, cached user info replaces any contact passed in the intent.
            contact = CacheFacade.getCurrentUserInfo(this);
        }
        if(contact != null) {
            showContactInfo();
        } else {
            // The waiting dialog is created on the first call and reused after that.
            if(waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }
            //取当前用户的个人信息
            String token = CacheFacade.getCurrentUser(this).getToken();
            MeApiService apiService = RestClient.getMeApiService(token);
            Callback<ResponseGetContact> callback = new Callback<ResponseGetContact>() {
                @Override
                public void failure(RetrofitError error) {
                    // On failure the header stays empty and no timeline page is requested, because
                    // only success leads to showContactInfo.
                    waitingDlg.dismiss();
                    DidaDialogUtils.showConnectionErrorAlert(ContactTimelineActivity.this, error);
                }

                @Override
                public void success(ResponseGetContact rgc, Response response) {
                    waitingDlg.dismiss();
                    contact = rgc.getItem();
                    showContactInfo();
                }
            };
            // Another user's contact comes from the user route, one's own from the profile.
            if (userId == CacheFacade.getCurrentUser(this).getUserId()) {
                apiService.getMyInfo(callback);
            } else {
                RestClient.getUserApiService().getContact(token, userId, callback);
            }
        }
    }

    private void showContactInfo() {
        // Page 1 is requested before the header is filled; fetchTimeline ignores the call if a
        // request is already running.
        fetchTimeline(1);
        // One's own portrait comes from the cached bitmap, or the default head image if none is
        // cached. Others' portraits load from the contact's picture URL through Picasso with the
        // same round border.
        if(userId == CacheFacade.getCurrentUser(this).getUserId()){
            Bitmap userPortrait = CacheFacade.getUserPortrait(this, userId);
            if (userPortrait != null) {
                ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmapWithBorder(
                        userPortrait, portraitSize, PORTRAIT_BORDER_COLOR, portraitBorderWidth));
            } else {
                ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmapWithBorder(this,
                        R.drawable.my_img_default_head, portraitSize, PORTRAIT_BORDER_COLOR, portraitBorderWidth));
            }
        } else {
            String imageUrl = contact.getPictureUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                ivPortrait.setImageBitmap(DidaImageUtils.getCircleCroppedBitmapWithBorder(this,
                        R.drawable.my_img_default_head, portraitSize, PORTRAIT_BORDER_COLOR, portraitBorderWidth));
            } else {
                Picasso.with(this).load(imageUrl)
                        .transform(new PicassoRoundTransformation(portraitSize, PORTRAIT_BORDER_COLOR, portraitBorderWidth))
                        .into(ivPortrait);
            }
        }

        //运动等级
        tvBasketballSportsGrade.setVisibility(View.GONE);
        // Both grades are hidden first so only sport types present in the tags show. Type 0 fills
        // the basketball label, type 2 the badminton label, and other types are skipped. If a type
        // appears twice, the later tag's level name wins.
        tvBadmintonSportsGrade.setVisibility(View.GONE);
        List<SportsTag> tags = contact.getTags();
        if (tags != null) {
            for (SportsTag sportsTag : tags) {
                switch (sportsTag.getSportType()) {
                    case 0:
                        tvBasketballSportsGrade.setVisibility(View.VISIBLE);
                        tvBasketballSportsGrade.setText(sportsTag.getLevelName());
                        break;
                    case 2:
                        tvBadmintonSportsGrade.setVisibility(View.VISIBLE);
                        tvBadmintonSportsGrade.setText(sportsTag.getLevelName());
                        break;
                    default:
                        break;
                }
            }
        }
        //用戶的姓名
        //用戶的性別
        tvName.setText(contact.getNameToDisplay());
        tvName.setVisibility(View.VISIBLE);
        // Gender 0 shows the female icon and 1 the male icon; any other value hides the icon.
        switch (contact.getGender()) {
            case 0:
                ivGender.setImageResource(R.drawable.my_icon_female);
                ivGender.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivGender.setImageResource(R.drawable.my_icon_male);
                ivGender.setVisibility(View.VISIBLE);
                break;
            default:
                ivGender.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Requests one page of ten timeline entries for userId, with page numbers starting at 1. The
     * call does nothing while isFetching is set.
     */
    private void fetchTimeline(int page) {
        if(!isFetching) {
            isFetching = true;
            // This runs after isFetching is set, so the footer switches to the loading message.
            updateListInfo(null);
            User user = CacheFacade.getCurrentUser(this);
            if (user != null) {
                MeApiService apiService = RestClient.getMeApiService(user.getToken());
                apiService.getUserTimeline(userId, page, 10,
                        new Callback<ResponseGetTimelines>() {
                    @Override
                    public void failure(RetrofitError error) {
                        isFetching = false;
                        updateListInfo(error);
                        DidaDialogUtils.showConnectionErrorToast(ContactTimelineActivity.this, error);
                    }

                    @Override
                    public void success(ResponseGetTimelines rmc, Response response) {
                        isFetching = false;
                        totalItemCount = rmc.getTotalItems();
                        List<Timeline> timelineList = rmc.getItems();
                        // New entries are appended, so pages add up in the order they arrive.
                        adapter.appendListData(timelineList);
                        // Example: the total is 25. After pages 1 and 2 the adapter holds 20, and
                        // 20 < 25 means more pages remain. After page 3 it holds 25, which marks
                        // the last page.
                        if(totalItemCount > adapter.getCount()) {
                            isLastPage = false;
                        } else {
                            isLastPage = true;
                        }
                        updateListInfo(null);
                    }
                });
            }
        }
    }

    /**
     * Footer text, checked in this order: loading, then the connection error, then end of list,
     * and otherwise hidden. At the end of the list a total of 0 or less shows the empty message.
     * With items present, the "all fetched" text is set but the footer is hidden.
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
            if(totalItemCount <=0 ) {
                tvListInfo.setText(R.string.msg_list_emtpy);
            } else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
        //itemsLastIndex+1 为底部的footer项
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == itemsLastIndex+1 && !isFetching && !isLastPage){
            // Example: 20 items loaded gives 20 / 10 + 1 = page 3. This assumes every earlier page
            // was full at the page size of 10 used in fetchTimeline.
            int requestPage = (adapter.getCount() / 10) + 1;
            fetchTimeline(requestPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: firstVisibleItem 5 and visibleItemCount 6 give index 10. With 10 items loaded,
        // index 10 is the footer, which starts the next page request.
        visibleLastIndex = firstVisibleItem + visibleItemCount -1;
    }
}
