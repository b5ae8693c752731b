/*
 * Constants for club operations, member changes, trajectory posts with praise and comments,
 * history and games.
 */
package com.lannovik.dida.droid.eventbus;

public enum ClubActionEvent {
    CREATECLUB, CANCELCLUB, JOINCLUB, QUITCLUB, EDITCLUB, //操作俱乐部
    DELECTMEMBER, REFRESHCLUBMEMBER,
    CREATECLUBTRAJECTOR, DELETETRAJECTOR, ADDPRAISE, DELETEPRAISE,
    COMMENT, DELETETRAJECTORCOMMENT,
    CREATECLUBHISTORY, EDITCLUBHISTORY,
    CREATECLUBGAME
}
