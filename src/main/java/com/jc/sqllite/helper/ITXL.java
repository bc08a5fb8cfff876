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
     * @param oldtime
     * @return
     */
    int queryTXLCount(String oldtime);

    /**
     * 分页查询通讯录
     * @param pageno
     * @param pagesize
     * @return
     */
    List<TXLBean> queryPageTXL(int pageno, int pagesize);
    /**
     * 分页查询前24通讯录
     * @param pageno
     * @param pagesize
     * @param oldtime
     * @return
     */
    List<TXLBean> queryPageTXL(int pageno, int pagesize, String oldtime);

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
     * @param openid
     */
    void delTXLBean(String openid);

    /**
     * 判断是否是好友通讯录
     * @param openid
     * @return
     */
    boolean isTxlPhone(String openid);
}
