/*
 * Lists the device's phone contacts whose numbers are not yet in the locally cached address book,
 * lets the user tick or untick each one, and uploads the ticked ones to the server. showview
 * rebuilds the shared addlist by comparing each device contact with AppCache.queryTXLList(), and
 * the adapter renders that same list. An upload goes from addtxl through a confirmation dialog to
 * okHttpPost; on success it reloads the address book and navigates back. Two flags,
 * isrefreshloading and addflag, make back() refuse to leave while a refresh or an upload is
 * running, and showview clears both.
 */
package com.jc.activity.fragment.index.txl;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.Contracts;
import com.jc.sqllite.bean.TXLBean;
import com.jc.util.CjUtil;
import com.jc.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pub.devrel.easypermissions.EasyPermissions;

public class UPLoadTXL extends BaseFragment {


    //通讯录列表
    private ListView txlindex_uploadtxl_iv_addlist;
    private TextView txlindex_uploadtxl_noaddtxlinfo;
    private ImageView txlindex_uploadtxl_iv_refresh;
    private ImageView txlindex_uploadtxl_iv_back;
    private TextView index_usertxlindex_upload_btn;

    /**
     * Built once in initFragmentView around the addlist instance, so it only shows changes after
     * notifyDataSetChanged.
     */
    private ADDTXLListAdapter adapter;
    /**
     * Rebuilt in place by showview and changed by row clicks; it must stay the same list object
     * because the adapter holds a reference to it.
     */
    private List<AddPhoneBean> addlist = new ArrayList<>();
    /**
     * Set by the refresh button and cleared at the end of showview; while it is true, back() shows
     * a toast instead of leaving.
     */
    private boolean isrefreshloading = false;

    //是否正在添加通讯录
    private boolean addflag = false;

    /**
     * Renders one row per AddPhoneBean from the list passed in, reusing recycled row views through
     * a ViewHolder stored as the view's tag.
     */
    class ADDTXLListAdapter extends BaseAdapter {
        private List<AddPhoneBean> adapterlist;
        private LayoutInflater layoutInflater;

        public ADDTXLListAdapter(Context context, List<AddPhoneBean> mlist) {
            this.adapterlist = mlist;
            this.layoutInflater = LayoutInflater.from(context);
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.txllist_add_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txllist_additem_tv_hync = convertView.findViewById(R.id.txllist_additem_tv_hync);
                viewHolder.txllist_additem_tv_hyphone = convertView.findViewById(R.id.txllist_additem_tv_hyphone);
                viewHolder.txllist_additem_tv_hsqx = convertView.findViewById(R.id.txllist_additem_tv_hsqx);
                viewHolder.txllist_additem_tv_nohsqx = convertView.findViewById(R.id.txllist_additem_tv_nohsqx);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AddPhoneBean addPhoneBean = adapterlist.get(position);
            if (addPhoneBean != null) {
                // Exactly one of the two icons is visible at a time: hsqx when the row is checked,
                // nohsqx when it is not.
                if (addPhoneBean.isIschecked()) {
                    viewHolder.txllist_additem_tv_hsqx.setVisibility(View.VISIBLE);
                    viewHolder.txllist_additem_tv_nohsqx.setVisibility(View.GONE);
                } else {
                    viewHolder.txllist_additem_tv_hsqx.setVisibility(View.GONE);
                    viewHolder.txllist_additem_tv_nohsqx.setVisibility(View.VISIBLE);
                }
                viewHolder.txllist_additem_tv_hync.setText(addPhoneBean.getHync());
                viewHolder.txllist_additem_tv_hyphone.setText(addPhoneBean.getHyphone());
            }
            return convertView;
        }


        class ViewHolder {
            public TextView txllist_additem_tv_hync;
            public TextView txllist_additem_tv_hyphone;
            public ImageView txllist_additem_tv_hsqx;
            public ImageView txllist_additem_tv_nohsqx;
        }
    }

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_txlindex_uploadtxl, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        txlindex_uploadtxl_iv_back = view.findViewById(R.id.txlindex_uploadtxl_iv_back);

        txlindex_uploadtxl_iv_addlist = view.findViewById(R.id.txlindex_uploadtxl_iv_addlist);
        // The adapter shares addlist, so showview and the item-click handler can change rows
        // without creating a new adapter.
        adapter = new ADDTXLListAdapter(context, addlist);
        txlindex_uploadtxl_iv_addlist.setAdapter(adapter);
        txlindex_uploadtxl_noaddtxlinfo = view.findViewById(R.id.txlindex_uploadtxl_noaddtxlinfo);

