/*
 * Runs a voice search for contacts as a chat-like list. Tapping the start button adds an utterance
 * entry, starts the speech recognizer through XunFeiManager, and pulses a wave image until a
 * result or error arrives. A recognized phrase is written into the newest entry and sent to
 * searchFriendByName. The reply either opens a contact directly, appends matching people, or
 * replaces the newest entry with a status entry. The adapter's last item is shared state: the
 * recognizer and search callbacks both treat it as the entry added by the latest tap, while isPlay
 * blocks a second recognition and mHandler drives a repeating text blink.
 */
package com.lannovik.dida.droid.activity;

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
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.SearchVoiceMemberAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.NearbyPerson;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseNearbyFriends;
import com.lannovik.dida.droid.rest.service.MeApiService;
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

public class SearchVoiceMemberActivity extends DidaBaseActivity implements View.OnClickListener {

    private SpeechRecognizer speechRecognizer;

    /**
     * True from a start tap until the recognizer reports a response or an error; while set,
     * further taps on the start button do nothing.
     */
    private boolean isPlay;

    private ImageView wave;

    private ImageView startSay;

    private ListView lv;

    private SearchVoiceMemberAdapter adapter;

    /**
     * Used as the search query. The no-data branch of onError copies it too, so there it may hold
     * the phrase from an earlier recognition, or null if none has succeeded yet.
     */
    private String voice;

