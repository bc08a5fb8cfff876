package com.jc.sqllite.helper;

import com.jc.sqllite.bean.TXLBean;

import java.util.List;

/**
 * 通讯类表 公共方法接口
 */
public interface ITXL {

    /**
     * 添加或者通讯列表
     * @param txlBeanList
     */
    void addOrUpdateTXLList(List<TXLBean> txlBeanList);

    /**
     * 查询通讯录数量
     * @return
     */
    int queryTXLCount();

    /**
     * 查询通讯录数量
     * @param phone
     * @return
     */
    int queryTXLCount(String phone);

    /**
     * 分页查询通讯录
     * @param pageSize
     * @param page
     * @return
     */
    List<TXLBean> queryPageTXL(int pageSize, int page);
    /**
     * 分页查询前24通讯录
     * @param pageSize
     * @param page
     * @param phone
     * @return
     */
    List<TXLBean> queryPageTXL(int pageSize, int page, String phone);

    /**
     * 查询通讯录列表
     * @return
     */
    List<TXLBean> queryTXLList();

    /**
     * 查询前24
     * @return
     */
    List<TXLBean> queryBig24TXLList();

    /**
     * 删除通讯录列表
     */
    void delTXL();

    /**
     * 删除通讯录好友
     * @param systemid
     */
    void delTXLBean(String systemid);

    /**
     * 判断是否是好友通讯录
     * @param phone
     * @return
     */
    boolean isTxlPhone(String phone);
}
