/*
 * Takes the change-of-phone screen through its three steps. Step one sends the login id, the new
 * phone and two contact phones; step two takes the three codes the test server issued; step three
 * returns to login. The helpers act on the upphone field that open() sets, and codes are read back
 * with server.lastCode, so none is hard-coded. Local checks show their toast at once, while server
 * refusals are awaited with waitForToast.
 */
package com.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UpPhoneTest extends com.jc.AppTest {

    /**
     * A number the test server has not registered, used as the new phone.
     */
    private static final String NEWPHONE = "13900000099";
    /** A's contacts t1001 and t1002, both older than 24 h. */
    private static final String TX1 = "13800000002";
    private static final String TX2 = "13900000003";

    private UpPhoneActivity upphone;

    /** L5: the login screen's link opens the change of phone and finishes. */
    private void open() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_tv_upphone).performClick();
        assertTrue(login.isFinishing());
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(UpPhoneActivity.class.getName(), intent.getComponent().getClassName());
        upphone = Robolectric.buildActivity(UpPhoneActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) upphone.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        upphone.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) upphone.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // A view that is absent counts as not shown.
        return upphone.findViewById(id) != null && upphone.findViewById(id).isShown();
    }

    private void stepOne(String newphone, String tx1, String tx2) {
        type(R.id.upphone_et_userid, LOGINID);
        type(R.id.upphone_et_phone, newphone);
        type(R.id.upphone_et_txhy01, tx1);
        type(R.id.upphone_et_txhy02, tx2);
        // Tapping next runs the local checks and then the server check; callers wait for the
        // outcome themselves.
        tap(R.id.upphone_btn_one);
    }

    private void enterCodes(String a, String b, String c) {
        type(R.id.upphone_et_newphoneyzm, a);
        type(R.id.upphone_et_txhy01yzm, b);
        type(R.id.upphone_et_txhy02yzm, c);
    }

    /** P1/P2: CHECKTXLUPPHONE and UPPHONESENDYZM open step two; UPPHONESTEP02 with the three codes opens step three. */
    @Test
    public void changePhoneInThreeSteps() {
        open();
        stepOne(NEWPHONE, TX1, TX2);
        waitFor("step two", () -> shown(R.id.upphone_btn_two));
        // Each contact's code field hint masks the number to its first three and last three
        // digits; for example, 13800000002 becomes 138***002.
        assertEquals("输入138***002的验证码", ((EditText) upphone.findViewById(R.id.upphone_et_txhy01yzm)).getHint().toString());
        assertEquals("输入139***003的验证码", ((EditText) upphone.findViewById(R.id.upphone_et_txhy02yzm)).getHint().toString());
        enterCodes(server.lastCode(NEWPHONE), server.lastCode(TX1), server.lastCode(TX2));
        tap(R.id.upphone_btn_two);
        waitFor("step three", () -> shown(R.id.upphone_btn_three));
        // On success the step-two button is relabelled and the step-three button appears.
        assertEquals("修改成功", text(R.id.upphone_btn_two));

        tap(R.id.upphone_btn_three);
        assertEquals(LoginActivity.class.getName(), shadowOf(upphone).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upphone.isFinishing());
    }

    /** P2: a rejection turns the button into 返回上一步; after new codes from step one, step two takes a new try. */
    @Test
    public void afterRejectionNewCodesGetANewTry() {
        open();
        stepOne(NEWPHONE, TX1, TX2);
        waitFor("step two", () -> shown(R.id.upphone_btn_two));
        tap(R.id.upphone_btn_two);
        // The codes are checked in order, new phone first and then contact one, so a partial entry
        // is refused with the first missing one, shown by its masked number.
        assertEquals("请输入新手机号验证码", ShadowToast.getTextOfLatestToast());
        enterCodes("1", "", "");
        tap(R.id.upphone_btn_two);
        assertEquals("请输入138***002验证码", ShadowToast.getTextOfLatestToast());
        enterCodes("1", "2", "3");
        tap(R.id.upphone_btn_two);
        // Codes that are filled in but wrong are refused by the server, and the step-two button
        // turns into a way back.
        waitForToast("校验失败,请返回重新拉取权限");
        assertEquals("返回上一步", text(R.id.upphone_btn_two));

        tap(R.id.upphone_btn_two);
        idleFor(10);
        // Going back shows step one alone.
        assertTrue(shown(R.id.upphone_btn_one) && !shown(R.id.upphone_btn_two));
        tap(R.id.upphone_btn_one);
        waitFor("step two again", () -> shown(R.id.upphone_btn_two));
        // Running step one again issues fresh codes, restores the submit label and clears the old
        // code entry, so the new codes can be entered and accepted.
        assertEquals("确认提交", text(R.id.upphone_btn_two));
        assertEquals("", text(R.id.upphone_et_newphoneyzm));
        enterCodes(server.lastCode(NEWPHONE), server.lastCode(TX1), server.lastCode(TX2));
        tap(R.id.upphone_btn_two);
        waitFor("step three", () -> shown(R.id.upphone_btn_three));
    }

    /** P1 edges: the local checks of four distinct numbers, then the server's refusals. */
    @Test
    public void stepOneRefusalsShowTheirToasts() {
        open();
        // The local checks fire in field order: login id, its length, new phone, then the contact
        // phones.
        tap(R.id.upphone_btn_one);
        assertEquals("请输入登录用户名", ShadowToast.getTextOfLatestToast());
        type(R.id.upphone_et_userid, "zh");
        tap(R.id.upphone_btn_one);
        assertEquals("用户名不能少于3个字符", ShadowToast.getTextOfLatestToast());
        type(R.id.upphone_et_userid, LOGINID);
        tap(R.id.upphone_btn_one);
        assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());
        type(R.id.upphone_et_phone, NEWPHONE);
        tap(R.id.upphone_btn_one);
        assertEquals("请输入账号通讯录中的手机号", ShadowToast.getTextOfLatestToast());
        // A contact phone equal to the new phone breaks the rule that all three numbers differ.
        stepOne(NEWPHONE, TX1, NEWPHONE);
        assertEquals("新手机号、好友一手机号、好友二手机号不能相同", ShadowToast.getTextOfLatestToast());

        // The server's refusals, each awaited: PHONE as a contact fails the contact check,
        // 13900000005 is not among the contacts, 13900000004 breaks the 24-hour rule, and a new
        // phone that is already registered is refused as such.
        stepOne(NEWPHONE, TX1, PHONE);
        waitForToast("核实通讯手机失败,请稍后在试");
        stepOne(NEWPHONE, TX1, "13900000005");
        waitForToast("以下号码不在通讯录中:13900000005");
        stepOne(NEWPHONE, TX1, "13900000004");
        waitForToast("存在不是通讯录超过24小时的手机号,请核实");
        stepOne(TX1, TX2, "13900000004");
        waitForToast("该手机号已经注册");
        // After all these refusals, step one keeps its label and step two never appeared.
        assertEquals("下一步", text(R.id.upphone_btn_one));
        assertFalse(shown(R.id.upphone_btn_two));
    }

    /** P3: back in step two asks first and returns to step one; step one's back icon returns to login. */
    @Test
    public void backFromStepTwoAsksThenStepOneLeaves() {
        open();
        stepOne(NEWPHONE, TX1, TX2);
        waitFor("step two", () -> shown(R.id.upphone_btn_two));
        // The back key goes straight to the activity's onKeyDown, so step two has to catch it and
        // ask first.
        upphone.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否放弃修改手机号?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(10);
        // Confirming the dialog gives up step two and shows step one again.
        assertTrue(shown(R.id.upphone_btn_one));

        tap(R.id.upphone_one_iv_back);
        assertEquals(LoginActivity.class.getName(), shadowOf(upphone).getNextStartedActivity().getComponent().getClassName());
    }
}
