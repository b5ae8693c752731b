/*
 * Shows one game team's member list, loaded from the server ten players per page, with join, quit,
 * cancel-accept and kick actions chosen by who the current user is. onCreate reads the intent
 * extras into fields and the adapter, then loads page 1 behind a waiting dialog. Pull-to-refresh
 * reloads from page 1, and scrolling to the list's end appends the next page, both through
 * FetchTeamMember. Each response stores the server total and the team the user has joined;
 * updateButtonState and updateListInfo read these fields to pick buttons and footer text. Join,
 * quit and kick calls reload the list and post a GameDetailEvent, cancel-accept closes the screen,
 * and all requests share one lazily created waitingDlg.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.PlayerListAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Player;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.eventbus.GameDetailEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestKickPlayer;
import com.lannovik.dida.droid.rest.model.RequestParticipant;
import com.lannovik.dida.droid.rest.model.ResponseGetPlayers;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

public class JoinGameTeamActivity extends DidaBaseActivity
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    /**
     * Intent extra keys: the game is read as a Serializable Game, the team id and creator id as
     * longs, and the team name as a String.
     */
    public static final String PARAM_GAME_INSTANCE = "param_game_instance";

    public static final String PARAM_TEAM_ID = "param_team_id";

    public static final String PARAM_TEAM_CREATOR_ID = "param_team_creator_id";

    public static final String PARAM_TEAM_NAME = "param_team_name";

    /**
     * isLastPage turns true once the adapter holds the server's total; isFetching is true only
     * during a background (non-dialog) fetch and blocks overlapping page loads and refreshes.
     */
    private boolean isLastPage = false;
    private boolean isFetching = false;

    /**
     * totalItemCount holds the server's total player count for the team; visibleLastIndex is the
     * position of the last visible list row, updated in onScroll.
     */
    private int totalItemCount;
    private int visibleLastIndex;

    private long gameId;
    private long teamId;
    private long teamCreatorId;
    /**
     * Taken from each fetch response; updateButtonState treats 0 as "joined no team" and a value
     * equal to teamId as "joined this team".
     */
    private long joinedTeamId;
    private Game mGame;
    /**
     * True while manage mode shows the check-box list and the look/kick bar in place of the team
     * buttons.
     */
    private boolean isSelected;

    private ListView lvTeamMember;
    private SwipeRefreshLayout srlList;
    private Button btnJoinTeam;
    private Button btnCancelAccept;
    private Button btnQuitTeam;
    private Button btnTeamFull;
    private TextView tvListInfo;
    private View vSpace;
    private LinearLayout llTeamButton;
    private LinearLayout llSelect;
    private TextView tvManage;

    private PlayerListAdapter adapter;
    /**
     * Created on first use and then reused by every request in this screen, so each caller checks
     * isShowing before showing or dismissing it.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_game_team);
        // initView must run first because initData configures the adapter and tvManage it creates;
        // the fetch comes last because it needs gameId and teamId from initData.
        initView();
        initData();
        FetchTeamMember(1, true);
    }

    private void initView() {
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        tvManage = (TextView) findViewById(R.id.tv_manage);
        lvTeamMember = (ListView) findViewById(R.id.lvTeamMember);
        llTeamButton = (LinearLayout) findViewById(R.id.ll_team_button);
        btnJoinTeam = (Button) findViewById(R.id.btnJoinTeam);
        btnTeamFull = (Button) findViewById(R.id.btnTeamFull);
        vSpace = findViewById(R.id.vSpace);
        btnCancelAccept = (Button) findViewById(R.id.btnCancelAccept);
        btnQuitTeam = (Button) findViewById(R.id.btnQuitTeam);
        srlList = (SwipeRefreshLayout) findViewById(R.id.srlList);
        llSelect = (LinearLayout) findViewById(R.id.ll_select);
        TextView tvLook = (TextView) findViewById(R.id.tv_look);
        TextView tvKick = (TextView) findViewById(R.id.tv_kick);

        // The footer is added before setAdapter, which older Android versions require; it is also
        // counted by getFooterViewsCount when onScrollStateChanged finds the list's last position.
        View footerView = View.inflate(this, R.layout.list_footer_general, null);
        lvTeamMember.addFooterView(footerView);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        adapter = new PlayerListAdapter(this, R.layout.list_item_player);
        lvTeamMember.setAdapter(adapter);

        tvBack.setOnClickListener(this);
        tvManage.setOnClickListener(this);
        btnJoinTeam.setOnClickListener(this);
        btnCancelAccept.setOnClickListener(this);
        btnQuitTeam.setOnClickListener(this);
        lvTeamMember.setOnScrollListener(this);
        srlList.setOnRefreshListener(this);
        tvLook.setOnClickListener(this);
        tvKick.setOnClickListener(this);
    }

    /**
     * Fields get defaults first so a missing extra leaves teamId 0 and gameId, teamCreatorId and
     * joinedTeamId at -1.
     */
    private void initData() {
        teamId = 0;
        gameId = -1;
        teamCreatorId = -1;
        joinedTeamId = -1;
        mGame = null;
        isSelected = false;
        String teamName = "";
        if (getIntent() != null) {
            teamId = getIntent().getLongExtra(PARAM_TEAM_ID, 0);
            teamCreatorId = getIntent().getLongExtra(PARAM_TEAM_CREATOR_ID, -1);
            if (getIntent().hasExtra(PARAM_TEAM_NAME)) {
                teamName = getIntent().getStringExtra(PARAM_TEAM_NAME);
            }
            if (getIntent().hasExtra(PARAM_GAME_INSTANCE)) {
                mGame = (Game) getIntent().getSerializableExtra(PARAM_GAME_INSTANCE);
            }
        }
        if (mGame != null) {
            // Without a Game extra, gameId stays -1 and the adapter receives a null game.
            gameId = mGame.getId();
        }

        setTitle(teamName);
        adapter.setGame(mGame);
        adapter.setIsTeamAdapter(true);
        adapter.setTeamId(teamId);
        adapter.setTeamCreateId(teamCreatorId);
        // The manage link appears only when the game is open and the logged-in user created this
        // team.
        if (mGame != null && mGame.getState() == Game.STATE_OPEN && teamCreatorId == DidaLoginUtils.getCurrentID()) {
            tvManage.setVisibility(View.VISIBLE);
        }else {
            tvManage.setVisibility(View.GONE);
        }
    }

    /**
     * With showDialog true a modal waiting dialog covers the load and isFetching is left
     * unchanged; with false, isFetching is set and the footer shows the loading text instead.
     * Results are appended to the adapter, so callers that want a fresh list must clear it first.
     */
    private void FetchTeamMember(int page, final boolean showDialog) {
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(this);
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo();
        }
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        String sortField = "sysCreateDate";
        String sortDirection = "asc";
        // Sorting by creation date ascending keeps appended pages in order; the page size 10 must
        // match the divisor in onScrollStateChanged's page calculation.
        api.getGamePlayers(token, gameId, teamId, sortField, sortDirection, page, 10)
                .compose(RxJavaHelper.<ResponseGetPlayers>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetPlayers>(this) {
                    @Override
                    public void onSuccess(ResponseGetPlayers responseGetPlayers) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                        // joinedTeamId is passed to the adapter before the new rows are added, so
                        // the rows are built with the current membership.
                        totalItemCount = responseGetPlayers.getTotalItems();
                        joinedTeamId = responseGetPlayers.getJoinedTeamId();
                        List<Player> newList = responseGetPlayers.getItems();
                        adapter.setJoinTeamId(joinedTeamId);
                        adapter.addListData(newList);
                        // Example: with a total of 23, the adapter holds 10, 20, then 23 rows
                        // after pages 1 to 3, and only after page 3 does 23 <= 23 mark the last
                        // page.
                        isLastPage = totalItemCount <= adapter.getCount() ? true:false;
                        updateListInfo();
                        updateButtonState();

                        // These checks run after updateButtonState and can hide the bar it showed;
                        // because && binds tighter than ||, a null list always hides it, while an
                        // empty list hides it only for users other than the team creator.
                        if (newList == null
                                || newList.size() == 0 && DidaLoginUtils.getCurrentID() != teamCreatorId) {
                            llTeamButton.setVisibility(View.GONE);
                        }
                        // When the game is not in the challenger-pay state, only the team creator
                        // keeps the button bar.
                        if (!mGame.isChallengerPayState()) {
                            if (DidaLoginUtils.getCurrentID() != teamCreatorId){
                                llTeamButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Clears whichever loading state was started and refreshes the footer; rows
                    // already in the adapter are kept.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }
                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        updateListInfo();
                    }
                });
    }

    /**
     * Always hides the spacer and bar first, then shows buttons only for an open game that has a
     * challenge team and a stored user. The team counts as full when the limit is non-zero and the
     * total has reached it, so a limit of 0 means no cap; e.g. limit 5 with 5 players is full.
     */
    private void updateButtonState() {
        // The current user is read from SPUtil under the key "1019"; if nothing is stored, user is
        // null and all buttons stay hidden.
        User user = SPUtil.getObject("1019", User.class);
        vSpace.setVisibility(View.GONE);
        llTeamButton.setVisibility(View.GONE);
        if (mGame != null && mGame.getState() == Game.STATE_OPEN && mGame.getChallengeTeamId() > 0
                && user != null) {
            int limit = mGame.getLimits();
            //判断是否为创建人
            if (user.getUserId() == mGame.getCreator()) {

                //满
                if (limit != 0 && limit <= totalItemCount) {
                    // The game creator only ever sees the full badge, and only when the team is
                    // full; otherwise the bar stays hidden.
                    llTeamButton.setVisibility(View.VISIBLE);
                    btnJoinTeam.setVisibility(View.GONE);
                    btnQuitTeam.setVisibility(View.GONE);
                    btnCancelAccept.setVisibility(View.GONE);
                    btnTeamFull.setVisibility(View.VISIBLE);
                }
            } else {

                // The team creator always sees cancel-accept, joined by the full badge and a
                // spacer between the two when the team is full.
                if (user.getUserId() == teamCreatorId) {
                    llTeamButton.setVisibility(View.VISIBLE);
                    if (limit != 0 && limit <= totalItemCount) {
                        btnJoinTeam.setVisibility(View.GONE);
                        btnQuitTeam.setVisibility(View.GONE);
                        vSpace.setVisibility(View.VISIBLE);
                        btnCancelAccept.setVisibility(View.VISIBLE);
                        btnTeamFull.setVisibility(View.VISIBLE);
                    } else {
                        btnJoinTeam.setVisibility(View.GONE);
                        btnQuitTeam.setVisibility(View.GONE);
                        btnCancelAccept.setVisibility(View.VISIBLE);
                        btnTeamFull.setVisibility(View.GONE);
                    }
                } else {
                    // Other users: with joinedTeamId 0 they see join or, when full, the full
                    // badge; members of this team see quit, plus the badge and spacer when full.
                    btnCancelAccept.setVisibility(View.GONE);
                    if (0L == joinedTeamId) {
                        //普通用户，未加入队伍
                        llTeamButton.setVisibility(View.VISIBLE);
                        if (limit != 0 && limit <= totalItemCount) {
                            btnJoinTeam.setVisibility(View.GONE);
                            btnQuitTeam.setVisibility(View.GONE);
                            btnTeamFull.setVisibility(View.VISIBLE);
                        } else {
                            btnJoinTeam.setVisibility(View.VISIBLE);
                            btnQuitTeam.setVisibility(View.GONE);
                            btnTeamFull.setVisibility(View.GONE);
                        }
                    } else if (joinedTeamId == teamId) {
                        //普通用户，已加入本队
                        llTeamButton.setVisibility(View.VISIBLE);
                        if (limit != 0 && limit <= totalItemCount) {
                            btnJoinTeam.setVisibility(View.GONE);
                            btnQuitTeam.setVisibility(View.VISIBLE);
                            btnTeamFull.setVisibility(View.VISIBLE);
                            vSpace.setVisibility(View.VISIBLE);
                        } else {
                            btnJoinTeam.setVisibility(View.GONE);
                            btnQuitTeam.setVisibility(View.VISIBLE);
                            btnTeamFull.setVisibility(View.GONE);
                        }
                    } else {
                        // A user who has joined a different team gets no buttons here.
                        llTeamButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The footer shows the loading text during background fetches and the empty-team message only
     * when the last page is reached with a total of 0; otherwise it is hidden. Dialog fetches
     * never set isFetching, so they show no footer text.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.GONE);
            if (totalItemCount <= 0) {
                //空列表显示
                tvListInfo.setVisibility(View.VISIBLE);
                tvListInfo.setText(R.string.str_team_member_empty);
            } else {
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvBack:
                finish();
                break;
            // Enters manage mode: hides the team buttons, shows the look/kick bar and makes the
            // adapter draw check boxes.
            case R.id.tv_manage:
                llTeamButton.setVisibility(View.GONE);
                llSelect.setVisibility(View.VISIBLE);
                isSelected = true;
                adapter.setIsSelect(isSelected);
                adapter.notifyDataSetChanged();
                break;
            // Leaves manage mode; updateButtonState restores the bar that tv_manage hid, and the
            // checked ids are dropped.
            case R.id.tv_look:
                updateButtonState();
                llSelect.setVisibility(View.GONE);
                isSelected = false;
                adapter.setIsSelect(isSelected);
                adapter.clearCheckedList();
                adapter.notifyDataSetChanged();
                break;
            // Kicking starts only when at least one player is checked, and runs without a
            // confirmation box.
            case R.id.tv_kick:
                List<Long> idList = adapter.getCheckedList();
                if (idList != null && idList.size() > 0) {
                    kickPlayer(idList);
                }
                break;
            // Joining needs a login, whose result returns through onActivityResult, and a phone
            // number on the contact; without a phone the user is sent to CompleteUserInfoActivity.
            case R.id.btnJoinTeam:
                if(!DidaLoginUtils.isLogin()){
                    DidaLoginUtils.login(this);
                } else if (TextUtils.isEmpty(DidaLoginUtils.getContact().getPhone())) {
                    Intent intent = new Intent(this, CompleteUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    JoinTeam();
                }
                break;
            case R.id.btnCancelAccept:
                cancelAccept();
                break;
            case R.id.btnQuitTeam:
                QuitTeam();
                break;
            default:
                break;
        }
    }

    /**
     * 取消应战
     */
    private void cancelAccept(){
        // The request runs only after the user confirms the message box; on success it posts
        // CANCELACCEPT, shows an alert and finishes this screen.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
                String token = DidaLoginUtils.getToken();
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(JoinGameTeamActivity.this);
                } else {
                    if (!waitingDlg.isShowing()) {
                        waitingDlg.show();
                    }
                }

                GameApiService api = RestClient.getGameApiService();
                api.cancelAcceptGame(token, gameId, teamId).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(JoinGameTeamActivity.this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        // waitingDlg is non-null here because the OK handler assigns or shows it
                        // just before the request.
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        EventBus.getDefault().post(GameDetailEvent.CANCELACCEPT);
                        DidaDialogUtils.showAlert(JoinGameTeamActivity.this, R.string.str_cancel_accept_success);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
            }
        };
        DidaDialogUtils.showMessageBox(this, getString(R.string.str_cancel_accept), "", null, null, okListener, null);

    }

    private void QuitTeam() {
        // After confirmation, sends the stored user's id, quitType 1 and this team's id; on
        // success the list reloads behind the dialog so joinedTeamId and the buttons update, then
        // QUITTEAM is posted.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
                String token = DidaLoginUtils.getToken();
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(JoinGameTeamActivity.this);
                } else {
                    if (!waitingDlg.isShowing()) {
                        waitingDlg.show();
                    }
                }
                // The user is read from SPUtil under the same key as in updateButtonState.
                User user = SPUtil.getObject("1019", User.class);
                int quitType = 1;
                GameApiService api = RestClient.getGameApiService();
                RequestEmpty requestEmpty = new RequestEmpty();
                api.quitGame(token, requestEmpty, gameId, user.getUserId(), quitType, teamId)
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(JoinGameTeamActivity.this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        refreshTeamMembers(true);
                        EventBus.getDefault().post(GameDetailEvent.QUITTEAM);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
            }
        };
        DidaDialogUtils.showMessageBox(this, getString(R.string.str_quit_team), "", null, null, okListener, null);
    }

    private void JoinTeam() {
        // After confirmation, sends a RequestParticipant with this team's id and the contact's
        // phone, which is null when there is no contact; on success it reloads the list and posts
        // JOINTEAM.
        DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
            @Override
            public void onClick(final Dialog dialog) {
                dialog.dismiss();
                String token = DidaLoginUtils.getToken();
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(JoinGameTeamActivity.this);
                } else {
                    if (!waitingDlg.isShowing()) {
                        waitingDlg.show();
                    }
                }
                RequestParticipant request = new RequestParticipant();
                Contact contact = DidaLoginUtils.getContact();
                String phoneNum = null;
                if(contact != null){
                    phoneNum = contact.getPhone();
                }
                request.setPhone(phoneNum);
                request.setTeamId(teamId);
                GameApiService api = RestClient.getGameApiService();
                api.joinGame(token, request, gameId).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(JoinGameTeamActivity.this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        refreshTeamMembers(true);
                        EventBus.getDefault().post(GameDetailEvent.JOINTEAM);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
            }
        };
        DidaDialogUtils.showMessageBox(this, getString(R.string.str_team_join), "", null, null, okListener, null);
    }

    @Override
    public void onRefresh() {
        refreshTeamMembers(false);
    }
    /**
     * While a background fetch is running, only the pull spinner is stopped so pages do not load
     * twice; otherwise the list is cleared and page 1 is fetched again. A fetch behind the dialog
     * does not set isFetching, so it does not block this.
     */
    public void refreshTeamMembers(boolean showDialog) {
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            FetchTeamMember(1, showDialog);
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the last row, counting headers and the footer; e.g. 10 players, no header
        // and one footer gives 10, the footer's position, which visibleLastIndex reaches once the
        // footer scrolls into view.
        int lastIndex = adapter.getCount() - 1 + lvTeamMember.getHeaderViewsCount()
                + lvTeamMember.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                visibleLastIndex == lastIndex &&
                !isFetching) {

            if (isLastPage) {
                Toast.makeText(this, R.string.msg_team_member_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page is derived from rows already loaded; e.g. 20 rows gives 20 / 10 +
                // 1 = 3.
                int requestPage = adapter.getCount() / 10 + 1;
                FetchTeamMember(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter here shadows the field of the same name; only
        // visibleLastIndex is updated.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
    /**
     * Resets paging state so the next fetch starts a fresh list; the footer stays hidden until
     * updateListInfo runs.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login started by the join button succeeds, the list reloads so joinedTeamId and
        // the buttons match the new user.
        if (requestCode==DidaLoginUtils.REQUEST_LOGIN_CODE && resultCode == RESULT_OK ) {
            refreshTeamMembers(true);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Sends the checked user ids for this game with no confirmation; on success it clears the
     * checks, reloads page 1 with the footer loading text and posts KICKGAME, while manage mode
     * stays on.
     */
    private void kickPlayer(List<Long> idList){

        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        GameApiService api = RestClient.getGameApiService();
        String token = DidaLoginUtils.getToken();
        RequestKickPlayer kickPlayer = new RequestKickPlayer();
        kickPlayer.setUserIds(idList);
        api.kickPlayer(token, gameId, kickPlayer)
            .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
            .subscribe(new RxSubscriber<Result<String>>(this) {
                @Override
                public void onSuccess(Result<String> stringResult) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                    adapter.clearCheckedList();
                    refreshTeamMembers(false);
                    EventBus.getDefault().post(GameDetailEvent.KICKGAME);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                }
            });
    }
}
