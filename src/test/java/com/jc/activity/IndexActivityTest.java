/*
 * Drives the main screen through Robolectric against the test server prepared in AppTest, covering
 * list loading, timed rereads and syncs, the floating fast-switch panel, the back key, session
 * checks, toolbar mode, avatar upload, logout, chooser results, the update wake lock and location
 * updates. Most tests begin with loginToIndex. Where the app schedules work on the main looper, a
 * test moves the looper clock forward with idleFor; where replies arrive on network threads, it
 * polls with waitFor. The private helpers at the end read screen and cache state for the
 * assertions.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.index.CJSJFragment;
import com.jc.activity.fragment.index.MerchantPageTest;
import com.jc.activity.fragment.index.MyIndex;
import com.jc.activity.fragment.index.SJIndex;
import com.jc.app.AppCache;
import com.jc.self.CjWebView;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.ZJSJBean;
import com.jc.sqllite.dbutil.CjDatabaseUtils;
import com.jc.util.UserUtil;
import com.jc.websocket.service.WebSocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen, jobs.md I1-I14. */
public class IndexActivityTest extends com.jc.AppTest {

    /** I1/I2/I3: login fills the local tables from the stand-in, home is the first page, the fast list is [商家]. */
    @Test
    public void loginLoadsTheListsAndOpensHome() {
        // Logs in through the real login screen and starts the main screen with the intent login
        // produced.
        IndexActivity index = loginToIndex().get();
        shown(index, SJIndex.class);
        // Expected counts from the server's seed data: 3 contacts, 1 merchant, 1 visit, 2 messages
        // and 2 invitations.
        waitFor("contacts, merchants, visits, messages, invitations", () -> AppCache.queryTXLCount() == 3
                && AppCache.querySJCount() == 1 && AppCache.queryZJSJCount() == 1
                && AppCache.queryMsgCount() == 2 && AppCache.queryYQcount() == 2);
        assertEquals(1, AppCache.queryNoReadMsgCount());
        assertEquals(2, AppCache.queryYQNotSureNum());
        // recent means the stored millisecond time lies within the last minute, so both lists were
        // loaded during this test.
        assertTrue(recent("usersjloadtime") && recent("usertxlloadtime"));
        // Right after login the fast panel lists only the home entry.
        assertEquals(List.of("商家"), openPanel(index));
    }

    /** I3: reads again every 30 min and on the 6th resume, then every 7th; their error toasts. */
    @Test
    public void messagesAndInvitationsAreReadAgainAndReportErrors() {
        ActivityController<IndexActivity> c = loginToIndex();
        waitFor("messages", () -> AppCache.queryMsgCount() == 2 && AppCache.queryYQcount() == 2);
        server.reset(); // the session is unknown now: both answers lack CJDBTIME
        // Moving the looper clock 30 minutes fires the timed reread without any real waiting.
        idleFor(30 * 60 * 1000);
        waitFor("both error toasts", () -> ShadowToast.showedToast("请求消息服务错误") && ShadowToast.showedToast("请求邀请服务错误"));
        int toasts = ShadowToast.shownToastCount();
        // setup's resume counted as the 1st, so these four are the 2nd to 5th and must not read.
        for (int i = 0; i < 4; i++) c.pause().resume();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The 6th resume reads both lists: two more error toasts.
        c.pause().resume();
        waitFor("6th resume reads", () -> ShadowToast.shownToastCount() == toasts + 2);
        // Resumes 7 to 12 read nothing; the one below is the 13th, seven after the 6th, and reads
        // again.
        for (int i = 0; i < 6; i++) c.pause().resume();
        settle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // Points the message URL at port 1 on the loopback address, so the next read fails in
        // transport and shows the network toast instead of the service one.
        AppCache.addorupdateCjMapitem(new CjMapBean("xxdzurl", "http://127.0.0.1:1/xxjson", "2"));
        c.pause().resume();
        waitFor("transport failure toast", () -> ShadowToast.showedToast("请求消息网络异常,请稍后在试"));
    }

