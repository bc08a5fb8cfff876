/*
 * Loading screen that decides where the app goes after launch. Once the network is usable, load
 * animates a loading label and then does one of two things: it refreshes the module list from the
 * server when no load time is stored or the stored one is older than a day, or it goes straight to
 * checking the saved session. loadmkinfo stores the modules, a HTTPNAVQZ value and the load time
 * in AppCache before moving on to checkuserandsession, which needs four stored session values and
 * asks the server whether the session is alive. Depending on the reply, the activity opens
 * IndexActivity or LoginActivity and finishes; failed requests are retried every 15 seconds.
 */
package com.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.app.AppCache;
import com.jc.app.CjApplication;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.MKBean;
import com.jc.util.CjUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * @apiNote 加载资源
 */
public class MainActivity  extends BaseActivity {
    private TextView tv_info;
    /**
     * True while a load is in progress; it both drives the label animation and keeps load from
     * starting twice.
     */
    private boolean isloading = false;
    /**
     * Animates "加载中.." by adding a dot every 500 ms. Once the text is more than 3 characters
     * longer than basestr, it resets. The loop stops when isloading becomes false or the activity is
     * destroyed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isloading && !isDestroyed()) {
                        String str = tv_info.getText().toString();
                        // basestr has 5 characters, so baselength is 5. The label grows to 6, 7, 8
                        // and 9 characters, and at 9, which is above 8, it goes back to basestr.
                        if (str.length() > baselength + 3) {
                            tv_info.setText(basestr);
                        } else {
                            tv_info.setText(str + ".");
                        }
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
        }
    };

    /**
     * Length of basestr, set in load before the animation starts.
     */
    private int baselength = 0;
    private String basestr = "加载中..";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((CjApplication)getApplication()).initapp();

