/*
 * Shows one contact's profile header and a paged list of that contact's timeline entries. onCreate
 * reads the user id and an optional Contact from the intent, binds the views and a list footer
 * status line, then fetchContact settles on a Contact (the logged-in user's own, the one passed
 * in, or one fetched from the server) and showContactInfo fills the header and requests page 1.
 * Later pages load from onScrollStateChanged when the list stops with the footer in view. The
 * flags isFetching and isLastPage and the field totalItemCount are shared by the scroll callbacks,
 * the request callbacks and updateListInfo, which picks the footer text.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.TimelineListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.SportsTag;
import com.lannovik.dida.droid.bean.Timeline;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponseGetTimelines;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.List;

/**
 * 联系人时间线Activity
 */
public class ContactTimelineActivity extends DidaBaseActivity implements OnScrollListener {

    public static final String PARAM_CONTACT = "param_contact";
    public static final String PARAM_USER_ID = "param_user_id";
    private SimpleDraweeView sdvPortrait;//联系人头像
    private ImageView ivCertified;       //是否认证
    private TextView tvName;             //联系人名称
    private ImageView ivGender;          //性别
    private TextView tvBasketballSportsGrade; //篮球球技能级别
    private TextView tvBadmintonSportsGrade;  //羽毛球技能级别
    private Dialog waitingDlg;

    private TimelineListAdapter adapter;
    /**
     * Total entry count reported by the server in the latest timeline response; compared with the
     * adapter count to decide isLastPage.
     */
    private int totalItemCount;         //数据集总条数
    private boolean isLastPage = false;       //是否已获取最后分页的数据
    private boolean isFetching = false;       //是否正在获取数据
    /**
     * Adapter position of the last visible row, set by onScroll; because the footer is a list row,
     * it equals the item count when the footer is showing.
     */
    private int visibleLastIndex;

