/*
 * Walks the registration screen reached from login through its field checks, code request, two
 * steps and return to login, taking codes and replies from the shared test server. The helpers
 * type, tap, shown and text all act on the register field, so open() or the test itself must set
 * it first. open() also keeps the controller so a test can destroy the activity. Dialogs and
 * toasts are read from Robolectric's shadows, and results that depend on the server are checked
 * through waitFor or waitForToast rather than right after the tap.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jc.activity.fragment.register.RegisterOne;
import com.jc.app.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends com.jc.AppTest {

    /**
     * A login id and phone that registration accepts; PHONE and LOGINID from the base class belong
     * to an account that already exists.
     */
    private static final String NEWID = "wangwu";
    private static final String NEWPHONE = "13900000009";

    private ActivityController<RegisterActivity> controller;
    private RegisterActivity register;

    /** L5: the login screen's link opens registration and finishes. */
    private RegisterActivity open() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_register).performClick();
        assertTrue(login.isFinishing());
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Registration is built from the intent the login screen actually started, so the screen
        // sees whatever that intent carries.
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        register = controller.get();
        return register;
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        register.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        // A missing view counts as not shown, so a step whose views are absent reads false instead
        // of throwing.
        return register.findViewById(id) != null && register.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) register.findViewById(id)).getText().toString();
    }

    /** R1/R3: the code is sent, SFREGISTER opens step two, and back at login the new id is in the history. */
    @Test
    public void registerOpensStepTwoAndLoginShowsNewId() {
        open();
        type(R.id.register_et_userid, NEWID);
        type(R.id.register_et_phone, NEWPHONE);
        tap(R.id.register_btn_sendphoneyzm);
        // The label reading 300秒 shows the countdown started at its full length; the check sits
        // inside waitFor so it does not depend on the reply arriving before the next line.
        waitFor("countdown", () -> text(R.id.register_btn_sendphoneyzm).equals("300秒"));
        assertTrue(register.findViewById(R.id.register_et_phoneyzm).hasFocus());
        // The code is the one the test server issued for NEWPHONE, so step one passes its check.
        type(R.id.register_et_phoneyzm, server.lastCode(NEWPHONE));
        tap(R.id.register_btn_one);
        waitFor("step two", () -> shown(R.id.register_btn_two));
        assertFalse(shown(R.id.register_btn_one));
        // Finishing step one already puts the new id first in the stored login history, before
        // step two is touched.
        assertEquals(NEWID, AppCache.querySFList().get(0).getLoginid());

        tap(R.id.register_btn_two);
        Intent back = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Building the login screen from the intent that step two started shows that the id it
        // carries ends up in the login field.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals(NEWID, ((TextView) login.findViewById(R.id.login_et_loginid)).getText().toString());
    }

    /** R1: recreated (e.g. rotated) while registering, the screen keeps its one first step and what was typed. */
    @Test
    public void recreatedScreenKeepsItsStep() {
        initapp();
        // Built directly rather than through open(), since only the fragment state across
        // recreation matters here.
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        register = c.get();
        type(R.id.register_et_userid, NEWID);
        register = c.recreate().get();
        // Exactly one RegisterOne after recreate means the activity does not add a second copy on
        // top of the fragment it gets back; the surviving typed id shows the restored fragment is
        // the one displayed.
        assertEquals(1, register.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RegisterOne).count());
        assertEquals(NEWID, text(R.id.register_et_userid));
    }

    /** R2: a phone already registered offers to log in to that account, which goes into the history. */
    @Test
    public void registeredPhoneOffersItsAccount() {
        open();
        type(R.id.register_et_userid, NEWID);
        type(R.id.register_et_phone, PHONE);
        tap(R.id.register_btn_sendphoneyzm);
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手机号已经注册,是否前往登陆该账号?", shadowOf(dialog).getMessage().toString());
        // The send button keeps its idle label, so no countdown started for a phone that is
        // already taken.
        assertEquals("获取验证码", text(R.id.register_btn_sendphoneyzm));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // Accepting stores the existing account as the first history entry, with both its login id
        // and its user id, then hands over to login and finishes.
        assertEquals(LOGINID, AppCache.querySFList().get(0).getLoginid());
        assertEquals(USERID, AppCache.querySFList().get(0).getUserid());
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    /** R1: leaving while the code request is under way; its late answer starts no countdown on the gone screen. */
    @Test
    public void leavingBeforeTheCodeArrivesIsQuiet() {
        open();
        type(R.id.register_et_userid, NEWID);
        type(R.id.register_et_phone, NEWPHONE);
        tap(R.id.register_btn_sendphoneyzm);
        tap(R.id.register_one_iv_back);
        assertTrue(register.isFinishing());
        // Destroying after the finish makes the server's late reply arrive at an activity that is
        // gone.
        controller.destroy();
        // Waiting until the server has issued a code shows the request did go out after the screen
        // closed. There is no assertion after settle, so the test passes as long as handling that
        // reply raises nothing.
        waitFor("code sent", () -> server.lastCode(NEWPHONE) != null);
        settle();
    }

    /** R1/R3 edges: field checks, an id in use, a bad phone and a wrong code. */
    @Test
    public void refusalsShowTheirToasts() {
        open();
        // With every field empty the user id is checked first; the toast is read right after the
        // tap, so this check happens on the spot.
        tap(R.id.register_btn_sendphoneyzm);
        assertEquals("请输入注册用户名", ShadowToast.getTextOfLatestToast());
        // Two characters falls under the three-character minimum, and the register button runs the
        // same check as the send button.
        type(R.id.register_et_userid, "ww");
        tap(R.id.register_btn_one);
        assertEquals("注册用户名不能少于3个字符", ShadowToast.getTextOfLatestToast());
        type(R.id.register_et_userid, "lisi");
        tap(R.id.register_btn_sendphoneyzm);
        assertEquals("请输入注册手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.register_et_phone, NEWPHONE);
        tap(R.id.register_btn_sendphoneyzm);
        // The phone is now filled in but lisi is already taken, which only the server reply
        // reveals, hence waitForToast.
        waitForToast("登录账号已经存在");
        type(R.id.register_et_userid, NEWID);
        // Seven digits is refused for its format, and that refusal is also awaited.
        type(R.id.register_et_phone, "1390000");
        tap(R.id.register_btn_sendphoneyzm);
        waitForToast("请正确输入手机号");

        type(R.id.register_et_phone, NEWPHONE);
        tap(R.id.register_btn_sendphoneyzm);
        waitFor("countdown", () -> text(R.id.register_btn_sendphoneyzm).endsWith("秒"));
        // Once the countdown runs the phone is locked, so a different number is refused when
        // registering.
        type(R.id.register_et_phone, "13900000008");
        tap(R.id.register_btn_one);
        assertEquals("注册手机号拉取权限之后不能修改", ShadowToast.getTextOfLatestToast());
        type(R.id.register_et_phone, NEWPHONE);
        // Picks whichever of two six-digit strings differs from the issued code, so the entered
        // code is always wrong; for example, an issued 000000 gives 111111.
        type(R.id.register_et_phoneyzm, server.lastCode(NEWPHONE).equals("000000") ? "111111" : "000000");
        tap(R.id.register_btn_one);
        waitForToast("验证码错误,请重新提取");
        // After the wrong-code refusal the register button shows its idle label again and no
        // screen has been started.
        assertEquals("注册", text(R.id.register_btn_one));
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
