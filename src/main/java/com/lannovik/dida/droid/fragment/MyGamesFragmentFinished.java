/*
 * Shows the current user's finished games in a paged list with no pull-to-refresh widget.
 * Reloading goes through onRefresh, which the EventBus handler calls when a game is cancelled.
 * onCreateView builds the list and footer, requests page one and registers with EventBus, and
 * onDestroyView unregisters. fetchMyFinishedGames appends each page and updates totalItemCount and
 * isLastPage. updateListInfo uses these to show a loading or error footer, or a no-data panel
 * whose button leads to game creation. The scroll handlers request further pages when the list
 * rests on its footer.
 */
package com.lannovik.dida.droid.fragment;

import android.app.AlertDialog;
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
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;

import io.rong.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGamesFragmentFinished extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    private ListView lvGames;
    /**
     * Panel shown when the server reports no finished games; its create button is handled in
     * onClick.
     */
    private View rlNoData;

    private GameListAdapter adapter;

    private boolean isLastPage = false;

    /**
     * Set for every request here, since this list has no dialog mode; it guards both refresh and
     * scroll loading.
     */
    private boolean isFetching = false;

    private int totalItemCount;

    private int visibleLastIndex;

    private View footerView;

    private TextView tvListInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.fragment_my_games, container, false);
        lvGames = (ListView) page.findViewById(R.id.lvGames);
        lvGames.setOnScrollListener(this);
        adapter = new GameListAdapter(getActivity());
        // Inflated with a null parent because it is added to the list as a footer, not attached to
        // the container.
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        lvGames.addFooterView(footerView);
        lvGames.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        rlNoData = page.findViewById(R.id.rlNoData);
        page.findViewById(R.id.llCreateNewGame).setOnClickListener(this);
        ((TextView) page.findViewById(R.id.tvNoGameInfo)).setText("没有相关球局");
        fetchMyFinishedGames(1);
        // Registration here pairs with the unregister in onDestroyView, so each created view
        // registers once and is removed when the view goes away.
        EventBus.getDefault().register(this);
        return page;
    }

    /**
     * Requests the given page of 10 of the user's games, passing "ended" and "desc", with the
     * cached current user's token. Results are appended, so restarting at page 1 needs clearList
     * first, as onRefresh does.
     */
    private void fetchMyFinishedGames(int page) {
        isFetching = true;
        updateListInfo(null);
        MeApiService api = RestClient.getMeApiService(CacheFacade.getCurrentUser(getActivity()).getToken());
        api.getMyAllGames("ended", "desc", page, 10, new Callback<ResponseGetGames>() {
            @Override
            public void failure(RetrofitError error) {
                isFetching = false;
                updateListInfo(error);
            }

            @Override
            public void success(ResponseGetGames responseMyGames, Response response) {
                isFetching = false;
                totalItemCount = responseMyGames.getTotalItems();

                List<Game> newList = responseMyGames.getItems();
                adapter.appendListData(newList);
                // For example, a total of 15 after two pages leaves 15 loaded, so this becomes
                // true and further scrolling shows the load-full toast.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;
                updateListInfo(null);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // There is no header, so with 10 games and one footer lastIndex is 10 - 1 + 0 + 1 = 10.
        int lastIndex = adapter.getCount() - 1 + lvGames.getHeaderViewsCount() + lvGames.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_game_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // 10 loaded games request page 10 / 10 + 1 = 2.
                int requestPage = (adapter.getCount() / 10) + 1;
                fetchMyFinishedGames(requestPage);
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Empties the adapter, resets paging and hides both the footer text and the no-data panel, so
     * a reload starts from a blank list.
     */
    private void clearList() {
        adapter.setListData(null);
        isLastPage = false;
        visibleLastIndex = 0;
        rlNoData.setVisibility(View.GONE);
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Does nothing while a page is loading, so a cancel event that arrives during a fetch doesn't
     * reload.
     */
    public void onRefresh() {
        if (!isFetching) {
            clearList();
            fetchMyFinishedGames(1);
        }
    }

    /**
     * Unlike the other lists, the last-page state never shows footer text: a zero total reveals
     * rlNoData and any other total shows nothing.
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

    /**
     * The method name follows the EventBus convention for delivery on the main thread, which
     * allows the view updates inside onRefresh. Only CANCELGAME reloads the list.
     */
    public void onEventMainThread(GameDetailEvent event) {
        switch (event) {
            case CANCELGAME:
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCreateNewGame:
                // A user whose info isn't bound is sent to complete it before creating a game.
                if (!CacheFacade.getCurrentUserInfo(getActivity()).isBinded()) {
                    // 完善资料
                    Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialog alertDialog2 = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.str_create_game)
                            .setItems(R.array.create_game_only,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Index 0 of create_game_only opens TodayGameActivity
                                            // and index 1 opens CreateGameActivityFirst; any other
                                            // index does nothing.
                                            switch (which) {

                                                case 0:
                                                    Intent intent = new Intent(
                                                            getActivity(),
                                                            TodayGameActivity.class);
                                                    startActivity(intent);
                                                    break;
                                                case 1:
                                                    Intent intent1 = new Intent(
                                                            getActivity(),
                                                            CreateGameActivityFirst.class);
                                                    startActivity(intent1);
                                                    break;
                                            }
                                        }
                                    }).create();
                    alertDialog2.show();
                }
                break;
        }
    }
}
