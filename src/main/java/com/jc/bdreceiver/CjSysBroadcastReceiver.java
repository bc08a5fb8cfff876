/*
 * Handles broadcasts with the action "com.jc.system.broadcast": it copies the "bdtype" extra into
 * a new map, adds "sjopenid" and "jsfun" for the refresh-page type, and passes the map to the
 * monitor set through setCjSysBDExeMonitor.
 */
package com.jc.bdreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * @category 系统及时刷新Fragment广播
 */
public class CjSysBroadcastReceiver extends BroadcastReceiver {
    /**
     * 主页面实现消息广播监听
     */
    public interface CjSysBDExeMonitor{
        /**
         * The map always holds "bdtype", plus "sjopenid" and "jsfun" for the refresh-page type; a
         * value is null when its extra was absent.
         */
        void exe(Map<String,String> datamap);
    }
    /**
     * 用户商家信息更新了
     */
    public final static String CJ_SYS_USERSJ_UPDATED = "usersjupdated";
    /**
     * 系统消息更新了
     */
    public final static String CJ_SYS_MSG_UPDATED = "msgupdated";
    /**
     * 通讯录信息更新
     */
    public final static String CJ_SYS_USERTXL_UPDATED = "usertxlupdated";
    /**
     * 商机雷达订单信息更新updated yqupdated
     */
    public final static String CJ_SYS_SJYQ_UPDATED = "yqupdated";
    /**
     * 去登陆页面
     */
    public final static String CJ_SYS_TOLOGINACTIVITY = "tologinactivity";
    /**
     *通知商机列表真实的回调执行方法
     */
    public final static String CJ_SYS_REFRESH_SJPAGE = "appexesjfun";
    /**
     * Stays null until setCjSysBDExeMonitor is called, and broadcasts received before then are
     * dropped.
     */
    private CjSysBDExeMonitor cjsysbdexemonitor;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.jc.system.broadcast")){
            String cjtype = intent.getStringExtra("bdtype");
            Map<String,String> cjsysbdmap = new HashMap<>();
            cjsysbdmap.put("bdtype",cjtype);
            //刷新列表数据
            if(cjtype.equals(CJ_SYS_REFRESH_SJPAGE)){
                // Only the refresh-page type gets these two entries; other types deliver just
                // bdtype.
                cjsysbdmap.put("sjopenid",intent.getStringExtra("sjopenid"));
                cjsysbdmap.put("jsfun",intent.getStringExtra("jsfun"));
            }
            if(cjsysbdexemonitor != null){
                cjsysbdexemonitor.exe(cjsysbdmap);
            }
        }
    }

    /**
     * Replaces any earlier monitor; passing null stops delivery.
     */
    public void setCjSysBDExeMonitor(CjSysBDExeMonitor monitor){
        this.cjsysbdexemonitor = monitor;
    }
}
