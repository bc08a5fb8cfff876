package com.jc.sqllite.helper;

import com.jc.sqllite.bean.CjMapBean;

import java.util.List;

/**
 * 配置表和公共方法接口
 */
public interface ICjMap {
    /**
     * 添加或者更新CjMap
     * @param cjMapBean
     */
    void addOrUpdateCjMap(CjMapBean cjMapBean);

    /**
     * 查询一个配置项目
     * @param key
     * @return
     */
    CjMapBean queryCjMapKey(String key);

    /**
     * 查询配置表所有
     * @return
     */
    List<CjMapBean> queryCjMapAll();

    /**
     * 根据type查询所有
     * @param type
     * @return
     */
    List<CjMapBean> queryCjMapType(String type);

    /**
     * 删除配置表指定type
     * @param type
     */
    void delCjMapType(String type);

    /**
     * 指定type的key
     * @param type
     * @param key
     */
    void delCjMapType(String type, String key);

    /**
     * 删除配置项目
     * @param key
     */
    void delCjMapKey(String key);
}
