package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push message: the parts of a push the app reads.
 */
public class UMessage {

    /** The app's own payload (JSON text for this app). */
    public String custom;
    public String title;
    public String text;
    public String ticker;

    public UMessage() {
    }

    public UMessage(String custom) {
        this.custom = custom;
    }
}
