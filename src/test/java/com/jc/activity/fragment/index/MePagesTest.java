/*
 * Robolectric tests drive the logged-in IndexActivity into pages reached from the "my" menu, each
 * through openMenu, which returns the root view of the page it lands on. Each test starts from
 * loginToIndex, so merchants, visits, devices and the phone number come from that login and the
 * test server's seed data. Tests tap widgets, then wait on the app cache, toasts, dialogs or
 * started activities with helpers inherited from AppTest before checking the outcome.
 */
package com.jc.activity.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.LoginActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.index.myindex.EWM;
import com.jc.activity.fragment.index.myindex.MAINYY;
import com.jc.activity.fragment.index.myindex.SBLIST;
import com.jc.activity.fragment.index.myindex.ZJLIST;
import com.jc.activity.fragment.index.myindex.ZXZH;
import com.jc.app.AppCache;
import com.jc.sqllite.bean.ZJSJBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My QR code (E1), footprints (E6), devices (E7), cancelling the account (E8) and the main app (E9). */
public class MePagesTest extends AppTest {

    @Test
    public void qrCodeCarriesANewCheckJob() throws Exception {
        IndexActivity index = loginToIndex().get();
        ImageView image = openMenu(index, R.id.myindex_ll_ewm, EWM.class).findViewById(R.id.index_ewmfragment_iv_ewm);
        // The drawable is set asynchronously, so the cast below is only valid after this wait.
        waitFor("QR code", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        // getPixels copies the bitmap row by row with a stride of w, giving the packed ARGB array
        // that RGBLuminanceSource expects.
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The decoded text is passed as the failure message, so a mismatch shows what the code
        // actually held.
        assertTrue(text, text.matches("s=u1001&y=jy\\w+&j=0\\.0&w=0\\.0&t=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d&m=00"));

        image.performClick(); // drawn already: no new code
        settle();
        // assertSame checks object identity, so even an identical redrawn bitmap would fail here.
        assertSame(qr, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void visitHistoryShowsTheNextPageNearTheEnd() {
        IndexActivity index = loginToIndex().get();
        // With the one seeded visit present, the loop below brings the total to 71.
        waitFor("seeded visit", () -> AppCache.queryZJSJCount() == 1);
        for (int i = 0; i < 70; i++) {
            // Minutes cycle through i % 60, so entries 60 to 69 reuse minutes 00 to 09.
            AppCache.addorUpdateZJSJ(new ZJSJBean(USERID, "zj" + i, "商家" + i, "", String.format("2024-01-01 10:%02d:00", i % 60)));
        }
        ListView list = openMenu(index, R.id.myindex_ll_zjlist, ZJLIST.class).findViewById(R.id.imyindex_userzj_zjlist);
        // Only the first 60 of the 71 visits are loaded at first.
        assertEquals(60, list.getAdapter().getCount());
        assertEquals("便民超市", ((TextView) list.getChildAt(0).findViewById(R.id.zj_item_tv_sjappmc)).getText().toString());
        // Scrolling to row 59, the last loaded one, fetches the remaining 11, giving 60 + 11 = 71.
        list.setSelection(59);
        idleFor(100);
        assertEquals(71, list.getAdapter().getCount());

        list.setSelection(0);
        idleFor(100);
        // Row 0 is the seeded visit checked above, so the opened merchant page must carry its id,
        // sj001.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("sj001", shown(index, CJSJFragment.class).getFragmentid());
    }

    @Test
    public void devicesListCallsTheOtherUserOfASharedDevice() {
        IndexActivity index = loginToIndex().get();
        ListView list = openMenu(index, R.id.myindex_ll_sblist, SBLIST.class).findViewById(R.id.imyindex_sbgl_sblist);
        waitFor("devices", () -> list.getChildCount() == 2);
        // The shared device is found by its info text, so this does not depend on row order.
        View shared = row(list, R.id.sblist_item_tv_sjinfo, "seed,Android 13,SDK:33,语言:zh,手机型号:phone1");
        assertTrue(((TextView) shared.findViewById(R.id.sblist_item_tv_time)).getText().toString().contains("  到   "));
        // The other of the two rows is the device's own record.
        View own = list.getChildAt(shared == list.getChildAt(0) ? 1 : 0);
        own.findViewById(R.id.sblist_item_iv_callphone).performClick();
        // Calling from the device's own record only shows a toast and opens no dialog.
        waitForToast("本设备记录");

        // Both permissions are granted before the shared row is tapped, so the call path can reach
        // the confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shared.findViewById(R.id.sblist_item_iv_callphone).performClick();
        waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打该关联用户?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        // The dialog's positive button starts a dial intent carrying the other user's number.
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    @Test
    public void cancellingTheAccountNeedsTheSentCodeThenLogsOut() {
        IndexActivity index = loginToIndex().get();
        View page = openMenu(index, R.id.myindex_ll_zxzh, ZXZH.class);
        EditText code = page.findViewById(R.id.zxzh_et_phoneyzm);
        TextView send = page.findViewById(R.id.zxzh_btn_sendphoneyzm);
        View submit = page.findViewById(R.id.zxzh_btn_submit);
        // Three submits check the validation order: an empty code, a wrong length (3 digits
        // against 6), and then a code entered before any code was sent.
        submit.performClick();
        waitForToast("请输入注销验证码");
        code.setText("123");
        submit.performClick();
        waitForToast("验证码长度不匹配");
        code.setText("123456");
        submit.performClick();
        waitForToast("请点击发送按钮发送注销验证码");

        send.performClick();
        // The countdown suffix on the send button shows that the send request went out.
        waitFor("countdown", () -> send.getText().toString().endsWith("秒"));
        String sent = server.lastCode(PHONE);
        // Picks a six-digit code that differs from the one the server sent, so the mismatch path
        // is certain.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        submit.performClick();
        waitForToast("注销验证码校验失败");
        code.setText(sent);
        submit.performClick();
        // The correct code ends on the login screen, and the index activity is finishing.
        waitForStarted(index, LoginActivity.class);
        assertTrue(index.isFinishing());
    }

    @Test
    public void mainAppIsChosenFromFollowedMerchants() {
        IndexActivity index = loginToIndex().get();
        waitFor("merchants", () -> AppCache.querySJCount() == 1);
        View page = openMenu(index, R.id.myindex_ll_mainyy, MAINYY.class);
        GridView grid = page.findViewById(R.id.index_myindex_gv_sjlist);
        TextView current = page.findViewById(R.id.index_myindex_tv_sjappmc);
        // The grid holds two entries while the cache holds one followed merchant.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("商家", current.getText().toString());
        View sj001 = row(grid, R.id.tv_name, "便民超市");
        // The row's real adapter position is passed, so the label update below matches the tapped
        // merchant.
        grid.performItemClick(sj001, grid.getPositionForView(sj001), 0);
        assertEquals("便民超市", current.getText().toString());

        page.findViewById(R.id.index_myindex_btn_sure).performClick();
        waitForToast("主应用设置成功");
        shown(index, MyIndex.class);
        // Confirming stores the chosen merchant's id under the usersjopenid cache key and returns
        // to the menu page.
        assertEquals("sj001", AppCache.getCjMapItem("usersjopenid").getVal());
    }

    /**
     * Each lookup uses the fragment shown by the previous tap: the home tab's "my" icon, then the
     * menu row, then the target page.
     */
    private static View openMenu(IndexActivity index, int menuRow, Class<? extends Fragment> page) {
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_my).performClick();
        shown(index, MyIndex.class).getView().findViewById(menuRow).performClick();
        return shown(index, page).getView();
    }
}
