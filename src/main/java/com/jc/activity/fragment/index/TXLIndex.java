/*
 * Shows the user's contact list as a searchable, paged list read from the local AppCache store,
 * plus bottom-tab links to the other index pages. showtxlview rebuilds the shared txllist from
 * offset 0 for the current search text, and loadData appends the next page when CjListView asks
 * for it. TXLListAdapter renders that same list instance, and each row has delete, nickname-edit
 * and call buttons. Delete first checks a passphrase on the server and then calls exedeltxl.
 * Nickname edit posts the change to the server and stores the returned rows in AppCache.
 * updateFragmentView lets the host refresh the unread badge or reload the list.
 */
package com.jc.activity.fragment.index;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.self.CjListView;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.self.ILoadListener;
import com.jc.sqllite.bean.TXLBean;
import com.jc.util.CjUtil;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is its own ILoadListener, so the list view calls back into loadData when more rows
 * are needed.
 */
public class TXLIndex extends BaseFragment implements ILoadListener {

    private LinearLayout index_user_addtxl;//添加通讯录好友
    private AutoCompleteTextView index_usertxlindex_et_hyuserphone;//通讯录检索
    private LinearLayout index_user_drphone;//同步手机通讯录
    private CjListView index_user_txllist;//好友通讯录列表
    private TextView indexfragment_notxlinfo;
    private LinearLayout index_icon_sjindex;//首页
    private LinearLayout index_icon_msg;//消息
    private TextView index_sjmsg_num;
    private LinearLayout index_icon_txl;//通讯录
    private LinearLayout index_icon_my;//我的
    /**
     * The adapter is given this exact list object, so the code clears and refills it in place and
     * then calls notifyDataSetChanged; replacing the reference would cut the adapter off from new
     * data.
     */
    private List<TXLBean> txllist = new ArrayList<>();
    private TXLListAdapter adapter;

    /**
     * The same value of 60 is the first-page size, the step used for paging and for reloads, and
     * the pagesize sent with nickname updates.
     */
    private int pagesize = 60;

