/*
 * Runs a voice-driven gym search. Tapping the start button records speech through the XunFei
 * manager and shows the recognized text as a row in the list. That text is then sent as a gym
 * search, and the results are appended to the same list. Rows are Gym objects whose type sets
 * their role: type 1 for the initial row and status rows, type 2 for the pending speech row, and
 * type 3 for clickable results. The isPlay flag allows one recognition at a time, and the handler
 * loop blinks the adapter's text view while speech is captured. With intent extra "type" 1 a
 * picked gym is returned to the caller; otherwise results open the gym details screen.
 */
package com.lannovik.dida.droid.activity;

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
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.xunfei.Builder;
import com.lannovik.dida.droid.thirdplatform.xunfei.ResultCallBack;
import com.lannovik.dida.droid.thirdplatform.xunfei.XunFeiManager;
import com.lannovik.dida.droid.util.AnimationUtil;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchVoiceGymActivity extends DidaBaseActivity implements View.OnClickListener{
	private ListView lv;
	private ImageView cancel,wave,startSay;
	private SearchVoiceGymAdapter adapter;
	private SpeechRecognizer speechRecognizer;
	/**
	 * True from a start tap until onResponse or onError runs, so a second tap cannot launch an
	 * overlapping recognition.
	 */
	private boolean isPlay;
	/**
	 * Last recognized text, used as the search query and also copied into the status row of the
	 * 10118 branch.
	 */
	private String voice;
	private int selection;
	private static final int CHANGE_COCLOR=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_voice);
		lv = (ListView) findViewById(R.id.list);
		// The extra defaults to -1 when absent; value 1 builds the adapter in the mode that
		// onItemClick later reads back through adapter.getType().
		if(getIntent().getIntExtra("type", -1)==1){
			adapter = new SearchVoiceGymAdapter(this,-1,1);
		}else{
			adapter = new SearchVoiceGymAdapter(this,-1,-1);
		}

		// The list starts with a single type-1 row before anything is recorded.
		Gym gym = new Gym();
		gym.setType(1);
		lv.setAdapter(adapter);
		List<Gym> list = new ArrayList<Gym>();
		list.add(gym);
		adapter.addListData(list);
		wave = (ImageView) findViewById(R.id.wave);
		cancel =  (ImageView) findViewById(R.id.cancel_say);
		startSay= (ImageView) findViewById(R.id.start_say);
		cancel.setOnClickListener(this);
		startSay.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gym gym = (Gym) adapter.getItem(position);
				// Only type-3 result rows react to taps; the speech and status rows are ignored.
				if(gym.getType()==3){
					if(adapter.getType()==-1){
						Intent intent = new Intent(SearchVoiceGymActivity.this, GymDetailsActivity.class);
						intent.putExtra("param_gym_id",gym.getId());
						intent.putExtra("param_sports_type", 0);
						startActivity(intent);
					}else if(adapter.getType()==1){
						Intent data = new Intent();
						data.putExtra("param_result_picked_gym",gym);
						setResult(RESULT_OK,data);
						finish();
					}
				}
				
			}
		});
	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.start_say:
			if (!isPlay) {
				isPlay = true;
               wave.startAnimation(initAnimationSet());
				// This placeholder row is filled by onResponse or replaced by the error branches,
				// both by addressing the last adapter item, so nothing else may be appended while
				// recognition runs.
				Gym gym2 = new Gym();
				gym2.setType(2);
				gym2.setVoice("");
				adapter.addItem(gym2);
				// A new recognizer is made for each recording, and only the latest one is kept for
				// release in onDestroy.
				speechRecognizer = new Builder().create();
				lv.setSelection(lv.getBottom());
				XunFeiManager.getInstance().start(this, speechRecognizer, new ResultCallBack() {
					
					@Override
					public void onVolumeChanged(int volume, byte[] data) {
						
					}
					
					@Override
					public void onEndOfSpeech() {
						
					}
					
					@Override
					public void onBeginOfSpeech() {
						// This starts the one-second blink loop. Only the removeMessages calls in
						// onResponse, onError and onDestroy stop it.
						mHandler.sendEmptyMessage(CHANGE_COCLOR);
						
					}
					
					@Override
					public void onResponse(StringBuffer stringBuffer,String audioPath) {
						wave.clearAnimation();
						mHandler.removeMessages(CHANGE_COCLOR);
						voice= stringBuffer.toString();
						selection = stringBuffer.length();
						// The last item is the type-2 row added when recording started.
						Gym item = (Gym) adapter.getItem(adapter.getCount()-1);
						item.setVoice(voice);
						searchGym();
						isPlay = false;
					}
					
					@Override
					public void onError(SpeechError speechError) {
						wave.clearAnimation();
						mHandler.removeMessages(CHANGE_COCLOR);
						
						// Codes 10118 and 20001 replace the pending row with a type-1 status row
						// with voiceState 1 or 2, and 20006 only shows an alert, so for it and any
						// other code the pending row stays.
						switch(speechError.getErrorCode()){
						case 10118:
							adapter.deleteItem(adapter.getCount()-1);
							Gym gym = new Gym();
							gym.setVoice(voice);
							gym.setType(1);
							gym.setVoiceState(1);
							adapter.addItem(gym);
							break;
						case 20001:
							adapter.deleteItem(adapter.getCount()-1);
							Gym gym2 = new Gym();
							gym2.setVoiceState(2);
							gym2.setType(1);
							adapter.addItem(gym2);
							lv.setSelection(lv.getBottom());
							break;
						case 20006:
							DidaDialogUtils.showAlertWithConfirm(SearchVoiceGymActivity.this, "录音权限被禁止，请到设置权限中开启！", null);
							break;
						}
         	            
						// Reset for every error code so that the start button works again.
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
	
	private void searchGym() {
		GymApiService api = RestClient.getGymApiService();
		api.searchGymsByName(voice, 1, 10, new Callback<ResponseGetGyms>() {

			@Override
			public void success(ResponseGetGyms responseGetGames, Response response) {
				if (responseGetGames != null) {
					List<Gym> list = responseGetGames.getItems();
					if(list.size()>0){
						// One match in the default mode opens its details directly, without
						// listing it.
						if(list.size()==1&&getIntent().getIntExtra("type", -1)==-1){
							Gym gym = list.get(0);
							Intent intent = new Intent(SearchVoiceGymActivity.this,GymDetailsActivity.class);
		                     intent.putExtra("param_gym_id",gym.getId());
		                     intent.putExtra("param_sports_type",0);
		                     startActivity(intent);
						}else{
						for (int i = 0; i < list.size(); i++) {
							Gym gym = list.get(i);
							gym.setType(3);
						}
						// Worked example: the initial row plus the speech row give a count of 2,
						// four results land at positions 2 to 5, and selecting 1 scrolls to the
						// speech row just above them.
						int position = adapter.getCount();
					   adapter.addListData(list);
					   lv.setSelection(position-1);
					   }
					}else{
						// With no matches, the speech row holding the recognized text is replaced
						// by a type-1 status row with voiceState 3.
						adapter.deleteItem(adapter.getCount()-1);
						Gym gym = new Gym();
						gym.setVoiceState(3);
						gym.setType(1);
						adapter.addItem(gym);
						lv.setSelection(lv.getBottom());
					}
				}	
				
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// A network failure replaces the last row the same way, with voiceState 2, as
				// error 20001 does.
				adapter.deleteItem(adapter.getCount()-1);
				Gym gym = new Gym();
				gym.setVoiceState(2);
				gym.setType(1);
				adapter.addItem(gym);
				lv.setSelection(lv.getBottom());
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending blink messages keeps the handler from animating adapter views after the
		// activity is gone.
		mHandler.removeMessages(CHANGE_COCLOR);
		XunFeiManager.getInstance().destory(speechRecognizer);
	}
	
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	
            switch(msg.what){
             case CHANGE_COCLOR:
             	// Each message restarts the alpha animation and posts the next one 1000 ms later,
             	// so blinking repeats every second.
             	adapter.getTextView().startAnimation(AnimationUtil.getAlphaAnimation());
                 mHandler.sendEmptyMessageDelayed(CHANGE_COCLOR,1000);
                 break;           	
             }
        };
     };
     private AnimationSet initAnimationSet() {
         // Shared-interpolator set that scales 1.0 to 1.5 about the center while fading from 1 to
         // 0.1, each over 1000 ms; a repeat count of -1 is Animation.INFINITE, so the wave pulses
         // until clearAnimation is called in onResponse or onError.
         AnimationSet as = new AnimationSet(true);
         ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
         sa.setDuration(1000);
         //设置重复次数
         sa.setRepeatCount(-1);
         
         AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
         aa.setDuration(1000);
         //设置重复次数
         aa.setRepeatCount(-1);

         as.addAnimation(sa);
         as.addAnimation(aa);
         return as;
     }
	
}
