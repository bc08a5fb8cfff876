/*
 * Drives the phone-code login screen. The user enters a login id, requests a verification code and
 * submits it; on success the screen caches session data, loads the user's subscription list and
 * opens IndexActivity. Sending a code is two chained POSTs to AppCache.LOGIN_URL: an existence
 * check, then the send. Logging in is a POST to the same URL followed by a POST to
 * AppCache.SF_URL, with each stage writing progress text onto its button and releasing its busy
 * flag on a network failure. The static login id, user id and check id set by the send step are
 * what login submits later, and the 300-second countdown it starts also marks the code as still
 * usable. Once a day onCreate also asks the server about updates and may download and install a
 * new APK through an AsyncTask.
 */
package com.jc.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.SFBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.util.CjUtil;
import com.jc.util.EditType;
import com.jc.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity  implements EasyPermissions.PermissionCallbacks {
    /**
     * Previous logins, read from AppCache in onCreate before initview runs. initview hands this
     * same list to the suggestion adapter. The text watcher, the send step and the first-entry
     * prefill all search it by login id.
     */
    private List<SFBean> loginlist = new ArrayList<SFBean>();
    private ImageView login_iv_logo;
    /**
     * Its text is compared with the static loginid at login time, which is why yzsendphoneyzm
     * rewrites it with the id the server returns.
     */
    private AutoCompleteTextView login_et_loginid;
    private EditText login_et_phoneyzm;
    /**
     * The label shows the send stage, then the seconds left, and goes back to its resource text
     * when the countdown ends or a request fails.
     */
    private Button login_btn_sendphoneyzm;
    /**
     * The label doubles as a progress readout during login, stepping through status texts and
     * returning to R.string.login when a stage fails.
     */
    private Button login_btn_login;

    //发送验证码
    boolean sendphoneyzmflag =false;
    /**
     * Seconds left on the resend countdown, set to 300 when a code is sent. login treats 0 as "no
     * usable code", so this value is also the code's validity window on this screen.
     */
    private int sendphoneyzmindex = 0;
    /**
     * Each what==1 message decrements the index, shows index+1 seconds and schedules the next tick
     * one second later. Starting at 300, the first tick shows 300秒 and leaves 299. The tick at 1
     * shows 1秒 and leaves 0. The tick after that finds 0, clears sendphoneyzmflag and restores the
     * send label, so sending reopens about 301 seconds after the code was sent.
     */
    private Handler sendphoneyzmhandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what==1){
                if(sendphoneyzmindex>0){
                    sendphoneyzmindex--;
                    login_btn_sendphoneyzm.setText((sendphoneyzmindex+1)+"秒");
                    sendEmptyMessageDelayed(1,1000);
                }else {
                    sendphoneyzmflag=false;
                    login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                }
            }
        }
    };

    /**
     * Set from the server's YZSYSTEMID when a code is sent, and submitted with the typed code at
     * login. login uses null here to tell "never requested" apart from "expired". Being static, it
     * persists across instances of this activity within the process.
     */
    private static String yzsystemid;//验证码校验系统编号
    /**
     * Login id confirmed by the server when the code was sent. login refuses to continue unless
     * the field text still equals it, and it is cached as loginid after a successful login.
     */
    private static String loginid;
    /**
     * User id returned with the code send. It is submitted as USERID at login and saved with the
     * login history entry.
     */
    private static String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //初始化用户服务协议与隐私政策
        SpannableStringBuilder builder = new SpannableStringBuilder("已阅读并同意");
        // The agreement sentence is a plain prefix, two clickable titles and a joining word. Each
        // title gets a ClickableSpan that opens its page, NoUnderlineSpan to drop the underline
        // and an explicit blue color, all spanning the whole title.
        SpannableString spannableString01 = new SpannableString("《用户协议》");
        //设置监听
        spannableString01.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 处理点击事件
                System.out.println("点击了用户协议");
                Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
                startActivity(intent);
            }
        }, 0, spannableString01.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去除下划线
        spannableString01.setSpan(new NoUnderlineSpan(), 0, spannableString01.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置颜色
        spannableString01.setSpan(new ForegroundColorSpan(Color.parseColor("#4DA0E8")), 0, spannableString01.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString01);
        builder.append("与");
        SpannableString spannableString02 = new SpannableString("《隐私政策》");
        //设置监听
        spannableString02.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 处理点击事件
                System.out.println("点击了隐私协议");
                Intent intent = new Intent(LoginActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        }, 0, spannableString02.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //去除下划线
        spannableString02.setSpan(new NoUnderlineSpan(), 0, spannableString02.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置颜色
        spannableString02.setSpan(new ForegroundColorSpan(Color.parseColor("#4DA0E8")), 0, spannableString02.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString02);
        // The ClickableSpans only receive taps because LinkMovementMethod is set. The white
        // highlight color keeps a pressed link from showing a tinted background.
        TextView view = findViewById(R.id.protocol_textview);
        //设置TextView可点击
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(builder);
        //去除超链接的背景色
        view.setHighlightColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        view.setTextSize(15);
        view.setTextColor(Color.parseColor("#5C5C5C"));
        //初始化网络
        networkinit();
        //获取 登录信息
        loginlist = AppCache.querySFList();
        // initview must run after the history list is loaded, because the suggestion adapter is
        // built from loginlist. The prefill then shows the first history entry's logo and id and
        // moves focus to the code field.
        initview();
        if (loginlist.size()>0) {
            setlogininfo(loginlist.get(0));
            // Setting the text also fires the afterTextChanged watcher, which finds this same
            // entry and applies its logo again.
            login_et_loginid.setText(loginlist.get(0).getLoginid());
            //设置焦点在验证码
            CjUtil.setEditTextFocus(login_et_phoneyzm);
        }
        //清理之前的登录信息
        AppCache.delBeforelogin();
        //检查手机软件是否要更新
        CjMapBean checktime = AppCache.getCjMapItem("phonesoftchecktime");
        // The stored value is epoch milliseconds. The update request runs only when more than
        // 86,400,000 ms (1000*60*60*24, one day, which fits in an int) have passed since it was
        // written. checkphonesfsj rewrites the time in both callbacks, so a failing server is not
        // asked again on every launch that day.
        long phonesoftchecktime = Long.parseLong(checktime.getVal());
        if (System.currentTimeMillis()-phonesoftchecktime>(1000*60*60*24)) {
            checkphonesfsj();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        //初始化APP信息
        CjMapBean sysinit = AppCache.getCjMapItem("sysinitflag");
        // First-run gate: when the sysinitflag item is missing or empty, it is written as "1"
        // before touserxy runs. Later resumes skip touserxy until that item is cleared.
        if(sysinit == null || "".equals(sysinit.getVal())){
            AppCache.addorupdateCjMapitem(new CjMapBean("sysinitflag","1","1"));
            touserxy();
        }
        //检查权限
        checkPermissions();
    }

    /**
     * Binds the views, gives the code field an EditType key listener built with the ten digits,
     * attaches the history suggestions and watches the id field to swap the logo while the user
     * types.
     */
    private void initview(){
        login_iv_logo = findViewById(R.id.login_iv_logo);
        login_et_loginid = findViewById(R.id.login_et_loginid);
        login_et_phoneyzm = findViewById(R.id.login_et_phoneyzm);
        login_btn_sendphoneyzm = findViewById(R.id.login_btn_sendphoneyzm);
        login_btn_login = findViewById(R.id.login_btn_login);
        //设置验证码输入限制
        login_et_phoneyzm.setKeyListener(new EditType(3,"0123456789"));
        //设置提示
        ArrayAdapter<SFBean> sfadapter = new ArrayAdapter<SFBean>(this, R.layout.login_sf_item, loginlist);
        // ArrayAdapter renders each SFBean into login_sf_item through the bean's toString, and
        // filters suggestions by that same text.
        login_et_loginid.setAdapter(sfadapter);
        //监听输入框变化
        login_et_loginid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exact, case-sensitive match against the history: a match shows that account's
                // logo and stops, and any other non-empty text falls through to the default logo.
                // Empty text returns early, so clearing the field leaves the last logo in place.
                String newsf = s.toString();
                if (TextUtils.isEmpty(newsf)) return;
                for(SFBean sf:loginlist){
                    //设置头像
                    if(sf.getLoginid().equals(newsf)){
                        setlogininfo(sf);
                        return;
                    }
                }
                login_iv_logo.setImageResource(R.drawable.userlogo);
            }
        });
    }

    /**
     * Shows the account's saved logo through IMGUtil, or the bundled userlogo drawable when the
     * URL is null or empty.
     */
    private void setlogininfo(SFBean sf){
        //回显头像
        if(sf.getLogourl()==null||TextUtils.isEmpty(sf.getLogourl())){
            login_iv_logo.setImageResource(R.drawable.userlogo);
        }else{
            IMGUtil.getImgUtil().disPlay(login_iv_logo,sf.getLogourl());
        }
    }


    /**
     * Click entry point, routed by view id. Sending a code and logging in both require the
     * protocol checkbox to be ticked first; the register and change-phone links do not.
     */
    public void onclick(View v) {
        if(v.getId()==R.id.login_btn_sendphoneyzm){
            //判断是否选中用户协议与隐私政策
            if(!((CheckBox) findViewById(R.id.passed_protocol_checkbox)).isChecked()){
                Toast.makeText(LoginActivity.this, "请先阅读并同意服务协议和隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            sendphoneyzm();
        }else if(v.getId()==R.id.login_tv_register){
            toregisterActivity();
        }else if(v.getId()==R.id.login_tv_upphone){
            toupphoneActivity();
        }else if(v.getId()==R.id.login_btn_login){
            //判断是否选中用户协议与隐私政策
            if(!((CheckBox) findViewById(R.id.passed_protocol_checkbox)).isChecked()){
                Toast.makeText(LoginActivity.this, "请先阅读并同意服务协议和隐私政策", Toast.LENGTH_SHORT).show();
                return;
            }
            //登录
            login();
        }
    }

    /**
     * 发送验证码
     */
    private synchronized void sendphoneyzm(){
        //校验登录用户名
        String loginid = login_et_loginid.getText().toString();
        // Step one of sending a code. It checks that the id is non-empty and at least 3
        // characters, then the network state, then today's send count, and finally asks the server
        // whether the account exists. Per its toast, NETWORK_STATUS "1" is the no-network state.
        if(TextUtils.isEmpty(loginid)){
            Toast.makeText(LoginActivity.this, "请输入登录用户名", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(login_et_loginid);
            return;
        }
        if(loginid.length()<3){
            Toast.makeText(LoginActivity.this, "登录用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(login_et_loginid);
            return;
        }
        //校验网络状态
        if(AppCache.NETWORK_STATUS.equals("1")){
            Toast.makeText(LoginActivity.this, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        //校验今日无效验证码次数
        CjMapBean sb = AppCache.getCjMapItem("loginsendyzmfalsenum");
        // The counter is stored as yyyyMMdd_N. For a value from today, N of 5 or more blocks the
        // send and N of 4 warns that one try remains. A value from another day does not block, and
        // the next successful send restarts it at 1.
        if(sb!=null){
            String[] vals = sb.getVal().split("_");
            String nowday = CjUtil.formatnowdate("yyyyMMdd");
            if(nowday.equals(vals[0])){
                int num = Integer.parseInt(vals[1]);
                if(num>4){
                    Toast.makeText(LoginActivity.this, "今天发送无效登录验证超过5次,请明天在试", Toast.LENGTH_SHORT).show();
                    return;
                }else if(num>3){
                    Toast.makeText(LoginActivity.this, "今天只剩最后一次发送登录验证请求,请珍惜", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // sendphoneyzmflag stays true across both requests and the whole countdown, so extra taps
        // do nothing until it is cleared. The check comes after the limit checks, so a blocked
        // user still sees their toasts.
        if(sendphoneyzmflag) return;
        //发送验证码
        sendphoneyzmflag= true;
        login_btn_sendphoneyzm.setText("拉取权限..");
        //查询之前登录用户信息
        String userid="";
        // If the typed id is in the history, its saved user id is sent as USERID; otherwise the
        // parameter is left out rather than sent empty.
        if(loginlist!=null&&loginlist.size()>0){
            for(SFBean sf:loginlist){
                if(loginid.equals(sf.getLoginid())){
                    userid = sf.getUserid();
                    break;
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("optid","SFUSEREXIST");
        params.put("LOGINUSERID",loginid);
        if(!TextUtils.isEmpty(userid)){
            params.put("USERID",userid);
        }
        // SFUSEREXIST reply: VFLAG "0" passes the server's fields straight into yzsendphoneyzm and
        // keeps the busy flag set. "1" (unknown id) and "2" (server-side error) release the flag
        // and restore the button label.
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                sendphoneyzmflag= false;
                login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                Toast.makeText(LoginActivity.this, "发送失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // The body is parsed into a Map, and a reply without VFLAG is handled as a failed
                // request.
                Map result = CjUtil.toObject(response, Map.class);
                if(result.containsKey("VFLAG")){
                    String vflag = (String) result.get("VFLAG");
                    //发送验证码
                    if(vflag.equals("0")){
                        // The fields are forwarded unchanged. The server's USERID and LOGINUSERID
                        // take the place of the locally found user id and the typed id from here
                        // on.
                        String yynum = (String) result.get("YYNUM");
                        String yylx = (String) result.get("YYLX");
                        String tzbh = (String) result.get("TZBH");
                        String vtype = (String) result.get("VTYPE");
                        String epwd = (String) result.get("EPWD");
                        String userid = (String) result.get("USERID");
                        String loginuserid = (String) result.get("LOGINUSERID");
                        yzsendphoneyzm(yynum,yylx,tzbh,vtype,epwd,userid,loginuserid);
                    }else if(vflag.equals("1")){
                        sendphoneyzmflag=false;
                        login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(LoginActivity.this, "登录用户名不存在,请核实", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("2")){
                        sendphoneyzmflag=false;
                        login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(LoginActivity.this, "网络异常,请稍后在试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sendphoneyzmflag=false;
                    login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                    Toast.makeText(LoginActivity.this, "请求失败,请稍后在试", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 验证码发送
     * @param userid
     * @param loginid
     */
    private void yzsendphoneyzm(String yynum,String yylx,String tzbh,String vtype,String epwd,String userid,String loginid){
        // Step two posts the fields from the existence check as SENDSFLOGINYZM. Before the reply
        // arrives, it stores the server's loginid and userid in the statics and rewrites the id
        // field with that loginid, so the equality check in login compares against what the server
        // confirmed. The rewrite also re-runs the logo watcher.
        login_btn_sendphoneyzm.setText("发送中..");
        Map<String, String> params = new HashMap<>();
        params.put("optid","SENDSFLOGINYZM");
        params.put("YYNUM",yynum);
        params.put("YYLX",yylx);
        params.put("TZBH",tzbh);
        params.put("VTYPE",vtype);
        params.put("EPWD",epwd);
        params.put("USERID",userid);
        LoginActivity.loginid=loginid;
        AutoCompleteTextView usernameview = findViewById(R.id.login_et_loginid);
        usernameview.setText(loginid);
        LoginActivity.userid=userid;
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                sendphoneyzmflag=false;
                login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                Toast.makeText(LoginActivity.this, "发送验证失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map result = CjUtil.toObject(response, Map.class);
                if(result.containsKey("VFLAG")){
                    String vflag = (String) result.get("VFLAG");
                    if(vflag.equals("0")){
                        //获取验证码发送成功
                        LoginActivity.yzsystemid = (String) result.get("YZSYSTEMID");
                        //设置焦点在验证码
                        CjUtil.setEditTextFocus(login_et_phoneyzm);
                        //验证码有效次数20240101_1 标识 日期_数量
                        CjMapBean checknum = AppCache.getCjMapItem("loginsendyzmfalsenum");
                        // Every successful send counts toward the daily limit. With no stored
                        // value it starts at today_1, a same-day today_3 becomes today_4, and a
                        // value from an earlier day restarts at today_1. A successful login later
                        // resets it to today_0.
                        String newnum="";
                        if(checknum==null){
                            newnum = CjUtil.formatnowdate("yyyyMMdd")+"_1";
                        }else{
                            String[] vals = checknum.getVal().split("_");
                            //获取当前日期
                            String nowday = CjUtil.formatnowdate("yyyyMMdd");
                            if(nowday.equals(vals[0])){
                                newnum = nowday+"_"+(Integer.parseInt(vals[1])+1);
                            }else{
                                newnum = nowday+"_1";
                            }
                        }
                        AppCache.addorupdateCjMapitem(new CjMapBean("loginsendyzmfalsenum",newnum,"1"));

                        //设置定时器
                        sendphoneyzmindex=300;
                        // Starts the 300-second countdown. onDestroy nulls this handler, and this
                        // reply can arrive after the screen is gone, hence the null test.
                        if(sendphoneyzmhandler!=null){
                            sendphoneyzmhandler.sendEmptyMessageDelayed(1,1000);
                        }
                    }else if(vflag.equals("1")){
                        sendphoneyzmflag=false;
                        login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(LoginActivity.this, "权限校验失败,稍后在试", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("2")){
                        sendphoneyzmflag=false;
                        login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(LoginActivity.this, "发送验证码验证失败,稍后在试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sendphoneyzmflag=false;
                    login_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                    Toast.makeText(LoginActivity.this, "发送验证码失败,稍后在试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 跳转到注册页面
     */
    private void toregisterActivity(){
        // Opens registration and finishes this screen, so it is removed from the back stack.
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        finish();
        activityforwordleft();
    }

    /**
     * 跳转到修改手机号页面
     */
    private void toupphoneActivity(){
        // Same pattern for the change-phone screen: start it, then finish this one.
        startActivity(new Intent(LoginActivity.this, UpPhoneActivity.class));
        finish();
        activityforwordleft();
    }


    /**
     * 登录
     */
    private boolean loginflag=false;
    /**
     * Validates, in order, the id, the running countdown, that the id still equals the one the
     * code went to, the code itself and the network, then posts SFLOGIN. loginflag blocks repeated
     * taps and stays set through loadusersjlist until the index screen opens. The failure branches
     * shown reset it and restore the button label.
     */
    private synchronized void login(){
        //校验登录用户名
        String loginid = login_et_loginid.getText().toString();
        if(TextUtils.isEmpty(loginid)){
            Toast.makeText(LoginActivity.this, "请输入登录用户名", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(login_et_loginid);
            return;
        }
        if(loginid.length()<3){
            Toast.makeText(LoginActivity.this, "登录用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(login_et_loginid);
            return;
        }
        // A zero countdown means no code is usable. A null yzsystemid means none was requested in
        // this process; otherwise the earlier code has outlived its window.
        if(sendphoneyzmindex==0){
            if(yzsystemid==null){
                Toast.makeText(LoginActivity.this, "请点击发送按钮,获取验证码", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(LoginActivity.this, "验证码已过期,请重新获取", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Rejects a login after the id was edited following the send. The comparison is against
        // the static set from the server reply in yzsendphoneyzm.
        if(!LoginActivity.loginid.equals(loginid)){
            Toast.makeText(LoginActivity.this, "发送验证码之后，不能修改登录账号", Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneyzm = login_et_phoneyzm.getText().toString();
        if(TextUtils.isEmpty(phoneyzm)){
            Toast.makeText(LoginActivity.this, "请输入手机登录验证码", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(login_et_phoneyzm);
            return;
        }
        //校验网络状态
        if(AppCache.NETWORK_STATUS.equals("1")){
            Toast.makeText(LoginActivity.this, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // This check comes after validation, so the validation toasts still appear while a login
        // is in flight.
        if(loginflag) return;
        loginflag= true;
        login_btn_login.setText("正在登录校验....");
        Map<String, String> params = new HashMap<>();
        params.put("optid","SFLOGIN");
        params.put("YZSYSTEMID",yzsystemid);
        params.put("YZM",phoneyzm);
        params.put("USERID",userid);
        // The device identifier and app version come from stored AppCache items. They are sent
        // with every login, along with the Android SDK level and a phone description from
        // SystemUtil.
        CjMapBean sbbsf = AppCache.getCjMapItem("uninphone");
        params.put("SBBSF",sbbsf.getVal());
        CjMapBean softversion = AppCache.getCjMapItem("cjsoftversion");
        params.put("CJSOFTVERSION",softversion.getVal());
        //获取手机信息
        params.put("SJSYSLX","1");//登录安卓手机端
        params.put("SDK",""+Build.VERSION.SDK);//手机SDK
        params.put("SJINFO", SystemUtil.getPhoneInfo());
        // SFLOGIN reply: VFLAG "0" caches the session and profile values, then moves on to loading
        // subscriptions. "1" through "5" each release loginflag and show their own message.
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                loginflag= false;
                login_btn_login.setText(R.string.login);
                Toast.makeText(LoginActivity.this, "登录服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map result = CjUtil.toObject(response, Map.class);
                if(result.containsKey("VFLAG")){
                    String vflag = (String) result.get("VFLAG");
                    if(vflag.equals("0")){
                        //获取登录信息
                        login_btn_login.setText("初始化用户信息....");
                        // Only the first USERBEAN entry is read. Optional profile fields (name,
                        // logo, SJOPENID, DTKL) become empty strings when absent, while PHONE and
                        // the top-level SESSIONID, SESSIONYZM, LOGINBH and XXDZURL are used as
                        // returned.
                        List<LinkedHashMap> userlist = (List<LinkedHashMap>) result.get("USERBEAN");
                        LinkedHashMap userbean = userlist.get(0);
                        String seesionid = (String) result.get("SESSIONID");
                        String sessionyzm = (String) result.get("SESSIONYZM");
                        String username = (String)(userbean.get("USERNAME")==null?"":userbean.get("USERNAME"));
                        String logourl = (String)(userbean.get("USERLOGOURL")==null?"":userbean.get("USERLOGOURL"));
                        String loginnbh = (String) result.get("LOGINBH");
                        String xxdzurl = (String) result.get("XXDZURL");
                        String userphone = (String) userbean.get("PHONE");
                        String sjopenid = (String) (userbean.get("SJOPENID")==null?"":userbean.get("SJOPENID"));
                        // These values are written as AppCache items, each with the third argument
                        // "2" (the daily counter uses "1"). The account is then added to the login
                        // history with the current timestamp, WEBSOCKET_STATUS is set to "2" and
                        // today's send counter resets to _0. loadusersjlist is called last, after
                        // all the session items are stored.
                        String dtkl = (String)(userbean.get("DTKL")==null?"":userbean.get("DTKL"));
                        //初始化 seesionid 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("sessionid",seesionid,"2"));
                        //添加userid
                        AppCache.addorupdateCjMapitem(new CjMapBean("userid",LoginActivity.this.userid,"2"));
                        //初始化 sessionyzm 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("sessionyzm",sessionyzm,"2"));
                        //初始化 loginid 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("loginid",LoginActivity.this.loginid,"2"));
                        //初始化 username 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("username",username,"2"));
                        //初始化 userlogo 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("logourl",logourl,"2"));
                        //初始化 用户编号 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("loginbh",loginnbh,"2"));
                        //初始化 信息地址 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("xxdzurl",xxdzurl,"2"));
                        //初始化 授权手机号 缓存
                        AppCache.addorupdateCjMapitem(new CjMapBean("userphone",userphone,"2"));
                        //初始化 usersjopenid
                        AppCache.addorupdateCjMapitem(new CjMapBean("usersjopenid",sjopenid,"2"));
                        //初始化 dtkl
                        AppCache.addorupdateCjMapitem(new CjMapBean("userdtkl",dtkl,"2"));
                        //填写历史登录信息
                        AppCache.addSF(new SFBean(LoginActivity.this.loginid,LoginActivity.this.userid,logourl,CjUtil.formatnowdate("yyyy-MM-dd HH:mm:ss")));
                        //恢复websocket状态
                        AppCache.WEBSOCKET_STATUS="2";
                        //重置今日验证码发送次数
                        AppCache.addorupdateCjMapitem(new CjMapBean("loginsendyzmfalsenum",CjUtil.formatnowdate("yyyyMMdd")+"_0","1"));
                        //加载订阅信息
                        loadusersjlist();
                    }else if(vflag.equals("1")){
                        loginflag=false;
                        login_btn_login.setText(R.string.login);
                        Toast.makeText(LoginActivity.this, "校验业务不符合规范,请核实", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("2")){
                        loginflag=false;
                        login_btn_login.setText(R.string.login);
                        Toast.makeText(LoginActivity.this, "验证码过期,请重新获取", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("3")){
                        loginflag=false;
                        login_btn_login.setText(R.string.login);
                        Toast.makeText(LoginActivity.this, "权限验证失败,请核实", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("4")){
                        loginflag=false;
                        login_btn_login.setText(R.string.login);
                        Toast.makeText(LoginActivity.this, "请求异常，请稍后在试", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("5")){
                        loginflag=false;
                        login_btn_login.setText(R.string.login);
                        Toast.makeText(LoginActivity.this, "权限信息拉取失败，请稍后在试", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    loginflag=false;
                    login_btn_login.setText(R.string.login);
                    Toast.makeText(LoginActivity.this, "登录请求失败，请稍后在试", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 加载订阅信息
     */
    private void loadusersjlist(){
        // Requests page 1 of the subscription list, up to 300 rows, using the map
        // AppCache.getSessionMap returns. On MSGCODE "1" it converts each row to an SJBean, stores
        // TOTAL and the list, then opens the index screen. Any other MSGCODE, or a network
        // failure, releases loginflag so the user can log in again.
        login_btn_login.setText("加载订阅信息....");
        Map<String, String> sendtext = AppCache.getSessionMap();
        sendtext.put("optid","LOADUSERSJLIST");
        sendtext.put("PAGESIZE","300");
        sendtext.put("PAGENUMBER","1");
        OkhttpUtil.okHttpPost(AppCache.SF_URL, sendtext, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                loginflag= false;
                login_btn_login.setText(R.string.login);
                Toast.makeText(LoginActivity.this, "订阅信息服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map result = CjUtil.toObject(response, Map.class);
                String msgcode = (String)result.get("MSGCODE");
                if(msgcode.equals("1")){
                    login_btn_login.setText("设置订阅信息....");
                    List<SJBean> sjlist = new ArrayList<SJBean>();
                    // A missing row field becomes an empty string, so no null reaches the SJBean
                    // constructor from these lookups. The row key VISTTIME feeds vistime.
                    for(LinkedHashMap map:(List<LinkedHashMap>)result.get("ROWS")){
                        String systemid = (String) (map.get("SYSTEMID")==null?"":map.get("SYSTEMID"));
                        String sfopenid = (String) (map.get("SFOPENID")==null?"":map.get("SFOPENID"));
                        String sjopenid = (String) (map.get("SJOPENID")==null?"":map.get("SJOPENID"));
                        String sjappmc = (String) (map.get("SJAPPMC")==null?"":map.get("SJAPPMC"));
                        String sjlogourl = (String) (map.get("SJLOGOURL")==null?"":map.get("SJLOGOURL"));
                        String vistime = (String) (map.get("VISTTIME")==null?"":map.get("VISTTIME"));
                        String gzzt = (String) (map.get("GZZT")==null?"":map.get("GZZT"));
                        String xxzt = (String) (map.get("XXZT")==null?"":map.get("XXZT"));
                        String bhzt = (String) (map.get("BHZT")==null?"":map.get("BHZT"));
                        String txlzt = (String) (map.get("TXLZT")==null?"":map.get("TXLZT"));
                        String yqbsf = (String) (map.get("YQBSF")==null?"":map.get("YQBSF"));
                        sjlist.add(new SJBean(systemid,sfopenid,sjopenid,sjappmc,sjlogourl,vistime,gzzt,xxzt,bhzt,txlzt,yqbsf));
                    }
                    // 设置SJ总数
                    String total = ""+result.get("TOTAL");
                    AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle",total,"2"));
                    //初始化所有SJ用户
                    AppCache.addOrUpdateSJList(LoginActivity.this,sjlist,true);
                    login_btn_login.setText("进入用户首页...");
                    toIndexActivity();

                }else{
                    Toast.makeText(LoginActivity.this, "登录请求失败，请稍后在试", Toast.LENGTH_SHORT).show();
                    loginflag= false;
                    login_btn_login.setText(R.string.login);
                }
            }
        });
    }

    /**
     * 跳转到首页
     */
    private void toIndexActivity(){
        // Marks the launch with fromactivity=LoginActivity for IndexActivity to read, and finishes
        // this screen so Back from the index does not return to the login form.
        Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
        intent.putExtra("fromactivity","LoginActivity");
        startActivity(intent);
        finish();
        activityforwordleft();
    }

    /**
     * 检查手机APP 是否要更新
     */
    private void checkphonesfsj() {
        // Asks LOGIN_URL whether this app version needs an update, sending type "1", the SDK level
        // and the stored cjsoftversion. Both callbacks first record the check time that gates this
        // call in onCreate. A reply with MSGCODE "1" and VFLAG "0" stores SJURL, then either
        // downloads at once (APPSJLX "1") or offers a dialog (APPSJLX "2"). Any other reply is
        // ignored.
        Map<String, String> requestparam = new HashMap<>();
        requestparam.put("optid","CHECKPHONEISSJ");
        requestparam.put("sjlx","1");
        requestparam.put("sdk",""+Build.VERSION.SDK);
        CjMapBean tag = AppCache.getCjMapItem("cjsoftversion");
        requestparam.put("softversion",tag.getVal());
        //请求服务器
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, requestparam, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime",""+System.currentTimeMillis(),"1"));
            }

            @Override
            public void onResponse(String response) {
                AppCache.addorupdateCjMapitem(new CjMapBean("phonesoftchecktime",""+System.currentTimeMillis(),"1"));
                Map responsemap = CjUtil.toObject(response, Map.class);
                String msgcode = (String) responsemap.get("MSGCODE");
                if(msgcode.equals("1")){
                    String vflag = (String) responsemap.get("VFLAG");
                    if(vflag.equals("0")){
                        String appsjlx = (String) responsemap.get("APPSJLX");
                        SJURL = (String) responsemap.get("SJURL");
                        if(appsjlx.equals("1")){
                            //强制更新
                            downapp();
                        }else if(appsjlx.equals("2")){
                            //建议更新
                            suggestdownapp();
                        }

                    }
                }//其他不处理

            }
        });
    }
    /**
     * Download base URL from the last update reply. downapk appends its query string to this
     * value, so checkphonesfsj sets it before calling either download path.
     */
    private static String SJURL;

    /**
     * Offers the optional update with a single confirm button. Dismissing the dialog any other way
     * simply skips the update.
     */
    private void suggestdownapp(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示").setMessage("有新版本已经上线,是否更新?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downapp();
                    }
                });
        builder.show();
    }

    /**
     * The forced and suggested update paths both end here.
     */
    private void downapp(){
        downapk();
    }

    //下载安装包
    private ProgressDialog progressDialog;
    /**
     * Held so that onDestroy and the dialog's cancel listener can cancel the running download.
     */
    private DownloadTask downloadTask;

    /**
     * Builds the progress dialog once and reuses it; it starts indeterminate and non-cancelable.
     * The download URL is SJURL plus sjlx=1 and the SDK level as query parameters.
     */
    private void downapk() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("更新下载中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式为水平样式
            progressDialog.setCancelable(false);//设置进度条不可以被取消
        }
        String path = SJURL+"?sjlx=1&sdknum="+Build.VERSION.SDK;
        onUpdateClick(path);
    }
    /**
     * Target directory is a cjupdate folder under the public Downloads directory. The APK is
     * always written there as newcjapp.apk, and FileOutputStream replaces any earlier file with
     * that name.
     */
    private String downfilepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()+ File.separator+"/cjupdate";

    /**
     * Creates the directory if needed, then runs a fresh DownloadTask on the given URL.
     */
    private void onUpdateClick(String url) {
        File file = new File(downfilepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        downloadTask = new DownloadTask(this);
        downloadTask.execute(url);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);//监听取消动作，取消AsyncTask的执行
            }
        });
    }
    //内部类，用来实现AsyncTask类
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * Downloads the APK off the main thread. onPreExecute takes a partial wake lock and shows
         * the dialog, and doInBackground returns null for success or an error text. onPostExecute
         * or onCancelled then releases the lock; AsyncTask calls onCancelled instead of
         * onPostExecute after a cancel, so only an uncancelled null result leads to installAPK.
         */
        private Context context;

        private PowerManager.WakeLock mWakeLock;

        //构造方法
        public DownloadTask(Context context) {
            this.context = context;
        }

        @SuppressLint("InvalidWakeLockTag")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //获取wakeLock保持CPU运行，避免下载过程中设备休眠
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running even if the screen turns off; the class name
            // serves as the lock's tag.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            progressDialog.show();
        }

        //后台执行下载，返回的数据会传递到onPostExecute中，为null表示下载成功
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the server sends no length. In that case no
                // progress is published and the dialog stays indeterminate.
                int fileLength = connection.getContentLength();
                // download the file 下载文件
                input = connection.getInputStream();
                output = new FileOutputStream(downfilepath + File.separator +"newcjapp.apk");
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies in 4096-byte chunks and checks for cancellation after each read, before
                // writing. Progress uses long arithmetic: 1,048,576 of 4,194,304 bytes gives
                // 104,857,600 / 4,194,304 = 25 percent.
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....更新进度
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O error, becomes the returned
                // error text.
                return e.toString();
            } finally {
                // Closing happens in finally, so the file and the stream are released after
                // success, error or cancellation. Close failures are ignored, and the connection
                // is disconnected last.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        //在调用publishProgress之后被调用，在ui线程执行
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The first progress update switches the dialog from indeterminate to a 0–100 bar.
            super.onProgressUpdate(progress);
            //使用进度条
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        //当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中，直接将结果显示到UI组件上。
        @Override
        protected void onPostExecute(String result) {
            // Releases the wake lock taken in onPreExecute before reporting. Any non-null result,
            // whatever its text, counts as a failed download.
            mWakeLock.release();
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, "下载文件失败", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "下载文件成功", Toast.LENGTH_SHORT).show();
                installAPK(context, downfilepath + File.separator+"newcjapp.apk");
            }
        }

        @Override
        protected void onCancelled() {
            // After a cancel, AsyncTask skips onPostExecute, so the wake lock also has to be
            // released here.
            mWakeLock.release();
        }
    }

    private void installAPK(Context context, String apkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(LoginActivity.this, "com.jc.activity.fileprovider", new File(apkPath));
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(apkPath));
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Cancels a running download, whose loop checks isCancelled between chunks, and removes
        // pending countdown ticks. The handler field is then nulled so a late send reply does not
        // start a new countdown.
        super.onDestroy();
        //取消下载任务
        if(downloadTask!=null){
            downloadTask.cancel(true);//取消AsyncTask的执行
            downloadTask=null;
        }
        //停止验证码倒计时
        sendphoneyzmhandler.removeMessages(1);
        sendphoneyzmhandler=null;
    }
    /**
     * Distinct request codes tie each request to the method annotated with the same code, and
     * EasyPermissions calls that method again once its request is granted.
     */
    private static final int CAMERA_PERMISSION_CODE = 5;
    private static final int CONTACTS_PERMISSION_CODE = 6;
    private static final int LOCATION_PERMISSION_CODE = 7;
    /**
     * Requests the camera only when it is not already held; the string is the rationale text
     * EasyPermissions may show.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_CODE)
    private void checkCameraPermissions(){
        //检查摄像头权限
        String[] perms = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要摄像头权限", CAMERA_PERMISSION_CODE, perms);
        }
    }

    /**
     * Same pattern for reading and writing contacts, requested together under code 6.
     */
    @AfterPermissionGranted(CONTACTS_PERMISSION_CODE)
    private void checkContactsPermissions() {
        //读写通讯录权限
        String[] perms = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要读写通讯录权限", CONTACTS_PERMISSION_CODE, perms);
        }
    }

    private static final int PHONE_PERMISSION_CODE = 8;
    /**
     * Same pattern for phone state and calling, requested together under code 8.
     */
    @AfterPermissionGranted(PHONE_PERMISSION_CODE)
    private void checkPhonePermissions() {
        //手机拨号权限
        String[] perms = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要手机拨号权限", PHONE_PERMISSION_CODE, perms);
        }
    }

    /**
     * Same pattern for coarse and fine location, requested together under code 7.
     */
    @AfterPermissionGranted(LOCATION_PERMISSION_CODE)
    private void checkLocationPermissions() {
        //地理位置权限
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "需要地理位置权限", LOCATION_PERMISSION_CODE, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if(EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void checkPermissions() {
    }
    //去除下划线
    class NoUnderlineSpan extends UnderlineSpan {
        /**
         * Applied to the agreement links so the text keeps the paint's link color without the
         * underline a ClickableSpan would otherwise draw.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // 设置颜色
            ds.setColor(ds.linkColor);
            // 取消下划线
            ds.setUnderlineText(false);

        }
    }

    /**
     * Called from onResume on first run, after sysinitflag has been written.
     */
    private void touserxy(){
    }

    private void touserys(){
    }
}
