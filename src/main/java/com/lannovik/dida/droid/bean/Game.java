/*
 * Holds one activity record, such as a club activity, a search for team members, a match or an
 * invitation to a guest team, as a Serializable bean of plain fields with getters and setters. The
 * int constants give the codes that the category, state, visibility, halfField-style and payState
 * fields are meant to hold. No setter checks its argument against those constants, so any int a
 * caller passes is stored as is. Static getters return some of the constants. Whether older
 * serialized copies still load depends on the field set together with serialVersionUID.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 比赛信息
 */
public class Game implements Serializable {
    /**
     * Java serialization compares this number when reading an object. Changing it makes copies
     * written under the old number fail with InvalidClassException. Adding or removing fields
     * while keeping it lets those copies load, with missing fields left at their defaults.
     */
    private static final long serialVersionUID = -7670194342939758472L;

    //category：活动类别
    public static final int CATEGORY_CLUB = 0; //俱乐部活动
    public static final int CATEGORY_LOOKING_FOR_TEMA_MEMBER = 2; //找队员
    public static final int CATEGORY_MATCH = 3; //比赛
    public static final int CATEGORY_LOOKING_FOR_GUEST_TEAM = 4; //约客队

    //用户类型
    public static final int USER_TYPE_UNAUTHORIZED = 0; //未经认证
    public static final int USER_TYPE_NORMAL = 1; //普通会员
    public static final int USER_TYPE_PUBLIC = 2; //公共(平台)会员
    public static final int USER_TYPE_OFFICIAL = 3; //官方会员
    public static final int USER_TYPE_CERTIFIED = 4; //特约商户

    /**
     * These values are the same ones listed on the teamType field below, so the two places must be
     * changed together.
     */
    public static final int TEAM_TYPE_TEAM = 0;//队伍
    public static final int TEAM_TYPE_CIRCLE = 1;//圈子
    public static final int TEAM_TYPE_CLUB = 2;//俱乐部


    /**
     * state
     */
    //open、started、cancelled、closed
    public static final int STATE_OPEN = 0; //提交报名信息
    public static final int STATE_STARTED = 2; //活动已开始
    public static final int STATE_CANCELLED = 3; //已取消
    public static final int STATE_CLOSED = 4; //已结束

    /**
     * 可见范围
     */
    public static final int VISIBILITY_PRIVATE = 0;//非公开
    public static final int VISIBILITY_PUBLIC = 1;//公开

    /**
     * 场地大小
     */
    public static final int FIELD_ALL = 0;//全场
    public static final int FIELD_HALF = 1;//半场

    //payState 支付状态
    public static final int PAYSTATENOT = 1; //未支付
    public static final int PAYSTATEHAVE = 2;//已支付
    public static final int PAYSTATEREFUND = 3;//已退款
    public static final int PAYSTATEUNKNOW = 4;//未知




    /**
     * The long ids default to 0 until a setter runs, so 0 cannot be told apart from an id that was
     * never set.
     */
    private long id;
    private int category;
    private int teamType;//队伍类型  0 队伍 1 圈子 2 俱乐部

    /**
     * Both coordinates stay 0.0 until they are set. Nothing here checks the range or pairs the two
     * values.
     */
    private double latitude;
    private double longitude;
    //活动名称
    private String name;
    //活动信息
    private String summary;
    //活动图片
    private String pictureUrl;

    //发布者id
    private long creator;

    //发布者姓名(俱乐部名称)
    private String creatorName;

    //俱乐部id
    private long groupId;

    private long gymId;

    //活动状态名称 拟定、活动中、已取消、已结束

    private String stateName;
    //活动状态名称码[open:0 提交报名信息,
    // started:2 活动已开始,
    // cancelled:3 已取消,
    //closed 4 已结束]
    private int state;
    //加入 id
    private long joinedTeamId;
    //是否评价
    private boolean isRated;
    //剩多少天无法评价
    private int rattingDaysLimit;
    //手机号码
    private String cellPhone;
    //联系方式
    private String contact;
    //地址
    private String address;
    //加入时间
    private String joinTime;
    //加入多少人
    private int joinedUserCnt;
    //活动时间开始
    private String beginTime;

