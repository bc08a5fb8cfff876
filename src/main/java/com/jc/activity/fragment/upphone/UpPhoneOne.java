/*
 * First step of changing a phone number: the user enters a login name, the new phone and two
 * numbers from the account's contact list. next validates these locally and posts a
 * CHECKTXLUPPHONE check. When that reply has VFLAG 0, the echoed values are kept in static fields,
 * and newsendyzm checks the form against them again before posting UPPHONESENDYZM to send a
 * verification code. A success there hands the kept values and the returned YZSYSTEMID to the
 * activity's toUpPhoneTwo. The nextflag field blocks a second submission while either request is
 * outstanding.
 */
package com.jc.activity.fragment.upphone;

import android.text.InputType;
import android.text.TextUtils;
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
import com.jc.sqllite.bean.SFBean;
import com.jc.util.CjUtil;
import com.jc.util.EditType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UpPhoneOne extends BaseFragment {
	private EditText upphone_et_userid;
	private LinearLayout upphone_one_ll;
	private ImageView upphone_one_iv_back;
	private Button upphone_btn_one;
	private EditText upphone_et_phone;
	private EditText upphone_et_txhy01;
	private EditText upphone_et_txhy02;
	/**
	 * 用于保存 扫方id
	 */
	private static String upsfopenid;
	/**
	 * These statics hold the values the server echoed after a passing check. Being static, they
	 * outlive this fragment instance and are overwritten by the next passing check.
	 */
	private static String uptx01phone;
	private static String uptx02phone;
	private static String upnewphone;
	private static String uploginuserid;
	//判断是否可以点击下一步按钮
	boolean nextflag = false;

	@Override
	protected View initView() {
		View view = View.inflate(context, R.layout.uphone_fragment_one, null);
		initFragmentview(view);
		addlisterner();
		return view;
	}

	private void initFragmentview(View view) {
		upphone_one_ll = view.findViewById(R.id.upphone_one_ll);
		upphone_one_iv_back = view.findViewById(R.id.upphone_one_iv_back);
		upphone_et_userid = view.findViewById(R.id.upphone_et_userid);
		upphone_et_phone = view.findViewById(R.id.upphone_et_phone);
		upphone_et_txhy01 = view.findViewById(R.id.upphone_et_txhy01);
		upphone_et_txhy02 = view.findViewById(R.id.upphone_et_txhy02);
		upphone_btn_one = view.findViewById(R.id.upphone_btn_one);

		// 输入为 0-9
		upphone_et_phone.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE, "0123456789"));
		// 输入为 0-9
		upphone_et_txhy01.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE, "0123456789"));
		// 输入为 0-9
		upphone_et_txhy02.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE, "0123456789"));
	}

	private void addlisterner() {
		upphone_one_ll.setOnTouchListener(this);// 为了滑动
		upphone_one_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 排除点击空白处

			}
		});
		upphone_one_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击返回登陆页面
				((UpPhoneActivity) context).backtoLoginActivity(UpPhoneActivity.ForwardRight);
			}
		});
		upphone_btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击提交验证资料
				next();
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, showing a toast and focusing the field at
	 * fault. Only after every check passes is nextflag tested and set, so an invalid form never
	 * locks the button.
	 */
	private synchronized void next() {
		String loginUserId = upphone_et_userid.getText().toString();
		if (TextUtils.isEmpty(loginUserId)) {
			Toast.makeText(context, "请输入登录用户名", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_userid);
			return;
		}
		// A name of one or two characters, e.g. "ab", is rejected here before any request.
		if(loginUserId.length()<3){
			Toast.makeText(context, "用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_userid);
			return;
		}
		String newPhone = upphone_et_phone.getText().toString();
		if (TextUtils.isEmpty(newPhone)) {
			Toast.makeText(context, "请输入新手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_phone);
			return;
		}
		String txl01Phone = upphone_et_txhy01.getText().toString();
		if (TextUtils.isEmpty(txl01Phone)) {
			Toast.makeText(context, "请输入账号通讯录中的手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy01);
			return;
		}
		String txl02Phone = upphone_et_txhy02.getText().toString();
		if (TextUtils.isEmpty(txl02Phone)) {
			Toast.makeText(context, "请输入账号通讯录中的手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy02);
			return;
		}
		// The three numbers must be pairwise different; e.g. a new phone "123" with contact one
		// "123" fails here. Focus goes to the second contact field whichever pair matched.
		if(txl01Phone.equals(txl02Phone)||newPhone.equals(txl01Phone)||newPhone.equals(txl02Phone)){
			Toast.makeText(context, "新手机号、好友一手机号、好友二手机号不能相同", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy02);
			return;
		}
		//网络检测
		if(AppCache.NETWORK_STATUS.equals("1")){
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// 防止重复点击
		if (nextflag) {
			return;
		}
		nextflag = true;
		// The label shows progress while the check runs; every rejection and failure branch below
		// restores R.string.nextbtn.
		upphone_btn_one.setText("拉取权限..");
		//查找系统内原ID
		Map<String, String> map = new HashMap<>();//请求参数
		map.put("optid", "CHECKTXLUPPHONE");
		map.put("LOGINUSERID", loginUserId);
		map.put("NEWPHONE", newPhone);
		map.put("TXL01PHONE", txl01Phone);
		map.put("TXL02PHONE", txl02Phone);
		// USERID comes from the first cached SF entry whose loginid equals the typed name. E.g.
		// typed "abc" and an entry with loginid "abc" and userid "u1" sends USERID=u1. With no
		// match the key is simply absent from the request.
		List<SFBean> sfs = AppCache.querySFList();
		for(SFBean sfb:sfs){
			String loginId = sfb.getLoginid();
			if(loginUserId.equals(loginId)){
				map.put("USERID", sfb.getUserid());
				break;
			}
		}
		
		OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, map, new CallBackUtil.CallBackString() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String response) {
				// The reply is parsed as a string map; a reply without VFLAG falls to the generic
				// failure branch at the end.
				Map<String, String> map = CjUtil.toObject(response, Map.class);
				if (map.containsKey("VFLAG")) {
					String vflag = map.get("VFLAG");
					if (vflag.equals("0")) {// 校验通过
						// These five values are not used here but are passed unchanged into the
						// code request. The echoed fields are stored before newsendyzm runs
						// because it compares the form against them.
						String yyNum = map.get("YYNUM");
						String yyLx = map.get("YYLX");
						String tzBh = map.get("TZBH");
						String vType = map.get("VTYPE");
						String ePwd = map.get("EPWD");
						//开始发送验证码
						upsfopenid = map.get("USERID");
						uptx01phone = map.get("TXL01PHONE");
						uptx02phone = map.get("TXL02PHONE");
						upnewphone = map.get("NEWPHONE");
						uploginuserid = map.get("LOGINUSERID");
						newsendyzm(yyNum,yyLx,tzBh,vType,ePwd);
					}else if(vflag.equals("1")){//登录账号不存在
						nextflag = false;
						// Each rejection code clears nextflag and restores the button text so the
						// form can be submitted again.
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "登录账号不存在", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("2")){//网络核实异常，请稍后重试
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "网络核实异常,请稍后在试", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("3")){
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "核实通讯手机失败,请稍后在试", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("4")){//存在不是通讯录中的手机号,返回通讯录中的手机号
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						// For code 4 the toast text is whatever the server put in NOTXPHONE.
						String notxPhone = map.get("NOTXPHONE");
						Toast.makeText(context, notxPhone, Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("5")){//新手机号不是正确的手机号
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("6")){//24h之内不能进行重复修改手机号
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "24小时内不能重复修改手机号", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("7")){//该手机号已经被注册
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "该手机号已经注册", Toast.LENGTH_SHORT).show();
					}
				}else{
					// 防止重复点击
					nextflag = false;
					upphone_btn_one.setText(R.string.nextbtn);
					Toast.makeText(context, "请求失败,请稍后在试", Toast.LENGTH_SHORT).show();
				}
			}
			// A transport failure unlocks the form the same way a rejected check does.
			@Override
			public void onFailure(Call call, Exception e) {
				// 防止重复点击
				nextflag = false;
				upphone_btn_one.setText(R.string.nextbtn);
				Toast.makeText(context, "发送失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
			}
		});
		}

	//发送验证码
	private void newsendyzm(String yyNum, String yyLx, String tzBh, String vType, String ePwd) {
		// Runs only after a passing check, with nextflag still set, and every early return here
		// clears it. The form is read again and each field must still equal what the server
		// echoed, so edits made while the check was in flight stop the flow. If the reply lacked a
		// field, the stored value is null and that comparison fails.
		String userId = upphone_et_userid.getText().toString();
		if (TextUtils.isEmpty(userId)) {
			Toast.makeText(context, "请输入登录用户名", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_userid);
			// 防止重复点击
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		if(userId.length()<3){
			Toast.makeText(context, "用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_userid);
			// 防止重复点击
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		if(!userId.equals(uploginuserid)){
			Toast.makeText(context, "提交之后不能修改用户名", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_userid);
			// 防止重复点击
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		String newPhone = upphone_et_phone.getText().toString();
		if (TextUtils.isEmpty(newPhone)) {
			Toast.makeText(context, "请输入新手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_phone);
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		if(!newPhone.equals(upnewphone)){
			Toast.makeText(context, "提交之后不能修改新手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_phone);
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		String txl01Phone = upphone_et_txhy01.getText().toString();
		if (TextUtils.isEmpty(txl01Phone)) {
			Toast.makeText(context, "请输入账号通讯录中的手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy01);
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		if(!txl01Phone.equals(uptx01phone)){
			Toast.makeText(context, "提交之后不能修改通讯录手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy01);
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		String txl02Phone = upphone_et_txhy02.getText().toString();
		if (TextUtils.isEmpty(txl02Phone)) {
			Toast.makeText(context, "请输入账号通讯录中的手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy02);
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		if(!txl02Phone.equals(uptx02phone)){
			Toast.makeText(context, "提交之后不能修改通讯录手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(upphone_et_txhy02);
			nextflag = false;
			upphone_btn_one.setText(R.string.nextbtn);
			return;
		}
		//网络检测
				if(AppCache.NETWORK_STATUS.equals("1")){
					Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
					nextflag = false;
					upphone_btn_one.setText(R.string.nextbtn);
					return;
				}				
				// The code request carries the first reply's pass-through values plus the
				// server-echoed USERID, not the one looked up from the local cache.
				upphone_btn_one.setText("发送中..");
				Map<String, String> map = new HashMap<>();//请求参数
				map.put("optid", "UPPHONESENDYZM");
				map.put("YYNUM", yyNum);
				map.put("YYLX", yyLx);
				map.put("TZBH", tzBh);
				map.put("VTYPE", vType);
				map.put("EPWD", ePwd);
				map.put("NEWPHONE", newPhone);
				map.put("TXL01PHONE", txl01Phone);
				map.put("TXL02PHONE", txl02Phone);
				map.put("USERID", upsfopenid);
				
				OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, map, new CallBackUtil.CallBackString() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String response) {
						Map<String, String> map = CjUtil.toObject(response, Map.class);
						if (map.containsKey("VFLAG")) {
							String vflag = map.get("VFLAG");
							if (vflag.equals("0")) {// 成功跳转下个页面
								// On success the activity gets the stored values and the returned
								// YZSYSTEMID; the flag reset after this chain still runs
								// afterwards.
								String yzSystemId = map.get("YZSYSTEMID");
								//改变文字效果,跳转到第二个页面
								upphone_btn_one.setText("发送成功");
								 ((UpPhoneActivity) context).toUpPhoneTwo( upsfopenid,upnewphone,uptx01phone,uptx02phone,yzSystemId);
								
							}else if(vflag.equals("1")){//24小时之内不能重复修改手机号
								Toast.makeText(context, "24小时之内不能重复修改手机号", Toast.LENGTH_SHORT).show();
							}else if(vflag.equals("2")){//存在不是通讯录超过24小时的手机号码
								Toast.makeText(context, "存在不是通讯录超过24小时的手机号,请核实", Toast.LENGTH_SHORT).show();
							}else if(vflag.equals("3")){//短信发送失败
								Toast.makeText(context, "短信发送失败,稍后在试", Toast.LENGTH_SHORT).show();
							}else if(vflag.equals("4")){//权限校验失败
								Toast.makeText(context, "权限校验失败，请重试", Toast.LENGTH_SHORT).show();
							}else if(vflag.equals("5")){
								Toast.makeText(context, "修改手机号每天最多请求3次,请明天在试", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "发送验证码失败,稍后在试", Toast.LENGTH_SHORT).show();
						}				
						// 防止重复点击
						nextflag = false;
						// Every reply, successful or not, ends here with nextflag cleared and the
						// default label restored, which overwrites the success label.
						upphone_btn_one.setText(R.string.nextbtn);
					}					
					@Override
					public void onFailure(Call call, Exception e) {
						// A transport failure unlocks the form just as a reply does.
						nextflag = false;
						upphone_btn_one.setText(R.string.nextbtn);
						Toast.makeText(context, "发送验证失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
					}
				});
				
							
	}

	/**
	 * A right swipe leaves for the login screen with the same ForwardRight transition as the back
	 * icon, while the later steps leave with ForwardLeft.
	 */
	@Override
	protected boolean signright(int id) {
		((UpPhoneActivity) context).backtoLoginActivity(UpPhoneActivity.ForwardRight);
		return true;
	}

	@Override
	public String getFragmentid() {
		// Fixed id for this step; getFragmenttype gives no type.
		return "upphoneone";
	}

	@Override
	public String getFragmenttype() {
		return null;
	}
}
