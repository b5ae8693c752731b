/*
 * Collects iFlytek dictation settings as strings, with defaults for a cloud engine, JSON results,
 * zh_cn and WAV audio saved under the msc folder in external storage. Each setter returns the
 * builder so calls can be chained. create hands the builder to XunFeiManager.getSpeechRecognizer,
 * which makes a new recognizer and copies the settings into it as parameters. XunFeiManager.init
 * must run first, because that method uses the context init stores.
 */
package com.lannovik.dida.droid.thirdplatform.xunfei;

import android.os.Environment;

import com.iflytek.cloud.SpeechRecognizer;

public class Builder {

    private String engineType = "cloud";
    private String resultType = "json";
    private String language = "zh_cn";
    private String vadBos = "4000";
    private String vadEos = "1000";
    private String asrPtt = "0";
    private String audioFormat = "wav";
    /**
     * Resolved when each Builder is constructed: the external storage root plus "/msc/iat.wav".
     * XunFeiManager reads this path back when it reports the final result.
     */
    private String asrAudioPath = Environment.getExternalStorageDirectory() + "/msc/iat.wav";
    private String textEncoding = "utf-8";

    public String getEngineType() {
        return engineType;
    }

    public Builder setEngineType(String engineType) {
        this.engineType = engineType;
        return this;
    }

    public String getResultType() {
        return resultType;
    }

    public Builder setResultType(String resultType) {
        this.resultType = resultType;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public Builder setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getVadBos() {
        return vadBos;
    }

    public Builder setVadBos(String vadBos) {
        this.vadBos = vadBos;
        return this;
    }

    public String getVadEos() {
        return vadEos;
    }

    public Builder setVadEos(String vadEos) {
        this.vadEos = vadEos;
        return this;
    }

    public String getAsrPtt() {
        return asrPtt;
    }

    public Builder setAsrPtt(String asrPtt) {
        this.asrPtt = asrPtt;
        return this;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public Builder setAudioFormat(String audioFormat) {
        this.audioFormat = audioFormat;
        return this;
    }

    public String getAsrAudioPath() {
        return asrAudioPath;
    }

    public Builder setAsrAudioPath(String asrAudioPath) {
        this.asrAudioPath = asrAudioPath;
        return this;
    }

    public String getTextEncoding() {
        return textEncoding;
    }

    public Builder setTextEncoding(String textEncoding) {
        this.textEncoding = textEncoding;
        return this;
    }

    /**
     * Each call creates a new recognizer and makes it XunFeiManager's current mIat.
     */
    public SpeechRecognizer create() {
        return XunFeiManager.getInstance().getSpeechRecognizer(this);
    }
}
