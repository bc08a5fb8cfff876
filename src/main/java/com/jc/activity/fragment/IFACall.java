package com.jc.activity.fragment;

import java.util.Map;

/**
 * Implemented by the host activity so fragments can open other fragments and add or remove
 * shortcut icons.
 */
public interface IFACall {

    /**
     * 供子类调用加载另一个fragment
     * @param fromopentype
     * @param fromid
     * @param opentype
     * @param targetid
     */
    public void openFragment(String fromopentype, String fromid, String opentype,String targetid, Map<String,String> param, String anim);

    /**
     * 添加快捷图标
     * @param destTag
     * @param sjname
     * @param sjicon
     */
    public void addFastSjIcon(String destTag,String sjname,String sjicon);
    /**
     * 删除快捷图标
     * @param destTag
     */
    public void delFastSjIcon(String destTag);
}
