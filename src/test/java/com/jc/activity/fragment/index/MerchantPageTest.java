/*
 * Robolectric tests of merchant web pages that IndexActivity hosts as BaseFragment pages, each
 * keyed by a fragment id. The static helpers find an open page by that id, reach its WebView and
 * its "cjapp" bridge, and read back the form POST the page sent, as recorded by PostShadow, into a
 * map of decoded fields. signed checks the bcrypt signature in that form against a service's
 * secret. The tests open pages through activityopenFragment or the home grids, then check the
 * posted URL and fields, toasts, back-key handling and the javascript: URLs the host loads into a
 * page. page, web, bridge, posted, openMerchant and loadModules are public so other tests can
 * reuse them.
 */
package com.jc.activity.fragment.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jc.AppTest;
import com.jc.activity.IndexActivity;
import com.jc.activity.LoginActivity;
import com.jc.activity.MainActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.jscall.CjJSCall;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.ZJSJBean;
import com.jc.util.CjUtil;

import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MerchantPageTest extends AppTest {

    /** The open page with that id, or null. */
    public static BaseFragment page(IndexActivity index, String id) {
        // Every attached fragment is scanned, hidden ones included, and the first whose id matches
        // is returned. The id must not be null, because equals is called on it.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && id.equals(((BaseFragment) f).getFragmentid())) return (BaseFragment) f;
        }
        return null;
    }

    public static WebView web(BaseFragment page) {
        return page.getView().findViewById(R.id.index_sjpage_webview);
    }

    /** The cjapp object the page gave its WebView. */
    public static CjJSCall bridge(BaseFragment page) {
        return (CjJSCall) shadowOf(web(page)).getJavascriptInterface("cjapp");
    }

    /** Waits for the page's form POST; returns its URL under "url" and its decoded fields. */
    public static Map<String, String> posted(IndexActivity index, String id) {
        // The page is looked up again on every poll because it may not exist yet when the wait
        // starts.
        waitFor("post of " + id, () -> page(index, id) != null && ((PostShadow) Shadow.extract(web(page(index, id)))).url != null);
        PostShadow post = Shadow.extract(web(page(index, id)));
        Map<String, String> form = new HashMap<>();
        // Pairs are split only at the first "=", so a value may itself contain "=". For example
        // "tab=news&flag=" gives tab→"news" and flag→"". URL decoding turns "+" into a space and
        // %xx escapes into UTF-8 characters.
        for (String pair : post.data.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // The post URL is stored last, so it replaces any form field that is also named "url".
        form.put("url", post.url);
        return form;
    }

    /** Opens a merchant from the home tab, as its followed-merchant grid does. */
    public static BaseFragment openMerchant(IndexActivity index, String sjopenid) {
        // This mirrors the extras a tap on the followed-merchant grid sends: opened from "cjpt"
        // with fromtype 021.
        Map<String, String> map = new HashMap<>();
        map.put("fromsjopenid", "cjpt");
        map.put("fromtype", "021");
        index.activityopenFragment("1", "an_sjindex", "3", sjopenid, map, "1");
        // Idling lets the fragment transaction run, so page can find the new page.
        idleFor(10);
        return page(index, sjopenid);
    }

    /** The loading screen stores the home modules (mk01..mk03) before login. */
    public static void loadModules() {
        // The loading screen stores the modules and then starts LoginActivity, so waiting for that
        // start also waits for the store.
        waitForStarted(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        assertEquals(3, AppCache.getMKList().size());
    }

    static boolean signed(Map<String, String> form, String secret) {
        // The signature is a bcrypt hash of cjranstr followed by the secret. For example, a
        // cjranstr of "r" with secret "k1001secret" must match checkpw("rk1001secretr", ...)
        // against the posted cjepwd.
        return BCrypt.checkpw(form.get("cjranstr") + secret, form.get("cjepwd"));
    }

    static boolean recent(String time) {
        // Treats the CjUtil.getLong result as epoch milliseconds. Less than 60000 ms (one minute)
        // before now counts as recent, and so does any time in the future, because the difference
        // is then negative.
        return System.currentTimeMillis() - CjUtil.getLong(time) < 60000;
    }

    @Test
    public void followedMerchantOpensWithSignedPostAndJoinsFastPanelAndVisits() {
        IndexActivity index = loginToIndex().get();
        // The seeded visit must be in the cache first, because the click below updates that same
        // record.
        waitFor("visits", () -> AppCache.getzjsjbean("sj001") != null);
        GridView followed = page(index, "an_sjindex").getView().findViewById(R.id.sjindex_gv_gzsj);
        followed.performItemClick(null, 0, 0);

        // Grid position 0 is merchant sj001. Its form carries the user's id, name, service number
        // and the grid's fromtype, signed with the service 1001 secret.
        Map<String, String> form = posted(index, "sj001");
        assertEquals(server.baseUrl() + "/sj/sj001/index", form.get("url"));
        assertEquals("u1001", form.get("sfopenid"));
        assertEquals("张三", form.get("username"));
        assertEquals("1001", form.get("cjfwbh"));
        assertEquals("021", form.get("fromtype"));
        assertTrue(signed(form, "k1001secret"));

        ZJSJBean visit = AppCache.getzjsjbean("sj001");
        assertTrue(recent(visit.getLvisttime()));
        assertEquals("2", visit.getChangetb());
        // The followed merchant's visit time is updated later than the visit record, so it is
        // waited for separately.
        waitFor("visit time of the followed merchant", () -> recent(AppCache.getsjbean("sj001").getVisttime()));

        index.findViewById(R.id.show_tv_opensjlist).performClick();
        GridView fast = index.findViewById(R.id.index_fastgv_sjlist);
        // After the click, the fast panel lists two pages, with the opened merchant at position 1.
        assertEquals(2, fast.getAdapter().getCount());
        TextView name = fast.getAdapter().getView(1, null, fast).findViewById(R.id.tv_name);
        assertEquals("便民超市", name.getText().toString());
    }

    @Test
    public void lookupChoosesTheServiceAndReportsItsErrors() {
        IndexActivity index = loginToIndex().get();
        Map<String, String> map = new HashMap<>();
        map.put("cjfwbh", "1006");
        // Passing cjfwbh 1006 selects that service, so the post goes to its /view URL and is
        // signed with k1006secret.
        index.activityopenFragment("1", "an_sjindex", "3", "sj001", map, "1");
        Map<String, String> form = posted(index, "sj001");
        assertEquals(server.baseUrl() + "/sj/sj001/view", form.get("url"));
        assertEquals("news", form.get("tab"));
        assertEquals("1006", form.get("cjfwbh"));
        assertTrue(signed(form, "k1006secret"));

        // Three failure routes follow: a merchant with no service settings, a session value marked
        // expired, and network status "1". The last one raises its toast at once and opens no
        // page.
        openMerchant(index, "sj999");
        waitForToast("未获取到服务设置信息");
        AppCache.addorupdateCjMapitem(new CjMapBean("sessionyzm", "expired", "2"));
        openMerchant(index, "sj002");
        waitForToast("获取服务信息错误");
        AppCache.NETWORK_STATUS = "1";
        openMerchant(index, "sj003");
        assertEquals("该功能需要网络支持，请设置网络", ShadowToast.getTextOfLatestToast());
        assertNull(page(index, "sj003"));
    }

    /** A valueless URL parameter and sjywparam pairs with a colon in the value or none reach each page kind; a reload keeps a quote in its string. */
    @Test
    public void pagesTakeValuelessParamsColonsAndQuotes() throws Exception {
        IndexActivity index = loginToIndex().get();
        // Single quotes are swapped for double quotes to make valid JSON. The service URI ends
        // with a valueless "flag" parameter.
        server.setReply("APPGETSJFWBHINFO", ("{'FWBEAN':[{'FWURI':'/view?tab=news&flag','FWBH':'1006','FWLX':'1','FWJYBS':'k'}],'BASEURL':'"
                + server.baseUrl() + "/sj/sj001','SJAPPMC':'便民超市'}").replace('\'', '"'));
        // types[i] and ids[i] are paired, so each page kind opens under its own id.
        String[] types = {"21", "22", "3"}, ids = {"mk01", "mk02", "sj001"};
        for (int i = 0; i < 3; i++) {
            // The Map.of contents are copied into a mutable HashMap. sjywparam splits at commas
            // and then at the first colon, so "at:10:30,top" gives at→"10:30" and top→"".
            index.activityopenFragment("1", "an_sjindex", types[i], ids[i], new HashMap<>(Map.of("viewtype", "2", "sjywparam", "at:10:30,top")), "1");
            Map<String, String> form = posted(index, ids[i]);
            assertEquals(server.baseUrl() + "/sj/sj001/view", form.get("url"));
            assertEquals("news", form.get("tab"));
            assertEquals("", form.get("flag"));
            // sjywparam fields are checked only for page types 21 and 22.
            if (i < 2) {
                assertEquals("10:30", form.get("at"));
                assertEquals("", form.get("top"));
            }
            // Opening a page that is already open reloads it with reloadpage. The quote in O'Brien
            // must arrive escaped as \' inside the JavaScript string.
            index.activityopenFragment("1", "an_sjindex", types[i], ids[i], new HashMap<>(Map.of("name", "O'Brien")), "1");
            String js = shadowOf(web(page(index, ids[i]))).getLastLoadedUrl();
            assertTrue(js, js.startsWith("javascript:reloadpage('") && js.contains("name:O\\'Brien") && js.endsWith("')"));
        }
    }

    @Test
    public void backAsksThePageThenGoesBackOrLeavesToTheOpener() {
        IndexActivity index = loginToIndex().get();
        openMerchant(index, "sj001");
        posted(index, "sj001");
        // sj002 is opened from sj001, which makes sj001 its opener for the back-key cases.
        index.activityopenFragment("3", "sj001", "3", "sj002", null, "1");
        posted(index, "sj002");
        ShadowWebView web = shadowOf(web(page(index, "sj002")));

        // When cjback answers "0", the page stays where it is.
        back(index, web, "\"0\"");
        assertTrue(shown(index, "sj002"));
        web.setCanGoBack(true);
        // When cjback answers null and the WebView has history, the host calls goBack once.
        back(index, web, "null");
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // When cjback answers "1" with no history, sj002 closes and its opener sj001 is shown
        // again.
        back(index, web, "1");
        assertTrue(shown(index, "sj001") && !shown(index, "sj002"));

        index.activityopenFragment("3", "sj001", "3", "sj003", null, "1");
        posted(index, "sj003");
        // Clear-all removes sj001, so back on sj003 falls through to the home page an_sjindex.
        index.findViewById(R.id.index_fast_btn_cleanall).performClick();
        idleFor(10);
        assertNull(page(index, "sj001"));
        back(index, shadowOf(web(page(index, "sj003"))), "null");
        assertTrue(shown(index, "an_sjindex"));
    }

    @Test
    public void homeModulesOpenTheirNavPages() {
        // The modules must be stored before login, because the home grid is built from them.
        loadModules();
        IndexActivity index = loginToIndex().get();
        GridView modules = page(index, "an_sjindex").getView().findViewById(R.id.sjindex_gv_mk);

        // Module 0 opens a CJNavSJYYFragment titled from the module. Its post names the module in
        // "from", uses fromtype 022, and is signed for service 1006.
        modules.performItemClick(null, 0, 0);
        idleFor(10);
        BaseFragment yy = page(index, "mk01");
        assertTrue(yy instanceof CJNavSJYYFragment);
        assertEquals("超市", ((TextView) yy.getView().findViewById(R.id.cjnavsjview_tv_title)).getText().toString());
        Map<String, String> form = posted(index, "mk01");
        assertEquals(server.baseUrl() + "/sj/sj001/view", form.get("url"));
        assertEquals("mk01", form.get("from"));
        assertEquals("022", form.get("fromtype"));
        assertTrue(signed(form, "k1006secret"));
        // The page's back icon also asks cjback(). Answering null with no history closes the
        // module page.
        yy.getView().findViewById(R.id.cjnavsjview_iv_back).performClick();
        shadowOf(web(yy)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        idleFor(10);
        assertTrue(shown(index, "an_sjindex") && !shown(index, "mk01"));

        modules.performItemClick(null, 1, 0);
        idleFor(10);
        assertTrue(page(index, "mk02") instanceof CJNavSJVIEWFragment);
        form = posted(index, "mk02");
        assertEquals(server.baseUrl() + "/sj/sj002/index", form.get("url"));
        // The mk02 form has no cjepwd field, so this page is posted unsigned.
        assertNull(form.get("cjepwd"));

        modules.performItemClick(null, 2, 0);
        form = posted(index, "mk03");
        assertEquals(server.baseUrl() + "/sj/sj003/index", form.get("url"));
        assertTrue(signed(form, "k3001secret"));
        WebView view = web(page(index, "mk03"));
        // A swipe from x=10 to x=400 with only 10 px of vertical movement closes the mk03 page and
        // returns to home.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 110, 0));
        idleFor(10);
        assertTrue(shown(index, "an_sjindex") && !shown(index, "mk03"));

        // mk09 is not one of the stored modules, so no view parameters are found and only a toast
        // appears.
        index.activityopenFragment("1", "an_sjindex", "21", "mk09", null, "1");
        waitForToast("未获取到视图参数信息");
    }

    @Test
    public void hostCallsReachThePage() {
        IndexActivity index = loginToIndex().get();
        ShadowWebView web = shadowOf(web(openMerchant(index, "sj001")));
        posted(index, "sj001");
        // Switching to home and back to an already open merchant loads refresh() rather than
        // posting again.
        index.activityopenFragment("3", "sj001", "1", "an_sjindex", null, "2");
        index.activityopenFragment("1", "an_sjindex", "3", "sj001", null, "1");
        assertEquals("javascript:refresh()", web.getLastLoadedUrl());
        // Reopening with extras instead loads reloadpage, and the extras are passed as key:value
        // text.
        openMerchant(index, "sj001");
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:reloadpage('"));
        assertTrue(web.getLastLoadedUrl().contains("fromtype:021"));
        index.onNetChange("2");
        assertEquals("javascript:netchange('2')", web.getLastLoadedUrl());
        // setPackage makes the broadcast explicit to this app. The bdtype, sjopenid and jsfun
        // extras route paid('x1') to the sj001 page.
        index.sendBroadcast(new Intent("com.jc.system.broadcast").setPackage(index.getPackageName())
                .putExtra("bdtype", "appexesjfun").putExtra("sjopenid", "sj001").putExtra("jsfun", "paid('x1')"));
        idleFor(10);
        assertEquals("javascript:paid('x1')", web.getLastLoadedUrl());
    }

    static boolean shown(IndexActivity index, String id) {
        // A page counts as shown only if it exists and is not hidden.
        BaseFragment p = page(index, id);
        return p != null && !p.isHidden();
    }

    /** The back key: the page's cjback() is asked and answers value. */
    static void back(IndexActivity index, ShadowWebView web, String value) {
        // The key press only evaluates cjback(). The test answers for the page through the stored
        // callback, then idles so the host can act on the answer.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:cjback()", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idleFor(10);
    }
}
