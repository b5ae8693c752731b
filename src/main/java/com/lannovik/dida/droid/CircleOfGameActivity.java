/*
 * Lists the games of one circle in a GameListAdapter, with a footer for loading or error text and
 * a separate view for an empty circle. onCreate reads the circle id from the Intent and builds the
 * list and footer, then either shows a data-error alert or starts the first fetch. fetchCircleGame
 * sets isFetching and calls the circle API; its callback stores the server total and appends the
 * items. updateListInfo then picks the footer text and the no-data view from isFetching, the error
 * and isLastPage. onScroll and onScrollStateChanged together start another fetch when scrolling
 * stops on the last row.
 */
package com.lannovik.dida.droid;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.adapter.GameListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetGames;
import com.lannovik.dida.droid.rest.service.CircleApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 圈子-游戏一览
 * 
 */
public class CircleOfGameActivity extends DidaBaseActivity implements OnScrollListener, OnItemClickListener {
    // UI
    private GameListAdapter adapter;                       // 游戏Adapter
    private ListView        lvCircleOfGame;                // 游戏一览ListView
    /**
     * Empty-state view, shown by updateListInfo only when the final response reports no games.
     */
    private View            rlNoData;
    private TextView        tvListInfo;                    // 更多显示信息
    private View            footerView;                    // 更多显示布局
    
    // Data
    private long            teamId;                        // 圈子ID
    public static String    TEAMID      = "teamId";        // 传递的圈子Id key
    
    /**
     * Game total from the server; updateListInfo uses it to tell an empty circle from a fully
     * loaded one.
     */
    private int             totalItemCount;
    private int             visibleLastIndex;               // 最后的可视项索引
    private boolean         isLastPage  = false;            // 是否是最后一页
    private boolean         isFetching  = false;            // 更多是否正在获取
    
    /**
     * Default for a missing circle id extra; onCreate skips fetching when the id equals it.
     */
    private long            INVALID = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_circle_of_game);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // 获取圈子ID
        teamId = this.getIntent().getLongExtra(TEAMID, INVALID);
        
        lvCircleOfGame = (ListView) findViewById(R.id.lv_circle_game);
        footerView = View.inflate(this, R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer is added before setAdapter, so it is part of the list from the start and
        // counts in getFooterViewsCount.
        lvCircleOfGame.addFooterView(footerView);
        
        adapter = new GameListAdapter(this);
        lvCircleOfGame.setAdapter(adapter);
        
        rlNoData= findViewById(R.id.rlNoData);
        
        // 设置监听器
        lvCircleOfGame.setOnScrollListener(this);
        lvCircleOfGame.setOnItemClickListener(this);
        
        // 如果圈子ID为-1则显示错误信息
        if (INVALID == teamId) {
            DidaDialogUtils.showAlert(this, R.string.str_data_error);
        } else {
            // 圈子游戏一览
            fetchCircleGame(1);
        }
    }
    
    /**
     * 获取游戏一览
     * 
     * @param page
     *            页码
     */
    private void fetchCircleGame(int page) {
        // Set before the request so onScrollStateChanged does not start another fetch until a
        // callback clears it.
        isFetching = true;
        updateListInfo(null);
        
        CircleApiService apiService = RestClient.getCircleApiService(DidaLoginUtils.getToken(this));
        String orderBy = "";
        apiService.getGamesByCircle(teamId, orderBy, new Callback<ResponseGetGames>() {
            
            @Override
            public void failure(RetrofitError error) {
                isFetching = false;
                updateListInfo(error);
            }
            
            @Override
            public void success(ResponseGetGames gameActivities, Response response) {
                isFetching = false;
                // isLastPage becomes true once the adapter holds at least the server total: a
                // total of 0 with no items gives 0 > 0 false, so isLastPage is true and
                // updateListInfo shows rlNoData.
                totalItemCount = gameActivities.getTotalItems();
                adapter.appendListData(gameActivities.getItems());
                
                // 如果数据全部加载完了则isLastPage设置为True；否则为False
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
     * While loading or after an error the footer text is shown; once the last page is in, rlNoData
     * is shown only when the total is zero or less, and the footer is hidden.
     */
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(this, error));
        } else if (isLastPage) {
            if (0 >= totalItemCount) {
                rlNoData.setVisibility(View.VISIBLE);
                tvListInfo.setVisibility(View.GONE);
            } else {
                rlNoData.setVisibility(View.GONE);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 数据集最后一项的索引
        int itemsLastIndex = adapter.getCount() - 1;
        int lastIndex = itemsLastIndex + lvCircleOfGame.getHeaderViewsCount()
                + lvCircleOfGame.getFooterViewsCount();
        
        // More games are fetched only when the list is idle, the last row including the footer is
        // on screen, and no fetch is running.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(this, R.string.msg_game_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // For example, 20 games already loaded give 20/10 + 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;// 计算需要请求第几页的游戏
                fetchCircleGame(requestPage);
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 最后的可视项索引
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
