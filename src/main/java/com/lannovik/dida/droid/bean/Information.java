/*
 * Gathers a third-party login result with device and screen details into one object. Every field
 * except loginType has only a setter, so nothing here reads them back. loginType is the one value
 * code can branch on after the object is filled.
 */
package com.lannovik.dida.droid.bean;

/**
 * 第三方登录信息 (微信, QQ, 微博)
 *
 * loginType: 0 微信, 1 QQ, 2 微博
 */
public class Information {

    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;
    /**
     * sex is a String rather than an int like Contact.gender, so it keeps the value exactly as
     * given.
     */
    private String sex;
    private String province;
    private String city;
    private String country;
    private String language;
    private int loginType;
    /**
     * channel is an int code, and its values are not defined here.
     */
    private int channel;
    private String deviceId;
    /**
     * deviceId and newDeviceId are separate fields, and setting one does not change the other.
     */
    private String newDeviceId;
    /**
     * Screen width and height default to 0 until they are set.
     */
    private int resolutionWidth;
    private int resolutionHeight;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNewDeviceId(String newDeviceId) {
        this.newDeviceId = newDeviceId;
    }

    public void setResolutionWidth(int resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public void setResolutionHeight(int resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }
}
