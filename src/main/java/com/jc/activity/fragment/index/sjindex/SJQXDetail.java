/*
 * Shows one merchant's requested permissions and lets the user ignore the request, agree to it, or
 * remove permissions already granted. The values come from parammap: logo URL, app name, the
 * comma-separated code list in xyqxm, the optional yqsystemid, and sjopenid. showview builds the
 * four-row list from those codes and picks which buttons to show from the cached SJBean and
 * YQBean. Agree posts ADDUSERSJ to AppCache.SF_URL and may ask for a code in a dialog before
 * re-sending the same map; delete posts DELSFSJ; ignore only updates the local status. The reqflag
 * field is shared by all three actions, and each successful action ends by calling back().
 */
package com.jc.activity.fragment.index.sjindex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.sqllite.bean.YQBean;
import com.jc.util.CjUtil;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Fragment screen. initView inflates the layout, binds the views and then attaches listeners;
 * showview runs once while binding and again on every reloadpage so the buttons follow the current
 * cache.
 */
public class SJQXDetail extends BaseFragment {

    private ImageView sjindex_qxdetail_iv_back;
    private CustomRoundAngleImageView sjindex_qxdetail_iv_sjlogo;
    private TextView sjindex_qxdetail_iv_sjappmc;
    private ListView sjindex_qxdetail_qxlist;
    private LinearLayout sjindex_qxdetail_ll;
    private TextView sjindex_sjqxdetail_btn_ignore;//忽略
    /**
     * Divider container that is shown and hidden together with the ignore button; the agree and
     * delete containers below follow the same pairing.
     */
    private LinearLayout sjindex_sjqxdetail_btn_ignore_line;
    private TextView sjindex_sjqxdetail_btn_agree;//同意
    private LinearLayout sjindex_sjqxdetail_btn_agree_line;
    private TextView sjindex_sjqxdetail_btn_del;//删除
    private LinearLayout sjindex_sjqxdetail_btn_del_line;
    /**
     * Guard shared by ignore, agree and delete. It is set when an action starts and cleared when
     * the action ends, and a click that arrives while it is true is dropped. Any path that leaves
     * it true blocks all three actions until the fragment is rebuilt.
     */
    private boolean reqflag=false;
    @Override
    protected View initView() {
        View view = View.inflate(context,
                R.layout.index_fragment_sjindex_sjqxdetail, null);
        // Binding must come before the listeners, because the listeners are attached to the fields
        // that initFragmentView fills.
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        sjindex_qxdetail_iv_back=view.findViewById(R.id.sjindex_qxdetail_iv_back);
        sjindex_qxdetail_iv_sjlogo=view.findViewById(R.id.sjindex_qxdetail_iv_sjlogo);
        sjindex_qxdetail_iv_sjappmc=view.findViewById(R.id.sjindex_qxdetail_iv_sjappmc);
        sjindex_qxdetail_qxlist=view.findViewById(R.id.sjindex_qxdetail_qxlist);
        sjindex_sjqxdetail_btn_ignore=view.findViewById(R.id.sjindex_sjqxdetail_btn_ignore);
        sjindex_sjqxdetail_btn_ignore_line=view.findViewById(R.id.sjindex_sjqxdetail_btn_ignore_line);
        sjindex_sjqxdetail_btn_agree=view.findViewById(R.id.sjindex_sjqxdetail_btn_agree);
        sjindex_sjqxdetail_btn_agree_line=view.findViewById(R.id.sjindex_sjqxdetail_btn_agree_line);
        sjindex_sjqxdetail_btn_del = view.findViewById(R.id.sjindex_sjqxdetail_btn_del);
        sjindex_sjqxdetail_btn_del_line = view.findViewById(R.id.sjindex_sjqxdetail_btn_del_line);
        sjindex_qxdetail_ll=view.findViewById(R.id.sjindex_qxdetail_ll);
        // Passing the fragment as the listener requires the fragment to implement
        // View.OnTouchListener, so touches on the container and on the list reach the fragment's
        // own handler.
        sjindex_qxdetail_ll.setOnTouchListener(this);
        sjindex_qxdetail_qxlist.setOnTouchListener(this);
        // Called last because it writes to every view found above.
        showview();
    }

