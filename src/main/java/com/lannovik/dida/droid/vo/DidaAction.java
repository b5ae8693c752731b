/*
 * A plain value holder with a getter and setter for each of three fields and no other logic;
 * fields that are never set stay 0.
 */
package com.lannovik.dida.droid.vo;

import java.io.Serializable;

/**
 * Target of a rich link in notification and timeline texts. The adapters write it as JSON into an
 * anchor's href, and widget/DidaUriSpan reads it back on a tap and opens the matching screen.
 * type: 0 user, 1 team, 2 game (category picks the game screen), 3 gym, 5 order, 7 club;
 * id is the target's id.
 */
public class DidaAction implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable across builds as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int type;
    /**
     * id is a long, so ids beyond the int range are kept intact.
     */
    private long id;
    private int category;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
