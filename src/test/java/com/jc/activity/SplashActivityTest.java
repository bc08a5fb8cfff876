/*
 * Checks SplashActivity's first-launch privacy dialog and its delayed hand-over to MainActivity.
 * The FIRST_START flag in the NB_FIRST_START preferences decides which of the two paths a launch
 * takes.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class SplashActivityTest extends com.jc.AppTest {

    @Test
    public void firstLaunchShowsPrivacyDialogAndAgreeOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a first launch the dialog is already up when setup returns.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("《用户协议》", ((TextView) dialog.findViewById(R.id.YongHu)).getText().toString());
        assertEquals("《隐私政策》", ((TextView) dialog.findViewById(R.id.YinSi)).getText().toString());

        dialog.findViewById(R.id.but_ok).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Agreeing stores FIRST_START as false, which sends later launches down the delayed path.
        assertFalse(prefs().getBoolean("FIRST_START", true));
    }

    @Test
    public void returnFinishesWithoutStoring() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_return).performClick();
        assertTrue(splash.isFinishing());
        // Returning leaves the flag at its default of true, so the dialog is due again on the next
        // launch.
        assertTrue(prefs().getBoolean("FIRST_START", true));
    }

    @Test
    public void laterLaunchShowsMainLayoutThenOpensMainAfterTwoSeconds() {
        // commit() writes synchronously, so the flag is in place before the activity reads it.
        prefs().edit().putBoolean("FIRST_START", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.tv_info));
        // Advancing the main looper 1900 ms, then 200 ms more, pins the hand-over between those
        // points: nothing at 1.9 s, MainActivity by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the preferences file the activity uses by the same name, so the tests can both preset
     * and read the flag.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("NB_FIRST_START", Context.MODE_PRIVATE);
    }
}
