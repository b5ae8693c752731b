/*
 * Holds up to eight MessageContentItem slots, time, group, order, team, user, activity, gym and
 * club, as independent Serializable fields. Each accessor pair touches only its own slot, so any
 * subset may be filled while the rest stay null.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 消息主体参数实体类
 */
public class MessageContentArgs implements Serializable {

    /**
     * Fixed serialization id; altering it breaks deserialization of instances written with the
     * previous value.
     */
    private static final long serialVersionUID = -5826169734601199557L;

    private MessageContentItem time;
    private MessageContentItem group;
    private MessageContentItem order;
    private MessageContentItem team;
    private MessageContentItem user;
    private MessageContentItem activity;
    private MessageContentItem gym;
    private MessageContentItem club;

    /**
     * Returns null when no time item was set; every getter here behaves the same way for its own
     * slot.
     */
    public MessageContentItem getTime() {
        return time;
    }

    /**
     * Stores the reference as given, so the caller and this object share the same item, and this
     * holds for every setter here.
     */
    public void setTime(MessageContentItem time) {
        this.time = time;
    }

    public MessageContentItem getGroup() {
        return group;
    }

    public void setGroup(MessageContentItem group) {
        this.group = group;
    }

    public MessageContentItem getOrder() {
        return order;
    }

    public void setOrder(MessageContentItem order) {
        this.order = order;
    }

    public MessageContentItem getTeam() {
        return team;
    }

    public void setTeam(MessageContentItem team) {
        this.team = team;
    }

    public MessageContentItem getUser() {
        return user;
    }

    public void setUser(MessageContentItem user) {
        this.user = user;
    }

    public MessageContentItem getActivity() {
        return activity;
    }

    public void setActivity(MessageContentItem activity) {
        this.activity = activity;
    }

    public MessageContentItem getGym() {
        return gym;
    }

    public void setGym(MessageContentItem gym) {
        this.gym = gym;
    }

    public MessageContentItem getClub() {
        return club;
    }

    public void setClub(MessageContentItem club) {
        this.club = club;
    }
}
