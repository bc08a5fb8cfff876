/*
 * Fetches a list of records for the current session from AppCache.SF_URL and shows each one's info
 * and time range in a list. Tapping a row's call icon sends that record's SJMAC and LTIME to
 * AppCache.ZSF_URL. If a linked user is returned, a dialog offers to dial the first one's phone
 * number, asking for phone permissions first if they are missing. sbllist is shared with the
 * adapter and only grows. The initial fetch repeats only while it is empty. isfindflag allows one
 * lookup at a time.
 */
package com.jc.activity.fragment.index.myindex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jc.sqllite.bean.CjMapBean;
import com.jc.util.CjUtil;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pub.devrel.easypermissions.EasyPermissions;

public class SBLIST extends BaseFragment {
    /**
     * Shared by reference with SBListAdapter and only ever appended to.
     */
    private List<SBBean> sbllist = new ArrayList<>();
    private SBListAdapter adapter;
    private ImageView myindex_sblist_iv_back;
    private ListView imyindex_sbgl_sblist;

    /**
     * True while a lookup is in flight. Set in ckuser, cleared in both lookup callbacks and in
     * refresh and reloadpage.
     */
    boolean isfindflag = false;

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_sblist, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }

    @Override
    public String getFragmentid() {
        return "an_usersblist";
    }

    /**
     * The adapter wraps sbllist before the first request, so rows appear once the callback
     * notifies it.
     */
    private void initFragmentView(View view) {
        myindex_sblist_iv_back = view.findViewById(R.id.myindex_sblist_iv_back);
        imyindex_sbgl_sblist = view.findViewById(R.id.imyindex_sbgl_sblist);
        adapter = new SBListAdapter(context, sbllist);
        imyindex_sbgl_sblist.setAdapter(adapter);
        imyindex_sbgl_sblist.setOnTouchListener(this);
        showtview();
    }

    /**
     * Posts "USERSBLIST" with the session map and turns each map in the "SBLIST" array into an
     * SBBean, reading its four fields as strings. A response without that key only shows an error
     * toast. Entries are appended without clearing; refresh, reloadpage and updateFragmentView
     * call this only while sbllist is empty.
     */
    private void showtview() {
        Map<String, String> parammap = AppCache.getSessionMap();
        parammap.put("optid", "USERSBLIST");
        OkhttpUtil.okHttpPost(AppCache.SF_URL, parammap, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map resmap = CjUtil.toObject(response, Map.class);
                if (resmap.containsKey("SBLIST")) {
                    List<LinkedHashMap> resultlist = (List) resmap.get("SBLIST");
                    for (int i = 0; i < resultlist.size(); i++) {
                        SBBean sbBean = new SBBean(
                                (String) resultlist.get(i).get("SJMAC"),
                                (String) resultlist.get(i).get("SJINFO"),
                                (String) resultlist.get(i).get("CTIME"),
                                (String) resultlist.get(i).get("LTIME"));
                        sbllist.add(sbBean);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "获取设备信息失败,服务错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(context, "获取设备信息失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addFragmentListerner() {
        myindex_sblist_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
    }

    /**
     * Each reload clears isfindflag so a new lookup can start, and fetches only if nothing has
     * been loaded yet.
     */
    @Override
    public void refresh() {
        isfindflag = false;
        if (sbllist.size() == 0)
            showtview();
    }

    @Override
    public void reloadpage() {
        isfindflag = false;
        if (sbllist.size() == 0)
            showtview();
    }

    /**
     * Only update type "5" is handled. Its "network" parameter must be present, and a value of "2"
     * or "3" retries the initial fetch while the list is still empty.
     */
    @Override
    public void updateFragmentView(String updatetype, Map<String, String> parammap) {
        if (updatetype.equals("5")) {
            String status = parammap.get("network");
            if (status.equals("2") || status.equals("3")) {
                if (sbllist.size() == 0)
                    showtview();
            }
        }
    }


    /**
     * Returns to "an_myindex" with this fragment as the source, with no check on isfindflag.
     */
    private void back() {
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_myindex", null, "2");
    }

    @Override
    public boolean keyback(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.keyback(keyCode, event);
    }

    /**
     * Checks run in order. A record whose sjmac equals the cached "uninphone" value only shows a
     * toast. A NETWORK_STATUS of "1" is refused with a toast. A lookup already in flight makes the
     * call a no-op.
     */
    private synchronized void ckuser(SBBean sbbean) {
        CjMapBean cjMapBean = AppCache.getCjMapItem("uninphone");
        if (cjMapBean.getVal().equals(sbbean.getSjmac())) {
            Toast.makeText(context, "本设备记录", Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppCache.NETWORK_STATUS.equals("1")) {
            Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isfindflag) {
            return;
        }
        isfindflag = true;
        Map<String, String> parammap = AppCache.getSessionMap();
        parammap.put("optid", "GETSJMACSFINFO");
        parammap.put("SJMAC", sbbean.getSjmac());
        parammap.put("LTIME", sbbean.getLtime());
        OkhttpUtil.okHttpPost(AppCache.ZSF_URL, parammap, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                Map resmap = CjUtil.toObject(response, Map.class);
                // Cleared before the response is inspected, so an empty or rejected result still
                // allows another tap.
                isfindflag = false;
                if (resmap.containsKey("SFLIST")) {
                    List<LinkedHashMap> resultlist = (List) resmap.get("SFLIST");
                    // Only the first entry's "PHONE" is used; an empty list shows a toast instead
                    // of the dialog.
                    if (resultlist.size() > 0) {
                        final String sbphone = (String) resultlist.get(0).get("PHONE");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("系统提示").setMessage("是否拨打该关联用户?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String permission[] = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,};
                                        // Both READ_PHONE_STATE and CALL_PHONE are required. If
                                        // either is missing, the request goes through the hosting
                                        // activity, so context must be an IndexActivity, and the
                                        // dial intent is stored in the static
                                        // IndexActivity.call_intent instead of being started. If
                                        // both are held, that field is cleared and the call starts
                                        // at once.
                                        if (!EasyPermissions.hasPermissions(context, permission)) {
                                            EasyPermissions.requestPermissions((IndexActivity)context,"需要手机拨号权限",IndexActivity.PHONE_PERMISSION_CODE,permission);
                                            IndexActivity.call_intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+sbphone));
                                        }else{
                                            IndexActivity.call_intent = null;
                                            Intent callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sbphone));
                                            context.startActivity(callintent);
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond the dialog's own dismissal.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(context, "未发现其他用户使用该记录设备", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "查询失败,服务错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                isfindflag = false;
                Toast.makeText(context, "查询失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }

    /**
     * One row from "SBLIST": sjmac, sjinfo, and the ctime and ltime strings, all kept unparsed.
     */
    class SBBean {
        private String sjmac;
        private String sjinfo;
        private String ctime;
        private String ltime;

        public SBBean() {
        }

        public SBBean(String sjmac, String sjinfo, String ctime, String ltime) {
            this.sjmac = sjmac;
            this.sjinfo = sjinfo;
            this.ctime = ctime;
            this.ltime = ltime;
        }

        public String getSjmac() {
            return sjmac;
        }

        public void setSjmac(String sjmac) {
            this.sjmac = sjmac;
        }

        public String getSjinfo() {
            return sjinfo;
        }

        public void setSjinfo(String sjinfo) {
            this.sjinfo = sjinfo;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getLtime() {
            return ltime;
        }

        public void setLtime(String ltime) {
            this.ltime = ltime;
        }
    }

    /**
     * Binds the fragment's sbllist itself; getItemId is 0 for every row.
     */
    class SBListAdapter extends BaseAdapter {
        private List<SBBean> adapterlist;
        private LayoutInflater layoutInflater;

        public SBListAdapter(Context context, List<SBBean> adapterlist) {
            this.adapterlist = adapterlist;
            this.layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return adapterlist.size();
        }

        public Object getItem(int position) {
            return adapterlist.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sblist_item, null);
                holder = new ViewHolder();
                holder.sblist_item_tv_sjinfo = convertView.findViewById(R.id.sblist_item_tv_sjinfo);
                holder.sblist_item_tv_time = convertView.findViewById(R.id.sblist_item_tv_time);
                holder.sblist_item_iv_callphone = convertView.findViewById(R.id.sblist_item_iv_callphone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Replaced on every bind because rows are recycled. It captures this bind's position,
            // so a tap acts on the record the row currently shows.
            holder.sblist_item_iv_callphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ckuser(adapterlist.get(position));
                }
            });
            SBBean sbBean = adapterlist.get(position);
            if (sbBean != null) {
                holder.sblist_item_tv_sjinfo.setText(sbBean.getSjinfo());
                // Shows ctime and ltime, each formatted by IndexUtil.getformattime, joined by a
                // fixed separator.
                holder.sblist_item_tv_time.setText(IndexUtil.getformattime(sbBean.getCtime()) + "  到   " + IndexUtil.getformattime(sbBean.getLtime()));
            }
            return convertView;
        }

        class ViewHolder {
            TextView sblist_item_tv_sjinfo;
            TextView sblist_item_tv_time;
            ImageView sblist_item_iv_callphone;
        }
    }
}
