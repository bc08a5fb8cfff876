/*
 * Tests the push service under Robolectric by logging in through AppTest's loginToIndex, starting
 * the service with open(), driving frames from the test server and waiting for AppCache counts,
 * the UI or started activities to change. AppCache.WEBSOCKET_STATUS and NETWORK_STATUS are static
 * and shared across tests. Each test therefore destroys the service in a finally block, so that a
 * failed assertion does not leave a socket open for the next test. recordSends swaps the service's
 * private socket for a recording proxy.
 */
package com.jc.websocket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ListView;

import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.LoginActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.index.CJSJFragment;
import com.jc.activity.fragment.index.MSGIndex;
import com.jc.activity.fragment.index.SJIndex;
import com.jc.app.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;

/** The push service against the stand-in's websocket (jobs.md K1). */
public class WebSocketServiceTest extends AppTest {

    /** K1: IndexActivity starts the service; it opens ("1"); a new message's push reloads the message list; onDestroy sets "2". */
    @Test
    public void pushedMessageReloadsTheList() throws InterruptedException {
        IndexActivity index = loginToIndex().get();
        // Robolectric only records startService calls and does not run the service, so this checks
        // the intent and open() later builds the service by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_msg).performClick();
        ListView list = shown(index, MSGIndex.class).getView().findViewById(R.id.index_msg_list);
        // The seed gives two rows, so a count of 3 later means exactly one pushed message was
        // added by the reload.
        waitFor("messages", () -> list.getAdapter().getCount() == 2);

        ServiceController<WebSocketService> service = open();
        try {
            server.addMessage(USERID, "sj001", "周末限时折扣");
            waitFor("pushed message in the list", () -> list.getAdapter().getCount() == 3);
            // Gives the main looper a short extra run before row() looks for the new title among
            // the list's rows.
            idleFor(10);
            row(list, R.id.msglist_item_tv_xxtitle, "周末限时折扣");
        } finally {
            service.destroy();
        }
        // The service's onDestroy sets the status to "2".
        assertEquals("2", AppCache.WEBSOCKET_STATUS);
    }

    /** K1: the other pushes re-read invitations, merchants and contacts, or run a function in the merchant's page. */
    @Test
    public void otherPushesReReadTheirListsOrRunThePageFunction() throws InterruptedException {
        IndexActivity index = loginToIndex().get();
        // The baseline is 2 invitations, 1 merchant and 3 contacts. The checks below compare
        // against these counts.
        waitFor("lists", () -> AppCache.queryYQcount() == 2 && AppCache.querySJCount() == 1 && AppCache.queryTXLCount() == 3);
        // Opens sj001's merchant page so that a CJSJFragment with a WebView exists for the
        // appexesjfun push.
        index.activityopenFragment("1", "an_sjindex", "3", "sj001", null, "1");
        ServiceController<WebSocketService> service = open();
        try {
            server.addInvitation(USERID, "sj004", "01");
            // The invitation count goes from 2 to 3 only if the yqupdated push made the service
            // read the list again.
            waitFor("pushed invitation", () -> AppCache.queryYQcount() == 3);
            // The rows are deleted only locally and the server data is unchanged. A return to 1
            // and 3 therefore proves that the two update pushes caused a fresh read.
            AppCache.delSJ(index, "sj001");
            AppCache.delTXLBean(index, "13900000004");
            server.push(USERID, "{\"bdtype\":\"usersjupdated\"}");
            server.push(USERID, "{\"bdtype\":\"usertxlupdated\"}");
            waitFor("merchants and contacts read again", () -> AppCache.querySJCount() == 1 && AppCache.queryTXLCount() == 3);
            WebView web = shown(index, CJSJFragment.class).getView().findViewById(R.id.index_sjpage_webview);
            server.push(USERID, "{\"bdtype\":\"appexesjfun\",\"sjopenid\":\"sj001\",\"jsfun\":\"paid('x1')\"}");
            // The jsfun text is loaded into the merchant's WebView with a "javascript:" prefix, so
            // paid('x1') becomes "javascript:paid('x1')".
            waitFor("page function", () -> "javascript:paid('x1')".equals(shadowOf(web).getLastLoadedUrl()));
        } finally {
            service.destroy();
        }
    }

