package com.jc.sqllite.helper;

import com.jc.sqllite.bean.SFBean;

import java.util.List;

/**
 * 收发表 公共方法接口
 */
public interface ISF {

    /**
     * 添加或者 异步操作
     * @param sfBean
     */
    void addOrUpdateSF(SFBean sfBean);

    /**
     * 查询所有  异步操作
     * @return
     */
    List<SFBean> querySFAll();

    /**
     * 更新收发表
     * @param sfid
     * @param logourl
     */
    void upSFLogourl(String sfid, String logourl);
}
