/*
 * Shows a paged list of nearby games fetched for the stored location, with pull-to-refresh,
 * load-more at the list end and a popup menu for creating a game. onViewCreated wires the views
 * and listeners, builds the popup and requests page 1. onRefresh, onLoad and the game events all
 * go through fetchGames, which sends the request and, on the main thread, fills the adapter and
 * stops whichever indicator was started. fetchGames and onLoad share pageIndex, and each request
 * for a page above 1 also reads the begin time saved by the previous response. The EventBus
 * subscription runs from onViewCreated to onDestroyView.
 */
package com.lannovik.dida.droid.ui.add.game;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.GameTemplateActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.NearbyGameListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.LoadListView;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

public class FragmentGame extends DidaBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LoadListView.onLoadListerner {
    /**
     * Preference key under which each successful response's begin time is saved and then read back
     * for pages after the first.
     */
    private static final String SYSTEM_TIME = "system_time";
    private SwipeRefreshLayout srlList;
    private LoadListView lvGames;
    private View rlNoData, vBorder;
    private NearbyGameListAdapter adapter;
    private Dialog waitingDlg;
    private PopupWindow popupWindow;
    private FrameLayout flShadow;
    /**
     * Next page to request on load-more; it is set to page + 1 only when a response succeeds, so a
     * failed load asks for the same page again.
     */
    private int pageIndex;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
         lvGames = (LoadListView) view.findViewById(R.id.lv_nearby_game);
         rlNoData = view.findViewById(R.id.rlNoData);
        ImageView ivGameCreate = (ImageView) view.findViewById(R.id.iv_game_create);
         vBorder = view.findViewById(R.id.vBorder);
         flShadow = (FrameLayout) view.findViewById(R.id.fl_shadow);//半透明的阴影
        adapter = new NearbyGameListAdapter(getActivity(), R.layout.list_item_game);
         lvGames.setAdapter(adapter);

        lvGames.setOnLoadListener(this);
        srlList.setOnRefreshListener(this);

        // The popup is built before the click listeners are set, because the create icon's handler
        // shows it.
        initPopupWindow();
        ivGameCreate.setOnClickListener(this);
        flShadow.setOnClickListener(this);
        view.findViewById(R.id.tvTitle).setOnClickListener(this);

