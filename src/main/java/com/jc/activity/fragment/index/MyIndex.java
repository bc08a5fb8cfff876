package com.jc.activity.fragment.index;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.img.IMGUtil;
import com.jc.self.CustomRoundAngleImageView;

import java.util.Map;

/**
 * 我的：头像、昵称、手机号及设置入口
 */
public class MyIndex extends BaseFragment {

    private LinearLayout myindex_ll;
    private CustomRoundAngleImageView myindex_iv_logo;//头像
    private TextView myindex_tv_username;
    private TextView myindex_tv_phone;
    private LinearLayout myindex_ll_ewm;//我的二维码
    private LinearLayout myindex_ll_dtkl;//身份口令
    private LinearLayout myindex_ll_mainyy;//主应用
    private LinearLayout myindex_ll_sblist;//登录设备
    private LinearLayout myindex_ll_zjlist;//足迹
    private LinearLayout myindex_ll_zxzh;//注销账号
    private Button myindex_btn_exit;//退出登录
    private LinearLayout index_icon_sjindex;//首页
    private LinearLayout index_icon_msg;//消息
    private TextView index_sjmsg_num;
    private LinearLayout index_icon_txl;//通讯录
    private LinearLayout index_icon_my;//我的

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        myindex_ll = view.findViewById(R.id.myindex_ll);
        myindex_iv_logo = view.findViewById(R.id.myindex_iv_logo);
        myindex_tv_username = view.findViewById(R.id.myindex_tv_username);
        myindex_tv_phone = view.findViewById(R.id.myindex_tv_phone);
        myindex_ll_ewm = view.findViewById(R.id.myindex_ll_ewm);
        myindex_ll_dtkl = view.findViewById(R.id.myindex_ll_dtkl);
        myindex_ll_mainyy = view.findViewById(R.id.myindex_ll_mainyy);
        myindex_ll_sblist = view.findViewById(R.id.myindex_ll_sblist);
        myindex_ll_zjlist = view.findViewById(R.id.myindex_ll_zjlist);
        myindex_ll_zxzh = view.findViewById(R.id.myindex_ll_zxzh);
        myindex_btn_exit = view.findViewById(R.id.myindex_btn_exit);
        index_icon_sjindex = view.findViewById(R.id.index_icon_sjindex);
        index_icon_msg = view.findViewById(R.id.index_icon_msg);
        index_sjmsg_num = view.findViewById(R.id.index_sjmsg_num);
        index_icon_txl = view.findViewById(R.id.index_icon_txl);
        index_icon_my = view.findViewById(R.id.index_icon_my);

        // Touches on the page root go to this fragment's touch handling.
        myindex_ll.setOnTouchListener(this);

        // User info is shown first, then the message badge.
        showuserview();
        msgupdatenum();
    }

    /**
     * 显示头像、昵称、手机号
     */
    private void showuserview() {
        // getCjMapItem must return an item for each of these keys. Nothing here checks for null.
        // An empty logourl falls back to the default avatar.
        String logourl = AppCache.getCjMapItem("logourl").getVal();
        if (TextUtils.isEmpty(logourl)) {
            myindex_iv_logo.setImageResource(R.drawable.userlogo);
        } else {
            IMGUtil.getImgUtil().disPlay(myindex_iv_logo, logourl);
        }
        myindex_tv_username.setText(AppCache.getCjMapItem("username").getVal());
        myindex_tv_phone.setText(AppCache.getCjMapItem("userphone").getVal());
    }

    private void addFragmentListerner() {
        myindex_iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) context).updatelogo();
            }
        });
        myindex_ll_ewm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_userewm", null, "1");
            }
        });
        //未设置身份口令时进入设置，否则进入修改
        myindex_ll_dtkl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() means a value of only spaces counts as not set. A null value would throw
                // here.
                if (AppCache.getCjMapItem("userdtkl").getVal().trim().length() == 0) {
                    facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_usersetinitdtkl", null, "1");
                } else {
                    facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_usersetupdatedtkl01", null, "1");
                }
            }
        });
        myindex_ll_mainyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_usersetmainyy", null, "1");
            }
        });
        myindex_ll_sblist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_usersblist", null, "1");
            }
        });
        myindex_ll_zjlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_userzjlist", null, "1");
            }
        });
        myindex_ll_zxzh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_zxzh", null, "1");
            }
        });
        myindex_btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) context).userexitlogin();
            }
        });
        // index_icon_my gets no listener here, because this fragment is that tab.
        index_icon_sjindex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, null);
            }
        });
        index_icon_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_msglistindex", null, null);
            }
        });
        index_icon_txl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_txllistindex", null, null);
            }
        });
    }

    /**
     * 更新方法：1 消息数量
     */
    @Override
    public void updateFragmentView(String channelno, Map<String, String> data) {
        // Only channel "1" is handled. Other channels are ignored, and the user info is left as it
        // is.
        if (channelno.equals("1")) {
            msgupdatenum();
        }
    }

    /**
     * 头像修改后或再次显示时刷新
     */
    @Override
    public void refresh() {
        // Reloads only the avatar, name and phone. The badge is refreshed through channel "1".
        showuserview();
    }

    /**
     * 消息更新数量
     */
    private void msgupdatenum() {
        SJIndex.setnum(index_sjmsg_num, AppCache.queryNoReadMsgCount());
    }

    /**
     * Only the right swipe is overridden here. It opens 通讯录 and passes "2" as the last argument.
     */
    @Override
    protected boolean signright(int id) {
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_txllistindex", null, "2");
        return true;
    }

    @Override
    public String getFragmentid() {
        return "an_myindex";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }
}
