/*
 * Exercises QR scanning from the index screen. tapScan opens the scanner with camera permission
 * granted, and scan() skips the camera by handing a SCAN_RESULT intent straight back to
 * IndexActivity, which parses the t= code and answers with a dialog, a toast, a page or a call.
 * The tests cover each code type, the passphrase and permit dialogs, service calls against the
 * test server and the refusal messages, plus CaptureActivity on its own and a merchant page's own
 * scan. Page lookup and the merchant page's posted form come from MerchantPageTest's helpers.
 */
package com.jc.activity;

import static com.jc.activity.fragment.index.MerchantPageTest.bridge;
import static com.jc.activity.fragment.index.MerchantPageTest.openMerchant;
import static com.jc.activity.fragment.index.MerchantPageTest.page;
import static com.jc.activity.fragment.index.MerchantPageTest.posted;
import static com.jc.activity.fragment.index.MerchantPageTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.jc.AppTest;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class ScanTest extends AppTest {

    /**
     * Set by each test that logs in; tapScan, scan and the page lookups act on it.
     */
    private IndexActivity index;

    /** Taps the home tab's scan icon; returns the scanner the host asked for. */
    private ShadowActivity.IntentForResult tapScan() {
        // Granting the camera first makes the tap start the scanner instead of asking for
        // permission, the other path that cameraRefusedMeansNoScanner takes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page(index, "an_sjindex").getView().findViewById(R.id.sjindex_iv_scan).performClick();
        return shadowOf(index).getNextStartedActivityForResult();
    }

    /** Scans text from the home tab: the scanner hands it back to the host. */
    private void scan(String text) {
        // The result is delivered against the very intent the host started, so it lands on that
        // request.
        shadowOf(index).receiveResult(tapScan().intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        idleFor(10);
    }

    private static AlertDialog dialog() {
        // Always the most recent AlertDialog, so every check applies to whichever dialog opened
        // last.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    private static void passphrase(String dtkl) {
        // The dialog is matched by its title, so a different dialog on top is not taken for the
        // passphrase prompt; after a refusal the same prompt stays open and is filled again.
        waitFor("passphrase dialog", () -> dialog() != null && "创建动态校验业务".equals(shadowOf(dialog()).getTitle()));
        ((EditText) dialog().findViewById(R.id.user_et)).setText(dtkl);
        ok(dialog());
    }

    private static void waitForDialog(String message) {
        // String.valueOf turns a missing message into the text null, so the comparison never
        // throws.
        waitFor("dialog " + message, () -> dialog() != null && message.equals(String.valueOf(shadowOf(dialog()).getMessage())));
    }

    @Test
    public void scannerHandsItsResultBackAndACallCodeDials() {
        index = loginToIndex().get();
        ShadowActivity.IntentForResult asked = tapScan();
        assertEquals(CaptureActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The scanner is asked for with the title 扫一扫 under key_title, the extra that
        // scannerTorchTogglesAndBackLeaves shows becoming the scanner's title.
        assertEquals("扫一扫", asked.intent.getStringExtra("key_title"));

        // no beep: closing its sound file needs java.io opened to Robolectric on this JVM
        Intent quiet = new Intent(asked.intent).putExtra(Intents.Scan.BEEP_ENABLED, false);
        // Only create() runs, so the activity goes no further through its lifecycle than onCreate.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, quiet).create().get();
        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        // The view's private resultHandler receives decode results; sending zxing_decode_succeeded
        // to it with a BarcodeResult makes the view report this QR text as decoded without any
        // camera frame.
        Handler decoded = ReflectionHelpers.getField(view.getBarcodeView(), "resultHandler");
        Result code = new Result("t=05&p=13900000003", null, null, BarcodeFormat.QR_CODE);
        decoded.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(code, null)).sendToTarget();
        idleFor(10);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // The scanner returns the decoded text unchanged under SCAN_RESULT.
        assertEquals("t=05&p=13900000003", result.getStringExtra("SCAN_RESULT"));

        // Feeding that result to the host closes the loop: a t=05 code with p=13900000003 leads to
        // the dial prompt for that number.
        shadowOf(index).receiveResult(asked.intent, Activity.RESULT_OK, result);
        waitForDialog("是否拨打电话 13900000003 ?");
        // Granting the call permissions before confirming lets the confirm place an ACTION_CALL at
        // once; merchantDialCodeCallsTheNumberTheServiceGives covers the case without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ok(dialog());
        Intent call = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
    }

    @Test
    public void scannerTorchTogglesAndBackLeaves() {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent().putExtra("key_title", "便民超市")).create().get();
        assertEquals("便民超市", ((TextView) scanner.findViewById(R.id.tvTitle)).getText().toString());
        ImageView flash = scanner.findViewById(R.id.ivFlash);
        flash.performClick();
        // Each tap swaps the torch icon, and the drawable's resource id tells which icon is set.
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        scanner.findViewById(R.id.ivLeft).performClick();
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void platformOperationAfterThePassphrase() {
        index = loginToIndex().get();
        scan("t=00&optid=QDSIGN&qdbh=q01&y=1");
        // t=00 with y=1 needs the passphrase before the platform operation runs, and 1234 is the
        // one that matches for this account.
        passphrase("1234");
        waitForToast("执行成功");
    }

    @Test
    public void passphraseDialogKeepsAskingUntilItMatches() {
        index = loginToIndex().get();
        scan("t=00&optid=QDSIGN&qdbh=q01");
        // Without y=1 the same operation runs with no passphrase prompt.
        waitForToast("执行成功");
        scan("t=01&s=sj001&b=1004&r=2");
        // An empty passphrase is refused on the spot, read without waiting, and the prompt stays
        // open for the next try.
        passphrase("");
        assertEquals("身份口令不能为空", ShadowToast.getTextOfLatestToast());
        passphrase("9999");
        waitForToast("身份口令不匹配,请重新输入！");
        assertTrue(dialog().isShowing());
        passphrase("1234");
        waitForToast("便民超市·积分兑换: 已为张三办理");
    }

    @Test
    public void merchantServiceOpensItsPageOrCallsItsAjax() {
        index = loginToIndex().get();
        scan("t=01&s=sj001&b=1001&p=k:v");
        Map<String, String> form = posted(index, "sj001");
        // The form carries the service URL built on the test server's base URL, the code type and
        // service number from the scan, and the p=k:v pair turned into its own field k with value
        // v.
        assertEquals(server.baseUrl() + "/sj/sj001/index", form.get("url"));
        assertEquals("01", form.get("fromtype"));
        assertEquals("1001", form.get("cjfwbh"));
        assertEquals("v", form.get("k"));
        // cjepwd must verify under BCrypt as the hash of cjranstr followed by a fixed suffix;
        // BCrypt salts each hash, so checkpw is used rather than comparing strings.
        assertTrue(org.mindrot.jbcrypt.BCrypt.checkpw(form.get("cjranstr") + "k1001secret", form.get("cjepwd")));

        // r=2 asks for the AJAX kind of reply, which ends in a toast instead of a page.
        scan("t=01&s=sj001&b=1002&r=2");
        waitForToast("便民超市·签到: 已为张三办理");
    }

    @Test
    public void serviceUrlParametersWithoutValuesAreKept() {
        index = loginToIndex().get();
        // Reaches into the test server's private state and appends a flag parameter with no value
        // to every service URI, using ? or & depending on whether a query is already there; for
        // example, /x becomes /x?flag and /x?tab=news becomes /x?tab=news&flag.
        List<Map<String, String>> services = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "state"), "services");
        services.forEach(s -> s.put("FWURI", s.get("FWURI") + (s.get("FWURI").contains("?") ? "&flag" : "?flag")));
        scan("t=01&s=sj001&b=1006");
        Map<String, String> form = posted(index, "sj001");
        assertEquals("news", form.get("tab"));
        // A parameter without a value reaches the form as an empty string and leaves tab=news from
        // the same query intact.
        assertEquals("", form.get("flag"));
        // The AJAX and dial paths must still work with the altered URIs.
        scan("t=01&s=sj001&b=1002&r=2");
        waitForToast("便民超市·签到: 已为张三办理");
        scan("t=06&s=sj001&b=1003");
        waitForDialog("是否拨打电话 057188880001 ?");
    }

    @Test
    public void serviceInfoThatIsNoJsonIsAServiceError() {
        index = loginToIndex().get();
        // A reply that is not JSON must end in the service-error toast.
        server.setReply("APPGETSJFWBHINFO", "<html>502 Bad Gateway</html>");
        scan("t=01&s=sj001&b=1002&r=2");
        waitForToast("读取服务信息失败，服务异常");
    }

    @Test
    public void followCodeOpensTheMerchantsPermissionPage() {
        index = loginToIndex().get();
        scan("t=02&s=sj003&p=yq9");
        // The page counts as open only once it exists and is not hidden.
        waitFor("permission page", () -> page(index, "an_sjqxdetail") != null && !page(index, "an_sjqxdetail").isHidden());
        TextView name = page(index, "an_sjqxdetail").getView().findViewById(R.id.sjindex_qxdetail_iv_sjappmc);
        assertEquals("社区服务站", name.getText().toString());
    }

    @Test
    public void adminApplicationAndItsPermitCode() {
        index = loginToIndex().get();
        scan("t=03&s=sj001");
        // The application is confirmed first, and sj001 accepts it at once.
        assertEquals("是否申请为商家管理员?", shadowOf(dialog()).getMessage());
        ok(dialog());
        waitForToast("申请成功,请联系商家用户管理人员分配权限");

        // For sj003, confirming leads to a second dialog that asks for a permit code.
        scan("t=03&s=sj003");
        ok(dialog());
        waitFor("permit dialog", () -> "申请商家管理员".equals(shadowOf(dialog()).getTitle()) && dialog().findViewById(R.id.user_et) != null);
        AlertDialog permit = dialog();
        ok(permit);
        // An empty code is refused at once; a wrong one is refused after the server reply, and the
        // dialog stays open for another try.
        assertEquals("管理关注许可码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) permit.findViewById(R.id.user_et)).setText("abc");
        ok(permit);
        waitForToast("管理许可码不匹配，请从新输入");
        assertTrue(permit.isShowing());
    }

    @Test
    public void userWithoutPassphraseIsSentToSetOneAndAnAdminIsToldSo() {
        initapp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // lisi logs in through the login screen, and the intent that login hands on starts the
        // index.
        index = Robolectric.buildActivity(IndexActivity.class, loginThroughScreen(login, "lisi", "13800000002")).setup().get();
        scan("t=00&optid=QDSIGN&qdbh=q01&y=1");
        waitForDialog("该操作需要身份口令验证,是否前往设置身份口令?");
        ok(dialog());
        // Confirming opens the page where a passphrase is set.
        assertFalse(page(index, "an_usersetinitdtkl").isHidden());

        scan("t=03&s=sj001");
        ok(dialog());
        // For this user, confirming the application for sj001 is answered with the toast saying
        // the user already manages it.
        waitForToast("已经是商家管理用户");
    }

    @Test
    public void merchantDialCodeCallsTheNumberTheServiceGives() {
        index = loginToIndex().get();
        scan("t=06&s=sj001&b=1003");
        waitForDialog("是否拨打电话 057188880001 ?");
        ok(dialog());
        // Without phone permissions the confirm asks for them with request code 8, and the call
        // intent waits in IndexActivity.call_intent with the number the service returned.
        assertEquals(8, shadowOf(index).getLastRequestedPermission().requestCode);
        assertEquals("tel:057188880001", IndexActivity.call_intent.getDataString());

        scan("t=06&s=sj001&b=1002");
        // b=1002 returns no number and b=1001 returns a reply of a different kind; each ends in
        // its own toast.
        waitForToast("未获取到需要拨打的号码");
        scan("t=06&s=sj001&b=1001");
        waitForToast("接口返回类型与业务AJAX返回类型不一致");
    }

    @Test
    public void codesThatCannotBeServedShowTheirToast() {
        index = loginToIndex().get();
        // Each row pairs a scanned text with the refusal toast it must produce: a blank code, code
        // types that are not handled here, missing fields, mismatched return kinds, and unknown or
        // not yet public merchants.
        String[][] cases = {
                {"", "不符合本平台主页面二维码规范，请核实！"},
                {"t=04&s=sj001", "商家私码,请进入商家应用扫码解析"},
                {"t=09", "请进入商家应用扫码解析"},
                {"t=00&qdbh=q01", "未获取到平台业务操作信息"},
                {"t=01&s=sj001", "未指定商家或服务编号"},
                {"t=02", "未获取到关注商家信息"},
                {"t=03", "未获取到管理商家信息"},
                {"t=05", "未指定拨打的号码"},
                {"t=01&s=sj999&b=1", "未读取到商家服务设置信息"},
                {"t=01&s=sj001&b=1002", "预计返回视图与接口服务返回类型不匹配"},
                {"t=01&s=sj001&b=1001&r=2", "预计AJAX返回与接口服务返回类型不匹配"},
                {"t=01&s=sj001&b=1001&y=1", "返回视图类型不支持动态身份校验"},
                {"t=02&s=sj999", "商家不存在"},
                {"t=02&s=sj004", "该商家正在调试中,未对外服务"}};
        for (String[] c : cases) {
            scan(c[0]);
            waitForToast(c[1]);
            // Clearing toasts between cases keeps waitForToast from matching the previous case's
            // message.
            ShadowToast.reset();
        }
        // Status 1 is the no-network state, as NetworkBarTest shows, so a call code is then
        // refused with the network toast, read at once without waiting.
        AppCache.NETWORK_STATUS = "1";
        scan("t=05&p=13900000003");
        assertEquals("该功能需要网络支持，请设置网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraRefusedMeansNoScanner() {
        index = loginToIndex().get();
        page(index, "an_sjindex").getView().findViewById(R.id.sjindex_iv_scan).performClick();
        // Without the camera grant, the tap asks for it instead of starting the scanner.
        assertEquals(IndexActivity.CAMERA_PERMISSION_CODE, shadowOf(index).getLastRequestedPermission().requestCode);
        // Answering the request with a denial gives the toast, and no scanner starts.
        index.onRequestPermissionsResult(IndexActivity.CAMERA_PERMISSION_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("相机权限未打开,无法使用扫一扫功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void merchantPageGetsTheScannedText() {
        index = loginToIndex().get();
        BaseFragment sj = openMerchant(index, "sj001");
        posted(index, "sj001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The page's JavaScript bridge starts the scan, so the host routes the result back to this
        // page rather than parsing it as a platform code.
        bridge(sj).startscan();
        Intent scanner = shadowOf(index).getNextStartedActivityForResult().intent;
        shadowOf(index).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "a'b\"c"));
        // The text reaches the page as a JavaScript string argument to scanresult: the double
        // quote gets a backslash in front of it, and the single quote is left as it is.
        assertEquals("javascript:scanresult(\"a'b\\\"c\")", shadowOf(web(sj)).getLastLoadedUrl());
    }
}
