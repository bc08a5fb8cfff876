package com.jc.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.jc.app.CjDic;

/**
 * 网络状态工具
 */
public class NetUtil {

    /**
     * Returns the CjDic.NetWork constants themselves ("1" none, "2" mobile, "3" wifi), since
     * BaseActivity compares the result with ==. A connection of any other type counts as mobile.
     */
    public static String getNetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as none.
        if (info == null || !info.isConnected()) {
            return CjDic.NetWork.NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return CjDic.NetWork.NETWORK_WIFI;
        }
        return CjDic.NetWork.NETWORK_MOBILE;
    }

    /**
     * 打开系统网络设置
     */
    public static void resetnetwork(Context context) {
        // This returns at once. A change the user makes there arrives later as a connectivity
        // broadcast, not here.
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
