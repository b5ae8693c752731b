/*
 * Describes one team member who can take part in a match, holding the team id, real name, member
 * role string, phone number and an array of role codes. It exposes them through plain getters and
 * setters.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 比赛可用的球队成员
 */
public class GameTeamMembers implements Serializable {
    private long teamId;
    //姓名
    private String realName;
    //队员状态
    private String memberRole;

    //电话
    private String phone;

    //队员角色列表
    private int[] teamRoles;

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(String memberRole) {
        this.memberRole = memberRole;
    }

    /**
     * This returns the stored array itself, not a copy. Changes made through the result also
     * change this object.
     */
    public int[] getTeamRoles() {
        return teamRoles;
    }

    public void setTeamRoles(int[] teamRoles) {
        this.teamRoles = teamRoles;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
