package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetGameDetails extends ResponseData implements Serializable {

    private static final long serialVersionUID = -6342833221115913029L;

    private Game              item;

    /**
     * serverTime is kept as a raw string; nothing here parses it or relates it to the Game item.
     */
    private String            serverTime;

    public Game getItem() {
        return item;
    }

    public void setItem(Game item) {
        this.item = item;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
