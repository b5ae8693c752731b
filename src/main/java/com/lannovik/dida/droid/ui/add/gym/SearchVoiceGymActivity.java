/*
 * Runs a voice-driven gym search screen. A tap on the speak button records speech through
 * XunFeiManager, the recognized text is sent to the gym search API, and the results are appended
 * as rows to a chat-like list backed by SearchVoiceGymAdapter. Each row is a Gym whose type sets
 * its role: 1 for the seeded row and for rows that replace a failed attempt, 2 for the row holding
 * the spoken text, and 3 for search results; only type-3 rows react to taps. The "type" intent
 * extra sets the mode: with 1, a tapped result is returned to the caller; otherwise it opens
 * GymDetailsActivity.
 */
package com.lannovik.dida.droid.ui.add.gym;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.SearchVoiceGymAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.xunfei.Builder;
import com.lannovik.dida.droid.thirdplatform.xunfei.ResultCallBack;
import com.lannovik.dida.droid.thirdplatform.xunfei.XunFeiManager;
import com.lannovik.dida.droid.util.AnimationUtil;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

public class SearchVoiceGymActivity extends DidaBaseActivity implements View.OnClickListener {
    /**
     * Message code for the repeating loop in mHandler. It is started by onBeginOfSpeech and
     * removed when recognition ends or the activity is destroyed.
     */
    private static final int CHANGE_COCLOR =1;
    private ListView lv;
    private ImageView wave;
    private SearchVoiceGymAdapter adapter;
    /**
     * Text of the last successful recognition. searchGym sends it as the query, and the no-speech
     * error row reuses it.
     */
    private String voice;
    /**
     * True from a start_say tap until onResponse or onError, so taps during recognition are
     * ignored and two recordings never overlap.
     */
    private boolean isPlay;
    private int selection;
    private SpeechRecognizer speechRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);
        lv = (ListView) findViewById(R.id.list);

        // Any value other than 1, including a missing extra (-1), builds the adapter in browse
        // mode. The adapter's third argument is what the click handler later reads back through
        // adapter.getType().
        int intExtra = getIntent().getIntExtra("type", -1);
        if (intExtra == 1) {
            adapter = new SearchVoiceGymAdapter(this, -1,1);
        } else {
            adapter = new SearchVoiceGymAdapter(this, -1,-1);
        }

        // The list starts with one type-1 row, so it is never empty before the first recording.
        Gym gym = new Gym();
        gym.setType(1);
        lv.setAdapter(adapter);
        List<Gym> list = new ArrayList<>();
        list.add(gym);
        adapter.addListData(list);
        //添加说话框按钮
        wave = (ImageView) findViewById(R.id.wave);
        ImageView cancel = (ImageView) findViewById(R.id.cancel_say);
        ImageView startSay = (ImageView) findViewById(R.id.start_say);
        cancel.setOnClickListener(this);
        startSay.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gym gym = adapter.getItem(position);
                // Rows of types 1 and 2 are ignored; only search results lead anywhere.
                if (gym.getType() == 3) {


                    if (adapter.getType() == -1) {
                        Intent intent = new Intent(SearchVoiceGymActivity.this, GymDetailsActivity.class);
                        intent.putExtra("param_gym_id", gym.getId());
                        intent.putExtra("param_sports_type", 0);
                        startActivity(intent);
                    } else if (adapter.getType() == 1) {
                        Intent data = new Intent();
                        data.putExtra("param_result_picked_gym", gym);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_say:
                if (!isPlay) {
                    isPlay = true;
                    wave.startAnimation(initAnimationSet());
                    // A type-2 row with empty text is appended first. onResponse later fills in
                    // its text, and the error cases remove it, both by addressing the last row, so
                    // nothing else may be appended in between.
                    Gym gym = new Gym();
                    gym.setType(2);
                    gym.setVoice("");
                    adapter.addItem(gym);
                    // A fresh recognizer is built for each attempt. The field keeps only the
                    // latest one, which onDestroy passes to XunFeiManager.destory.
                    speechRecognizer = new Builder().create();
                    lv.setSelection(lv.getBottom());
                    XunFeiManager.getInstance().start(this, speechRecognizer, new ResultCallBack() {
                        @Override
                        public void onBeginOfSpeech() {
                            mHandler.sendEmptyMessage(CHANGE_COCLOR);
                        }

                        @Override
                        public void onVolumeChanged(int i, byte[] bytes) {

                        }

                        @Override
                        public void onEndOfSpeech() {

                        }

                        @Override
                        public void onResponse(StringBuffer stringBuffer, String path) {
                            wave.clearAnimation();
                            // Stops the blinking loop; the pending message would otherwise keep
                            // rescheduling itself every second.
                            mHandler.removeMessages(CHANGE_COCLOR);
                            voice = stringBuffer.toString();
                            selection = stringBuffer.length();
                            // The last row is the type-2 row added when this recording started, so
                            // setting its voice changes that row in place before the search runs.
                            Gym gym = adapter.getItem(adapter.getCount() - 1);
                            gym.setVoice(voice);
                            searchGym();
                            isPlay = false;
                        }

                        @Override
                        public void onError(SpeechError speechError) {
                            wave.clearAnimation();
                            mHandler.removeMessages(CHANGE_COCLOR);
                            // Network and no-speech errors replace the type-2 row with a type-1
                            // row (voiceState 2 and 1 respectively). A record permission error
                            // only shows an alert and leaves the type-2 row in place, and other
                            // codes change nothing in the list.
                            switch (speechError.getErrorCode()) {
                                case ErrorCode.ERROR_NO_NETWORK://网络问题
                                    adapter.deleteItem(adapter.getCount() - 1);
                                    Gym gym = new Gym();
                                    gym.setVoiceState(2);
                                    gym.setType(1);
                                    adapter.addItem(gym);
                                    lv.setSelection(lv.getBottom());
                                    break;
                                case ErrorCode.MSP_ERROR_NO_DATA://未检测到有效语音
                                    adapter.deleteItem(adapter.getCount() - 1);
                                    Gym gym2 = new Gym();
                                    gym2.setVoice(voice);
                                    gym2.setType(1);
                                    gym2.setVoiceState(1);
                                    adapter.addItem(gym2);
                                    break;
                                case ErrorCode.ERROR_AUDIO_RECORD:
                                    DidaDialogUtils.showAlertWithConfirm(SearchVoiceGymActivity.this, "录音权限被禁止，请到设置权限中开启！", null);
                                    break;
                            }
                            isPlay = false;
                        }
                    });
                }
                break;
            case R.id.cancel_say:
                finish();
                break;
        }
    }

    /**
     * Searches gyms by the recognized text and handles the reply on the main thread through
     * RxJavaHelper. A null response leaves the list unchanged.
     */
    private void searchGym() {
        GymApiService api = RestClient.getGymApiService();

        api.searchGymsByName(voice, 1, 10)
                .compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGyms>(this) {
                    @Override
                    public void onSuccess(ResponseGetGyms responseGetGames) {
                        if (responseGetGames != null) {
                            List<Gym> list = responseGetGames.getItems();
                            if (list.size() > 0) {
                                // Exactly one result in browse mode opens its details directly and
                                // adds nothing to the list. In picker mode a single result is
                                // listed like any other, so the user can tap it.
                                if (list.size() == 1 && getIntent().getIntExtra("type", -1) == -1) {
                                    Gym gym = list.get(0);
                                    Intent intent = new Intent(SearchVoiceGymActivity.this, GymDetailsActivity.class);
                                    intent.putExtra("param_gym_id", gym.getId());
                                    intent.putExtra("param_sports_type", 0);
                                    startActivity(intent);
                                } else {
                                    for (int i = 0; i < list.size(); i++) {
                                        Gym gym = list.get(i);
                                        gym.setType(3);
                                    }
                                    // Results are tagged as type 3 so the click handler accepts
                                    // them. The selection lands on the row just before the new
                                    // results: with 3 rows already shown, position is 3 and index
                                    // 2 is selected.
                                    int position = adapter.getCount();
                                    adapter.addListData(list);
                                    lv.setSelection(position - 1);
                                }
                            } else {
                                // No match replaces the spoken-text row with a type-1 row of
                                // voiceState 3.
                                adapter.deleteItem(adapter.getCount() - 1);
                                Gym gym = new Gym();
                                gym.setVoiceState(3);
                                gym.setType(1);
                                adapter.addItem(gym);
                                lv.setSelection(lv.getBottom());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        adapter.deleteItem(adapter.getCount() - 1);
                        Gym gym = new Gym();
                        gym.setVoiceState(2);
                        gym.setType(1);
                        adapter.addItem(gym);
                        lv.setSelection(lv.getBottom());
                    }
                });
    }

    /**
     * Each message animates adapter.getTextView() and schedules the next one 1000 ms later. The
     * loop runs until onResponse, onError or onDestroy removes the pending message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_COCLOR:
                    adapter.getTextView().startAnimation(AnimationUtil.getAlphaAnimation());
                    mHandler.sendEmptyMessageDelayed(CHANGE_COCLOR,1000);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending message ends the loop, so the handler stops animating the adapter's
        // text view once the screen is gone.
        mHandler.removeMessages(CHANGE_COCLOR);
        XunFeiManager.getInstance().destory(speechRecognizer);
    }

    /**
     * Builds the pulsing effect for the wave icon. The icon grows to 1.5 times its size around its
     * centre while fading from full to 0.1 alpha, both over 1000 ms and repeating without end,
     * until clearAnimation in onResponse or onError stops it. Passing true makes both animations
     * share the set's interpolator.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1000);
        sa.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
        aa.setDuration(1000);
        aa.setRepeatCount(Animation.INFINITE);
        as.addAnimation(sa);
        as.addAnimation(aa);
        return as;
    }
}
