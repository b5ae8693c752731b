/*
 * Base class for response data, holding only the error flag; subclasses such as Result add the
 * payload and inherit this flag.
 */
package com.lannovik.dida.droid.rest;

import java.io.Serializable;

/**
 * 所有接口返回数据的基类. 服务端在 2xx 的返回里带 "error":true 时, RxSubscriber 把它当作失败处理.
 */
public class ResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * JSON 字段 "error", 缺省为 false.
     */
    private boolean error;

    public ResponseData() {
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
