/*
 * Describes a club with the fields it receives plus four client-only fields that place it in
 * grouped lists and voice search rows. The received fields can only be read, except the two
 * picture URLs, which can be replaced later. The client fields have setters and stay at 0 or null
 * until assigned. It implements Serializable, so a whole instance can go through Java
 * serialization.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 俱乐部
 *
 * memberRole: 0 普通成员, 1 管理员, 2 创建者
 * itemId, type, voice, voiceState 只在客户端使用, 不来自服务器
 */
public class Club implements Serializable {

    /**
     * Fixed version id, so changing it makes previously serialized Club data fail to deserialize.
     */
    private static final long serialVersionUID = 1950125750522875187L;

    private long id;
    private String name;
    private String pictureUrl;
    private String groupPictureUrl;
    private String notice;
    private String city;
    private int cityId;
    private String district;
    private int districtId;
    /**
     * Points, wins and losses are plain ints with no setters, so nothing here recomputes points
     * from the win and loss counts.
     */
    private int points;
    private int winCnt;
    private int loseCnt;
    private int memberRole;
    private boolean isClubMember;
    private int itemId; // 列表分组: 1 我的俱乐部, 2 其它俱乐部
    private int type; // 语音搜索列表项类型: 1 语音, 2 提示, 3 搜索结果
    private String voice;
    /**
     * Voice state code with no values defined here. It starts at 0 and changes only through
     * setVoiceState.
     */
    private int voiceState;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * The picture URLs are the only received fields that can be replaced after the object exists,
     * so a new avatar can be shown without rebuilding the Club.
     */
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getGroupPictureUrl() {
        return groupPictureUrl;
    }

    public void setGroupPictureUrl(String groupPictureUrl) {
        this.groupPictureUrl = groupPictureUrl;
    }

    public String getNotice() {
        return notice;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public String getDistrict() {
        return district;
    }

    public int getDistrictId() {
        return districtId;
    }

    public int getPoints() {
        return points;
    }

    public int getWinCnt() {
        return winCnt;
    }

    public int getLoseCnt() {
        return loseCnt;
    }

    public int getMemberRole() {
        return memberRole;
    }

    public boolean isClubMember() {
        return isClubMember;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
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
