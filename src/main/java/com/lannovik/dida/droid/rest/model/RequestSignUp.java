/*
 * Carries a team's sign-up for a match: its id and name, an int state and the member list. The
 * members are beans from another package, held as one list reference that the getter returns
 * without copying.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.GameTeamMembers;

import java.io.Serializable;
import java.util.List;

/**
 * Body for signing a team up for a match.
 */
public class RequestSignUp implements Serializable {

	private static final long serialVersionUID = 1L;

	private long teamId;

	private String teamName;

	/**
	 * An int with no meaning given here; it defaults to 0 when unset.
	 */
	private int state;

	/**
	 * Java serialization of this object also writes each GameTeamMembers element, so that type
	 * must be serializable as well.
	 */
	private List<GameTeamMembers> gameTeamMembers;

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<GameTeamMembers> getGameTeamMembers() {
		return gameTeamMembers;
	}

	public void setGameTeamMembers(List<GameTeamMembers> gameTeamMembers) {
		this.gameTeamMembers = gameTeamMembers;
	}
}
