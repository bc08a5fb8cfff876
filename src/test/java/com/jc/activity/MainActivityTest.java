/*
 * Drives MainActivity startup under Robolectric: loading the module list and skipping it when
 * loaded within the day, waiting while offline, and choosing the login or index screen from the
 * stored session. waitForStarted, inherited from com.jc.AppTest, returns the intent of the screen
 * started next. Session cases first log in through LoginActivity with loginOnce. The renewal case
 * edits the server's private session table by reflection while holding the lock on its state
 * object.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.jc.app.AppCache;
import com.jc.sqllite.bean.CjMapBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

public class MainActivityTest extends com.jc.AppTest {

    /** B1-B3: the module list is loaded, then without a stored session the login screen opens. */
    @Test
    public void firstStartLoadsModulesThenOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStarted(main, LoginActivity.class);
        assertEquals(3, AppCache.getMKList().size());
        // The stored nav prefix is the server's base URL plus "/nav".
        assertEquals(server.baseUrl() + "/nav", AppCache.getCjMapItem("httpnavqz").getVal());
        // mkloadtime is stamped within the last minute, so the next start counts the list as
        // fresh.
        assertTrue(System.currentTimeMillis() - Long.parseLong(AppCache.getCjMapItem("mkloadtime").getVal()) < 60000);
        assertTrue(main.isFinishing());
        assertEquals(View.GONE, main.findViewById(R.id.tv_info).getVisibility());
    }

    /** B1: the 加载中 animation ends with the screen it runs on. */
    @Test
    public void loadingAnimationEndsWithTheScreen() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitForStarted(c.get(), LoginActivity.class);
        // After destroy, the label is sampled 600 ms in and again one second later; equal texts
        // mean the animation has stopped updating it.
        c.pause().stop().destroy();
        TextView info = c.get().findViewById(R.id.tv_info);
        idleFor(600);
        String text = info.getText().toString();
        idleFor(1000);
        assertEquals(text, info.getText().toString());
    }

    /** B2: a module list younger than a day is not loaded again. */
    @Test
    public void recentModuleListIsNotReloaded() {
        initapp();
        // An mkloadtime one hour old is within a day, so the module list is not fetched and stays
        // at 0 entries.
        AppCache.addorupdateCjMapitem(new CjMapBean("mkloadtime", "" + (System.currentTimeMillis() - 3600000), "1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStarted(main, LoginActivity.class);
        assertEquals(0, AppCache.getMKList().size());
    }

    /** B1 offline: the bar shows and nothing loads until the network returns. */
    @Test
    public void offlineStartWaitsForNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline at startup.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.network_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_info).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Restoring Wi-Fi alone starts nothing; sending the connectivity broadcast is what lets
        // loading go on.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForStarted(main, LoginActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.network_ll).getVisibility());
        assertEquals(3, AppCache.getMKList().size());
    }

    /** B3: a live session opens the main screen, one the server no longer knows opens login. */
    @Test
    public void storedSessionIsChecked() {
        loginOnce();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toIndex = waitForStarted(main, IndexActivity.class);
        assertEquals("MainActivity", toIndex.getStringExtra("fromactivity"));

        // Resetting the server drops its sessions, so the stored sessionid is rejected and login
        // opens.
        server.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStarted(main, LoginActivity.class);
    }

    /** B3: a session older than a day is renewed (VFLAG "2"), and the new one is stored. */
    @Test
    public void oldSessionIsRenewedAndStored() throws Exception {
        loginOnce();
        String before = AppCache.getCjMapItem("sessionid").getVal();
        Object state = field(server, "state");
        // Locks the same state object the server uses, then backdates ctime by 25 hours, one hour
        // past a day, so startup has to renew the session.
        synchronized (state) {
            Map<String, Map<String, String>> sessions = (Map<String, Map<String, String>>) field(state, "sessions");
            sessions.get(before).put("ctime", "" + (System.currentTimeMillis() - 25 * 3600000L));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStarted(main, IndexActivity.class);
        String after = AppCache.getCjMapItem("sessionid").getVal();
        // The renewed id replaces the old one in AppCache and is known to the server.
        assertNotEquals(before, after);
        assertTrue(((Map<?, ?>) field(field(server, "state"), "sessions")).containsKey(after));
    }

    /**
     * Leaves a sessionid and the login history in AppCache for the test that follows.
     */
    private static void loginOnce() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginThroughScreen(login, LOGINID, PHONE);
    }

    /**
     * getDeclaredField only looks at the object's own class, not its superclasses.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