    /**
     * The begin and end times and dates are kept as raw strings. Nothing in this class parses or
     * compares them, so their format is whatever the caller supplied.
     */
    private String endTime;

    //活动开时日期
    private String beginDate;

    private String gymName;
    //活动结束时间
    private String endDate;

    /**
     * This is a plain int count. Nothing here compares it with joinedUserCnt.
     */
    private int limits;

    //用户是否已加入
    private boolean isJoined;

    /**
     * Unlike the other ids, teamId is a boxed Long and stays null until it is set. Unboxing a null
     * teamId into a long throws NullPointerException.
     */
    private Long teamId;

    private String teamName;

    private int verifyType;
    //俱乐部名称
    private String groupName;
    //是否置顶  1置顶
    private int onTop;
    //能见度名称
    private String visibilityName;


    //能见度名称码[visibility[0 非公开, 1 公开]
    private int visibility;
    /**
     * This is an int rather than a boolean, so it can hold codes beyond 0 and 1.
     */
    private int halfField;

    /**
     * Each boolean field named with an is prefix has two setters that write the same field. For
     * example, setRecommend and setIsRecommend both assign isRecommend.
     */
    private boolean isRecommend;

    //总费用
    private int totalCost;
    //实际支付
    private int finalPay;
    /**
     * Like totalCost and finalPay, these are ints. No method here adds them together or checks
     * them against each other.
     */
    private int onlinePay;
    private int offlinePay;
    private int payState;
    //能否验证
    private int check;

    /**
     * These hold the opposing side of a match, separate from the teamId, teamName and teamUserCnt
     * fields, which hold the own team.
     */
    private boolean isMatchActivity;
    private long challengeTeamId;
    private String challengeTeamName;
    private int challengeTeamUserCnt;

    private int teamUserCnt;

    private int courtCost;
    private int refereeFee;

    private int leastMemberCnt;

    /**
     * This is an int code, not the SportType object that GymFieldPrice holds.
     */
    private int sportType;

    private String internalNo;//订单的编号可以唯一标识
    /**
     * This is a boolean, unlike the int payState, so it only records paid or not paid for the
     * guest team.
     */
    private boolean challengerPayState;//客队支付状态
    public int getCourtCost() {
        return courtCost;
    }

    public void setCourtCost(int courtCost) {
        this.courtCost = courtCost;
    }

    public int getRefereeFee() {
        return refereeFee;
    }

