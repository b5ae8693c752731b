/*
 * Generic response that adds one item of type T to the inherited error flag; the item stays null
 * until set.
 */
package com.lannovik.dida.droid.rest;

import java.io.Serializable;

/**
 * 只带一个 item 的返回数据, 例如 {"error":false,"item":"..."}.
 */
public class Result<T> extends ResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private T item;

    public Result() {
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
