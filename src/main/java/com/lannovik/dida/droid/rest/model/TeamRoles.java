/*
 * Serializable pairing of a numeric team role with its display name, both exposed through plain
 * getters and setters.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class TeamRoles implements Serializable {
    private static final long serialVersionUID = 6239785615108104076L;

    /**
     * Defaults to 0 when never set, since it is a primitive int field.
     */
    private int teamRole;
    private String teamRoleName;

    public int getTeamRole() {
        return teamRole;
    }
    public void setTeamRole(int teamRole) {
        this.teamRole = teamRole;
    }
    public String getTeamRoleName() {
        return teamRoleName;
    }
    public void setTeamRoleName(String teamRoleName) {
        this.teamRoleName = teamRoleName;
    }



}
