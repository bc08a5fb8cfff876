/*
 * Turns a decoded scan map into an action by routing on its "t" entry to handlers that post
 * platform operations, call merchant endpoints, follow a merchant, apply for merchant admin rights
 * or dial a number; the remaining helpers format merchant permission codes, labels and visit times
 * and refresh the cached merchant list. Requests go out through OkhttpUtil.okHttpPost, and results
 * surface as Toasts or dialogs. When identity checking is demanded, a passcode dialog first
 * obtains a check-business number from AppCache.SF_URL, and only then is the real request sent
 * with it. Retry dialogs pair preventDismissDialog with dismissDialog. Several paths cast the
 * Context to IndexActivity.
 */
package com.jc.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.ICJMapCallBack;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.SJBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds no state of its own; every method is static, and the only shared state written is in
 * AppCache and the static IndexActivity.call_intent.
 */
public class IndexUtil {

    /**
     * 解析扫描结果
     */
    public static void parseScan(final Context context, Map<String, String> rstmap) {
        // Dispatches on the "t" entry; without it nothing else is read. The map itself must be
        // non-null. Code "04" and any unmatched value only show a Toast and start no request, so a
        // new scan type needs its own branch before the final else.
        if (!rstmap.containsKey("t")) {
            Toast.makeText(context, "未指定扫码业务类型", Toast.LENGTH_SHORT).show();
            return;
        }
        String yw = rstmap.get("t");
        if (yw.equals("00")) {//00:平台业务
            scanptyw(context, rstmap);
        } else if (yw.equals("01")) {//01:商家业务
            scansjyw(context, rstmap);
        } else if (yw.equals("02")) {//02:关注商家
            scangzsj(context, rstmap);
        } else if (yw.equals("03")) {//03:添加商家管理
            scanaddgl(context, rstmap);
        } else if (yw.equals("04")) {//04:私码
            Toast.makeText(context, "商家私码,请进入商家应用扫码解析", Toast.LENGTH_SHORT).show();
        }else if (yw.equals("05")) {
            scancallphone(context, rstmap);//05：拨号
        }else if (yw.equals("06")) {
            scancallsjphone(context, rstmap);//06:商家拨号
        } else {
            Toast.makeText(context, "请进入商家应用扫码解析", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 平台业务
     */
    private static void scanptyw(final Context context, Map<String, String> rstmap) {
        // Handles platform operations. Both optid and qdbh must be present and non-empty,
        // otherwise only a Toast is shown. The request map is built once here. When a passcode is
        // needed, the dialog callbacks capture that map and later add dtsjopenid and dtjyywbh to
        // it before exeptyw sends it.
        String optid = null, qdbh = null;
        if (rstmap.containsKey("optid")) {
            optid = rstmap.get("optid");
        }
        if (rstmap.containsKey("qdbh")) {
            qdbh = rstmap.get("qdbh");
        }
        if (optid == null || qdbh == null || optid.length() == 0 | qdbh.length() == 0) {
            Toast.makeText(context, "未获取到平台业务操作信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // ptparamsMap is final because the nested response callback adds the check-business fields
        // to this same map after the passcode round trip.
        final Map<String, String> ptparamsMap = AppCache.getSessionMap();//入参
        ptparamsMap.put("optid", optid);
        ptparamsMap.put("qdbh", qdbh);//渠道编号
        ptparamsMap.put("username", AppCache.getCjMapItem("username").getVal());
        // The scan map must carry a "y" entry here. Only the value "1" forces the passcode path;
        // any other value sends the request straight away.
        if (rstmap.get("y").equals("1")) {//需要扫描人身份校验->发动态口令
            // An empty or blank cached userdtkl means no passcode has been set. Instead of
            // prompting, the user is offered the settings fragment and this scan is dropped, so it
            // has to be scanned again after a passcode is set.
            if (AppCache.getCjMapItem("userdtkl").getVal().trim().length() == 0) {//没设置动态口令
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The positive button opens the passcode settings fragment through IndexActivity;
                // nothing keeps the scanned data, and the dialog closes by itself after either
                // button.
                builder.setTitle("系统提示").setMessage("该操作需要身份口令验证,是否前往设置身份口令?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((IndexActivity) context).activityopenFragment("1", "an_sjindex", "1", "an_usersetinitdtkl", null, "1");//跳转到设置身份口令菜单
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(dialog);
                    }
                });
                builder.show();
                return;
            } else {//设置了动态口令->弹出动态口令输入框
                // The passcode prompt reuses the user_input layout with a masked text field; the
                // dialog is not cancelable, so only its two buttons can end it.
                final View view = View.inflate(context, R.layout.user_input, null);
                final EditText user_et = view.findViewById(R.id.user_et);
                user_et.setHint("请输入身份口令");
                user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("创建动态校验业务").setCancelable(false).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        // Called first so that the button click does not close the dialog. An
                        // empty entry or a VFLAG of "2" leaves the prompt open for another try,
                        // and every other outcome must close it explicitly through dismissDialog.
                        preventDismissDialog(dialog);
                        String dtkl = user_et.getText().toString();
                        if (TextUtils.isEmpty(dtkl)) {
                            Toast.makeText(context, "身份口令不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // A map separate from ptparamsMap carries the passcode check to
                            // SF_URL; CREATEDTYZYW answers with a DTJYYWBH business number when
                            // VFLAG is "0".
                            Map<String, String> paramsMap = AppCache.getSessionMap();//入参
                            paramsMap.put("optid", "CREATEDTYZYW");//操作编号:创建当前用户动态校验业务，返回业务编号
                            paramsMap.put("DTKL", dtkl);
                            paramsMap.put("DTSJOPENID", "cjpt");
                            OkhttpUtil.okHttpPost(AppCache.SF_URL, paramsMap, new CallBackUtil.CallBackString() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    Toast.makeText(context, "创建动态校验业务服务超时，请稍后在试", Toast.LENGTH_SHORT).show();
                                    dismissDialog(dialog);
                                }

                                @Override
                                public void onResponse(String response) {
                                    Map<String, String> resultMap = CjUtil.toObject(response, Map.class);//返回结果集合
                                    // VFLAG "0" closes the prompt and sends the operation with the
                                    // returned number, "1" closes it with an error, and "2" clears
                                    // the field and keeps it open. Any other VFLAG value does
                                    // nothing, so the prompt stays open.
                                    if (resultMap.containsKey("VFLAG")) {
                                        String vflag = resultMap.get("VFLAG");
                                        if (vflag.equals("0")) {
                                            dismissDialog(dialog);
                                            /**1.校验通过**/
                                            String DTJYYWBH = resultMap.get("DTJYYWBH");
                                            ptparamsMap.put("dtsjopenid", "cjpt");
                                            ptparamsMap.put("dtjyywbh", DTJYYWBH);
                                            // exeptyw runs only after the prompt is closed and the
                                            // check number has been added to ptparamsMap.
                                            exeptyw(context, ptparamsMap);
                                        } else if (vflag.equals("1")) {
                                            Toast.makeText(context, "用户不存在或账号过期", Toast.LENGTH_SHORT).show();
                                            dismissDialog(dialog);
                                        } else if (vflag.equals("2")) {
                                            Toast.makeText(context, "身份口令不匹配,请重新输入！", Toast.LENGTH_SHORT).show();
                                            // Clearing the field while the dialog stays open lets
                                            // the user type the passcode again without rescanning.
                                            user_et.setText("");
                                        }
                                    } else {
                                        Toast.makeText(context, "创建动态校验业务，服务错误", Toast.LENGTH_SHORT).show();
                                        dismissDialog(dialog);
                                    }
                                }
                            });
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismissDialog(dialog);
                    }
                });
                builder.create().show();
            }
        } else {//不需要验证身份则直接执行
            exeptyw(context, ptparamsMap);
        }
    }

