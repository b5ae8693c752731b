/*
 * Callbacks that XunFeiManager.start forwards: volume, speech start and end, the final joined text
 * with its audio path, and errors.
 */
package com.lannovik.dida.droid.thirdplatform.xunfei;

import com.iflytek.cloud.SpeechError;

public interface ResultCallBack {

    void onVolumeChanged(int i, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResponse(StringBuffer resultBuffer, String audioPath);

    void onError(SpeechError speechError);

}
