package com.jc.sqllite.helper;

import com.jc.sqllite.bean.YQBean;

import java.util.List;

/**
 * 预请项目表 公共方法接口
 */
public interface IYQ {
    /**
     * 添加或者更新预请表
     * @param yqBeanList
     */
    void addOrUpdateYQList(List<YQBean> yqBeanList);

    /**
     * 查询预情数量
     * @return
     */
    int queryYQcount();

    /**
     * 查询待确认预情数量
     * @return
     */
    int queryYQNotSureNum();

    /**
     * 分页查询预情
     * @param pageSize
     * @param page
     * @return
     */
    List<YQBean> queryPageYQ(int pageSize, int page);

    /**
     * 查询预情表
     * @param yqid
     * @return
     */
    YQBean getYQBean(String yqid);

    /**
     * 查询未确认的预请表
     * @return
     */
    List<YQBean> queryYQnochangetb();

    /**
     * 更新预请状态
     * @param yqid
     * @param yqzt
     */
    void updateYQZT(String yqid, String yqzt);
    /**
     * 更新预请表更新时间
     * @param yqid
     */
    void updateYQTB(String yqid);
    /**
     * 删除已确认的预请项目
     */
    void delUserYQ();
    /**
     * 删除未确认且更新时间没修改的预情
     */
    void delNoUseYQ();
}
