/*
 * Shows a screen where the user picks one main entry from a grid. The grid holds a fixed "cjpt"
 * entry followed by each entry from AppCache.queryAllGZSJ, and the chosen entry's logo and name
 * appear in the header. On confirm the choice is posted to AppCache.SF_URL, and on success it is
 * written back under the same cache key that loadview reads. gzsjlist is shared with the adapter,
 * so every change is a list mutation followed by showview. submitflag links submit and back so the
 * screen cannot be left while a request is pending.
 */
package com.jc.activity.fragment.index.myindex;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.jc.util.CjUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MAINYY extends BaseFragment {
    /**
     * Backing list shared by reference with the adapter, so mutating it and calling
     * notifyDataSetChanged is all the grid needs. After loadview, position 0 is always the fixed
     * "cjpt" entry.
     */
    private List<MainSJBean> gzsjlist = new ArrayList<>();
    private GridView index_myindex_gv_sjlist;
    private SJListAdapter adapter;
    private ImageView myindex_mainyy_iv_back;
    private CustomRoundAngleImageView index_myindex_iv_sjlogo;
    private TextView index_myindex_tv_sjappmc;
    private TextView index_myindex_btn_sure;
    /**
     * True while an update request is in flight. It blocks a second post and turns back() into a
     * no-op until a callback clears it.
     */
    boolean submitflag = false;

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_mainyy, null);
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
        return "an_usersetmainyy";
    }

    /**
     * Must run before loadview, because loadview writes to the button and showview writes to the
     * header views. The adapter wraps gzsjlist before it is filled.
     */
    private void initFragmentView(View view) {
        myindex_mainyy_iv_back = view.findViewById(R.id.myindex_mainyy_iv_back);
        index_myindex_iv_sjlogo = view.findViewById(R.id.index_myindex_iv_sjlogo);
        index_myindex_tv_sjappmc = view.findViewById(R.id.index_myindex_tv_sjappmc);
        index_myindex_gv_sjlist = view.findViewById(R.id.index_myindex_gv_sjlist);
        adapter = new SJListAdapter(context, gzsjlist);
        index_myindex_gv_sjlist.setAdapter(adapter);
        index_myindex_btn_sure = view.findViewById(R.id.index_myindex_btn_sure);
        // Touch events on the grid are handled by the fragment itself.
        index_myindex_gv_sjlist.setOnTouchListener(this);
        loadview();
    }

    /**
     * Rebuilds the choices from AppCache, and the stored "usersjopenid" value picks the entry that
     * starts checked. Example: a stored "" becomes "cjpt", so the platform entry is checked and
     * every followed entry is not. A stored id that matches no entry leaves nothing checked. This
     * also clears submitflag and restores the button label.
     */
    private void loadview() {
        gzsjlist.clear();
        CjMapBean cjmapbean = AppCache.getCjMapItem("usersjopenid");
        String usersjopenid = cjmapbean.getVal();
        if (TextUtils.isEmpty(usersjopenid)) {
            usersjopenid = "cjpt";
        }
        boolean ischeckedcjpt = usersjopenid.equals("cjpt") ? true : false;
        // The platform entry has an empty logo URL, which the adapter turns into the home
        // drawable.
        gzsjlist.add(new MainSJBean("cjpt", "商家", "", ischeckedcjpt));
        List<SJBean> sjbeanlist = AppCache.queryAllGZSJ();
        for (SJBean sjbean : sjbeanlist) {
            boolean ischecked = usersjopenid.equals(sjbean.getSjopenid()) ? true : false;
            gzsjlist.add(new MainSJBean(sjbean.getSjopenid(), sjbean.getSjappmc(), sjbean.getSjlogourl(), ischecked));
        }
        submitflag = false;
        index_myindex_btn_sure.setText(R.string.index_myindex_tv_mainyyitem_btnsubmit);
        showview();
    }

    /**
     * Copies the first checked entry into the header: "cjpt" uses the home drawable, and any other
     * entry loads its logo URL through IMGUtil. With nothing checked, the header keeps its
     * previous content, but the grid is still redrawn so the check marks follow the list.
     */
    private void showview() {
        for (MainSJBean mainSJBean : gzsjlist) {
            if (mainSJBean.isIschecked()) {
                if (mainSJBean.getSjopenid().equals("cjpt")) {
                    index_myindex_iv_sjlogo.setImageResource(R.drawable.home);
                } else {
                    IMGUtil.getImgUtil().disPlay(index_myindex_iv_sjlogo, mainSJBean.getSjlogourl());
                }
                index_myindex_tv_sjappmc.setText(mainSJBean.getSjappmc());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addFragmentListerner() {
        myindex_mainyy_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        // Single selection: every entry is cleared before the tapped position is checked, so
        // exactly one item is checked after any tap.
        index_myindex_gv_sjlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (MainSJBean mainSJBean : gzsjlist) {
                    mainSJBean.setIschecked(false);
                }
                gzsjlist.get(position).setIschecked(true);
                showview();
            }
        });
        index_myindex_btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Order matters. The network check comes first. Then an unchanged choice only confirms and
     * leaves without any request. Only after that does submitflag stop a duplicate post. Example:
     * stored "" with the platform entry checked compares "cjpt" to "cjpt", so nothing is sent.
     */
    private synchronized void submit() {
        if (AppCache.NETWORK_STATUS.equals("1")) {
            Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays empty when nothing is checked; that value never equals the stored id and is posted
        // as is.
        String checkedsjopenid = "";
        for (MainSJBean mainSJBean : gzsjlist) {
            if (mainSJBean.isIschecked()) {
                checkedsjopenid = mainSJBean.getSjopenid();
                break;
            }
        }
        CjMapBean cjmapbean = AppCache.getCjMapItem("usersjopenid");
        String usersjopenid = cjmapbean.getVal();
        if (TextUtils.isEmpty(usersjopenid)) {
            usersjopenid = "cjpt";
        }
        if (checkedsjopenid.equals(usersjopenid)) {
            Toast.makeText(context, "主应用设置成功", Toast.LENGTH_SHORT).show();
            back();
            return;
        }

        if (submitflag) {
            return;
        }
        submitflag = true;
        index_myindex_btn_sure.setText("正在提交中..");
        // The session map from AppCache gets the operation id and the chosen id added to it, with
        // "cjpt" sent unchanged.
        Map<String, String> parammap = AppCache.getSessionMap();
        parammap.put("optid", "UPUSERSJOPENID");
        parammap.put("MAINSJOPENID", checkedsjopenid);
        OkhttpUtil.okHttpPost(AppCache.SF_URL, parammap, new CallBackUtil.CallBackString() {
            @Override
            public void onResponse(String response) {
                // Success is judged only by whether an "UPNUM" key is present, whatever its value.
                Map resultmap = CjUtil.toObject(response, Map.class);
                if (resultmap.containsKey("UPNUM")) {
                    // The platform entry "cjpt" is stored as an empty value
                    String checkedsjopenid = "";
                    for (MainSJBean mainSJBean : gzsjlist) {
                        if (mainSJBean.isIschecked()) {
                            if (!mainSJBean.getSjopenid().equals("cjpt")) {
                                checkedsjopenid = mainSJBean.getSjopenid();
                            }
                            break;
                        }
                    }

                    // Must be cleared before back() below, which otherwise returns without
                    // navigating.
                    submitflag = false;
                    index_myindex_btn_sure.setText(R.string.index_myindex_tv_mainyyitem_btnsubmit);
                    Toast.makeText(context, "主应用设置成功", Toast.LENGTH_SHORT).show();
                    // Written under the same key loadview reads, so the next load checks the same
                    // entry. A stored "" maps back to "cjpt" there.
                    CjMapBean cjmapbean = new CjMapBean("usersjopenid", checkedsjopenid, "2");
                    AppCache.addorupdateCjMapitem(cjmapbean);
                    back();
                } else {
                    // The rejection path restores the flag and label so the user can retry or
                    // leave, and the cached choice stays as it was.
                    submitflag = false;
                    index_myindex_btn_sure.setText(R.string.index_myindex_tv_mainyyitem_btnsubmit);
                    Toast.makeText(context, "设置失败,服务错误", Toast.LENGTH_SHORT).show();
                }
            }

            // A transport failure resets the state the same way as a rejection.
            public void onFailure(Call call, Exception e) {
                submitflag = false;
                index_myindex_btn_sure.setText(R.string.index_myindex_tv_mainyyitem_btnsubmit);
                Toast.makeText(context, "设置失败,请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns to "an_myindex", passing this fragment's type and id as the source. Ignored while a
     * submit is pending.
     */
    private void back() {
        if (submitflag) {
            return;
        }
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_myindex", null, "2");
    }

    /**
     * Consumes the back key down event even when back() ignores it during a submit.
     */
    public boolean keyback(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            back();
            return true;
        }
        return super.keyback(keyCode, event);
    }

    /**
     * Both reload paths rebuild from AppCache, dropping any selection that was not submitted.
     */
    @Override
    public void refresh() {
        loadview();
    }

    @Override
    public void reloadpage() {
        loadview();
    }

    /**
     * Always navigates back and reports the result handled, whatever the id passed in.
     */
    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }

    /**
     * One grid entry: its id, the name shown in the grid and header, its logo URL, and whether it
     * is the current selection.
     */
    public class MainSJBean {
        private String sjopenid;
        private String sjappmc;
        private String sjlogourl;
        private boolean ischecked;

        public MainSJBean() {
        }

        public MainSJBean(String sjopenid, String sjappmc, String sjlogourl, boolean ischecked) {
            this.sjopenid = sjopenid;
            this.sjappmc = sjappmc;
            this.sjlogourl = sjlogourl;
            this.ischecked = ischecked;
        }

        public String getSjopenid() {
            return sjopenid;
        }

        public void setSjopenid(String sjopenid) {
            this.sjopenid = sjopenid;
        }

        public String getSjappmc() {
            return sjappmc;
        }

        public void setSjappmc(String sjappmc) {
            this.sjappmc = sjappmc;
        }

        public String getSjlogourl() {
            return sjlogourl;
        }

        public void setSjlogourl(String sjlogourl) {
            this.sjlogourl = sjlogourl;
        }

        public boolean isIschecked() {
            return ischecked;
        }

        public void setIschecked(boolean ischecked) {
            this.ischecked = ischecked;
        }
    }

    /**
     * Renders gzsjlist itself, not a copy. getItemId is 0 for every row, so the click listener
     * relies on position.
     */
    class SJListAdapter extends BaseAdapter {
        private List<MainSJBean> adapterlist;
        private LayoutInflater layoutInflater;

        public SJListAdapter(Context context, List<MainSJBean> adapterlist) {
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

        /**
         * Recycled rows reuse the holder stored in the tag. Each bind resets the image, text and
         * check mark, so nothing carries over from the row's previous item. An empty logo URL
         * falls back to the home drawable.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.main_gridview_item, null);
                holder = new ViewHolder();
                holder.iv_image = convertView.findViewById(R.id.iv_image);
                holder.text = convertView.findViewById(R.id.tv_name);
                holder.sjqx_item_iv_sfqx = convertView.findViewById(R.id.sjqx_item_iv_sfqx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MainSJBean sjbean = adapterlist.get(position);
            if (sjbean != null) {
                if (TextUtils.isEmpty(adapterlist.get(position).getSjlogourl())) {
                    holder.iv_image.setImageResource(R.drawable.home);
                } else {
                    IMGUtil.getImgUtil().disPlay(holder.iv_image, adapterlist.get(position).getSjlogourl());
                }
                holder.text.setText(sjbean.getSjappmc());
                if (sjbean.isIschecked()) {
                    holder.sjqx_item_iv_sfqx.setVisibility(View.VISIBLE);
                } else {
                    holder.sjqx_item_iv_sfqx.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            CustomRoundAngleImageView iv_image;
            TextView text;
            ImageView sjqx_item_iv_sfqx;
        }

    }
}
