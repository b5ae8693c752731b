/*
 * Lists the circles of the user saved in preferences, ten per page, sending the saved location
 * with each request. The first load and any reload after a circle event show a waiting dialog.
 * Paging and pull-to-refresh instead set isFetching and show a "fetching" message in the list
 * footer. Every result or failure goes through updateListInfo, which sets the footer text and
 * switches the no-data view. The activity registers on the event bus in onCreate and unregisters
 * in onDestroy. Creating, editing, cancelling or quitting a circle triggers a full reload. The
 * nested activity only shows its own layout.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.CircleListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.CircleDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetMyCircle;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class MyCircleActivity extends DidaBaseActivity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private ListView lvMyCircle;
	private CircleListAdapter adapter;
	private TextView tvBack;
	private ImageView tvCircleAdd;
	/**
	 * Total the server reported in the last successful response; it is compared with the loaded
	 * count to set isLastPage, and with zero to show the no-data view.
	 */
	private int totalItemCount;
	private boolean isLastPage = false;
	/**
	 * Set only by loads without the dialog (paging and refresh); a dialog load leaves it false.
	 */
	private boolean isFetching = false;
	private SwipeRefreshLayout srlList;
	private int visibleLastIndex;
	private TextView tvListInfo;
	private Dialog waitingDlg;
	private View footerView,llNoData;
	private LinearLayout llToCircle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);
		lvMyCircle = (ListView) findViewById(R.id.lv_my_circle);
		footerView = View.inflate(this, R.layout.list_footer_general, null);
		tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		lvMyCircle.addFooterView(footerView);
		adapter = new CircleListAdapter(this);
		lvMyCircle.setAdapter(adapter);
		lvMyCircle.setOnItemClickListener(this);
		lvMyCircle.setOnScrollListener(MyCircleActivity.this);
		llNoData=findViewById(R.id.ll_circle_NoData);
		
		llToCircle=(LinearLayout) findViewById(R.id.ll_to_circle);
		llToCircle.setOnClickListener(this);
		
		tvBack=(TextView) findViewById(R.id.tv_my_cirlce_back);
		tvBack.setOnClickListener(this);
		tvCircleAdd=(ImageView) findViewById(R.id.iv_my_circle_create);
		tvCircleAdd.setOnClickListener(this);
		
		srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
		srlList.setOnRefreshListener(this);
		
		fetchMyCircle(1,true);
		EventBus.getDefault().register(this);
	}

	/**
	 * showDialog picks the feedback mode: true uses the waiting dialog, false uses isFetching, the
	 * footer text and the swipe spinner. The success and error callbacks undo whichever mode was
	 * started.
	 */
	private void fetchMyCircle(int Page,final boolean showDialog) {
		CircleApiService service = RestClient.getCircleApiService(DidaLoginUtils.getToken());
		// The location and user come from preferences under fixed keys. If either is missing, no
		// request is sent; in that case only the refresh spinner is stopped, and only when
		// showDialog is false.
		LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
		User user = SPUtil.getObject("1019", User.class);
		if (locationInfo != null && user != null) {
			if (showDialog) {
				// The dialog is created once and reused on later dialog loads.
				if (waitingDlg == null) {
					waitingDlg = DidaDialogUtils.showWaitingDialog(this);
				} else {
					waitingDlg.show();
				}
			} else {
				isFetching = true;
				// With isFetching already true, this shows the "fetching" text in the footer.
				updateListInfo(null);
			}
			service.getMyCircle(user.getUserId(),locationInfo.getLongitude(), locationInfo.getLatitude(), Page , 10)
					.compose(RxJavaHelper.<ResponseGetMyCircle>observeOnMainThread())
					.subscribe(new RxSubscriber<ResponseGetMyCircle>(this) {

				@Override
				public void onSuccess(ResponseGetMyCircle myCircle) {
					if (showDialog) {
						if (waitingDlg != null && waitingDlg.isShowing()) {
							waitingDlg.dismiss();
						}
					} else {
						isFetching = false;
						srlList.setRefreshing(false);;
					}
					
					totalItemCount = myCircle.getTotalItems();
					
					ArrayList<Circle> newList= myCircle.getItems(); 
					
					adapter.appendListData(newList);
					// With 25 circles in total, two loaded pages give 25 <= 20, which is false, so
					// paging continues; the third page gives 25 <= 25, which marks the last page.
					isLastPage = totalItemCount <= adapter.getCount();
					updateListInfo(null);
				
				}

				@Override
				public void onError(Throwable error) {
					if (showDialog) {
						if (waitingDlg != null && waitingDlg.isShowing()) {
							waitingDlg.dismiss();
						}
					} else {
						isFetching = false;
						srlList.setRefreshing(false);;
					}
					// Passing the error makes the footer show a connection error message instead
					// of hiding it.
					updateListInfo(error);
				}
			});
		} else if (!showDialog) {
			srlList.setRefreshing(false);
		}
	}

	/**
	 * The footer follows a fixed order: the fetching text wins, then an error message, then the
	 * footer is hidden. The no-data view is shown only when the last page is reached with a total
	 * of zero. While fetching or on error, the no-data view keeps its current state.
	 */
	private void updateListInfo(Throwable error) {
		if (isFetching) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(R.string.msg_list_fetcthing);
		} else if (error != null) {
			tvListInfo.setVisibility(View.VISIBLE);
			tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
		} else {
			if (isLastPage) {
				tvListInfo.setVisibility(View.GONE);
				if (totalItemCount <= 0) {
					tvListInfo.setVisibility(View.GONE);
					llNoData.setVisibility(View.VISIBLE);
				}else{
					llNoData.setVisibility(View.GONE);
					tvListInfo.setVisibility(View.GONE);
				}
			}else{
				tvListInfo.setVisibility(View.GONE) ;
				llNoData.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 获取列表滑动最后一条索引
		int lastIndex = adapter.getCount() - 1 + lvMyCircle.getHeaderViewsCount() + lvMyCircle.getFooterViewsCount();
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
			if (isLastPage) {
				// Reaching the bottom after the last page only shows a toast.
				Toast.makeText(this, R.string.msg_circle_load_full, Toast.LENGTH_SHORT).show();
			}else {
				// 加载下一页
				int nextPage = adapter.getCount() / 10 + 1;
				fetchMyCircle(nextPage,false);
			}
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position is shifted by the header count, and any row outside the loaded items, such
		// as the footer, is ignored.
		int currentPosition = position - lvMyCircle.getHeaderViewsCount();
		if (adapter == null || currentPosition < 0 || currentPosition > adapter.getCount() - 1) {
			return;
		} else {
			Circle mesItem = (Circle) adapter.getItem(position);
			if (mesItem != null) {
				Intent intent = new Intent(this, CircleDetailActivity.class);
				intent.putExtra("circle_id", mesItem.getId());
				startActivity(intent);
			}

		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_my_cirlce_back:
			finish();
			break;
		case R.id.iv_my_circle_create:
			UmengManager.getInstance().customEvent(this, "my_circle_create");
			//检测是否已绑定
			Intent intent;
			// A contact that is not bound is sent to complete their profile instead of creating a
			// circle.
			if(!DidaLoginUtils.getContact().isBinded()){
				intent = new Intent(this, CompleteUserInfoActivity.class);
			} else {
				intent = new Intent(this, CreateCircleActivity.class);
			}
			startActivity(intent);
			break;
		
		case R.id.ll_to_circle:
			Intent circleIntent=new Intent(MyCircleActivity.this,CircleActivity.class);
			startActivity(circleIntent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * The event bus calls this on the main thread. Each of the four circle events empties the list
	 * and reloads page 1 with the waiting dialog.
	 */
	public void onEventMainThread(CircleDetailEvent evt) {
		switch (evt) {
		case CREATECIRCLE:
		case EDITCIRCLE:
		case CANCELCIRCLE:
		case QUITCIRCLE:
			adapter.setListData(null);
			fetchMyCircle(1,true);
		default:
			break;
		}
	}
	/**
	 * A nested activity that only sets its layout; it shares no list state with the outer
	 * activity.
	 */
	public static class MyDynamicActivity extends DidaBaseActivity{

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_dynamic);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the bus does not keep delivering events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}
	@Override
	public void onRefresh() {
		if(isFetching){
			srlList.setRefreshing(false);
		}else{
			// The list is emptied before the reload, since fetchMyCircle appends to the adapter.
			clearList();
			fetchMyCircle(1,false);
		}
	}
	/**
	 * Resets paging state so the next load starts clean from page 1 with the footer hidden.
	 */
	private void clearList() {
		adapter.setListData(null);
		isLastPage=false;
		visibleLastIndex=0;
		tvListInfo.setVisibility(View.GONE);
	}
}
