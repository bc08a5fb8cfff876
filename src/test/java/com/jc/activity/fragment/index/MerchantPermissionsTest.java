/*
 * Drives the merchant screens of IndexActivity through their views after a login, checking both
 * what they show and what they leave in AppCache. Each test starts from loginToIndex and reaches
 * its page by clicking from SJIndex. Search, grant, revoke and invitation replies finish
 * asynchronously, so results are read through waitFor or waitForToast rather than right after a
 * click. The search and licence cases go through SJCX. The authorised list and the invitation list
 * both open the SJQXDetail page, whose agree, ignore and delete buttons change visibility with the
 * state of the grant.
 */
package com.jc.activity.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.index.sjindex.SJCX;
import com.jc.activity.fragment.index.sjindex.SJQXDetail;
import com.jc.activity.fragment.index.sjindex.UserSJQXList;
import com.jc.activity.fragment.index.sjindex.YQQRInfoList;
import com.jc.app.AppCache;
import com.jc.sqllite.bean.SJBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Merchant search and grant (J1-J3), the authorised merchants (J4), invitations (J5) and the permission detail (J6). */
public class MerchantPermissionsTest extends AppTest {

    /**
     * Searches for sj003 and grants it. The agree button is checked for its label first, so the
     * test knows the merchant still has something to grant.
     */
    @Test
    public void searchShowsTheMerchantAndGrantsItsPermissions() {
        IndexActivity index = loginToIndex().get();
        SJCX cx = openSearch(index);
        search(cx, "社区");
        // The merchant name only changes once the search reply has been applied, so the test polls
        // for it instead of asserting straight after the click.
        waitFor("result", () -> "社区服务站".equals(text(cx.getView(), R.id.index_sjindex_sjcx_iv_sjappmc)));
        ListView qx = cx.getView().findViewById(R.id.index_sjindex_sjcx_qxlist);
        // Each permission row carries a tick icon. The test tells the rows apart by VISIBLE
        // against INVISIBLE, not GONE, so the row keeps its layout either way.
        assertEquals(View.VISIBLE, row(qx, R.id.sjqx_item_tv_qxmc, "关注").findViewById(R.id.sjqx_item_iv_sfqx).getVisibility());
        assertEquals(View.INVISIBLE, row(qx, R.id.sjqx_item_tv_qxmc, "拨号").findViewById(R.id.sjqx_item_iv_sfqx).getVisibility());
        TextView agree = cx.getView().findViewById(R.id.index_sjindex_sjcx_btn_agree);
        assertEquals("同意授权", agree.getText().toString());

        // The return to SJIndex is only checked after the success toast, because the grant has to
        // finish before the page changes.
        agree.performClick();
        waitForToast("同步操作成功");
        shown(index, SJIndex.class);
        SJBean granted = AppCache.getsjbean("sj003");
        // The four status fields of the stored merchant are joined with spaces in the order gzzt,
        // xxzt, bhzt, txlzt, so a single assertion compares all of them at once.
        assertEquals("1 1 2 2", granted.getGzzt() + " " + granted.getXxzt() + " " + granted.getBhzt() + " " + granted.getTxlzt());
        // The account starts with one authorised merchant (see the querySJCount() == 1 wait
        // below), so the counter reading 2 shows that the grant added sj003.
        assertEquals("2", AppCache.getCjMapItem("usersjtotle").getVal());
    }

