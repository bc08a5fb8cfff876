/*
 * Walks the passphrase pages reached from the MyIndex tab: INITDTKL for an account that has no
 * passphrase yet, and the three-step UPDATEDTKL01 to 03 change, which needs a code sent to a
 * chosen contact. Tests read AppCache's userdtkl entry to tell whether a set or change took
 * effect, and each validation refusal is observed as a toast. openPassphrase is the shared way in;
 * it first waits for contacts to sync, because step one lists them.
 */
package com.jc.activity.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.LoginActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.index.myindex.INITDTKL;
import com.jc.activity.fragment.index.myindex.UPDATEDTKL01;
import com.jc.activity.fragment.index.myindex.UPDATEDTKL02;
import com.jc.activity.fragment.index.myindex.UPDATEDTKL03;
import com.jc.app.AppCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Setting the passphrase (E2) and changing it with a friend's help (E3-E5). */
public class PassphraseTest extends AppTest {
    /**
     * The second account's phone; PHONE, from AppTest, belongs to the account that loginToIndex
     * uses.
     */
    private static final String PHONE_B = "13800000002";

    @Test
    public void userWithoutPassphraseSetsOne() {
        // Logs in through the login screen as the PHONE_B user, whose userdtkl is empty, so the
        // passphrase row opens INITDTKL rather than the change pages.
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent toIndex = loginThroughScreen(login, "lisi", PHONE_B);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, toIndex).setup().get();
        assertEquals("", AppCache.getCjMapItem("userdtkl").getVal());
        View page = openPassphrase(index, INITDTKL.class);
        EditText passphrase = page.findViewById(R.id.myindex_dtkl_et_dtkl);
        EditText code = page.findViewById(R.id.myindex_dtkl_et_phoneyzm);
        TextView send = page.findViewById(R.id.myindex_dtkl_btn_sendphoneyzm);
        View sure = page.findViewById(R.id.myindex_dtkl_btn_sure);
        // The confirm button checks passphrase, then code, then whether a code was requested,
        // showing one toast per click in that order.
        sure.performClick();
        waitForToast("请输入身份口令");
        passphrase.setText("2468");
        sure.performClick();
        waitForToast("请输入验证码");
        code.setText("123456");
        sure.performClick();
        waitForToast("请点击发送按钮,获取验证码");

        // The send button first shows a fixed label, then a countdown ending in 秒. Waiting for the
        // countdown means the request has completed before the code is read from the server.
        send.performClick();
        assertEquals("拉取权限..", send.getText().toString());
        waitFor("countdown", () -> send.getText().toString().endsWith("秒"));
        code.setText(server.lastCode(PHONE_B));
        sure.performClick();
        waitForToast("身份口令设置成功");
        // Only non-emptiness is checked, so the test doesn't depend on how the passphrase is
        // stored.
        assertNotEquals("", AppCache.getCjMapItem("userdtkl").getVal());

