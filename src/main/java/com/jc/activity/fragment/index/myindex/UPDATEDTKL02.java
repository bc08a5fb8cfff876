/*
 * Collects a new dtkl value plus two SMS codes, one for the account phone and one for a friend's
 * phone, and posts them to AppCache.SF_URL with optid UPSFDTKL. showview fills the form from
 * parammap and is rerun by refresh and reloadpage, so it must run before submit to set yzsystemid.
 * submit checks the three fields and sets submitflag. The response callback then either caches the
 * returned EDTKL and opens an_usersetupdatedtkl03, or clears submitflag and restores the button.
 * The back icon, the back key and the title-bar action all go through back(), which refuses to
 * leave while a request is pending and otherwise asks for confirmation before returning to
 * an_myindex.
 */
package com.jc.activity.fragment.index.myindex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.util.CjUtil;
import com.jc.util.EditType;

import java.util.Map;

import okhttp3.Call;

public class UPDATEDTKL02 extends BaseFragment {


    private LinearLayout myindex_updatedtkl02_ll;
    private ImageView myindex_updatedtkl02_iv_back;
    private TextView myindex_updatedtkl02_btn_sure;
    private EditText myindex_updatedtkl02_et_phoneyzm;
    private EditText myindex_updatedtkl02_et_hyphoneyzm;
    private EditText myindex_updatedtkl02_et_dtkl;

    /**
     * Verification session id read from parammap in showview and sent as YZSYSTEMID; it stays
     * empty until showview has run.
     */
    String yzsystemid="";


    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_updatedtkl02, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        myindex_updatedtkl02_ll = view.findViewById(R.id.myindex_updatedtkl02_ll);
        myindex_updatedtkl02_iv_back = view.findViewById(R.id.myindex_updatedtkl02_iv_back);
        myindex_updatedtkl02_et_dtkl = view.findViewById(R.id.myindex_updatedtkl02_et_dtkl);
        myindex_updatedtkl02_et_phoneyzm = view.findViewById(R.id.myindex_updatedtkl02_et_phoneyzm);
        myindex_updatedtkl02_et_hyphoneyzm = view.findViewById(R.id.myindex_updatedtkl02_et_hyphoneyzm);
        myindex_updatedtkl02_btn_sure = view.findViewById(R.id.myindex_updatedtkl02_btn_sure);

