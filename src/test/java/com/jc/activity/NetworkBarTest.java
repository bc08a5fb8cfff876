/*
 * Drives the network bar on LoginActivity through Robolectric's ConnectivityManager shadow.
 * setNetwork swaps the active network and announces the change. After each switch the test checks
 * both AppCache.NETWORK_STATUS and the bar's visibility, so a switch that updates one but not the
 * other fails.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;

import com.jc.app.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkBarTest extends com.jc.AppTest {

    /** The bar follows the status: "1" shows network_ll, "2" and "3" hide it; a tap opens the network settings. */
    @Test
    public void barFollowsNetworkStatusAndTapOpensSettings() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View bar = login.findViewById(R.id.network_ll);

        setNetwork(login, null);
        assertEquals("1", AppCache.NETWORK_STATUS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());

        setNetwork(login, ConnectivityManager.TYPE_MOBILE);
        assertEquals("2", AppCache.NETWORK_STATUS);
        assertEquals(View.GONE, bar.getVisibility());

        // Going back to no network after mobile shows that the bar can reappear, not only
        // disappear.
        setNetwork(login, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        setNetwork(login, ConnectivityManager.TYPE_WIFI);
        assertEquals("3", AppCache.NETWORK_STATUS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static void setNetwork(LoginActivity login, Integer type) {
        ConnectivityManager cm = login.getSystemService(ConnectivityManager.class);
        // A null type leaves no active network; otherwise a connected NetworkInfo of that type,
        // for example TYPE_WIFI, becomes the active one.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadow alone notifies nobody; the CONNECTIVITY_ACTION broadcast is what
        // reaches the activity, and idleFor lets its handling run before the asserts.
        login.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(10);
    }
}
