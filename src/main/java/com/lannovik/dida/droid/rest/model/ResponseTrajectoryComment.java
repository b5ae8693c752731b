/*
 * Wraps one TrajectorComment payload on top of ResponseData, held by reference through setItem and
 * getItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.TrajectorComment;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

/**
 * </p> 描述：发送评论
 * <p>
 */
public class ResponseTrajectoryComment extends ResponseData implements Serializable {

    /**
     * Pinned so serialized replies keep one stream identity across edits.
     */
    private static final long serialVersionUID = 6543739636123805056L;
    private TrajectorComment item;

    public TrajectorComment getItem() {
        return item;
    }

    public void setItem(TrajectorComment item) {
        this.item = item;
    }

}
