/*
 * Drives LoginActivity under Robolectric against the `server` from com.jc.AppTest. It covers
 * sending a login code, logging in, the saved id with its avatar, and the app update download.
 * Most tests call start() and then act through type, tap and text, which all read the `login`
 * field, so a screen must be built first. Tests that must pause or destroy the screen keep their
 * own ActivityController. Some tests write AppCache values directly, such as the daily code
 * counter or phonesoftchecktime, to put the screen into the case under test, either before or
 * after it is built.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jc.app.AppCache;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.util.CjUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class LoginActivityTest extends com.jc.AppTest {

    /**
     * The screen that type, tap and text act on; a test that builds a new LoginActivity reassigns
     * it, so later helper calls reach the newest screen.
     */
    private LoginActivity login;

    /**
     * Tests that need AppCache values in place before setup runs call initapp() themselves, write
     * the values, and only then build the screen.
     */
    private void start() {
        initapp();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /**
     * Value format of the loginsendyzmfalsenum counter: today's yyyyMMdd digits, an underscore,
     * then the count, so today(5) ends in "_5"; a value stamped with another day never equals it.
     */
    private static String today(int n) {
        return CjUtil.formatnowdate("yyyyMMdd") + "_" + n;
    }

    /** L3: SFUSEREXIST then SENDSFLOGINYZM; the countdown runs and the day's count goes up. */
    @Test
    public void sendCodeStartsCountdownAndCountsTheDay() {
        start();
        ((CheckBox) login.findViewById(R.id.passed_protocol_checkbox)).setChecked(true);
        type(R.id.login_et_loginid, LOGINID);
        tap(R.id.login_btn_sendphoneyzm);
        // The interim label shows straight after the tap, before any reply arrives; the 300-second
        // countdown only starts once the server has answered.
        assertEquals("拉取权限..", text(R.id.login_btn_sendphoneyzm));
        waitFor("countdown", () -> text(R.id.login_btn_sendphoneyzm).equals("300秒"));
        assertTrue(server.lastCode(PHONE) != null);
        assertTrue(login.findViewById(R.id.login_et_phoneyzm).hasFocus());
        // One successful send raises the day's counter from nothing to _1.
        assertEquals(today(1), AppCache.getCjMapItem("loginsendyzmfalsenum").getVal());

        // Idling 320 seconds runs past the 300-second countdown, so the label resets and even the
        // correct code is then refused as expired.
        idleFor(320000);
        assertEquals("获取验证码", text(R.id.login_btn_sendphoneyzm));
        type(R.id.login_et_phoneyzm, server.lastCode(PHONE));
        tap(R.id.login_btn_login);
        assertEquals("验证码已过期,请重新获取", ShadowToast.getTextOfLatestToast());
    }

    /** L3 edges: agreement, id checks, unknown id, and the daily limit of login codes. */
    @Test
    public void sendCodeIsRefusedWithItsToasts() {
        start();
        tap(R.id.login_btn_sendphoneyzm);
        assertEquals("请先阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        tap(R.id.login_btn_login);
        // Two toasts in total: without the agreement box checked, the login tap is refused with
        // its own toast, just like the send tap.
        assertEquals(2, ShadowToast.shownToastCount());
        ((CheckBox) login.findViewById(R.id.passed_protocol_checkbox)).setChecked(true);
        type(R.id.login_et_loginid, "");
        tap(R.id.login_btn_sendphoneyzm);
        assertEquals("请输入登录用户名", ShadowToast.getTextOfLatestToast());
        // "zh" has two characters, one below the three-character minimum.
        type(R.id.login_et_loginid, "zh");
        tap(R.id.login_btn_login);
        assertEquals("登录用户名不能少于3个字符", ShadowToast.getTextOfLatestToast());

        type(R.id.login_et_loginid, "nobody");
        tap(R.id.login_btn_sendphoneyzm);
        // An unknown id is only rejected by the server's reply, so its toast arrives later and the
        // button label goes back to its idle text.
        waitForToast("登录用户名不存在,请核实");
        assertEquals("获取验证码", text(R.id.login_btn_sendphoneyzm));

        // A counter already at today(5) hits the daily limit before any request is made, so after
        // settle() no code was sent.
        AppCache.addorupdateCjMapitem(new CjMapBean("loginsendyzmfalsenum", today(5), "1"));
        type(R.id.login_et_loginid, LOGINID);
        tap(R.id.login_btn_sendphoneyzm);
        assertEquals("今天发送无效登录验证超过5次,请明天在试", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.lastCode(PHONE));

        // At today(4) one more send is allowed, with a last-chance toast, and the counter reaches
        // _5 once it goes through.
        AppCache.addorupdateCjMapitem(new CjMapBean("loginsendyzmfalsenum", today(4), "1"));
        tap(R.id.login_btn_sendphoneyzm);
        assertEquals("今天只剩最后一次发送登录验证请求,请珍惜", ShadowToast.getTextOfLatestToast());
        waitFor("last code", () -> today(5).equals(AppCache.getCjMapItem("loginsendyzmfalsenum").getVal()));
    }

    /** L3: a code reply that lands after the screen is left is dropped without a crash. */
    @Test
    public void codeReplyAfterLeavingIsDropped() {
        initapp();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        login = c.get();
        ((CheckBox) login.findViewById(R.id.passed_protocol_checkbox)).setChecked(true);
        type(R.id.login_et_loginid, LOGINID);
        tap(R.id.login_btn_sendphoneyzm);
        // The screen is destroyed before the code reply arrives; the test passes as long as that
        // late reply is handled without an exception during settle().
        c.pause().stop().destroy();
        waitFor("code", () -> server.lastCode(PHONE) != null);
        settle();
    }

    /** L4: SFLOGIN then LOADUSERSJLIST open the main screen with the session and the merchants stored. */
    @Test
    public void loginWithCodeOpensIndexWithSessionStored() {
        start();
        Intent next = loginThroughScreen(login, LOGINID, PHONE);
        assertEquals("LoginActivity", next.getStringExtra("fromactivity"));
        assertTrue(login.isFinishing());
        assertEquals(USERID, AppCache.getCjMapItem("userid").getVal());
        assertEquals(32, AppCache.getCjMapItem("sessionid").getVal().length());
        assertEquals(PHONE, AppCache.getCjMapItem("userphone").getVal());
        // A successful login resets the day's send counter to _0.
        assertEquals(today(0), AppCache.getCjMapItem("loginsendyzmfalsenum").getVal());
        assertEquals("2", AppCache.WEBSOCKET_STATUS);
        assertEquals("1", AppCache.getCjMapItem("usersjtotle").getVal());
        assertEquals(1, AppCache.querySJCount());
        assertEquals(LOGINID, AppCache.querySFList().get(0).getLoginid());
    }

    /** L4 edges: a changed id and a wrong code are refused, and the button comes back. */
    @Test
    public void wrongCodeOrChangedIdIsRefused() {
        start();
        ((CheckBox) login.findViewById(R.id.passed_protocol_checkbox)).setChecked(true);
        type(R.id.login_et_loginid, LOGINID);
        tap(R.id.login_btn_sendphoneyzm);
        // Any seconds label is enough here: the test only needs the code to have been sent, not an
        // exact countdown value.
        waitFor("countdown", () -> text(R.id.login_btn_sendphoneyzm).endsWith("秒"));
        tap(R.id.login_btn_login);
        assertEquals("请输入手机登录验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.login_et_loginid, "lisi");
        type(R.id.login_et_phoneyzm, server.lastCode(PHONE));
        tap(R.id.login_btn_login);
        // Changing the id after a code was sent is refused even though the typed code is correct.
        assertEquals("发送验证码之后，不能修改登录账号", ShadowToast.getTextOfLatestToast());

        type(R.id.login_et_loginid, LOGINID);
        // Picks a six-digit code that cannot match the sent one: 111111 if the sent code is
        // 000000, otherwise 000000.
        type(R.id.login_et_phoneyzm, server.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        tap(R.id.login_btn_login);
        // The login button shows a checking label while the request runs. After the refusal it
        // returns to 登录, no sessionid is stored and no screen is started.
        assertEquals("正在登录校验....", text(R.id.login_btn_login));
        waitForToast("校验业务不符合规范,请核实");
        assertEquals("登录", text(R.id.login_btn_login));
        assertNull(AppCache.getCjMapItem("sessionid"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** L1/L2: the history fills the id field with its avatar; other text shows the default logo. */
    @Test
    public void historyFillsIdAndAvatarFollowsIt() {
        start();
        loginThroughScreen(login, LOGINID, PHONE);
        // A second screen fills the id from the first login. Building it leaves no sessionid in
        // AppCache, even though the login above stored one.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(LOGINID, text(R.id.login_et_loginid));
        assertNull(AppCache.getCjMapItem("sessionid"));
        ImageView logo = login.findViewById(R.id.login_iv_logo);
        // A loaded avatar is told apart by its bitmap width of 48; any other width is taken as the
        // default logo.
        waitFor("avatar", () -> avatarWidth(logo) == 48);
        type(R.id.login_et_loginid, "lisi");
        assertTrue(avatarWidth(logo) != 48);
        type(R.id.login_et_loginid, LOGINID);
        waitFor("avatar again", () -> avatarWidth(logo) == 48);
    }

    /**
     * Casts to BitmapDrawable, so a drawable of any other kind fails with ClassCastException.
     */
    private static int avatarWidth(ImageView logo) {
        return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth();
    }

    /** L6: a suggested update asks first, and only once a day; 确定 downloads it. */
    @Test
    public void suggestedUpdateShowsDialogOncePerDay() throws Exception {
        // The second argument chooses the update kind, as the javadocs show: "2" gives the
        // suggested update with a dialog, "1" the forced one.
        server.setAppVersion("1.1", "2");
        deviceStorageLayout();
        initapp();
        // A check time one hour old is within the day, so no dialog appears. Resetting it to "0"
        // makes the check due, and showing the dialog stores a new, positive time.
        AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", "" + (System.currentTimeMillis() - 3600000), "1"));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", "0", "1"));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新版本已经上线,是否更新?", shadowOf(dialog).getMessage().toString());
        assertTrue(Long.parseLong(AppCache.getCjMapItem("phonesoftchecktime").getVal()) > 0);
        // The file must be absent before 确定 is tapped, so its presence afterwards proves that tap
        // downloaded it.
        assertFalse(apk().exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("下载文件成功");
        assertTrue(apk().exists());
    }

    /** L6: a forced update downloads SJURL to Download/cjupdate/newcjapp.apk and starts the installer. */
    @Test
    public void forcedUpdateDownloadsAndStartsInstaller() throws Exception {
        server.setAppVersion("1.1", "1");
        deviceStorageLayout();
        start();
        // A forced update shows no question: the progress dialog appears directly after the screen
        // starts.
        waitFor("progress", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新下载中...", shadowOf(progress).getMessage().toString());
        waitForToast("下载文件成功");
        assertFalse(progress.isShowing());
        // 32 × 1024 = 32768 bytes, the full body the server sends, written under
        // Download/cjupdate.
        assertEquals(32 * 1024, apk().length());
        assertTrue(new String(Files.readAllBytes(apk().toPath()), StandardCharsets.UTF_8).startsWith("stand-in update package download/cjapp.apk"));
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content URI under the com.jc.activity.fileprovider authority
        // with the cjupdate path, which is why deviceStorageLayout must run first.
        assertEquals("content://com.jc.activity.fileprovider/cjupdate/newcjapp.apk", install.getData().toString());
    }

    /** L6 edges: leaving the screen mid-download releases its wake lock; a download the server refuses starts no installer. */
    @Test
    public void leftOrFailedUpdateDownload() throws Exception {
        server.setAppVersion("1.1", "2");
        deviceStorageLayout();
        initapp();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        // leaveDuringUpdateDownload returns the wake lock taken for the download; after the screen
        // is left, it must no longer be held.
        assertFalse(leaveDuringUpdateDownload(c).isHeld());

        // Remembers the last dialog so the wait below can tell the newly shown one apart from it.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime", "0", "1"));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("update dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        // SJURL is a private static field, replaced by reflection before the confirm tap that
        // starts the download.
        Field sjurl = LoginActivity.class.getDeclaredField("SJURL");
        sjurl.setAccessible(true);
        sjurl.set(null, server.baseUrl() + "/nothing.apk"); // the stand-in answers 404
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("下载文件失败");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * As on a device, the public Download folder lies in the external storage root that the
     * FileProvider's external-path names (Robolectric keeps them apart). FileProvider keeps the
     * roots it has read for the whole process, while Robolectric gives each test new folders: the
     * kept roots are dropped.
     */
    private static void deviceStorageLayout() throws ReflectiveOperationException {
        // Makes the public Download folder resolve inside the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The file the update download writes; it is also the target of the installer's content URI.
     */
    private static File apk() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cjupdate/newcjapp.apk");
    }
}
