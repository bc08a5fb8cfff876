/*
 * Second step of changing the account's phone number: the user enters the code sent to the new
 * phone and one code from each of two contact phones, and the three are sent together to the
 * server for checking. The previous page must call setparam before the page is shown, because
 * initData builds masked hints from the two contact numbers. upphoneflag is shared between the
 * submit button and the HTTP callbacks to block double submits and to turn the button into a back
 * action after a rejection. Success moves to step three; back, swipe and confirmed dialogs return
 * to step one.
 */
package com.jc.activity.fragment.upphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.UpPhoneActivity;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.util.CjUtil;
import com.jc.util.EditType;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class UpPhoneTwo extends BaseFragment {

    private LinearLayout upphone_two_ll;//原点击空白区域的点击对象
    private ImageView upphone_two_iv_back;//返回操作按钮

    private EditText upphone_et_newphoneyzm;//新手机验证码
    private EditText upphone_et_txhy01yzm;//通讯好友验证码
    private EditText upphone_et_txhy02yzm;//通讯好友验证码

    private Button upphone_btn_two;//确认按钮
    /**
     * Only "1" blocks a click outright; "2" turns the next click into a return to step one, and
     * onFailure or initData put it back to "0".
     */
    private String upphoneflag="0";//异步处理的执行状态标识(0:未执行,1:执行中,2:执行过返回执行)
    //传入页面的变量
    private String sfopenid;
    private String newphone;
    private String txhy01phone;
    private String txhy02phone;
    private String yzywsysystemid;
    @Override
    protected View initView() {
        View view=View.inflate(context, R.layout.uphone_fragment_two,null);
        initFragmentview(view);
        addlisterner();
        return view;
    }
    //初始化布局
    private void initFragmentview(View view){
        upphone_two_ll= view.findViewById(R.id.upphone_two_ll);
        upphone_two_iv_back= view.findViewById(R.id.upphone_two_iv_back);
        upphone_et_newphoneyzm= view.findViewById(R.id.upphone_et_newphoneyzm);
        upphone_et_txhy01yzm= view.findViewById(R.id.upphone_et_txhy01yzm);
        upphone_et_txhy02yzm= view.findViewById(R.id.upphone_et_txhy02yzm);
        upphone_btn_two= view.findViewById(R.id.upphone_btn_two);
        //设置输入框文本类型
        upphone_et_newphoneyzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
        upphone_et_txhy01yzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
        upphone_et_txhy02yzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
    }
    //初始化数据
    @Override
    protected void initData() {
        //初始化页面的控件状态
        upphone_et_newphoneyzm.setText("");
        upphone_et_txhy01yzm.setText("");
        upphone_et_txhy02yzm.setText("");
        // initData runs when the page is first added and each time it is shown again
        // (onHiddenChanged); it clears the codes and resets the flag and the button, so
        // re-entering this page after a rejection allows a fresh submit.
        upphoneflag="0";//标记位重置为可进行状态
        upphone_btn_two.setText(R.string.upsurebtn);
        // The hint keeps the first three and last three characters of the contact number, e.g.
        // "12345678901" gives "123***901", so the number must already be set and have at least
        // three characters.
        upphone_et_txhy01yzm.setHint("输入"+txhy01phone.substring(0,3)+"***"+txhy01phone.substring(txhy01phone.length()-3,txhy01phone.length())+"的验证码");
        upphone_et_txhy02yzm.setHint("输入"+txhy02phone.substring(0,3)+"***"+txhy02phone.substring(txhy02phone.length()-3,txhy02phone.length())+"的验证码");
    }
    //再次显示时重新初始化
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }
    //给组件添加事件
    private void addlisterner(){
        // The fragment itself is the touch listener for the outer container.
        upphone_two_ll.setOnTouchListener(this);
        //给最终外层容器的点击事件设置
        upphone_two_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        //返回上一页面
        upphone_two_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UpPhoneActivity)context).toUpPhoneOne();
            }
        });
        //确定按钮
        upphone_btn_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upphonesubmit();
            }
        });
    }
    //提交验证服务器验证
    private void upphonesubmit(){
        // Checks run in screen order and stop at the first empty field, focusing it so the user
        // fills that one next.
        String newphoneyzm=upphone_et_newphoneyzm.getText().toString();
        if(TextUtils.isEmpty(newphoneyzm)){
            Toast.makeText(context,"请输入新手机号验证码",Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(upphone_et_newphoneyzm);
            return;
        }
        String txhy01yzm=upphone_et_txhy01yzm.getText().toString();
        if(TextUtils.isEmpty(txhy01yzm)){
            // The toast names the missing contact by the same masked form as the field hint.
            Toast.makeText(context,"请输入"+txhy01phone.substring(0,3)+"***"+txhy01phone.substring(txhy01phone.length()-3,txhy01phone.length())+"验证码",Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(upphone_et_txhy01yzm);
            return;
        }
        String txhy02yzm=upphone_et_txhy02yzm.getText().toString();
        if(TextUtils.isEmpty(txhy02yzm)){
            Toast.makeText(context,"请输入"+txhy02phone.substring(0,3)+"***"+txhy02phone.substring(txhy02phone.length()-3,txhy02phone.length())+"验证码",Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(upphone_et_txhy02yzm);
            return;
        }
        // A status of "1" is treated as no network: the user is told and nothing is sent, and the
        // flag is left as it was.
        if(AppCache.NETWORK_STATUS.equals("1")){
            Toast.makeText(context,"该功能需要网络支持，请设置网络",Toast.LENGTH_SHORT).show();
            return;
        }
        // Placed after the field and network checks, so an empty field still shows its message
        // even while a request is running.
        if(upphoneflag.equals("1")){
            return;
        }else if(upphoneflag.equals("2")){
            ((UpPhoneActivity)context).toUpPhoneOne();
            return;
        }
        // Set before the request starts so that taps during the round trip hit the "1" branch
        // above and are ignored.
        upphoneflag="1";//重置标识位状态，为执行中
        upphone_btn_two.setText("修改校验中..");
        //接下来异步处理提交
        Map<String, String> map =new HashMap<String, String>();
        map.put("optid", "UPPHONESTEP02");//修改步骤2
        map.put("NEWPHONE",newphone);//新手机号
        // The three codes are joined in order with no separator, e.g. "1234", "5678" and "9012"
        // become "123456789012".
        map.put("YZM",newphoneyzm+txhy01yzm+txhy02yzm);//所有验证码
        map.put("USERID",sfopenid);
        map.put("YZSYSTEMID",yzywsysystemid);
        OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, map, new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
                // A transport failure returns to "0", so the user can retry on this page without
                // going back, unlike a server rejection.
                upphoneflag="0";//重置标识位状态，为可操作状态
                upphone_btn_two.setText(R.string.upsurebtn);
                Toast.makeText(context,"发送失败，服务异常，请稍后在试",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                // The reply is parsed into a map of strings, and its VFLAG value picks the
                // outcome.
                Map<String,String> jsonobject=CjUtil.toObject(response,Map.class);
                if(jsonobject.containsKey("VFLAG")){
                    String vflag=jsonobject.get("VFLAG");
                    if(vflag.equals("0")){//校验成功
                        // The flag stays "1" here, so further taps on the button do nothing while
                        // the page changes to step three.
                        upphone_btn_two.setText("修改成功");
                        //跳转页面
                        ((UpPhoneActivity)context).toUpPhoneThree();
                    }else if(vflag.equals("1")){//有效性失败
                        // Each rejection sets "2" and relabels the button, so the next tap returns
                        // to step one, where the codes and permission can be fetched again.
                        upphoneflag="2";//重置标识位状态，为可返回页面操作状态
                        upphone_btn_two.setText(R.string.upphone_back);
                        Toast.makeText(context,"校验码过期或不存在",Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("2")){//校验失败，本地权限实效
                        upphoneflag="2";//重置标识位状态，为可返回页面操作状态
                        upphone_btn_two.setText(R.string.upphone_back);
                        Toast.makeText(context,"校验失败,请返回重新拉取权限",Toast.LENGTH_SHORT).show();
                    }else if(vflag.equals("3")){//校验失败，新手机号已经注册
                        upphoneflag="2";//重置标识位状态，为可返回页面操作状态
                        upphone_btn_two.setText(R.string.upphone_back);
                        Toast.makeText(context,"该手机号已经注册",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A reply with no VFLAG is handled like a rejection, not like a network
                    // failure.
                    upphoneflag="2";//重置标识位状态，为可返回页面操作状态
                    upphone_btn_two.setText(R.string.upphone_back);
                    Toast.makeText(context,"请求失败,请稍后在试",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //这个方法是用来得到上一页面所传递的数据的
    public void setparam(String sfopenid,String newphone,String txhy01phone,String txhy02phone,String yzywsysystemid){
        this.sfopenid=sfopenid;
        this.newphone=newphone;
        this.txhy01phone=txhy01phone;
        this.txhy02phone=txhy02phone;
        this.yzywsysystemid=yzywsysystemid;
    }
    //系统按键处理事件
    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled, so the key-up does not open a second dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            AlertDialog.Builder builder  = new AlertDialog.Builder(context);
            builder.setTitle("系统提示").setMessage("是否放弃修改手机号?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((UpPhoneActivity)context).toUpPhoneOne();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

            // Returning true tells the caller that Back was consumed, so the default back handling
            // does not also run; any other key returns false.
            return true;
        }
        return false;
    }
    //手势事件处理(right向右滑动,left向左滑动)
    @Override
    protected boolean signright(int id) {
        //询问是否放弃修改
        AlertDialog.Builder builder  = new AlertDialog.Builder(context);
        builder.setTitle("系统提示").setMessage("是否放弃修改手机号?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((UpPhoneActivity)context).toUpPhoneOne();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
        return true;
    }
    @Override
    public String getFragmentid() {
        // Fixed id string this page reports through the BaseFragment override.
        return "upphonetwo";
    }
    @Override
    public String getFragmenttype() {
        return null;
    }
}
