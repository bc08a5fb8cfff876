/*
 * Runs a two-step registration inside one activity, with RegisterOne and RegisterTwo as fragments
 * in register_fl_content. initFragment reuses any fragments the FragmentManager restored on
 * recreation. switchFragment hides the current fragment and adds or shows the next one with a
 * slide, and records it in mBaseFragment. A back press goes to the current fragment first and
 * otherwise returns to LoginActivity.
 */
package com.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.register.RegisterOne;
import com.jc.activity.fragment.register.RegisterTwo;

/**
 * @apiNote 正式注册
 */
public class RegisterActivity extends BaseActivity {
    /**
     * The fragment now shown; onKeyDown asks it to handle keys first, so it is set in onCreate
     * before any key can arrive.
     */
    private BaseFragment mBaseFragment;
    public static final int ForwardLeft = 1;
    public static final int ForwardRight = 2;
    private RegisterOne rgone;
    private RegisterTwo rgtwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        networkinit();
        initFragment();
        // A null "from" and direction 0 mean the first fragment is added with no hide and no
        // animation; when recreated, the restored step is shown again instead.
        switchFragment(null, rgtwo.isAdded() ? rgtwo : rgone, 0);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // New instances are the default; any fragments restored by the manager replace them in the
        // loop below.
        rgone = new RegisterOne();
        rgtwo = new RegisterTwo();
        // 重建时FragmentManager已恢复原有的Fragment，取回它们而不再添加新的
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterOne) {
                rgone = (RegisterOne) f;
            } else if (f instanceof RegisterTwo) {
                rgtwo = (RegisterTwo) f;
            }
        }
    }

    /**
     * ForwardLeft or ForwardRight picks the slide, and any other direction such as 0 gives none;
     * passing the same fragment as from and to changes nothing. No back-stack entry is added, so
     * back presses are handled in onKeyDown.
     */
    private void switchFragment(BaseFragment from, BaseFragment to, int direction) {
        if (from != to) {
            this.mBaseFragment = to;
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            if (direction == ForwardLeft) {
                fragmentforwordleft(ft);
            } else if (direction == ForwardRight) {
                fragmentforwordright(ft);
            }
            if (from != null) {
                ft.hide(from);
            }
            // 判断是否添加
            if (!to.isAdded()) {
                if (to != null) {
                    ft.add(R.id.register_fl_content, to).commit();
                }
            } else {
                if (to != null) {
                    ft.show(to).commit();
                }
            }

        }

    }

    public void toRegisterTwo() {
        switchFragment(rgone, rgtwo, ForwardLeft);
    }

    /**
     * ForwardLeft brings the login screen in from the right; any other flag brings it in from the
     * left.
     */
    public void backtoLoginActivity(int flag) {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
        if (flag == ForwardLeft) {
            activityforwordleft();
        } else {
            activityforwordright();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A fragment that returns true has consumed the key, and the activity does nothing more
        // with it.
        if(mBaseFragment.keyback(keyCode, event)){
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            backtoLoginActivity(ForwardRight);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
