/*
 * Holds eight text values for one module record and does nothing but store them. A caller either
 * fills it at once through the eight-argument constructor or starts from the empty constructor and
 * sets each value. Every getter hands back exactly what was last stored, with no conversion or
 * defaulting.
 */
package com.jc.sqllite.bean;

/**
 * 模块
 */
public class MKBean {
    /**
     * Leaves every field null, so code that reads a bean built this way must expect null until the
     * matching setter runs.
     */
    public MKBean() {
    }

    /**
     * All eight parameters are String, so the compiler cannot catch two arguments passed in the
     * wrong order; callers must follow the declared order exactly, from mkywid through cjindexnum.
     */
    public MKBean(String mkywid, String mkmc, String viewtype, String cjurl, String sjopenid, String sjviewfwbh, String sjywparam, String cjindexnum) {
        this.mkywid = mkywid;
        this.mkmc = mkmc;
        this.viewtype = viewtype;
        this.cjurl = cjurl;
        this.sjopenid = sjopenid;
        this.sjviewfwbh = sjviewfwbh;
        this.sjywparam = sjywparam;
        this.cjindexnum = cjindexnum;
    }

    /**
     * 模块业务ID
     */
    private String mkywid;
    /**
     * 模块名称
     */
    private String mkmc;
    /**
     * 模块view类型
     */
    private String viewtype;
    /**
     * 首页模块url
     */
    private String cjurl;
    /**
     * 所属公众号
     */
    private String sjopenid;
    /**
     * 所属view服务编号
     */
    private String sjviewfwbh;
    /**
     * 所属view服务业务参数
     */
    private String sjywparam;
    /**
     * 首页模块指示次序号
     */
    private String cjindexnum;

    public String getMkywid() {
        return mkywid;
    }

    /**
     * Setters do no validation: null, empty or repeated values are accepted and simply overwrite
     * the previous one.
     */
    public void setMkywid(String mkywid) {
        this.mkywid = mkywid;
    }

    public String getMkmc() {
        return mkmc;
    }

    public void setMkmc(String mkmc) {
        this.mkmc = mkmc;
    }

    public String getViewtype() {
        return viewtype;
    }

    public void setViewtype(String viewtype) {
        this.viewtype = viewtype;
    }

    public String getCjurl() {
        return cjurl;
    }

    public void setCjurl(String cjurl) {
        this.cjurl = cjurl;
    }

    public String getSjopenid() {
        return sjopenid;
    }

    public void setSjopenid(String sjopenid) {
        this.sjopenid = sjopenid;
    }

    public String getSjviewfwbh() {
        return sjviewfwbh;
    }

    public void setSjviewfwbh(String sjviewfwbh) {
        this.sjviewfwbh = sjviewfwbh;
    }

    public String getSjywparam() {
        return sjywparam;
    }

    public void setSjywparam(String sjywparam) {
        this.sjywparam = sjywparam;
    }

    /**
     * cjindexnum is kept as text, and nothing here checks that it holds digits, so a null or
     * non-numeric value is returned as given.
     */
    public String getCjindexnum() {
        return cjindexnum;
    }

    public void setCjindexnum(String cjindexnum) {
        this.cjindexnum = cjindexnum;
    }
}
