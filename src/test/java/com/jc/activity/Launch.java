package com.jc.activity;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from its launcher screen against the stand-in, as a first launch: taps 同意 on
 * the privacy dialog and follows each screen the app opens until it rests on the login screen.
 * Outside the default test run: mvn -B test -Dtest=Launch
 */
public class Launch extends com.jc.AppTest {

    @Test
    public void launch() throws ClassNotFoundException {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: SplashActivity");
        // Accepting the privacy dialog sends the splash on to its next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
        while (!(screen instanceof LoginActivity)) {
            Activity from = screen;
            Intent[] next = new Intent[1];
            // The one-slot array lets the lambda hand back the intent, which the poll consumes.
            waitFor("next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
            // The next class comes from the started intent, so any chain of screens is followed
            // without being listed.
            Class<? extends Activity> page = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(page, next[0]).setup().get();
            System.out.println("screen: " + page.getSimpleName());
        }
        // After 3 s of idle time the login screen must have started nothing further.
        idleFor(3000);
        assertNull(shadowOf(screen).getNextStartedActivity());
        System.out.println("stand-in: " + server.baseUrl());
    }
}