    private void showview() {
        // The bundled logo is used when the key is missing or its value is empty. Otherwise
        // IMGUtil loads the image from the URL.
        if(parammap.containsKey("sjlogourl")){
            if(TextUtils.isEmpty(parammap.get("sjlogourl"))){
                sjindex_qxdetail_iv_sjlogo.setImageResource(R.drawable.sjlogo);
            }else{
                IMGUtil.getImgUtil().disPlay(sjindex_qxdetail_iv_sjlogo,parammap.get("sjlogourl"));
            }
        }else{
            sjindex_qxdetail_iv_sjlogo.setImageResource(R.drawable.sjlogo);
        }
        sjindex_qxdetail_iv_sjappmc.setText( parammap.get("sjappmc"));
        // Comma-separated list of permission codes, for example "01,03". getqxlist calls split on
        // it, so it must not be null.
        String xyqxm = parammap.get("xyqxm");
        List<QXBean> list = getqxlist(xyqxm);
        // A new adapter is built on every showview call, so a reload rebuilds the rows from xyqxm.
        SJQXAdapter sjqxAdapter = new SJQXAdapter(context,list);
        sjindex_qxdetail_qxlist.setAdapter(sjqxAdapter);
        //是不显示忽略按钮
        if(parammap.containsKey("yqsystemid")){
            // The ignore button appears only when the key is present, a cached YQBean exists, and
            // its status is "1". Each of the other three branches hides the button along with its
            // divider.
            YQBean yqBean = AppCache.getYQBean(parammap.get("yqsystemid"));
            if(yqBean!=null){
                if("1".equals(yqBean.getYqzt())){
                    sjindex_sjqxdetail_btn_ignore.setVisibility(View.VISIBLE);
                    sjindex_sjqxdetail_btn_ignore_line.setVisibility(View.VISIBLE);
                }else{
                    sjindex_sjqxdetail_btn_ignore.setVisibility(View.GONE);
                    sjindex_sjqxdetail_btn_ignore_line.setVisibility(View.GONE);
                }
            }else{
                sjindex_sjqxdetail_btn_ignore.setVisibility(View.GONE);
                sjindex_sjqxdetail_btn_ignore_line.setVisibility(View.GONE);
            }
        }else{
            sjindex_sjqxdetail_btn_ignore.setVisibility(View.GONE);
            sjindex_sjqxdetail_btn_ignore_line.setVisibility(View.GONE);
        }

        // With no cached SJBean, the else branch shows agree and hides delete. In that case delete
        // can never be reached, which canclesjqx relies on.
        SJBean sjBean = AppCache.getsjbean(parammap.get("sjopenid"));
        if(sjBean!=null){
            //判断权限,存在既已同意,不存在需要同意
            if(IndexUtil.qxsfyz(sjBean,xyqxm)){
                sjindex_sjqxdetail_btn_agree.setVisibility(View.GONE);
                sjindex_sjqxdetail_btn_agree_line.setVisibility(View.GONE);
                if(parammap.containsKey("yqsystemid")){
                    sjindex_sjqxdetail_btn_ignore.setVisibility(View.GONE);
                    sjindex_sjqxdetail_btn_ignore_line.setVisibility(View.GONE);
                }
                sjindex_sjqxdetail_btn_del.setVisibility(View.VISIBLE);
                sjindex_sjqxdetail_btn_del_line.setVisibility(View.VISIBLE);
                if(parammap.containsKey("yqsystemid")){
                    // A request still at status "1" whose permissions are already held is marked
                    // "3" on the spot. Later showview calls find it at "3" and skip this write.
                    YQBean yqBean = AppCache.getYQBean(parammap.get("yqsystemid"));
                    if(yqBean!=null){
                        if("1".equals(yqBean.getYqzt())) {
                            String yqsystemid = parammap.get("yqsystemid");
                            //标记被忽略
                            AppCache.updateYQZT(context, yqsystemid, "3");
                        }
                    }
                }
            }else{
                // Permissions not yet covered: agree is shown and delete is hidden. The ignore
                // button keeps whatever visibility the earlier block chose.
                sjindex_sjqxdetail_btn_agree.setVisibility(View.VISIBLE);//同意按钮可以点击
                sjindex_sjqxdetail_btn_agree_line.setVisibility(View.VISIBLE);
                sjindex_sjqxdetail_btn_del.setVisibility(View.GONE);
                sjindex_sjqxdetail_btn_del_line.setVisibility(View.GONE);
            }
        }else{
            sjindex_sjqxdetail_btn_agree.setVisibility(View.VISIBLE);//同意按钮可以点击
            sjindex_sjqxdetail_btn_agree_line.setVisibility(View.VISIBLE);
            sjindex_sjqxdetail_btn_del.setVisibility(View.GONE);
            sjindex_sjqxdetail_btn_del_line.setVisibility(View.GONE);
        }
    }

