/*
 * Shows a terms page loaded from the server in a WebView and sends the user back to the login
 * screen on the back button, the hardware back key or a rightward swipe. onCreate sets the layout,
 * then initview configures the WebView and posts the page request, then addlisterner wires the
 * views. A single touch handler serves both the layout and the WebView. It stores the press point
 * in shared fields and compares it with the release point to pick a swipe direction, and only the
 * right swipe acts.
 */
package com.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jc.app.AppCache;
import com.jc.self.CjWebView;
import com.jc.util.CjUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户条款的Activity
 *
 */
public class USERTKActivity  extends  BaseActivity implements View.OnTouchListener{
	/**界面的下拉布局*/
	private LinearLayout user_ll ;
	/**返回按钮*/
	private ImageView user_iv_back;
	/**页面展示的webview*/
	private CjWebView user_sjpage_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initview, because findViewById returns null while no
		// content view exists.
		setContentView(R.layout.activity_usertk);
		networkinit();
		initview();
		addlisterner();
	}


	/**
	 * 定义界面的各个控件对象和控件在界面上的位置
	 */
	private void initview() {
		user_ll = findViewById(R.id.user_ll);
		user_iv_back = findViewById(R.id.user_iv_back);
		user_sjpage_webview = findViewById(R.id.user_sjpage_webview);

		user_sjpage_webview.setActivity(this);
		//配置webview的相关属性
		WebSettings ws=user_sjpage_webview.getSettings();
		saveData(ws);
		newWin(ws);

		//加载条款页面
		Map<String,String>  map = new HashMap<String,String>();
		// The page is requested by POST, with a body that CjUtil builds from this one-entry map.
		map.put("FROMACTIVITY", "login");
		try {
			user_sjpage_webview.postUrl(AppCache.HTTPURLQZ + "/ystkindex", CjUtil.getwebviewpostparamstr(map).getBytes());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 定义界面的各个事件
	 */
	private void addlisterner() {
		user_ll.setOnTouchListener(this);
		// Registering a click listener makes the layout clickable, so it consumes ACTION_DOWN and
		// keeps receiving the rest of the gesture, including the ACTION_UP that onTouch needs.
		user_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The WebView uses the same touch handler, and therefore the same start-point fields bx
		// and by, as the layout.
		user_sjpage_webview.setOnTouchListener(this);
		user_sjpage_webview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	
		user_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backtoLoginActivity();
			}
		});
	}

	/**
	 * 返回登录页面
	 */
	public void  backtoLoginActivity(){
		startActivity(new Intent(USERTKActivity.this,LoginActivity.class));
		finish();
		activityforwordright();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press of the back key is handled; returning true consumes it so the default
		// back behaviour does not also run, and every other key falls through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){
			backtoLoginActivity();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Press coordinates in pixels, written on ACTION_DOWN and read on ACTION_UP; both views
	 * registered in addlisterner write to this same pair.
	 */
	private int bx = 0;
	private int by = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				bx = (int) event.getX();
				by = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int tx = (int) event.getX();
				int ty = (int) event.getY();
				int detx = Math.abs(tx - bx);
				int dety = Math.abs(ty - by);
				// The axis with more movement decides the direction, and a tie goes to the
				// vertical branch. Example: press at (100, 500), release at (350, 540) gives detx
				// 250 and dety 40, and 250 exceeds 200, so signright runs and the user goes back
				// to login. Moves of 200 pixels or less fall through and return false.
				if (detx > dety) {
					if (tx - bx > 200) {
						return signright(v.getId());
					}
					if (bx - tx > 200) {
						return signleft(v.getId());
					}
				} else {
					if (ty - by > 200) {
						return signdown(v.getId());
					}
					if (by - ty > 200) {
						return signup(v.getId());
					}
				}
				break;
		}
		return false;
	}

	protected boolean signleft(int id) {
		return false;
	}
	/**
	 * The only direction that acts; returning true reports the gesture as consumed.
	 */
	protected boolean signright(int id) {
		backtoLoginActivity();
		return true;
	}
	protected boolean signup(int id) {
		return false;
	}

	protected boolean signdown(int id) {
		return false;
	}

	/**
	 *保存数据
	 * @param ws
	 */
	private void saveData(WebSettings ws) {
		ws.setJavaScriptEnabled(true);
		// 开启DOM storage API 功能
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		// LOAD_DEFAULT uses cached content while it is still valid and otherwise loads from the
		// network.
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	/**
	 * 新窗口打开
	 * @param ws
	 */
	private void newWin(WebSettings ws) {
		// 设置允许JS弹窗
		ws.setSupportMultipleWindows(false);
		// Together with the line above, scripts may open windows without a user gesture, but with
		// multiple-window support off such a request loads in this same WebView instead of a new
		// one.
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
	}
}
