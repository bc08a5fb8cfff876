package com.jc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jc.activity.IndexActivity;
import com.jc.activity.LoginActivity;
import com.jc.activity.R;
import com.jc.app.CjApplication;
import com.jc.http.util.OkhttpUtil;
import com.jc.stub.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one stand-in backend (stubs/) per test sandbox, pointed at through the
 * cj.httpurlqz setting before AppCache loads, and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PostShadow.class)
public abstract class AppTest {
    /** ShadowWebView keeps no record of postUrl; this one does, for every test. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * These hold the last postUrl call; both stay null until one happens.
         */
        public String url;
        public String data;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            this.data = new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** Seeded user A of stubs/data.json. */
    protected static final String LOGINID = "zhangsan";
    protected static final String USERID = "u1001";
    protected static final String PHONE = "13800000001";

    protected static StandIn server;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // server is static and started only once. The property must be set before AppCache first
        // loads in this sandbox.
        if (server == null) {
            server = StandIn.start(0);
            System.setProperty("cj.httpurlqz", server.baseUrl());
        }
    }

    @Before
    public void resetStandIn() {
        // Every test starts from the seed data, whatever earlier tests changed.
        server.reset();
    }

    /**
     * Lets the requests still under way answer before the test ends, so that no reply lands on the
     * next test's main looper (Robolectric drops what is queued on this one).
     */
    @After
    public void drainRequests() throws Exception {
        // This reads OkhttpUtil's private static field by name. Renaming that field makes every
        // test's teardown throw NoSuchFieldException.
        Field client = OkhttpUtil.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
        // It waits at most 5 s, then moves on even if calls are still running.
        long end = System.currentTimeMillis() + 5000;
        while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper, its clock moving as real time does, until the condition holds (network
     * replies arrive on other threads).
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s. Each pass advances the looper clock 20 ms and sleeps 20 real ms,
        // so both clocks move roughly together.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            // The check comes after idling, so replies already posted are handled before the
            // condition is tested.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError, ending the test.
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a moment of real time, so that a request that was wrongly sent could answer. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        // The condition holds only after the deadline, so the looper runs for about 500 ms.
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    /** Waits for a toast with exactly this text. */
    protected static void waitForToast(String text) {
        // Only the latest toast is compared. A matching toast that another one has followed does
        // not count.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What MainActivity does first on every start: the database and the cached type-1 keys. */
    protected static void initapp() {
        ((CjApplication) RuntimeEnvironment.getApplication()).initapp();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStarted(Activity from, Class<?> expected) {
        // The array lets the lambda hand the intent out.
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each start is seen once.
        waitFor("start of " + expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Accepts the update dialog, runs the main looper up to the download's start (never its end),
     * leaves the screen, and returns the download's wake lock.
     */
    protected static PowerManager.WakeLock leaveDuringUpdateDownload(ActivityController<?> screen) {
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tasks run one at a time so the looper stops as soon as the wake lock exists, before the
        // download can go further.
        while (ShadowPowerManager.getLatestWakeLock() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The screen is destroyed first, and settle then runs whatever leaving it set off.
        screen.destroy();
        settle();
        return ShadowPowerManager.getLatestWakeLock();
    }

    /** Logs the seeded user in through the login screen, as a person would, and returns its next intent. */
    protected static Intent loginThroughScreen(LoginActivity login, String loginid, String phone) {
        ((CheckBox) login.findViewById(R.id.passed_protocol_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_et_loginid)).setText(loginid);
        // The earlier code is kept so the wait needs a fresh one, not one sent before in the same
        // test.
        String before = server.lastCode(phone);
        login.findViewById(R.id.login_btn_sendphoneyzm).performClick();
        waitFor("login code", () -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        ((EditText) login.findViewById(R.id.login_et_phoneyzm)).setText(server.lastCode(phone));
        // Login is pressed only once the button's countdown text, ending in 秒, is shown.
        waitFor("countdown", () -> ((android.widget.Button) login.findViewById(R.id.login_btn_sendphoneyzm)).getText().toString().endsWith("秒"));
        login.findViewById(R.id.login_btn_login).performClick();
        return waitForStarted(login, IndexActivity.class);
    }

    /** Logs the seeded user in and brings up the main screen with the intent login gave it. */
    protected static ActivityController<IndexActivity> loginToIndex() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent toIndex = loginThroughScreen(login, LOGINID, PHONE);
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class, toIndex).setup();
        assertNotNull(index.get());
        return index;
    }

    /** Waits until IndexActivity shows a page of this type, and returns it. */
    protected static <T extends Fragment> T shown(IndexActivity index, Class<T> type) {
        // The lambda cannot assign a local variable, so the match is collected in this list.
        List<T> page = new ArrayList<>();
        waitFor(type.getSimpleName() + " shown", () -> {
            for (Fragment f : index.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible()) {
                    // add returns true, which both ends the wait and records the page.
                    return page.add(type.cast(f));
                }
            }
            return false;
        });
        return page.get(0);
    }

    /** The laid-out row of the list whose text view textId reads text. */
    protected static View row(AbsListView list, int textId, String text) {
        // Only laid-out children are searched, so rows scrolled off screen are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