    @Override
    protected View initView() {
        // Inflates the layout, binds views, then attaches listeners; addFragmentListerner needs
        // the fields that initFragmentView sets.
        View view = View.inflate(context, R.layout.index_fragment_txlindex, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        index_user_addtxl = view.findViewById(R.id.index_user_addtxl);
        index_usertxlindex_et_hyuserphone = view.findViewById(R.id.index_usertxlindex_et_hyuserphone);
        index_user_drphone = view.findViewById(R.id.index_user_drphone);
        index_user_txllist = view.findViewById(R.id.index_user_txllist);
        // Registering the listener before setAdapter means paging requests reach loadData from the
        // first layout pass.
        index_user_txllist.setOnILoadListener(this);
        index_user_txllist.setpreFooterLoadnum(5);
        adapter = new TXLListAdapter(context, txllist);
        index_user_txllist.setAdapter(adapter);
        indexfragment_notxlinfo = view.findViewById(R.id.indexfragment_notxlinfo);
        index_icon_sjindex = view.findViewById(R.id.index_icon_sjindex);
        index_icon_msg = view.findViewById(R.id.index_icon_msg);
        index_sjmsg_num = view.findViewById(R.id.index_sjmsg_num);
        index_icon_txl = view.findViewById(R.id.index_icon_txl);
        index_icon_my = view.findViewById(R.id.index_icon_my);

        // The fragment handles touches on both the list and the empty-state text, so either view
        // gets the same gesture handling whichever one is showing.
        index_user_txllist.setOnTouchListener(this);
        indexfragment_notxlinfo.setOnTouchListener(this);

        // Fills the unread badge and loads the first page as soon as the view is built; with an
        // empty search box this is every contact from offset 0, up to 60.
        msgupdatenum();
        showtxlview(pagesize, 0);

    }

    /**
     * Rebuilds the list from scratch: it counts the contacts that match the search text, passes
     * that total to the list view for paging, and then loads size rows starting at index; a count
     * of 0 shows the empty-state text in place of the list.
     */
    private void showtxlview(int size, int index) {
        txllist.clear();
        String hyphone = index_usertxlindex_et_hyuserphone.getText().toString();
        // The search box text filters both the count and the page query, so an empty box counts
        // every stored contact.
        int count = AppCache.queryTXLCount(hyphone);
        index_user_txllist.setDataTotal(count);
        if (count == 0) {
            index_user_txllist.setVisibility(View.GONE);
            indexfragment_notxlinfo.setVisibility(View.VISIBLE);
        } else {
            index_user_txllist.setVisibility(View.VISIBLE);
            indexfragment_notxlinfo.setVisibility(View.GONE);
            // Rows are added in the order the query returns them; only loadData re-sorts by time.
            List<TXLBean> pagetxllist = AppCache.queryPageTXL(size, index, hyphone);
            for (TXLBean txlBean : pagetxllist) {
                txllist.add(txlBean);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * 跳转上传通讯
     */
    public void toUploadTxlPage() {
        // Opens the upload page directly, without the contacts-permission check that the add
        // button makes.
        facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_uploadtxl",null,"1");
    }

    private void addFragmentListerner() {
        indexfragment_notxlinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        /**
         * 添加好友通讯录
         */
        index_user_addtxl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload page opens only when both contacts permissions are already granted;
                // if either is missing, the hosting IndexActivity requests them under
                // CONTACTS_PERMISSION_CODE and nothing opens from this click.
                String[] perms = new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS };
                if(!EasyPermissions.hasPermissions(context, perms)) {
                    EasyPermissions.requestPermissions((IndexActivity)context, "需要读写通讯录权限", IndexActivity.CONTACTS_PERMISSION_CODE, perms);
                }else {
                    facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_uploadtxl",null,"1");
                }
            }
        });
        /**
         * 同步手机通讯录(系统通讯录)
         */
        index_user_drphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_downloadtxl",null,"1");
            }
        });

        /**
         * 首页
         */
        index_icon_sjindex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_sjindex",null,null);
            }
        });
        /**
         * 消息页面
         */
        index_icon_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_msglistindex",null,null);
            }
        });

        //点击跳转我的页面
        index_icon_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_myindex",null,null);

            }
        });

        // Only afterTextChanged does any work, so each edit to the search box triggers a full
        // reload.
        index_usertxlindex_et_hyuserphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Always restarts at offset 0 with one page, so rows loaded by earlier scrolling
                // are dropped when the filter changes.
                showtxlview(pagesize,0);
            }
        });

    }

    /**
     * 更新方法
     * @param channelno
     * @param data
     */
    @Override
    public void updateFragmentView(String channelno, Map<String, String> data) {
        // Channel "1" refreshes the unread-message badge and channel "4" reloads the contact list;
        // any other channel is ignored.
        if (channelno.equals("1")){
            msgupdatenum();
        }else if (channelno.equals("4")){
            // Reloads everything already shown plus one more page from offset 0, for example 60
            // rows loaded gives a query for 120 rows, so the user keeps their scroll depth after a
            // data change.
            showtxlview(txllist.size()+pagesize,0);
        }
    }



    /**
     * 消息更新数量
     */
    private void msgupdatenum() {
        // Maps the unread count to the badge: 0 hides it with INVISIBLE so the layout keeps its
        // space, 1 to 99 shows the number, and any count from 100 up, such as 150, shows "99+".
        int uncount = AppCache.queryNoReadMsgCount();
        if (uncount == 0){
            index_sjmsg_num.setText("0");
            index_sjmsg_num.setVisibility(View.INVISIBLE);
        }else if (uncount<100){
            index_sjmsg_num.setText(""+uncount);
            index_sjmsg_num.setVisibility(View.VISIBLE);
        }else {
            index_sjmsg_num.setText("99+");
            index_sjmsg_num.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 删除这个人的通讯
     * @param bean
     */
    private void delTxl(TXLBean bean){
        // When NETWORK_STATUS is "1", the toast says the feature needs a network, and the method
        // stops before any dialog or request.
        if (AppCache.NETWORK_STATUS.equals("1")){
            Toast.makeText(context,"该功能需要网络支持，请设置网络",Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank stored passphrase (after trimming) means none has been set, so the user is
        // offered the set-passphrase page and the delete stops here.
        if (AppCache.getCjMapItem("userdtkl").getVal().trim().length()==0){
            final AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
            alertbuilder.setTitle("系统提示").setMessage("该操作需要身份口令验证,是否前往设置身份口令?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((IndexActivity)context).activityopenFragment(getFragmenttype(),getFragmentid(),"1","an_usersetinitdtkl",null,"1");
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   dismissDialog(dialog);
                }
            });
            alertbuilder.show();
            return;
        }


        // Reuses the single-field input layout and sets it to password input so the passphrase is
        // masked.
        final View view = View.inflate(context, R.layout.user_input, null);
        final EditText user_et = view.findViewById(R.id.user_et);
        user_et.setHint("请输入身份口令");
        user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
        alertbuilder.setTitle("创建动态校验业务")
                .setCancelable(false)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called first so the dialog is handled by the code below; each result
                        // then either calls dismissDialog or, for a wrong passphrase, clears the
                        // field so the user can try again.
                        preventDismissDialog(dialog);
                        final String dtkl = user_et.getText().toString();
                        if (TextUtils.isEmpty(dtkl)){
                            Toast.makeText(context,"身份口令不能为空",Toast.LENGTH_SHORT).show();
                        }else {
                            // Starts from the session parameters and adds the CREATEDTYZYW
                            // operation, the typed passphrase and a fixed DTSJOPENID.
                            Map<String,String> parammap = AppCache.getSessionMap();
                            parammap.put("optid","CREATEDTYZYW");
                            parammap.put("DTKL",dtkl);
                            parammap.put("DTSJOPENID","cjpt");
                            OkhttpUtil.okHttpPost(AppCache.SF_URL, parammap, new CallBackUtil.CallBackString() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    Toast.makeText(context,"创建动态校验业务服务超时，请稍后在试",Toast.LENGTH_SHORT).show();
                                    dismissDialog(dialog);
                                }

                                @Override
                                public void onResponse(String response) {
                                    Map<String,Object> resultmap = CjUtil.toObject(response,Map.class);
                                    if (resultmap.containsKey("VFLAG")){
                                        String vflag = (String) resultmap.get("VFLAG");
                                        // VFLAG "0" means the passphrase was accepted, and the
                                        // returned DTJYYWBH is passed to exedeltxl as the
                                        // verification number for the delete; any VFLAG other than
                                        // 0, 1 or 2 shows nothing and leaves the dialog open.
                                        if (vflag.equals("0")){
                                            //删除得到好友信息
                                            dismissDialog(dialog);
                                            String dtjyywbh = (String) resultmap.get("DTJYYWBH");
                                            exedeltxl(dtjyywbh,bean);

                                        }else if (vflag.equals("1")){
                                            //账号过期
                                            Toast.makeText(context,"用户不存在或账号过期",Toast.LENGTH_SHORT).show();
                                            dismissDialog(dialog);
                                        }else if (vflag.equals("2")){
                                            //口令错误
                                            Toast.makeText(context,"身份口令不匹配,请重新输入！",Toast.LENGTH_SHORT).show();
                                            // Only the wrong-passphrase case leaves the dialog
                                            // open, with an empty field for another attempt.
                                            user_et.setText("");
                                        }
                                    }else {
                                        Toast.makeText(context,"创建动态校验业务，服务错误",Toast.LENGTH_SHORT).show();
                                        dismissDialog(dialog);
                                    }
                                }
                            });
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        alertbuilder.create().show();
    }

    /**
     * 删除通讯记录
     * @param dybh
     * @param bean
     */
    private void exedeltxl(String dybh,TXLBean bean) {
        // Sends the DELTXL operation with the verification number from delTxl and the contact's
        // systemid; the local copy is removed only after the server answers VFLAG "0".
        Map<String,String> parammap = AppCache.getSessionMap();
        parammap.put("optid","DELTXL");
        parammap.put("dtsjopenid","cjpt");
        parammap.put("dtjyywbh",dybh);
        parammap.put("systemid",bean.getSystemid());
        OkhttpUtil.okHttpPost(AppCache.SF_URL, parammap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(context,"删除通讯录记录失败,请稍后在试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Map<String,Object> resultmap = CjUtil.toObject(response,Map.class);
                if (resultmap.containsKey("VFLAG")){
                    String vflag = (String) resultmap.get("VFLAG");
                    if (vflag.equals("0")){
                        // Removes the contact from local storage by systemid; the rows on screen
                        // come from txllist and are not reloaded here.
                        AppCache.delTXLBean(context,bean.getSystemid());
                        Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                    }else if (vflag.equals("1")){
                        Toast.makeText(context,"口令校验失败,请重新尝试",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context,"删除通讯录记录失败,服务错误",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * 编辑好友昵称
     * @param bean
     */
    private void edithync(TXLBean bean) {
        // Uses the same offline gate as delTxl: when NETWORK_STATUS is "1", it shows a toast and
        // opens no dialog.
        if (AppCache.NETWORK_STATUS.equals("1")){
            Toast.makeText(context,"该功能需要网络支持，请设置网络",Toast.LENGTH_SHORT).show();
            return;
        }
        final View view = View.inflate(context, R.layout.user_input, null);
        final EditText user_et = view.findViewById(R.id.user_et);
        user_et.setHint("请输入好友昵称");
        // Pre-fills the current nickname and puts the cursor at its end so the user can edit it
        // straight away.
        user_et.setText(bean.getHync());
        user_et.setSelection(user_et.getText().toString().length());
        final AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
        alertbuilder.setTitle("昵称修改")
                .setCancelable(false)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preventDismissDialog(dialog);
                        final String hync = user_et.getText().toString();
                        // An empty name is refused with the dialog left open; a name equal to the
                        // current one is reported as saved without any request.
                        if (TextUtils.isEmpty(hync)){
                            Toast.makeText(context,"好友昵称不能为空",Toast.LENGTH_SHORT).show();
                        }else if (hync.equals(bean.getHync())){
                            Toast.makeText(context,"好友昵称修改成功",Toast.LENGTH_SHORT).show();
                            dismissDialog(dialog);
                        }else {
                            Map<String,String> parammap = AppCache.getSessionMap();
                            parammap.put("optid","UPDATETXLHYNC");
                            parammap.put("hync",hync);
                            parammap.put("systemid",bean.getSystemid());
                            // The update request also sends paging values (page 1, 60 rows), and
                            // the reply's ROWS list is what gets written back to the local store.
                            parammap.put("pagesize",""+pagesize);
                            parammap.put("pagenumber","1");
                            OkhttpUtil.okHttpPost(AppCache.SF_URL, parammap, new CallBackUtil.CallBackString() {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    Toast.makeText(context,"昵称修改失败，请稍后在试",Toast.LENGTH_SHORT).show();
                                    dismissDialog(dialog);
                                }

                                @Override
                                public void onResponse(String response) {
                                    Map<String,Object> resultmap = CjUtil.toObject(response,Map.class);
                                    // Success here is keyed on MSGCODE "1", unlike the VFLAG
                                    // checks in the delete calls; a null parsed response falls
                                    // through to the error toast.
                                    String MSGCODE = resultmap==null?null:(String) resultmap.get("MSGCODE");
                                    if ("1".equals(MSGCODE)){
                                        List<TXLBean> hytxllist = new ArrayList<TXLBean>();
                                        List<Map<String,Object>> rowsmaplist = (List<Map<String, Object>>) resultmap.get("ROWS");
                                        for (Map<String,Object> map:rowsmaplist) {
                                            // Each missing field becomes an empty string, so every
                                            // stored bean has non-null values.
                                            String SYSTEMID = map.get("SYSTEMID")==null?"":(String) map.get("SYSTEMID");
                                            String SFOPENID = map.get("SFOPENID")==null?"":(String) map.get("SFOPENID");
                                            String HYPHONE = map.get("HYPHONE")==null?"":(String) map.get("HYPHONE");
                                            String HYNC = map.get("HYNC")==null?"":(String) map.get("HYNC");
                                            String HYSFOPENID = map.get("HYSFOPENID")==null?"":(String) map.get("HYSFOPENID");
                                            String HYTXLOGOURL = map.get("HYTXLOGOURL")==null?"":(String) map.get("HYTXLOGOURL");
                                            String CTIME = map.get("CTIME")==null?"":(String) map.get("CTIME");
                                            TXLBean hytxlbean = new TXLBean(SYSTEMID,SFOPENID,HYPHONE,HYNC,HYSFOPENID,HYTXLOGOURL,CTIME);
                                            hytxllist.add(hytxlbean);
                                        }
                                        // Adds or updates the returned rows in the local store;
                                        // the visible list is not refreshed in this method.
                                        AppCache.addOrUpdateTXLList(context,hytxllist);
                                        Toast.makeText(context,"昵称修改成功",Toast.LENGTH_SHORT).show();
                                        dismissDialog(dialog);
                                    }else {
                                        Toast.makeText(context,"昵称修改失败，服务错误",Toast.LENGTH_SHORT).show();
                                        dismissDialog(dialog);
                                    }
                                }
                            });
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(dialog);
            }
        });
        alertbuilder.create().show();
    }

    /**
     * 调用通话服务
     * @param bean
     */
    private void callphone(TXLBean bean) {
        // Dialing needs both phone permissions; if one is missing, they are requested under
        // PHONE_PERMISSION_CODE and the call intent is stored in the static
        // IndexActivity.call_intent instead of being started.
        String[] perms = new String[] {Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
        if(!EasyPermissions.hasPermissions(context, perms)) {
            EasyPermissions.requestPermissions((IndexActivity) context, "需要手机拨号权限", IndexActivity.PHONE_PERMISSION_CODE, perms);
            System.out.println("拨号权限申请");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+bean.getHyphone()));
            IndexActivity.call_intent = intent;
        }else {
            // With permission already granted, the stored intent is cleared and the call starts at
            // once using a "tel:" URI built from the contact's phone.
            IndexActivity.call_intent = null;
            Intent intent =new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+bean.getHyphone()));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the "my" page and returns true to report the gesture as handled.
     */
    @Override
    protected boolean signleft(int id) {
        facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_myindex",null,"1");
        return true;
    }

    /**
     * Opens the message list page and returns true to report the gesture as handled.
     */
    @Override
    protected boolean signright(int id) {
        facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_msglistindex",null,"2");
        return true;
    }

    /**
     * iloadlistener 实现
     * @param id
     */
    @Override
    public void loadData(int id) {
        // Acts only for the contact list's id; calls for any other id are ignored.
        if (id == R.id.index_user_txllist){
            // Appends the next page, using the current list size as the offset. With 60 rows
            // loaded, this asks for rows 60 to 119. Like showtxlview, it passes the search text.
            List<TXLBean> pagetxllist = AppCache.queryPageTXL(pagesize,txllist.size(),index_usertxlindex_et_hyuserphone.getText().toString());
            for (TXLBean bean:pagetxllist) {
                txllist.add(bean);
            }
            // Re-sorts the whole list after appending, largest CjUtil.getLong(ctime) first, so a
            // row with ctime 20 comes before one with 10; equal values return 0 and
            // Collections.sort is stable, so ties keep their current order.
            Collections.sort(txllist, new Comparator<TXLBean>() {
                @Override
                public int compare(TXLBean o1, TXLBean o2) {

                    if (CjUtil.getLong(o1.getCtime())>CjUtil.getLong(o2.getCtime())){
                        return -1;
                    }else if (CjUtil.getLong(o1.getCtime())==CjUtil.getLong(o2.getCtime())){
                        return 0;
                    }else {
                        return 1;
                    }
                }
            });
            // Without this call, the appended and re-sorted rows would not appear until the next
            // redraw.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFragmentid() {
        // This id and the type below are passed as the source in every openFragment call this
        // fragment makes.
        return "an_txllistindex";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }


    /**
     * Reads directly from the fragment's txllist, so getCount and getItem always reflect that
     * list's current contents.
     */
    class TXLListAdapter extends  BaseAdapter{
        private List<TXLBean> adapterlist;
        private LayoutInflater layoutInflater;
        public TXLListAdapter(Context context,List<TXLBean> txllist){
            this.adapterlist = txllist;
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
            // Every row reports id 0; nothing in this adapter uses item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a new row is inflated.
            ViewHolder holder = null;
            if (convertView == null){
                convertView = layoutInflater.inflate(R.layout.txllist_item,null);
                holder = new ViewHolder();
                holder.txllist_item_iv_hytxlogourl = convertView.findViewById(R.id.txllist_item_iv_hytxlogourl);
                holder.txllist_item_ll_edit = convertView.findViewById(R.id.txllist_item_ll_edit);
                holder.txllist_item_tv_hync = convertView.findViewById(R.id.txllist_item_tv_hync);
                holder.txllist_item_ll_callphone = convertView.findViewById(R.id.txllist_item_ll_callphone);
                holder.txllist_item_tv_hyphone = convertView.findViewById(R.id.txllist_item_tv_hyphone);
                holder.txllist_item_tv_ctime = convertView.findViewById(R.id.txllist_item_tv_ctime);
                holder.txllist_item_iv_delbtn = convertView.findViewById(R.id.txllist_item_iv_delbtn);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listeners are set again on every bind because recycled views would otherwise
            // keep the listeners, and the captured position, of the row they last showed.
            holder.txllist_item_iv_delbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delTxl(adapterlist.get(position));
                }
            });
            holder.txllist_item_ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edithync(adapterlist.get(position));
                }
            });
            holder.txllist_item_ll_callphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callphone(adapterlist.get(position));
                }
            });
            // A null entry leaves the recycled view's previous content in place; an empty avatar
            // URL shows the default user logo, and any other URL is loaded through IMGUtil.
            TXLBean bean = adapterlist.get(position);
            if (bean != null){
                if (TextUtils.isEmpty(bean.getHytxlogourl())){
                    holder.txllist_item_iv_hytxlogourl.setImageResource(R.drawable.userlogo);
                }else {
                    IMGUtil.getImgUtil().disPlay(holder.txllist_item_iv_hytxlogourl,bean.getHytxlogourl());
                }
                holder.txllist_item_tv_hync.setText(bean.getHync());
                holder.txllist_item_tv_hyphone.setText(bean.getHyphone());
                // The raw ctime string is formatted for display by IndexUtil.getformattime.
                holder.txllist_item_tv_ctime.setText(IndexUtil.getformattime(bean.getCtime()));
            }
            return convertView;
        }
        /**
         * Caches the seven child views of a row so that rebinding a recycled row does not look
         * them up again.
         */
        class ViewHolder{
            CustomRoundAngleImageView txllist_item_iv_hytxlogourl;
            LinearLayout txllist_item_ll_edit;
            TextView txllist_item_tv_hync;
            LinearLayout txllist_item_ll_callphone;
            TextView txllist_item_tv_hyphone;
            TextView txllist_item_tv_ctime;
            ImageView txllist_item_iv_delbtn;
        }
    }

}
