/*
 * Runs a voice search for clubs and shows it as a list of Club rows whose type value marks the row
 * kind: 1 for the opening and status rows, 2 for the user's utterance, 3 for search results.
 * Tapping start animates the wave, appends an empty type 2 row and starts a recognizer session;
 * speech onset starts a one-second repeating blink driven by mHandler. The recognized text fills
 * that row and is sent to the club search: one match opens its detail screen, several are appended
 * as results, and none or a failure swaps the last row for a status row. isPlay keeps a second
 * session from starting until the first ends.
 */
package com.lannovik.dida.droid.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.SearchVoiceClubAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.xunfei.Builder;
import com.lannovik.dida.droid.thirdplatform.xunfei.ResultCallBack;
import com.lannovik.dida.droid.thirdplatform.xunfei.XunFeiManager;
import com.lannovik.dida.droid.util.AnimationUtil;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

//语音搜索俱乐部
public class SearchVoiceClubActivity extends DidaBaseActivity implements View.OnClickListener {

    private ListView lv;
    private SearchVoiceClubAdapter adapter;
    /**
     * Last recognized text; searchClub uses it as the query and the no-data status row copies it.
     */
    private String voice;
    /**
     * True from the start tap until the recognizer reports a result or an error.
     */
    private boolean isPlay;
    private SpeechRecognizer speechRecognizer;
    private TextView voiceTv;
    private ImageView wave;
    private int selection;
    /**
     * What code of the self-reposting blink message.
     */
    private static final int CHANGE_COCLOR = 0X01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);

        lv = (ListView) findViewById(R.id.list);
        adapter = new SearchVoiceClubAdapter(SearchVoiceClubActivity.this, -1);

        // Opening type 1 row shown before any speech.
        Club club = new Club();
        club.setType(1);
        lv.setAdapter(adapter);
        List<Club> list = new ArrayList<>();
        list.add(club);
        adapter.addListData(list);

        ImageView cancel = (ImageView) findViewById(R.id.cancel_say);
        ImageView startSay = (ImageView) findViewById(R.id.start_say);
        wave = (ImageView) findViewById(R.id.wave);

        cancel.setOnClickListener(this);
        startSay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_say:
                // Taps during a running session are ignored.
                if (!isPlay) {
                    isPlay = true;
                    wave.startAnimation(initAnimationSet());
                    // Placeholder for the utterance; onResponse fills it on the assumption that it
                    // is still the last row.
                    Club club = new Club();
                    club.setType(2);
                    club.setVoice("");
                    adapter.addItem(club);
                    // A new recognizer is built for each session and kept in speechRecognizer for
                    // release in onDestroy.
                    speechRecognizer = new Builder().create();
                    lv.setSelection(lv.getBottom());
                    XunFeiManager.getInstance().start(this, speechRecognizer, new ResultCallBack() {
                        @Override
                        public void onBeginOfSpeech() {
                            // Starts the blink loop, which keeps reposting itself every second
                            // until its messages are removed.
                            mHandler.sendEmptyMessage(CHANGE_COCLOR);
                        }

                        @Override
                        public void onVolumeChanged(int volume, byte[] data) {

                        }

                        @Override
                        public void onEndOfSpeech() {

                        }

                        @Override
                        public void onResponse(StringBuffer stringBuffer, String audioPath) {
                            // Stops the wave and the blink loop before showing the result.
                            wave.clearAnimation();
                            mHandler.removeMessages(CHANGE_COCLOR);
                            voice = stringBuffer.toString();
                            selection = stringBuffer.length();
                            Club club = adapter.getItem(adapter.getCount() - 1);
                            club.setVoice(voice);
                            lv.setSelection(lv.getBottom());
                            searchClub();
                            isPlay = false;
                        }

                        @Override
                        public void onError(SpeechError speechError) {
                            wave.clearAnimation();
                            mHandler.removeMessages(CHANGE_COCLOR);
                            switch (speechError.getErrorCode()) {
                                // No speech: the placeholder is replaced by a type 1 status row
                                // with voiceState 1.
                                case ErrorCode.MSP_ERROR_NO_DATA:
                                    adapter.deleteItem(adapter.getCount() - 1);
                                    Club club = new Club();
                                    club.setVoice(voice);
                                    club.setType(1);
                                    club.setVoiceState(1);
                                    adapter.addItem(club);
                                    lv.setSelection(lv.getBottom());
                                    break;
                                // No network: the placeholder becomes a status row with voiceState
                                // 2, the same state searchClub uses on request failure.
                                case ErrorCode.ERROR_NO_NETWORK:
                                    adapter.deleteItem(adapter.getCount() - 1);
                                    Club club2 = new Club();
                                    club2.setVoiceState(2);
                                    club2.setType(1);
                                    adapter.addItem(club2);
                                    lv.setSelection(lv.getBottom());
                                    break;
                                // A recording failure keeps the placeholder and shows a permission
                                // dialog instead.
                                case ErrorCode.ERROR_AUDIO_RECORD:
                                    DidaDialogUtils.showAlertWithConfirm(SearchVoiceClubActivity.this, "录音权限被禁止，请到设置权限中开启！", null);
                                    break;
                            }
                            // Reset after every error code so the next tap can start a new
                            // session.
                            isPlay = false;
                        }
                    });
                }
                break;
            case R.id.cancel_say:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each blink runs the adapter's alpha animation on its text view, then posts itself again 1000
     * ms later.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_COCLOR:
                    adapter.getTextView().startAnimation(AnimationUtil.getAlphaAnimation());
                    mHandler.sendEmptyMessageDelayed(CHANGE_COCLOR, 1000);
                    break;
            }
        }
    };

    private void searchClub() {
        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());
        // Sends the spoken text with 2 as the second argument; results arrive on the main thread.
        api.searchTeam(voice, 2).compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetClubs>(this) {
            @Override
            public void onSuccess(ResponseGetClubs responseGetGames) {
                if (responseGetGames != null) {
                    List<Club> list = responseGetGames.getItems();
                    if (list.size() > 0) {
                        // A single match opens the club's detail screen directly and adds no row.
                        if (list.size() == 1) {
                            Club club = list.get(0);
                            Intent intent = new Intent(SearchVoiceClubActivity.this, ClubDetailActivity.class);
                            intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, club.getId());
                            startActivity(intent);
                        } else {
                            // Several matches are marked type 3 and appended after the utterance
                            // row.
                            for (int i = 0; i < list.size(); i++) {
                                Club club = list.get(i);
                                club.setType(3);
                            }
                            // Count taken before appending, so the selection lands on the row just
                            // before the first result: with 2 rows it selects position 1.
                            int position = adapter.getCount();
                            adapter.addListData(list);
                            lv.setSelection(position - 1);
                        }
                    } else {
                        // No match: the last row, the utterance, is replaced by a type 1 status
                        // row with voiceState 3.
                        adapter.deleteItem(adapter.getCount() - 1);
                        Club club = new Club();
                        club.setVoiceState(3);
                        club.setType(1);
                        adapter.addItem(club);
                        lv.setSelection(lv.getBottom());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request is shown like a network error, with voiceState 2 replacing the
                // last row.
                adapter.deleteItem(adapter.getCount() - 1);
                Club club = new Club();
                club.setVoiceState(2);
                club.setType(1);
                adapter.addItem(club);
                lv.setSelection(lv.getBottom());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XunFeiManager.getInstance().destory(speechRecognizer);
        // Stops the blink loop so no message runs after the activity is destroyed.
        mHandler.removeMessages(CHANGE_COCLOR);
    }

    /**
     * Pulse for the wave image: scales from 1 to 1.5 about its center while fading from 1 to 0.1
     * each second, repeating until clearAnimation stops it.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1000);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
        aa.setDuration(1000);
        aa.setRepeatCount(Animation.INFINITE);
        as.addAnimation(sa);
        as.addAnimation(aa);
        return as;
    }
}
