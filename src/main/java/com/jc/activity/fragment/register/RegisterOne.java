/*
 * Runs the first registration step, where the user enters a login id and a phone number, requests
 * an SMS code and submits it. Sending a code takes two POSTs to AppCache.LOGIN_URL.
 * CHECKSFREGISTERINFO comes first, and the fields it returns are passed on to SENDREGISTERYZM. On
 * success a per-second countdown starts on a Handler. register() then posts SFREGISTER with the
 * returned yzsystemid and the typed code, saves the new account through AppCache.addSF and moves
 * to step two. Static fields pin the id and phone from the first response, and every later step
 * rejects input that no longer matches them.
 */
package com.jc.activity.fragment.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.RegisterActivity;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.SFBean;
import com.jc.util.CjUtil;
import com.jc.util.EditType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Each network callback touches views and shows toasts directly, so these callbacks are expected
 * to run on the main thread.
 */
public class RegisterOne extends BaseFragment {

	private LinearLayout register_one_ll;

	private ImageView register_one_iv_back;

	private EditText register_et_userid;
	private EditText register_et_phone;
	private EditText register_et_phoneyzm;
	
	private Button register_btn_sendphoneyzm;
	private Button register_btn_one;
	
	/**
	 * Becomes true on the first valid tap of the send button. It stays true through both requests
	 * and the whole countdown, so repeated taps are ignored. It is cleared on every failure path
	 * and when the countdown reaches zero.
	 */
	boolean sendphoneyzmflag = false;
	/**
	 * Seconds left on the current code. It is nonzero only while a code is counting down, and
	 * register() refuses to submit when it is 0.
	 */
	private int sendphoneyzmindex = 0;
	private static String yzsystemid;//验证码申请系统ID
	/**
	 * These static values outlive the fragment instance. The id and phone are copied from the
	 * CHECKSFREGISTERINFO response and are later compared with the edit boxes in yzsendphoneyzm
	 * and register.
	 */
	private static String zcloginuserid;//申请注册的登陆账号
	private static String zcphone;//申请注册的手机号
	//验证码倒计时
	private Handler sendphoneyzmhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// With sendphoneyzmindex at 300, the first tick makes it 299 and shows "300秒". The
			// tick that takes it from 1 to 0 shows "1秒", and the next tick ends the countdown.
			// That makes about 301 one-second ticks before the button resets.
			if (msg.what == 1) {
				if (sendphoneyzmindex > 0) {
					sendphoneyzmindex--;
					register_btn_sendphoneyzm.setText((sendphoneyzmindex + 1) + "秒");
					this.sendEmptyMessageDelayed(1, 1000);//每隔1秒发送一条消息
				} else {
					// Releasing the flag here is what re-enables sending a new code once the
					// countdown is over.
					sendphoneyzmflag = false;
					register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
				}
			}
		};
	};
	
	/**
	 * Guards the register button the same way sendphoneyzmflag guards sending. It is set before
	 * the SFREGISTER post and cleared in every callback outcome.
	 */
	boolean registerflag = false;

	@Override
	protected View initView() {
		// Views are looked up and listeners attached only after inflation, because both helpers
		// need the inflated hierarchy.
		View view = View.inflate(context, R.layout.register_fragment_one, null);
		this.initFragmentview(view);
		this.addlisterner();
		return view;
	}

	private void initFragmentview(View view) {

		register_one_ll = view.findViewById(R.id.register_one_ll);

		register_one_iv_back = view.findViewById(R.id.register_one_iv_back);

		register_et_userid = view.findViewById(R.id.register_et_userid);
		register_et_phone = view.findViewById(R.id.register_et_phone);
		register_et_phoneyzm = view.findViewById(R.id.register_et_phoneyzm);
		register_btn_sendphoneyzm = view.findViewById(R.id.register_btn_sendphoneyzm);
		register_btn_one = view.findViewById(R.id.register_btn_one);
		
		// The key listeners limit typing to the listed characters. The login id takes lowercase
		// letters and digits; the phone and the code take digits only.
		register_et_userid.setKeyListener(new EditType(InputType.TYPE_CLASS_TEXT,"qwertyuioplkjhgfdsazxcvbnm1234567890"));
		register_et_phone.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
		register_et_phoneyzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));

	}

	private void addlisterner() {
		// Touches on the root layout go to the BaseFragment listener. The empty click listener
		// makes the layout clickable so it consumes taps that reach it.
		register_one_ll.setOnTouchListener(this);
		register_one_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The back arrow returns to the login screen with the ForwardRight direction, the same as
		// signright.
		register_one_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RegisterActivity)context).backtoLoginActivity(RegisterActivity.ForwardRight);
			}
		});

		register_btn_sendphoneyzm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendphoneyzm();
			}
		});
		
		register_btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * Checks the id (non-empty, at least 3 characters), the phone and the network status before
	 * locking. An invalid tap therefore never sets sendphoneyzmflag.
	 */
	private synchronized void sendphoneyzm() {
		String userid = register_et_userid.getText().toString();
		if (TextUtils.isEmpty(userid)) {
			Toast.makeText(context, "请输入注册用户名", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_userid);
			return;
		} else if (userid.length() < 3) {
			Toast.makeText(context, "注册用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_userid);
			return;
		}
		String phone = register_et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入注册手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_phone);
			return;
		}
		// When AppCache.NETWORK_STATUS equals "1", the request is refused with a toast about
		// network support.
		if (AppCache.NETWORK_STATUS.equals("1")) {
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// The check comes after validation, so a tap during an active request or countdown still
		// gets the input toasts but sends nothing.
		if (sendphoneyzmflag) {
			return;
		}
		sendphoneyzmflag = true;
		register_btn_sendphoneyzm.setText("拉取权限..");
		Map<String, String> reqpar = new HashMap<String,String>();
		reqpar.put("optid", "CHECKSFREGISTERINFO");
		reqpar.put("LOGINUSERID", userid);
		reqpar.put("PHONE", phone);
		
		OkhttpUtil.okHttpPost
		(AppCache.LOGIN_URL, reqpar, new CallBackUtil.CallBackString() 
		{
			@Override
			public void onFailure(Call call, Exception e) {
				sendphoneyzmflag = false;
				register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
				Toast.makeText(context, "发送失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) 
			{
				// The response is parsed into a raw Map. Only VFLAG values "0" to "4" are handled;
				// any other value leaves the flag set and the button showing the in-progress text.
				Map rspmap = CjUtil.toObject(response, Map.class);
				if (rspmap.containsKey("VFLAG")) 
				{
					String VFLAG = (String)rspmap.get("VFLAG");
					// On "0", the server-issued fields go straight into the second request. The
					// echoed id and phone are stored as the values the later steps must match.
					if(VFLAG.equals("0"))//获取成功
					{
						String YYNUM = (String)rspmap.get("YYNUM");
						String YYLX = (String)rspmap.get("YYLX");
						String TZBH = (String)rspmap.get("TZBH");
						String VTYPE = (String)rspmap.get("VTYPE");
						String EPWD = (String)rspmap.get("EPWD");
						zcloginuserid = (String)rspmap.get("LOGINUSERID");
						zcphone = (String)rspmap.get("PHONE");
						yzsendphoneyzm(YYNUM,YYLX,TZBH,VTYPE,EPWD);
					}
					else if(VFLAG.equals("1"))//手机号已经注册
					{
						sendphoneyzmflag = false;
						register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
						// Only the first SFBEAN entry is read. Its USERID and LOGINUSERID are kept
						// statically for toLoginActivity when the user confirms the dialog.
						List<LinkedHashMap> rspsfbean = (List<LinkedHashMap>)rspmap.get("SFBEAN");
						existuserid = (String)rspsfbean.get(0).get("USERID");
						existloginid = (String)rspsfbean.get(0).get("LOGINUSERID");
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setIcon(R.drawable.sjlogo).setTitle("系统提示").setMessage("手机号已经注册,是否前往登陆该账号?")
						.setCancelable(false)
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								toLoginActivity();
							}
						});
						builder.show();
						
					}
					else if(VFLAG.equals("2"))//登陆账号已经存在
					{
						sendphoneyzmflag = false;
						register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
						Toast.makeText(context, "登录账号已经存在", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("3"))//网络异常
					{
						sendphoneyzmflag = false;
						register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
						Toast.makeText(context, "网络异常,请稍后在试", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("4"))//手机号验证错误
					{
						sendphoneyzmflag = false;
						register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
						Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					sendphoneyzmflag = false;
					register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
					Toast.makeText(context, "请求失败,请稍后在试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private static String existloginid;
	private static String existuserid;
	
	/**
	 * Searches the saved account list for existloginid. If found, that entry is re-added with the
	 * current time and keeps its user id and logo URL. If not, a new entry is built from
	 * existuserid with an empty logo URL. Either way it then leaves with ForwardLeft.
	 */
	private void toLoginActivity() 
	{
		List<SFBean> sflist = AppCache.querySFList();
		boolean find = false;
		for (SFBean sfbean : sflist) 
		{
			if (existloginid.equals(sfbean.getLoginid()))
			{
				AppCache.addSF(new SFBean(sfbean.getLoginid(),
						sfbean.getUserid(),sfbean.getLogourl(),
						CjUtil.formatnowdate("yyyy-MM-dd HH:mm:ss")));
				find = true;
				break;
			}
		}
		if(!find)
		{
			AppCache.addSF(new SFBean(existloginid, existuserid,"",
					CjUtil.formatnowdate("yyyy-MM-dd HH:mm:ss")));
		}
		((RegisterActivity)context).backtoLoginActivity(RegisterActivity.ForwardLeft);
	}

	/**
	 * Runs inside the first callback, so the boxes may have changed while that request was in
	 * flight. It therefore repeats the checks and also demands equality with zcloginuserid and
	 * zcphone. Every early return clears sendphoneyzmflag and restores the button text, since the
	 * caller left them set.
	 */
	private void yzsendphoneyzm(String YYNUM, String YYLX, String TZBH, String VTYPE, String EPWD)
	{
		String userid = register_et_userid.getText().toString();
		if (TextUtils.isEmpty(userid)) {
			Toast.makeText(context, "请输入注册用户名", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_userid);
			sendphoneyzmflag = false;
			register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			return;
		} else if (userid.length() < 3) {
			Toast.makeText(context, "注册用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_userid);
			sendphoneyzmflag = false;
			register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			return;
		}//注册用户名须与拉取权限时一致
		else if(!userid.equals(zcloginuserid))
		{
			Toast.makeText(context, "注册用户名拉取权限之后不能修改", Toast.LENGTH_SHORT).show();
			sendphoneyzmflag = false;
			register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			return;
		}
		String phone = register_et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入注册手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_phone);
			sendphoneyzmflag = false;
			register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			return;
		}//注册手机号须与拉取权限时一致
		else if(!phone.equals(zcphone))
		{
			Toast.makeText(context, "注册手机号拉取权限之后不能修改", Toast.LENGTH_SHORT).show();
			sendphoneyzmflag = false;
			register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			return;
		}
		if (AppCache.NETWORK_STATUS.equals("1")) {
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			sendphoneyzmflag = false;
			register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			return;
		}
		// At this point sendphoneyzmflag is still true from sendphoneyzm, so the button keeps
		// blocking while the second request runs.
		register_btn_sendphoneyzm.setText("发送中..");
		Map<String, String> reqpar = new HashMap<String,String>();
		reqpar.put("optid", "SENDREGISTERYZM");
		reqpar.put("YYNUM", YYNUM);
		reqpar.put("YYLX", YYLX);
		reqpar.put("TZBH", TZBH);
		reqpar.put("VTYPE", VTYPE);
		reqpar.put("EPWD", EPWD);
		reqpar.put("LOGINUSERID", userid);
		reqpar.put("PHONE", phone);
		// UNINPHONE is read from the cached item "uninphone", which must exist in AppCache for
		// this call to proceed.
		reqpar.put("UNINPHONE", AppCache.getCjMapItem("uninphone").getVal());
		OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, reqpar, new CallBackUtil.CallBackString() 
		{
			@Override
			public void onFailure(Call call, Exception e) {
				sendphoneyzmflag = false;
				register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
				Toast.makeText(context, "发送验证失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) 
			{
				Map rspmap = CjUtil.toObject(response, Map.class);
				if (rspmap.containsKey("VFLAG")) 
				{
					String VFLAG = (String)rspmap.get("VFLAG");
					if(VFLAG.equals("0"))//申请成功
					{
						String sqloginid = (String)rspmap.get("LOGINUSERID");
						String sqphone = (String)rspmap.get("PHONE");
						//返回的账号和手机号须与申请时一致
						if(zcloginuserid.equals(sqloginid) && zcphone.equals(sqphone))
						{
							yzsystemid = (String)rspmap.get("YZSYSTEMID");
							CjUtil.setEditTextFocus(register_et_phoneyzm);
							// 300 gives a countdown of about five minutes. The null check means no
							// countdown starts once onDestroy has cleared the handler.
							sendphoneyzmindex = 300;
							if(sendphoneyzmhandler!=null)
							{
								sendphoneyzmhandler.sendEmptyMessageDelayed(1, 1000);
							}
							// Returning here skips the reset below, so sendphoneyzmflag stays true
							// until the countdown finishes.
							return;
						}
						else
						{
							Toast.makeText(context, "申请权限与注册信息不匹配,请重新拉取权限", Toast.LENGTH_SHORT).show();
						}
					}
					else if(VFLAG.equals("1"))
					{
						Toast.makeText(context, "权限校验失败,稍后在试", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("2"))
					{
						Toast.makeText(context, "登录账号或手机号已经存在,请核实", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("3"))
					{
						Toast.makeText(context, "短信发送失败,稍后在试", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("4"))
					{
						Toast.makeText(context, "请求异常或运行错误,稍后在试", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("5"))
					{
						Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("6"))
					{
						Toast.makeText(context, "无效注册次数已经超过3次,请明天尝试", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(context, "发送验证码失败,稍后在试", Toast.LENGTH_SHORT).show();
				}
				// This is the shared exit for every non-success outcome of the second request. It
				// unlocks the send button and restores its label.
				sendphoneyzmflag = false;
				register_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
			}
		});
	}
	
	/**
	 * Validates in order: the id's length, an active code window, id equality, a non-empty phone,
	 * phone equality and a non-empty code. The registerflag lock is taken only after all of these
	 * pass.
	 */
	private void register() 
	{
		String userid = register_et_userid.getText().toString();
		if (TextUtils.isEmpty(userid)) {
			Toast.makeText(context, "请输入注册用户名", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_userid);
			return;
		} else if (userid.length() < 3) {
			Toast.makeText(context, "注册用户名不能少于3个字符", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_userid);
			return;
		}
		// A zero countdown means one of two things. If yzsystemid is null, no code was ever
		// issued; otherwise the previous code expired. Because yzsystemid is static, it can hold a
		// value from an earlier instance of the fragment.
		if(sendphoneyzmindex == 0)
		{
			if(yzsystemid == null)
			{
				Toast.makeText(context, "请点击发送按钮,获取验证码", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "验证码已过期,请重新获取", Toast.LENGTH_SHORT).show();
			}
			return;
		}//注册用户名须与拉取权限时一致
		else if(!userid.equals(zcloginuserid))
		{
			Toast.makeText(context, "注册用户名拉取权限之后不能修改", Toast.LENGTH_SHORT).show();
			return;
		}
		String phone = register_et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(context, "请输入注册手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_phone);
			return;
		}//注册手机号须与拉取权限时一致
		else if(!phone.equals(zcphone))
		{
			Toast.makeText(context, "注册手机号拉取权限之后不能修改", Toast.LENGTH_SHORT).show();
			return;
		}
		String phoneyzm = register_et_phoneyzm.getText().toString();
		if (TextUtils.isEmpty(phoneyzm)) {
			Toast.makeText(context, "请输入手机验证码", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(register_et_phoneyzm);
			return;
		}
		// This repeats the lock pattern of sendphoneyzm: a second tap during the SFREGISTER
		// request is ignored.
		if(registerflag)
		{
			return;
		}
		registerflag = true;
		register_btn_one.setText("正在注册校验..");
		Map<String, String> reqpar = new HashMap<String,String>();
		reqpar.put("optid", "SFREGISTER");
		reqpar.put("LOGINUSERID", userid);
		reqpar.put("PHONE", phone);
		reqpar.put("YZSYSTEMID", yzsystemid);
		reqpar.put("YZM", phoneyzm);

		OkhttpUtil.okHttpPost(AppCache.LOGIN_URL, reqpar, new CallBackUtil.CallBackString() 
		{
			@Override
			public void onFailure(Call call, Exception e) {
				registerflag = false;
				register_btn_one.setText(R.string.register_one_btn);
				Toast.makeText(context, "发送失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) 
			{
				Map rspmap = CjUtil.toObject(response, Map.class);
				if (rspmap.containsKey("VFLAG")) 
				{
					String VFLAG = (String)rspmap.get("VFLAG");
					if(VFLAG.equals("0"))//注册成功
					{
						String sqserverreguserid = (String)rspmap.get("USERID");
						String sqserverregloginid = (String)rspmap.get("LOGINUSERID");
						// The server's USERID and LOGINUSERID are saved with an empty logo URL and
						// the current time before moving to step two.
						AppCache.addSF(new SFBean(sqserverregloginid, sqserverreguserid, "", CjUtil.formatnowdate("yyyy-MM-dd HH:mm:ss")));
						registerflag = false;
						register_btn_one.setText(R.string.register_one_btn);
						((RegisterActivity)context).toRegisterTwo();
						return;
					}
					else if(VFLAG.equals("1"))
					{
						Toast.makeText(context, "验证码业务过期,请重新提取", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("2"))
					{
						Toast.makeText(context, "验证码错误,请重新提取", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("3"))
					{
						Toast.makeText(context, "手机号或用户名已经存在,请重设在试", Toast.LENGTH_SHORT).show();
					}
					else if(VFLAG.equals("4"))
					{
						Toast.makeText(context, "注册服务异常,请稍后在试", Toast.LENGTH_SHORT).show();
					}
					// Every VFLAG other than "0" ends here and releases the lock. Values outside
					// "1" to "4" do this silently.
					registerflag = false;
					register_btn_one.setText(R.string.register_one_btn);
				}
				else 
				{
					registerflag = false;
					register_btn_one.setText(R.string.register_one_btn);
					Toast.makeText(context, "请求失败,请稍后在试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	//释放资源
	@Override
	public void onDestroy() {
		// Removing pending tick messages stops the countdown from touching views after
		// destruction. Nulling the handler makes the later success path skip starting a countdown.
		super.onDestroy();
		sendphoneyzmhandler.removeMessages(1);
		sendphoneyzmhandler = null;
	}
	
	/**
	 * For any id it does the same thing as the back arrow and returns true.
	 */
	@Override
	protected boolean signright(int id) {
		((RegisterActivity)context).backtoLoginActivity(RegisterActivity.ForwardRight);
		return true;
	}

	@Override
	public String getFragmentid() {
		// This fixed identifier is what getFragmentid reports for this fragment.
		return "registerone";
	}

	@Override
	public String getFragmenttype() {
		return null;
	}

}