    private void addFragmentListerner() {
        // The empty listener makes the container clickable, so taps on its blank areas are
        // consumed here.
        sjindex_qxdetail_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //退出
        sjindex_qxdetail_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same exit path as the hardware back key and the title-bar right action.
               back();
            }
        });
        sjindex_sjqxdetail_btn_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ignore work is local and synchronous. The flag and the temporary label are
                // therefore set and restored within this one click.
                if(reqflag){
                    return;
                }
                reqflag = true;
                sjindex_sjqxdetail_btn_ignore.setText("忽略请求中....");
             //把状态变成已经忽略状态.
                String yqsystemid = parammap.get("yqsystemid");
                // The status is written as "3" without checking its current value. The button is
                // only visible when the status was "1", however.
                AppCache.updateYQZT(context,yqsystemid,"3");
                sjindex_sjqxdetail_btn_ignore.setText(R.string.sjindex_sjqxdetail_btn_ignore);
                reqflag = false;
                back();
            }
        });
        //同意权限后,获取商家列表,已经更新YQ状态
        sjindex_sjqxdetail_btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reqflag){
                    return;
                }
                reqflag = true;
                sjindex_sjqxdetail_btn_agree.setText("同意请求中....");
                // Missing cache entries leave username and logourl as empty strings instead of
                // null.
                CjMapBean usernamebean = AppCache.getCjMapItem("username");
                String username="";
                if(usernamebean!=null){
                    username=usernamebean.getVal();
                }
                CjMapBean logourlbean = AppCache.getCjMapItem("logourl");
                String logourl="";
                if(logourlbean!=null){
                    logourl=logourlbean.getVal();
                }
                String xyqxm=parammap.get("xyqxm");
                // Declared final so the dialog's positive handler can add SYXKM and re-post this
                // same map. All other fields stay as set here.
                final Map<String, String> pmap = AppCache.getSessionMap();
                pmap.put("optid", "ADDUSERSJ");
                pmap.put("USERNAME", username);
                pmap.put("USERLOGOURL", logourl);
                pmap.put("SJOPENID", parammap.get("sjopenid"));
                pmap.put("SJAPPMC", parammap.get("sjappmc"));
                pmap.put("SJLOGOURL", parammap.get("sjlogourl"));
                // Each of the four status fields is derived by haqx from one code ("01" to "04")
                // and the requested list. These fields match the four columns read back from each
                // returned row.
                pmap.put("GZZT", IndexUtil.haqx("01", xyqxm));
                pmap.put("XXZT", IndexUtil.haqx("02", xyqxm));
                pmap.put("BHZT", IndexUtil.haqx("03", xyqxm));
                pmap.put("TXLZT", IndexUtil.haqx("04", xyqxm));
                pmap.put("YQBSF", parammap.get("yqbsf"));
                // Empty on the first attempt. If the server answers VFLAG "1", the code typed into
                // the dialog is put here and the map is sent again.
                pmap.put("SYXKM", "");
                // 默认只下载300个
                pmap.put("PAGESIZE", "300");
                pmap.put("PAGENUMBER", "1");
                // VFLAG "0" stores the returned merchant list. "1" asks for the code, while "2"
                // and "3" restore the button and show a message. Any other value changes nothing,
                // so the button label and reqflag stay as set above.
                OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap,
                        new CallBackUtil.CallBackString() {
                            @Override
                            public void onResponse(String result) {
                                // The response body is parsed by CjUtil into a generic Map. VFLAG,
                                // ROWS and TOTAL are read from that map.
                                Map<String, Object> map = CjUtil.toObject(result, Map.class);
                                String vflag = (String) map.get("VFLAG");
                                if(vflag.equals("0")){
                                    List<SJBean> list = new ArrayList<>();
                                    // Each row becomes an SJBean. Every missing field becomes an
                                    // empty string; for example, a row without YQBSF yields yqbsf
                                    // "".
                                    List<LinkedHashMap<String, Object>> rows = (List<LinkedHashMap<String, Object>>) map.get("ROWS");
                                    for (LinkedHashMap<String, Object> linkedHashMap : rows) {
                                        String systemid = (String) (linkedHashMap.get("SYSTEMID") == null ? "" : linkedHashMap.get("SYSTEMID"));
                                        String sfopenid = (String) (linkedHashMap.get("SFOPENID") == null ? "" : linkedHashMap.get("SFOPENID"));
                                        String sjopenid = (String) (linkedHashMap.get("SJOPENID") == null ? "" : linkedHashMap.get("SJOPENID"));
                                        String sjappmc = (String) (linkedHashMap.get("SJAPPMC") == null ? "" : linkedHashMap.get("SJAPPMC"));
                                        String sjlogourl = (String) (linkedHashMap.get("SJLOGOURL") == null ? "" : linkedHashMap.get("SJLOGOURL"));
                                        String vistTime = (String) (linkedHashMap.get("VISTTIME") == null ? "" : linkedHashMap.get("VISTTIME"));
                                        String gzzt = (String) (linkedHashMap.get("GZZT") == null ? "" : linkedHashMap.get("GZZT"));
                                        String xxzt = (String) (linkedHashMap.get("XXZT") == null ? "" : linkedHashMap.get("XXZT"));
                                        String bhzt = (String) (linkedHashMap.get("BHZT") == null ? "" : linkedHashMap.get("BHZT"));
                                        String txlzt = (String) (linkedHashMap.get("TXLZT") == null ? "" : linkedHashMap.get("TXLZT"));
                                        String yqbsf = (String) (linkedHashMap.get("YQBSF") == null ? "" : linkedHashMap.get("YQBSF"));
                                        SJBean sjb = new SJBean(systemid, sfopenid, sjopenid, sjappmc, sjlogourl, vistTime, gzzt, xxzt, bhzt, txlzt, yqbsf);
                                        list.add(sjb);
                                    }
                                    //商家总数
                                    AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", "" + map.get("TOTAL"), "2"));
                                    //保存或者更新商家列表
                                    AppCache.addOrUpdateSJList(context,list,true);
                                    //标记已经同意
                                    if(parammap.containsKey("yqsystemid")){
                                        YQBean yqBean = AppCache.getYQBean(parammap.get("yqsystemid"));
                                        if(yqBean!=null){
                                            // Only a request still at status "1" moves to "2". One
                                            // that was already ignored or agreed keeps its status.
                                            if("1".equals(yqBean.getYqzt())){
                                                String yqsystemid = parammap.get("yqsystemid");
                                                AppCache.updateYQZT(context,yqsystemid,"2");
                                            }
                                        }
                                    }
                                    // The label and flag are restored before back(). The fragment
                                    // leaves the screen right after.
                                    sjindex_sjqxdetail_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
                                    reqflag = false;
                                    Toast.makeText(context,"同意操作成功",Toast.LENGTH_SHORT).show();
                                    back();
                                }else if(vflag.equals("1")){
                                    // VFLAG "1": the code is requested in a non-cancelable dialog.
                                    // Only its two buttons can close it, and each of those paths
                                    // handles reqflag.
                                    View v = View.inflate(context, R.layout.user_input, null);
                                    final EditText user_et = v.findViewById(R.id.user_et);
                                    user_et.setHint("请输入商家使用许可码");
                                    // Combining the text class with the password variation masks
                                    // the characters as they are typed.
                                    user_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                    AlertDialog.Builder  builder = new AlertDialog.Builder(context);
                                    builder.setTitle("使用许可码")
                                            .setCancelable(false).setView(v)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Paired with the explicit dismissDialog calls on
                                                    // the success and cancel paths. A wrong or empty
                                                    // code therefore keeps the dialog open for another
                                                    // try.
                                                    BaseFragment.preventDismissDialog(dialog);
                                                    String syxkm = user_et.getText().toString();
                                                    // An empty code sends nothing. The dialog stays open
                                                    // and reqflag stays set until the user retries or
                                                    // cancels.
                                                    if(TextUtils.isEmpty(syxkm)){
                                                        Toast.makeText(context,"使用许可码不能为空",Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The same map is re-posted with only SYXKM changed.
                                                    pmap.put("SYXKM", syxkm);
                                                    OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap,
                                                            new CallBackUtil.CallBackString() {
                                                                @Override
                                                                public void onResponse(String result) {
                                                                    Map<String, Object> map = CjUtil.toObject(result, Map.class);
                                                                    String vflag = (String) map.get("VFLAG");
                                                                    // Success is handled as in the first response: store
                                                                    // the rows, store the total, move a pending request
                                                                    // to "2", restore the button and leave. The one
                                                                    // extra step is closing the dialog first.
                                                                    if(vflag.equals("0")){
                                                                        List<SJBean> list = new ArrayList<>();
                                                                        List<LinkedHashMap<String, Object>> rows = (List<LinkedHashMap<String, Object>>) map.get("ROWS");
                                                                        for (LinkedHashMap<String, Object> linkedHashMap : rows) {
                                                                            String systemid = (String) (linkedHashMap.get("SYSTEMID") == null ? "" : linkedHashMap.get("SYSTEMID"));
                                                                            String sfopenid = (String) (linkedHashMap.get("SFOPENID") == null ? "" : linkedHashMap.get("SFOPENID"));
                                                                            String sjopenid = (String) (linkedHashMap.get("SJOPENID") == null ? "" : linkedHashMap.get("SJOPENID"));
                                                                            String sjappmc = (String) (linkedHashMap.get("SJAPPMC") == null ? "" : linkedHashMap.get("SJAPPMC"));
                                                                            String sjlogourl = (String) (linkedHashMap.get("SJLOGOURL") == null ? "" : linkedHashMap.get("SJLOGOURL"));
                                                                            String vistTime = (String) (linkedHashMap.get("VISTTIME") == null ? "" : linkedHashMap.get("VISTTIME"));
                                                                            String gzzt = (String) (linkedHashMap.get("GZZT") == null ? "" : linkedHashMap.get("GZZT"));
                                                                            String xxzt = (String) (linkedHashMap.get("XXZT") == null ? "" : linkedHashMap.get("XXZT"));
                                                                            String bhzt = (String) (linkedHashMap.get("BHZT") == null ? "" : linkedHashMap.get("BHZT"));
                                                                            String txlzt = (String) (linkedHashMap.get("TXLZT") == null ? "" : linkedHashMap.get("TXLZT"));
                                                                            String yqbsf = (String) (linkedHashMap.get("YQBSF") == null ? "" : linkedHashMap.get("YQBSF"));
                                                                            SJBean sjb = new SJBean(systemid, sfopenid, sjopenid, sjappmc, sjlogourl, vistTime, gzzt, xxzt, bhzt, txlzt, yqbsf);
                                                                            list.add(sjb);
                                                                        }
                                                                        //商家总数
                                                                        AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", "" + map.get("TOTAL"), "2"));
                                                                        //保存或者更新商家列表
                                                                        AppCache.addOrUpdateSJList(context,list,true);
                                                                        //标记已经同意
                                                                        if(parammap.containsKey("yqsystemid")){
                                                                            YQBean yqBean = AppCache.getYQBean(parammap.get("yqsystemid"));
                                                                            if(yqBean!=null){
                                                                                if("1".equals(yqBean.getYqzt())){
                                                                                    String yqsystemid = parammap.get("yqsystemid");
                                                                                    AppCache.updateYQZT(context,yqsystemid,"2");
                                                                                }
                                                                            }
                                                                        }
                                                                        sjindex_sjqxdetail_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
                                                                        reqflag = false;
                                                                        BaseFragment.dismissDialog(dialog);
                                                                        Toast.makeText(context,"同意操作成功",Toast.LENGTH_SHORT).show();
                                                                        back();
                                                                    }else if(vflag.equals("1")){
                                                                        Toast.makeText(context,"使用许可码校验失败,请重新输入",Toast.LENGTH_SHORT).show();
                                                                    }else if(vflag.equals("2")){
                                                                        Toast.makeText(context,"商家存储不存在",Toast.LENGTH_SHORT).show();
                                                                    }else if(vflag.equals("3")){
                                                                        Toast.makeText(context,"核实服务异常",Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                                @Override
                                                                public void onFailure(Call call, Exception e) {
                                                                    // Only a message is shown here. The dialog remains
                                                                    // open, and Cancel is what restores the button and
                                                                    // clears reqflag.
                                                                    Toast.makeText(context,"同意申请失败,请稍后在试",Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                    );
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel restores the agree label, clears the guard
                                                    // and closes the dialog. The user can then press
                                                    // agree again.
                                                    sjindex_sjqxdetail_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
                                                    reqflag = false;
                                                    BaseFragment.dismissDialog(dialog);
                                                }
                                            })
                                    ;
                                    builder.create().show();
                                }else if(vflag.equals("2")){
                                    // VFLAG "2" and "3" on the first request restore the button
                                    // and clear the guard. The screen stays open.
                                    sjindex_sjqxdetail_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
                                    reqflag =false;
                                    Toast.makeText(context,"商家存储不存在",Toast.LENGTH_SHORT).show();
                                }else if(vflag.equals("3")){
                                    sjindex_sjqxdetail_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
                                    reqflag =false;
                                    Toast.makeText(context,"核实服务异常",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {
                                // A network or transport failure of the first request also
                                // restores the button, so agree can be pressed again.
                                sjindex_sjqxdetail_btn_agree.setText(R.string.sjindex_sjqxdetail_btn_agree);
                                reqflag =false;
                                Toast.makeText(context,"同意申请失败,请稍后在试",Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        });
        //解除权限
        sjindex_sjqxdetail_btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog comes first. Only its positive button calls canclesjqx,
                // and the negative button just lets the dialog close.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("系统提示").setMessage("是否解除商家权限?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                canclesjqx();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();

            }
        });
    }

    /**
     * Sends DELSFSJ for the current merchant. It uses the same reqflag guard as ignore and agree,
     * so it is skipped while another action is running.
     */
    private void canclesjqx() {
        if(reqflag){
            return;
        }
        reqflag = true;
        sjindex_sjqxdetail_btn_del.setText("解除商家权限请求中....");
        String sjopenid = parammap.get("sjopenid");
        // The SYSTEMID is read from the cached SJBean. showview only shows delete in the branch
        // where this lookup returned a bean.
        SJBean sjbean = AppCache.getsjbean(sjopenid);
        Map<String, String> pmap = AppCache.getSessionMap();
        pmap.put("optid", "DELSFSJ");
        pmap.put("SJOPENID", sjopenid);
        pmap.put("SYSTEMID",sjbean.getSystemid());
        OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String result) {
                Map<String, Object> map = CjUtil.toObject(result, Map.class);
                String msgcode = (String) map.get("MSGCODE");
                // Success is decided by the presence of the UPNUM key, not by its value. When it
                // is present, the merchant is removed from the local cache and the screen closes.
                if(map.containsKey("UPNUM")){
                    AppCache.delSJ(context,parammap.get("sjopenid"));
                    sjindex_sjqxdetail_btn_del.setText(R.string.sjindex_sjqxdetail_btn_del);
                    reqflag = false;
                    Toast.makeText(context,"解除权限成功",Toast.LENGTH_SHORT).show();
                    back();
                }else{
                    // Without UPNUM the response counts as a server error. The label and guard are
                    // restored and the screen stays open.
                    sjindex_sjqxdetail_btn_del.setText(R.string.sjindex_sjqxdetail_btn_del);
                    reqflag = false;
                    Toast.makeText(context,"解除权限失败,服务错误",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A transport failure restores the delete label and the guard, so the user can
                // retry.
                sjindex_sjqxdetail_btn_del.setText(R.string.sjindex_sjqxdetail_btn_del);
                reqflag = false;
                Toast.makeText(context,"解除权限失败,请稍后在试",Toast.LENGTH_SHORT).show();
            }
        });
    }



    /**
     * Shared exit for the back arrow, the hardware back key, the title-bar right action and every
     * successful action. It passes this fragment's type and id together with the recorded source
     * type and id to facall.
     */
    private void back() {
            facall.openFragment(this.getFragmenttype() ,
                    this.getFragmentid() , this.fromFragmentType,this.fromFragmentid , null, "2");
    }

    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        // Only the key-down of BACK is consumed, by returning true. The key-up event and other
        // keys go to the base implementation.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.keyback(keyCode, event);
    }
    @Override
    public void reloadpage() {
        // showview runs after the base reload so that the button visibility is recomputed from the
        // current SJBean and YQBean cache.
        super.reloadpage();
        showview();
    }


    /**
     * Builds exactly one row per known code when there are no duplicates. Requested codes get
     * hasqx "1", and each missing code is added afterwards with "2". Codes other than "01" to "04"
     * are ignored.
     */
    private List<QXBean> getqxlist(String xyqx) {
        List<QXBean> list = new ArrayList<>();
        // For "03,01", rows 03 and 01 are added as granted, then 02 and 04 as not granted; the
        // sort below yields 01, 02, 03, 04. An empty string splits into one empty element, so all
        // four rows get "2".
        String[] split = xyqx.split(",");
        // One flag per code records whether that code appeared in the request. A repeated code
        // such as "01,01" adds two granted rows but still sets only one flag.
        boolean gzsfzz=false;
        boolean xxsfyz=false;
        boolean bhsfyz=false;
        boolean txlsfyz=false;
        for (int i = 0; i < split.length; i++) {
            if(split[i].equals("01")){
                list.add(new QXBean("01","关注","在我的关注中按访问时间显示","1"));
                gzsfzz=true;
            }else if(split[i].equals("02")){
                list.add(new QXBean("02","订阅消息","允许商家向我发送消息","1"));
                xxsfyz=true;
            }else if(split[i].equals("03")){
                list.add(new QXBean("03","拨号","允许商家获取我的手机号","1"));
                bhsfyz=true;
            }else if(split[i].equals("04")){
                list.add(new QXBean("04","通讯录","允许商家读取我的通讯录","1"));
                txlsfyz=true;
            }
        }
        // Codes absent from the request are appended with hasqx "2", so the list always shows all
        // four entries.
        if(gzsfzz == false){
            list.add(new QXBean("01","关注","在我的关注中按访问时间显示","2"));
        }
        if(xxsfyz == false){
            list.add(new QXBean("02","订阅消息","允许商家向我发送消息","2"));
        }
        if(bhsfyz == false){
            list.add(new QXBean("03","拨号","允许商家获取我的手机号","2"));
        }
        if(txlsfyz == false){
            list.add(new QXBean("04","通讯录","允许商家读取我的通讯录","2"));
        }
        //排序
        Collections.sort(list, new Comparator<QXBean>() {
            @Override
            public int compare(QXBean o1, QXBean o2) {
                if(Integer.parseInt(o1.getQxcode())>Integer.parseInt(o2.getQxcode())){
                    return 1;
                }else if(Integer.parseInt(o1.getQxcode()) == Integer.parseInt(o2.getQxcode())){
                    return 0;
                }else{
                    return -1;
                }
            }
        });
        return list;
    }

    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }
    @Override
    public String getFragmentid() {
        // Together with the type below, this id is passed to openFragment by back().
        return "an_sjqxdetail";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }

    /**
     * One displayed row: a code, a title, a description, and hasqx. The adapter shows the check
     * icon only when hasqx is "1"; getqxlist writes "1" for requested codes and "2" for the rest.
     */
    class QXBean{
        private String qxmc;
        private String qxms;
        private String hasqx;
        private String qxcode;

        public QXBean(String qxcode,String qxmc,String qxms,String hasqx){
            this.qxcode=qxcode;
            this.qxmc=qxmc;
            this.qxms=qxms;
            this.hasqx=hasqx;
        }
        public QXBean(){}

        public String getQxmc() {
            return qxmc;
        }

        public void setQxmc(String qxmc) {
            this.qxmc = qxmc;
        }

        public String getQxms() {
            return qxms;
        }

        public void setQxms(String qxms) {
            this.qxms = qxms;
        }

        public String getHasqx() {
            return hasqx;
        }

        public void setHasqx(String hasqx) {
            this.hasqx = hasqx;
        }

        public String getQxcode() {
            return qxcode;
        }

        public void setQxcode(String qxcode) {
            this.qxcode = qxcode;
        }
    }

    /**
     * List adapter over the QXBean rows. It keeps the list it is given rather than a copy of its
     * own.
     */
    class SJQXAdapter extends BaseAdapter {
        private List<QXBean> adapterlist;
        private LayoutInflater layoutInflater;

        public SJQXAdapter(Context context,List<QXBean> adapterlist){
            super();
            this.adapterlist = adapterlist;
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return adapterlist.size();
        }

        @Override
        public Object getItem(int position) {
            return adapterlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The list here is not used with stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertview == null){
                convertview = layoutInflater.inflate(R.layout.sjqxdetail_item, null);
                holder = new ViewHolder();
                holder.sjqx_item_tv_qxmc = convertview.findViewById(R.id.sjqx_item_tv_qxmc);
                holder.sjqx_item_tv_qxms  = convertview.findViewById(R.id.sjqx_item_tv_qxms);
                holder.sjqx_item_iv_sfqx = convertview.findViewById(R.id.sjqx_item_iv_sfqx);
                convertview.setTag(holder);
            }else {
                holder = (ViewHolder) convertview.getTag();
            }
            QXBean bean = adapterlist.get(position);
            if(bean!=null){
                holder.sjqx_item_tv_qxmc.setText(bean.getQxmc());
                holder.sjqx_item_tv_qxms.setText(bean.getQxms());
                if("1".equals(bean.getHasqx())){
                    holder.sjqx_item_iv_sfqx.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                    // the check icon stay aligned.
                    holder.sjqx_item_iv_sfqx.setVisibility(View.INVISIBLE);
                }
            }
            return convertview;
        }

        /**
         * Caches the row's three child views so they are looked up once per inflated row, not on
         * every bind.
         */
        class ViewHolder{
            TextView sjqx_item_tv_qxmc;
            TextView sjqx_item_tv_qxms;
            ImageView sjqx_item_iv_sfqx;
        }
    }
}
