package com.jc.self;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jc.activity.BaseActivity;

/**
 * The content frame of the main screen: while the activity's exeFrameLayout() is true (the fast
 * merchant list is open) it keeps touches from its children.
 */
public class CJFrameLayout extends FrameLayout {
    /**
     * Without setActivity, both methods behave as a plain FrameLayout.
     */
    private BaseActivity activity;

    public CJFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes the rest of the gesture from the child that had it; Android sends
        // that child ACTION_CANCEL.
        if (activity != null && activity.exeFrameLayout()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity != null && activity.exeFrameLayout()) {
            // The event is consumed here, so it goes no further up to the parent.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