    private long userId;               //用户ID
    private Contact contact;   //联系人对象
    private TextView tvListInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_timeline);
	    // A missing extra yields the default -1, and any negative id shows the alert and returns
	    // before any view is bound or any request is made.
	    userId = getIntent().getLongExtra(PARAM_USER_ID,-1);
	    if(userId<0){
		    DidaDialogUtils.showAlert(this,R.string.str_data_error);
		    return;
	    }

        // A passed-in Contact lets the header show without a request, but fetchContact may still
        // replace it when the id is the current user's.
        if(getIntent().hasExtra(PARAM_CONTACT)){
            contact = (Contact)getIntent().getSerializableExtra(PARAM_CONTACT);
        }
	    sdvPortrait = (SimpleDraweeView)findViewById(R.id.sdv_contact_timeline_portrait);
	    ivCertified = (ImageView)findViewById(R.id.ivCertified);
	    tvName = (TextView)findViewById(R.id.tvName);
	    ivGender = (ImageView)findViewById(R.id.ivGender);
	    tvBasketballSportsGrade = (TextView)findViewById(R.id.tvBasketballSportsGrade);
	    tvBadmintonSportsGrade = (TextView)findViewById(R.id.tvBadmintonSportsGrade);

	    ListView lvTimeline = (ListView)findViewById(R.id.lvTimeline);
	    adapter = new TimelineListAdapter(this,R.layout.list_item_timeline);
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View footer = inflater.inflate(R.layout.list_footer_timeline, null);
	    // The footer is added before setAdapter, which older ListView versions require for footers
	    // to appear.
	    lvTimeline.addFooterView(footer);
	    lvTimeline.setAdapter(adapter);

	    tvListInfo = (TextView)footer.findViewById(R.id.tvListInfo);
	    lvTimeline.setOnScrollListener(this);

	    ImageView ivTimeLineBack = (ImageView) findViewById(R.id.iv_time_line_back);
	    ivTimeLineBack.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    finish();
		    }
	    });
	    fetchContact();
    }

	/*
	 *获取联系人对象
	 */
	private void fetchContact(){
		//当前登录用户
		User user = SPUtil.getObject("1019",User.class);
		//查看的是当前登录用户本人时,直接使用本人的联系人信息
		if(user!=null && userId ==DidaLoginUtils.getCurrentID()){
			// When a user is stored and the id is the current user's, the cached own contact wins
			// over any Contact from the intent; if it is null, the request below runs.
			contact = DidaLoginUtils.getContact();
		}
		//存在直接显示页面数据
		if(contact != null){
			showContactInfo();
		}else{ //不存在
			// The waiting dialog is created once and shown again on later calls.
			if(waitingDlg == null){
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			}else{
				waitingDlg.show();
			}
			String token = DidaLoginUtils.getToken();
			MeApiService meApiService = RestClient.getMeApiService(token);
			// Another user's contact comes from the user route, one's own from the profile.
			(userId == DidaLoginUtils.getCurrentID() ? meApiService.getMyInfo()
					: RestClient.getUserApiService().getContact(token, userId))
			.compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
			.subscribe(new RxSubscriber<ResponseGetContact>(this) {
				@Override
				public void onSuccess(ResponseGetContact response) {
					// showContactInfo then starts the first timeline request, which shows this
					// same dialog again.
					waitingDlg.dismiss();
					contact = response.getItem();
					showContactInfo();
				}

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					waitingDlg.dismiss();
				}
			});
		}
	}

    /**
     *显示联系人信息
     */
    private void showContactInfo(){
	    // The first page uses the blocking dialog rather than isFetching, so the footer does not
	    // show the fetching text during it.
	    fetchTimeline( 1 ,true);
        ImageLoader.getInstance().displayPortrait(sdvPortrait,contact.getPictureUrl());
        // Only verifyType 4 shows the certified badge; every other value hides it.
        if (4 == contact.getVerifyType()){
            ivCertified.setVisibility(View.VISIBLE);
        }else{
            ivCertified.setVisibility(View.GONE);
        }
        //获取技能标签
        tvBasketballSportsGrade.setVisibility(View.GONE);
        tvBadmintonSportsGrade.setVisibility(View.GONE);
        List<SportsTag> sportsTags = contact.getTags();
        if(sportsTags!=null){
            for(SportsTag tag : sportsTags){
                switch (tag.getSportType()){
                    case 0:{//篮球球技能级别
                        tvBasketballSportsGrade.setVisibility(View.VISIBLE);
                        tvBasketballSportsGrade.setText(tag.getLevelName());
                        break;
                    }
                    case 2:{//羽毛球技能级别
                        tvBadmintonSportsGrade.setVisibility(View.VISIBLE);
                        tvBadmintonSportsGrade.setText(tag.getLevelName());
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        }
        //昵称
        tvName.setText(contact.getNameToDisplay());
        tvName.setVisibility(View.VISIBLE);
        //性别
        switch (contact.getGender()) {
            // Gender 0 uses the female icon, 1 the male icon, and any other value hides the icon.
            case 0: {
                ivGender.setImageResource(R.drawable.my_icon_felame);
                ivGender.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                ivGender.setImageResource(R.drawable.my_icon_male);
                ivGender.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                ivGender.setVisibility(View.GONE);
                break;
            }
        }
    }

	private void fetchTimeline(int page, final boolean showDialog){
		// A paging request already in flight blocks any new one, so scrolling cannot load the same
		// page twice.
		if(isFetching){
			return;
		}
		if(showDialog){
			if(waitingDlg == null){
				waitingDlg = DidaDialogUtils.showWaitingDialog(this);
			}else{
				waitingDlg.show();
			}
		}else{
			// Only background (paging) loads set isFetching, so the footer shows the fetching
			// message instead of a dialog.
			isFetching = true;
			updateListInfo();
		}
		User user = SPUtil.getObject("1019",User.class);
		if(user == null){
			return;
		}
		MeApiService meApiService = RestClient.getMeApiService(user.getToken());
		// The page size 10 here must match the divisor used to compute nextPage in
		// onScrollStateChanged.
		meApiService.getUserTimeline(userId,page,10)
		.compose(RxJavaHelper.<ResponseGetTimelines>observeOnMainThread())
		.subscribe(new RxSubscriber<ResponseGetTimelines>(this) {
			@Override
			public void onSuccess(ResponseGetTimelines response) {
				if(showDialog){
					if(waitingDlg!=null && waitingDlg.isShowing()){
						waitingDlg.dismiss();
					}
				}else{
					// isFetching is cleared only on the path that set it, the non-dialog one.
					isFetching = false;
				}
				totalItemCount = response.getTotalItems();
				List<Timeline> timelineList = response.getItems();
				adapter.addListData(timelineList);
				// Example: a total of 23 reaches the last page once three pages bring the adapter
				// to 23 rows, since 23 <= 23.
				isLastPage = totalItemCount <= adapter.getCount();
				updateListInfo();
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if(showDialog){
					if(waitingDlg!=null && waitingDlg.isShowing()){
						waitingDlg.dismiss();
					}
				}else{
					isFetching = false;
				}
				updateListInfo();
			}
		});
	}

	private void updateListInfo(){
		// A running load takes precedence over the last-page and empty states.
		if(isFetching){
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
			return;
		}
		if(isLastPage){
			tvListInfo.setVisibility(View.VISIBLE);
			// A total of zero or less on the last page shows the empty-list message; otherwise the
			// fetched text is set but the footer stays hidden.
			if(totalItemCount<=0){
				tvListInfo.setText(R.string.msg_list_emtpy);
			}else{
				tvListInfo.setText(R.string.msg_timeline_list_fetched);
				//最后一页请隐藏List Info
				tvListInfo.setVisibility(View.GONE);
			}
		}else{
			tvListInfo.setVisibility(View.GONE);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
		// The footer sits at adapter count, one past the last item, so this holds only when the
		// list stops with the footer as the last visible row; with 10 items, a first visible row
		// of 5 and 6 visible rows gives 5+6-1 = 10 = 9+1.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex + 1) {
			if(isFetching){
				return;
			}
			if(isLastPage){
				return;
			}
			// Integer division turns the loaded count into the next page number, e.g. 20 items
			// give 20/10+1 = 3.
			int nextPage = adapter.getCount()/10+1;
			fetchTimeline(nextPage,false);
		}
	}

	/**
	 * The totalItemCount parameter shadows the field and counts the footer too; only the visible
	 * range is used, to record the last visible position.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//可见的子视图中,最后一项的索引
		visibleLastIndex = firstVisibleItem+visibleItemCount-1;
	}
}
