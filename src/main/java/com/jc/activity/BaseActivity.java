/*
 * Shared base for the app's screens that watches connectivity and reacts to it. A subclass calls
 * networkinit after setContentView; that makes a tap on network_ll call NetUtil.resetnetwork,
 * registers a NetBroadcastReceiver whose changes arrive in onNetChange, and makes the status bar
 * transparent with the content fitting the system windows. Each onStart also feeds the current
 * NetUtil status into onNetChange, which turns the status string into a message for basehandler;
 * the handler then shows or hides network_ll and calls the checksession hook. The class also
 * offers slide transitions for activities and fragment transactions, plus hook methods with empty
 * defaults.
 */
package com.jc.activity;

import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.jc.network.NetBroadcastReceiver;
import com.jc.network.NetUtil;

public class BaseActivity extends FragmentActivity implements NetBroadcastReceiver.NetStatusMonitor{
    /**
     * First child of the window's content frame, looked up once by setFitSystemWindow and then
     * reused.
     */
    private View contentViewGroup;
    private ImageView tv_checkbtn_network;
    private LinearLayout network_ll;
    private NetBroadcastReceiver netBroadcastReceiver;
    /**
     * Must run after setContentView, because it looks up network_ll and the content child; called
     * earlier, those lookups return null and the next call on them throws.
     */
    protected void networkinit(){
        network_ll = findViewById(R.id.network_ll);
        network_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetUtil.resetnetwork(BaseActivity.this);
            }
        });
        registerNetWorkBroadcastReceiver();
        setStatusBarFullTransparent();
        setFitSystemWindow(true);
    }

    private void registerNetWorkBroadcastReceiver() {
        // The null check keeps repeated networkinit calls from registering a second receiver;
        // onDestroy sets the field back to null after unregistering it.
        if (netBroadcastReceiver == null) {
            netBroadcastReceiver = new NetBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netBroadcastReceiver, filter);
            // Points the receiver back at this activity so its status changes reach onNetChange.
            netBroadcastReceiver.setStatusMonitor(this);
        }
    }

    @Override
    public void onNetChange(String netStatus) {
        this.isNetConnect(netStatus);
    }

    /**
     * Maps the status string to a message code: "1" gives 99, "2" gives 100 and "3" gives 101,
     * while any other value sends nothing. The view change is posted through basehandler instead
     * of being applied here.
     */
    protected void isNetConnect(String netStatus){
        Message msg = new Message();
        if (netStatus == "1") {
            Log.e("TAG", "当前网络不可使用");
            msg.what = 99;
            basehandler.sendMessage(msg);
        }else if (netStatus == "2"){
            Log.e("TAG", "当前移动网络");
            msg.what = 100;
            basehandler.sendMessage(msg);
        } else if (netStatus == "3"){
            Log.e("TAG", "当前WIFI网络");
            msg.what = 101;
            basehandler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity's fields are set up, so it
     * is bound to the looper of the thread creating the activity and handles its messages there.
     * Code 99 shows network_ll; codes 100 and 101 hide it and call checksession.
     */
    private Handler basehandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    network_ll.setVisibility(View.VISIBLE);
                    break;
                case 100:
                    network_ll.setVisibility(View.GONE);
                    checksession();
                    break;
                case 101:
                    network_ll.setVisibility(View.GONE);
                    checksession();
                    break;
            }
        }
    };

    /**
     * Empty hook that basehandler calls for status "2" or "3"; a subclass must override this
     * no-argument form for anything to happen.
     */
    protected void checksession(){};

    @Override
    protected void onStart() {
        super.onStart();
        // Sends the current status down the same path the broadcasts use, so coming back to the
        // screen refreshes the banner and may call checksession again.
        onNetChange(NetUtil.getNetStatus(this));
    }

    /**
     * Activity开始运行的时候,会自动运行这里
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Activity停止的时候,会自动运行这里
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 销毁的时候,会自动运行这里
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard stops a subclass that never called networkinit from unregistering a receiver
        // that was never registered.
        if(netBroadcastReceiver!=null) {
            //取消广播注册
            unregisterReceiver(netBroadcastReceiver);
            netBroadcastReceiver = null;
        }
    }


    /**
     * overridePendingTransition only takes effect when called right after startActivity or finish,
     * which is why the callers invoke these helpers last.
     */
    protected void activityforwordleft() {
        overridePendingTransition(R.anim.activity_slide_in_form_right,
                R.anim.activity_slide_out_to_left);
    }

    protected void activityforwordright(){
        overridePendingTransition(R.anim.activity_slide_in_form_left,
                R.anim.activity_slide_out_to_right);
    }

    /**
     * The four animations are enter and exit for this transaction, then popEnter and popExit for
     * when it is popped from the back stack, so going back slides the opposite way.
     */
    protected void fragmentforwordleft(FragmentTransaction transaction){
        transaction
                .setCustomAnimations(
                        R.anim.activity_slide_in_form_right,
                        R.anim.activity_slide_out_to_left,
                        R.anim.activity_slide_in_form_left,
                        R.anim.activity_slide_out_to_right);
    }

    protected void fragmentforwordright(FragmentTransaction transaction){
        transaction
                .setCustomAnimations(
                        R.anim.activity_slide_in_form_left,
                        R.anim.activity_slide_out_to_right,
                        R.anim.activity_slide_in_form_right,
                        R.anim.activity_slide_out_to_left);
    }

    /**
     * Hook whose default returns false; like openfile01 and openfile02, it does nothing in this
     * class.
     */
    public boolean exeFrameLayout(){
        return false;
    };

    public void openfile01(){

    };

    public boolean openfile02(WebChromeClient.FileChooserParams fileChooserParams){
        return false;
    };

    private void setStatusBarFullTransparent() {
        // On API 21 and up, the translucent flag is cleared and the layout flags let content draw
        // under the status bar, whose background the window then draws in transparent; on API 19
        // and 20, only the translucent flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            Window window = getWindow();
            //添加Flag把状态栏设为可绘制模式
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(   View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setHalfTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Child 0 of the android.R.id.content frame is the root of the layout passed to
     * setContentView; passing true makes that view pad itself for the system bars drawn over it.
     */
    private void setFitSystemWindow(boolean fitSystemWindow) {
        if (contentViewGroup == null) {
            contentViewGroup = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        contentViewGroup.setFitsSystemWindows(fitSystemWindow);
    }

}