    /** I1/I2: a stored main app opens first (fromtype 025); a start not from login re-reads lists older than 24 h. */
    @Test
    public void mainAppOpensFirstAndStaleListsAreReadAgain() {
        // Logs in once and leaves, so the next screen acts as a later app start.
        loginToIndex().destroy();
        waitFor("contacts", () -> AppCache.queryTXLCount() == 3);
        // Kept to show below that the merchant list, still fresh, is not read again.
        String sjloadtime = val("usersjloadtime");
        AppCache.addorupdateCjMapitem(new CjMapBean("usersjopenid", "sj001", "2"));
        // A load time of 0 makes the contact list older than 24 h.
        AppCache.addorupdateCjMapitem(new CjMapBean("usertxlloadtime", "0", "2"));
        // With one contact deleted the count drops to 2, so getting back to 3 proves the reread.
        CjDatabaseUtils.getHelper().delTXLBean("13900000004");

        IndexActivity index = fromLoadingScreen();
        CJSJFragment main = shown(index, CJSJFragment.class);
        assertEquals("sj001", main.getFragmentid());
        assertTrue(posted(main).contains("fromtype=025"));
        // With a stored main app, the home page is not created at all.
        assertTrue(index.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SJIndex));
        waitFor("contacts read again", () -> AppCache.queryTXLCount() == 3);
        assertTrue(recent("usertxlloadtime"));
        assertEquals(sjloadtime, val("usersjloadtime"));
    }

    /** I7/I8: the button keeps its dragged place; the panel lists the opened merchants, opens, closes and cleans all. */
    @Test
    public void fastSwitchPanel() {
        IndexActivity index = loginToIndex().get();
        TextView button = index.findViewById(R.id.show_tv_opensjlist);
        // Drag from (60,60) to (200,300); the saved position is the point where the pointer was
        // released.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals("200", val("fasticonx"));
        assertEquals("300", val("fasticony"));
        // A fresh screen from the loading path places the button at the same margins, so the
        // position is read back from storage.
        assertEquals(margins(index), margins(fromLoadingScreen()));

        ((GridView) shown(index, SJIndex.class).getView().findViewById(R.id.sjindex_gv_gzsj)).performItemClick(null, 0, 0);
        posted(shown(index, CJSJFragment.class));
        assertEquals(List.of("商家", "便民超市"), openPanel(index));
        // The floating button hides while the panel is open.
        assertEquals(View.INVISIBLE, button.getVisibility());
        // Position 0 is always the home entry.
        pick(index, 0);
        shown(index, SJIndex.class);
        assertEquals(View.INVISIBLE, index.findViewById(R.id.index_fastll_sjlist).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        openPanel(index);
        // Position 1 is the merchant page opened above.
        pick(index, 1);
        assertEquals("sj001", shown(index, CJSJFragment.class).getFragmentid());
        openPanel(index);
        index.findViewById(R.id.index_fastll_ivclose).performClick();
        // 600 ms of looper time lets the panel finish hiding before its visibility is read.
        idleFor(600);
        assertEquals(View.INVISIBLE, index.findViewById(R.id.index_fastll_sjlist).getVisibility());

        // Opens a second merchant page, sj003, from sj001.
        index.activityopenFragment("3", "sj001", "3", "sj003", null, "1");
        idleFor(10);
        posted(page(index, "sj003"));
        AppCache.addorupdateCjMapitem(new CjMapBean("sj001", "a", "3")); // as the pages' setinfo stores
        AppCache.addorupdateCjMapitem(new CjMapBean("sj003", "b", "3"));
        openPanel(index);
        // Clean-all while sj003 is showing closes the other merchant page and removes its stored
        // item, but keeps the page on screen and its item.
        index.findViewById(R.id.index_fast_btn_cleanall).performClick();
        idleFor(600);
        assertNull(page(index, "sj001"));
        assertNull(AppCache.getCjMapItem("sj001"));
        assertEquals("b", val("sj003"));
        // So the list is now home plus the page still open.
        assertEquals(List.of("商家", "社区服务站"), openPanel(index));
        pick(index, 0);
        shown(index, SJIndex.class);
        openPanel(index);
        // From home, clean-all closes the last merchant page as well.
        index.findViewById(R.id.index_fast_btn_cleanall).performClick();
        idleFor(600);
        assertNull(page(index, "sj003"));
        assertEquals(List.of("商家"), openPanel(index));
    }

    /** I10: back closes the open panel; then 再按一次退出程序, and a second press within 2 s moves the task back. */
    @Test
    public void backTwiceLeaves() throws InterruptedException {
        IndexActivity index = loginToIndex().get();
        openPanel(index);
        int toasts = ShadowToast.shownToastCount();
        // With the panel open, back is consumed and only closes it: no toast.
        assertTrue(back(index));
        idleFor(600);
        assertEquals(View.VISIBLE, index.findViewById(R.id.show_tv_opensjlist).getVisibility());
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The first press with nothing open shows the exit hint.
        back(index);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After more than 2 s the next press counts as a first press again: a second hint, and the
        // task stays in front.
        Thread.sleep(2100); // the app times the presses by the wall clock
        back(index);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(index).isTaskMovedToBack());
        // A press within 2 s of the previous one moves the task back without finishing the screen.
        back(index);
        assertTrue(shadowOf(index).isTaskMovedToBack());
        assertFalse(index.isFinishing());
    }

    /** I14: SESSIONISLIVE on a network return: a live session stays, an unknown one ("1") logs out. */
    @Test
    public void sessionCheckOnNetworkReturn() {
        IndexActivity index = loginToIndex().get();
        // A wifi-connected broadcast makes the screen check the session; a live session leads to
        // no new screen.
        wifi(index);
        settle();
        assertNull(shadowOf(index).peekNextStartedActivity());
        assertFalse(index.isFinishing());

        // The server forgets the session, so the next check sends the user to login and finishes
        // this screen.
        server.reset();
        wifi(index);
        waitForStarted(index, LoginActivity.class);
        assertTrue(index.isFinishing());
    }

    /** I6/I5: CHECKSYSTOOLBAR stores the mode; mode "1" makes merchant pages fullscreen; the daily check also offers an update. */
    @Test
    public void toolbarModeAndDailyCheck() {
        IndexActivity index = loginToIndex().get();
        // The mode is stored by the CHECKSYSTOOLBAR request that follows login.
        waitFor("toolbar mode", () -> "2".equals(val("syshidetoolbar")));
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        index.activityopenFragment("1", "an_sjindex", "3", "sj001", null, "1");
        // Masking with the flag isolates the fullscreen bit: under mode "2", opening a merchant
        // page leaves it clear.
        assertEquals(0, index.getWindow().getAttributes().flags & fullscreen);
        idleFor(10);
        posted(page(index, "sj001"));
        // Returns to home, with the two pages' arguments swapped.
        index.activityopenFragment("3", "sj001", "1", "an_sjindex", null, "2");
        idleFor(10);

        // Setting mode "1" locally: the next merchant page sets fullscreen and going home clears
        // it again.
        AppCache.addorupdateCjMapitem(new CjMapBean("syshidetoolbar", "1", "1"));
        index.activityopenFragment("1", "an_sjindex", "3", "sj001", null, "1");
        assertEquals(fullscreen, index.getWindow().getAttributes().flags & fullscreen);
        idleFor(10);
        index.activityopenFragment("3", "sj001", "1", "an_sjindex", null, "2");
        assertEquals(0, index.getWindow().getAttributes().flags & fullscreen);

        // A check time of 0 makes the daily check due; the newer server version makes it offer an
        // update.
        AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", "0", "1"));
        server.setAppVersion("2.0", "2");
        fromLoadingScreen();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("有新版本已上线,是否更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The daily check also rereads the mode from the server, overwriting the local "1" with
        // "2".
        waitFor("mode read again", () -> "2".equals(val("syshidetoolbar")));
        assertTrue(recent("phonesoftchecktime"));
    }

    /** I4: changed messages, invitations and visits are sent on the 60-second sync (not offline) and marked synced. */
    @Test
    public void oneMinuteSyncSendsChangedRows() {
        IndexActivity index = loginToIndex().get();
        waitFor("lists", () -> AppCache.queryMsgCount() == 2 && AppCache.queryYQcount() == 2 && AppCache.queryZJSJCount() == 1);
        // Each change is made the way the UI makes it and marks its row unsynced.
        AppCache.updateMsgXXZT(index, "x1001", "2");   // as a tap in the message list
        AppCache.updateYQZT(index, "y1001", "2");      // as the invitation page
        AppCache.addorUpdateZJSJ(new ZJSJBean(USERID, "sj003", "社区服务站", "", "2024-01-01 10:00:00")); // as a merchant page

        int changed = unsynced();
        // At least the three rows changed above; other rows may also be waiting.
        assertTrue(changed >= 3);
        // With status "1", 10 s of looper time passes without any row being sent.
        AppCache.NETWORK_STATUS = "1";
        idleFor(10_000);
        settle();
        assertEquals(changed, unsynced());
        // Back online, a full 60 s lets the sync timer fire and the rows become synced.
        AppCache.NETWORK_STATUS = "3";
        idleFor(60_000);
        waitFor("rows synced", () -> unsynced() == 0);

        // read the three lists back from the stand-in, as a fresh start would
        CjDatabaseUtils.getHelper().delMsg();
        CjDatabaseUtils.getHelper().delUserYQ();
        CjDatabaseUtils.getHelper().delZJSJ();
        AppCache.delCjMapItem("cjdbxxydtime");
        AppCache.delCjMapItem("cjdbyqydtime");
        UserUtil.readxx(index);
        UserUtil.readsjqx(index);
        UserUtil.readzjxx(index);
        // Visits are now 2: the seeded one plus sj003, which shows the server received the sync.
        waitFor("lists read back", () -> AppCache.queryMsgCount() == 2 && AppCache.queryYQcount() == 2 && AppCache.queryZJSJCount() == 2);
        assertEquals("2", AppCache.queryPageMsg(60, 0).stream().filter(m -> m.getSystemid().equals("x1001")).findFirst().get().getXxzt());
        assertEquals("2", AppCache.getYQBean("y1001").getYqzt());
        assertEquals("社区服务站", AppCache.getzjsjbean("sj003").getSjappmc());
    }

    /** I4: a sync reply that is no JSON object, such as an error page, leaves the rows unsynced. */
    @Test
    public void syncRepliesThatAreNoJsonLeaveTheRowsUnsynced() {
        IndexActivity index = loginToIndex().get();
        waitFor("lists", () -> AppCache.queryMsgCount() == 2 && AppCache.queryYQcount() == 2 && AppCache.queryZJSJCount() == 1);
        AppCache.updateMsgXXZT(index, "x1001", "2");
        AppCache.updateYQZT(index, "y1001", "2");
        AppCache.addorUpdateZJSJ(new ZJSJBean(USERID, "sj003", "社区服务站", "", "2024-01-01 10:00:00"));
        int changed = unsynced();
        // Every sync endpoint answers with an HTML page instead of JSON.
        for (String optid : new String[]{"UPSFMSGZT", "UPSFSJYQZT", "ADDORUPDATESJZJVTIME"}) {
            server.setReply(optid, "<html>502 Bad Gateway</html>");
        }
        // The three timers run directly instead of waiting 60 s.
        AppCache.timerXXTB();
        AppCache.timerYQTB();
        AppCache.timerZJTB();
        settle();
        // The rows stay unsynced, so a later sync sends them again.
        assertEquals(changed, unsynced());
    }

    /** I12/Y2: the avatar is picked, cropped and uploaded; logourl and the login history take the new URL. */
    @Test
    public void avatarIsUploaded() {
        IndexActivity index = loginToIndex().get();
        MyIndex me = openMe(index);
        cropAndUpload(index, me);
        waitForToast("头像修改成功");
        String url = val("logourl");
        // The server stores the new logo under a path that starts with the user id.
        assertTrue(url, url.startsWith(server.baseUrl() + "/logo/u1001-"));
        // The first entry of the login history takes the same URL.
        assertEquals(url, AppCache.querySFList().get(0).getLogourl());
    }

    /** I12 edges: offline → NET; a reply without NEWFILELOGOURL → 头像修改失败，服务错误！. */
    @Test
    public void avatarUploadEdges() {
        IndexActivity index = loginToIndex().get();
        MyIndex me = openMe(index);
        String logo = val("logourl");
        // Offline, the upload is refused with the network toast.
        AppCache.NETWORK_STATUS = "1";
        cropAndUpload(index, me);
        assertEquals("该功能需要网络支持，请设置网络", ShadowToast.getTextOfLatestToast());
        AppCache.NETWORK_STATUS = "3";
        // After the reset the server answers without NEWFILELOGOURL, so the stored logo must not
        // change.
        server.reset();
        cropAndUpload(index, me);
        waitForToast("头像修改失败，服务错误！");
        assertEquals(logo, val("logourl"));
    }

    /** I13/Y4: 是否退出登录? — 取消 stays; 确定 stops the push service and opens LoginActivity, no server call needed. */
    @Test
    public void logoutStopsThePushServiceAndOpensLogin() {
        IndexActivity index = loginToIndex().get();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(index, WebSocketService.class);
        // Marks the push service as running, so logout finds it and stops it.
        shadowOf(index.getSystemService(ActivityManager.class)).setServices(List.of(running));
        View exit = openMe(index).getView().findViewById(R.id.myindex_btn_exit);
        exit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录?", shadowOf(dialog).getMessage().toString());
        // Cancel only closes the dialog; the screen stays.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(10);
        assertFalse(index.isFinishing());

        exit.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());
        // The socket status is left at "2" after logout.
        assertEquals("2", AppCache.WEBSOCKET_STATUS);
        // The stop is recorded on the application's shadow, not on the activity's.
        assertEquals(WebSocketService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The platform reads a chooser's result through the WebView provider, which Robolectric lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserShadow {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns the picked URI as a one-element array, which the activity hands to the
            // page's upload callback.
            return new Uri[]{data.getData()};
        }
    }

    /** A file picked in the chooser that a nav app or nav view page opened (openfile02) reaches that page's upload. */
    @Test
    @Config(shadows = ChooserShadow.class)
    public void chosenFileReachesNavPages() {
        MerchantPageTest.loadModules();
        IndexActivity index = loginToIndex().get();
        GridView modules = shown(index, SJIndex.class).getView().findViewById(R.id.sjindex_gv_mk);
        Uri file = Uri.parse("content://media/external/file/3");
        // Relies on grid positions 0 and 1 opening pages mk01 and mk02.
        for (int i = 0; i < 2; i++) { // mk01 opens a nav app page, mk02 a nav view page
            modules.performItemClick(null, i, 0);
            idleFor(10);
            CjWebView web = page(index, "mk0" + (i + 1)).getView().findViewById(R.id.index_sjpage_webview);
            List<Uri> got = new ArrayList<>();
            // Sets the upload callback the way the page's own onShowFileChooser would.
            web.setUploadMessage(uris -> got.addAll(List.of(uris))); // as its onShowFileChooser keeps it
            index.onActivityResult(IndexActivity.REQUEST_SELECT_FILE, android.app.Activity.RESULT_OK, new Intent().setData(file));
            assertEquals(List.of(file), got);
            // The callback is cleared after use, so a later result cannot reach it a second time.
            assertNull(web.getUploadMessage());
        }
    }

    /** I5: leaving the screen during an update download releases the download's wake lock. */
    @Test
    public void leavingDuringUpdateReleasesWakeLock() {
        loginToIndex().destroy();
        AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", "0", "1"));
        server.setAppVersion("2.0", "2");
        // Starts from the loading path with the daily check due, so the update dialog appears.
        ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("fromactivity", "MainActivity")).setup();
        // Destroying the screen mid-download must leave the lock released.
        assertFalse(leaveDuringUpdateDownload(c).isHeld());
    }

    /** A location asked with no last fix takes one update; leaving the screen ends a request still waiting. */
    @Test
    public void locationUpdatesEndAfterOneFixOrLeaving() {
        // Without the permissions getjwd would request no location at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<IndexActivity> c = loginToIndex();
        ShadowLocationManager lm = shadowOf(c.get().getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        c.get().getjwd();
        // The first request gets its one fix here, after which its listener is removed.
        lm.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        idleFor(10);
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        // With no last fix, the next request keeps its listener and waits.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        c.get().getjwd();
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        // Destroying the screen ends the request that is still waiting.
        c.destroy();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    private static void cropAndUpload(IndexActivity index, MyIndex me) {
        me.getView().findViewById(R.id.myindex_iv_logo).performClick();
        // The logo tap first opens the gallery picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(index).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(index).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image leads to a crop request with a 1:1 aspect ratio.
        ShadowActivity.IntentForResult crop = shadowOf(index).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        // A 65x65 bitmap of one colour is returned as the crop result's data extra.
        Bitmap photo = Bitmap.createBitmap(65, 65, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        shadowOf(index).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    private static MyIndex openMe(IndexActivity index) {
        // The "my" page is opened from the icon on the home page.
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_my).performClick();
        return shown(index, MyIndex.class);
    }

    /** Opens the panel and returns the names it lists. */
    private static List<String> openPanel(IndexActivity index) {
        // Tapping the floating button opens the panel.
        index.findViewById(R.id.show_tv_opensjlist).performClick();
        idleFor(600);
        assertEquals(View.VISIBLE, index.findViewById(R.id.index_fastll_sjlist).getVisibility());
        GridView grid = index.findViewById(R.id.index_fastgv_sjlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item view is built fresh with getView so its name can be read whether or not
            // the grid has laid it out.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void pick(IndexActivity index, int position) {
        ((GridView) index.findViewById(R.id.index_fastgv_sjlist)).performItemClick(null, position, 0);
        idleFor(600);
    }

    private static boolean back(IndexActivity index) {
        // Returns whether the screen consumed the back press.
        return index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static List<Integer> margins(IndexActivity index) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) index.findViewById(R.id.show_tv_opensjlist).getLayoutParams();
        // Left and top margins, as a list that can be compared with equals.
        return List.of(lp.leftMargin, lp.topMargin);
    }

    /** How the loading screen starts the main screen for a user already logged in. */
    private static IndexActivity fromLoadingScreen() {
        return Robolectric.buildActivity(IndexActivity.class, new Intent().putExtra("fromactivity", "MainActivity")).setup().get();
    }

    private static void wifi(IndexActivity index) {
        // Reports wifi as connected, then sends the connectivity broadcast the way the system
        // would.
        shadowOf(index.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        index.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static BaseFragment page(IndexActivity index, String id) {
        // Finds the first page with this id, or null once it is closed.
        return (BaseFragment) index.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BaseFragment && id.equals(((BaseFragment) f).getFragmentid())).findFirst().orElse(null);
    }

    /** Waits for the merchant page's POST and returns it as url?form. */
    private static String posted(BaseFragment page) {
        PostShadow web = Shadow.extract(page.getView().findViewById(R.id.index_sjpage_webview));
        // The page may post after a delay, so this waits for the POST to be recorded.
        waitFor("post of " + page.getFragmentid(), () -> web.url != null);
        return web.url + "?" + web.data;
    }

    private static int unsynced() {
        // Sum of unsynced messages, invitations and visits.
        return CjDatabaseUtils.getHelper().queryMSGnochangetb().size() + CjDatabaseUtils.getHelper().queryYQnochangetb().size()
                + CjDatabaseUtils.getHelper().getwtbzjsjlist().size();
    }

    private static String val(String key) {
        return AppCache.getCjMapItem(key).getVal();
    }

    private static boolean recent(String key) {
        // The item holds a time in epoch milliseconds; recent means within the last 60 s.
        return System.currentTimeMillis() - Long.parseLong(val(key)) < 60_000;
    }
}
