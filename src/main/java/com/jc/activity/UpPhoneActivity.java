/*
 * Runs a three-step phone-number change inside one container, switching between steps by hiding
 * the old fragment and adding or showing the new one. onCreate creates all three step fragments up
 * front and shows step one without animation. The steps move forward and back through the public
 * toUpPhone methods. mBaseFragment tracks the visible step so the back key is offered to it first,
 * and if it declines, the activity returns to login.
 */
package com.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.upphone.UpPhoneOne;
import com.jc.activity.fragment.upphone.UpPhoneThree;
import com.jc.activity.fragment.upphone.UpPhoneTwo;

/**
 * 修改手机号
 *
 */
public class UpPhoneActivity extends BaseActivity {
	private	UpPhoneOne upphoneone;
	private	UpPhoneTwo upphonetwo;
	private	UpPhoneThree upphonethree;
	private BaseFragment mBaseFragment;
	
	/**
	 * Direction codes for switchFragment and backtoLoginActivity; in switchFragment any other
	 * value, such as the 0 used for the first display, applies no transition.
	 */
	public static int ForwardLeft=1;
	public static int ForwardRight=2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upphone);
		networkinit();
		initFragment();
		// 首次显示不使用切换动画
		switchFragment(null, upphoneone, 0); 
	}
	 /** 
     * 初始化fragment
     */
    private void initFragment() {
    	upphoneone = new UpPhoneOne();
        upphonetwo = new UpPhoneTwo();
        upphonethree = new UpPhoneThree();
    }
    
    /** 
     * 把旧fragment隐藏,添加并显示新fragment 
     */  
    private void switchFragment(BaseFragment from, BaseFragment to, int direction) {
        // Switching to the fragment already given as the source does nothing; the first call
        // passes null and step one, so it goes through.
        if (from == to) {  
            return;
        }
        // Recorded before the transaction so onKeyDown offers keys to the new step.
        mBaseFragment=to;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(direction==ForwardLeft){
            fragmentforwordleft(ft);
        }else if(direction==ForwardRight){
            fragmentforwordright(ft);
        }
        if (from != null) {
            ft.hide(from);  
        }
        // The first switch adds the fragment; later switches only show it, which keeps its state
        // because it was hidden and not removed (step two starts a fresh try when shown again).
        if (!to.isAdded()) {
            if (to != null) {
                ft.add(R.id.upphone_fl_content, to).commit();
            }
        } else {
            if (to != null) {
                ft.show(to).commit();
            }
        }
        			
	}
    
    /**
     * 设置参数并切换到第二步
     */
    public void toUpPhoneTwo(String sjhm,String imageid,String yzm,String yuan_sjhm,String page_type){
    	// The values are handed to step two before it is displayed.
    	upphonetwo.setparam(sjhm, imageid, yzm, yuan_sjhm, page_type);
    	switchFragment(upphoneone,upphonetwo,ForwardLeft);
    }
    
    public void toUpPhoneOne(){
    	switchFragment(upphonetwo,upphoneone,ForwardRight);
    }
    public void toUpPhoneThree(){
    	// Hides step two, so this expects step two to be the one on screen.
    	switchFragment(upphonetwo,upphonethree,ForwardLeft);
    }
    
	/**
	 * 返回登录页面
	 */
	public void  backtoLoginActivity(int direction){
		startActivity(new Intent(UpPhoneActivity.this,LoginActivity.class));
		finish();
		if(direction==ForwardLeft){
			activityforwordleft();
		}else{
			activityforwordright();
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mBaseFragment is set by the switch in onCreate; the visible step sees the key first, and
		// true from it ends handling here.
		if(mBaseFragment.keyback(keyCode, event)){
    		return true;
    	}else{
    		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN){
    			backtoLoginActivity(ForwardRight);
    			return true;
    		}else{
    			return super.onKeyDown(keyCode, event);
    		}
    	}
    }


}
