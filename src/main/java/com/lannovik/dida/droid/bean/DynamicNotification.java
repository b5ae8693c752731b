/*
 * Describes a notice about activity on a post, for reading only. It holds who acted (id, name,
 * picture, verify code), what happened (name, template, content), two status codes, the container
 * involved (id, name, picture) and a creation time string.
 */
package com.lannovik.dida.droid.bean;

/**
 * 动态消息 (评论, 点赞等)
 */
public class DynamicNotification {

    private long id;
    private long actorId;
    private String actorName;
    private String pictureUrl;
    private int verifyType;
    private String name;
    /**
     * The template is kept as text next to content, and this class does no filling-in of it.
     */
    private String template;
    private String content;
    /**
     * state and handleState are separate codes. Their values are not defined here, and both
     * default to 0.
     */
    private int state;
    private int handleState;
    private long containerId;
    private String containerName;
    private String containerPictureUrl;
    /**
     * The creation time is kept as a string and never parsed here.
     */
    private String createDate;

    public long getId() {
        return id;
    }

    public long getActorId() {
        return actorId;
    }

    public String getActorName() {
        return actorName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public String getName() {
        return name;
    }

    public String getTemplate() {
        return template;
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    public int getHandleState() {
        return handleState;
    }

    public long getContainerId() {
        return containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getContainerPictureUrl() {
        return containerPictureUrl;
    }

    public String getCreateDate() {
        return createDate;
    }
}
