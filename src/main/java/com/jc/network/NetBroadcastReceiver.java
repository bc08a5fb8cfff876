/*
 * Turns each connectivity broadcast into a status string from NetUtil.getNetStatus, stores it in
 * the shared AppCache.NETWORK_STATUS field, then passes it to the monitor given to
 * setStatusMonitor.
 */
package com.jc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jc.app.AppCache;

/**
 * Connectivity broadcasts: each one refreshes AppCache.NETWORK_STATUS and tells the monitor.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetStatusMonitor netStatusMonitor;

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = NetUtil.getNetStatus(context);
        AppCache.NETWORK_STATUS = status;
        // Without a monitor the status is still stored, so AppCache stays current.
        if (netStatusMonitor != null) {
            netStatusMonitor.onNetChange(status);
        }
    }

    public void setStatusMonitor(NetStatusMonitor netStatusMonitor) {
        this.netStatusMonitor = netStatusMonitor;
    }

    public interface NetStatusMonitor {
        void onNetChange(String netStatus);
    }
}
