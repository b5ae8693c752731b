/*
 * Broadcasts a match live from the device camera through the Pili streaming manager, with software
 * encoding for both audio and video, and lays a chat room, a scoreboard and share buttons over the
 * preview. onCreate reads the intent extras, sets up the stream profile, starts publishing and
 * arms timeHandler's self-reposting messages for the clock, the notice marquee and the chat-room
 * announcements. Pause, resume and close each first send a state code (2, 1 and 3) to the server,
 * and only on success swap the views and stop or restart the stream. Every encoder start and stop
 * goes through mHandler via startStreaming and stopStreaming, and isStop decides whether failed
 * starts and dropped connections are retried. Closing shows a summary panel where the final score
 * is submitted before the screen finishes.
 */
package com.lannovik.dida.droid.thirdplatform.qiniu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qiniu.push.CameraPreviewFrameView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Live;
import com.lannovik.dida.droid.bean.Liveurl;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestUpdate;
import com.lannovik.dida.droid.rest.model.RequestUpdateState;
import com.lannovik.dida.droid.rest.model.ResponseCount;
import com.lannovik.dida.droid.rest.model.ResponseUpdateState;
import com.lannovik.dida.droid.rest.model.ResquestQuarterScore;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RongCloudEvent;
import com.lannovik.dida.droid.thirdplatform.rongcloud.controller.LiveChatListAdapter;
import com.lannovik.dida.droid.thirdplatform.rongcloud.widget.ChatListView;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.util.CloseUtil;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaRongCloudUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;
import com.lannovik.dida.droid.widget.MarqueeTextView;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.FrameCapturedCallback;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * One onClick switch serves every clickable view. Manager state changes arrive in onStateChanged,
 * where READY, IOERROR and DISCONNECTED restart streaming unless stopStreaming was the last call.
 */
public class SWCodecCameraStreamingActivity extends StreamingBaseActivity implements View.OnClickListener, StreamingStateChangedListener {

    private Button mTorchBtn;
    private Button mCameraSwitchBtn;
    private Button share_btn;
    /**
     * Local torch state, starting off. Each torch_btn click uses it to pick turnLightOn or
     * turnLightOff, then flips it and picks the button background from the new value.
     */
    private boolean mIsTorchOn = false;
    /**
     * Toggled by MSG_MUTE before being passed to mute, so each such message flips the audio mute.
     */
    private boolean mIsNeedMute;
    /**
     * Starts true, so the first MSG_FB flips it to false and applies VIDEO_FILTER_NONE; the next
     * one turns the beauty filter back on.
     */
    private boolean mIsNeedFB = true;

