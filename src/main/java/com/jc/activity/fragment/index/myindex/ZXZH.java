/*
 * Screen for cancelling the user's account with an SMS code. The send button posts a SENDZXYZM
 * request. On VFLAG "0" it starts a 300-second countdown, driven by a Handler that reposts itself
 * every second. The submit button checks the entered code locally, then posts ZXSFZHINFO with the
 * code and passes success to IndexActivity.zxzh(). The flags sendphoneyzmflag and submitflag block
 * repeat taps while a request or countdown is running. sendphoneyzmindex is shared by the
 * countdown and the submit check, so a code can only be submitted while the countdown is above
 * zero.
 */
package com.jc.activity.fragment.index.myindex;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.util.CjUtil;
import com.jc.util.EditType;

import java.util.Map;

import okhttp3.Call;

/**
 * 注销账号界面
 *
 */
public class ZXZH extends BaseFragment{
	
	private    ImageView myindex_ewm_iv_back;

	private    EditText zxzh_et_phoneyzm;
	private    Button zxzh_btn_sendphoneyzm;
	
	private Button zxzh_btn_submit;
	
	/**
	 * True from the moment a send starts until the countdown ends or the request fails; sendyzm
	 * ignores taps while it is set.
	 */
	boolean sendphoneyzmflag=false;
    /**
     * Seconds left on the countdown; 0 means no code is pending, which submit treats as no code
     * sent yet.
     */
    private int sendphoneyzmindex =0;
	/**
	 * Each what=1 message takes one second off and reposts itself one second later. Trace from
	 * 300: the first tick shows "300秒" and leaves 299; the tick that starts at 1 shows "1秒" and
	 * leaves 0; the next tick restores the send label and clears the flag, so the button stays
	 * locked for about 301 seconds.
	 */
	private Handler sendphoneyzmhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (sendphoneyzmindex>0) {
					sendphoneyzmindex--;
					zxzh_btn_sendphoneyzm.setText((sendphoneyzmindex+1) + "秒");
					sendEmptyMessageDelayed(1, 1000);
				} else {
					sendphoneyzmflag = false;
					zxzh_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
				}
				break;
			}
		}
	};
	
	/**
	 * 初始化fragment视图
	 * @return
	 */
	protected View initView() {
		View view = View.inflate(context, R.layout.index_fragment_myindex_zxzh, null);
		initFragmentView(view);
		addFragmentListerner();
		return view;
	}
	
	private void initFragmentView(View view) {
		myindex_ewm_iv_back=view.findViewById(R.id.myindex_ewm_iv_back);
		zxzh_et_phoneyzm=view.findViewById(R.id.zxzh_et_phoneyzm);
		// Only digits can be typed, which with the length check in submit limits the code to six
		// digits.
		zxzh_et_phoneyzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
		zxzh_btn_sendphoneyzm=view.findViewById(R.id.zxzh_btn_sendphoneyzm);
		zxzh_btn_submit=view.findViewById(R.id.zxzh_btn_submit);
	}
	
	private void addFragmentListerner() {
		myindex_ewm_iv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
		zxzh_btn_sendphoneyzm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendyzm();
			}
		});
		zxzh_btn_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
	}
	
	/**
	 * 发送验证码
	 */
	private void sendyzm() {
		// A NETWORK_STATUS of "1" is taken as no network; it is checked before the flag, so an
		// offline tap does not lock the button.
		if (AppCache.NETWORK_STATUS.equals("1")) {
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sendphoneyzmflag)
			return;
		// Set before the request so a second tap during the round trip is ignored.
		sendphoneyzmflag = true;
		zxzh_btn_sendphoneyzm.setText("发送中..");
		Map<String, String> map=AppCache.getSessionMap();
		// The session fields from AppCache plus the operation id form the POST body.
		map.put("optid","SENDZXYZM");//发送验证码
		OkhttpUtil.okHttpPost(AppCache.ZSF_URL, map, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {
				// Releases the lock and restores the label so the user can send again.
				sendphoneyzmflag = false;
				zxzh_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
				Toast.makeText(context, "发送失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				Map<String, String> map=CjUtil.toObject(response, Map.class);
				if (map.containsKey("VFLAG")) {
					String VFLAG=map.get("VFLAG");
					if (VFLAG.equals("0")) {
						// Starts the countdown; the handler shows the first second one second from
						// now.
						sendphoneyzmindex = 300;
						sendphoneyzmhandler.sendEmptyMessageDelayed(1, 1000);
					}else if (VFLAG.equals("1")) {
						sendphoneyzmflag = false;
						zxzh_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
						Toast.makeText(context, "发送验证码失败,请稍后在试", Toast.LENGTH_SHORT).show();
					}
				}else {
					sendphoneyzmflag = false;
					zxzh_btn_sendphoneyzm.setText(R.string.login_btn_sendphoneyzm);
					Toast.makeText(context, "发送验证码失败,服务错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 注销提交中标记
	 */
	private boolean submitflag=false;
	/**
	 * Validates in order: empty code, length other than 6, no pending code (countdown at 0), no
	 * network. Each rejection clears submitflag so the button works again.
	 */
	private void submit() {
		if (submitflag)
			return;
		// Set before validation so rapid taps cannot start two posts; every early return below
		// resets it.
		submitflag = true;
		String yzm=zxzh_et_phoneyzm.getText().toString();
		if (TextUtils.isEmpty(yzm)) {
			Toast.makeText(context, "请输入注销验证码", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(zxzh_et_phoneyzm);
			submitflag = false;
			return;
		}
		if (zxzh_et_phoneyzm.length()!=6) {
			Toast.makeText(context, "验证码长度不匹配", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(zxzh_et_phoneyzm);
			submitflag = false;
			return;
		}
		// Once the countdown has run out, a typed code is also rejected here and the user is asked
		// to send a new one.
		if (sendphoneyzmindex==0) {
			Toast.makeText(context, "请点击发送按钮发送注销验证码", Toast.LENGTH_SHORT).show();
			submitflag = false;
			return;
		}
		if (AppCache.NETWORK_STATUS.equals("1")) {
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			submitflag = false;
			return;
		}
		zxzh_btn_submit.setText("注销校验中校验....");
		Map<String, String> map=AppCache.getSessionMap();
		map.put("optid","ZXSFZHINFO");//提交注销
		map.put("yzm", yzm);//注销验证码
		OkhttpUtil.okHttpPost(AppCache.ZSF_URL, map, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {
				submitflag = false;
				zxzh_btn_submit.setText(R.string.upsurebtn);
				Toast.makeText(context, "校验失败，服务异常，请稍后在试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response) {
				// VFLAG "1" to "4" are failure codes, each unlocking the button with its own
				// message; a response without VFLAG counts as a server error.
				Map<String, String> map=CjUtil.toObject(response, Map.class);
				if (map.containsKey("VFLAG")) {
					String VFLAG=map.get("VFLAG");
					// On success submitflag is left true, so no second submit is possible while the
					// activity handles the cancellation.
					if (VFLAG.equals("0")) {//注销短信验证码校验成功
						((IndexActivity)context).zxzh();
					}else if (VFLAG.equals("1")) {
						submitflag = false;
						zxzh_btn_submit.setText(R.string.upsurebtn);
						Toast.makeText(context, "身份账号注销业务过期或不存在", Toast.LENGTH_SHORT).show();
					}else if (VFLAG.equals("2")) {
						submitflag = false;
						zxzh_btn_submit.setText(R.string.upsurebtn);
						Toast.makeText(context, "注销验证码校验失败", Toast.LENGTH_SHORT).show();
					}else if (VFLAG.equals("3")) {
						submitflag = false;
						zxzh_btn_submit.setText(R.string.upsurebtn);
						Toast.makeText(context, "身份明细信息注销失败", Toast.LENGTH_SHORT).show();
					}else if (VFLAG.equals("4")) {
						submitflag = false;
						zxzh_btn_submit.setText(R.string.upsurebtn);
						Toast.makeText(context, "总身份信息注销失败", Toast.LENGTH_SHORT).show();
					}
				}else {
					submitflag = false;
					zxzh_btn_submit.setText(R.string.upsurebtn);
					Toast.makeText(context, "校验失败,服务错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	private void back(){
		// Returns to the fragment with id an_myindex through the fragment host.
		facall.openFragment(getFragmenttype(),getFragmentid(), "1", "an_myindex", null, "2");
	}
	
	//此界面的返回响应
	public boolean keyback(int keyCode, KeyEvent event) {
		// Only the BACK key-down is consumed here; other keys and the key-up fall through to
		// BaseFragment.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.keyback(keyCode, event);
	}

	
	//释放资源
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the handler stops updating the button after the fragment is
		// destroyed.
		sendphoneyzmhandler.removeMessages(1);
	}

	@Override
	public String getFragmentid() {
		return "an_zxzh";
	}

	@Override
	public String getFragmenttype() {
		return "1";
	}
	
}
