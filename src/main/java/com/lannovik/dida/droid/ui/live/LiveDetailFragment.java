/*
 * Plays one game broadcast in a Pili texture video view, shows the teams, scores and support
 * counts, and runs a RongCloud chat room beside the video. onCreateView reads the broadcast id
 * from the host activity's intent, sets up the player and calls getDetail, whose success callback
 * fills the screen, joins the chat room and starts a five-second polling loop on mHandler. Player
 * errors, completion and paused broadcasts post a delayed reconnect message to mHandler, which
 * calls getDetail again with refreshPlayer set, but only while the fragment is resumed. Live chat
 * messages arrive through handler and older messages come from getData; both feed a portrait
 * adapter and a landscape adapter, and onConfigurationChanged switches between a portrait layout
 * and a full-screen landscape layout.
 */
package com.lannovik.dida.droid.ui.live;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.LiveDetail;
import com.lannovik.dida.droid.bean.LiveMessage;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestMessage;
import com.lannovik.dida.droid.rest.model.RequestOnlineCnt;
import com.lannovik.dida.droid.rest.model.RequestUpdateState;
import com.lannovik.dida.droid.rest.model.ResponseCount;
import com.lannovik.dida.droid.rest.model.ResponseLiveDetail;
import com.lannovik.dida.droid.rest.model.ResponseMessage;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qiniu.widget.DidaMediaController;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudEvent;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.ChatListAdapter;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.LiveChatListAdapter;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.ChatListView;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.InputPanel;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.LiveInputPanel;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click listener for login, team votes, retry and the landscape overlay, as the
 * scroll listener of both chat lists, and as the media controller's full-screen callback.
 */
