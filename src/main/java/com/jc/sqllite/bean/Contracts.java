/*
 * Holds one phone-book contact, with its id, nickname and phone number set once by the constructor
 * and only read through getters, as there are no setters.
 */
package com.jc.sqllite.bean;

/**
 * 手机通讯录联系人
 */
public class Contracts {
    /**
     * The three String arguments follow declaration order.
     */
    public Contracts(String id, String nc, String phone) {
        this.id = id;
        this.nc = nc;
        this.phone = phone;
    }

    /**
     * 联系人ID
     */
    private String id;
    /**
     * 昵称
     */
    private String nc;
    /**
     * 手机号
     */
    private String phone;

    public String getId() {
        return id;
    }

    public String getNc() {
        return nc;
    }

    public String getPhone() {
        return phone;
    }
}