    /**
     * An empty query is refused before any search is made. An unknown name leaves a placeholder
     * merchant name and turns the agree button into a return-home button.
     */
    @Test
    public void searchEdgesAndOpeningAGrantedMerchant() {
        IndexActivity index = loginToIndex().get();
        SJCX cx = openSearch(index);
        cx.getView().findViewById(R.id.index_sjindex_sjcx_btn_select).performClick();
        waitForToast("查询账号不能为空");
        search(cx, "无此商家");
        waitForToast("未查询到任何商家");
        assertEquals("未知商家", text(cx.getView(), R.id.index_sjindex_sjcx_iv_sjappmc));
        assertEquals("返回首页", text(cx.getView(), R.id.index_sjindex_sjcx_btn_agree));

        // sj001 is granted with the codes it asks for: nothing to grant.
        search(cx, "便民");
        waitFor("result", () -> "便民超市".equals(text(cx.getView(), R.id.index_sjindex_sjcx_iv_sjappmc)));
        assertEquals("返回首页", text(cx.getView(), R.id.index_sjindex_sjcx_btn_agree));
        // Tapping the info block of a merchant that is already granted asks for confirmation.
        // Accepting opens a CJSJFragment whose fragment id is the merchant's openid.
        cx.getView().findViewById(R.id.index_sjindex_sjcx_ll_sjinfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否进入商家应用?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("sj001", shown(index, CJSJFragment.class).getFragmentid());
    }

    /**
     * sj002 requires a licence code: both an empty code and a wrong one are refused with toasts,
     * and nothing is stored for sj002.
     */
    @Test
    public void merchantNeedingALicenceAsksForTheCodeAndRefusesIt() {
        IndexActivity index = loginToIndex().get();
        SJCX cx = openSearch(index);
        search(cx, "会员");
        waitFor("result", () -> "会员俱乐部".equals(text(cx.getView(), R.id.index_sjindex_sjcx_iv_sjappmc)));
        cx.getView().findViewById(R.id.index_sjindex_sjcx_btn_agree).performClick();
        // The licence dialog only appears after an asynchronous step, so the test waits until
        // ShadowAlertDialog reports a latest dialog.
        waitFor("licence dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("使用许可码", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("使用许可码不能为空");
        ((EditText) dialog.findViewById(R.id.user_et)).setText("abc123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("使用许可码校验失败,请重新输入");
        // After a failed check the dialog stays open, so the user can type the code again.
        assertTrue(dialog.isShowing());
        assertNull(AppCache.getsjbean("sj002"));
    }

    /**
     * Starts from the single merchant the account holds, opens it from the authorised list and
     * revokes it.
     */
    @Test
    public void authorisedMerchantDetailRevokesTheGrant() {
        IndexActivity index = loginToIndex().get();
        waitFor("merchants", () -> AppCache.querySJCount() == 1);
        shown(index, SJIndex.class).getView().findViewById(R.id.sjindex_ll_sjqx).performClick();
        UserSJQXList sjqx = shown(index, UserSJQXList.class);
        ListView list = sjqx.getView().findViewById(R.id.index_sjindex_usersjqxlist_lv);
        View sj001 = row(list, R.id.sjqxlist_item_tv_sjappmc, "便民超市");
        // The row shows the names of the granted permissions joined by commas.
        assertEquals("关注,订阅消息,拨号", text(sj001, R.id.sjqxlist_item_tv_xyqxm));
        // Position 0 is passed because the list holds only this one merchant.
        list.performItemClick(sj001, 0, 0);

        View detail = shown(index, SJQXDetail.class).getView();
        assertEquals("便民超市", text(detail, R.id.sjindex_qxdetail_iv_sjappmc));
        // For an existing grant the detail page offers only deletion: agree and ignore are both
        // GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_agree).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_ignore).getVisibility());
        detail.findViewById(R.id.sjindex_sjqxdetail_btn_del).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否解除商家权限?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("解除权限成功");
        assertNull(AppCache.getsjbean("sj001"));
        // Once the only merchant is revoked, the list shows its empty-state view instead of rows.
        assertEquals(View.VISIBLE, shown(index, UserSJQXList.class).getView().findViewById(R.id.index_sjindex_usersjqxlist_nosjinfo).getVisibility());
    }

    @Test
    public void invitationsAreAgreedIgnoredOrClosedWhenAlreadyGranted() {
        // Adds a third invitation, from sj001, on the server before login, so that the sync after
        // login stores three invitations: this one and those for sj003 and sj002.
        server.addInvitation(USERID, "sj001", "01,02,03");
        IndexActivity index = loginToIndex().get();
        waitFor("invitations", () -> AppCache.queryYQcount() == 3);
        shown(index, SJIndex.class).getView().findViewById(R.id.sjindex_ll_yq).performClick();
        ListView list = shown(index, YQQRInfoList.class).getView().findViewById(R.id.index_sjindex_yqqrinfolist_lv);
        View sj003 = row(list, R.id.sjyqlist_item_tv_sjappmc, "社区服务站");
        assertEquals("待确认", text(sj003, R.id.sjyqlist_item_tv_zt));
        assertEquals("来源:社区服务站邀请您授权", text(sj003, R.id.sjyqlist_item_tv_ly));
        // Each row's source and permission texts carry a fixed prefix followed by the merchant
        // name or by the permission names joined with commas.
        assertEquals("权限:关注,订阅消息", text(sj003, R.id.sjyqlist_item_tv_yqqx));

        // Agree: the grant is stored and the invitation is marked agreed.
        View detail = openInvitation(index, list, "社区服务站");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_ignore).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_del).getVisibility());
        detail.findViewById(R.id.sjindex_sjqxdetail_btn_agree).performClick();
        waitForToast("同意操作成功");
        // Agreeing stores a merchant bean for sj003 whose yqbsf holds the identifier of the
        // invitation that was accepted.
        assertEquals("yqbsf1001", AppCache.getsjbean("sj003").getYqbsf());
        shown(index, YQQRInfoList.class);
        assertEquals("已同意", text(row(list, R.id.sjyqlist_item_tv_sjappmc, "社区服务站"), R.id.sjyqlist_item_tv_zt));

        // Ignore: marked locally, nothing granted; a decided invitation no longer opens.
        openInvitation(index, list, "会员俱乐部").findViewById(R.id.sjindex_sjqxdetail_btn_ignore).performClick();
        shown(index, YQQRInfoList.class);
        // y1002 is the sj002 invitation; status "3" is the value the list shows as 已忽略.
        assertEquals("3", AppCache.getYQBean("y1002").getYqzt());
        assertNull(AppCache.getsjbean("sj002"));
        View sj002 = row(list, R.id.sjyqlist_item_tv_sjappmc, "会员俱乐部");
        assertEquals("已忽略", text(sj002, R.id.sjyqlist_item_tv_zt));
        // A decided invitation answers a tap with a toast only and opens no detail page.
        list.performItemClick(sj002, list.getPositionForView(sj002), 0);
        waitForToast("已确认");

        // Already granted as asked: only revoke is offered, and the invitation is closed.
        detail = openInvitation(index, list, "便民超市");
        assertEquals(View.GONE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_agree).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_ignore).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sjindex_sjqxdetail_btn_del).getVisibility());
        // Leaving through the back arrow without pressing a button still closes the invitation, so
        // its row reads the same as an ignored one.
        detail.findViewById(R.id.sjindex_qxdetail_iv_back).performClick();
        shown(index, YQQRInfoList.class);
        assertEquals("已忽略", text(row(list, R.id.sjyqlist_item_tv_sjappmc, "便民超市"), R.id.sjyqlist_item_tv_zt));
    }

    /**
     * Clicks with the row's real position from getPositionForView, since the list order isn't
     * fixed by the test, then returns the detail page's view.
     */
    private static View openInvitation(IndexActivity index, ListView list, String name) {
        View row = row(list, R.id.sjyqlist_item_tv_sjappmc, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        return shown(index, SJQXDetail.class).getView();
    }

    /**
     * Opens the search page from the home tab's search entry and returns the SJCX fragment.
     */
    private static SJCX openSearch(IndexActivity index) {
        shown(index, SJIndex.class).getView().findViewById(R.id.sjindex_ll_sjcx).performClick();
        return shown(index, SJCX.class);
    }

    /**
     * Types the query and presses search. The reply arrives later, so callers must wait for its
     * effect.
     */
    private static void search(SJCX cx, String name) {
        ((EditText) cx.getView().findViewById(R.id.index_sjindex_sjcx_et_sjmc)).setText(name);
        cx.getView().findViewById(R.id.index_sjindex_sjcx_btn_select).performClick();
    }

    /**
     * Casts the found view to TextView. An id missing from parent gives a NullPointerException,
     * and an id of a view that is not a TextView gives a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
