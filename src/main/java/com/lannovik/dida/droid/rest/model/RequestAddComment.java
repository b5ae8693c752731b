/*
 * Holds the fields of a comment request: a message string, an audio string, and reply details made
 * of two long ids and a user name, each with its own getter and setter.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/*
 * 评论
 * 
 */
public class RequestAddComment implements Serializable {

    /**
     * A fixed version id, so serialized instances stay readable after members are added or
     * removed.
     */
    private static final long serialVersionUID = -855003953623578562L;

    private String audio;

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    private String repliedUserName;

    public String getRepliedUserName() {
        return repliedUserName;
    }

    public void setRepliedUserName(String repliedUserName) {
        this.repliedUserName = repliedUserName;
    }

    /**
     * Long ids default to 0 when never set, so a request built without a reply target carries 0
     * here and in repliedUserId.
     */
    private long referCommentId;

    private long repliedUserId;

    private String message;

    public long getReferCommentId() {
        return referCommentId;
    }

    /**
     * @param referCommentId
     *            the referCommentId to set
     */

    public void setReferCommentId(long referCommentId) {
        this.referCommentId = referCommentId;
    }

    public long getRepliedUserId() {
        return repliedUserId;
    }

    /**
     * @param repliedUserId
     *            the repliedUserId to set
     */

    public void setRepliedUserId(long repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */

    public void setMessage(String message) {
        this.message = message;
    }

}