        // Now the row leads to the change pages, and the server refuses a change within 6 hours.
        shown(index, MyIndex.class).getView().findViewById(R.id.myindex_ll_dtkl).performClick();
        View step1 = shown(index, UPDATEDTKL01.class).getView();
        ListView friends = step1.findViewById(R.id.myindex_updatedtkl01_txl24list);
        View zhangsan = row(friends, R.id.txllist_item_tv_hyphone, PHONE);
        friends.performItemClick(zhangsan, 0, 0);
        step1.findViewById(R.id.myindex_updatedtkl01_updatedtklbtn01).performClick();
        waitForToast("6个小时之内不能重复修改");
    }

    /**
     * Changes the passphrase of the default user with the help of contact 李四 (PHONE_B).
     */
    @Test
    public void passphraseIsChangedWithCodesToTheUserAndAFriend() {
        IndexActivity index = loginToIndex().get();
        String before = AppCache.getCjMapItem("userdtkl").getVal();
        View step1 = openPassphrase(index, UPDATEDTKL01.class);
        ListView friends = step1.findViewById(R.id.myindex_updatedtkl01_txl24list);
        assertEquals(2, friends.getAdapter().getCount()); // 赵六 was stored 1 h ago
        View lisi = row(friends, R.id.txllist_item_tv_hync, "李四");
        // Tapping a contact copies that contact's number into step one's phone field.
        friends.performItemClick(lisi, friends.getPositionForView(lisi), 0);
        assertEquals(PHONE_B, ((EditText) step1.findViewById(R.id.myindex_updatedtkl01_et_hyphone)).getText().toString());
        step1.findViewById(R.id.myindex_updatedtkl01_updatedtklbtn01).performClick();
        View step2 = shown(index, UPDATEDTKL02.class).getView();
        EditText friendCode = step2.findViewById(R.id.myindex_updatedtkl02_et_hyphoneyzm);
        // The hint masks the friend's number, keeping its first three and last three digits:
        // 13800000002 becomes 138***002.
        assertEquals("输入138***002的验证码", friendCode.getHint().toString());
        ((EditText) step2.findViewById(R.id.myindex_updatedtkl02_et_dtkl)).setText("5678");
        ((EditText) step2.findViewById(R.id.myindex_updatedtkl02_et_phoneyzm)).setText(server.lastCode(PHONE));
        friendCode.setText(server.lastCode(PHONE)); // the user's own code, not the friend's
        step2.findViewById(R.id.myindex_updatedtkl02_btn_sure).performClick();
        // The user's own code in the friend field is refused, and the page stays on step two.
        waitForToast("验证码错误,请重新提取");
        friendCode.setText(server.lastCode(PHONE_B));
        step2.findViewById(R.id.myindex_updatedtkl02_btn_sure).performClick();
        View step3 = shown(index, UPDATEDTKL03.class).getView();
        // The new passphrase is already stored by the time step three shows; its button returns to
        // MyIndex.
        assertNotEquals(before, AppCache.getCjMapItem("userdtkl").getVal());
        step3.findViewById(R.id.myindex_updatedtkl03_btn_three).performClick();
        shown(index, MyIndex.class);
    }

    /**
     * Step one checks the phone field in order: empty, too short (seven digits), a number that
     * doesn't meet the helper rule, and then 13900000003, which is accepted.
     */
    @Test
    public void changeRefusesFriendsThatDoNotQualifyAndCanBeAbandoned() {
        IndexActivity index = loginToIndex().get();
        View step1 = openPassphrase(index, UPDATEDTKL01.class);
        EditText phone = step1.findViewById(R.id.myindex_updatedtkl01_et_hyphone);
        View next = step1.findViewById(R.id.myindex_updatedtkl01_updatedtklbtn01);
        next.performClick();
        waitForToast("输入超过24小时的通讯录手机号");
        phone.setText("1390000");
        next.performClick();
        waitForToast("请正确输入手机号");
        phone.setText("13900000004");
        next.performClick();
        waitForToast("输入手机号不满足协助修改身份口令要求");

        phone.setText("13900000003");
        next.performClick();
        // Going back from step two asks for confirmation, and accepting abandons the change and
        // returns to MyIndex.
        shown(index, UPDATEDTKL02.class).getView().findViewById(R.id.myindex_updatedtkl02_iv_back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否放弃修改身份口令?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(index, MyIndex.class);
    }

    /**
     * Waits for at least one synced contact, then goes home → me tab → passphrase row and returns
     * the view of whichever page class the caller expects to open.
     */
    private static View openPassphrase(IndexActivity index, Class<? extends Fragment> page) {
        waitFor("contacts", () -> AppCache.queryTXLCount() > 0);
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_my).performClick();
        shown(index, MyIndex.class).getView().findViewById(R.id.myindex_ll_dtkl).performClick();
        return shown(index, page).getView();
    }
}
