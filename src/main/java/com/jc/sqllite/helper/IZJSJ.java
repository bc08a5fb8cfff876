package com.jc.sqllite.helper;

import com.jc.sqllite.bean.ZJSJBean;

import java.util.List;

/**
 * 早交收据表 公共方法接口
 */
public interface IZJSJ {

    /**
     * 添加或者早交收据列表
     * @param zjsjbeans
     */
    void addorUpdateZJSJList(List<ZJSJBean> zjsjbeans);

    /**
     * 添加或者早交收据
     * @param zjsjbean
     */
    void addorUpdateZJSJ(ZJSJBean zjsjbean);

    /**
     * 或去待确认 早交收据数量
     * @return
     */
    int queryZJSJCount();

    /**
     * 分页查询早交收据
     * @param pageSize
     * @param page
     * @return
     */
    List<ZJSJBean> queryPageZJSJ(int pageSize, int page);

    /**
     * 获取早交收据
     * @param sjopenid
     * @return
     */
    ZJSJBean getzjsjbean(String sjopenid);

    /**
     * 删除已确认早交收据
     */
    void delZJSJ();

    /**
     * 更新早交收据表
     * @param openid
     */
    void upzjsjtb(String openid);

    /**
     * 获取未同步的早交收据 进行确认
     * @return
     */
    List<ZJSJBean> getwtbzjsjlist();
}
