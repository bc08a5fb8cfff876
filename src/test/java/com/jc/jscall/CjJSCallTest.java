/*
 * Calls CjJSCall, the cjapp bridge of merchant pages, straight from Java and checks its results
 * and side effects: AppCache entries, dialogs, toasts, started intents, permission requests, and
 * JavaScript loaded back into the page's WebView. open logs in only on its first call in a test
 * and keeps the IndexActivity in index, so later opens in the same test add pages to that
 * activity. Answers that arrive asynchronously are read by called, which waits for the WebView to
 * load a javascript:callfun('...') URL and parses its argument as JSON. Helpers imported from
 * MerchantPageTest find pages, their WebViews and bridges.
 */
package com.jc.jscall;

import static com.jc.activity.fragment.index.MerchantPageTest.bridge;
import static com.jc.activity.fragment.index.MerchantPageTest.loadModules;
import static com.jc.activity.fragment.index.MerchantPageTest.openMerchant;
import static com.jc.activity.fragment.index.MerchantPageTest.page;
import static com.jc.activity.fragment.index.MerchantPageTest.posted;
import static com.jc.activity.fragment.index.MerchantPageTest.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jc.AppTest;
import com.jc.activity.CaptureActivity;
import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.util.CjUtil;
import com.jc.util.CodeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class CjJSCallTest extends AppTest {

    /**
     * Stays null until the first open in a test. JUnit makes a new instance for each test, so each
     * test logs in again.
     */
    private IndexActivity index;

    /** Logs in and opens the merchant's page; returns the page's cjapp object once the page is posted. */
    private CjJSCall open(String sjopenid) {
        if (index == null) index = loginToIndex().get();
        CjJSCall b = bridge(openMerchant(index, sjopenid));
        // Waits for the page's POST before returning the bridge, so calls are made on a loaded
        // page.
        posted(index, sjopenid);
        return b;
    }

    /** The argument the page's function callfun was called with, once it has been. */
    private Map<String, Object> called(String id, String callfun) {
        ShadowWebView web = shadowOf(web(page(index, id)));
        // For a URL such as javascript:own('{...}'), the text between head and the closing "')"
        // (two characters) is the JSON. Escaped \' is turned back into ' before parsing.
        String head = "javascript:" + callfun + "('";
        waitFor(callfun + " called", () -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith(head));
        String url = web.getLastLoadedUrl();
        return CjUtil.toObject(url.substring(head.length(), url.length() - 2).replace("\\'", "'"), Map.class);
    }

    private static Map<String, Object> json(String text) {
        return CjUtil.toObject(text, Map.class);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the click so the dialog's handler and any work it posts can run before the
        // test checks the result.
        idleFor(10);
    }

    /** Types the passphrase into the open passphrase dialog and confirms it. */
    static void passphrase(String dtkl) {
        AlertDialog d = dialog();
        // Checks the title first, so a different dialog fails here instead of receiving the text.
        assertEquals("创建动态校验业务", shadowOf(d).getTitle());
        ((EditText) d.findViewById(R.id.user_et)).setText(dtkl);
        ok(d);
    }

    private void grant(String... perms) {
        // Grants the runtime permissions on the shadow application, so later permission checks by
        // the code under test pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
    }

    @Test
    public void readsHostInfo() {
        loadModules();
        CjJSCall b = open("sj001");
        // A merchant page's bridge returns an empty session. Only module pages, such as mk02
        // below, get the JSON session.
        assertEquals("", b.getsession());
        // NETWORK_STATUS is a static field. getnetwork returns whatever it holds, so setting it
        // here controls the answer directly.
        AppCache.NETWORK_STATUS = "3";
        assertEquals("3", b.getnetwork());
        Map<String, Object> user = json(b.getuserinfo());
        assertEquals("u1001", user.get("sfopenid"));
        assertEquals("张三", user.get("username"));
        assertEquals(server.baseUrl() + "/img/u1001.png", user.get("logourl"));
        Map<String, Object> phone = json(b.getphoneinfo());
        assertEquals("android", phone.get("syslx"));
        assertEquals("1.0", phone.get("softversion"));
        assertEquals(AppCache.getCjMapItem("uninphone").getVal(), phone.get("uninphone"));

        GridView modules = page(index, "an_sjindex").getView().findViewById(R.id.sjindex_gv_mk);
        // Position 1 of the module grid opens module mk02. The null view is allowed because the
        // click is handled by position.
        modules.performItemClick(null, 1, 0);
        idleFor(10);
        Map<String, Object> session = json(bridge(page(index, "mk02")).getsession());
        assertEquals("u1001", session.get("userid"));
        assertEquals(AppCache.getCjMapItem("sessionid").getVal(), session.get("sessionid"));
    }

    @Test
    public void pageStorageIsKeptPerMerchantAndLocalOnlyWhenFollowed() {
        CjJSCall b = open("sj001");
        assertEquals("true", b.setinfo("cart:3"));
        assertEquals("cart:3", b.getinfo());
        assertEquals("3", AppCache.getCjMapItem("sj001").getType());
        assertEquals("true", b.setlocalinfo("x".repeat(1600)));
        assertEquals("x".repeat(1500), b.getlocalinfo());

        // sj003 is not followed, so it has no stored info and its local storage refuses writes
        // with "false".
        CjJSCall notFollowed = open("sj003");
        assertEquals("", notFollowed.getinfo());
        assertEquals("false", notFollowed.setlocalinfo("a"));
        assertEquals("", notFollowed.getlocalinfo());
    }

    @Test
    public void windowDirection() {
        CjJSCall b = open("sj001");
        b.setwindowforward("2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, index.getRequestedOrientation());
        b.setwindowforward("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, index.getRequestedOrientation());
        // getwindowforward reads the current configuration, not the requested orientation:
        // switching the qualifiers to landscape makes it answer "2".
        assertEquals("1", b.getwindowforward());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("2", b.getwindowforward());
    }

    @Test
    public void toolbarColourUntilHidden() {
        CjJSCall b = open("sj001");
        b.settoolbarcolor("#ff112233");
        // The colour is applied after a delay, hence the idle. Afterwards the status bar view's
        // background holds the same ARGB value.
        idleFor(60);
        assertEquals("#ff112233", b.gettoolbarcolor());
        View bar = index.findViewById(R.id.index_v_statusbar);
        assertEquals(0xff112233, ((ColorDrawable) bar.getBackground()).getColor());
        b.hidetoolbar();
        idleFor(60);
        assertEquals(View.GONE, bar.getVisibility());
        // Once the bar is hidden, gettoolbarcolor returns an empty string rather than the last
        // colour.
        assertEquals("", b.gettoolbarcolor());
    }

    @Test
    public void setAsMainApp() {
        CjJSCall b = open("sj001");
        assertFalse(b.ismainyy());
        // With NETWORK_STATUS "1", confirming the dialog only shows a toast asking for a network.
        // With "3", the confirmation stores sj001 as usersjopenid.
        AppCache.NETWORK_STATUS = "1";
        b.setmainyy();
        ok(dialog());
        assertEquals("该功能需要网络支持，请设置网络", ShadowToast.getTextOfLatestToast());
        AppCache.NETWORK_STATUS = "3";
        b.setmainyy();
        assertEquals("是否设置该应用为主应用?", shadowOf(dialog()).getMessage());
        ok(dialog());
        waitForToast("主应用设置成功");
        assertEquals("sj001", AppCache.getCjMapItem("usersjopenid").getVal());
        assertTrue(b.ismainyy());
        b.setmainyy();
        // A second request after success is answered by a toast alone, without a dialog.
        assertEquals("该应用已经是主应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestMorePermissions() {
        CjJSCall b = open("sj001");
        assertEquals("01,02,03", b.getqx());
        // Asking for exactly the codes already granted is refused with a toast. Adding 04 opens a
        // request dialog, and accepting it widens the grant.
        b.updateqx("01,02,03");
        assertEquals("权限一致,不用重复申请", ShadowToast.getTextOfLatestToast());
        b.updateqx("01,02,03,04");
        assertEquals("权限申请", shadowOf(dialog()).getTitle());
        ok(dialog());
        waitForToast("同意操作成功");
        assertEquals("01,02,03,04", b.getqx());
    }

    @Test
    public void permissionRequestAsksForTheLicenceCodeItNeeds() {
        // sj002 holds no grant, so the request is followed by the licence-code dialog. As on the
        // search page, an empty or wrong code leaves it open.
        CjJSCall b = open("sj002");
        assertEquals("", b.getqx());
        b.updateqx("01");
        ok(dialog());
        waitFor("licence dialog", () -> "使用许可码".equals(shadowOf(dialog()).getTitle()));
        AlertDialog licence = dialog();
        ok(licence);
        assertEquals("使用许可码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) licence.findViewById(R.id.user_et)).setText("abc");
        ok(licence);
        waitForToast("使用许可码校验失败,请重新输入");
        assertTrue(licence.isShowing());
    }

    @Test
    public void userPhoneOnlyWithTheDialGrant() {
        // The user's own phone is always returned. Another user's phone comes with vflag "0" for
        // sj001, while sj003 gets vflag "1" and an empty phone.
        CjJSCall b = open("sj001");
        b.getsfphone("u1001", "own");
        assertEquals("13800000001", called("sj001", "own").get("phone"));
        b.getsfphone("u1002", "other");
        Map<String, Object> other = called("sj001", "other");
        assertEquals("0", other.get("vflag"));
        assertEquals("13800000002", other.get("phone"));

        open("sj003").getsfphone("u1001", "none");
        Map<String, Object> none = called("sj003", "none");
        assertEquals("1", none.get("vflag"));
        assertEquals("", none.get("phone"));
    }

    @Test
    public void callPhoneAsksForThePermissionFirst() {
        CjJSCall b = open("sj001");
        b.callphone("057188880001");
        // Without the permissions, callphone asks for them with request code 8, and no call intent
        // is started.
        assertEquals(8, shadowOf(index).getLastRequestedPermission().requestCode);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(index).getNextStartedActivity().getAction()));
        grant(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        index.onRequestPermissionsResult(8, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Answering request 8 with both permissions granted starts ACTION_DIAL with a tel: URI for
        // the number. A later call, with permissions held, dials at once.
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:057188880001", call.getDataString());

        b.callphone("13900000003");
        call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
    }

    @Test
    public void contactsOnlyWithTheContactsGrant() {
        CjJSCall b = open("sj001");
        // Before code 04 is granted, the list is empty with vflag "1". After the grant and the
        // contact sync, all three contacts come back with their database column names.
        Map<String, Object> none = json(b.gettxllist());
        assertEquals("1", none.get("vflag"));
        assertTrue(((List<?>) none.get("txllist")).isEmpty());
        b.updateqx("01,02,03,04");
        ok(dialog());
        waitForToast("同意操作成功");
        waitFor("contacts", () -> AppCache.queryTXLCount() == 3);
        Map<String, Object> all = json(b.gettxllist());
        assertEquals("0", all.get("vflag"));
        List<Map<String, Object>> list = (List<Map<String, Object>>) all.get("txllist");
        assertEquals(3, list.size());
        assertTrue(list.stream().anyMatch(t -> "t1001".equals(t.get("SYSTEMID")) && "李四".equals(t.get("HYNC"))));
    }

    @Test
    public void locationAfterThePermission() {
        CjJSCall b = open("sj001");
        // Without location permission the answer is a zero fix of type "00", and permission is
        // requested with code 7.
        Map<String, Object> none = json(b.getgps());
        assertEquals("00", none.get("dwtype"));
        assertEquals("0.0", none.get("jd"));
        assertEquals(7, shadowOf(index).getLastRequestedPermission().requestCode);

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) index.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.15);
        here.setLatitude(30.28);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // With the permission and a last known GPS location, the type is "02" and the coordinates
        // are returned as strings. sjtime is in epoch milliseconds, within a minute of now.
        Map<String, Object> gps = json(b.getgps());
        assertEquals("02", gps.get("dwtype"));
        assertEquals("120.15", gps.get("jd"));
        assertEquals("30.28", gps.get("wd"));
        assertTrue(System.currentTimeMillis() - CjUtil.getLong((String) gps.get("sjtime")) < 60000);
    }

    @Test
    public void aLaterFixIsTakenOnceAndEndsTheUpdates() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CjJSCall b = open("sj001");
        LocationManager lm = (LocationManager) index.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // No fix is known at first. The first simulated fix is stored and removes the update
        // listener, so a later getgps returns it without listening again.
        assertEquals("0.0", json(b.getgps()).get("jd"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.15);
        shadowOf(lm).simulateLocation(here);
        idleFor(10);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals("120.15", json(b.getgps()).get("jd"));
    }

    @Test
    public void identityCheckAfterThePassphrase() {
        CjJSCall b = open("sj001");
        // getcjvinfo opens the passphrase dialog. An empty or wrong passphrase keeps it open,
        // while "1234" closes it and calls back with a dtjyywbh starting "dt".
        b.getcjvinfo("checked");
        AlertDialog d = dialog();
        passphrase("");
        assertEquals("身份口令不能为空", ShadowToast.getTextOfLatestToast());
        passphrase("9999");
        waitForToast("身份口令不匹配,请重新输入！");
        assertTrue(d.isShowing());
        passphrase("1234");
        Map<String, Object> job = called("sj001", "checked");
        assertEquals("u1001", job.get("sfopenid"));
        assertEquals("sj001", job.get("dtsjopenid"));
        assertTrue(((String) job.get("dtjyywbh")).startsWith("dt"));
        assertFalse(d.isShowing());
    }

    @Test
    public void checkJob() {
        CjJSCall b = open("sj001");
        b.getcjjywinfo("job");
        Map<String, Object> job = called("sj001", "job");
        assertEquals("u1001", job.get("sfopenid"));
        assertTrue(((String) job.get("jywbh")).startsWith("jy"));
        // No location has been fixed in this test, so jyjd is "0.0".
        assertEquals("0.0", job.get("jyjd"));
        assertFalse(((String) job.get("jyctime")).isEmpty());

        // Overwriting sessionyzm makes the same call fail with a toast instead of a callback.
        AppCache.addorupdateCjMapitem(new CjMapBean("sessionyzm", "expired", "2"));
        b.getcjjywinfo("job");
        waitForToast("身份账号不存在或过期");
    }

    @Test
    public void merchantAjaxIsSignedAndAsksThePassphraseWhenTheServiceDoes() {
        CjJSCall b = open("sj001");
        // Service 1002 answers straight away. Service 1004 first asks for the passphrase, and the
        // reply callback only arrives after it is confirmed.
        b.sjajax("sj001", "1002", "k:v", "signed");
        Map<String, Object> reply = called("sj001", "signed");
        assertEquals("1", reply.get("MSGCODE"));
        assertEquals("便民超市·签到: 已为张三办理", reply.get("MSGINFO"));

        b.sjajax("sj001", "1004", null, "redeemed");
        waitFor("passphrase dialog", () -> dialog() != null && dialog().isShowing());
        passphrase("1234");
        assertEquals("便民超市·积分兑换: 已为张三办理", called("sj001", "redeemed").get("MSGINFO"));
    }

    @Test
    public void merchantAjaxTakesBusinessParametersWithoutValues() {
        // Pairs without a colon (flag) or with an empty value (empty:) don't stop the request.
        open("sj001").sjajax("sj001", "1002", "k:v,flag,empty:", "signed");
        assertEquals("1", called("sj001", "signed").get("MSGCODE"));
    }

    @Test
    public void merchantAjaxRefusesWhatIsNoAjaxService() {
        CjJSCall b = open("sj001");
        // Service 1001 exists but is not an AJAX service, and sj999 has no service settings. With
        // sessionyzm overwritten, even the valid 1002 fails.
        b.sjajax("sj001", "1001", "", "cb");
        waitForToast("商家设置的服务类型不是AJAX接口服务,请核实在尝试");
        b.sjajax("sj999", "1", "", "cb");
        waitForToast("未获取到服务设置信息");
        AppCache.addorupdateCjMapitem(new CjMapBean("sessionyzm", "expired", "2"));
        b.sjajax("sj001", "1002", "", "cb");
        waitForToast("获取服务信息错误");
    }

    @Test
    public void opensOtherMerchantsWithTheirParameters() {
        CjJSCall b = open("sj001");
        b.opensjapp("sj002");
        // opensjapp posts the target's index URL together with the opener's openid and fromtype
        // 023.
        Map<String, String> form = posted(index, "sj002");
        assertEquals(server.baseUrl() + "/sj/sj002/index", form.get("url"));
        assertEquals("sj001", form.get("fromsjopenid"));
        assertEquals("023", form.get("fromtype"));

        // paramopensjapp adds each key:value pair to the form and leaves out entries without a
        // colon, such as bad.
        b.paramopensjapp("sj003", "k:v,bad");
        form = posted(index, "sj003");
        assertEquals("v", form.get("k"));
        assertEquals("sj001", form.get("fromsjopenid"));
        assertFalse(form.containsKey("bad"));

        AppCache.NETWORK_STATUS = "1";
        b.opensjapp("sj004");
        assertEquals("该功能需要网络支持，请设置网络", ShadowToast.getTextOfLatestToast());
        // Without a network only a toast appears and no sj004 page is created.
        assertNull(page(index, "sj004"));
    }

    @Test
    public void comeFromIdIsTheOpener() {
        CjJSCall b = open("sj001");
        // A page opened from home reports the home id, and a page opened by sj001 reports sj001.
        assertEquals("an_sjindex", b.getcomefromid());
        b.opensjapp("sj002");
        idleFor(10);
        assertEquals("sj001", bridge(page(index, "sj002")).getcomefromid());
        posted(index, "sj002");
    }

    @Test
    public void decodesQrImagesFromFilesAndUrls() throws IOException {
        CjJSCall b = open("sj001");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a 300-pixel QR code as a PNG in the cache directory. A missing file decodes to
        // null.
        CodeUtils.createQRCode("t=02&s=sj003", 300).compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(index.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.writeTo(out);
        }
        assertEquals("t=02&s=sj003", b.localewm(file.getPath()));
        assertNull(b.localewm(new File(index.getCacheDir(), "none.png").getPath()));

        try (MockWebServer images = new MockWebServer()) {
            // A one-off MockWebServer serves the PNG bytes for networkewm. The merchant logo URL
            // holds no QR code, so it decodes to null.
            images.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
            assertEquals("t=02&s=sj003", b.networkewm(images.url("/qr.png").toString()));
        }
        assertNull(b.networkewm(server.baseUrl() + "/img/sj001.png"));
    }

    @Test
    public void shakeVibratesThePattern() {
        open("sj001").shakephone();
        Vibrator vibrator = (Vibrator) index.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100, 500, 300, 1000}, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the pattern plays once.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void startScanTitlesTheScannerWithThePageName() {
        loadModules();
        grant(Manifest.permission.CAMERA);
        // The scanner title is the merchant's name. The sj999 page, which has no settings, falls
        // back to a fixed title, and module mk01 (grid position 0) uses its module name.
        open("sj001").startscan();
        assertEquals("便民超市", scanTitle());
        BaseFragment unknown = openMerchant(index, "sj999");
        waitForToast("未获取到服务设置信息");
        bridge(unknown).startscan();
        assertEquals("商家扫描", scanTitle());
        GridView modules = page(index, "an_sjindex").getView().findViewById(R.id.sjindex_gv_mk);
        modules.performItemClick(null, 0, 0);
        idleFor(10);
        bridge(page(index, "mk01")).startscan();
        assertEquals("超市", scanTitle());
        posted(index, "mk01");
    }

    private String scanTitle() {
        // The scanner is started for a result as CaptureActivity, and its title travels in the
        // key_title extra.
        Intent scanner = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        return scanner.getStringExtra("key_title");
    }

    @Test
    public void gobackLeavesANavAppPage() {
        loadModules();
        index = loginToIndex().get();
        GridView modules = page(index, "an_sjindex").getView().findViewById(R.id.sjindex_gv_mk);
        modules.performItemClick(null, 0, 0);
        idleFor(10);
        BaseFragment yy = page(index, "mk01");
        posted(index, "mk01");
        // goback on a module page first evaluates javascript:cjback(). Answering that script with
        // "null" hides the module page and shows home again.
        bridge(yy).goback();
        ShadowWebView web = shadowOf(web(yy));
        assertEquals("javascript:cjback()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        idleFor(10);
        assertTrue(yy.isHidden());
        assertFalse(page(index, "an_sjindex").isHidden());
    }
}
