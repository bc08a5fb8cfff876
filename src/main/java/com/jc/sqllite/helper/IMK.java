package com.jc.sqllite.helper;

import com.jc.sqllite.bean.MKBean;

import java.util.List;

/**
 * 模块表 公共方法接口
 */
public interface IMK {

    /**
     * 添加或者模块列表
     * @param mkList
     */
    void addOrUpdateMKList(List<MKBean> mkList);

    /**
     * 查询模块表 全部
     * @return
     */
    List<MKBean> queryAllMK();
}
