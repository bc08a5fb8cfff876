/*
 * Checks that the user agreement and privacy pages, whether opened from the splash dialog or from
 * the linked text on the login screen, POST to the test server's page paths and that leaving them
 * only finishes the page. open turns each recorded start intent into a real activity and reads the
 * POST captured by AppTest's WebView shadow. assertFinishedOnly then checks that leaving a page
 * launched nothing else.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;


public class AgreementPagesTest extends com.jc.AppTest {

    /** A2/G1: from the splash dialog each page posts to the stand-in; its return only finishes, the dialog stays. */
    @Test
    public void pagesFromSplashDialogPostAndReturnToDialog() {
        // setup runs create, start and resume, so the dialog is already showing when it is read
        // back.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.YongHu).performClick();
        // Robolectric only records the start; the recorded intent is built into a real activity
        // here.
        ProtocolActivity protocol = open(ProtocolActivity.class, shadowOf(splash).getNextStartedActivity(), "/yhxyindex");
        protocol.findViewById(R.id.user_iv_back).performClick();
        assertFinishedOnly(protocol);

        dialog.findViewById(R.id.YinSi).performClick();
        PrivacyActivity privacy = open(PrivacyActivity.class, shadowOf(splash).getNextStartedActivity(), "/ystkindex");
        // The back key is handed straight to onKeyDown instead of going through the window.
        privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFinishedOnly(privacy);

        // Coming back from both pages neither dismisses the dialog nor finishes the splash screen.
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
    }

    /** L1/G1: the links of the login text open the pages; a right swipe finishes back to login. */
    @Test
    public void pagesFromLoginTextOpenAndSwipeBack() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView text = login.findViewById(R.id.protocol_textview);
        assertEquals("已阅读并同意《用户协议》与《隐私政策》", text.getText().toString());
        // Spans come back in text order: index 0 is the first link and index 1 the second, so the
        // privacy page is opened first here.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[1].onClick(text);
        PrivacyActivity privacy = open(PrivacyActivity.class, shadowOf(login).getNextStartedActivity(), "/ystkindex");
        links[0].onClick(text);
        ProtocolActivity protocol = open(ProtocolActivity.class, shadowOf(login).getNextStartedActivity(), "/yhxyindex");

        // The swipe is sent to the protocol page's root layout but to the privacy page's WebView;
        // each must finish its page.
        swipeRight(protocol.findViewById(R.id.user_ll));
        assertFinishedOnly(protocol);
        swipeRight(privacy.findViewById(R.id.user_sjpage_webview));
        assertFinishedOnly(privacy);
        assertFalse(login.isFinishing());
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent, String path) {
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // Shadow.extract yields a PostShadow because AppTest registers it for every WebView.
        PostShadow web = Shadow.extract(activity.findViewById(R.id.user_sjpage_webview));
        assertEquals(server.baseUrl() + path, web.url);
        // Both entry points send the same form body.
        assertEquals("FROMACTIVITY=login", web.data);
        return activity;
    }

    private static void assertFinishedOnly(Activity page) {
        assertTrue(page.isFinishing());
        // No further start means leaving did not send the user on to login or to any other screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static void swipeRight(android.view.View v) {
        long t = SystemClock.uptimeMillis();
        // The pointer goes down at (50,100) and up at (400,120) 100 ms later: 350 px to the right
        // with 20 px of vertical drift.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 120, 0));
    }
}