    public void setRefereeFee(int refereeFee) {
        this.refereeFee = refereeFee;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * This field is declared among the accessors. Where a field is declared has no effect on
     * serialization or defaults.
     */
    private long challengeTeamManager;//客队领队Id

    public long getChallengeTeamManager() {
        return challengeTeamManager;
    }

    public void setChallengeTeamManager(long challengeTeamManager) {
        this.challengeTeamManager = challengeTeamManager;
    }

    public String getInternalNo() {
        return internalNo;
    }

    public void setInternalNo(String internalNo) {
        this.internalNo = internalNo;
    }

    public int getFinalPay() {
        return finalPay;
    }

    public void setFinalPay(int finalPay) {
        this.finalPay = finalPay;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getOnlinePay() {
        return onlinePay;
    }

    public void setOnlinePay(int onlinePay) {
        this.onlinePay = onlinePay;
    }

    public int getOfflinePay() {
        return offlinePay;
    }

    public void setOfflinePay(int offlinePay) {
        this.offlinePay = offlinePay;
    }

    public int getLeastMemberCnt() {
        return leastMemberCnt;
    }

    public void setLeastMemberCnt(int leastMemberCnt) {
        this.leastMemberCnt = leastMemberCnt;
    }

    public int getHalfField() {
        return halfField;
    }

    public void setHalfField(int halfField) {
        this.halfField = halfField;
    }

    /**
     * These static accessors return the same values as reading the constants directly.
     * CATEGORY_CLUB has no accessor here.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public static int getCategoryLookingForTemaMember() {
        return CATEGORY_LOOKING_FOR_TEMA_MEMBER;
    }

    public static int getCategoryMatch() {
        return CATEGORY_MATCH;
    }

    public static int getCategoryLookingForGuestTeam() {
        return CATEGORY_LOOKING_FOR_GUEST_TEAM;
    }

    public static int getStateOpen() {
        return STATE_OPEN;
    }

    public static int getStateStarted() {
        return STATE_STARTED;
    }

    public static int getStateCancelled() {
        return STATE_CANCELLED;
    }

    public static int getStateClosed() {
        return STATE_CLOSED;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getVisibilityName() {
        return visibilityName;
    }

    public void setVisibilityName(String visibilityName) {
        this.visibilityName = visibilityName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOnTop() {
        return onTop;
    }

    public void setOnTop(int onTop) {
        this.onTop = onTop;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getGymId() {
        return gymId;
    }

    public void setGymId(long gymId) {
        this.gymId = gymId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getJoinedUserCnt() {
        return joinedUserCnt;
    }

    public void setJoinedUserCnt(int joinedUserCnt) {
        this.joinedUserCnt = joinedUserCnt;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRattingDaysLimit() {
        return rattingDaysLimit;
    }

    public void setRattingDaysLimit(int rattingDaysLimit) {
        this.rattingDaysLimit = rattingDaysLimit;
    }

    public boolean isRated() {
        return isRated;
    }

    public void setRated(boolean isRated) {
        this.isRated = isRated;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getGymName() {
        return gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    /**
     * This returns the boxed value, which may be null. Assigning the result to a long without a
     * null check throws NullPointerException.
     */
    public Long getTeamId() {
        return teamId;
    }

    public void setTeamId(Long teamId) {
        this.teamId = teamId;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getJoinedTeamId() {
        return joinedTeamId;
    }

    public void setJoinedTeamId(long joinedTeamId) {
        this.joinedTeamId = joinedTeamId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public int getLimits() {
        return limits;
    }

    public void setLimits(int limits) {
        this.limits = limits;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public boolean isMatchActivity() {
        return isMatchActivity;
    }

    public void setMatchActivity(boolean isMatchActivity) {
        this.isMatchActivity = isMatchActivity;
    }

    public int getChallengeTeamUserCnt() {
        return challengeTeamUserCnt;
    }

    public void setChallengeTeamUserCnt(int challengeTeamUserCnt) {
        this.challengeTeamUserCnt = challengeTeamUserCnt;
    }

    public long getChallengeTeamId() {
        return challengeTeamId;
    }

    public void setChallengeTeamId(long challengeTeamId) {
        this.challengeTeamId = challengeTeamId;
    }

    public String getChallengeTeamName() {
        return challengeTeamName;
    }

    public void setChallengeTeamName(String challengeTeamName) {
        this.challengeTeamName = challengeTeamName;
    }

    public int getTeamUserCnt() {
        return teamUserCnt;
    }

    public void setTeamUserCnt(int teamUserCnt) {
        this.teamUserCnt = teamUserCnt;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * This writes the same field as setRated. The result is the same whichever of the two names a
     * caller uses.
     */
    public void setIsRated(boolean isRated) {
        this.isRated = isRated;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setIsJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public void setIsMatchActivity(boolean isMatchActivity) {
        this.isMatchActivity = isMatchActivity;
    }

    public boolean isChallengerPayState() {
        return challengerPayState;
    }

    public void setChallengerPayState(boolean challengerPayState) {
        this.challengerPayState = challengerPayState;
    }

    public int getTeamType() {
        return teamType;
    }

    public void setTeamType(int teamType) {
        this.teamType = teamType;
    }
}