    /** K1: tologinactivity logs out to the login screen. */
    @Test
    public void tologinactivityLeadsToLogin() throws InterruptedException {
        IndexActivity index = loginToIndex().get();
        ServiceController<WebSocketService> service = open();
        try {
            server.push(USERID, "{\"bdtype\":\"tologinactivity\"}");
            waitForStarted(index, LoginActivity.class);
            assertTrue(index.isFinishing());
        } finally {
            service.destroy();
        }
    }

    /** K1: {"bdtype":"heart"} goes out every HEART_BEAT_RATE while open. */
    @Test
    public void heartbeatEveryRate() throws Exception {
        loginToIndex();
        // start is read before open() and opened after it, and the first beat is posted somewhere
        // between the two. No beat can be due before start+RATE, and one must be due by
        // opened+RATE.
        long start = SystemClock.uptimeMillis();
        ServiceController<WebSocketService> service = open();
        long opened = SystemClock.uptimeMillis(); // the first beat was posted in between
        try {
            // Frames sent before this call are not seen. This costs nothing here, because no beat
            // is due until RATE has passed.
            List<String> sent = recordSends(service.get());
            // Each idle time is measured against the current uptime, because the clock has already
            // moved during open(). For example, with start at 0 and open taking 5 ms, this idles
            // to RATE-1 and the next idle runs to RATE+5.
            idleFor(start + AppCache.HEART_BEAT_RATE - 1 - SystemClock.uptimeMillis());
            assertEquals(List.of(), sent);
            idleFor(opened + AppCache.HEART_BEAT_RATE - SystemClock.uptimeMillis());
            assertEquals(List.of("{\"bdtype\":\"heart\"}"), sent);
            idleFor(AppCache.HEART_BEAT_RATE);
            assertEquals(2, sent.size());
        } finally {
            service.destroy();
        }
    }

    /** A dropped socket is tried again at the next beat, only while the network is up; an unknown session is sent to login. */
    @Test
    public void droppedSocketIsRetriedWhileOnline() throws InterruptedException {
        IndexActivity index = loginToIndex().get();
        ServiceController<WebSocketService> service = open();
        try {
            // Reset reloads the seed data and closes the open socket, so a reconnect with the old
            // session id is refused.
            server.reset(); // closes the socket and forgets the session
            waitFor("closed", () -> "2".equals(AppCache.WEBSOCKET_STATUS));
            // With NETWORK_STATUS "1", the beat must not reconnect, so no activity may be started.
            AppCache.NETWORK_STATUS = "1";
            idleFor(AppCache.HEART_BEAT_RATE);
            // Real time lets a reconnect running on okhttp's own threads reach the server before
            // the looper is run again. Without it, the null check could pass only because a
            // connect had not yet finished.
            Thread.sleep(300);
            idleFor(10);
            assertNull(shadowOf(index).peekNextStartedActivity());
            // With "3", the next beat reconnects. The server rejects the forgotten session and
            // sends tologinactivity, which leads to LoginActivity.
            AppCache.NETWORK_STATUS = "3";
            idleFor(AppCache.HEART_BEAT_RATE);
            waitForStarted(index, LoginActivity.class);
        } finally {
            service.destroy();
        }
    }

    /** Starts the service as the system does after IndexActivity's startService, and waits until its socket is open. */
    private static ServiceController<WebSocketService> open() throws InterruptedException {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // after startService.
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create().startCommand(0, 1);
        waitFor("socket open", () -> "1".equals(AppCache.WEBSOCKET_STATUS));
        // The client's and the server's onOpen run on different threads. Waiting for the status
        // alone could let a push go out before the server has registered the socket, and that push
        // would then reach no socket.
        waitFor("socket registered at the stand-in", () -> server.connected(USERID));
        return service;
    }

    /** Wraps the service's socket so that the frames it sends are recorded. */
    private static List<String> recordSends(WebSocketService service) throws Exception {
        Field field = WebSocketService.class.getDeclaredField("webSocket");
        field.setAccessible(true);
        WebSocket socket = (WebSocket) field.get(service);
        // The list is thread-safe because send may be called on a thread other than the one making
        // the assertions.
        List<String> sent = new CopyOnWriteArrayList<>();
        // Every call is forwarded to the original socket, so the connection keeps working. Only
        // text frames are recorded; ByteString sends are passed through without being added.
        field.set(service, Proxy.newProxyInstance(WebSocket.class.getClassLoader(), new Class<?>[]{WebSocket.class}, (p, m, a) -> {
            if (m.getName().equals("send") && a[0] instanceof String) sent.add((String) a[0]);
            return m.invoke(socket, a);
        }));
        return sent;
    }
}
