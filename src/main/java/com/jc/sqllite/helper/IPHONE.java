package com.jc.sqllite.helper;

import com.jc.sqllite.bean.Contracts;

import java.util.List;

/**
 * 联系表 公共方法接口
 */
public interface IPHONE {
    /**
     * 添加联系表
     * @param contractsList
     */
    void addOrUpdateContractList(List<Contracts> contractsList);

    /**
     * 查询联系人列表
     * @return
     */
    List<Contracts> queryContractList();
}
