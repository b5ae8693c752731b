/*
 * Wraps one TrajectorDetail payload on top of ResponseData.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.TrajectorDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseTrajector extends ResponseData implements Serializable{

    /**
     * Pinned so serialized replies stay compatible when the class is edited.
     */
    private static final long serialVersionUID = -2264185628810021788L;
    private TrajectorDetail item;// 轨迹的详细信息实体对象

    /**
     * Only delegates to the ResponseData constructor; item starts out null.
     */
    public ResponseTrajector() {
        super();
    }

    public TrajectorDetail getItem() {
        return item;
    }

    public void setItem(TrajectorDetail item) {
        this.item = item;
    }

}