        index_usertxlindex_upload_btn = view.findViewById(R.id.index_usertxlindex_upload_btn);
        txlindex_uploadtxl_iv_refresh = view.findViewById(R.id.txlindex_uploadtxl_iv_refresh);

        txlindex_uploadtxl_iv_addlist.setOnTouchListener(this);
        txlindex_uploadtxl_noaddtxlinfo.setOnTouchListener(this);
    }

    @Override
    protected void initData() {
        // The first load goes through the same showview used by refresh and reloadpage.
        showview();
    }

    /**
     * 展示页面
     */
    private void showview() {
        // Clearing first keeps a rebuild from duplicating rows that are already listed.
        addlist.clear();
        List<Contracts> contents = CjUtil.getContacts(context);//手机通讯录
        List<TXLBean> sqlitetxldata = AppCache.queryTXLList();
        boolean hasdata = false;
        // A device contact is kept only if no cached entry has the same phone string. Example:
        // device contacts A (111) and B (222) with a cache holding 222 leave only A in addlist.
        for (Contracts contact : contents) {
            String hyphone = contact.getPhone();
            hasdata = false;
            for (TXLBean txlbean : sqlitetxldata) {
                // Matching is plain String.equals on the phone value, so two numbers written
                // differently count as different.
                if (txlbean.getHyphone().equals(hyphone)) {//存在
                    hasdata = true;
                    break;
                }
            }
            if (hasdata == false) {
                // New rows start checked, so by default the upload sends every listed contact.
                addlist.add(new AddPhoneBean(contact.getNc(), hyphone, true));
            }
        }
        adapter.notifyDataSetChanged();

        //为空的时候 进行提示
        if(addlist.size() == 0 ){
            // With nothing left to add, the list and the upload button are hidden and the
            // empty-info view is shown.
            txlindex_uploadtxl_iv_addlist.setVisibility(View.GONE);
            txlindex_uploadtxl_noaddtxlinfo.setVisibility(View.VISIBLE);
            index_usertxlindex_upload_btn.setVisibility(View.GONE);
        }else{
            txlindex_uploadtxl_iv_addlist.setVisibility(View.VISIBLE);
            txlindex_uploadtxl_noaddtxlinfo.setVisibility(View.GONE);
            index_usertxlindex_upload_btn.setVisibility(View.VISIBLE);
        }

        //重置变量
        isrefreshloading = false;
        // Clearing both flags here lets back() work again after a refresh or an upload ends in a
        // reload.
        addflag = false;
        // Restores the button label that addtxl replaces while an upload is running.
        index_usertxlindex_upload_btn.setText(R.string.index_usertxlindex_upload_btn);
    }

    private void addFragmentListerner() {
        txlindex_uploadtxl_noaddtxlinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txlindex_uploadtxl_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        txlindex_uploadtxl_iv_addlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the checked state of the tapped row; the redraw swaps which of its two
                // icons is visible.
                addlist.get(position).setIschecked(!addlist.get(position).isIschecked());
                adapter.notifyDataSetChanged();
            }
        });

        index_usertxlindex_upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addtxl();//进行添加
            }
        });

        //刷新通讯录
        txlindex_uploadtxl_iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测通讯录权限
                String[] perms = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};
                if (!EasyPermissions.hasPermissions(context, perms)) {
                    EasyPermissions.requestPermissions((IndexActivity) context, "需要读写通讯录权限",
                            IndexActivity.CONTACTS_PERMISSION_CODE, perms);
                }

                // Ignores a tap while a refresh is marked as running. Because showview runs
                // synchronously just below and clears the flag, the flag is set only while this
                // handler runs.
                if(isrefreshloading){//必须等待刷新完成才可以去操作此项功能
                    return ;
                }
                isrefreshloading = true;
                // Runs upContact before showview rebuilds the list from getContacts and the cache.
                CjUtil.upContact(context);
                showview();
            }
        });
    }

    /**
     * 进行添加通讯录记录
     */
    private synchronized void addtxl() {
        // When AppCache.NETWORK_STATUS equals "1", the method only shows a toast and sends
        // nothing.
        if (AppCache.NETWORK_STATUS.equals("1")) {
            Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }

        //必须选中记录才可以
        List<AddPhoneBean> sureaddlist = new ArrayList<>();
        // Only checked rows are sent; unchecked rows stay in addlist.
        for (AddPhoneBean addPhoneBean : addlist) {
            if (addPhoneBean.isIschecked()) {
                sureaddlist.add(addPhoneBean);
            }
        }

        // With no row checked, the method leaves the screen instead of opening the dialog.
        if(sureaddlist.size() == 0){
            Toast.makeText(context, "未有选中记录,返回通讯录界面", Toast.LENGTH_SHORT).show();
            back();
            return;
        }

        //提示上传到服务器
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The request is built and sent only from the positive button, so cancelling the dialog
        // sends nothing.
        builder.setTitle("系统提示")
                .setMessage("上传的通讯录,24小时之后可以协助修改账号手机号与修改身份口令,是否上传选中项到示例云服务器?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The label changes before the addflag check, so a second confirm while a
                        // request is in flight still shows the uploading text.
                        index_usertxlindex_upload_btn.setText("正在备份通讯录....");
                        // Blocks a second post while one is pending; the response and failure
                        // callbacks clear the flag.
                        if(addflag){
                            return ;
                        }
                        addflag = true;
                        //组织参数
                        Map<String, String> params = AppCache.getSessionMap();
                        params.put("optid", "ADDTXL");
                        // Entries are flattened into indexed keys. With two rows this gives
                        // ADDLISTSIZE "2" plus ADDLIST[0].HYNC, ADDLIST[0].HYPHONE,
                        // ADDLIST[1].HYNC and ADDLIST[1].HYPHONE.
                        params.put("ADDLISTSIZE", sureaddlist.size() + "");
                        for (int i = 0; i < sureaddlist.size(); i++) {
                            params.put("ADDLIST[" + i + "].HYNC", sureaddlist.get(i).getHync());
                            params.put("ADDLIST[" + i + "].HYPHONE", sureaddlist.get(i).getHyphone());
                        }

                        OkhttpUtil.okHttpPost(AppCache.SF_URL, params, new CallBackUtil.CallBackString() {

                            @Override
                            public void onResponse(String response) {
                                // Success is judged only by the presence of the ADDNUM key in the
                                // parsed response map.
                                Map<String,String> result = CjUtil.toObject(response, Map.class);
                                String msgcode = result.get("MSGCODE");
                                if(result.containsKey("ADDNUM")){
                                    Toast.makeText(context,"云备份通讯录成功",Toast.LENGTH_SHORT).show();
                                    // Reloads the address book after a successful upload.
                                    UserUtil.readtxl(context);
                                }else{
                                    Toast.makeText(context,"上传通讯录失败，服务错误",Toast.LENGTH_SHORT).show();
                                }
                                // addflag is cleared before back() is called, because back()
                                // refuses to navigate while it is set.
                                addflag = false;
                                back();
                            }

                            @Override
                            public void onFailure(Call call, Exception e) {
                                // On failure the user stays on this screen with the selection
                                // intact and the button label restored, so the upload can be
                                // retried.
                                Toast.makeText(context,"上传通讯录失败，请稍后在试",Toast.LENGTH_SHORT).show();
                                addflag = false;
                                index_usertxlindex_upload_btn.setText(R.string.index_usertxlindex_upload_btn);
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addflag = false;//重置变量
            }
        });
        builder.show();
    }


    @Override
    public void refresh() {
        super.refresh();
        showview();

    }

    @Override
    public void reloadpage() {
        super.reloadpage();
        showview();
    }

    /**
     * Refuses to leave while an upload or refresh is marked as running; otherwise opens the
     * fragment with id an_txllistindex.
     */
    private void back() {
        if (addflag) {
            Toast.makeText(context, "正在上传通讯录记录,请稍后退出", Toast.LENGTH_SHORT).show();
            return;
        }
        if(isrefreshloading){
            Toast.makeText(context,"正在刷新数据,请稍后退出",Toast.LENGTH_SHORT).show();
            return ;
        }
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_txllistindex", null, "2");
    }

    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        // Handles only the key-down event of the back key and consumes it; every other key goes to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {//返回监听
            back();
            return true;
        }
        return super.keyback(keyCode, event);
    }

    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }

    /**
     * Row model holding the name, the phone number and whether the row is ticked for upload.
     */
    class AddPhoneBean {
        private String hync;
        private String hyphone;
        private boolean ischecked;

        public AddPhoneBean() {

        }

        public AddPhoneBean(String hync, String hyphone, boolean ischecked) {
            this.hync = hync;
            this.hyphone = hyphone;
            this.ischecked = ischecked;
        }

        public String getHync() {
            return hync;
        }

        public void setHync(String hync) {
            this.hync = hync;
        }

        public String getHyphone() {
            return hyphone;
        }

        public void setHyphone(String hyphone) {
            this.hyphone = hyphone;
        }

        public boolean isIschecked() {
            return ischecked;
        }

        public void setIschecked(boolean ischecked) {
            this.ischecked = ischecked;
        }
    }


    @Override
    public String getFragmentid() {
        // Passed to openFragment in back() together with getFragmenttype().
        return "an_uploadtxl";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }
}
