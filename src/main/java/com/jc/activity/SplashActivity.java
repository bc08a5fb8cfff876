/*
 * Launch screen that puts a one-time agreement dialog in front of the app. The FIRST_START flag in
 * the NB_FIRST_START preferences, true by default, picks the path. When it is set, a
 * non-cancelable dialog offers links to the user and privacy agreements; accepting clears the flag
 * and opens MainActivity, while declining just finishes. When the flag is cleared, the layout is
 * shown for two seconds before MainActivity opens. The back key is swallowed on both paths.
 */
package com.jc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * @apiNote 启动页
 */
public class SplashActivity  extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }

    public void isFirstStart(){
        SharedPreferences preferences = getSharedPreferences("NB_FIRST_START",MODE_PRIVATE);
        // Because the default is true, a fresh install, or an install whose app data was cleared,
        // takes the dialog path.
        Boolean isFirstStart = preferences.getBoolean("FIRST_START",true);

        if (isFirstStart){
            //应用程序第一次启动或卸载后重装，则执行里面的代码

            AlertDialog.Builder builder = new AlertDialog.Builder(this);//创建AlertDialog.Builder
            final LayoutInflater inflater = LayoutInflater.from(this); //获取LayoutInflater
            View view = inflater.inflate(R.layout.dialog_privacy_show,null);//引入自定义布局
            builder.setView(view); //通过AlertDialog.Builder对象设置View
            builder.setCancelable(false);//设置对话框不可取消
            builder.create();//创建AlertDialog对象
            AlertDialog dialog = builder.show(); //显示对话框
            dialog.getWindow().getDecorView().setBackground(null);//去掉对话框背景，使其透明

            TextView tvOk = view.findViewById(R.id.but_ok);//引入布局中控件
            TextView tvReturn = view.findViewById(R.id.but_return);//引入布局中控件

            TextView yonghu = view.findViewById(R.id.YongHu);
            yonghu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            yonghu.getPaint().setAntiAlias(true);

            TextView yinsi = view.findViewById(R.id.YinSi);
            yinsi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            yinsi.getPaint().setAntiAlias(true);

            tvOk.setOnClickListener( v-> {
                //将isFirstStart的值改为false，再次登录的时候不执行此功能
                preferences.edit().putBoolean("FIRST_START",false).apply();
                dialog.dismiss();
                // dialog关掉后，进入主页
                startActivity(new Intent (this, MainActivity.class));
                finish();
            });

            // Declining leaves FIRST_START true, so the dialog appears again on the next launch.
            tvReturn.setOnClickListener( v-> {
                dialog.dismiss();
                finish();
            });

            yonghu.setOnClickListener(v -> {
                System.out.println("点击了用户协议");
                // The agreement screens open on top of this activity without finishing it, so
                // coming back from them returns to the dialog.
                startActivity(new Intent (this, ProtocolActivity.class));
            });
            yinsi.setOnClickListener(v -> {
                System.out.println("点击了隐私协议");
                startActivity(new Intent (this, PrivacyActivity.class));
            });

        }else {
            // activity_main stays on screen while the two-second delay runs.
            setContentView(R.layout.activity_main);
            //将isFirstStart的值改为false，再次登录的时候不执行此功能
            preferences.edit().putBoolean("FIRST_START",false).apply();
            // 延迟2s进入主页
            new Handler().postDelayed(()->{
                startActivity(new Intent (this, MainActivity.class));
                finish();
            },2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the back key cannot skip the dialog or the delay; only the
        // dialog buttons end this screen early.
        if(keyCode==KeyEvent.KEYCODE_BACK)
            return  true;
        return super.onKeyDown(keyCode, event);
    }
}
