/*
 * Describes a venue with location, contact, facility and opening data, plus client-only fields for
 * voice search rows. The identity and position fields have setters, so a Gym can be filled in
 * directly, while the rest can only be read. getFieldType(int) searches the per-sport price list
 * for a surface label and prefers newTags over tags.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 场馆
 *
 * fieldType: 0 未知, 1 室内, 2 室外, 3 室内和室外
 * charge: 0 未知, 1 免费, 2 收费
 * services: 设施编号, 对应资源数组 gym_facility 的下标
 * type, voice, voiceState 只在客户端的语音搜索列表中使用
 */
public class Gym implements Serializable {

    /**
     * Fixed version id, so changing it makes previously serialized Gym data fail to deserialize.
     */
    private static final long serialVersionUID = -8817477446795386309L;

    private long id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String phone;
    private String photo;
    private String description;
    /**
     * distance can only be read and is not worked out from latitude and longitude here.
     */
    private double distance;
    private String city;
    private int fieldType;
    /**
     * The boxed Integer list may be null, so callers that index the facility array with it must
     * check first.
     */
    private List<Integer> services;
    private int charge;
    private String openTimePeriod;
    private boolean isOpened;
    private boolean isDefaultPicture;
    private List<GymFieldPrice> prices; // 各运动项目的价格与场地标签 (includePrice=true 时返回)
    private int type; // 语音搜索列表项类型: 1 语音, 2 提示, 3 搜索结果
    private String voice;
    private int voiceState;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDescription() {
        return description;
    }

    public double getDistance() {
        return distance;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns the int field code. The overload getFieldType(int) instead returns a String surface
     * label.
     */
    public int getFieldType() {
        return fieldType;
    }

    public List<Integer> getServices() {
        return services;
    }

    public int getCharge() {
        return charge;
    }

    public String getOpenTimePeriod() {
        return openTimePeriod;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public boolean isDefaultPicture() {
        return isDefaultPicture;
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

    /**
     * 某个运动项目的场地地面 (建筑材料标签), 如 "木地板"。
     * 没有价格信息或该项目没有标签时返回 null。
     *
     * @param sportType 运动项目, 0 篮球, 1 足球, 2 羽毛球
     */
    public String getFieldType(int sportType) {
        // Without price data there is nothing to search, so the method returns null.
        if (prices == null) {
            return null;
        }
        for (GymFieldPrice price : prices) {
            // Skips null entries, entries with no type and entries whose type id differs from
            // sportType.
            if (price == null || price.getType() == null || price.getType().getId() != sportType) {
                continue;
            }
            // newTags take precedence. tags is used only when newTags is null, even if newTags has
            // no build type.
            GymFieldTags tags = price.getNewTags() != null ? price.getNewTags() : price.getTags();
            // If the chosen tags have no build type, the loop goes on to later entries instead of
            // returning. For example, a single entry with type id 0, no newTags and tags whose
            // build type label is "木地板" gives "木地板" for sportType 0.
            if (tags != null && tags.getBuildType() != null) {
                return tags.getBuildType().getLabel();
            }
        }
        // Reached when no entry gives a label, including when the list is empty.
        return null;
    }
}
