/*
 * Front for iFlytek speech dictation, held as a single instance. init registers the app id with
 * SpeechUtility and creates the result map and init listener. getSpeechRecognizer then creates a
 * recognizer, keeps it in mIat and applies the Builder settings. start clears the map and listens,
 * collecting partial results in order and reporting the joined text only when the last result
 * arrives. stop, destory and uploadUserWord act on a recognizer afterwards.
 */
package com.lannovik.dida.droid.thirdplatform.xunfei;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lannovik.dida.droid.util.Logger;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XunFeiManager {
    private SpeechRecognizer mIat;

    private Context context;
    /**
     * Partial results keyed by sn. Insertion order is kept so the joined text follows the order of
     * arrival; the map is shared by all sessions.
     */
    private HashMap<String, String> mIatResults;
    InitListener mInitListener;
    /**
     * Synchronous return code of the last updateLexicon call.
     */
    int ret = 0;

    private XunFeiManager() {
        ;
    }

    private static class Singleton {
        private static final XunFeiManager INSTANCE = new XunFeiManager();
    }

    public static XunFeiManager getInstance() {
        return Singleton.INSTANCE;
    }


    public void init(Context context, String appid) {
        this.context = context;
        SpeechUtility.createUtility(context, "appid=" + appid);
        mIatResults = new LinkedHashMap<String, String>();
        mInitListener = new InitListener() {
            @Override
            public void onInit(int i) {

            }
        };
    }

    public SpeechRecognizer getSpeechRecognizer(Builder builder) {
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        mIat.setParameter("engine_type", builder.getEngineType());
        mIat.setParameter("result_type", builder.getResultType());
        mIat.setParameter("language", builder.getLanguage());
        mIat.setParameter("vad_bos", builder.getVadBos());
        mIat.setParameter("vad_eos", builder.getVadEos());
        mIat.setParameter("asr_ptt", builder.getAsrPtt());
        mIat.setParameter("audio_format", builder.getAudioFormat());
        mIat.setParameter("asr_audio_path", builder.getAsrAudioPath());
        return mIat;
    }


    public void start(Activity activity, SpeechRecognizer speechRecognizer, final ResultCallBack callBack) {
        // Cleared at the start of each session; without this, text from the previous session would
        // be placed before the new text.
        mIatResults.clear();
        speechRecognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int i, byte[] data) {
                callBack.onVolumeChanged(i, data);
            }

            @Override
            public void onBeginOfSpeech() {
                callBack.onBeginOfSpeech();
            }

            @Override
            public void onEndOfSpeech() {
                callBack.onEndOfSpeech();
            }

            @Override
            public void onResult(RecognizerResult recognizerResult, boolean b) {
                Logger.i("onResult\u662f\u5426\u662f\u6700\u540e\u7684\u7ed3\u679c\uff1a" + b);
                String text = JsonParser.parseIatResult(recognizerResult.getResultString());
                String sn = null;
                try {
                    JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
                    sn = resultJson.optString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A repeated sn replaces its text in place. If the JSON fails to parse, sn is null
                // and all such results share one slot. Example: sn "1" gives "hello" and sn "2"
                // gives " world", so the buffer reads "hello world".
                mIatResults.put(sn, text);
                StringBuffer resultBuffer = new StringBuffer();
                for (String key : mIatResults.keySet()) {
                    resultBuffer.append(mIatResults.get(key));
                }
                // Intermediate results only update the map; the callback fires once, when b marks
                // the last result.
                if (b) {
                    // The path comes from mIat, the recognizer most recently built by
                    // getSpeechRecognizer.
                    callBack.onResponse(resultBuffer, mIat.getParameter("asr_audio_path"));
                }
            }

            @Override
            public void onError(SpeechError speechError) {
                Logger.i("\u9519\u8bef\u7801\uff1a" + speechError.getErrorCode() + "\u9519\u8bef\u5185\u5bb9" + speechError.getPlainDescription(true));
                callBack.onError(speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {
            }
        });
    }

    public void stop(SpeechRecognizer speechRecognizer) {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    public void uploadUserWord(Object wordList) {
        // No-op until a recognizer has been created or when there are no words.
        if (mIat == null || wordList == null) {
            return;
        }
        Gson gson = new Gson();
        String contents = gson.toJson(wordList);
        // The word list is serialised with Gson. ret reports only whether the request was
        // accepted; the later outcome is just logged.
        ret = mIat.updateLexicon("userword", contents, new LexiconListener() {
            @Override
            public void onLexiconUpdated(String s, SpeechError speechError) {
                if (speechError != null) {
                    Logger.i("\u5931\u8d25" + speechError.toString());
                } else {
                    Logger.i("\u4e0a\u4f20\u6210\u529f");
                }
            }
        });
        if (ret != ErrorCode.SUCCESS) {
            Logger.i("\u4e0a\u4f20\u70ed\u8bcd\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + ret);
        }
    }

    /**
     * 不再使用的时候需要调用该方法
     */
    public void destory(SpeechRecognizer speechRecognizer) {
        if (speechRecognizer != null) {
            // cancel runs before destroy so any session still in progress is dropped first; null
            // is ignored.
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
    }

}
