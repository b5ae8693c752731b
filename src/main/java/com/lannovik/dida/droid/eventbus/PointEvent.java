/*
 * Event wrapping a Contact, given either in the constructor or through the setter; with the
 * no-argument constructor the contact stays null until set.
 */
package com.lannovik.dida.droid.eventbus;

import com.lannovik.dida.droid.bean.Contact;

/**
 * 汗水（积分）变化后发出，带上更新后的个人资料，接收方从中读取积分。
 */
public class PointEvent {

    private Contact contact;

    public PointEvent() {
    }

    public PointEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
