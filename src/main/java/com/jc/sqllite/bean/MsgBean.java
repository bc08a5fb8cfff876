/*
 * Holds one message record as seventeen text values set together by the full constructor, plus
 * changetb, which that constructor never touches and which only setChangetb can fill. Getters and
 * setters read and write the fields directly, with no checks or conversion. The bean is therefore
 * only as consistent as the values its caller passes in.
 */
package com.jc.sqllite.bean;

/**
 * 消息
 */

public class MsgBean {
    /**
     * Every field, changetb included, starts as null here.
     */
    public MsgBean() {
    }

    /**
     * The seventeen String parameters map one-to-one, in order, onto the fields declared below.
     * Because they share one type, a swapped pair such as tp01url and tp02url still compiles and
     * silently stores the wrong value.
     */
    public MsgBean(String systemid, String sfopenid, String sjopenid, String xxmbid, String xxtitle, String tp01url, String tp02url, String tp03url, String fblogourl, String fbmc, String fbsj, String xxzt, String viewsjopenid, String sjfwbh, String sjywparam, String delhqajaxfwbh, String ctime) {
        this.systemid = systemid;
        this.sfopenid = sfopenid;
        this.sjopenid = sjopenid;
        this.xxmbid = xxmbid;
        this.xxtitle = xxtitle;
        this.tp01url = tp01url;
        this.tp02url = tp02url;
        this.tp03url = tp03url;
        this.fblogourl = fblogourl;
        this.fbmc = fbmc;
        this.fbsj = fbsj;
        this.xxzt = xxzt;
        this.viewsjopenid = viewsjopenid;
        this.sjfwbh = sjfwbh;
        this.sjywparam = sjywparam;
        this.delhqajaxfwbh = delhqajaxfwbh;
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
     * 消息标识
     */
    private String xxmbid;
    /**
     * 消息主标题
     */
    private String xxtitle;
    /**
     * 图片01地址
     */
    private String tp01url;
    /**
     * 图片02地址
     */
    private String tp02url;
    /**
     * 图片03地址
     */
    private String tp03url;
    /**
     * 发布LOGO地址
     */
    private String fblogourl;
    /**
     * 发布名称
     */
    private String fbmc;
    /**
     * 发布时间
     */
    private String fbsj;
    /**
     * 消息状态
     */
    private String xxzt;
    /**
     * 实际view服务sjopenid
     */
    private String viewsjopenid;
    /**
     * 所属view服务编号
     */
    private String sjfwbh;
    /**
     * 所属view服务业务参数
     */
    private String sjywparam;
    /**
     * 删除查询接口服务编号
     */
    private String delhqajaxfwbh;
    /**
     * sqlite保存的时间
     */
    private String ctime;

    /**
     * Neither constructor assigns this field, so it stays null unless setChangetb is called.
     */
    private String changetb;

    public String getSystemid() {
        return systemid;
    }

    /**
     * systemid is not checked for null or uniqueness here; any value, including one another bean
     * already holds, is accepted.
     */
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

    public String getXxmbid() {
        return xxmbid;
    }

    public void setXxmbid(String xxmbid) {
        this.xxmbid = xxmbid;
    }

    public String getXxtitle() {
        return xxtitle;
    }

    public void setXxtitle(String xxtitle) {
        this.xxtitle = xxtitle;
    }

    /**
     * The three picture URLs are independent fields; any of them may be null, and nothing here
     * requires them to be filled in order.
     */
    public String getTp01url() {
        return tp01url;
    }

    public void setTp01url(String tp01url) {
        this.tp01url = tp01url;
    }

    public String getTp02url() {
        return tp02url;
    }

    public void setTp02url(String tp02url) {
        this.tp02url = tp02url;
    }

    public String getTp03url() {
        return tp03url;
    }

    public void setTp03url(String tp03url) {
        this.tp03url = tp03url;
    }

    public String getFblogourl() {
        return fblogourl;
    }

    public void setFblogourl(String fblogourl) {
        this.fblogourl = fblogourl;
    }

    public String getFbmc() {
        return fbmc;
    }

    public void setFbmc(String fbmc) {
        this.fbmc = fbmc;
    }

    /**
     * fbsj is held as text with no format check, so whatever time representation the caller
     * chooses is stored unchanged.
     */
    public String getFbsj() {
        return fbsj;
    }

    public void setFbsj(String fbsj) {
        this.fbsj = fbsj;
    }

    public String getXxzt() {
        return xxzt;
    }

    public void setXxzt(String xxzt) {
        this.xxzt = xxzt;
    }

    public String getViewsjopenid() {
        return viewsjopenid;
    }

    public void setViewsjopenid(String viewsjopenid) {
        this.viewsjopenid = viewsjopenid;
    }

    public String getSjfwbh() {
        return sjfwbh;
    }

    public void setSjfwbh(String sjfwbh) {
        this.sjfwbh = sjfwbh;
    }

    public String getSjywparam() {
        return sjywparam;
    }

    public void setSjywparam(String sjywparam) {
        this.sjywparam = sjywparam;
    }

    public String getDelhqajaxfwbh() {
        return delhqajaxfwbh;
    }

    public void setDelhqajaxfwbh(String delhqajaxfwbh) {
        this.delhqajaxfwbh = delhqajaxfwbh;
    }

    /**
     * ctime, like fbsj, is plain text; this bean never sets it itself, so it holds a value only if
     * the constructor or setCtime supplies one.
     */
    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * Returns null for a bean built by the full constructor until setChangetb has been called.
     */
    public String getChangetb() {
        return changetb;
    }

    public void setChangetb(String changetb) {
        this.changetb = changetb;
    }
}
