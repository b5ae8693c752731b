/*
 * Extends ResponseData with one GameTeamReg item, which stays null until setItem stores the given
 * reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.GameTeamReg;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGameTeamReg  extends ResponseData implements Serializable {

    
    private GameTeamReg item;

	public GameTeamReg getItem() {
		return item;
	}

	public void setItem(GameTeamReg item) {
		this.item = item;
	}
}
