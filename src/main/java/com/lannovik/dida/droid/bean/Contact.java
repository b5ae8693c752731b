/*
 * Describes a user profile and formats parts of it for display. Most fields can only be read; only
 * points, withdrawPoint and contactImportState have setters, so those three can be updated in
 * place. getNameToDisplay chooses between the nickname and the phone, and the string getters turn
 * body measures into unit text through valueWithUnit. getTagList reaches sport tags through
 * getSportsLevel.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户资料 (我的资料以 JSON 保存在 SharedPreferences 的 1021 中)
 *
 * gender: 0 女, 1 男; friendState: 2 已是好友; verifyType: 4 认证用户
 * isBinded 为 false 时需要先绑定手机号
 */
public class Contact implements Serializable {

    /**
     * Fixed version id, so changing it makes previously serialized Contact data fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2313084909360454678L;

    private long id;
    private String displayName;
    private String pictureUrl;
    private String phone;
    private int gender;
    private int age;
    private int height; // cm
    private int weight; // kg
    private int armspan; // 臂展 cm
    private int reachJump; // 摸高 cm
    private int trainingYear; // 球龄 (年)
    private int position; // 场上位置
    private String positionName;
    private String equipment; // 装备, 多个以逗号分隔
    private String stars; // 喜欢的球星
    private String supportTeam; // 支持的球队
    /**
     * May be null, and getSportsLevel and getTagList handle that by returning null instead of
     * throwing.
     */
    private List<SportsTag> tags;
    private boolean isBinded;
    private boolean isFriend;
    private int friendState;
    private int friendCnt;
    private int points;
    private int withdrawPoint; // 可兑换的积分
    private int contactImportState; // 1 已导入通讯录
    private double latitude;
    private double longitude;
    private int verifyType;
    private int userType;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPhone() {
        return phone;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getArmspan() {
        return armspan;
    }

    public int getReachJump() {
        return reachJump;
    }

    public int getTrainingYear() {
        return trainingYear;
    }

    public int getPosition() {
        return position;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getEquipment() {
        return equipment;
    }

    public String getStars() {
        return stars;
    }

    public String getSupportTeam() {
        return supportTeam;
    }

    public List<SportsTag> getTags() {
        return tags;
    }

    public boolean isBinded() {
        return isBinded;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public int getFriendState() {
        return friendState;
    }

    public int getFriendCnt() {
        return friendCnt;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getWithdrawPoint() {
        return withdrawPoint;
    }

    public void setWithdrawPoint(int withdrawPoint) {
        this.withdrawPoint = withdrawPoint;
    }

    public int getContactImportState() {
        return contactImportState;
    }

    public void setContactImportState(int contactImportState) {
        this.contactImportState = contactImportState;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public int getUserType() {
        return userType;
    }

    /**
     * 显示用的名字: 昵称, 没有昵称时用隐藏中间四位的手机号。
     */
    public String getNameToDisplay() {
        // A name made only of whitespace counts as missing. When a real name exists it is returned
        // untrimmed.
        if (displayName != null && displayName.trim().length() > 0) {
            return displayName;
        }
        // Only an 11-character phone is masked. For example, 12345678901 gives 123 + **** + 8901,
        // which is 123****8901.
        if (phone != null && phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        // A phone of any other length is shown unmasked, and a missing phone gives the empty
        // string, so this method never returns null.
        return phone == null ? "" : phone;
    }

    public String getAgeString() {
        // An age of 0 or below gives an empty string instead of a 0 with the unit.
        return valueWithUnit(age, "岁");
    }

    public String getHeightString() {
        return valueWithUnit(height, "cm");
    }

    public String getWeightString() {
        return valueWithUnit(weight, "kg");
    }

    public String getArmspanString() {
        return valueWithUnit(armspan, "cm");
    }

    public String getReachJumpString() {
        return valueWithUnit(reachJump, "cm");
    }

    public String getTrainingYearString() {
        return valueWithUnit(trainingYear, "年");
    }

    public String getPointsString() {
        // Unlike the measure strings, points and friend count are printed even when they are 0,
        // giving "0".
        return String.valueOf(points);
    }

    public String getFriendCntString() {
        return String.valueOf(friendCnt);
    }

    /**
     * 某个运动项目的标签, 没有时返回 null。
     *
     * @param sportType 运动项目, 0 篮球, 1 足球, 2 羽毛球
     */
    public SportsTag getSportsLevel(int sportType) {
        // With no tags list there is nothing to match, so the method returns null.
        if (tags == null) {
            return null;
        }
        // Null entries are skipped and the first tag with a matching sport type wins, so later
        // tags for the same sport are ignored.
        for (SportsTag tag : tags) {
            if (tag != null && tag.getSportType() == sportType) {
                return tag;
            }
        }
        return null;
    }

    /**
     * 某个运动项目下选中的标签, 没有时返回 null。
     *
     * @param sportType 运动项目, 0 篮球, 1 足球, 2 羽毛球
     */
    public List<Tag> getTagList(int sportType) {
        // Returns null both when no tag matches and when the matched tag's own list is null, so
        // callers cannot tell the two cases apart.
        SportsTag tag = getSportsLevel(sportType);
        return tag == null ? null : tag.getSportTypeTags();
    }

    // 未填写 (0 或负数) 时显示空字符串
    private static String valueWithUnit(int value, String unit) {
        // For example, 180 with "cm" gives "180cm", while 0 or -5 give an empty string.
        return value > 0 ? value + unit : "";
    }
}
