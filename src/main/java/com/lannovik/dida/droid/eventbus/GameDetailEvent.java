/*
 * Constants for game-level, team-player and kick-out actions on a game.
 */
package com.lannovik.dida.droid.eventbus;

public enum GameDetailEvent {
    CREATEGAME,CANCELGAME,JOINGAME,QUITGAME,ALREADYQUITGAME,EDITGAME, //操作主界面
    JOINTEAM, QUITTEAM, READYJOINGAME, CANCELACCEPT,    //队伍球员操作
    KICKGAME    //踢出
}
