/*
 * A user found nearby or by search, with distance, body data, sports tags and verification type.
 * The data fields are read-only, and type, voice and voiceState have setters because the voice
 * search list fills them itself.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 附近的人 / 搜索到的用户
 *
 * type, voice, voiceState 只在客户端的语音搜索列表中使用
 */
public class NearbyPerson {

    private long id;
    private String displayName;
    private String pictureUrl;
    /**
     * distance is a double, and its unit is not fixed by this class.
     */
    private double distance;
    private int height;
    private int weight;
    /**
     * The tags are FriendSportsTag entries, and the list is null when not filled.
     */
    private List<FriendSportsTag> tags;
    private int verifyType;
    private int type; // 语音搜索列表项类型: 1 语音, 2 提示, 3 搜索结果
    /**
     * voice stays null unless setVoice is called, so plain search results have no voice.
     */
    private String voice;
    /**
     * voiceState has no documented values here; it changes only through setVoiceState.
     */
    private int voiceState;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public double getDistance() {
        return distance;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public List<FriendSportsTag> getTags() {
        return tags;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(int voiceState) {
        this.voiceState = voiceState;
    }
}