    /**
     * Posts the completed platform request to AppCache.APPQD_URL and reports the outcome. Only
     * MSGCODE "1" counts as success; any other code, or a reply lacking MSGCODE, is shown as a
     * service error, and a transport failure gets its own retry-later Toast. Nothing is returned
     * to the caller.
     */
    private static void exeptyw(final Context context, Map<String, String> paramsMap) {
        //操作平台业务
        OkhttpUtil.okHttpPost(AppCache.APPQD_URL, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map<String, String> resultMap = CjUtil.toObject(response, Map.class);//返回结果集合
                if (resultMap.containsKey("MSGCODE")) {
                    String msgcode = resultMap.get("MSGCODE");
                    if (msgcode.equals("1")) {
                        Toast.makeText(context, "执行成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "执行失败,服务错误", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "执行失败,服务错误异常", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(context, "执行失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 商家业务
     */
    private static void scansjyw(final Context context, final Map<String, String> rstmap) {
        // Handles merchant services. "s" and "b" are only checked for presence, so empty values
        // still reach CjUtil.sjfwbh, which answers through one of the three callbacks below. The
        // scan map is passed as its last argument. The success callback receives a settings map
        // (fwlx, url, fwbs, sfqzsfqr, sjlogourl, sjappmc) plus initmap, whose t, s, r, y and b
        // entries drive the rest.
        String sjopenid = null, fwbh = null;
        if (rstmap.containsKey("s")) {
            sjopenid = rstmap.get("s");
        }
        if (rstmap.containsKey("b")) {
            fwbh = rstmap.get("b");
        }
        if (sjopenid == null || fwbh == null) {
            Toast.makeText(context, "未指定商家或服务编号", Toast.LENGTH_SHORT).show();
            return;
        }
        CjUtil.sjfwbh(sjopenid, fwbh, new ICJMapCallBack() {
            @Override
            public void ywexceptioncallback(String errcode) {
                // Error code "1" is reported as missing service settings; every other code gets
                // the generic service error.
                if (errcode.equals("1")) {
                    Toast.makeText(context, "未读取到商家服务设置信息", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "读取服务信息失败，服务异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void conexceptioncallback(Exception e) {
                Toast.makeText(context, "读取服务信息失败，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void successmapcallback(final Map<String, String> rstmap, Map<String, String> initmap) {
                // 判断返回类型
                final String fwlx = rstmap.get("fwlx");
                // fwlx is the service type from the settings. The checks below treat "3" as the
                // AJAX-returning type and any other value as a view type.
                if (TextUtils.isEmpty(fwlx)) {
                    Toast.makeText(context, "获取的接口服务类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The r entry states what the scan expects. "1" requires an fwlx other than "3" (a
                // view), and any other r requires fwlx "3". When initmap has no r at all, this
                // check is skipped and the silent AJAX branch below runs whatever fwlx is.
                if (initmap.containsKey("r")) {
                    if (initmap.get("r").equals("1")) {
                        if (fwlx.equals("3")) {
                            Toast.makeText(context, "预计返回视图与接口服务返回类型不匹配", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (!fwlx.equals("3")) {
                            Toast.makeText(context, "预计AJAX返回与接口服务返回类型不匹配", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // y defaults to "2" when absent. Together with an sfqzsfqr other than "1", that
                // means no passcode is asked for.
                final String y;
                if (initmap.containsKey("y")) {
                    y = initmap.get("y");
                } else {
                    y = "2";
                }
                // View branch: an opened view cannot carry a passcode check, so if either sfqzsfqr
                // or y demands one, the scan stops with a Toast.
                if ("1".equals(initmap.get("r"))) {//打开试图页面
                    if ("1".equals(rstmap.get("sfqzsfqr")) || "1".equals(y)) {
                        Toast.makeText(context, "返回视图类型不支持动态身份校验", Toast.LENGTH_SHORT).show();
                    } else {
                        // toid is the scanned "s" value; IndexActivity.SCANOpenSJView receives it
                        // together with the parameters built below.
                        String toid = initmap.get("s");
                        // Copies every initmap entry except t, s, r and y into the view
                        // parameters, renaming b to cjfwbh; for example, initmap {t, s, r, b=9,
                        // k=v} yields {cjfwbh=9, k=v}.
                        Map<String, String> params = new HashMap<String, String>();
                        for (Map.Entry<String, String> entry : initmap.entrySet()) {
                            String key = entry.getKey();
                            String val = entry.getValue();
                            if (!(key.equals("t") || key.equals("s") || key.equals("r") || key.equals("y"))) {
                                if (key.equals("b")) {
                                    params.put("cjfwbh", val);
                                } else {
                                    params.put(key, val);
                                }
                            }
                        }
                        // Fixed platform fields follow, with the user's id, name and logo taken
                        // from AppCache; they overwrite any same-named entry copied from initmap.
                        params.put("fromsjopenid", "cjpt");
                        params.put("fromtype", "01");//平台打开商家
                        params.put("sfopenid", AppCache.getCjMapItem("userid").getVal());
                        params.put("username", AppCache.getCjMapItem("username").getVal());
                        params.put("userlogourl", AppCache.getCjMapItem("logourl").getVal());
                        // The random string is sent as cjranstr. cjepwd is derived from exactly
                        // that string followed by the service's fwbs, so both values must come
                        // from this one getrandomstr call.
                        String ranstr = CjUtil.getrandomstr(8);
                        params.put("cjranstr", ranstr);//随机长度8位
                        params.put("cjepwd", CjUtil.encryptStr(ranstr + rstmap.get("fwbs")));//密码=随机数+服务标识
                        String url = rstmap.get("url");//跳转地址
                        //URL后面的参数
                        if (url.indexOf("?") > 0) {
                            String[] initparams = url.split("\\?")[1].split("&");
                            for (int i = 0; i < initparams.length; i++) {
                                String[] anparams = initparams[i].split("=", 2);
                                params.put(anparams[0], anparams.length > 1 ? anparams[1] : "");
                            }
                        }
                        // initurl keeps only the part before the first '?', so the query travels
                        // once, as the separate parameters merged above.
                        params.put("initurl", url.split("\\?")[0]);//初始地址
                        params.put("sjlogourl", rstmap.get("sjlogourl"));//商家logourl
                        params.put("sjappmc", rstmap.get("sjappmc"));//商家名称
                        ((IndexActivity) context).SCANOpenSJView(toid, params);
                    }
                } else {//静默.直接调接口返回结果
                    // AJAX branch, also reached when initmap has no r. Parameters are built the
                    // same way as for a view, but they are POSTed to the url without its query
                    // instead of opening a page.
                    String sjajaxurl = rstmap.get("url");//商家AJAX地址
                    Map<String, String> parammap = new HashMap<String, String>();
                    for (Map.Entry<String, String> entry : initmap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!(key.equals("t") || key.equals("s") || key.equals("r") || key.equals("y"))) {
                            if (key.equals("b")) {
                                parammap.put("cjfwbh", value);
                            } else {
                                parammap.put(key, value);
                            }
                        }
                    }
                    parammap.put("fromsjopenid", "cjpt");
                    parammap.put("fromtype", "01");//平台打开商家
                    parammap.put("sfopenid", AppCache.getCjMapItem("userid").getVal());
                    parammap.put("username", AppCache.getCjMapItem("username").getVal());
                    parammap.put("userlogourl", AppCache.getCjMapItem("logourl").getVal());
                    String ranstr = CjUtil.getrandomstr(8);
                    parammap.put("cjranstr", ranstr);//随机长度8位
                    parammap.put("cjepwd", CjUtil.encryptStr(ranstr + rstmap.get("fwbs")));//密码=随机数+服务标识
                    // cjfwbh is set again from b after the copy loop, so an initmap entry
                    // literally named cjfwbh cannot win over b; only a cjfwbh in the url query can
                    // replace it.
                    parammap.put("cjfwbh", initmap.get("b"));//服务编号
                    //URL后面的参数
                    if (sjajaxurl.indexOf("?") > 0) {
                        String[] initparams = sjajaxurl.split("\\?")[1].split("&");
                        for (int i = 0; i < initparams.length; i++) {
                            String[] anparams = initparams[i].split("=", 2);
                            parammap.put(anparams[0], anparams.length > 1 ? anparams[1] : "");
                        }
                    }
                    // The passcode is required when either the service settings (sfqzsfqr) or the
                    // scan (y) ask for it. The dialogs below repeat the platform-operation flow
                    // but finish with exesjajayw.
                    if ("1".equals(rstmap.get("sfqzsfqr")) || "1".equals(y)) {//发动态口令
                        if (AppCache.getCjMapItem("userdtkl").getVal().trim().length() == 0) {//没设置动态口令
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("系统提示").setMessage("该操作需要身份口令验证,是否前往设置身份口令?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((IndexActivity) context).activityopenFragment("1", "an_sjindex", "1", "an_usersetinitdtkl", null, "1");//跳转到设置身份口令菜单
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissDialog(dialog);
                                }
                            });
                            builder.show();
                            return;
                        } else {//设置了动态口令->弹出动态口令输入框
                            final View view = View.inflate(context, R.layout.user_input, null);
                            final EditText user_et = view.findViewById(R.id.user_et);
                            user_et.setHint("请输入身份口令");
                            user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("创建动态校验业务").setCancelable(false).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int whichButton) {
                                    // Keeps the prompt open across an empty entry and VFLAG "2"
                                    // retries; every other outcome closes it through
                                    // dismissDialog.
                                    preventDismissDialog(dialog);
                                    String dtkl = user_et.getText().toString();
                                    if (TextUtils.isEmpty(dtkl)) {
                                        Toast.makeText(context, "身份口令不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        Map<String, String> paramsMap = AppCache.getSessionMap();//入参
                                        paramsMap.put("optid", "CREATEDTYZYW");//操作编号:创建当前用户动态校验业务，返回业务编号
                                        paramsMap.put("DTKL", dtkl);
                                        paramsMap.put("DTSJOPENID", "cjpt");
                                        OkhttpUtil.okHttpPost(AppCache.SF_URL, paramsMap, new CallBackUtil.CallBackString() {
                                            @Override
                                            public void onFailure(Call call, Exception e) {
                                                Toast.makeText(context, "创建动态校验业务服务超时，请稍后在试", Toast.LENGTH_SHORT).show();
                                                dismissDialog(dialog);
                                            }

                                            @Override
                                            public void onResponse(String response) {
                                                Map<String, String> resultMap = CjUtil.toObject(response, Map.class);//返回结果集合
                                                if (resultMap.containsKey("VFLAG")) {
                                                    String vflag = resultMap.get("VFLAG");
                                                    if (vflag.equals("0")) {
                                                        dismissDialog(dialog);
                                                        /**1.校验通过**/
                                                        String DTJYYWBH = resultMap.get("DTJYYWBH");
                                                        // parammap is captured by this callback and gets
                                                        // dtsjopenid and dtjyywbh only on VFLAG "0", just
                                                        // before the merchant call.
                                                        parammap.put("dtsjopenid", "cjpt");
                                                        parammap.put("dtjyywbh", DTJYYWBH);
                                                        // The query was already merged into parammap, so
                                                        // only the base url is posted to.
                                                        exesjajayw(context, sjajaxurl.split("\\?")[0], parammap);
                                                    } else if (vflag.equals("1")) {
                                                        Toast.makeText(context, "用户不存在或账号过期", Toast.LENGTH_SHORT).show();
                                                        dismissDialog(dialog);
                                                    } else if (vflag.equals("2")) {
                                                        Toast.makeText(context, "身份口令不匹配,请重新输入！", Toast.LENGTH_SHORT).show();
                                                        user_et.setText("");
                                                    }
                                                } else {
                                                    Toast.makeText(context, "创建动态校验业务，服务错误", Toast.LENGTH_SHORT).show();
                                                    dismissDialog(dialog);
                                                }
                                            }
                                        });
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissDialog(dialog);
                                }
                            });
                            builder.create().show();
                        }
                    } else {//不发动态口令
                        exesjajayw(context, sjajaxurl.split("\\?")[0], parammap);
                    }
                }
            }
        }, rstmap);
    }

    //请求商家的AJAX 返回MSGCODE MSGINFO
    private static void exesjajayw(final Context context, final String sjajaxurl, Map<String, String> parammap) {
        // POSTs parammap to the merchant's own endpoint and shows its MSGCODE/MSGINFO answer.
        // MSGCODE "1" shows MSGINFO or a default success text. Any other code shows the failure
        // text, with MSGINFO in brackets when present. A reply without MSGCODE is reported as not
        // following the expected format, and a transport failure names the url in the Toast.
        OkhttpUtil.okHttpPost(sjajaxurl, parammap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(context, "[" + sjajaxurl + "]请求连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, String> resultmap = CjUtil.toObject(response, Map.class);
                if (resultmap.containsKey("MSGCODE")) {
                    String msgcode = resultmap.get("MSGCODE");
                    String msg;
                    if (msgcode.equals("1")) {//成功
                        if (resultmap.containsKey("MSGINFO")) {
                            msg = resultmap.get("MSGINFO");
                        } else {
                            msg = "操作成功";
                        }
                    } else {//失败
                        if (resultmap.containsKey("MSGINFO")) {
                            msg = "操作失败[" + resultmap.get("MSGINFO") + "]";
                        } else {
                            msg = "操作失败";
                        }
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "请求已送达,但返回结果不符合规范", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 关注某个商家
     */
    private static void scangzsj(final Context context, final Map<String, String> rstmap) {
        // Follows a merchant. A non-empty "s" is required, then GETSJQXINFO on AppCache.SJ_URL
        // returns the merchant's permission data under SJBEAN.
        String sjopenid = null;
        if (rstmap.containsKey("s")) {
            sjopenid = rstmap.get("s");
        }
        if (sjopenid == null || sjopenid.length() == 0) {
            Toast.makeText(context, "未获取到关注商家信息", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> paramsMap = AppCache.getSessionMap();
        paramsMap.put("optid", "GETSJQXINFO");//操作编号，通过商家openid 获取商家权限信息
        paramsMap.put("sjopenid", sjopenid);//拟关注商家openid
        OkhttpUtil.okHttpPost(AppCache.SJ_URL, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(context, "获取商家权限信息失败，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // The reply is read as a map of objects because SJBEAN holds a list of row maps
                // rather than a string.
                Map<String, Object> resultMap = CjUtil.toObject(response, Map.class);
                if (resultMap.containsKey("SJBEAN")) {
                    List<LinkedHashMap<String, Object>> datalist = (List<LinkedHashMap<String, Object>>) resultMap.get("SJBEAN");
                    // An empty list means no such merchant; otherwise only the first row is used.
                    if (datalist.size() == 0) {
                        Toast.makeText(context, "商家不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    LinkedHashMap<String, Object> sjmap = datalist.get(0);
                    // A missing or empty XYQXM marks a merchant that is not yet open to users, so
                    // following is refused before any screen opens.
                    if (sjmap.get("XYQXM") == null || TextUtils.isEmpty((String) sjmap.get("XYQXM"))) {
                        Toast.makeText(context, "该商家正在调试中,未对外服务", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Copies the upper-case reply fields to the lower-case keys given to the
                    // permission detail page, and passes the scan's "p" entry on as yqbsf;
                    // tosjqxsure then opens that page with this map.
                    Map<String, String> sjmapparam = new HashMap<String, String>();
                    sjmapparam.put("sjopenid", (String) sjmap.get("SJOPENID"));//商家openid
                    sjmapparam.put("sjappmc", (String) sjmap.get("SJAPPMC"));//商家名称
                    sjmapparam.put("sjlogourl", (String) sjmap.get("SJLOGOURL"));//商家logourl
                    sjmapparam.put("xyqxm", (String) sjmap.get("XYQXM"));//需要权限
                    sjmapparam.put("yqbsf", (String) rstmap.get("p"));//引荐标识方
                    tosjqxsure("1", "an_sjindex", context, sjmapparam);
                } else {
                    Toast.makeText(context, "获取商家权限信息失败，服务错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Applies for merchant admin rights. After a non-empty "s" and a confirmation dialog, ADDSJGLY
     * is posted to AppCache.SJ_URL, first with an empty glxkm. VFLAG "3" sends the same map to
     * showaddglxkm to be resent with a permit code; "0", "1" and "2" end the flow with a Toast.
     */
    private static void scanaddgl(final Context context, final Map<String, String> rstmap) {
        String sjopenid = null;
        if (rstmap.containsKey("s")) {
            sjopenid = rstmap.get("s");
        }
        if (sjopenid == null || sjopenid.length() == 0) {
            Toast.makeText(context, "未获取到管理商家信息", Toast.LENGTH_SHORT).show();
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("申请商家管理员").setCancelable(false).setMessage("是否申请为商家管理员?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                final Map<String, String> glparamsMap = AppCache.getSessionMap();//入参
                glparamsMap.put("optid", "ADDSJGLY");//操作编号:申请某商家的管理员
                // Reads "s" again rather than the checked local; it is the same value, already
                // known to be non-empty.
                glparamsMap.put("sjopenid", (String) rstmap.get("s"));//拟申请的商家openid
                glparamsMap.put("username", AppCache.getCjMapItem("username").getVal());
                glparamsMap.put("glxkm", "");//管理许可码
                OkhttpUtil.okHttpPost(AppCache.SJ_URL, glparamsMap, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(context, "申请商家管理员失败，请稍后在试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String arg) {
                        Map<String, String> resultMap = CjUtil.toObject(arg, Map.class);//返回结果集合
                        if (resultMap.containsKey("VFLAG")) {
                            String vflag = resultMap.get("VFLAG");
                            if (vflag.equals("0")) {
                                Toast.makeText(context, "申请成功,请联系商家用户管理人员分配权限", Toast.LENGTH_SHORT).show();
                            } else if (vflag.equals("1")) {
                                Toast.makeText(context, "商家不存在或已过期", Toast.LENGTH_SHORT).show();
                            } else if (vflag.equals("2")) {
                                Toast.makeText(context, "已经是商家管理用户", Toast.LENGTH_SHORT).show();
                            } else if (vflag.equals("3")) {
                                // glparamsMap is final so this callback can hand it on to the
                                // permit-code prompt unchanged.
                                showaddglxkm(context, glparamsMap);
                            }
                        } else {
                            Toast.makeText(context, "申请商家管理员失败，服务错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Prompts for the permit code and resends glparamsMap with it. The map is shared with
     * scanaddgl, and glxkm is overwritten on each try, so a retry after a mismatch sends only the
     * newest code. Here VFLAG "3" means the code did not match; because of preventDismissDialog,
     * the prompt then stays open. Every other answer, or a failure, closes it.
     */
    private static void showaddglxkm(final Context context, final Map<String, String> glparamsMap) {
        final View view = View.inflate(context, R.layout.user_input, null);
        final EditText user_et = (EditText) view.findViewById(R.id.user_et);
        user_et.setHint("输入商家管理许可码");
        user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("申请商家管理员").setCancelable(false).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                preventDismissDialog(dialog);
                String glxkm = user_et.getText().toString();
                if (TextUtils.isEmpty(glxkm)) {
                    Toast.makeText(context, "管理关注许可码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    glparamsMap.put("glxkm", glxkm);
                    OkhttpUtil.okHttpPost(AppCache.SJ_URL, glparamsMap, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            Toast.makeText(context, "申请商家管理员失败，请稍后在试", Toast.LENGTH_SHORT).show();
                            dismissDialog(dialog);
                        }

                        @Override
                        public void onResponse(String arg) {
                            Map<String, String> resultMap = CjUtil.toObject(arg, Map.class);//返回结果集合
                            if (resultMap.containsKey("VFLAG")) {
                                String vflag = resultMap.get("VFLAG");
                                if (vflag.equals("0")) {
                                    Toast.makeText(context, "申请成功,请联系商家用户管理人员分配权限", Toast.LENGTH_SHORT).show();
                                    dismissDialog(dialog);
                                } else if (vflag.equals("1")) {
                                    Toast.makeText(context, "商家不存在或已过期", Toast.LENGTH_SHORT).show();
                                    dismissDialog(dialog);
                                } else if (vflag.equals("2")) {
                                    Toast.makeText(context, "已经是商家管理用户", Toast.LENGTH_SHORT).show();
                                    dismissDialog(dialog);
                                } else if (vflag.equals("3")) {
                                    // No dismiss on this branch, so the prompt remains for another
                                    // code.
                                    Toast.makeText(context, "管理许可码不匹配，请从新输入", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "申请商家管理员失败，服务错误", Toast.LENGTH_SHORT).show();
                                dismissDialog(dialog);
                            }
                        }
                    });
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissDialog(dialog);
            }
        });
        builder.create().show();
    }

    /**
     * Dials the number in "p" after confirmation. The key only has to exist, so an empty value
     * still reaches confirmCall.
     */
    private static void scancallphone(Context context, Map<String, String> rstmap) {
        if (rstmap.containsKey("p")) {
            String phone=rstmap.get("p");
            confirmCall(context, phone);
        } else {
            Toast.makeText(context, "未指定拨打的号码", Toast.LENGTH_SHORT).show();
        }
    }

    //确认后拨号
    private static void confirmCall(final Context context, final String phone) {
        // Shows the number and, on confirm, dials with ACTION_CALL. READ_PHONE_STATE and
        // CALL_PHONE must both be held. If either is missing, the permissions are requested from
        // IndexActivity under PHONE_PERMISSION_CODE and the call intent is stored, not started.
        // The cast requires the Context to be IndexActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("系统提示").setMessage("是否拨打电话 " + phone + " ?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] perms = {  Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
                if (!EasyPermissions.hasPermissions(context, perms)) {
                    EasyPermissions.requestPermissions((IndexActivity) context, "需要手机拨号权限", IndexActivity.PHONE_PERMISSION_CODE, perms);
                    // The pending call intent is parked in the static IndexActivity.call_intent
                    // while the permission request is outstanding.
                    IndexActivity.call_intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                } else {
                    // With permissions already held, the static is cleared before dialing, so no
                    // intent from an earlier request remains stored.
                    IndexActivity.call_intent=null;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    context.startActivity(intent);
                }
            }
        }).setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Dials a number supplied by a merchant endpoint. The lookup and parameter building follow
     * scansjyw's AJAX branch, but the service type must be "3" whatever initmap says, and the
     * endpoint's reply is expected to name the number to call.
     */
    private static void scancallsjphone(final Context context, final Map<String, String> rstmap) {
        String sjopenid = null, fwbh = null;
        if (rstmap.containsKey("s")) {
            sjopenid = rstmap.get("s");
        }
        if (rstmap.containsKey("b")) {
            fwbh = rstmap.get("b");
        }
        if (sjopenid == null || fwbh == null) {
            Toast.makeText(context, "未指定商家或服务编号", Toast.LENGTH_SHORT).show();
            return;
        }
        CjUtil.sjfwbh(sjopenid, fwbh, new ICJMapCallBack() {
            @Override
            public void ywexceptioncallback(String errcode) {
                if (errcode.equals("1")) {
                    Toast.makeText(context, "未读取到商家服务设置信息", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "读取服务信息失败，服务异常", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void conexceptioncallback(Exception e) {
                Toast.makeText(context, "读取服务信息失败，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void successmapcallback(final Map<String, String> rstmap, Map<String, String> initmap) {
                // 判断返回类型
                final String fwlx = rstmap.get("fwlx");
                if (TextUtils.isEmpty(fwlx)) {
                    Toast.makeText(context, "获取的接口服务类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an AJAX-type service can supply a number, so any fwlx other than "3" stops
                // here; initmap's r is not consulted.
                if (!fwlx.equals("3")) {
                    Toast.makeText(context, "接口返回类型与业务AJAX返回类型不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String y;
                if (initmap.containsKey("y")) {
                    y = initmap.get("y");
                } else {
                    y = "2";
                }
                final String sjajaxurl = rstmap.get("url");//商家AJAX地址
                Map<String, String> parammap = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : initmap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Unlike scansjyw, r is not in the skip list, so an r entry in initmap is
                    // forwarded to the merchant as a parameter; t, s and y are dropped, and b
                    // becomes cjfwbh.
                    if (!(key.equals("t") || key.equals("s")  || key.equals("y"))) {
                        if (key.equals("b")) {
                            parammap.put("cjfwbh", value);
                        } else {
                            parammap.put(key, value);
                        }
                    }
                }
                parammap.put("fromsjopenid", "cjpt");
                parammap.put("fromtype", "01");//平台打开商家
                parammap.put("sfopenid", AppCache.getCjMapItem("userid").getVal());
                parammap.put("username", AppCache.getCjMapItem("username").getVal());
                parammap.put("userlogourl", AppCache.getCjMapItem("logourl").getVal());
                String ranstr = CjUtil.getrandomstr(8);
                parammap.put("cjranstr", ranstr);//随机长度8位
                parammap.put("cjepwd", CjUtil.encryptStr(ranstr + rstmap.get("fwbs")));//密码=随机数+服务标识
                parammap.put("cjfwbh", initmap.get("b"));//服务编号
                //URL后面的参数
                if (sjajaxurl.indexOf("?") > 0) {
                    String[] initparams = sjajaxurl.split("\\?")[1].split("&");
                    for (int i = 0; i < initparams.length; i++) {
                        String[] anparams = initparams[i].split("=", 2);
                        parammap.put(anparams[0], anparams.length > 1 ? anparams[1] : "");
                    }
                }
                // Same passcode rule as in scansjyw: an sfqzsfqr or y equal to "1" forces the
                // prompt, and a successful check ends in exesjajaphone instead of exesjajayw.
                if ("1".equals(rstmap.get("sfqzsfqr")) || "1".equals(y)) {//发动态口令
                    if (AppCache.getCjMapItem("userdtkl").getVal().trim().length() == 0) {//没设置动态口令
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("系统提示").setMessage("该操作需要身份口令验证,是否前往设置身份口令?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((IndexActivity) context).activityopenFragment("1", "an_sjindex", "1", "an_usersetinitdtkl", null, "1");//跳转到设置身份口令菜单
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissDialog(dialog);
                            }
                        });
                        builder.show();
                        return;
                    } else {//设置了动态口令->弹出动态口令输入框
                        final View view = View.inflate(context, R.layout.user_input, null);
                        final EditText user_et = view.findViewById(R.id.user_et);
                        user_et.setHint("请输入身份口令");
                        user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("创建动态校验业务").setCancelable(false).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                preventDismissDialog(dialog);
                                String dtkl = user_et.getText().toString();
                                if (TextUtils.isEmpty(dtkl)) {
                                    Toast.makeText(context, "身份口令不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    Map<String, String> paramsMap = AppCache.getSessionMap();//入参
                                    paramsMap.put("optid", "CREATEDTYZYW");//操作编号:创建当前用户动态校验业务，返回业务编号
                                    paramsMap.put("DTKL", dtkl);
                                    paramsMap.put("DTSJOPENID", "cjpt");
                                    OkhttpUtil.okHttpPost(AppCache.SF_URL, paramsMap, new CallBackUtil.CallBackString() {
                                        @Override
                                        public void onFailure(Call call, Exception e) {
                                            Toast.makeText(context, "创建动态校验业务服务超时，请稍后在试", Toast.LENGTH_SHORT).show();
                                            dismissDialog(dialog);
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            Map<String, String> resultMap = CjUtil.toObject(response, Map.class);//返回结果集合
                                            if (resultMap.containsKey("VFLAG")) {
                                                String vflag = resultMap.get("VFLAG");
                                                if (vflag.equals("0")) {
                                                    dismissDialog(dialog);
                                                    /**1.校验通过**/
                                                    String DTJYYWBH = resultMap.get("DTJYYWBH");
                                                    // These two fields are added only after the check
                                                    // succeeds, so a request without a passcode never
                                                    // carries them.
                                                    parammap.put("dtsjopenid", "cjpt");
                                                    parammap.put("dtjyywbh", DTJYYWBH);
                                                    exesjajaphone(context, sjajaxurl.split("\\?")[0], parammap);
                                                } else if (vflag.equals("1")) {
                                                    Toast.makeText(context, "用户不存在或账号过期", Toast.LENGTH_SHORT).show();
                                                    dismissDialog(dialog);
                                                } else if (vflag.equals("2")) {
                                                    Toast.makeText(context, "身份口令不匹配,请重新输入！", Toast.LENGTH_SHORT).show();
                                                    user_et.setText("");
                                                }
                                            } else {
                                                Toast.makeText(context, "创建动态校验业务，服务错误", Toast.LENGTH_SHORT).show();
                                                dismissDialog(dialog);
                                            }
                                        }
                                    });
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissDialog(dialog);
                            }
                        });
                        builder.create().show();
                    }
                } else {//不发动态口令
                    exesjajaphone(context, sjajaxurl.split("\\?")[0], parammap);
                }
            }
        }, rstmap);
    }


    //请求商家的AJAX 返回PHONE后拨号
    private static void exesjajaphone(final Context context, final String sjajaxurl, Map<String, String> parammap) {
        // POSTs to the merchant endpoint and expects the number under PHONE. When it is present,
        // it goes through confirmCall, so the user still confirms and the permission check still
        // applies. A reply without PHONE, or a transport failure, only shows a Toast.
        OkhttpUtil.okHttpPost(sjajaxurl, parammap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(context, "[" + sjajaxurl + "]请求连接超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String, String> resultMap = CjUtil.toObject(response, Map.class);
                if (resultMap.containsKey("PHONE")) {
                    String phone=resultMap.get("PHONE");
                    confirmCall(context, phone);
                } else {
                    Toast.makeText(context, "未获取到需要拨打的号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //反射 恢复后关闭对话框
    private static void dismissDialog(DialogInterface dialog) {
        // Closes a dialog held open by preventDismissDialog. The mShowing flag, declared in the
        // dialog's superclass, is set back to true so that dismiss() actually closes it. A
        // reflection failure is ignored and dismiss() is still called, which is why this is also
        // used on dialogs that were never held open.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss能关闭对话框
            field.set(dialog, true);
        } catch (Exception e) {
        }
        dialog.dismiss();
    }

    //反射 不关闭对话框
    private static void preventDismissDialog(DialogInterface dialog) {
        // Clears the dialog's mShowing flag, declared in its superclass, so the dismissal that
        // follows a button click finds the dialog not showing and leaves it on screen. Every path
        // that should close such a dialog afterwards must go through dismissDialog, not plain
        // dismiss(). A reflection failure only prints the stack trace, and the dialog then closes
        // as usual.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框未关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //校验商家服务权限是否开通(01,02,03,04)
    public static boolean qxsfyz(SJBean sjbean, String fwqxcode) {
        // Checks a comma-separated list of requested codes against the merchant's four statuses,
        // pairing 01 with gzzt, 02 with xxzt, 03 with bhzt and 04 with txlzt. It fails when a
        // requested code's status is "2", or when a status is "1" but its code is not requested.
        // Unknown codes are ignored, and a null bean gives false. Example, statuses 1, 2, 0, 1:
        // "01,04" passes, "01" fails because 04 is missing, and "01,02,04" fails on 02.
        if (sjbean == null) {
            return false;
        }
        String[] codes = fwqxcode.split(",");
        String gzzt = sjbean.getGzzt();
        String xxzt = sjbean.getXxzt();
        String bhzt = sjbean.getBhzt();
        String txlzt = sjbean.getTxlzt();
        // First pass: any requested code whose paired status is "2" rejects at once.
        for (int i = 0; i < codes.length; i++) {
            String athiscode = codes[i];
            if (athiscode.equals("01")) {
                if ("2".equals(gzzt)) {
                    return false;
                }
            } else if (athiscode.equals("02")) {
                if ("2".equals(xxzt)) {
                    return false;
                }
            } else if (athiscode.equals("03")) {
                if ("2".equals(bhzt)) {
                    return false;
                }
            } else if (athiscode.equals("04")) {
                if ("2".equals(txlzt)) {
                    return false;
                }
            }
        }
        // Second pass: every status equal to "1" must have its code in the list. The statuses are
        // compared by calling equals on the getter result, so they must be non-null here;
        // setVisttime fills missing ones with empty strings.
        if (gzzt.equals("1")) {
            boolean a01 = false;
            for (int i = 0; i < codes.length; i++) {
                if ("01".equals(codes[i])) {
                    a01 = true;
                    break;
                }
            }
            if (!a01) {
                return false;
            }
        }
        if (xxzt.equals("1")) {
            boolean a02 = false;
            for (int i = 0; i < codes.length; i++) {
                if ("02".equals(codes[i])) {
                    a02 = true;
                    break;
                }
            }
            if (!a02) {
                return false;
            }
        }
        if (bhzt.equals("1")) {
            boolean a03 = false;
            for (int i = 0; i < codes.length; i++) {
                if ("03".equals(codes[i])) {
                    a03 = true;
                    break;
                }
            }
            if (!a03) {
                return false;
            }
        }
        if (txlzt.equals("1")) {
            boolean a04 = false;
            for (int i = 0; i < codes.length; i++) {
                if ("04".equals(codes[i])) {
                    a04 = true;
                    break;
                }
            }
            if (!a04) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the label list for the statuses equal to "1", always in the order gzzt, xxzt, bhzt,
     * txlzt, comma-separated without spaces. bh records whether a label is already present, so a
     * comma precedes only later ones. For example, only gzzt and bhzt at "1" gives the first and
     * third labels with one comma. No status at "1" gives an empty string.
     */
    public static String getsjxyqxm(SJBean sjbean) {
        StringBuffer qxmc = new StringBuffer("");
        boolean bh = false;
        if (sjbean.getGzzt().equals("1")) {//关注
            qxmc.append("关注");
            bh = true;
        }
        if (sjbean.getXxzt().equals("1")) {
            if (bh) {
                qxmc.append(",订阅消息");
            } else {
                qxmc.append("订阅消息");
                bh = true;
            }
        }
        if (sjbean.getBhzt().equals("1")) {
            if (!bh) {
                qxmc.append("拨号");
                bh = true;
            } else {
                qxmc.append(",拨号");
            }
        }
        if (sjbean.getTxlzt().equals("1")) {
            if (bh) {
                qxmc.append(",通讯录");
            } else {
                qxmc.append("通讯录");
            }
        }
        return qxmc.toString();
    }

    //获取商家需要的权限代码
    public static String getsjxyqxmcode(SJBean sjb) {
        // Same walk as getsjxyqxm, but it emits codes: gzzt, xxzt, bhzt and txlzt at "1" give 01,
        // 02, 03 and 04 in that order. For example, gzzt, bhzt and txlzt at "1" give "01,03,04",
        // the comma-list form that qxsfyz and haqx read.
        StringBuffer qx = new StringBuffer("");
        boolean bh = false;
        if (sjb.getGzzt().equals("1")) {//关注
            qx.append("01");
            bh = true;
        }
        if (sjb.getXxzt().equals("1")) {
            if (bh) {
                qx.append(",02");
            } else {
                qx.append("02");
                bh = true;
            }
        }
        if (sjb.getBhzt().equals("1")) {
            if (!bh) {
                qx.append("03");
                bh = true;
            } else {
                qx.append(",03");
            }
        }
        if (sjb.getTxlzt().equals("1")) {
            if (bh) {
                qx.append(",04");
            } else {
                qx.append("04");
            }
        }
        return qx.toString();
    }

    //是否已经包含代码对应的权限
    public static String haqx(String one, String code) {
        // Returns "1" when one equals an item of the comma list, else "2". Matching is exact with
        // no trimming, so haqx("03", "01,03") is "1" but haqx("03", "01, 03") is "2".
        String[] codes = code.split(",");
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(one)) {
                return "1";
            }
        }
        return "2";
    }

    /**
     * Turns a code list into labels in the list's own order, unlike getsjxyqxm's fixed order.
     * Unknown codes skip through continue before bh is set, so they add neither a label nor a
     * comma: "03,xx,01" gives the 03 label, a comma, then the 01 label. Null or empty input
     * returns an empty string.
     */
    public static String getqxcodemc(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String[] codes = code.split(",");
        StringBuffer qxmc = new StringBuffer("");
        boolean bh = false;
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals("01")) {
                if (bh) {
                    qxmc.append(",关注");
                } else {
                    qxmc.append("关注");
                }
            } else if (codes[i].equals("02")) {
                if (bh) {
                    qxmc.append(",订阅消息");
                } else {
                    qxmc.append("订阅消息");
                }
            } else if (codes[i].equals("03")) {
                if (bh) {
                    qxmc.append(",拨号");
                } else {
                    qxmc.append("拨号");
                }
            } else if (codes[i].equals("04")) {
                if (bh) {
                    qxmc.append(",通讯录");
                } else {
                    qxmc.append("通讯录");
                }
            } else {
                continue;
            }
            bh = true;
        }
        return qxmc.toString();
    }

    /**
     * Shortens a timestamp relative to today. The last three characters are cut first, so a value
     * shaped yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd HH:mm. If it contains today's date, only HH:mm
     * remains. Otherwise, if it contains the current year, "yyyy-" is removed and the first five
     * characters, MM-dd, are kept. Failing both, the first ten characters of the original,
     * yyyy-MM-dd, are returned, so the input must be at least ten characters long.
     */
    public static String getformattime(String vistTime) {
        String year = CjUtil.formatnowdate("yyyy");
        String day = CjUtil.formatnowdate("yyyy-MM-dd");
        String visttime = vistTime.substring(0, vistTime.length() - 3);
        int dayindex = visttime.indexOf(day);
        if (dayindex > -1) {
            visttime = visttime.replace(day + " ", "");
        } else {
            int yearinedex = visttime.indexOf(year);
            if (yearinedex > -1) {
                visttime = visttime.replace(year + "-", "").substring(0, 5);
            } else {
                visttime = vistTime.substring(0, 10);
            }
        }
        return visttime;
    }

    /**
     * Opens the an_sjqxdetail fragment inside IndexActivity with params. paramstype and fragtype
     * are passed through unchanged, and the Context must be IndexActivity.
     */
    public static void tosjqxsure(String paramstype, String fragtype, final Context context, Map<String, String> params) {
        ((IndexActivity) context).activityopenFragment(paramstype, fragtype, "1", "an_sjqxdetail", params, "1");
    }

    //从服务端更新上次浏览时间
    public static void setVisttime(final Context context, String sjopenid) {
        // Tells the server that the merchant was just visited (UPDATEVISTTIME). On MSGCODE "1", it
        // hands the returned first page of up to 300 rows to the cached merchant list. A transport
        // failure is ignored, so the cache stays as it was.
        Map<String, String> paramsMap = AppCache.getSessionMap();
        paramsMap.put("optid", "UPDATEVISTTIME");//更新商家的访问时间
        paramsMap.put("sjopenid", sjopenid);//商家openid
        // The paging fields ask for page 1 at 300 rows, so at most that many merchants come back
        // in ROWS.
        paramsMap.put("PAGESIZE", "300");
        paramsMap.put("PAGENUMBER", "1");
        OkhttpUtil.okHttpPost(AppCache.SF_URL, paramsMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> resultMap = CjUtil.toObject(response, Map.class);
                // Only a reply whose MSGCODE is "1" touches the cache; any other code leaves it
                // untouched.
                if (((String) resultMap.get("MSGCODE")).equals("1")) {
                    // TOTAL becomes a string by concatenation, so a numeric value such as 12 is
                    // stored as "12".
                    String TOTAL = "" + resultMap.get("TOTAL");
                    List<LinkedHashMap<String, Object>> rjlist = (List<LinkedHashMap<String, Object>>) resultMap.get("ROWS");//返回结果集合
                    List<SJBean> sjmaplist = new ArrayList<SJBean>();
                    for (LinkedHashMap<String, Object> item : rjlist) {
                        // Each row becomes an SJBean with null fields replaced by empty strings,
                        // which keeps the equals calls in qxsfyz, getsjxyqxm and getsjxyqxmcode
                        // working on these beans.
                        sjmaplist.add(new SJBean(item.get("SYSTEMID") == null ? "" : (String) item.get("SYSTEMID"),
                                ((item.get("SFOPENID") == null) ? "" : (String) item.get("SFOPENID")),
                                (item.get("SJOPENID") == null ? "" : (String) item.get("SJOPENID")),
                                (item.get("SJAPPMC") == null ? "" : (String) item.get("SJAPPMC")),
                                (item.get("SJLOGOURL") == null ? "" : (String) item.get("SJLOGOURL")),
                                (item.get("VISTTIME") == null ? "" : (String) item.get("VISTTIME")),
                                (item.get("GZZT") == null ? "" : (String) item.get("GZZT")),
                                (item.get("XXZT") == null ? "" : (String) item.get("XXZT")),
                                (item.get("BHZT") == null ? "" : (String) item.get("BHZT")),
                                (item.get("TXLZT") == null ? "" : (String) item.get("TXLZT")),
                                (item.get("YQBSF") == null ? "" : (String) item.get("YQBSF"))));
                    }
                    // The total is cached under usersjtotle first, then the bean list goes to
                    // AppCache.addOrUpdateSJList with the context.
                    AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", TOTAL, "2"));
                    AppCache.addOrUpdateSJList(context, sjmaplist, true);
                }
            }
        });
    }
}
