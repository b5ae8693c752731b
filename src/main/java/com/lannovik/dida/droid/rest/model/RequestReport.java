/*
 * Describes a report against some target: its long id, an int target type, an int accuse type and
 * a free-text reason, with public int constants supplying the codes.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class RequestReport implements Serializable {

    private static final long serialVersionUID = -5765400233194742723L;

    /**
     * Accuse-type codes: REPORT_ACCUSETYPE_FAKE is 1 and REPORT_ACCUSETYPE_OTHER is 0, which is
     * also the value accuseType holds when it is never set.
     */
    public static final int REPORT_ACCUSETYPE_FAKE = 1;
    /**
     * 其他
     */
    public static final int REPORT_ACCUSETYPE_OTHER = 0;
    /**
     * REPORT_TYPE_ codes reuse values: 2, 3 and 4 each belong to two constants, so an int read
     * back from targetType cannot by itself tell which of a pair was chosen.
     */
    public static final int REPORT_TYPE_GAME = 0;
    public static final int REPORT_TYPE_TEAM = 1;
    public static final int REPORT_TYPE_GYM = 2;
    public static final int REPORT_TYPE_MATCH = 3;
    public static final int REPORT_TYPE_NO_GOOD_FIELD = 4;
    /**
     * 场馆信息不匹配
     */
    public static final int REPORT_TYPE_NO_MATCH_DESCRIPTION = 2;
    public static final int REPORT_TYPE_NO_POWER =3;
    public static final int REPORT_TYPE_USER=4;
    public static final int REPORT_TYPE_DYNAMIC = 5;
    public static final int REPORT_TYPE_HEADLINE = 6;

    private long   targetId;
    private String reason;
    private int    targetType;
    private int    accuseType;

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getAccuseType() {
        return accuseType;
    }

    public void setAccuseType(int accuseType) {
        this.accuseType = accuseType;
    }
}
