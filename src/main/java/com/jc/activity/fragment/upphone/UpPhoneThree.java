/*
 * Last step of the phone change. It shows a single button and returns to the login activity with a
 * left transition when that button is tapped, the back key is pressed or the user swipes left. The
 * root layout's click listener does nothing, and its touch listener is the fragment itself.
 */
package com.jc.activity.fragment.upphone;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jc.activity.R;
import com.jc.activity.UpPhoneActivity;
import com.jc.activity.fragment.BaseFragment;

public class UpPhoneThree extends BaseFragment {
	private LinearLayout upphone_three_ll;
	private Button upphone_btn_three;

	@Override
	protected View initView() {
		View view = View.inflate(context, R.layout.uphone_fragment_three, null);
		initFragmentview(view);
		addlisterner();
		return view;
	}
	
	private void initFragmentview(View view) {
		upphone_three_ll = view.findViewById(R.id.upphone_three_ll);		
		upphone_btn_three = view.findViewById(R.id.upphone_btn_three);
	}

	private void addlisterner() {
		upphone_three_ll.setOnTouchListener(this);// 为了滑动
		upphone_three_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 排除点击空白处
				
			}
		});
		upphone_btn_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击返回登陆页面
				((UpPhoneActivity)context).backtoLoginActivity(UpPhoneActivity.ForwardLeft);
			}
		});
	}
	
	//处理返回键
	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		// Only ACTION_DOWN of the back key acts, so one press navigates once. True consumes the
		// key, and any other key gets false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//点击实体键
			((UpPhoneActivity)context).backtoLoginActivity(UpPhoneActivity.ForwardLeft);
			return true;
		}
		
		return false;
	}
	//滑动监听向左滑动事件处理
	@Override
	protected boolean signleft(int id) {
		((UpPhoneActivity)context).backtoLoginActivity(UpPhoneActivity.ForwardLeft);
		return true;
	}

	@Override
	public String getFragmentid() {
		// Fixed id for this step; getFragmenttype gives no type.
		return "upphonethree";
	}
	@Override
	public String getFragmenttype() {
		return null;
	}

}
