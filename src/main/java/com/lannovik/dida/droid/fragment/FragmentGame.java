/*
 * Lists nearby games around the cached location fix, ten per page, with pull-to-refresh, load-more
 * from the LoadListView, and a popup menu for creating a game. fetchGames is the one loader. Page
 * 1 clears the adapter, while later pages send the begin time stored from the previous response,
 * and pageIndex keeps the next page for onLoad. A progress dialog is shown when showDialog is
 * true; otherwise the swipe spinner is the indicator that gets stopped. The create icon checks
 * login and account binding before opening the popup, a shadow layer sits behind the popup while
 * it is open, and listed game change events reload page 1.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.GameTemplateActivity;
import com.lannovik.dida.droid.activity.LoginActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.NearbyGameListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.LoadListView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentGame extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,LoadListView.onLoadListerner{

    /**
     * Preference key for the begin time saved from each successful response and read back for
     * pages after the first.
     */
    private static final String SYSTEM_TIME ="system_time";
    private LoadListView lvGames;
    private NearbyGameListAdapter adapter;
    private Dialog waitingDlg;
    private SwipeRefreshLayout srlList;
    private View rlNoData;
    private ImageView ivGameCreate;
    private FrameLayout flShadow;
    private PopupWindow popupWindow;
    private TextView tvYueRen;
    private TextView tvYueZhan;
    private View vBorder;
    private TextView tvTemplate;
    /**
     * Next page for onLoad, set to page + 1 after each success; it holds its default of 0 until
     * the first success.
     */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates here; the views are wired in onViewCreated.
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        this.lvGames = (LoadListView) view.findViewById(R.id.lv_nearby_game);
        this.rlNoData = view.findViewById(R.id.rlNoData);
        this.ivGameCreate = (ImageView) view.findViewById(R.id.iv_game_create);
        vBorder = view.findViewById(R.id.vBorder);
        flShadow = (FrameLayout) view.findViewById(R.id.fl_shadow);
        this.adapter = new NearbyGameListAdapter(getActivity(), R.layout.list_item_game);
        this.lvGames.setAdapter(this.adapter);
        this.lvGames.setOnLoadListener(this);
        this.srlList.setOnRefreshListener(this);
        // The popup is built before the create icon gets its listener, since that handler shows
        // it.
        initPopupWindow();
        this.ivGameCreate.setOnClickListener(this);
        flShadow.setOnClickListener(this);
        view.findViewById(R.id.tvTitle).setOnClickListener(this);
        // The first page loads with the blocking dialog.
        fetchGames(1, true);
    }


    private void initPopupWindow() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_layout_create_game, null);
        tvYueRen = (TextView) layout.findViewById(R.id.tv_yue_ren);
        tvYueZhan = (TextView) layout.findViewById(R.id.tv_yue_zhan);
        tvTemplate = (TextView) layout.findViewById(R.id.tv_template);
        tvYueRen.setOnClickListener(this);
        tvYueZhan.setOnClickListener(this);
        tvTemplate.setOnClickListener(this);
        // The popup spans the full display width and wraps its content's height.
        popupWindow = new PopupWindow(layout, DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background plus focusable and outside-touchable lets a touch outside dismiss the
        // popup, and the dismiss listener then hides the shadow.
        popupWindow.setBackgroundDrawable(new ColorDrawable(App.getInstance().getColor(R.color.color_transparent)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.game_popuwindow_animation);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                flShadow.setVisibility(View.GONE);
            }
        });
    }

    private void fetchGames(final int page, final boolean showDialog) {
        // Page 1 sends null; later pages send the stored begin time.
        String systemTime=null;
        if (1 != page) {
            systemTime = SPUtil.getString(SYSTEM_TIME);
        }
        if (showDialog) {
            // The dialog is created once and reused with show() after that.
            if (this.waitingDlg == null) {
                this.waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                this.waitingDlg.show();
            }
        }
        GameApiService api = RestClient.getGameApiService();
        // Location comes from the cached fix; longitude is passed before latitude, and 10 is the
        // page size.
        LocationInfo locationInfo = CacheFacade.getLocationFix(App.getInstance().getContext());
        api.getNearbyGames(locationInfo.getLongitude(), locationInfo.getLatitude(), 0, page, 10,
                systemTime, new Callback<ResponseGetGames>() {
            @Override
            public void success(ResponseGetGames responseGetGames, Response response) {
                int totalItemCount = responseGetGames.getTotalItems();
                // pageIndex advances only on success, so after a failure onLoad asks for the same
                // page again.
                pageIndex=page+1;
                // The indicator that gets stopped matches the way the request was started.
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    srlList.setRefreshing(false);
                }
                // Page 1 clears the adapter only when the reply arrives, so the old rows stay
                // visible while it loads.
                if (page==1){
                    adapter.clear();
                }
                // Saved so the next page request can send it back.
                SPUtil.putString(SYSTEM_TIME,responseGetGames.getBeginTime());
                // Example: with a total of 25, pages 1 to 3 bring the adapter to 25 rows, so
                // loadComplete gets true.
                List<Game> newList = responseGetGames.getItems();
                // 增量更新
                adapter.addListData(newList);
                // Decided from the list as it now stands, after a refresh or a later page.
                lvGames.loadComplete(adapter.getCount() >= totalItemCount);
                // The no-data view follows the server total, not the rows held.
                if (totalItemCount>0){
                    rlNoData.setVisibility(View.GONE);
                } else {
                    rlNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The rows, the stored time and pageIndex are all left unchanged.
                lvGames.loadComplete(false);
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    srlList.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 without the dialog, since the swipe spinner already shows
        // progress.
        fetchGames(1, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title works as a back control and finishes the hosting activity.
            case R.id.tvTitle:
                getActivity().finish();
                break;
            case R.id.tv_template:
                // Each menu choice closes the popup and hides the shadow before starting its
                // screen.
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                flShadow.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), GameTemplateActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_game_create:
                // The analytics event is logged before any checks, so taps by signed-out users are
                // counted too.
                UmengManager.getInstance().customEvent(getActivity(),"game_create_icon");
                // A signed-out user goes to login and an unbound account goes to completing user
                // info; only a bound user gets the popup.
                if (CacheFacade.getCurrentUser(getActivity()) == null) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                    break;
                }
                if (!CacheFacade.getCurrentUserInfo(getActivity()).isBinded()){
                    Intent completeIntent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                    startActivity(completeIntent);
                    break;
                }
                // The shadow is shown first; the popup drops below vBorder only when it isn't
                // already showing.
                flShadow.setVisibility(View.VISIBLE);
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(vBorder);
                }
                break;
            case R.id.tv_yue_ren:
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                flShadow.setVisibility(View.GONE);
                Intent todayIntent = new Intent(getActivity(), TodayGameActivity.class);
                startActivity(todayIntent);
                break;
            case R.id.tv_yue_zhan:
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                flShadow.setVisibility(View.GONE);
                Intent createIntent = new Intent(getActivity(), CreateGameActivityFirst.class);
                startActivity(createIntent);
                break;
            case R.id.fl_shadow:
                if (popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                flShadow.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread by its method name; each listed change reloads page 1
     * with the dialog, and other values are ignored.
     */
    public void onEventMainThread(GameDetailEvent event) {
        switch (event) {
            case CREATEGAME:
            case EDITGAME:
            case CANCELGAME:
            case JOINGAME:
            case JOINTEAM:
            case QUITGAME:
            case QUITTEAM:
            case CANCELACCEPT:
            case KICKGAME:
                fetchGames(1, true);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the default bus once the view is gone, which ends the event-driven
        // reloads.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoad() {
        // Load-more asks for pageIndex without the dialog; loadComplete in either callback then
        // settles the list's loading state.
        fetchGames(pageIndex,false);
    }
}
