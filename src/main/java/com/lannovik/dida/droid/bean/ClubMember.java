/*
 * Records a club membership and only exposes it for reading: user and team ids, name, avatar, role
 * code, a state code, a list of TeamRoles and a sport level name.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 俱乐部成员
 *
 * role: 0 普通成员, 1 管理员, 2 创建者
 */
public class ClubMember {

    private long userId;
    private long teamId;
    private String userName;
    private String pictureUrl;
    private int role;
    private int state;
    /**
     * May be null when not supplied, and the getter returns the field as is, so callers that
     * iterate it must check for null first.
     */
    private List<TeamRoles> teamRoles;
    private String sportLevelName;

    public long getUserId() {
        return userId;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getRole() {
        return role;
    }

    public int getState() {
        return state;
    }

    public List<TeamRoles> getTeamRoles() {
        return teamRoles;
    }

    public String getSportLevelName() {
        return sportLevelName;
    }
}
