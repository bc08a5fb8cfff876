package com.jc.sqllite.helper;

import com.jc.sqllite.bean.SJBean;

import java.util.List;

/**
 * 收集表
 */
public interface ISJ {

    /**
     * 添加收集表列表  同步操作
     * @param sjList
     */
    void addOrUpdateSJList(List<SJBean> sjList);

    /**
     * 查询获取指定
     * @param openid
     * @param sjopenid
     * @return
     */
    SJBean getSJBean(String openid, String sjopenid);

    /**
     * 查询收集项目列表数量
     * @param openid
     * @return
     */
    int querySJCount(String openid);

    /**
     * 查询订阅其他收集项目数量
     * @param openid
     * @return
     */
    int queryGZSJCount(String openid);

    /**
     * 分页查询收集项目列表
     * @param openid
     * @param pageSize
     * @param page
     * @return
     */
    List<SJBean> queryPageSJ(String openid, int pageSize, int page);

    /**
     * 分页查询订阅其他收集项目列表
     * @param openid
     * @param pageSize
     * @param page
     * @return
     */
    List<SJBean> queryPageGZSJ(String openid, int pageSize, int page);

    /**
     * 查询订阅其他收集项目所有
     * @param openid
     * @return
     */
    List<SJBean> queryAllGZSJ(String openid);

    /**
     * 删除所有数据
     */
    void delAllSJ();

    /**
     * 删除指定收集项目
     * @param sjopenid
     */
    void delSJ(String sjopenid);
}
