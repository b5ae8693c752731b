/*
 * Wraps a team's roster as a list of MatchTeamPlayer, which is null if never filled.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 参赛队伍的队员名单
 */
public class MatchTeamMember {

    private List<MatchTeamPlayer> players;

    public List<MatchTeamPlayer> getPlayers() {
        return players;
    }
}
