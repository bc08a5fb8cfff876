package com.jc.sqllite.bean;

/**
 * 常见标识(键值)
 */
public class CjMapBean {
    /**
     * Arguments follow declaration order. type is one of the CjDic codes: "1" system, "2" user,
     * "3" merchant JS store, "4" merchant local store.
     */
    public CjMapBean(String keyu, String val, String type) {
        // There are no setters, so the key, value and type are fixed once built; a change means a
        // new bean.
        this.keyu = keyu;
        this.val = val;
        this.type = type;
    }

    /**
     * 键
     */
    private String keyu;
    /**
     * 值
     */
    private String val;
    /**
     * 类型
     */
    private String type;

    public String getKeyu() {
        return keyu;
    }

    public String getVal() {
        return val;
    }

    public String getType() {
        return type;
    }
}
