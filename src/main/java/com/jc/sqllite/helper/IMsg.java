package com.jc.sqllite.helper;

import com.jc.sqllite.bean.MsgBean;

import java.util.List;

/**
 * 消息表 公共方法接口
 */
public interface IMsg {

    /**
     * 添加或者更新消息列表
     * @param msgBeanList
     */
    void addOrUpdateMSGList(List<MsgBean> msgBeanList);

    /**
     * 查询消息数量
     * @return
     */
    int querycount();

    /**
     * 查询未读消息数量
     * @param openid
     * @return
     */
    int queryNoReadMsgCount(String openid);

    /**
     * 查询消息列表
     * @param pageSize
     * @param page
     * @return
     */
    List<MsgBean> queryPageMsg(int pageSize, int page);

    /**
     * 查询未更改为已读的消息
     * @return
     */
    List<MsgBean> queryMSGnochangetb();

    /**
     * 更改指定的消息状态
     * @param xxid
     * @param xxzt
     */
    void updateMsgXXZT(String xxid, String xxzt);
    /**
     * 更改用户的消息状态
     * @param xxid
     */
    void updateMsgTB(String xxid);
    /**
     * 删除消息
     */
    void delMsg();
    /**
     * 删除更新时间没修改的消息
     */
    void delNoUSEMsg();
}
