/*
 * Holds one contact record as seven text values with plain getters and setters and no derived
 * state. The full constructor sets all seven, while the empty one leaves them null.
 */
package com.jc.sqllite.bean;

/**
 * 通讯录信息
 */
public class TXLBean {
    public TXLBean() {
    }

    /**
     * Parameters are copied in declared order; sfopenid and hysfopenid are both Strings, so
     * swapping them compiles and silently reverses the pair.
     */
    public TXLBean(String systemid, String sfopenid, String hyphone, String hync, String hysfopenid, String hytxlogourl, String ctime) {
        this.systemid = systemid;
        this.sfopenid = sfopenid;
        this.hyphone = hyphone;
        this.hync = hync;
        this.hysfopenid = hysfopenid;
        this.hytxlogourl = hytxlogourl;
        this.ctime = ctime;
    }

    /**
     * 唯一id
     */
    private String systemid;
    /**
     * 本方openid
     */
    private String sfopenid;
    /**
     * 好友手机号
     */
    private String hyphone;
    /**
     * 好友昵称
     */
    private String hync;
    /**
     * 好友openid
     */
    private String hysfopenid;
    /**
     * 好友头像url
     */
    private String hytxlogourl;
    /**
     * sqlite保存时间
     */
    private String ctime;

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public String getSfopenid() {
        return sfopenid;
    }

    public void setSfopenid(String sfopenid) {
        this.sfopenid = sfopenid;
    }

    public String getHyphone() {
        return hyphone;
    }

    /**
     * hyphone is stored as given, with no trimming or format check, so the same number written two
     * ways counts as two different values here.
     */
    public void setHyphone(String hyphone) {
        this.hyphone = hyphone;
    }

    public String getHync() {
        return hync;
    }

    public void setHync(String hync) {
        this.hync = hync;
    }

    public String getHysfopenid() {
        return hysfopenid;
    }

    public void setHysfopenid(String hysfopenid) {
        this.hysfopenid = hysfopenid;
    }

    public String getHytxlogourl() {
        return hytxlogourl;
    }

    public void setHytxlogourl(String hytxlogourl) {
        this.hytxlogourl = hytxlogourl;
    }

    public String getCtime() {
        return ctime;
    }

    /**
     * ctime is plain text that nothing in this bean fills automatically.
     */
    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
}