public class LiveDetailFragment extends DidaBaseFragment implements DidaMediaController.onClickIsFullScreenListener, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Shown during the first detail load; both the success and error callbacks of getDetail
     * dismiss it unless the activity is finishing.
     */
    Dialog waitDialog;
    private Toast mToast = null;
    /**
     * Last live URL handed to the player by getDetail.
     */
    private String mVideoPath = null;
    /**
     * True once the server's total message count is no larger than the number of messages already
     * in the portrait adapter.
     */
    private boolean isLastPage = false;
    /**
     * Set by the first getData call; from then on page 1 requests return at once, so the first
     * history page loads only once per fragment, while later pages still load.
     */
    private boolean isEnd = false;
    /**
     * Tracks the landscape overlay tap toggle: true means the landscape input panel is hidden.
     */
    private boolean videoViewClicked = false;

    private TextView team1Name, team2Name, team1Point, team2Point, th;
    private PLVideoTextureView mVideoView;
    /**
     * directBroadcastId comes from the "live_id" intent extra, default 0; totalItemCount is the
     * server's total history count; visibleLastIndex actually holds the first visible list
     * position, so 0 means the list is at its top.
     */
    private int directBroadcastId, totalItemCount, visibleLastIndex;
    private TextView tvVideo, time_current, time;
    private ProgressBar progressBar;
    /**
     * The portrait list uses adapter and the landscape list uses adapter1; every message is added
     * to both so either orientation shows the same chat.
     */
    ChatListAdapter adapter;
    LiveChatListAdapter adapter1;
    private RelativeLayout fullLiveLayout, choose_team, relative_layout;
    private LinearLayout layout1, full_layout;
    private Button video_concet;
    private InputPanel inputPanel;
    private LiveInputPanel inputPanel1;
    private ChatListView chatListView, chatListView1;
    private TextView chooseTeam1, chooseTeam2, liveNumber, liveTitle, login_tv, chooseTeam1Number, chooseTeam2Number;
    private SimpleDraweeView gameLive;
    private RelativeLayout pointLayout;
    private SeekBar liveProgressBar;

    /**
     * Bundle key that carries one MessageContent from the history thread in getData to mHandler.
     */
    private static String CONTENT = "content";

    /**
     * Starts true, so reconnect messages wait until onResume has run once.
     */
    private boolean mIsActivityPaused = true;
    /**
     * Set when a reconnect message arrives while paused, so onResume can send it again.
     */
    private boolean mReconnectPending = false;
    /**
     * True while the user drags the seek bar; the timer task skips position updates then so the
     * thumb is not pulled back under the finger.
     */
    private boolean isChanging = false;

    private DidaMediaController mMediaController;
    /**
     * Null until the first getDetail success; click, scroll, polling, error and send handlers all
     * read it, so they rely on the detail having loaded.
     */
    LiveDetail liveDetail;
    /**
     * Becomes true only when the online-count increment succeeds, so later getDetail reloads do
     * not count the viewer again; after a failed increment the next reload tries again.
     */
    private boolean isFrist = false;


    /**
     * what-codes that RongCloudEvent posts to handler; handler adds arrived and sent messages to
     * the lists and refreshes both lists for every code.
     */
    public static final int MESSAGE_SEND_ERROR = -1;
    public static final int MESSAGE_ARRIVED = 0;
    public static final int MESSAGE_SENT = 1;
    /**
     * mHandler message that reloads the detail with refreshPlayer set, which resets the video path
     * and restarts playback.
     */
    private static final int MESSAGE_ID_RECONNECTING = 300;

    /**
     * mHandler message that polls scores, support counts and online viewers every five seconds.
     */
    private static final int MEG = 100;
    /**
     * mHandler message carrying one history message from the background thread started in getData.
     */
    private static final int MEG_MESSAGE = 200;

    /**
     * Drives the seek bar and elapsed-time label every 10 ms; each onPrepared cancels the old
     * timer and creates a new one.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_live, container, false);
        // initView must run before initLive, since initLive configures mVideoView, and before
        // setListener, which attaches listeners to the bound views.
        initView(inflater, view);
        // The argument is overwritten inside initLive by the intent's "liveStreaming" extra, so
        // the 1 passed here has no effect.
        initLive(1);
        setListener();

        // Reuses the dialog if the view is created again for the same fragment instance instead of
        // building a second one.
        if (waitDialog == null) {
            waitDialog = DidaDialogUtils.showWaitingDialog(getActivity());
        } else {
            waitDialog.show();
        }

        // false marks the first load, which joins the chat room; reconnects pass true and skip
        // rejoining where the room was already joined.
        getDetail(directBroadcastId, false);

        // Subscribes to Login events handled by onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return view;
    }


    /**
     * Binds every view, sets the starting visibility and attaches one adapter to each chat list.
     */
    private void initView(final LayoutInflater inflater, View view) {

        // Registered before any chat traffic so arriving messages reach the lists; onDestroy
        // removes it.
        RongCloudEvent.addEventHandler(handler);

        mVideoView = (PLVideoTextureView) view.findViewById(R.id.VideoView);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_video);
        tvVideo = (TextView) view.findViewById(R.id.text_video);
        layout1 = (LinearLayout) view.findViewById(R.id.layout1);

        chatListView = (ChatListView) view.findViewById(R.id.chat_listview);
        chooseTeam1 = (TextView) view.findViewById(R.id.choose_team_1);
        chooseTeam1Number = (TextView) view.findViewById(R.id.choose_team_1_number);
        chooseTeam2 = (TextView) view.findViewById(R.id.choose_team_2);
        chooseTeam2Number = (TextView) view.findViewById(R.id.choose_team_2_number);
        liveNumber = (TextView) view.findViewById(R.id.live_number);
        liveTitle = (TextView) view.findViewById(R.id.live_title);

        login_tv = (TextView) view.findViewById(R.id.login_tv);
        video_concet = (Button) view.findViewById(R.id.video_concet);
        full_layout = (LinearLayout) view.findViewById(R.id.full_layout);

        chatListView1 = (ChatListView) view.findViewById(R.id.chat_listview_1);
        inputPanel1 = (LiveInputPanel) view.findViewById(R.id.input_panel_1);
        time_current = (TextView) view.findViewById(R.id.time_current);
        time = (TextView) view.findViewById(R.id.time);
        fullLiveLayout = (RelativeLayout) view.findViewById(R.id.live_full_layout);
        choose_team = (RelativeLayout) view.findViewById(R.id.choose_team);
        relative_layout = (RelativeLayout) view.findViewById(R.id.relative_layout);

        team1Name = (TextView) view.findViewById(R.id.team_1_name);
        team2Name = (TextView) view.findViewById(R.id.team_2_name);
        team1Point = (TextView) view.findViewById(R.id.team_1_point);
        team2Point = (TextView) view.findViewById(R.id.team_2_point);
        th = (TextView) view.findViewById(R.id.game_th);
        gameLive = (SimpleDraweeView) view.findViewById(R.id.match_pic);
        pointLayout = (RelativeLayout) view.findViewById(R.id.point_layout);
        inputPanel = (InputPanel) view.findViewById(R.id.input_panel);
        liveProgressBar = (SeekBar) view.findViewById(R.id.progress);

        // Starting state: spinner visible until the player is prepared, retry button and pause
        // text hidden, landscape overlay hidden.
        full_layout.setVisibility(View.GONE);
        video_concet.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvVideo.setVisibility(View.GONE);


        adapter = new ChatListAdapter();
        adapter1 = new LiveChatListAdapter();
        chatListView.setAdapter(adapter);
        chatListView1.setAdapter(adapter1);
        // The score panel stays hidden until a poll reports a quarter above 0.
        pointLayout.setVisibility(View.GONE);

    }

    private void setListener() {
        login_tv.setOnClickListener(this);
        chatListView.setOnScrollListener(this);
        chatListView1.setOnScrollListener(this);

        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnInfoListener(mOnInfoListener);

        chooseTeam1.setOnClickListener(this);
        chooseTeam2.setOnClickListener(this);
        full_layout.setOnClickListener(this);

        video_concet.setOnClickListener(this);
        // Play/pause button of the landscape input panel: toggles the player and returns whether
        // playback is now paused.
        inputPanel1.setOnClick(new LiveInputPanel.OnClick() {
            @Override
            public boolean onVideoClick() {
                boolean isPause;
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    isPause = true;
                } else {
                    mVideoView.start();
                    isPause = false;
                }
                return isPause;
            }

            @Override
            public void onFullClick(ImageView button) {
                // In landscape the panel's full-screen button only goes back to portrait;
                // onConfigurationChanged then restores the portrait layout.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                button.setImageResource(R.drawable.resize_1);
            }
        });

        // Each sent text goes two ways: into the chat room through sendMessage on a background
        // thread, and to the server so it is stored and later returned by getData; the server
        // reply is ignored.
        inputPanel.setPanelListener(new InputPanel.InputPanelListener() {

            @Override
            public void onSendClick(String message) {
                TextMessage textMessage = TextMessage.obtain(message);
                sendMessage(textMessage);
                LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                RequestMessage requestMessage = new RequestMessage();
                requestMessage.setMessage(message);
                liveApiService.postMessage(liveDetail.getId(), requestMessage).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {

                    }
                });

            }

        });
        // Same two-way send as the portrait panel, for the landscape panel; liveDetail must
        // already be loaded.
        inputPanel1.setPanelListener(new LiveInputPanel.InputPanelListener() {
            @Override
            public void onSendClick(String message) {
                TextMessage textMessage = TextMessage.obtain(message);
                sendMessage(textMessage);
                LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                RequestMessage requestMessage = new RequestMessage();
                requestMessage.setMessage(message);
                liveApiService.postMessage(liveDetail.getId(), requestMessage).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {

                    }
                });
            }

        });

        // Seek bar progress uses the player's position units, because onPrepared sets its maximum
        // to the stream duration.
        liveProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing and setting isChanging stops the timer from moving the thumb during the
                // drag.
                isChanging = true;
                mVideoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the dropped thumb position, clears the drag flag and resumes; for
                // example, a duration of 600000 makes the bar's midpoint seek to 300000.
                mVideoView.seekTo(seekBar.getProgress());
                isChanging = false;
                mVideoView.start();
            }
        });

    }

    /**
     * Configures the player options and media controller; the id is read here as well, so
     * getDetail must run after this call.
     */
    private void initLive(int liveStreaming) {
        AVOptions options = new AVOptions();
        directBroadcastId = getActivity().getIntent().getIntExtra("live_id", 0);
        // The parameter is replaced by the intent extra, default 1, so initLive(0) from the error
        // listener still uses the intent's value.
        liveStreaming = getActivity().getIntent().getIntExtra("liveStreaming", 1);
        // Both timeouts are given in milliseconds, 10 seconds each.
        options.setInteger("timeout", 10 * 1000);

        options.setInteger("get-av-frame-timeout", 10 * 1000);
        // Probe size of 128 KiB, given in bytes.
        options.setInteger("probesize", 128 * 1024);

        options.setInteger("live-streaming", liveStreaming);

        // Delay optimisation is only switched on when the value is exactly 1.
        if (liveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }


        options.setInteger("mediacodec", 2);
        // Playback is started in the onPrepared listener that getDetail installs.
        options.setInteger("start-on-prepared", 0);
        mVideoView.setAVOptions(options);

        // 外接播放控制条
        mMediaController = new DidaMediaController(getActivity());
        // The same controller is handed to the host activity as well, so both work on one
        // instance.
        mVideoView.setMediaController(mMediaController);
        ((LiveDetailActivity) getActivity()).setMediaController(mMediaController);
    }

    /**
     * Dispatches clicks for login, the two team votes, the retry button and the landscape overlay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv:
                DidaLoginUtils.checkLoginState2(getActivity());
                break;
            case R.id.choose_team_1:
                // Home-team vote: the server call goes first, and the local UI changes only after
                // it succeeds and the login check passes.
                LiveApiService liveApi = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                RequestUpdateState requestUpdate = new RequestUpdateState();
                requestUpdate.setType(1);
                requestUpdate.setClubId(liveDetail.getHomeTeamId());
                liveApi.liveCnt(requestUpdate, directBroadcastId).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (DidaLoginUtils.checkLoginState2(getActivity())) {
                            // Shows the cached home count plus one, for example 41 becomes 42; the
                            // next five-second poll overwrites it with the server's figure.
                            chooseTeam1Number.setText(String.valueOf(liveDetail.getHomeSupportCnt() + 1));
                            chooseTeam1.setTextColor(getResources().getColor(R.color.orangle));
                            // Disabling both buttons lets a viewer back only one side.
                            chooseTeam1.setClickable(false);
                            chooseTeam2.setClickable(false);
                            // With a promotion URL present, opens WebActivity titled with the
                            // chosen team's name and passes the URL and a Banner built from the
                            // broadcast title.
                            if (!TextUtils.isEmpty(liveDetail.getGeneralizeUrl())) {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                Bundle bundle = new Bundle();
                                Banner banner = new Banner();
                                banner.setDescription(liveDetail.getTitle());
                                banner.setName(liveDetail.getTitle());
                                banner.setLink(liveDetail.getGeneralizeUrl());
                                bundle.putString("keyWebViewActivityTitle", chooseTeam1.getText().toString());
                                bundle.putString("keyWebViewActivityURL", liveDetail.getGeneralizeUrl());
                                bundle.putSerializable("key_web_view_banner", banner);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });
                break;

            case R.id.choose_team_2:
                // Away-team vote, identical to the home case except for type 2 and the away team
                // id and count.
                LiveApiService liveApi1 = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                RequestUpdateState requestUpdate1 = new RequestUpdateState();
                requestUpdate1.setType(2);
                requestUpdate1.setClubId(liveDetail.getAwayTeamId());

                liveApi1.liveCnt(requestUpdate1, directBroadcastId).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (DidaLoginUtils.checkLoginState2(getActivity())) {
                            chooseTeam2Number.setText(String.valueOf(liveDetail.getAwaySupportCnt() + 1));
                            chooseTeam2.setTextColor(getResources().getColor(R.color.orangle));
                            chooseTeam1.setClickable(false);
                            chooseTeam2.setClickable(false);
                            if (!TextUtils.isEmpty(liveDetail.getGeneralizeUrl())) {
                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                Bundle bundle = new Bundle();
                                Banner banner = new Banner();
                                banner.setDescription(liveDetail.getTitle());
                                banner.setName(liveDetail.getTitle());
                                banner.setLink(liveDetail.getGeneralizeUrl());
                                bundle.putString("keyWebViewActivityTitle", chooseTeam2.getText().toString());
                                bundle.putString("keyWebViewActivityURL", liveDetail.getGeneralizeUrl());
                                bundle.putSerializable("key_web_view_banner", banner);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                });
                break;


            case R.id.video_concet:
                // Retry: hides the button, shows the spinner and reloads with refreshPlayer true,
                // so the chat room is not joined again in the logged-in branch.
                video_concet.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getDetail(directBroadcastId, true);
                break;

            case R.id.full_layout:
                // Each tap on the landscape overlay flips the landscape input panel between shown
                // and hidden.
                if (videoViewClicked) {
                    videoViewClicked = false;
                    inputPanel1.setVisibility(View.VISIBLE);
                } else {
                    videoViewClicked = true;
                    inputPanel1.setVisibility(View.GONE);
                }
                break;

        }

    }

    /**
     * Loads older chat pages when a list comes to rest at its top, only for broadcasts whose chat
     * is closed, which is the same condition getDetail uses before loading page 1.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (liveDetail.getState() != 1) {
            if (DidaTimeUtils.isBetweenOneHour(liveDetail.getSysLastUpdate(), liveDetail.getServerTime())) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (visibleLastIndex == 0) {
                        // Last page when the server total is no larger than the loaded count; for
                        // example 30 total and 30 loaded shows the all-loaded toast instead of
                        // requesting.
                        isLastPage = totalItemCount <= adapter.getCount() ? true : false;
                        if (isLastPage) {
                            Toast.makeText(getActivity(), "消息已经全部加载", Toast.LENGTH_SHORT).show();
                        } else {
                            // Pages hold 10 messages, so 25 loaded messages request page 25 / 10 +
                            // 1 = 3.
                            int currentPage = adapter.getCount() / 10 + 1;
                            getData(currentPage);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible position is kept; the totalItemCount parameter shadows the field
        // and is not stored.
        this.visibleLastIndex = firstVisibleItem;
    }

    /**
     * Loads the broadcast detail and lays out the whole screen from it; refreshPlayer is false for
     * the first load and true for retries and reconnects.
     */
    private void getDetail(int id, final boolean refreshPlayer) {
        LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        liveApiService.getLiveDetail(id).compose(RxJavaHelper.<ResponseLiveDetail>observeOnMainThread()).subscribe(new RxSubscriber<ResponseLiveDetail>(getActivity()) {
            @Override
            public void onSuccess(ResponseLiveDetail responseLiveDetail) {
                if (waitDialog != null && waitDialog.isShowing() && !getActivity().isFinishing()) {
                    waitDialog.dismiss();
                }
                // A null response leaves the screen as it was.
                if (responseLiveDetail != null) {
                    liveDetail = responseLiveDetail.getItem();
                    ((LiveDetailActivity) getActivity()).setLiveDetail(liveDetail);
                    mVideoPath = liveDetail.getLiveUrl();
                    // Setting the path on every call is what restarts the stream after a
                    // reconnect.
                    mVideoView.setVideoPath(mVideoPath);

                    // Shows the full live layout for state 3, the state the error listener treats
                    // as finished; any other state hides the landscape overlay.
                    if (liveDetail.getState() == 3) {
                        fullLiveLayout.setVisibility(View.VISIBLE);
                    } else {

                        full_layout.setVisibility(View.GONE);
                    }
                    if (DidaLoginUtils.isLogin()) {
                        // Connects a logged-in user to RongCloud only when no connection exists
                        // yet.
                        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            //没有连接就连接融云
                            DidaRongCloudUtils.connectRongCloud(getActivity());
                        }
                    }
                    // Closed chat: state other than 1 and the one-hour check holds; sets the
                    // closed hint on both panels, loads history page 1 and disables voting, and
                    // the room is not joined in this branch.
                    if (liveDetail.getState() != 1 && DidaTimeUtils.isBetweenOneHour(liveDetail.getSysLastUpdate(), liveDetail.getServerTime())) {
                        inputPanel.setEideHint("聊天室已关闭,下次比赛前再来聊吧");
                        inputPanel1.setEideHint("聊天室已关闭,下次比赛前再来聊吧");
                        getData(1);
                        chooseTeam1.setClickable(false);
                        chooseTeam2.setClickable(false);
                    } else if (!DidaLoginUtils.isLogin()) {
                        login_tv.setVisibility(View.VISIBLE);
                        inputPanel1.setLoginVisible(true);
                        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            DidaRongCloudUtils.connectTouristRongCloud(getActivity(), new DidaRongCloudUtils.ConnectListener() {
                                @Override
                                public void connectSuccess() {
                                    joinChatRoom(liveDetail.getChatroomId());
                                }
                            });

                        } else {
                            if (!refreshPlayer) {
                                joinChatRoom(liveDetail.getChatroomId());
                            }

                        }
                    } else {
                        // Logged-in viewer joins the room only on the first load, so reconnects do
                        // not join again.
                        if (!refreshPlayer) {
                            joinChatRoom(liveDetail.getChatroomId());
                        }

                    }
                    // Removing before sending keeps reconnects from starting a second polling
                    // chain next to the first.
                    mHandler.removeMessages(MEG);
                    mHandler.sendEmptyMessage(MEG);
                    mMediaController.setClickIsFullScreenListener(LiveDetailFragment.this);

                    tvVideo.setVisibility(View.GONE);
                    // State 2 shows the pause text and schedules a reconnect after 1 second; each
                    // reload that still sees state 2 schedules another, so the detail is re-read
                    // every second until the state changes.
                    if (liveDetail.getState() == 2) {

                        tvVideo.setText("直播暂停,精彩稍后继续!");
                        progressBar.setVisibility(View.GONE);
                        tvVideo.setVisibility(View.VISIBLE);
                        video_concet.setVisibility(View.GONE);
                        mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 1000);
                    } else {
                        // Other states wait for the stream to prepare before hiding the spinner
                        // and starting playback.
                        mVideoView.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(PLMediaPlayer plMediaPlayer) {
                                progressBar.setVisibility(View.GONE);
                                mVideoView.start();
                                // Seek bar maximum equals the stream duration, so progress and
                                // position share one unit.
                                liveProgressBar.setMax((int) mVideoView.getDuration());
                                time.setText(DidaTimeUtils.formatTime(mVideoView.getDuration()));
                                time_current.setText("0");
                                // Cancels the previous timer so repeated prepares do not leave
                                // several timers updating the bar.
                                if (mTimer != null) {
                                    mTimer.cancel();
                                }
                                mTimer = new Timer();
                                mTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {

                                        // Timer tasks run off the main thread, so the update is
                                        // skipped while dragging or when the fragment has no live
                                        // activity, and otherwise posted to the UI thread.
                                        if (!isChanging && getActivity() != null && !getActivity().isFinishing()) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    liveProgressBar.setProgress((int) mVideoView.getCurrentPosition());
                                                    time_current.setText(DidaTimeUtils.formatTime(mVideoView.getCurrentPosition()));
                                                }
                                            });
                                        }
                                    }

                                };


                                // First run at once, then every 10 ms.
                                mTimer.schedule(mTimerTask, 0, 10);

                            }
                        });


                    }
                    if (!TextUtils.isEmpty(liveDetail.getSponsorLogo())) {
                        ImageLoader.getInstance().display(gameLive, liveDetail.getSponsorLogo());
                    }

                    chooseTeam1.setText(liveDetail.getHomeTeamName());
                    int team1Length;

                    // Uses the longer of the two team names, so both name views get one width and
                    // stay aligned.
                    if (liveDetail.getHomeTeamName().length() > liveDetail.getAwayTeamName().length()) {
                        team1Length = liveDetail.getHomeTeamName().length();
                    } else {
                        team1Length = liveDetail.getAwayTeamName().length();
                    }
                    // Names over 5 characters widen both views to length times 30 pixels; a
                    // 7-character name gives 210.
                    if (team1Length > 5) {
                        ViewGroup.LayoutParams layoutParams = team1Name.getLayoutParams();
                        layoutParams.width = team1Length * 30;
                        team1Name.setLayoutParams(layoutParams);
                        layoutParams = team2Name.getLayoutParams();
                        layoutParams.width = team1Length * 30;
                        team2Name.setLayoutParams(layoutParams);

                    }

                    team1Name.setText(liveDetail.getHomeTeamName());
                    team1Point.setText("" + liveDetail.getHomeScore());
                    chooseTeam2.setText(liveDetail.getAwayTeamName());
                    team2Name.setText(liveDetail.getAwayTeamName());
                    team2Point.setText("" + liveDetail.getAwayScore());
                    // When both names together exceed 18 characters, the vote buttons drop to text
                    // size 10; for example 10 plus 9 characters.
                    if (liveDetail.getHomeTeamName().length() + liveDetail.getAwayTeamName().length() > 18) {
                        chooseTeam1.setTextSize(10);
                        chooseTeam2.setTextSize(10);
                    }
                    if (!TextUtils.isEmpty(liveDetail.getTitle())) {
                        // Titles of 17 characters or more show their first 17 characters plus
                        // "..."; a 20-character title shows 17 of them.
                        if (liveDetail.getTitle().length() < 17) {
                            liveTitle.setText(liveDetail.getTitle());
                        } else {
                            liveTitle.setText(liveDetail.getTitle().subSequence(0, 17) + "...");
                        }
                    }

                    // A vote the user already cast is shown in the highlight colour and both
                    // buttons are disabled.
                    if (liveDetail.isAwaySupport()) {
                        chooseTeam2.setTextColor(getResources().getColor(R.color.orangle));
                        chooseTeam1.setClickable(false);
                        chooseTeam2.setClickable(false);
                    }
                    if (liveDetail.isHomeSupport()) {
                        chooseTeam1.setTextColor(getResources().getColor(R.color.orangle));
                        chooseTeam1.setClickable(false);
                        chooseTeam2.setClickable(false);
                    }
                    if (!isFrist) {
                        // Counts this viewer online with +1; onDestroy sends the matching -1 after
                        // leaving the chat room.
                        LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                        RequestOnlineCnt requestOnlineCnt = new RequestOnlineCnt();
                        requestOnlineCnt.setCount(1);
                        liveApiService.updateOnlineCnt(liveDetail.getId(), requestOnlineCnt).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {
                                isFrist = true;
                            }
                        });

                    }


                }
            }

            // Only reconnect attempts are retried after a second; a failed first load is not
            // retried here.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (waitDialog != null && waitDialog.isShowing() && !getActivity().isFinishing()) {
                    waitDialog.dismiss();
                }
                if (refreshPlayer) {
                    mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 1000);
                }
            }
        });

    }

    /**
     * Back key: the current orientation's input panel gets the first chance; if it does not
     * consume the event, landscape goes back to portrait and portrait finishes the activity.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!inputPanel1.onBackAction()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                if (!inputPanel.onBackAction()) {
                    getActivity().finish();
                }
            }
        }
    }

    private void joinChatRoom(final String roomId) {
        // The 50 is the number of recent chat room messages RongIM fetches on joining; both
        // outcomes are ignored.
        RongIMClient.getInstance().joinChatRoom(roomId, 50, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Sends on a new thread; null content sends a join notice built from the current user's name
     * plus the marker text getData also checks for, and nothing goes out when no user info is
     * found.
     */
    private void sendMessage(final MessageContent msgContent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentId = RongIMClient.getInstance().getCurrentUserId();

                UserInfo currentUserInfo = RongCloudEvent.getInstance().getUserInfo(currentId);
                if (msgContent == null) {
                    if (currentUserInfo != null) {
                        String joinStr = "加入了聊天室";
                        InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(currentUserInfo.getName() + joinStr);
                        infoMessage.setUserInfo(currentUserInfo);
                        // The getInstance() result is unused; sendMessage is called statically,
                        // and the same holds below.
                        RongCloudEvent.getInstance();
                        RongCloudEvent.sendMessage(infoMessage, liveDetail.getChatroomId());
                    }
                } else {
                    // Attaches the sender's user info so receivers can show who wrote the message.
                    msgContent.setUserInfo(currentUserInfo);
                    RongCloudEvent.getInstance();
                    RongCloudEvent.sendMessage(msgContent, liveDetail.getChatroomId());
                }
            }
        }).start();
    }

    /**
     * Each known error code only chooses the logged text, since showToastTips just logs, except
     * -2003, which reapplies the player options through initLive.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e("errorCode:", " " + errorCode);
            switch (errorCode) {
                case PLMediaPlayer.ERROR_CODE_INVALID_URI:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    break;
                case -2003:
                    initLive(0);
                    break;
                case -1:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            // For state 3 the end text replaces the video and voting is disabled with no
            // reconnect; any other state shows the spinner and reconnects after 1 second.
            if (liveDetail.getState() == 3) {
                tvVideo.setText("直播结束,谢谢观看!");
                progressBar.setVisibility(View.GONE);
                tvVideo.setVisibility(View.VISIBLE);
                chooseTeam1.setClickable(false);
                chooseTeam2.setClickable(false);
                video_concet.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 1000);
            }
            // Returning true reports the error as handled to the player.
            return true;
        }
    };
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int i, int i1) {

            // Player info events are only logged; returning false leaves default handling to the
            // player.
            Log.e("onInfo:", "i : " + i + " i1: " + i1);
            return false;
        }
    };
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // Completion is logged and a reconnect is scheduled after 1 second, which reloads the
            // detail and sets the video path again.
            showToastTips("播放结束 !");
            mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 1000);
        }
    };
    /**
     * Receives chat traffic from RongCloudEvent; arrived and sent messages go into both adapters,
     * and both lists refresh after every message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ARRIVED:
                    MessageContent cont = (MessageContent) msg.obj;
                    adapter.addMessage(cont);
                    adapter1.addMessage(cont);
                    break;
                case MESSAGE_SENT:
                    cont = (MessageContent) msg.obj;
                    adapter.addMessage(cont);
                    adapter1.addMessage(cont);
                    break;
            }
            adapter.notifyDataSetChanged();
            adapter1.notifyDataSetChanged();
        }
    };
    /**
     * Main-thread handler for polling, reconnects and history messages; posting from the history
     * thread makes all adapter changes happen on the main thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MEG:
                    // Polls the live counters; the score panel appears once the quarter is above
                    // 0, and support and online counts are replaced by the server's numbers.
                    LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                    liveApiService.getUpdateOnline(liveDetail.getId()).compose(RxJavaHelper.<ResponseCount>observeOnMainThread()).subscribe(new RxSubscriber<ResponseCount>(getActivity()) {
                        @Override
                        public void onSuccess(ResponseCount response) {
                            if (response != null) {
                                if (response.getItem().getQuarter() > 0) {
                                    pointLayout.setVisibility(View.VISIBLE);
                                }
                                team1Point.setText("" + response.getItem().getHomeScore());
                                team2Point.setText("" + response.getItem().getAwayScore());
                                th.setText("Q" + response.getItem().getQuarter());
                                chooseTeam1Number.setText(response.getItem().getHomeSupportCnt() + "人");
                                chooseTeam2Number.setText(response.getItem().getAwaySupportCnt() + "人");
                                liveNumber.setText("在线" + response.getItem().getCount() + "人");

                            }
                        }
                    });

                    // Reschedules itself whatever the request outcome; only removeMessages in
                    // getDetail and onDestroy break the chain.
                    mHandler.sendEmptyMessageDelayed(MEG, 5000);

                    break;
                case MESSAGE_ID_RECONNECTING:
                    // Reconnects only while resumed; offline it shows a toast, the spinner and
                    // disabled voting and retries every second, and while paused it just marks the
                    // reconnect as pending.
                    if (!mIsActivityPaused) {
                        boolean isNetWork = DeviceUtils.isNetworkConnected(getActivity());
                        if (isNetWork) {
                            getDetail(directBroadcastId, true);
                        } else {
                            Toast.makeText(getActivity(), "网络已断开!", Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.VISIBLE);
                            chooseTeam1.setClickable(false);
                            chooseTeam2.setClickable(false);
                            video_concet.setVisibility(View.GONE);
                            mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 1000);
                        }

                    } else {
                        mReconnectPending = true;
                    }
                    break;
                case MEG_MESSAGE:
                    // Each history message goes into both adapters in the order the background
                    // thread posted it.
                    adapter.addMessage((MessageContent) msg.getData().getParcelable(CONTENT));
                    adapter1.addMessage((MessageContent) msg.getData().getParcelable(CONTENT));
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback and marks the fragment paused so reconnect messages are deferred until
        // onResume.
        mToast = null;
        mVideoView.pause();
        mIsActivityPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume after onCreateView clears the starting paused flag, after which
        // reconnect messages run directly.
        mVideoView.start();
        mIsActivityPaused = false;
        // A reconnect deferred during the pause is sent at once rather than after a delay.
        if (mReconnectPending) {
            mReconnectPending = false;
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING));
        }
    }

    @Override
    public void onDestroy() {
        // Removed first so chat events stop reaching views that are about to go away.
        RongCloudEvent.removeEventHandler(handler);
        if (liveDetail != null)
            if (!TextUtils.isEmpty(liveDetail.getChatroomId())) {
                // Leaves the chat room and, once that succeeds, lowers the online count by one to
                // match the +1 sent after the first load.
                RongIMClient.getInstance().quitChatRoom(liveDetail.getChatroomId(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                        RequestOnlineCnt requestOnlineCnt = new RequestOnlineCnt();
                        requestOnlineCnt.setCount(-1);
                        liveApiService.updateOnlineCnt(liveDetail.getId(), requestOnlineCnt).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {

                            }

                        });

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {


                    }
                });
            }
        // Clears queued messages so polling, reconnects and history delivery stop.
        mHandler.removeMessages(MEG);
        mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
        mHandler.removeMessages(MEG_MESSAGE);
        super.onDestroy();

        // Stops the stream and cancels the progress task so it does not run against a destroyed
        // view.
        mVideoView.stopPlayback();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests one page of 10 stored chat messages; the isEnd check makes page 1 load only once.
     */
    public void getData(final int page) {
        if (isEnd && page == 1) {
            return;
        } else {
            isEnd = true;
            LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
            liveApiService.getMessage(liveDetail.getId(), page, 10).compose(RxJavaHelper.<ResponseMessage>observeOnMainThread()).subscribe(new RxSubscriber<ResponseMessage>(getActivity()) {

                @Override
                public void onSuccess(ResponseMessage response) {
                    if (response != null) {
                        final List<LiveMessage> liveMessages = response.getItems();
                        // Stores the server total, which onScrollStateChanged compares with the
                        // loaded count.
                        totalItemCount = response.getTotalItems();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Walks the page from last item to first, so items [c, b, a] reach
                                // the adapters as a, b, c.
                                for (int i = liveMessages.size() - 1; i >= 0; i--) {
                                    UserInfo currentUserInfo = RongCloudEvent.getInstance().getUserInfo(liveMessages.get(i).getUserId());
                                    // Messages containing the join marker become information
                                    // notices; all others become text messages.
                                    if (liveMessages.get(i).getMessage().contains("加入了聊天室")) {
                                        InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain(liveMessages.get(i).getMessage());
                                        infoMessage.setUserInfo(currentUserInfo);
                                        android.os.Message meg = new android.os.Message();
                                        meg.what = MEG_MESSAGE;
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(CONTENT, infoMessage);
                                        meg.setData(bundle);
                                        mHandler.sendMessage(meg);
                                    } else {
                                        TextMessage textMessage = TextMessage.obtain(liveMessages.get(i).getMessage());
                                        // The extra holds the first 19 characters of the creation
                                        // date, so each date needs at least 19 characters.
                                        textMessage.setExtra(liveMessages.get(i).getSysCreateDate().substring(0, 19));
                                        textMessage.setUserInfo(currentUserInfo);
                                        android.os.Message meg = new android.os.Message();
                                        meg.what = MEG_MESSAGE;
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable(CONTENT, textMessage);
                                        meg.setData(bundle);
                                        mHandler.sendMessage(meg);
                                    }
                                }
                            }
                        }).start();
                        // Runs on the main thread before the background thread's messages reach
                        // the adapter, so it compares against the count from before this page.
                        isLastPage = totalItemCount <= adapter.getCount() ? true : false;
                    }

                }
            });
        }

    }

    /**
     * Only writes the tip to the error log; no toast is shown.
     */
    private void showToastTips(final String tips) {
        Log.e("showToastTips :", tips);
    }

    /**
     * Switches layouts when the orientation changes, with the host activity kept instead of
     * recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("info", "横屏");

            // Landscape hides the portrait chat, header, input panel and login prompt and makes
            // the window full screen.
            layout1.setVisibility(View.GONE);
            chatListView.setVisibility(View.GONE);
            inputPanel.setVisibility(View.GONE);
            login_tv.setVisibility(View.GONE);
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The video view takes the full display size with no margins; for example a 1920 by
            // 1080 display gives width 1920 and height 1080.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();

            linearParams.height = dm.heightPixels;


            linearParams.width = dm.widthPixels;
            linearParams.setMargins(0, 0, 0, 0);
            mVideoView.setLayoutParams(linearParams);
            // The landscape overlay replaces the media controller and vote bar.
            full_layout.setVisibility(View.VISIBLE);
            mMediaController.setVisibility(View.GONE);
            choose_team.setVisibility(View.GONE);


        } else {
            Log.e("info", "竖屏");

            mVideoView.setSystemUiVisibility(View.VISIBLE);

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            // Portrait clears the full-screen and no-limits flags set in landscape.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            relative_layout.setSystemUiVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.VISIBLE);
            chatListView.setVisibility(View.VISIBLE);
            inputPanel.setVisibility(View.VISIBLE);
            // Restores the portrait video size: full width and 200 dp tall, converted to pixels
            // for the current screen.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(getActivity(), 200));
            mVideoView.setLayoutParams(layoutParams);

            full_layout.setVisibility(View.GONE);
            mMediaController.setVisibility(View.VISIBLE);
            choose_team.setVisibility(View.VISIBLE);
            // The login prompt comes back only for guests.
            if (!DidaLoginUtils.isLogin()) {

                login_tv.setVisibility(View.VISIBLE);
            }
        }
        super.onConfigurationChanged(newConfig);

        mVideoView.refreshDrawableState();
    }

    /**
     * Media controller's full-screen button: portrait requests landscape with the resize_2 icon,
     * landscape requests portrait with resize_1; the layout itself changes in
     * onConfigurationChanged.
     */
    @Override
    public void setOnClickIsFullScreen(ImageView button) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            button.setImageResource(R.drawable.resize_2);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            button.setImageResource(R.drawable.resize_1);
        }
    }

    /**
     * Restarts the screen by finishing the activity and opening a new one with the same live_id;
     * no liveStreaming extra is passed, so the new screen reads the default of 1.
     */
    private void refresh() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LiveDetailActivity.class);
        intent.putExtra("live_id", liveDetail.getId());
        startActivity(intent);
    }

    /**
     * Delivered on the main thread; a LOGIN event reloads the screen so it is rebuilt in the
     * logged-in state, and other values are ignored.
     */
    public void onEventMainThread(Login event) {
        switch (event) {
            case LOGIN:
                refresh();
                break;
        }
    }

}