    private int selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);

        lv = (ListView) findViewById(R.id.list);

        adapter = new SearchVoiceMemberAdapter(this, -1);

        // A single type-1 entry seeds the list before any speech.
        NearbyPerson person = new NearbyPerson();
        person.setType(1);

        lv.setAdapter(adapter);

        List<NearbyPerson> list = new ArrayList<NearbyPerson>();

        list.add(person);
        adapter.addListData(list);

        wave = (ImageView) findViewById(R.id.wave);
        ImageView cancel = (ImageView) findViewById(R.id.cancel_say);
        startSay = (ImageView) findViewById(R.id.start_say);
        TextView tvSpeechState = (TextView) findViewById(R.id.tv_speech_state);

        cancel.setOnClickListener(this);
        startSay.setOnClickListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NearbyPerson person = adapter.getItem(position);
                // Only type-3 entries open a contact page; searchClub assigns that type to results
                // when several people match, and taps on other entries do nothing.
                if (person.getType() == 3) {
                    DidaLoginUtils.gotoContactDetailActivity(SearchVoiceMemberActivity.this, person.getId());
                }
            }
        });
    }

    /**
     * Message code for the blink loop in mHandler; the loop reposts itself, so every stop path
     * must remove pending messages of this code.
     */
    private static final int CHANGE_COCLOR = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_say:
                if (!isPlay) {
                    // Set first, so a second tap during recognition falls straight through to the
                    // break.
                    isPlay = true;

                    wave.startAnimation(initAnimationSet());
                    final NearbyPerson voiceMe = new NearbyPerson();
                    voiceMe.setType(2);
                    voiceMe.setVoice("");
                    // Placeholder for the user's utterance with empty text; onResponse fills it
                    // in, and the error and search branches replace it by deleting the adapter's
                    // last item.
                    adapter.addItem(voiceMe);
                    // 初始化 讯飞引擎
                    speechRecognizer = new Builder().create();

                    lv.setSelection(lv.getBottom());

                    // 开始说话
                    XunFeiManager.getInstance().start(this, speechRecognizer, new ResultCallBack() {

                        @Override
                        public void onBeginOfSpeech() {
                            // The blink loop starts only once speech is detected, not when
                            // recording begins.
                            mHandler.sendEmptyMessage(CHANGE_COCLOR);
                        }

                        @Override
                        public void onVolumeChanged(int volume, byte[] bytes) {
                        }

                        @Override
                        public void onEndOfSpeech() {
                        }

                        @Override
                        public void onResponse(StringBuffer voiceCache, String voicePath) {

                            // Stops the wave and the blink loop before the list is changed, so no
                            // animation keeps running after the result.
                            wave.clearAnimation();
                            mHandler.removeMessages(CHANGE_COCLOR);
                            voice = voiceCache.toString();
                            selection = voiceCache.length();
                            // 修改列表item内容
                            NearbyPerson bar = adapter.getItem(adapter.getCount() - 1);
                            // Writes the phrase into the last item, expected to be the placeholder
                            // added by this tap.
                            bar.setVoice(voice);
                            // searchClub reads the voice field, so it must be set before this
                            // call.
                            searchClub();//进行搜索

                            // Cleared before the network reply arrives, so a new recording may
                            // start while the search is still pending.
                            isPlay = false;
                        }

                        @Override
                        public void onError(SpeechError error) {
                            wave.clearAnimation();
                            mHandler.removeMessages(CHANGE_COCLOR);
                            // Each handled code replaces or keeps the placeholder; for any code
                            // not listed, the empty placeholder stays in the list.
                            switch (error.getErrorCode()) {
                                case ErrorCode.MSP_ERROR_NO_DATA:
                                    adapter.deleteItem(adapter.getCount() - 1);
                                    NearbyPerson person = new NearbyPerson();
                                    person.setVoice(voice);
                                    person.setType(1);
                                    person.setVoiceState(1);
                                    adapter.addItem(person);
                                    break;
                                case ErrorCode.ERROR_NO_NETWORK:
                                    adapter.deleteItem(adapter.getCount() - 1);
                                    NearbyPerson noMatch = new NearbyPerson();
                                    noMatch.setVoiceState(2);
                                    noMatch.setType(1);
                                    adapter.addItem(noMatch);
                                    lv.setSelection(lv.getBottom());
                                    break;
                                case ErrorCode.ERROR_AUDIO_RECORD:
                                    // The permission case only shows a dialog and leaves the
                                    // placeholder in place.
                                    DidaDialogUtils.showAlertWithConfirm(SearchVoiceMemberActivity.this, "录音权限被禁止，请到设置权限中开启！", null);
                                    break;
                            }
                            // Reset for every error code, including unhandled ones, so the start
                            // button works again.
                            isPlay = false;
                        }
                    });
                }
                break;
            case R.id.cancel_say:
                this.finish();
                break;
        }
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case CHANGE_COCLOR:
                    // Each message blinks the adapter's text view once and queues the next message
                    // one second later, repeating until removeMessages cancels it.
                    adapter.getTextView()
                            .startAnimation(AnimationUtil.getAlphaAnimation());
                    mHandler.sendEmptyMessageDelayed(CHANGE_COCLOR, 1000);
                    break;
            }
        }
    };

    private void searchClub() {
        // Searches by the recognized phrase, with the numeric arguments 1 and 10, and handles the
        // reply on the main thread. Example: one match opens that contact's detail at once; three
        // matches are tagged type 3 and appended; none replaces the last item with a voiceState 3
        // entry.
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());

        api.searchFriendByName(voice, 1, 10).compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<ResponseNearbyFriends>(this) {
            @Override
            public void onSuccess(ResponseNearbyFriends responseGetGames) {

                // A null response changes nothing, leaving the phrase entry as the last item.
                if (responseGetGames != null) {
                    List<NearbyPerson> list = responseGetGames.getItems();
                    if (list.size() > 0) {

                        if (list.size() == 1) {
                            NearbyPerson club = list.get(0);
                            DidaLoginUtils.gotoContactDetailActivity(SearchVoiceMemberActivity.this, club.getId());
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                NearbyPerson club = list.get(i);

                                club.setType(3); // 搜索到的数据
                            }

                            int position = adapter.getCount();

                            adapter.addListData(list);

                            // position is the count before appending, so position - 1 selects the
                            // entry just above the first result; with 2 items already shown, row 1
                            // is selected.
                            lv.setSelection(position - 1);
                        }
                    } else {
                        // Removes the last item, normally the phrase entry, and puts a status
                        // entry in its place.
                        adapter.deleteItem(adapter.getCount() - 1);
                        NearbyPerson person = new NearbyPerson();
                        person.setVoiceState(3);// 没有搜索到设置数据
                        person.setType(1);

                        adapter.addItem(person);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                adapter.deleteItem(adapter.getCount() - 1);
                NearbyPerson en = new NearbyPerson();
                // A failed request shows the same voiceState 2 entry as the recognizer's
                // no-network case.
                en.setVoiceState(2);
                en.setType(1);
                adapter.addItem(en);
                lv.setSelection(lv.getBottom());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the blink loop so it stops posting to a finished activity.
        mHandler.removeMessages(CHANGE_COCLOR);
        // speechRecognizer is only assigned on a start tap, so it is still null here if recording
        // was never started.
        XunFeiManager.getInstance().destory(speechRecognizer);
    }

    private AnimationSet initAnimationSet() {
        // Builds the wave's pulse: a scale from 1x to 1.5x about the view's center together with a
        // fade from full to 10% opacity, each lasting 1000 ms and repeating until clearAnimation.
        // The true argument makes both share the set's interpolator.
        AnimationSet as = new AnimationSet(true);

        ScaleAnimation sa = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(1000);
        sa.setRepeatCount(Animation.INFINITE);

        AlphaAnimation aa = new AlphaAnimation(1f, 0.1f);
        aa.setDuration(1000);
        aa.setRepeatCount(Animation.INFINITE);

        as.addAnimation(sa);
        as.addAnimation(aa);

        return as;
    }
}
