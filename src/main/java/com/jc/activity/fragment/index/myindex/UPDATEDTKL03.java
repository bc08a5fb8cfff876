/*
 * Final confirmation screen of the dtkl change. It holds no state, and every exit calls back() to
 * open an_myindex: the back icon, the button, the hardware back key and the title-bar right
 * action.
 */
package com.jc.activity.fragment.index.myindex;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;

public class UPDATEDTKL03 extends BaseFragment {


    private LinearLayout myindex_updatedtkl03_ll;
    private ImageView myindex_updatedtkl03_iv_back;
    private Button myindex_updatedtkl03_btn_three;


    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_updatedtkl03, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        myindex_updatedtkl03_ll = view.findViewById(R.id.myindex_updatedtkl03_ll);
        myindex_updatedtkl03_iv_back = view.findViewById(R.id.myindex_updatedtkl03_iv_back);
        myindex_updatedtkl03_btn_three = view.findViewById(R.id.myindex_updatedtkl03_btn_three);

    }


    private void addFragmentListerner() {
        // The layout gets the fragment's touch listener and an empty click listener, so taps on
        // the background do nothing.
        myindex_updatedtkl03_ll.setOnTouchListener(this);
        myindex_updatedtkl03_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        myindex_updatedtkl03_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();

            }
        });
        myindex_updatedtkl03_btn_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

    }


    /**
     * Navigation happens at once, with no confirmation dialog and no pending check.
     */
    private void back() {
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_myindex", null, "2");

    }


    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled here; returning true stops any further
        // handling of that event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.keyback(keyCode, event);
    }

    @Override
    public String getFragmentid() {
        return "an_usersetupdatedtkl03";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }


    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }
}
