/*
 * Lets the user set a new passphrase after SMS verification. sendphoneyzm checks that the
 * passphrase field is filled, then posts an optid of SENDDTKLUPYZM. On a VFLAG of "0" it keeps the
 * returned YZSYSTEMID and starts a 300-second countdown on sendphoneyzmhandler. submit needs both
 * fields filled and a running countdown. It then posts UPSFDTKL with YZSYSTEMID, the SMS code and
 * the passphrase. On success it stores the returned EDTKL in AppCache under "userdtkl" and goes
 * back. sendphoneyzmflag and submitflag each block a duplicate request while one is in progress.
 * back clears all of this state before returning to the fragment recorded in
 * fromFragmentType/fromFragmentid.
 */
package com.jc.activity.fragment.index.myindex;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.util.CjUtil;

import java.util.Map;

import okhttp3.Call;

/**
 * <p>类描述:设置身份口令页面</p>
 */
public class INITDTKL extends BaseFragment {
    private LinearLayout myindex_dtkl_ll;
    private EditText myindex_dtkl_et_dtkl;
    private EditText myindex_dtkl_et_phoneyzm;
    private ImageView myindex_dtkl_iv_back;
    private Button myindex_dtkl_btn_sendphoneyzm;
    private TextView myindex_dtkl_btn_sure;
    /**
     * Set from a successful send and sent back with submit. It is null before the first send and
     * after back. submit uses null to choose between the "tap send" and "code expired" messages.
     */
    private String yzsystemid;
    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_initdtkl,null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        myindex_dtkl_ll=view.findViewById(R.id.myindex_dtkl_ll);
        myindex_dtkl_iv_back=view.findViewById(R.id.myindex_dtkl_iv_back);
        myindex_dtkl_et_dtkl=view.findViewById(R.id.myindex_dtkl_et_dtkl);
        myindex_dtkl_et_phoneyzm=view.findViewById(R.id.myindex_dtkl_et_phoneyzm);
        myindex_dtkl_btn_sendphoneyzm=view.findViewById(R.id.myindex_dtkl_btn_sendphoneyzm);
        myindex_dtkl_btn_sure=view.findViewById(R.id.myindex_dtkl_btn_sure);
        CjUtil.setEditTextFocus(myindex_dtkl_et_dtkl);
        myindex_dtkl_ll.setOnTouchListener(this);
    }

    private void addFragmentListerner() {
        myindex_dtkl_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        myindex_dtkl_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        myindex_dtkl_btn_sendphoneyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendphoneyzm();
            }
        });
        myindex_dtkl_btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

    }
    /**
     * True from a send tap until the request fails or the countdown ends. While true, further send
     * taps are ignored.
     */
    private boolean sendphoneyzmflag=false;
    /**
     * The countdown reschedules itself only while this is true. back sets it false, and
     * refresh/reloadpage set it true again.
     */
    private boolean handlerflag=true;
    /**
     * Seconds left on the current code. It is 300 after a successful send and 0 when no code is
     * valid, in which case submit refuses.
     */
    private int sendphoneyzmindex=0;
    /**
     * 方法描述:发送短信验证
     *
     */
    private synchronized void sendphoneyzm()
    {
        if(AppCache.NETWORK_STATUS.equals("1"))
        {
            Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the busy flag, so an empty passphrase still shows its message and takes
        // focus during a countdown.
        if(TextUtils.isEmpty(myindex_dtkl_et_dtkl.getText().toString()))
        {
            Toast.makeText(context, "请输入身份口令", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(myindex_dtkl_et_dtkl);
            return;
        }
        if(sendphoneyzmflag)
        {
            return;
        }
        // Set before the request goes out, so a second tap while waiting is dropped.
        sendphoneyzmflag=true;
        // The button label shows progress until the reply arrives.
        myindex_dtkl_btn_sendphoneyzm.setText("拉取权限..");
        //设置上送参数
        Map<String, String> sessionMap = AppCache.getSessionMap();
        sessionMap.put("optid", "SENDDTKLUPYZM");
        //提交上送数据
        OkhttpUtil.okHttpPost(AppCache.SF_URL, sessionMap, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                sendphoneyzmflag=false;
                myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                Toast.makeText(context, "发送验证码失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map map= CjUtil.toObject(response, Map.class);
                if(map.containsKey("VFLAG"))
                {
                    String vflag=(String)map.get("VFLAG");
                    if(vflag.equals("0")){
                        // Needed by submit. The first countdown tick is posted one second later.
                        yzsystemid=(String)map.get("YZSYSTEMID");
                        //设置验证码文本焦点
                        CjUtil.setEditTextFocus(myindex_dtkl_et_phoneyzm);
                        sendphoneyzmindex=300;
                        sendphoneyzmhandler.sendEmptyMessageDelayed(1,1000);
                    }else if(vflag.equals("1"))
                    {
                        // Each known non-zero VFLAG re-enables sending, restores the button label
                        // and shows the server's reason.
                        sendphoneyzmflag=false;
                        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(context, "身份账号不存在或过期", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("2"))
                    {
                        sendphoneyzmflag=false;
                        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("3"))
                    {
                        sendphoneyzmflag=false;
                        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(context, "6个小时之内不能重复修改", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("4"))
                    {
                        sendphoneyzmflag=false;
                        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(context, "设置口令请求一天不能超过3次", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("5"))
                    {
                        sendphoneyzmflag=false;
                        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                        Toast.makeText(context, "通讯录好友不存在或收录时间未超过24小时", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //请求失败
                    sendphoneyzmflag=false;
                    myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                    Toast.makeText(context, "发送验证码失败,服务错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * 方法描述:验证码倒计时
     *
     */
    private Handler sendphoneyzmhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick takes one second off sendphoneyzmindex and shows the value plus one.
            // Example: at 300 it becomes 299 and shows "300秒". At 1 it becomes 0 and shows "1秒".
            // The next tick finds 0, clears sendphoneyzmflag and restores the label, about 301
            // seconds after the send.
            if(msg.what==1)
            {
                if(sendphoneyzmindex>0){
                    --sendphoneyzmindex;
                    myindex_dtkl_btn_sendphoneyzm.setText((sendphoneyzmindex+1)+"秒");
                    // After back sets handlerflag false, the pending chain stops here instead of
                    // rescheduling.
                    if(handlerflag)
                    {
                        sendEmptyMessageDelayed(1,1000);
                    }
                }else{
                    sendphoneyzmflag=false;
                    myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
                }
            }
        }
    };
    /**
     * True while a submit request is in progress, so repeated taps on the confirm button are
     * dropped.
     */
    private boolean submitflag=false;
    /**
     * 方法描述:核对验证码
     *
     */
    private void submit()
    {
        if(AppCache.NETWORK_STATUS.equals("1"))
        {
            Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        final String yzmksnr=myindex_dtkl_et_dtkl.getText().toString();
        if(TextUtils.isEmpty(yzmksnr))
        {
            Toast.makeText(context, "请输入身份口令", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(myindex_dtkl_et_dtkl);
            return;
        }
        String phoneyzmtext=myindex_dtkl_et_phoneyzm.getText().toString();
        if(TextUtils.isEmpty(phoneyzmtext))
        {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(myindex_dtkl_et_phoneyzm);
            return;
        }
        // A zero counter means no valid code. A null yzsystemid means a code was never requested,
        // otherwise the code has expired.
        if(sendphoneyzmindex==0)
        {
            if(yzsystemid==null)
            {
                Toast.makeText(context, "请点击发送按钮,获取验证码", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context, "验证码已过期,请重新获取", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if(submitflag)
        {
            return;
        }
        submitflag=true;
        myindex_dtkl_btn_sure.setText("正在提交校验中..");
        //设置上送参数
        Map<String, String> sessionMap = AppCache.getSessionMap();
        sessionMap.put("optid", "UPSFDTKL");
        sessionMap.put("YZSYSTEMID", yzsystemid);
        sessionMap.put("YZM", phoneyzmtext);
        // HYYZM is always sent empty from this page.
        sessionMap.put("HYYZM","");
        sessionMap.put("DTKL",yzmksnr);
        //提交上送数据
        OkhttpUtil.okHttpPost(AppCache.SF_URL, sessionMap, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {
                submitflag=false;
                myindex_dtkl_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
                Toast.makeText(context, "提交失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map map= CjUtil.toObject(response, Map.class);
                if(map.containsKey("VFLAG"))
                {
                    String vflag=(String)map.get("VFLAG");
                    if(vflag.equals("0")){
                        // On success the returned EDTKL replaces the cached "userdtkl" entry. The
                        // early return skips the flag reset below, because back has already reset
                        // everything.
                        String dtkl=(String)map.get("EDTKL");
                        AppCache.addorupdateCjMapitem(new CjMapBean("userdtkl",dtkl,"2"));
                        Toast.makeText(context, "身份口令设置成功", Toast.LENGTH_SHORT).show();
                        back();
                        return;
                    }else if(vflag.equals("1"))
                    {
                        Toast.makeText(context, "验证码业务过期,请重新提取", Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("2"))
                    {
                        Toast.makeText(context, "验证码错误,请重新提取", Toast.LENGTH_SHORT).show();
                    }
                    // A VFLAG of "1" or "2" shows its message first. Any other non-zero value only
                    // re-enables the confirm button.
                    submitflag=false;
                    myindex_dtkl_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
                }else{
                    //请求失败
                    submitflag=false;
                    myindex_dtkl_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
                    Toast.makeText(context, "提交失败,服务错误", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override //刷新页面操作
    public void refresh() {
        handlerflag=true;
        // Zeroing the counter ends any running countdown: the next pending tick takes the zero
        // branch and clears sendphoneyzmflag. The inputs are also cleared and focus returns to the
        // passphrase field.
        sendphoneyzmindex=0;
        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
        myindex_dtkl_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
        myindex_dtkl_et_dtkl.setText("");
        myindex_dtkl_et_phoneyzm.setText("");
        CjUtil.setEditTextFocus(myindex_dtkl_et_dtkl);
    }

    @Override  //重新加载页面
    public void reloadpage() {
        // Same reset as refresh.
        handlerflag=true;
        sendphoneyzmindex=0;
        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
        myindex_dtkl_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
        myindex_dtkl_et_dtkl.setText("");
        myindex_dtkl_et_phoneyzm.setText("");
        CjUtil.setEditTextFocus(myindex_dtkl_et_dtkl);
    }

    /**
     * 方法描述:回退
     *
     */
    private void back(){
        // Pending ticks are removed first, so no tick can change the button after the reset below.
        sendphoneyzmhandler.removeMessages(1);
        yzsystemid=null;
        sendphoneyzmindex=0;
        sendphoneyzmflag=false;
        myindex_dtkl_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
        submitflag=false;
        myindex_dtkl_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
        // Stops any tick still in flight from posting the next one.
        handlerflag=false;
        // Returns to whichever fragment opened this page, as recorded in
        // fromFragmentType/fromFragmentid.
        facall.openFragment(getFragmenttype(),getFragmentid(),fromFragmentType,fromFragmentid,null,"2");
    }
    @Override //物理键返回事件
    public boolean keyback(int keyCode, KeyEvent event) {
        // Only a back-key press (ACTION_DOWN) runs back and is consumed. Anything else goes to
        // BaseFragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            back();
            return true;
        }
        return super.keyback(keyCode,event);
    }
    @Override
    protected boolean signright(int id) {
        // Any id leads back, clearing the countdown and pending requests' flags.
        back();
        return true;
    }

    @Override
    public String getFragmentid() {
        return "an_usersetinitdtkl";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }
}
