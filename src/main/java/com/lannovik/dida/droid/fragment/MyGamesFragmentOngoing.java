/*
 * Shows the signed-in user's games as a paged list of ten per page. Page 1 loads when the view is
 * built, and the next page loads when scrolling stops with the footer row in view.
 * fetchMyOngoingGames, the scroll callbacks and updateListInfo share isFetching, isLastPage,
 * totalItemCount and visibleLastIndex, which decide whether to request more, show a toast, or show
 * footer text or the empty view. refreshOrders clears the list and restarts at page 1; it runs
 * from onRefresh or from game and team events on the event bus. The fragment joins the bus in
 * onCreateView and leaves it in onDestroyView.
 */
package com.lannovik.dida.droid.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import io.rong.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGamesFragmentOngoing extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    private ListView lvGames;
    private GameListAdapter adapter;
    private View footerView;
    private TextView tvListInfo;
    private View rlNoData;
    private Dialog waitingDlg;

    /** 记录最后一个可见item的索引号 */
    private int visibleLastIndex;
    /** 记录总共的项目数量 */
    private int totalItemCount;
    /** 是否是最后一页 */
    private boolean isLastPage = false;
    /** 是否正在获取数据 */
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_games, container, false);

        lvGames = (ListView) v.findViewById(R.id.lvGames);
        lvGames.setOnScrollListener(this);

        adapter = new GameListAdapter(getActivity());

        // The footer is added before setAdapter and carries the loading or error text shown by
        // updateListInfo.
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        lvGames.addFooterView(footerView);
        lvGames.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        rlNoData = v.findViewById(R.id.rlNoData);
        v.findViewById(R.id.llCreateNewGame).setOnClickListener(this);

        // The first load uses the waiting dialog rather than the footer text.
        fetchMyOngoingGames(1, true);

        // 注册到事件总线
        EventBus.getDefault().register(this);
        return v;
    }

    /**
     * Requests one page of ten games. With showDialog, the waiting dialog is created or reused and
     * isFetching stays unchanged; otherwise isFetching is raised and the footer shows the loading
     * text. Both callbacks undo whichever indicator was used before the footer is updated.
     */
    private void fetchMyOngoingGames(final int page, final boolean showDialog) {

        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo(null);
        }

        MeApiService service = RestClient.getMeApiService(DidaLoginUtils.getToken(App.getInstance().getContext()));
        service.getMyAllGames(null, "asc", page, 10, new Callback<ResponseGetGames>() {

            @Override
            public void failure(RetrofitError error) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                }

                // The error makes the footer show a connection message. The adapter count does not
                // change, so the next scroll to the bottom computes and requests the same page
                // again.
                updateListInfo(error);
            }

            @Override
            public void success(ResponseGetGames result, Response response) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                }

                totalItemCount = result.getTotalItems();
                List<Game> newList = result.getItems();
                adapter.appendListData(newList);
                // Example: the server reports 23 items; after pages 1 to 3 the adapter holds 23,
                // so 23 <= 23 marks the last page.
                isLastPage = totalItemCount <= adapter.getCount();
                updateListInfo(null);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row in the ListView: with 20 games, no header and one footer, 20
        // - 1 + 0 + 1 = 20.
        int itemsLastIndex = adapter.getCount() - 1  //数据集最后一项的索引
                + lvGames.getHeaderViewsCount()  //HeaderView个数
                + lvGames.getFooterViewsCount(); //FooterView个数
        // More is loaded only when scrolling has stopped, the footer is the last visible row and
        // no footer-mode fetch is running.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_game_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The page number comes from the loaded count: 20 items gives 20 / 10 + 1 = 3.
                // This relies on each earlier page having held ten items.
                int requestPage = adapter.getCount() / 10 + 1;  //计算请求页数
                fetchMyOngoingGames(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Inclusive index of the last visible row; for example, first row 5 with 8 rows visible
        // gives 12.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;  //可见项的最后一项的索引
    }

    /**
     * Empties the adapter and resets the paging flags so the next fetch starts at page 1;
     * totalItemCount stays until the next response overwrites it.
     */
    private void clearList(){
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        rlNoData.setVisibility(View.GONE);
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Picks the footer and empty-view state by priority: fetching first, then error, then last
     * page (empty view only when the server reported zero items), otherwise both hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (totalItemCount <= 0) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCreateNewGame:
                // Users whose cached info does not report bound are sent to complete their info
                // instead of seeing the create options.
                if(CacheFacade.getCurrentUserInfo(getActivity()).isBinded()){
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_create_game)
                    .setItems(R.array.create_game_only, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index follows the order of the create_game_only array: 0 opens
                            // the today-game screen and 1 the create-game screen; any other index
                            // does nothing.
                            switch (which) {
                                case 0:
                                    Intent iToday = new Intent(getActivity(), TodayGameActivity.class);
                                    startActivity(iToday);
                                    break;
                                case 1:
                                    Intent iCreateGame = new Intent(getActivity(), CreateGameActivityFirst.class);
                                    startActivity(iCreateGame);
                                    break;
                            }
                        }
                    })
                    .create();
                    alertDialog.show();
                }else{
                    Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Refreshes without the waiting dialog, so the footer shows progress instead.
     */
    public void onRefresh(){
        refreshOrders(false);
    }



    /**
     * Ignored while a footer-mode fetch is running, so the list is not cleared under an open
     * request.
     */
    public void refreshOrders(boolean isShowDialog){
        if (!isFetching) {
            clearList();
            fetchMyOngoingGames(1, isShowDialog);
        }
    }

    /**
     * Each listed game or team change reloads page 1 with the waiting dialog; other event values
     * are ignored.
     */
    public void onEventMainThread(GameDetailEvent event) {
        switch (event) {
            case JOINGAME:
            case QUITGAME:
            case EDITGAME:
            case CANCELGAME:
            case JOINTEAM:
            case QUITTEAM:
            case CANCELACCEPT:
            case KICKGAME:
                refreshOrders(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering matches the register call in onCreateView, so the bus stops delivering
        // events once this view is gone.
        super.onDestroyView();
        // 不要忘了取消事件总线的注册
        EventBus.getDefault().unregister(this);
    }
}
