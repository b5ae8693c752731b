/*
 * Full data for one circle. It holds the fields of a list row plus address, member counts, the
 * viewer's role and the owner's details. It is Serializable, so a loaded detail can be put in an
 * Intent or Bundle. Every field is read-only here.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 圈子详情
 *
 * memberRole: -1 非成员, 0 普通成员, 1 管理员, 2 圈主
 */
public class CircleDetail implements Serializable {

    /**
     * Explicit, so serialised copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 8923596210708174996L;

    private long id;
    private String name;
    private String pictureUrl;
    private String groupPictureUrl;
    private String description;
    private String address;
    private double latitude;
    private double longitude;
    private int avgAge;
    private int avgHeight;
    private int memberCnt;
    /**
     * Kept apart from memberCnt; nothing here relates the two counts.
     */
    private int insideCnt;
    /**
     * A field never set stays 0, which reads as an ordinary member rather than -1 for a
     * non-member.
     */
    private int memberRole;
    /**
     * Owner id, name and picture are held together, so the owner can be shown from this object
     * alone.
     */
    private long ownerId;
    private String ownerName;
    private String ownerPictureUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getGroupPictureUrl() {
        return groupPictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getAvgAge() {
        return avgAge;
    }

    public int getAvgHeight() {
        return avgHeight;
    }

    public int getMemberCnt() {
        return memberCnt;
    }

    public int getInsideCnt() {
        return insideCnt;
    }

    public int getMemberRole() {
        return memberRole;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerPictureUrl() {
        return ownerPictureUrl;
    }
}
