/*
 * Holds a contact's name and phone number. It is mutable and serializable, with a no-argument
 * constructor and a two-value constructor.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 手机通讯录中的一个联系人, 上传给服务器匹配好友
 */
public class PhoneContact implements Serializable {

    private static final long serialVersionUID = -5873668901007636340L;

    private String name;
    private String phone;

    public PhoneContact() {
    }

    /**
     * Neither argument is checked, so a null or blank phone is stored as given.
     */
    public PhoneContact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
