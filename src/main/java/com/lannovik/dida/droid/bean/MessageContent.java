/*
 * Splits a message body into a template string and a MessageContentArgs object that holds the
 * values to put into it; it is serializable and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 消息主体: 模板与参数
 */
public class MessageContent implements Serializable {

    private static final long serialVersionUID = 428632251496945504L;

    private String template;
    private MessageContentArgs args;

    public String getTemplate() {
        return template;
    }

    public MessageContentArgs getArgs() {
        return args;
    }
}