    // record the camera zooming factor
    private int mCurrentZoom = 0;
    /**
     * Set from the manager when the state reaches READY. mCurrentZoom is the value MSG_SET_ZOOM
     * applies.
     */
    private int mMaxZoom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_streaming);
        relativeLayout = (RelativeLayout) findViewById(R.id.content);
        // The pool must be assigned before startStreaming is called further down, because
        // MSG_START_STREAMING runs the encoder start on it.
        executorService = App.getInstance().getCachedThreadPool();


        // When the JSON extra is present, the Live extra is read too. A non-empty publish URL on
        // the Live is used directly; otherwise the stream is built from the JSON. Any exception is
        // only printed, and the profile then gets no stream here.
        josn = getIntent().getStringExtra(JOSNSTR);
        if (!TextUtils.isEmpty(josn)) {
            try {
                mJSONObject = new JSONObject(josn);
                live = (Live) getIntent().getSerializableExtra(LIVEITEM);
                if (TextUtils.isEmpty(live.getPublish())) {
                    StreamingProfile.Stream stream = new StreamingProfile.Stream(mJSONObject);
                    mProfile.setStream(stream);
                } else {
                    mProfile.setPublishUrl(live.getPublish());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        homeName = getIntent().getStringExtra(HOMETEAMNAME);
        awayName = getIntent().getStringExtra(AWAYTEAMNAME);
        homeTeamId = getIntent().getIntExtra(HOME_TEAM_ID, 0);
        awayTeamId = getIntent().getIntExtra(AWAY_TEAM_ID, 0);
        item = (MatchSchedule) getIntent().getSerializableExtra(MATCH_ITEM);
        // match_id arrives as a string and is parsed. When it is absent, matchId stays 0, and that
        // zero sends liveGo, pause and the close handler to updateState keyed by live.getRid()
        // instead of putLiveState.
        if (getIntent().getStringExtra("match_id") != null) {
            matchId = Integer.parseInt(getIntent().getStringExtra("match_id"));
        }
        mTorchBtn = (Button) findViewById(R.id.torch_btn);
        mTorchBtn.setOnClickListener(this);
        mCameraSwitchBtn = (Button) findViewById(R.id.camera_switch_btn);
        mCameraSwitchBtn.setOnClickListener(this);
        share_btn = (Button) findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);
        pause_btn = (Button) findViewById(R.id.pause_btn);
        pause_btn.setOnClickListener(this);
        liveEditPoint = (LinearLayout) findViewById(R.id.live_edit_point);
        leftTeamName = (TextView) findViewById(R.id.left_team_name);
        rightTeamName = (TextView) findViewById(R.id.right_team_name);
        leftTeamPoints = (TextView) findViewById(R.id.left_team_points);
        rightTeamPoints = (TextView) findViewById(R.id.right_team_points);
        liveAddTh = (TextView) findViewById(R.id.live_add_th);
        liveMinusTh = (TextView) findViewById(R.id.live_minus_th);
        liveTh = (TextView) findViewById(R.id.live_th);
        leftTeamAdd1 = (TextView) findViewById(R.id.left_team_add_1);
        leftTeamAdd2 = (TextView) findViewById(R.id.left_team_add_2);
        leftTeamAdd3 = (TextView) findViewById(R.id.left_team_add_3);
        leftTeamMinus1 = (TextView) findViewById(R.id.left_team_minus_1);
        rightTeamAdd1 = (TextView) findViewById(R.id.right_team_add_1);
        rightTeamAdd2 = (TextView) findViewById(R.id.right_team_add_2);
        rightTeamAdd3 = (TextView) findViewById(R.id.right_team_add_3);
        rightTeamMinus1 = (TextView) findViewById(R.id.right_team_minus_1);
        // is_open controls whether the score-editing panel is shown. liveGo reuses the flag to
        // restore the panel, and the close handler uses it to prefill the final score fields.
        isOpen = getIntent().getBooleanExtra("is_open", false);

        if (isOpen) {
            liveEditPoint.setVisibility(View.VISIBLE);
        } else {
            liveEditPoint.setVisibility(View.GONE);
        }

        liveAddTh.setOnClickListener(this);
        liveMinusTh.setOnClickListener(this);

        leftTeamAdd1.setOnClickListener(this);
        leftTeamAdd2.setOnClickListener(this);
        leftTeamAdd3.setOnClickListener(this);
        leftTeamMinus1.setOnClickListener(this);

        rightTeamAdd1.setOnClickListener(this);
        rightTeamAdd2.setOnClickListener(this);
        rightTeamAdd3.setOnClickListener(this);
        rightTeamMinus1.setOnClickListener(this);


        leftTeamName.setText(homeName);

        rightTeamName.setText(awayName);
        // Tapping the content area shows the torch and camera-switch buttons; timeHandler hides
        // them again five seconds later.
        relativeLayout.setOnClickListener(this);

        streamingLayout = (RelativeLayout) findViewById(R.id.streaming_layout);
        ivPortrait = (SimpleDraweeView) findViewById(R.id.ivPortrait);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        close = (Button) findViewById(R.id.close);
        close.setOnClickListener(this);
        time = (TextView) findViewById(R.id.time);
        number = (TextView) findViewById(R.id.number);
        live_ps = (MarqueeTextView) findViewById(R.id.live_ps);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        sina = (TextView) findViewById(R.id.sina);
        sina.setOnClickListener(this);
        qq = (TextView) findViewById(R.id.qq);
        qq.setOnClickListener(this);
        qq_c = (TextView) findViewById(R.id.qq_c);
        qq_c.setOnClickListener(this);
        wechat = (TextView) findViewById(R.id.wechat);
        wechat.setOnClickListener(this);
        wechat_friend = (TextView) findViewById(R.id.wechat_friend);
        wechat_friend.setOnClickListener(this);
        chatListView = (ChatListView) findViewById(R.id.chat_listview);
        adapter = new LiveChatListAdapter();
        chatListView.setAdapter(adapter);
        returnHome = (Button) findViewById(R.id.return_home);
        returnHome.setOnClickListener(this);
        homeScore = (EditText) findViewById(R.id.home_score);
        awayScore = (EditText) findViewById(R.id.away_score);
        liveTimeNumber = (TextView) findViewById(R.id.live_time_number);
        lookNumber = (TextView) findViewById(R.id.look_number);
        live_pause_ps = (TextView) findViewById(R.id.live_pause_ps);
        pause_live = (LinearLayout) findViewById(R.id.pause_live);
        live_go = (TextView) findViewById(R.id.live_go);
        live_go.setOnClickListener(this);
        live_close = (TextView) findViewById(R.id.live_close);
        live_close.setOnClickListener(this);
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        CameraPreviewFrameView cameraPreviewFrameView =
                (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        cameraPreviewFrameView.setListener(this);

        // The manager is built on the preview layout and surface with software codecs for both
        // tracks, then prepared with the camera, microphone and profile settings fields. This
        // activity registers itself for state, surface-texture, session and status callbacks.
        mMediaStreamingManager = new MediaStreamingManager(this, afl, cameraPreviewFrameView,
                AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);  // soft codec
        mMediaStreamingManager.prepare(mMediaStreamingSetting, mMicrophoneStreamingSetting, null, mProfile);
        mMediaStreamingManager.setStreamingStateListener(this);
        mMediaStreamingManager.setSurfaceTextureCallback(this);
        mMediaStreamingManager.setStreamingSessionListener(this);
        mMediaStreamingManager.setStreamStatusCallback(this);
        setFocusAreaIndicator();

        // The start request is queued 50 ms out on mHandler. A later READY state also calls
        // startStreaming, which replaces a still-pending start instead of adding a second one.
        startStreaming();
        streamingLayout.setVisibility(View.VISIBLE);
        chatListView.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);


        // The first clock message carries 1000 and is delivered after 1000 ms, so the label shows
        // one second at the first tick. Each delivery adds 1000 and reposts, so after 60 ticks obj
        // is 60000.
        Message message = new Message();
        message.what = MSG_TIMEER;
        long startTime = 1000;
        message.obj = startTime;

        timeHandler.sendMessageDelayed(message, startTime);
        // The notice marquee first appears ten seconds in, then follows the show/hide cycle in
        // timeHandler.
        timeHandler.sendEmptyMessageDelayed(MSG_PS_VISIBLE, 10000L);
        // The announcement counter starts at 1, and the first chat announcement goes out after
        // 240000 ms, four minutes.
        Message adMessage = new Message();
        int ad = 1;
        adMessage.what = MSG_AD;
        adMessage.obj = ad;
        timeHandler.sendMessageDelayed(adMessage, 240000L);
        ImageLoader.getInstance().display(ivPortrait,
                getIntent().getStringExtra(HOMETEAMPIC));
        // The chat handler is registered here and removed in onDestroy, so arriving messages reach
        // the adapter only while the activity exists.
        RongCloudEvent.addEventHandler(handler);
        joinChatRoom(live.getChatroomId());

        // The assignment inside the expression seeds the running scores from the extras (0 when
        // absent) and shows them in one step. putScore later sends these totals.
        leftTeamPoints.setText("" + (homeTeamScore = getIntent().getIntExtra(HOME_TEAM_SCORE,
                0)));
        rightTeamPoints.setText("" + (awayTeamScore = getIntent().getIntExtra(AWAY_TEAM_SCORE,
                0)));

        // The quarter label also holds the quarter's value: live_add_th, live_minus_th and
        // putScore all read it back with Integer.parseInt.
        liveTh.setText("" + getIntent().getIntExtra(QUARTER, 0));

    }

    /**
     * The left-side buttons add 1, 2 or 3 points to homeTeamScore or subtract 1, and each change
     * calls putScore.
     */
    private TextView leftTeamAdd1;
    private TextView leftTeamAdd2;
    private TextView leftTeamAdd3;
    private TextView leftTeamMinus1;

    /**
     * The right-side buttons do the same for awayTeamScore.
     */
    private TextView rightTeamAdd1;
    private TextView rightTeamAdd2;
    private TextView rightTeamAdd3;
    private TextView rightTeamMinus1;


    @Override
    protected void onPause() {
        super.onPause();

        // Clearing mHandler drops any queued start, stop or camera switch, including a pending
        // start retry, so none of them run while the activity is in the background.
        mHandler.removeCallbacksAndMessages(null);
        // Unless the broadcast was already closed or submitted, leaving the screen reports a pause
        // of type 1, which also hides the close button. isOnPause is set so that onResume resumes.
        if (!isFinish) {
            pause(1);
            isOnPause = true;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a pause caused by onPause is undone here. A pause from pause_btn or close leaves
        // isOnPause false and waits for live_go.
        if (isOnPause) {
            liveGo();
            isOnPause = false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each of these messages reposts itself, so they must be removed or the clock, notice and
        // announcement chains would keep running after destruction.
        timeHandler.removeMessages(MSG_TIMEER);
        timeHandler.removeMessages(MSG_PS_GONE);
        timeHandler.removeMessages(MSG_PS_VISIBLE);
        timeHandler.removeMessages(MSG_AD);
        RongCloudEvent.removeEventHandler(handler);
        // Pairs with joinChatRoom in onCreate. No callback is passed.
        RongIMClient.getInstance().quitChatRoom(live.getChatroomId(), null);
    }

    /**
     * If the user is logged in but the IM client is not connected, a connection is started first.
     * The join is issued right after without waiting for that connection, with a count of 50 and
     * empty success and error callbacks.
     */
    private void joinChatRoom(String roomId) {
        if (DidaLoginUtils.isLogin() && !RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            DidaRongCloudUtils.connectRongCloud(this);
        }
        RongIMClient.getInstance()
                .joinChatRoom(roomId, 50, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {


                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {

                    }
                });
    }

    private String homeName;
    private String awayName;
    private int awayTeamId;
    private int homeTeamId;
    private Button back;
    private Button close;
    private TextView time;
    private SimpleDraweeView ivPortrait;
    private LinearLayout layout2;
    private TextView sina;
    private TextView qq;
    private TextView qq_c;
    private TextView wechat;
    private TextView wechat_friend;
    private MarqueeTextView live_ps;

    /**
     * Dispatches all clicks by view id. Actions backed by a request change views only in their
     * success callbacks, so a failed request leaves the screen as it was.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Stops the encoder, then finishes. onCreate hides this button once streaming starts.
            case R.id.back:
                stopStreaming();
                finish();
                break;
            case R.id.sina:
                share(PLATFORMS_SINA);
                break;
            case R.id.content:
                mTorchBtn.setVisibility(View.VISIBLE);
                mCameraSwitchBtn.setVisibility(View.VISIBLE);
                timeHandler.sendEmptyMessageDelayed(MSG_Torch_GONE, 5000L);
                break;
            // Type 2 keeps live_close visible on the pause panel so the user can still end the
            // broadcast. pause_btn passes type 1, which hides it.
            case R.id.close:
                pause(2);
                break;
            case R.id.pause_btn:
                pause(1);
                break;
            // The share dialog always uses the Live's own title, whereas share() switches to the
            // server-returned title when matchId is set.
            case R.id.share_btn:
                Share share=ShareUtils.getLivedetail(live.getTitle(),homeName,awayName,live.getRid());
                DialogUtil.showShareDialog(this,share);
                break;
            // After the user confirms, asks the server to advance the quarter for matchId. The
            // label goes up only on success, for example from 2 to 3. The dialog closes as soon as
            // the request is sent, not when it answers.
            case R.id.live_add_th:
                DidaDialogUtils.showLandMessageBox(this, "提示", "是否进入下一节", new DidaDialogUtils.ArrayDialogItem(), new DidaDialogUtils.ArrayDialogItem(), new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog confirmDialog) {
                        LiveApiService api = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                        api.quarter("" + matchId)
                                .compose(RxJavaHelper.<Response<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Response<String>>(SWCodecCameraStreamingActivity.this) {
                                    @Override
                                    public void onSuccess(Response<String> stringResponse) {
                                        int th = Integer.parseInt(liveTh.getText().toString());
                                        th++;
                                        liveTh.setText("" + th);
                                    }
                                });
                        confirmDialog.dismiss();
                    }
                }, null);

                break;
            // Lowering the quarter is local only, with no server call. The lower bound is 1: from
            // 1, th1 becomes 0, a toast is shown and the label stays 1; from 3 it becomes 2.
            case R.id.live_minus_th:
                int th1 = Integer.parseInt(liveTh.getText().toString());
                th1--;

                if (th1 <= 0) {
                    Toast.makeText(this, "比赛节数不能少于1！", Toast.LENGTH_SHORT).show();
                } else {
                    liveTh.setText("" + th1);
                }

                break;

            // Each score button first changes the running total, then putScore shows both totals
            // and sends them.
            case R.id.left_team_add_1:
                homeTeamScore++;
                putScore();
                break;
            case R.id.left_team_add_2:
                homeTeamScore += 2;
                putScore();
                break;
            case R.id.left_team_add_3:
                homeTeamScore += 3;
                putScore();
                break;
            case R.id.left_team_minus_1:
                homeTeamScore--;
                putScore();
                break;

            case R.id.right_team_add_1:
                awayTeamScore++;
                putScore();
                break;
            case R.id.right_team_add_2:
                awayTeamScore += 2;
                putScore();
                break;
            case R.id.right_team_add_3:
                awayTeamScore += 3;
                putScore();
                break;
            case R.id.right_team_minus_1:
                awayTeamScore--;
                putScore();
                break;
            // Removing before posting means several quick taps within 100 ms cause one switch.
            // startStreaming and onPause also clear mHandler, which cancels a switch that is still
            // pending.
            case R.id.camera_switch_btn:
                mHandler.removeCallbacks(mSwitcher);
                mHandler.postDelayed(mSwitcher, 100);
                break;
            case R.id.torch_btn:
                // The flag is read before it is flipped below, so it chooses the call that matches
                // the old state.
                if (!mIsTorchOn) {
                    mMediaStreamingManager.turnLightOn();
                } else {
                    mMediaStreamingManager.turnLightOff();
                }
                mIsTorchOn = !mIsTorchOn;
                mTorchBtn.setBackgroundResource(mIsTorchOn ? R.drawable.open_light : R.drawable.close_light);
                break;

            case R.id.live_go:
                liveGo();
                break;

            // Ends the broadcast with type and state 3. The wait dialog is dismissed on both
            // success and error.
            case R.id.live_close:
                final Dialog waitDialog = DidaDialogUtils.showWait(this);
                RequestUpdateState close = new RequestUpdateState();
                close.setType(3);
                close.setState(3);
                if (matchId != 0) {
                    // With a match id the state goes to putLiveState. Without one it goes through
                    // updateState with the Live record id in the else branch.
                    api.putLiveState(close, matchId)
                            .compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseUpdateState>(this) {
                                @Override
                                public void onSuccess(ResponseUpdateState responseUpdateState) {
                                    waitDialog.dismiss();
                                    // isFinish keeps onPause from reporting a pause after the
                                    // broadcast ends. The clock and notice chains are cancelled;
                                    // the announcement chain is not touched here.
                                    isFinish = true;
                                    timeHandler.removeMessages(MSG_TIMEER);
                                    timeHandler.removeMessages(MSG_PS_GONE);
                                    timeHandler.removeMessages(MSG_PS_VISIBLE);
                                    live_ps.setVisibility(View.GONE);
                                    chatListView.setVisibility(View.GONE);
                                    liveEditPoint.setVisibility(View.GONE);
                                    streamingLayout.setVisibility(View.GONE);
                                    pause_live.setVisibility(View.GONE);
                                    layout2.setVisibility(View.VISIBLE);
                                    // The response item supplies the replay URL, watch count,
                                    // title and duration. Here title is set, and share() then
                                    // prefers it over the Live's title.
                                    Liveurl liveurl = responseUpdateState.getItem();
                                    url = liveurl.getLiveUrl();
                                    stopStreaming();
                                    lookNumber.setText(String.valueOf(liveurl.getWatchCnt()));
                                    // With the scoreboard open, the final fields are prefilled
                                    // with the running totals. Otherwise they stay empty, with
                                    // team-name hints so the user types the scores.
                                    if (isOpen) {
                                        awayScore.setText("" + awayTeamScore);
                                        homeScore.setText("" + homeTeamScore);
                                    } else {
                                        homeScore.setHint(homeName + "得分");
                                        awayScore.setHint(awayName + "得分");

                                    }
                                    title = liveurl.getTitle();
                                    liveTimeNumber.setText(DidaTimeUtils.formatTime(liveurl.getDuration()));

                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    waitDialog.dismiss();
                                }
                            });
                } else {
                    // Same state change keyed by the Live record id. This branch does not read
                    // title or duration, and without the scoreboard the score fields get no hints.
                    api.updateState(close, live.getRid())
                            .compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseUpdateState>(this) {
                                @Override
                                public void onSuccess(ResponseUpdateState responseUpdateState) {
                                    waitDialog.dismiss();
                                    isFinish = true;
                                    Liveurl liveurl = responseUpdateState.getItem();
                                    url = liveurl.getLiveUrl();

                                    stopStreaming();
                                    lookNumber.setText(String.valueOf(liveurl.getWatchCnt()));
                                    streamingLayout.setVisibility(View.GONE);
                                    pause_live.setVisibility(View.GONE);
                                    layout2.setVisibility(View.VISIBLE);
                                    if (isOpen) {
                                        awayScore.setText("" + awayTeamScore);
                                        homeScore.setText("" + homeTeamScore);
                                    }
                                    live_ps.setVisibility(View.GONE);
                                    chatListView.setVisibility(View.GONE);
                                    liveEditPoint.setVisibility(View.GONE);
                                    timeHandler.removeMessages(MSG_TIMEER);
                                    timeHandler.removeMessages(MSG_PS_GONE);
                                    timeHandler.removeMessages(MSG_PS_VISIBLE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    waitDialog.dismiss();
                                }
                            });

                }

                break;
            case R.id.wechat:
                share(PLATFORMS_WECHAT);

                break;
            case R.id.wechat_friend:
                share(PLATFORMS_WECHAT_FRIEND);

                break;
            case R.id.qq:
                share(PLATFORMS_QQ);

                break;
            case R.id.qq_c:
                share(PLATFORMS_QQ_C);

                break;
            // Submits the final score. Both fields must be non-empty and must not both read "0":
            // "0" and "0" is rejected, "0" and "12" is accepted. Each rejection dismisses the wait
            // dialog and shows a toast.
            case R.id.return_home:
                final Dialog waitPositive = DidaDialogUtils.showWait(this);
                if (!TextUtils.isEmpty(homeScore.getText().toString()) && !TextUtils.isEmpty(awayScore.getText().toString())) {
                    if (!homeScore.getText().toString().equals("0") || !awayScore.getText().toString().equals("0")) {
                        RequestUpdate request = new RequestUpdate();
                        request.setAwayScore(Integer.parseInt(awayScore.getText().toString()));
                        request.setHomeScore(Integer.parseInt(homeScore.getText().toString()));
                        // The final score is always sent by the Live record id, whether or not
                        // matchId is set.
                        api.update(request, live.getRid())
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(this) {
                                    @Override
                                    public void onSuccess(Result<String> stringResult) {
                                        waitPositive.dismiss();
                                        isFinish = true;

                                        // The clock label is parsed with the HH:mm:ss pattern and
                                        // compared with 1200000, which the toast presents as
                                        // twenty minutes. A shorter broadcast only gets the extra
                                        // toast; the screen finishes either way.
                                        String str = time.getText().toString();
                                        if (DidaTimeUtils.dateToLong("HH:mm:ss", str) < 1200000) {
                                            Toast.makeText(SWCodecCameraStreamingActivity.this, "时长小于20分钟的直播回放只显示在俱乐部列表中！", Toast.LENGTH_SHORT).show();
                                        }
                                        SWCodecCameraStreamingActivity.this.finish();

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                        waitPositive.dismiss();
                                    }
                                });
                    } else {
                        waitPositive.dismiss();
                        Toast.makeText(this, "得分不可以同时为0!", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    waitPositive.dismiss();
                    Toast.makeText(this, "请输入得分!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Resumes the broadcast with type and state 1, using the same matchId choice of endpoint as
     * pause. On success it restores the live views according to isOpen, shows the close button
     * again (a type 1 pause hid it), restarts streaming and resets the marquee text.
     */
    public void liveGo() {
        RequestUpdateState go = new RequestUpdateState();
        go.setType(1);
        go.setState(1);
        if (matchId != 0) {
            api.putLiveState(go, matchId)
                    .compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseUpdateState>(this) {
                        @Override
                        public void onSuccess(ResponseUpdateState responseUpdateState) {
                            pause_live.setVisibility(View.GONE);
                            streamingLayout.setVisibility(View.VISIBLE);
                            chatListView.setVisibility(View.VISIBLE);
                            if (isOpen) {
                                liveEditPoint.setVisibility(View.VISIBLE);
                            } else {
                                liveEditPoint.setVisibility(View.GONE);
                            }

                            live_close.setVisibility(View.VISIBLE);
                            live_ps.setVisibility(View.VISIBLE);
                            startStreaming();
                            live_ps.setText("    拍摄需包含后面2个场景:1.拍摄者和球队全员合影;2.现场最后比分记录。否则不能参与任何排名和积分。                                                                                                                                                                                                                              ");
                        }
                    });
        } else {
            api.updateState(go, live.getRid())
                    .compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseUpdateState>(this) {
                        @Override
                        public void onSuccess(ResponseUpdateState responseUpdateState) {
                            pause_live.setVisibility(View.GONE);
                            streamingLayout.setVisibility(View.VISIBLE);
                            chatListView.setVisibility(View.VISIBLE);
                            if (isOpen) {
                                liveEditPoint.setVisibility(View.VISIBLE);
                            } else {
                                liveEditPoint.setVisibility(View.GONE);
                            }

                            live_close.setVisibility(View.VISIBLE);
                            live_ps.setVisibility(View.VISIBLE);
                            startStreaming();
                            live_ps.setText("    拍摄需包含后面2个场景:1.拍摄者和球队全员合影;2.现场最后比分记录。否则不能参与任何排名和积分。                                                                                                                                                                                                                              ");
                        }
                    });
        }

    }

    /**
     * Assigned in onCreate from the app's cached pool. It runs encoder starts and frame saves off
     * the main thread.
     */
    private ExecutorService executorService;

    /**
     * Reports a pause with type and state 2. On success it shows the pause panel, hides the live
     * views and camera buttons, and stops the encoder. Type 1 also hides live_close; the close
     * button passes 2, which leaves it visible.
     */
    private void pause(final int type) {
        RequestUpdateState pause = new RequestUpdateState();
        pause.setType(2);
        pause.setState(2);
        if (matchId != 0) {

            api.putLiveState(pause, matchId)
                    .compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseUpdateState>(this) {
                        @Override
                        public void onSuccess(ResponseUpdateState responseUpdateState) {

                            pause_live.setVisibility(View.VISIBLE);
                            streamingLayout.setVisibility(View.GONE);
                            mCameraSwitchBtn.setVisibility(View.GONE);
                            mTorchBtn.setVisibility(View.GONE);
                            chatListView.setVisibility(View.GONE);
                            liveEditPoint.setVisibility(View.GONE);
                            live_ps.setVisibility(View.GONE);
                            live_pause_ps.setVisibility(View.VISIBLE);
                            if (type == 1) {
                                live_close.setVisibility(View.GONE);
                            }
                            stopStreaming();

                        }
                    });

        } else {
            api.updateState(pause, live.getRid())
                    .compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseUpdateState>(this) {
                        @Override
                        public void onSuccess(ResponseUpdateState responseUpdateState) {

                            pause_live.setVisibility(View.VISIBLE);
                            streamingLayout.setVisibility(View.GONE);
                            mCameraSwitchBtn.setVisibility(View.GONE);
                            mTorchBtn.setVisibility(View.GONE);
                            chatListView.setVisibility(View.GONE);
                            liveEditPoint.setVisibility(View.GONE);
                            live_ps.setVisibility(View.GONE);
                            live_pause_ps.setVisibility(View.VISIBLE);
                            if (type == 1) {
                                live_close.setVisibility(View.GONE);
                            }
                            stopStreaming();

                        }
                    });
        }

    }


    /**
     * Set once the broadcast is closed or the final score is submitted, after which onPause no
     * longer sends a pause.
     */
    private boolean isFinish = false;

    /**
     * Writes only when external storage is mounted. The PNG goes to the storage root under the
     * given name, the stream is closed quietly in finally, and the toast is posted to the UI
     * thread because the caller runs on the pool.
     */
    private void saveToSDCard(String filename, Bitmap bmp) throws IOException {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), filename);

            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(file));
                bmp.compress(Bitmap.CompressFormat.PNG, 90, bos);
                bmp.recycle();
            } finally {
                CloseUtil.closeQuietly(bos);
            }
            final String info = "Save frame to:" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SWCodecCameraStreamingActivity.this, info, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The share title is live.getTitle() when matchId is 0. Otherwise it is the title field, which
     * only the matchId branch of the close handler assigns. The platform key then picks the QQ,
     * Qzone, WeChat session or timeline (the boolean), or Weibo sender.
     */
    private void share(String PLATFORMS) {
        Share share=ShareUtils.getLivedetail(matchId==0?live.getTitle():title,homeName,awayName,live.getRid());
        switch (PLATFORMS) {
            case PLATFORMS_QQ:
                TencentManager.getInstance().sendMessageToQQ(SWCodecCameraStreamingActivity.this,share);
                break;
            case PLATFORMS_QQ_C:
                TencentManager.getInstance().sendMessageToQzone(SWCodecCameraStreamingActivity.this,share);
                break;
            case PLATFORMS_WECHAT:
                WeixinManager.getInstance().sendWeixinMessage(SWCodecCameraStreamingActivity.this , share,false);
                break;
            case PLATFORMS_WECHAT_FRIEND:
                WeixinManager.getInstance().sendWeixinMessage(SWCodecCameraStreamingActivity.this , share,true);
                break;
            case PLATFORMS_SINA:
                WeiboManager.getInstance().sendMessageToWeibo(SWCodecCameraStreamingActivity.this , share);
                break;

        }
    }

    /**
     * Intent extra keys read in onCreate; callers must use the same keys.
     */
    public static final String HOMETEAMNAME = "home_team_name";
    public static final String AWAYTEAMNAME = "away_team_name";
    public static final String HOMETEAMPIC = "home_team_pic";
    public static final String HOME_TEAM_ID = "home_team_id";
    public static final String AWAY_TEAM_ID = "away_team_id";
    public static final String QUARTER = "quarter";
    public static final String MATCH_ITEM = "match_item";
    public static final String JOSNSTR = "josnstr";
    public static final String LIVEITEM = "liveitem";
    public static final String AWAY_TEAM_SCORE = "away_team_score";
    public static final String HOME_TEAM_SCORE = "home_team_score";
    private RelativeLayout relativeLayout;
    private RelativeLayout streamingLayout;
    private Button pause_btn;
    private LinearLayout liveEditPoint;
    private TextView leftTeamName;
    private TextView rightTeamName;
    private TextView leftTeamPoints;
    private TextView rightTeamPoints;

    /**
     * Codes 0 to 4 are handled by mHandler and 5 to 9 by timeHandler, so values only need to be
     * unique within each handler.
     */
    private static final int MSG_START_STREAMING = 0;
    private static final int MSG_STOP_STREAMING = 1;
    private static final int MSG_SET_ZOOM = 2;
    private static final int MSG_MUTE = 3;
    private static final int MSG_FB = 4;
    private static final int MSG_TIMEER = 5;
    private static final int MSG_PS_GONE = 7;
    private static final int MSG_PS_VISIBLE = 6;
    private static final int MSG_Torch_GONE = 8;
    private static final int MSG_AD = 9;

    /**
     * Keys passed from onClick to share(), whose switch matches them by string.
     */
    private static final String PLATFORMS_QQ = "qq";
    private static final String PLATFORMS_QQ_C = "qq_c";
    private static final String PLATFORMS_WECHAT = "wechat";
    private static final String PLATFORMS_WECHAT_FRIEND = "wechat_friend";
    private static final String PLATFORMS_SINA = "sina";

    private TextView liveAddTh;
    private TextView liveMinusTh;
    private TextView liveTh;
    private TextView number;
    private int mCurrentCamFacingIndex;
    private int homeTeamScore;
    private int awayTeamScore;
    /**
     * Single instances, so mHandler.removeCallbacks(mSwitcher) finds the same Runnable that was
     * posted.
     */
    private Switcher mSwitcher = new Switcher();
    private Screenshooter mScreenshooter = new Screenshooter();
    private boolean isOpen;
    LiveChatListAdapter adapter;
    private Button returnHome;
    private EditText homeScore;
    private EditText awayScore;
    private TextView liveTimeNumber;
    private TextView lookNumber;
    private String url;
    private String title;
    private LinearLayout pause_live;
    private TextView live_pause_ps;
    private TextView live_go;
    private MatchSchedule item;
    private String josn;
    private TextView live_close;
    private Live live;
    private ChatListView chatListView;
    /**
     * Built when the activity is constructed, with the token at that moment. putScore and the
     * quarter advance fetch their own service with the current token.
     */
    LiveApiService api = RestClient.getLiveApiService(DidaLoginUtils.getToken());
    /**
     * Zero when no match_id extra was given, which selects the endpoints keyed by the Live record
     * id.
     */
    private int matchId;
    private boolean isOnPause = false;
    /**
     * Set by stopStreaming and cleared by startStreaming. It blocks start retries in mHandler and
     * reconnects in onStateChanged after the user has stopped.
     */
    private boolean isStop = false;

    private class Switcher implements Runnable {
        @Override
        public void run() {
            // Cycles through the available cameras: with two, 0 becomes 1 and 1 becomes 0. The
            // index is matched against the enum ordinals, and an index equal to neither BACK nor
            // FRONT picks 3RD.
            mCurrentCamFacingIndex = (mCurrentCamFacingIndex + 1) % CameraStreamingSetting.getNumberOfCameras();
            CameraStreamingSetting.CAMERA_FACING_ID facingId;
            if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
            } else if (mCurrentCamFacingIndex == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT.ordinal()) {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
            } else {
                facingId = CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_3RD;
            }
            mMediaStreamingManager.switchCamera(facingId);
        }
    }


    private class Screenshooter implements Runnable {
        @Override
        public void run() {
            // The current time in milliseconds keeps successive capture file names distinct.
            final String fileName = "PLStreaming_" + System.currentTimeMillis() + ".png";
            // Asks for a 100 by 100 frame. The bitmap is kept in a field so the save task's
            // finally block can recycle and clear it.
            mMediaStreamingManager.captureFrame(100, 100, new FrameCapturedCallback() {
                private Bitmap bitmap;

                @Override
                public void onFrameCaptured(Bitmap bmp) {
                    // A null frame means nothing was captured, so no save task is started.
                    if (bmp == null) {
                        return;
                    }

                    bitmap = bmp;

                    // Disk writing runs on the pool; saveToSDCard posts its own toast back to the
                    // UI thread.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveToSDCard(fileName, bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            } finally {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }
                        }
                    });
                }
            });
        }

    }


    /**
     * Bound to the main looper, so stream commands run one at a time in the order they were
     * posted.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_STREAMING:
                    // The blocking start runs on the pool and its result is stored in
                    // mShutterButtonPressed. On failure a retry is posted back here and goes
                    // through startStreaming again with a fresh 50 ms delay, looping until a start
                    // succeeds or isStop is set.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            mShutterButtonPressed = mMediaStreamingManager.startStreaming();
                            Logger.d("mShutterButtonPressed", mShutterButtonPressed + "");
                            if (!mShutterButtonPressed) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isStop) {
                                            startStreaming();
                                        }
                                    }
                                });
                            }
                        }
                    });
                    break;
                // Stop runs directly on the main thread. A failed stop sets mShutterButtonPressed
                // back to true.
                case MSG_STOP_STREAMING:
                    boolean res = mMediaStreamingManager.stopStreaming();
                    if (!res) {
                        mShutterButtonPressed = true;
                    }
                    break;
                case MSG_SET_ZOOM:
                    mMediaStreamingManager.setZoomValue(mCurrentZoom);
                    break;
                case MSG_MUTE:
                    mIsNeedMute = !mIsNeedMute;
                    mMediaStreamingManager.mute(mIsNeedMute);
                    break;
                case MSG_FB:
                    mIsNeedFB = !mIsNeedFB;
                    mMediaStreamingManager.setVideoFilterType(mIsNeedFB ? CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY : CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE);
                    break;

            }
        }
    };

    /**
     * Message codes the chat handler switches on.
     */
    public static final int MESSAGE_SENT = 1;

    public static final int MESSAGE_SEND_ERROR = -1;

    public static final int MESSAGE_ARRIVED = 0;
    /**
     * Created during construction on the main thread, so it handles messages there. Arrived and
     * sent contents both go into the adapter, and notifyDataSetChanged runs after every message,
     * whatever its code.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_ARRIVED:
                    MessageContent content = (MessageContent) msg.obj;
                    adapter.addMessage(content);
                    break;

                case MESSAGE_SENT:
                    MessageContent content1 = (MessageContent) msg.obj;
                    adapter.addMessage(content1);
                    break;
            }
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Drives four self-scheduling chains on the main thread: the clock, the notice marquee, the
     * hiding of the camera controls, and the announcements.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_TIMEER:
                    // The elapsed time travels in obj, so each reposted message carries the next
                    // value instead of reading a field.
                    long time = (long) msg.obj;
                    SWCodecCameraStreamingActivity.this.time.setText(DidaTimeUtils.formatTime(time));
                    liveTimeNumber.setText(DidaTimeUtils.formatTime(time));
                    time = time + 1000L;
                    Message message = new Message();
                    message.what = MSG_TIMEER;
                    message.obj = time;
                    timeHandler.sendMessageDelayed(message, 1000L);
                    break;
                // The notice is shown for 20 s, then MSG_PS_GONE hides it for 180 s, a 200-second
                // cycle. Each appearance also refreshes the online viewer count.
                case MSG_PS_VISIBLE:
                    live_ps.setVisibility(View.VISIBLE);
                    live_ps.setText("    拍摄需包含后面2个场景:1.拍摄者和球队全员合影;2.现场最后比分记录。否则不能参与任何排名和积分。                                                                                                                                                                                         ");
                    timeHandler.sendEmptyMessageDelayed(MSG_PS_GONE, 20000L);
                    LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                    apiService.getUpdateOnline(live.getRid())
                            .compose(RxJavaHelper.<ResponseCount>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseCount>(SWCodecCameraStreamingActivity.this) {
                                @Override
                                public void onSuccess(ResponseCount responseCount) {
                                    if (responseCount != null) {
                                        // Label reads the online count with a prefix and suffix,
                                        // updated only when a response arrives.
                                        number.setText("在线" + responseCount.getItem().getCount() + "人");
                                    }
                                }
                            });
                    break;
                case MSG_PS_GONE:
                    live_ps.setVisibility(View.GONE);
                    timeHandler.sendEmptyMessageDelayed(MSG_PS_VISIBLE, 180000L);
                    break;

                // Sent by taps on the content area five seconds after they reveal these buttons.
                case MSG_Torch_GONE:
                    mTorchBtn.setVisibility(View.GONE);
                    mCameraSwitchBtn.setVisibility(View.GONE);
                    break;
                // If the Live has no message, nothing is sent and the chain stops. Otherwise it is
                // sent to the chat room as an information notice, and the counter goes from 1 to
                // 5, so at most five notices go out, four minutes apart: at 4, 8, 12, 16 and 20
                // minutes.
                case MSG_AD:
                    if (!TextUtils.isEmpty(live.getMessage())) {
                        InformationNotificationMessage content = InformationNotificationMessage
                                .obtain(live.getMessage());
                        RongCloudEvent.getInstance().sendMessage(content,
                                live.getChatroomId());
                        int ad = (int) msg.obj;
                        if (ad < 5) {
                            Message messages = new Message();
                            messages.what = MSG_AD;
                            messages.obj = ad + 1;
                            timeHandler.sendMessageDelayed(messages, 240000);
                        }
                    }

                    break;
            }
        }
    };


    /**
     * Sets status text and log entries per state, and restarts streaming on READY, IOERROR and
     * DISCONNECTED unless isStop is set.
     */
    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        switch (streamingState) {
            case PREPARING:
                mStatusMsgContent = getString(R.string.string_state_preparing);
                break;
            // Records the camera's maximum zoom and starts streaming unless stopped.
            case READY:
                mIsReady = true;
                mMaxZoom = mMediaStreamingManager.getMaxZoom();
                mStatusMsgContent = getString(R.string.string_state_ready);
                if (!isStop) {
                    startStreaming();
                }

                break;
            case CONNECTING:
                mStatusMsgContent = getString(R.string.string_state_connecting);
                break;
            case STREAMING:
                mStatusMsgContent = getString(R.string.string_state_streaming);
                break;
            case SHUTDOWN:
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            // Retries the stream unless stopped, and posts the lost-connection toast to the UI
            // thread.
            case IOERROR:
                mLogContent += "IOERROR\n";
                mStatusMsgContent = getString(R.string.string_state_ready);
                if (!isStop) {
                    startStreaming();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SWCodecCameraStreamingActivity.this, "网络失去连接！", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case UNKNOWN:
                mStatusMsgContent = getString(R.string.string_state_ready);
                break;
            // A dropped connection is retried unless stopped, without a toast.
            case DISCONNECTED:

                mLogContent += "DISCONNECTED\n";
                if (!isStop) {
                    startStreaming();
                }
                break;
            case UNAUTHORIZED_STREAMING_URL:
                mLogContent += "Unauthorized Url\n";
                break;
            // extra carries whether the torch is supported. When it is not, the torch button is
            // hidden on the UI thread.
            case TORCH_INFO:
                if (extra != null) {
                    final boolean isSupportedTorch = (boolean) extra;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSupportedTorch) {
                                mTorchBtn.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;

            default:
                break;
        }
        // mLogContent only grows, so each log line carries every error recorded so far.
        Logger.i(mLogContent + ":" + mStatusMsgContent);
    }

    /**
     * Passes results to the QQ and Weibo managers so their share flows can finish, then to the
     * base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        TencentManager.getInstance().setActivityResult(SWCodecCameraStreamingActivity.this, requestCode, resultCode, data);
        WeiboManager.getInstance().setActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears isStop first so retries are allowed. Removing pending messages means that within the
     * 50 ms window the last start or stop call wins.
     */
    protected void startStreaming() {
        isStop = false;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_START_STREAMING), 50);
    }

    /**
     * Mirrors startStreaming: setting isStop stops retries and reconnects, and clearing the queue
     * cancels a pending start.
     */
    protected void stopStreaming() {
        isStop = true;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_STOP_STREAMING), 50);
    }

    /**
     * Sets level, whiten and redden to 0.2 on the current face-beauty setting and pushes it to the
     * manager.
     */
    private void setFaceBeauty() {
        CameraStreamingSetting.FaceBeautySetting fbSetting = mMediaStreamingSetting.getFaceBeautySetting();
        fbSetting.beautyLevel = 0.2f;
        fbSetting.whiten = 0.2f;
        fbSetting.redden = 0.2f;
        mMediaStreamingManager.updateFaceBeautySetting(fbSetting);
    }

    /**
     * The quarter comes from the label, and the team ids come from the schedule item's string ids
     * if an item was passed, otherwise from the intent ids.
     */
    private void putScore() {
        LiveApiService api = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        ResquestQuarterScore resquest = new ResquestQuarterScore();
        resquest.setQuarter(Integer.parseInt(liveTh.getText().toString()));
        if (item != null) {
            resquest.setAwayTeamId(Integer.parseInt(item.getAwayTeamId()));
            resquest.setHomeTeamId(Integer.parseInt(item.getHomeTeamId()));
        } else {
            resquest.setAwayTeamId(awayTeamId);
            resquest.setHomeTeamId(homeTeamId);
        }

        resquest.setAwayTeamScore(awayTeamScore);
        resquest.setScheduleId(matchId);
        resquest.setHomeTeamScore(homeTeamScore);
        // Labels update before the request is sent, and the empty success callback means the
        // response does not change them.
        rightTeamPoints.setText("" + awayTeamScore);
        leftTeamPoints.setText("" + homeTeamScore);
        // Sent under the Live record id, with scheduleId set to matchId (0 when no match_id was
        // given).
        api.quarterScore("" + live.getRid(), resquest)
                .compose(RxJavaHelper.<Response<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Response<String>>(this) {
                    @Override
                    public void onSuccess(Response<String> stringResponse) {

                    }
                });
    }
}
