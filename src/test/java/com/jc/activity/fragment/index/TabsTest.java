/*
 * Exercises the four tabs of IndexActivity, that is SJIndex, MSGIndex, TXLIndex and MyIndex,
 * through bottom-bar clicks, touch events fed to the tabs, and AppCache or database changes that
 * the tabs react to. TABS and ICONS give each tab one letter, mapped to its fragment class and its
 * bottom-bar icon id, so a string of letters can script a walk. Tests that change the cache
 * directly then idle or wait so the tabs' listeners can refresh. Tests that open a merchant read
 * the form POSTed by the page's WebView through PostShadow and posted.
 */
package com.jc.activity.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.index.myindex.EWM;
import com.jc.app.AppCache;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.MsgBean;
import com.jc.sqllite.dbutil.CjDatabaseUtils;
import com.jc.util.UserUtil;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The four tabs (jobs.md S*, M*, Y*, and TXLIndex's bottom bar). */
public class TabsTest extends AppTest {

    /**
     * Letters: S home, M messages, T contacts, Y me. ICONS uses the same keys, so TABS.get(c) and
     * ICONS.get(c) describe the same tab.
     */
    private static final Map<Character, Class<? extends BaseFragment>> TABS =
            Map.of('S', SJIndex.class, 'M', MSGIndex.class, 'T', TXLIndex.class, 'Y', MyIndex.class);
    private static final Map<Character, Integer> ICONS = Map.of('S', R.id.index_icon_sjindex, 'M', R.id.index_icon_msg,
            'T', R.id.index_icon_txl, 'Y', R.id.index_icon_my);

    /** S1/M4/Y5: each bottom bar reaches every other tab; S6/M4/Y5: swipes walk home, messages, contacts, me. */
    @Test
    public void bottomBarsAndSwipes() {
        IndexActivity index = loginToIndex().get();
        String taps = "SMSTSYMTMYTYS"; // every ordered pair of tabs once
        // Each step taps, on the tab for letter i-1, the icon for letter i and then checks that
        // tab i is shown. For example, i=1 taps the messages icon on SJIndex.
        for (int i = 1; i < taps.length(); i++) {
            shown(index, TABS.get(taps.charAt(i - 1))).getView().findViewById(ICONS.get(taps.charAt(i))).performClick();
            shown(index, TABS.get(taps.charAt(i)));
        }
        String swipes = "SMTYTMS";
        for (int i = 1; i < swipes.length(); i++) {
            // Steps i=1 to 3 swipe with dx=-300 (S→M→T→Y) and steps 4 to 6 swipe with dx=+300 back
            // along the same path (Y→T→M→S).
            swipe(shown(index, TABS.get(swipes.charAt(i - 1))), i < 4 ? -300 : 300);
            shown(index, TABS.get(swipes.charAt(i)));
        }
        BaseFragment home = shown(index, SJIndex.class);
        // Home has no tab before it, so a rightward swipe must leave it in place.
        swipe(home, 300);
        swipe(home, 0); // a tap is no swipe
        idleFor(10);
        assertTrue(home.isVisible());
    }

    /** S1/S3/S5: the badges follow channels 1 and 2; followed merchants reload on channel 3. */
    @Test
    public void homeBadgesEntriesAndFollowedMerchants() {
        IndexActivity index = loginToIndex().get();
        View home = shown(index, SJIndex.class).getView();
        TextView unread = home.findViewById(R.id.index_sjmsg_num), pending = home.findViewById(R.id.sjindex_tv_yqnum);
        // The account starts with one unread message and two pending invitations. Both the counts
        // and the badges' visibility are awaited, because they update asynchronously.
        waitFor("badges", () -> "1".contentEquals(unread.getText()) && "2".contentEquals(pending.getText())
                && unread.getVisibility() == View.VISIBLE && pending.getVisibility() == View.VISIBLE);
        // Marking x1001 with status "2" and invitation y1001 with status "2" takes unread to zero,
        // so the badge hides, and pending from 2 to 1.
        AppCache.updateMsgXXZT(index, "x1001", "2");
        AppCache.updateYQZT(index, "y1001", "2");
        idleFor(10);
        assertEquals(View.INVISIBLE, unread.getVisibility());
        assertEquals("1", pending.getText().toString());

        GridView followed = home.findViewById(R.id.sjindex_gv_gzsj);
        waitFor("followed merchant", () -> followed.getAdapter().getCount() == 1);
        assertEquals("便民超市", name(followed, 0));
        // Deleting sj001 empties the followed grid: the grid goes GONE and the no-followed text
        // shows. readusersj then re-reads the grants and brings the merchant back.
        AppCache.delSJ(index, "sj001");
        idleFor(10);
        assertEquals(View.GONE, followed.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sjindex_tv_nogzsj).getVisibility());
        UserUtil.readusersj(index);
        waitFor("followed merchant again", () -> followed.getVisibility() == View.VISIBLE && followed.getAdapter().getCount() == 1);
    }

    /** S5: with more than 300 followed merchants, page 1's cleanup keeps the settings of those on later pages. */
    @Test
    public void followSettingsOfMerchantsOnLaterPagesStay() {
        IndexActivity index = loginToIndex().get();
        // Reaches the server's private state by reflection and appends 300 grant rows for this
        // user. Together with sj001 that makes 301, so the read spans more than one page.
        List<Map<String, String>> grants = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "grants");
        for (int i = 0; i < 300; i++) {
            grants.add(new HashMap<>(Map.of("SYSTEMID", "g" + i, "SFOPENID", USERID, "SJOPENID", "sjx" + i, "GZZT", "1")));
        }
        AppCache.addorupdateCjMapitem(new CjMapBean("sjx2994", "cart:3", "4"));
        UserUtil.readusersj(index);
        waitFor("both pages", () -> AppCache.querySJCount() == 301);
        // The settings row stored before the re-read must still hold its value once both pages
        // have been read.
        assertEquals("cart:3", AppCache.getCjMapItem("sjx2994").getVal());
    }

    /** M1/M2/M3: newest first with the unread mark; a tap marks it read and opens its merchant; delete hides it. */
    @Test
    public void messagesOpenMarkReadAndDelete() {
        IndexActivity index = loginToIndex().get();
        ListView list = openMessages(index);
        waitFor("two messages", () -> list.getChildCount() == 2);
        // Newest first: only the first message keeps the unread mark.
        assertEquals(List.of("本周特价商品已上架", "您的积分已到账"), List.of(title(list, 0), title(list, 1)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.msglist_item_iv_noread).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.msglist_item_iv_noread).getVisibility());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Opening a message marks it read locally: its pending change carries status "2".
        assertEquals("2", message("x1001").getXxzt());
        String form = posted(shown(index, CJSJFragment.class));
        assertTrue(form, form.startsWith(server.baseUrl() + "/sj/sj001/view?") && form.contains("fromtype=024")
                && form.contains("cjfwbh=1006"));
        // Brings MSGIndex back to the front so the refreshed row can be checked.
        index.activityopenFragment("3", "sj001", "1", "an_msglistindex", null, "2");
        shown(index, MSGIndex.class);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msglist_item_iv_noread).getVisibility());

        // Deleting sets the pending status to "3" and drops the row. Deleting the last row hides
        // the list and shows the activity's empty-state view.
        row(list, R.id.msglist_item_tv_xxtitle, "您的积分已到账").findViewById(R.id.msglist_item_iv_delbtn).performClick();
        idleFor(10);
        assertEquals("3", message("x1002").getXxzt());
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).findViewById(R.id.msglist_item_iv_delbtn).performClick();
        idleFor(10);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.indexfragment_nomsginfo).getVisibility());
    }

    /** S1/M1/M2: 100+ unread shows 99+; the list pages by 60; viewsjopenid and the sjywparam pairs reach the page. */
    @Test
    public void manyMessagesPageAndCarryTheirParams() {
        IndexActivity index = loginToIndex().get();
        waitFor("messages", () -> AppCache.queryMsgCount() == 2);
        List<MsgBean> more = new ArrayList<>();
        for (int i = 0; i < 110; i++) {
            // The time comes from i: i=75 gives 10:01:15. All 110 times are distinct, from
            // 10:00:00 to 10:01:49, so the order is fixed.
            String time = String.format("2024-01-01 10:%02d:%02d", i / 60, i % 60);
            more.add(new MsgBean("m" + i, USERID, "sj001", "", "通知" + i, "", "", "", "", "便民超市", time, "1",
                    "sj003", "", "k1:v1,k2:v2,at:10:30", "", time));
        }
        AppCache.addOrUpdateMSGList(index, more); // as a read of the stand-in's list stores them
        TextView badge = shown(index, SJIndex.class).getView().findViewById(R.id.index_sjmsg_num);
        // One unread message plus 110 new ones makes 111 unread, more than 99, so the badge is
        // capped.
        waitFor("99+", () -> "99+".contentEquals(badge.getText()));

        ListView list = openMessages(index);
        // The first page holds 60 rows. Selecting the last row loads the rest: 2 earlier messages
        // + 110 = 112.
        assertEquals(60, list.getAdapter().getCount());
        list.setSelection(59);
        idleFor(100);
        assertEquals(112, list.getAdapter().getCount());
        list.setSelection(0);
        idleFor(100);
        View row = row(list, R.id.msglist_item_tv_xxtitle, "通知109");
        list.performItemClick(row, list.getPositionForView(row), 0);
        CJSJFragment page = shown(index, CJSJFragment.class);
        // The page opened is the message's viewsjopenid, not its sender.
        assertEquals("sj003", page.getFragmentid());
        String form = posted(page);
        // at=10:30 shows that only the first colon separates key and value.
        assertTrue(form, form.contains("k1=v1") && form.contains("k2=v2") && form.contains("at=10:30") && form.contains("fromtype=024"));
    }

    /** Y1: name and phone; refresh re-reads them when the tab is shown again. */
    @Test
    public void meShowsTheUserAndRefreshes() {
        IndexActivity index = loginToIndex().get();
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_my).performClick();
        View me = shown(index, MyIndex.class).getView();
        assertEquals("张三", ((TextView) me.findViewById(R.id.myindex_tv_username)).getText().toString());
        assertEquals(PHONE, ((TextView) me.findViewById(R.id.myindex_tv_phone)).getText().toString());

        me.findViewById(R.id.myindex_ll_ewm).performClick();
        BaseFragment page = shown(index, EWM.class);
        AppCache.addorupdateCjMapitem(new CjMapBean("username", "张三丰", "2"));
        // Reopens MyIndex with the username entry changed, which shows the tab re-reads the cache
        // when it is shown again.
        index.activityopenFragment("1", page.getFragmentid(), "1", "an_myindex", null, "2");
        shown(index, MyIndex.class);
        assertEquals("张三丰", ((TextView) me.findViewById(R.id.myindex_tv_username)).getText().toString());
    }

    /**
     * Sends a down event at x=400 and an up event 50 ms later at 400+dx on the same row. A
     * negative dx moves forward through the tabs, a positive one back, and 0 is treated as a tap.
     */
    private static void swipe(BaseFragment tab, int dx) {
        tab.onTouch(tab.getView(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
        tab.onTouch(tab.getView(), MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
    }

    private static ListView openMessages(IndexActivity index) {
        shown(index, SJIndex.class).getView().findViewById(R.id.index_icon_msg).performClick();
        return shown(index, MSGIndex.class).getView().findViewById(R.id.index_msg_list);
    }

    /** The changed message waiting for the sync. */
    private static MsgBean message(String systemid) {
        // Looks among the messages with pending changes. A missing id fails the test with an
        // AssertionError that names the id.
        return CjDatabaseUtils.getHelper().queryMSGnochangetb().stream().filter(m -> m.getSystemid().equals(systemid)).findFirst()
                .orElseGet(() -> { throw new AssertionError("no message " + systemid); });
    }

    private static String title(ListView list, int i) {
        // getChildAt only reaches rows that are laid out, so i must be a visible position.
        return ((TextView) list.getChildAt(i).findViewById(R.id.msglist_item_tv_xxtitle)).getText().toString();
    }

    private static String name(GridView grid, int i) {
        // Builds a fresh row from the adapter for position i, so this works even if the grid has
        // not laid the row out.
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Waits for the merchant page's POST and returns it as url?form, decoded. */
    private static String posted(BaseFragment page) {
        // PostShadow records the URL and body of the WebView's POST. The body is URL-decoded as
        // UTF-8, so checks can look for plain pairs such as k1=v1.
        PostShadow web = Shadow.extract(page.getView().findViewById(R.id.index_sjpage_webview));
        waitFor("post of " + page.getFragmentid(), () -> web.url != null);
        return web.url + "?" + URLDecoder.decode(web.data, StandardCharsets.UTF_8);
    }
}