        // The first load shows the waiting dialog rather than the swipe spinner.
        fetchGames(1, true);
        EventBus.getDefault().register(this);
    }

    private void initPopupWindow() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_layout_create_game, null);
        TextView tvYueRen = (TextView) layout.findViewById(R.id.tv_yue_ren);
        TextView tvYueZhan = (TextView) layout.findViewById(R.id.tv_yue_zhan);
        TextView tvTemplate = (TextView) layout.findViewById(R.id.tv_template);

        tvYueRen.setOnClickListener(this);
        tvYueZhan.setOnClickListener(this);
        tvTemplate.setOnClickListener(this);

        // The popup spans the full screen width and wraps its content height.
        popupWindow = new PopupWindow(layout, DeviceUtils.getWidthPixels(), WindowManager.LayoutParams.WRAP_CONTENT);

        // The background, focusable and outside-touchable settings let a tap outside the popup or
        // the back key dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(App.getInstance().getColor(R.color.color_transparent)));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.game_popuwindow_animation);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the dimming shadow however the popup closes, including outside taps that
                // never reach onClick.
                flShadow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * showDialog picks the indicator: true uses the waiting dialog (first load and game events),
     * false the swipe spinner (pull-to-refresh and load-more). Each exit path stops only the one
     * that matches.
     */
    private void fetchGames(final int page, final boolean showDialog) {
        String systemTime = null;
        // Page 1 sends no time; later pages send the begin time saved by the last successful
        // response.
        if (1 != page)
            systemTime = SPUtil.getString(SYSTEM_TIME);
        // The dialog is created on first use and reused after that.
        if (showDialog)
            if (null == waitingDlg)
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            else
                waitingDlg.show();
        GameApiService api = RestClient.getGameApiService();
        LocationInfo locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        // Without a stored location no request is sent, so the loading indicators are stopped here.
        if (null == locationInfo) {
            /**请到系统设置-权限管理中开启！*/
            Toast.makeText(getActivity(), "无法获取到您的位置信息，请到系统设置-权限管理中开启！", Toast.LENGTH_SHORT).show();
            if (showDialog) {
                if (waitingDlg != null && waitingDlg.isShowing())
                    waitingDlg.dismiss();
            } else
                srlList.setRefreshing(false);
            lvGames.loadComplete(false);
        } else {
            // Request arguments are longitude, latitude, 0, the page number and a page size of 10,
            // followed by the time chosen above.
            api.getNearbyGames(
                    locationInfo.getLongitude(),
                    locationInfo.getLatitude(),
                    0, page, 10, systemTime)
                    .compose(RxJavaHelper.<ResponseGetGames>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseGetGames>(getActivity()) {
                        @Override
                        public void onSuccess(ResponseGetGames responseGetGames) {
                            int totalItemCount = responseGetGames.getTotalItems();
                            pageIndex = page+1;
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing())
                                    waitingDlg.dismiss();
                            } else
                                srlList.setRefreshing(false);
                            // Page 1 replaces the list, so a refresh or a game event doesn't
                            // append duplicates; other pages append.
                            if (page == 1)
                                adapter.clear();

                            SPUtil.putString(SYSTEM_TIME, responseGetGames.getBeginTime());

                            List<Game> newList = responseGetGames.getItems();
                            adapter.addListData(newList);
                            // loadComplete receives whether the adapter now holds at least
                            // totalItems. For example, with 25 total items, pages 1 and 2 leave 10
                            // and 20 (false) and page 3 reaches 25 (true).
                            lvGames.loadComplete(adapter.getCount() >= totalItemCount);
                            // The empty view follows the server's total, not the adapter count.
                            if (totalItemCount > 0)
                                rlNoData.setVisibility(View.GONE);
                            else
                                rlNoData.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // On error the list is told that loading finished without reaching the
                            // end, and pageIndex stays unchanged.
                            lvGames.loadComplete(false);
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing())
                                    waitingDlg.dismiss();
                            } else
                                srlList.setRefreshing(false);
                        }
                    });
        }
    }

    @Override
    public void onRefresh() {
        fetchGames(1, false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_game_create:
                UmengManager.getInstance().customEvent(getActivity(), "game_create_icon");
                // The shadow and menu appear only when the login check returns true.
                if (DidaLoginUtils.checkLoginState2(getActivity())) {
                    flShadow.setVisibility(View.VISIBLE);

                    // The isShowing check keeps repeated taps from showing the popup again while
                    // it is open.
                    if (null != popupWindow && !popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(vBorder);
                    }
                }
                break;
            // Tapping the shadow closes the popup; the shadow is also hidden directly in case the
            // popup was already gone.
            case R.id.fl_shadow:
                if (null != popupWindow && popupWindow.isShowing())
                    popupWindow.dismiss();

                flShadow.setVisibility(View.GONE);
                break;
            // Each menu item closes the popup and shadow before opening its screen, so they are
            // gone when the user comes back.
            case R.id.tv_yue_ren:
                if (null != popupWindow && popupWindow.isShowing())
                    popupWindow.dismiss();

                flShadow.setVisibility(View.GONE);

                intent = new Intent(getActivity(), TodayGameActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_yue_zhan:
                if (null != popupWindow && popupWindow.isShowing())
                    popupWindow.dismiss();
                flShadow.setVisibility(View.GONE);

                intent = new Intent(getActivity(), CreateGameActivityFirst.class);
                startActivity(intent);
                break;
            case R.id.tv_template:
                if (null != popupWindow && popupWindow.isShowing())
                    popupWindow.dismiss();
                flShadow.setVisibility(View.GONE);

                intent = new Intent(getActivity(), GameTemplateActivity.class);
                startActivity(intent);
                break;
            case R.id.tvTitle:
                // The title acts as a back control and closes the hosting activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so events stop reaching this fragment
        // once its views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoad() {
        // Load-more requests the page stored by the last successful response.
        fetchGames(pageIndex, false);
    }
    /**
     * EventBus calls this on the main thread. Each listed game or team change reloads page 1 with
     * the waiting dialog, and other values are ignored.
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
            default:
                break;
        }
    }
}
