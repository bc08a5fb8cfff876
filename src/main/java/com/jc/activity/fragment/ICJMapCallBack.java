/*
 * Callback for one of three outcomes: two result maps, an error message, or an exception.
 */
package com.jc.activity.fragment;

import java.util.Map;

public interface ICJMapCallBack {
    public void successmapcallback(Map<String, String> map1,Map<String, String> map2);
    public void ywexceptioncallback(String msg);
    public void conexceptioncallback(Exception e);
}
