/*
 * Holds one invitation record as eleven constructor-set text values plus changetb, which only
 * setChangetb writes. No method validates, converts or links the fields. Values such as yqzt and
 * ctime are stored exactly as the caller passes them.
 */
package com.jc.sqllite.bean;

/**
 * 邀请
 **/
public class YQBean {

    /**
     * All twelve fields start as null.
     */
    public YQBean() {
    }

    /**
     * The eleven String parameters map in order onto the fields; changetb is not among them, so it
     * remains null after this constructor.
     */
    public YQBean(String systemid, String sfopenid, String sjopenid, String sjappmc, String sjlogourl, String yqlytxt, String qxcode, String fjxx, String yqbsf, String yqzt, String ctime) {
        this.systemid = systemid;
        this.sfopenid = sfopenid;
        this.sjopenid = sjopenid;
        this.sjappmc = sjappmc;
        this.sjlogourl = sjlogourl;
        this.yqlytxt = yqlytxt;
        this.qxcode = qxcode;
        this.fjxx = fjxx;
        this.yqbsf = yqbsf;
        this.yqzt = yqzt;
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
     * 邀请理由
     */
    private String yqlytxt;
    /**
     * 签小程序码
     */
    private String qxcode;
    /**
     * 附加信息
     */
    private String fjxx;
    /**
     * 邀请被邀方
     */
    private String yqbsf;
    /**
     *邀请状态
     */
    private String yqzt;
    /**
     * 此条记录时间
     */
    private String ctime;

    /**
     * Stays null until setChangetb is called, since neither constructor assigns it.
     */
    private String changetb;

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

    public String getYqlytxt() {
        return yqlytxt;
    }

    public void setYqlytxt(String yqlytxt) {
        this.yqlytxt = yqlytxt;
    }

    public String getQxcode() {
        return qxcode;
    }

    /**
     * qxcode is an ordinary String here; this bean does no decoding or length check on it.
     */
    public void setQxcode(String qxcode) {
        this.qxcode = qxcode;
    }

    public String getFjxx() {
        return fjxx;
    }

    public void setFjxx(String fjxx) {
        this.fjxx = fjxx;
    }

    public String getYqbsf() {
        return yqbsf;
    }

    public void setYqbsf(String yqbsf) {
        this.yqbsf = yqbsf;
    }

    public String getYqzt() {
        return yqzt;
    }

    /**
     * yqzt accepts any string, null included; no fixed set of states is checked.
     */
    public void setYqzt(String yqzt) {
        this.yqzt = yqzt;
    }

    public String getCtime() {
        return ctime;
    }

    /**
     * ctime is stored as text without parsing, so its format is whatever the caller supplies.
     */
    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getChangetb() {
        return changetb;
    }

    public void setChangetb(String changetb) {
        this.changetb = changetb;
    }
}