        // Both code fields bring up a phone keypad and accept only the digits 0 to 9.
        myindex_updatedtkl02_et_phoneyzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
        myindex_updatedtkl02_et_hyphoneyzm.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));

        showview();
    }


    private void addFragmentListerner() {
        myindex_updatedtkl02_ll.setOnTouchListener(this);
        myindex_updatedtkl02_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        myindex_updatedtkl02_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        myindex_updatedtkl02_btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();

            }
        });

    }


    /**
     * Resets the form to its initial state. It clears all three inputs and also clears submitflag,
     * so reaching it through refresh or reloadpage while a request is pending enables submit
     * again.
     */
    private void showview() {
        myindex_updatedtkl02_et_dtkl.setText("");
        myindex_updatedtkl02_et_phoneyzm.setText("");
        myindex_updatedtkl02_et_hyphoneyzm.setText("");
        // Requires parammap to hold a non-null hyphone of at least three characters, otherwise
        // substring throws. The hint keeps only the first and last three characters, so abcdefgh
        // becomes abc***fgh.
        String hyphone=parammap.get("hyphone");
        myindex_updatedtkl02_et_hyphoneyzm.setHint("输入"+hyphone.substring(0,3)+"***"+hyphone.substring(hyphone.length()-3,hyphone.length())+"的验证码");
        myindex_updatedtkl02_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
        CjUtil.setEditTextFocus(myindex_updatedtkl02_et_dtkl);
        submitflag=false;

        yzsystemid=parammap.get("yzsystemid");
    }


    /**
     * True from the moment a request is sent until the callback decides it did not succeed. It
     * blocks duplicate posts in submit and blocks leaving the page in back. A VFLAG of 0 leaves it
     * set because the page navigates away.
     */
    boolean submitflag=false;//是否在验证提交中

    private void submit(){
        // A NETWORK_STATUS of "1" stops the submit before any field check, with a toast asking for
        // network settings.
        if (AppCache.NETWORK_STATUS.equals("1")){
            Toast.makeText(context,"该功能需要网络支持，请设置网络",Toast.LENGTH_SHORT).show();
            return;
        }


        // Fields are checked in screen order, and the first empty one gets a toast and focus, so
        // only one problem is reported per tap.
        String dtkl=myindex_updatedtkl02_et_dtkl.getText().toString();
        if (TextUtils.isEmpty(dtkl)){
            Toast.makeText(context,"请输入身份口令",Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(myindex_updatedtkl02_et_dtkl);
            return;
        }
        String phoneyzm=myindex_updatedtkl02_et_phoneyzm.getText().toString();
        if (TextUtils.isEmpty(phoneyzm)){
            Toast.makeText(context,"请输入账号手机验证码",Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(myindex_updatedtkl02_et_phoneyzm);
            return;
        }
        String hyphoneyzm=myindex_updatedtkl02_et_hyphoneyzm.getText().toString();
        if (TextUtils.isEmpty(hyphoneyzm)){
            Toast.makeText(context,"请输入好友手机验证码",Toast.LENGTH_SHORT).show();
            CjUtil.setEditTextFocus(myindex_updatedtkl02_et_hyphoneyzm);
            return;
        }
        // The field checks run before this guard, so a tap while a request is pending can still
        // show empty-field toasts but never sends a second request.
        if (submitflag)return;
        submitflag=true;//提交中

        myindex_updatedtkl02_btn_sure.setText("正在提交校验中..");

        // Request parameters are added on top of the map returned by AppCache.getSessionMap().
        Map<String,String> sparammap= AppCache.getSessionMap();
        sparammap.put("optid","UPSFDTKL");
        sparammap.put("YZSYSTEMID",yzsystemid);
        sparammap.put("YZM",phoneyzm);
        sparammap.put("HYYZM",hyphoneyzm);
        sparammap.put("DTKL",dtkl);

        OkhttpUtil.okHttpPost(AppCache.SF_URL, sparammap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On transport failure the flag and the button text are restored so the user can
                // try again.
                submitflag=false;
                myindex_updatedtkl02_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
                Toast.makeText(context,"提交失败,请稍后在试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // The reply is parsed into a Map; a reply without VFLAG is treated as a service
                // error in the else branch.
                Map map=CjUtil.toObject(response,Map.class);

                if (map.containsKey("VFLAG")){

                    String vflag=(String) map.get("VFLAG");
                    // VFLAG 0 is success: the returned EDTKL is cached under userdtkl and the
                    // step-three fragment opens. The early return skips the reset below.
                    if (vflag.equals("0")) {
                        String edtkl = (String) map.get("EDTKL");
                        AppCache.addorupdateCjMapitem(new CjMapBean("userdtkl", edtkl, "2"));
                        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_usersetupdatedtkl03", null, "1");
                        return;
                    }else if (vflag.equals("1")){
                        Toast.makeText(context,"验证码业务过期,请重新提取",Toast.LENGTH_SHORT).show();
                    }else if (vflag.equals("2")){
                        Toast.makeText(context,"验证码错误,请重新提取",Toast.LENGTH_SHORT).show();

                    }
                    submitflag=false;
                    myindex_updatedtkl02_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
                }else {
                    submitflag=false;
                    myindex_updatedtkl02_btn_sure.setText(R.string.index_myindex_tv_dtkl_sure);
                    Toast.makeText(context,"提交失败,服务错误",Toast.LENGTH_SHORT).show();

                }
            }
        });

    }



    private void back() {

        // While a request is pending, no confirmation dialog is shown and the user stays on this
        // page.
        if (submitflag){
            Toast.makeText(context,"修改业务提交中,请稍等",Toast.LENGTH_SHORT).show();
            return;
        }

        // Confirming returns to an_myindex; cancelling only closes the dialog and keeps the
        // entered values.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("系统提示")
                .setMessage("是否放弃修改身份口令?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_myindex", null, "2");
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }


    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed and routed through back(); other key events
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.keyback(keyCode, event);
    }

    @Override
    public String getFragmentid() {
        return "an_usersetupdatedtkl02";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }


    @Override
    public void refresh() {
        showview();
    }

    @Override
    public void reloadpage() {
        showview();
    }

    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }
}
