/*
 * Holds one club timeline entry for reading only: a name and user name, a source code with a
 * target id and an extra int, and two times kept as text.
 */
package com.lannovik.dida.droid.bean;

/**
 * 俱乐部动态 (时间线)
 */
public class ClubTimeLine {

    private String name;
    private String userName;
    private int source;
    private long targetId;
    private int ext;
    /**
     * Both times stay raw strings, because nothing in this class parses or formats them.
     */
    private String beginTime;
    private String sysCreateDate;

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public int getSource() {
        return source;
    }

    public long getTargetId() {
        return targetId;
    }

    public int getExt() {
        return ext;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }
}
