/*
 * Holds one comment as a serializable bean whose accessors read and write private fields directly,
 * with no validation or derived values. The commenter is stored twice, as the numeric commenter id
 * and as a name and picture URL, and nothing keeps the two in step. sysCreateDate stays the raw
 * string it was given.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class TrajectorComment implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 8888740143424902985L;

    private String message;
    private long id;
    private String commenterPictureUrl;
    private long resourseId;
    private String commenterName;
    private String sysCreateDate;
    private long commenter;
    /**
     * A plain int with no constants or range check in this class; when unset it reads as 0.
     */
    private int verifyType;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCommenterPictureUrl() {
        return commenterPictureUrl;
    }

    public void setCommenterPictureUrl(String commenterPictureUrl) {
        this.commenterPictureUrl = commenterPictureUrl;
    }

    public long getResourseId() {
        return resourseId;
    }

    public void setResourseId(long resourseId) {
        this.resourseId = resourseId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }

    public void setSysCreateDate(String sysCreateDate) {
        this.sysCreateDate = sysCreateDate;
    }

    public long getCommenter() {
        return commenter;
    }

    public void setCommenter(long commenter) {
        this.commenter = commenter;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }


}
