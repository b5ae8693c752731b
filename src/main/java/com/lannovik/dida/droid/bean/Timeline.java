/*
 * Holds one timeline entry as a plain serializable bean: each private field has a getter and a
 * setter that read or write it directly, with no checks, conversion or derived values. Besides the
 * author, counts and content of the entry, it carries an activity's name and begin time, and the
 * ids, names and picture URLs of two teams. Dates and times stay strings exactly as set. Unset
 * numeric fields read as 0, the boolean as false and references as null, and toString prints every
 * field for logging.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 时间轴实体
 *
 */
public class Timeline implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized copies still load after compatible field edits;
     * changing it makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4269521421305131722L;
    private  long activityId;//活动ID
    /**
     * userName: 用户（录入者）名称
     * commentCnt: 里面的留言数
     * userId: 用户（录入者）id
     * recommendCnt: 点赞个数
     * source: 数据来源
     * createDate:创建时间
     * content: 内容
     * pictureUrl:图片url
     * isRecommend:当前用户，是否已经点赞该轨迹
     * id : 轨迹id
     * */
    private int timeLineType;
    private long teamId;//球队Id
    /**
     * userName and userId are set separately and nothing checks that they describe the same user.
     */
    private String userName;
    private int commentCnt;
    private long userId;
    private int recommendCnt;
    /**
     * Serializing a Timeline succeeds only if this MessageContent is null or is itself
     * serializable, since it is written as part of the object graph.
     */
    private MessageContent content;
    /**
     * Read by isRecommend() and written by both setIsRecommend and setRecommend, so either setter
     * name updates the same flag.
     */
    private boolean isRecommend;
    /**
     * Kept as the raw text given; nothing here parses or validates its format, and beginTime is
     * handled the same way.
     */
    private String createDate;
    private int source;
    private String pictureUrl;
    private String teamPictureUrl;
    private  String otherTeamPictureUrl;
    /**
     * Goes with otherTeamName and otherTeamPictureUrl for the opposing team; it reads 0 when never
     * set.
     */
    private  long otherTeamId;//对战项目球队Id
    private  String teamName;//球队名称
    private  String  name;//活动名称
    private String beginTime;//活动开始时间
    private  String otherTeamName;
    /**
     * Separate from activityId and teamId; getId and setId touch only this field.
     */
    private long id;


    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public int getTimeLineType() {
        return timeLineType;
    }

    public void setTimeLineType(int timeLineType) {
        this.timeLineType = timeLineType;
    }

    public String getOtherTeamPictureUrl() {
        return otherTeamPictureUrl;
    }

    public void setOtherTeamPictureUrl(String otherTeamPictureUrl) {
        this.otherTeamPictureUrl = otherTeamPictureUrl;
    }

    public long getOtherTeamId() {
        return otherTeamId;
    }

    public void setOtherTeamId(long otherTeamId) {
        this.otherTeamId = otherTeamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getTeamPictureUrl() {
        return teamPictureUrl;
    }

    public void setTeamPictureUrl(String teamPictureUrl) {
        this.teamPictureUrl = teamPictureUrl;
    }

    public String getOtherTeamName() {
        return otherTeamName;
    }

    public void setOtherTeamName(String otherTeamName) {
        this.otherTeamName = otherTeamName;
    }

    /**
     * Has the same effect as setRecommend below, since both assign isRecommend.
     */
    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getRecommendCnt() {
        return recommendCnt;
    }

    public void setRecommendCnt(int recommendCnt) {
        this.recommendCnt = recommendCnt;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Lists all twenty fields. String fields are wrapped in single quotes, so a null one
        // prints as 'null', while content is appended through its own toString, or as null.
        return "Timeline{" +
                "userName='" + userName + '\'' +
                ", commentCnt=" + commentCnt +
                ", userId=" + userId +
                ", recommendCnt=" + recommendCnt +
                ", content=" + content +
                ", isRecommend=" + isRecommend +
                ", createDate='" + createDate + '\'' +
                ", source=" + source +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", id=" + id +
                ", activityId=" + activityId +
                ", teamName='" + teamName + '\'' +
                ", timeLineType=" + timeLineType +
                ", otherTeamPictureUrl='" + otherTeamPictureUrl + '\'' +
                ", otherTeamId=" + otherTeamId +
                ", name='" + name + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", teamPictureUrl='" + teamPictureUrl + '\'' +
                ", otherTeamName='" + otherTeamName + '\'' +
                ", teamId=" + teamId +
                '}';
    }
}
