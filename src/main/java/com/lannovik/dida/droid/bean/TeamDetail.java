/*
 * Groups a game, one team in it, that team's member list and a registration payment id string,
 * each set and read through plain accessors.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

public class TeamDetail  implements Serializable {
    private GameDetail game;
    private GameTeam gameTeam;
    private List<GameTeamMembers> gameTeamMembers;

    private String registrationPayId;

    public String getRegistrationPayId() {
        return registrationPayId;
    }

    public void setRegistrationPayId(String registrationPayId) {
        this.registrationPayId = registrationPayId;
    }

    public GameDetail getGame() {
        return game;
    }

    public void setGame(GameDetail game) {
        this.game = game;
    }

    public GameTeam getGameTeam() {
        return gameTeam;
    }
    public void setGameTeam(GameTeam gameTeam) {
        this.gameTeam = gameTeam;
    }
    public List<GameTeamMembers> getGameTeamMembers() {
        return gameTeamMembers;
    }
    /**
     * Stores the list reference itself, so the caller and this object see the same list, which
     * stays null until set.
     */
    public void setGameTeamMembers(List<GameTeamMembers> gameTeamMembers) {
        this.gameTeamMembers = gameTeamMembers;
    }
}
