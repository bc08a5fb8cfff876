/*
 * Holds one record of eleven text values. They are filled either all at once by the constructor,
 * in its declared order, or one at a time through setters after the empty constructor. Unlike the
 * message, invitation and recent-visit beans it has no changetb field, and no method derives or
 * checks any value.
 */
package com.jc.sqllite.bean;

/**
 * 数据表-实际
 */
public class SJBean {
    /**
     * Leaves all eleven fields null.
     */
    public SJBean() {
    }

    /**
     * The eleven String arguments are copied in order; since every one is a String, passing xxzt
     * and bhzt swapped, for example, still compiles.
     */
    public SJBean(String systemid, String sfopenid, String sjopenid, String sjappmc, String sjlogourl, String visttime, String gzzt, String xxzt, String bhzt, String txlzt, String yqbsf) {
        this.systemid = systemid;
        this.sfopenid = sfopenid;
        this.sjopenid = sjopenid;
        this.sjappmc = sjappmc;
        this.sjlogourl = sjlogourl;
        this.visttime = visttime;
        this.gzzt = gzzt;
        this.xxzt = xxzt;
        this.bhzt = bhzt;
        this.txlzt = txlzt;
        this.yqbsf = yqbsf;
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
     * 访问时间
     */
    private String visttime;
    /**
     * 关注状态
     */
    private String gzzt;
    /**
     * 消息状态
     */
    private String xxzt;
    /**
     * 绑定状态
     */
    private String bhzt;
    /**
     * 通讯录状态
     */
    private String txlzt;
    /**
     * 邀请被邀方
     */
    private String yqbsf;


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

    public String getVisttime() {
        return visttime;
    }

    /**
     * visttime is kept as text and never parsed, so the caller decides its format.
     */
    public void setVisttime(String visttime) {
        this.visttime = visttime;
    }

    /**
     * The status fields gzzt, xxzt, bhzt and txlzt take any string, null included; no allowed set
     * of values is enforced here.
     */
    public String getGzzt() {
        return gzzt;
    }

    public void setGzzt(String gzzt) {
        this.gzzt = gzzt;
    }

    public String getXxzt() {
        return xxzt;
    }

    public void setXxzt(String xxzt) {
        this.xxzt = xxzt;
    }

    public String getBhzt() {
        return bhzt;
    }

    public void setBhzt(String bhzt) {
        this.bhzt = bhzt;
    }

    public String getTxlzt() {
        return txlzt;
    }

    public void setTxlzt(String txlzt) {
        this.txlzt = txlzt;
    }

    public String getYqbsf() {
        return yqbsf;
    }

    public void setYqbsf(String yqbsf) {
        this.yqbsf = yqbsf;
    }
}
