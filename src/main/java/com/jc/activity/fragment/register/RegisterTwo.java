/*
 * Final register screen. It inflates a layout with one button and sends the user back to the login
 * activity with a left transition when the button is tapped, the back key is pressed or the user
 * swipes left. Its root layout uses the fragment itself as touch listener and has a click listener
 * that does nothing.
 */
package com.jc.activity.fragment.register;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jc.activity.R;
import com.jc.activity.RegisterActivity;
import com.jc.activity.fragment.BaseFragment;

public class RegisterTwo extends BaseFragment {

	private LinearLayout register_two_ll;
	private Button register_btn_two;
	@Override
	protected View initView() {
		View view = View.inflate(context, R.layout.register_fragment_two, null);
		initFragmentview(view);
		addlisterner();
		return view;
	}
	
	private void initFragmentview(View view) {
		register_two_ll = view.findViewById(R.id.register_two_ll);	
		register_btn_two = view.findViewById(R.id.register_btn_two);
	}

	private void addlisterner() {
		register_two_ll.setOnTouchListener(this);
		register_two_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 排除点击空白处
				
			}
		});		
		register_btn_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//返回登录页面
				((RegisterActivity)context).backtoLoginActivity(RegisterActivity.ForwardLeft);
			}
		});
	}
	//处理返回键
	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN of the back key acts, so one press navigates once. True consumes the
		// key, and any other key gets false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			((RegisterActivity)context).backtoLoginActivity(RegisterActivity.ForwardLeft);
			return true;
		}
		return false;
	}
	//滑动监听向左滑动事件处理
	@Override
	protected boolean signleft(int id) {	
		((RegisterActivity)context).backtoLoginActivity(RegisterActivity.ForwardLeft);
		return true;
	}
	@Override
	public String getFragmentid() {
		// Fixed id for this screen; getFragmenttype gives no type.
		return "registertwo";
	}
	@Override
	public String getFragmenttype() {
		return null;
	}
}