        setContentView(R.layout.activity_main);
        networkinit();
        // This has to happen in onCreate, because the first onNetChange, delivered from onStart,
        // reads tv_info.
        initView();
    }

    private void initView(){
        tv_info = findViewById(R.id.tv_info);
    }

    @Override
    public void onNetChange(String netStatus) {
        // super posts the banner update; this override then stops or starts the loading flow.
        super.onNetChange(netStatus);
        // Status "1" clears the loading flag, which also stops the animation at its next tick, and
        // hides the label; any other status starts load unless one is already running.
        if(netStatus.equals("1")){
            isloading = false;
            if(tv_info.getVisibility() != View.GONE){
                tv_info.setVisibility(View.GONE);
            }
        }else{
            if(!isloading){
                load();
            }
        }
    }

    /**
     * synchronized together with the isloading check turns a second call into a no-op while a load
     * is running.
     */
    private synchronized void load() {
        if(isloading){
            return;
        }
        isloading = true;
        baselength = basestr.length();
        tv_info.setText(basestr);
        tv_info.setVisibility(View.VISIBLE);
        // Starts the dot animation; the handler keeps rescheduling itself while isloading stays
        // true.
        handler.sendEmptyMessageDelayed(1, 500);
        // 模块信息超过一天则重新加载
        CjMapBean mkloadtime = AppCache.getCjMapItem("mkloadtime");
        if(mkloadtime == null){
            loadmkinfo();
        }else{
            // mkloadtime holds, as text, the System.currentTimeMillis value from the last
            // successful module load.
            long val = Long.parseLong(mkloadtime.getVal());
            long nowtime = System.currentTimeMillis();
            // 60*60*1000*24 is 86,400,000 ms, or one day, and fits in an int before it is compared
            // with the long difference. A load time 90,000,000 ms ago triggers a reload; one
            // 3,600,000 ms ago goes on to the session check.
            if(nowtime - val>60*60*1000*24){
                loadmkinfo();
            }else{
                checkuserandsession();
            }
        }
    }

    // 加载模块信息
    private void loadmkinfo() {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("optid", "CJLOADMKLIST");
        // Asks the server for the module list, sending optid CJLOADMKLIST.
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, parms, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On failure it waits 15000 ms on a new Handler, shows a toast and calls
                // loadmkinfo again, so the retries go on until a response arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this,"加载资源时间过长,请稍后在试",Toast.LENGTH_SHORT).show();
                        loadmkinfo();
                    }
                }, 15000);
            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> map = CjUtil.toObject(response, Map.class);
                String MSGCODE = (String) map.get("MSGCODE");
                // Only MSGCODE "1" counts as success; any other code retries after the same 15
                // second delay.
                if(MSGCODE.equals("1")){
                    List<MKBean> mkBeanList = new ArrayList<MKBean>();
                    List<LinkedHashMap> appmklist = (List<LinkedHashMap>) map.get("APPFWPZLIST");
                    for(int i = 0; i < appmklist.size(); i++) {
                        LinkedHashMap lhashmap = appmklist.get(i);
                        // A missing field becomes an empty string, and a missing cjindexnum
                        // becomes 0, which reaches MKBean as the text "0".
                        String mkywid = (String) (lhashmap.get("mkywid") == null?"":lhashmap.get("mkywid"));
                        String mkmc = (String) (lhashmap.get("mkmc")== null?"":lhashmap.get("mkmc"));
                        String viewtype = (String) (lhashmap.get("viewtype")== null?"":lhashmap.get("viewtype"));
                        String cjurl = (String) (lhashmap.get("cjurl")== null?"":lhashmap.get("cjurl"));
                        String sjopenid = (String) (lhashmap.get("sjopenid")== null?"":lhashmap.get("sjopenid"));
                        String sjviewfwbh = (String) (lhashmap.get("sjviewfwbh")== null?"":lhashmap.get("sjviewfwbh"));
                        String sjywparam = (String) (lhashmap.get("sjywparam")== null?"":lhashmap.get("sjywparam"));
                        int cjindexnum = (int) (lhashmap.get("cjindexnum")== null?0:lhashmap.get("cjindexnum"));
                        mkBeanList.add(new MKBean(mkywid,mkmc,viewtype,cjurl,sjopenid,sjviewfwbh,sjywparam,cjindexnum+""));
                    }
                    // mkloadtime is written only after the modules and HTTPNAVQZ are saved, so a
                    // load that fails keeps the old timestamp and the next start tries again.
                    AppCache.addOrUpdateMKList(mkBeanList);
                    String httpnavqz = "" + map.get("HTTPNAVQZ");
                    CjMapBean mapbean = new CjMapBean("httpnavqz",httpnavqz,"1");
                    AppCache.addorupdateCjMapitem(mapbean);
                    CjMapBean mapbeanloadtime = new CjMapBean("mkloadtime",System.currentTimeMillis()+"","1");
                    AppCache.addorupdateCjMapitem(mapbeanloadtime);
                    checkuserandsession();
                }else{
                    // 重试
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this,"加载资源时间过长,请稍后在试",Toast.LENGTH_SHORT).show();
                            loadmkinfo();
                        }
                    }, 15000);
                }
            }
        });
    }

    /**
     * sessionid, userid, sessionyzm and loginbh must each be present and non-empty; the first
     * missing one sends the user to LoginActivity without any request.
     */
    private void checkuserandsession(){
        CjMapBean sessionbh = AppCache.getCjMapItem("sessionid");
        if(sessionbh == null || sessionbh.getVal().isEmpty()){
            toLoginActivity();
            return;
        }
        CjMapBean userid = AppCache.getCjMapItem("userid");
        if(userid == null || userid.getVal().isEmpty()){
            toLoginActivity();
            return;
        }
        CjMapBean sessionyzm = AppCache.getCjMapItem("sessionyzm");
        if(sessionyzm == null || sessionyzm.getVal().isEmpty()){
            toLoginActivity();
            return;
        }
        CjMapBean loginbh = AppCache.getCjMapItem("loginbh");
        if(loginbh == null || loginbh.getVal().isEmpty()){
            toLoginActivity();
            return;
        }
        checksession(sessionbh.getVal(),userid.getVal(),sessionyzm.getVal(),loginbh.getVal());
    }

    // 核对session
    private void checksession(String session, String userid, String sessionyzm, String loginbh) {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("optid", "SESSIONISLIVE");
        parms.put("sessionid",session);
        parms.put("sessiontype","3");
        parms.put("userid",userid);
        parms.put("sbbsf",AppCache.getCjMapItem("uninphone").getVal());
        parms.put("sessionyzm",sessionyzm);
        parms.put("loginbh",loginbh);
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, parms, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // After a failure it waits 15000 ms and reruns the whole check from the stored
                // values, skipping this if the activity has been destroyed in the meantime.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(!isDestroyed()){
                            Toast.makeText(MainActivity.this,"核实资源时间过长,请稍后在试",Toast.LENGTH_SHORT).show();
                            checkuserandsession();
                        }
                    }
                }, 15000);

            }

            @Override
            public void onResponse(String response) {
                Map<String, Object> map = CjUtil.toObject(response, Map.class);
                String MSGCODE = (String) map.get("MSGCODE");
                // With MSGCODE "1", VFLAG decides the outcome: "0" goes to IndexActivity, "1" or
                // any unknown value goes to LoginActivity, and "2" saves the new session id and
                // code from SESSIONMAP before going to IndexActivity. Any other MSGCODE goes to
                // login.
                if(MSGCODE.equals("1")){
                    String VFLAG = (String) map.get("VFLAG");
                    if(VFLAG.equals("0")){// 会话有效,进入首页
                        toIndexActivity();
                    }else if(VFLAG.equals("1")){ // 回到登录
                        toLoginActivity();
                    }else if(VFLAG.equals("2")){ // 使用新的SESSIONID登录
                        Map<String, Object> sessionmap = (Map<String, Object>) map.get("SESSIONMAP");
                        String sessionid = (String) sessionmap.get("SESSIONID");
                        String sessionyzm = (String) sessionmap.get("SESSIONYZM");
                        AppCache.addorupdateCjMapitem(new CjMapBean("sessionid",sessionid,"2"));
                        AppCache.addorupdateCjMapitem(new CjMapBean("sessionyzm",sessionyzm,"2"));
                        toIndexActivity();
                    }else{
                        toLoginActivity();
                    }
                }else{
                    toLoginActivity();
                }
            }
        });
    }

    /**
     * Hides the label, opens the next screen and finishes this one; the transition call comes last
     * so that it applies to this start and finish.
     */
    private void toLoginActivity(){
        if(tv_info.getVisibility() != View.GONE){
            tv_info.setVisibility(View.GONE);
        }
        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
        activityforwordleft();
    }

    private void toIndexActivity(){
        if(tv_info.getVisibility() != View.GONE){
            tv_info.setVisibility(View.GONE);
        }
        Intent intent = new Intent(MainActivity.this, IndexActivity.class);
        // Tells IndexActivity which screen launched it.
        intent.putExtra("fromactivity","MainActivity");
        startActivity(intent);
        finish();
        activityforwordleft();
    }
}
