/*
 * Pairs an int role code with its display name for a team member, both kept as plain serializable
 * fields.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 *  战队成员角色信息
 */

public class TeamRoles implements Serializable {

	// SERIALIZABLE
	private static final long serialVersionUID = 6239785615108104076L;

	/**
	 * Code and name are set separately, and nothing here keeps them consistent with each other.
	 */
	private int teamRole;// 角色代码
	private String teamRoleName;// 角色名
	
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
