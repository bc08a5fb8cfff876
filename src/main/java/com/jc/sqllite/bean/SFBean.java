package com.jc.sqllite.bean;

/**
 * 本机登录过的身份
 */
public class SFBean {
    /**
     * The four String arguments follow declaration order.
     */
    public SFBean(String loginid, String userid, String logourl, String lastlogintime) {
        // Values are kept as given; lastlogintime stays text and is never parsed here.
        this.loginid = loginid;
        this.userid = userid;
        this.logourl = logourl;
        this.lastlogintime = lastlogintime;
    }

    /**
     * 登录账号
     */
    private String loginid;
    /**
     * 用户ID
     */
    private String userid;
    /**
     * 头像地址
     */
    private String logourl;
    /**
     * 最后登录时间
     */
    private String lastlogintime;

    public String getLoginid() {
        return loginid;
    }

    public String getUserid() {
        return userid;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    /**
     * The login field's ArrayAdapter shows, filters and inserts this text.
     */
    @Override
    public String toString() {
        // Changing this text changes what the login field lists, matches while typing, and fills
        // in.
        return loginid;
    }
}
