/*
 * Holds one entry of five text values, including the last-visit time lvisttime, plus changetb,
 * which the five-argument constructor leaves null. Every accessor reads or writes its field
 * directly, with no checks.
 */
package com.jc.sqllite.bean;

/**
 * 最近访问的点击列表.
 */
public class ZJSJBean {
    public ZJSJBean() {
    }

    /**
     * The arguments are copied in order; all five are Strings, so mis-ordered arguments still
     * compile.
     */
    public ZJSJBean(String sfopenid, String sjopenid, String sjappmc, String sjlogourl, String lvisttime) {
        this.sfopenid = sfopenid;
        this.sjopenid = sjopenid;
        this.sjappmc = sjappmc;
        this.sjlogourl = sjlogourl;
        this.lvisttime = lvisttime;
    }

    /**
     * 本方openid
     */
    private String sfopenid;
    /**
     * 所属公众号
     */
    private String sjopenid;
    /**
     * 实际应用名称
     */
    private String sjappmc;
    /**
     * 实际应用logo地址
     */
    private String sjlogourl;
    /**
     * 最后访问时间
     */
    private String lvisttime;

    private String changetb;

    public String getSfopenid() {
        return sfopenid;
    }

    public void setSfopenid(String sfopenid) {
        this.sfopenid = sfopenid;
    }

    public String getSjopenid() {
        return sjopenid;
    }

    public void setSjopenid(String sjopenid) {
        this.sjopenid = sjopenid;
    }

    public String getSjappmc() {
        return sjappmc;
    }

    public void setSjappmc(String sjappmc) {
        this.sjappmc = sjappmc;
    }

    public String getSjlogourl() {
        return sjlogourl;
    }

    public void setSjlogourl(String sjlogourl) {
        this.sjlogourl = sjlogourl;
    }

    public String getLvisttime() {
        return lvisttime;
    }

    /**
     * lvisttime is stored as text without parsing; the bean never compares or updates it by
     * itself.
     */
    public void setLvisttime(String lvisttime) {
        this.lvisttime = lvisttime;
    }

    public String getChangetb() {
        return changetb;
    }

    /**
     * This setter is the only way changetb gets a value.
     */
    public void setChangetb(String changetb) {
        this.changetb = changetb;
    }
}
