package com.jc.activity.fragment.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.img.IMGUtil;
import com.jc.self.CjListView;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.self.ILoadListener;
import com.jc.sqllite.bean.MsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MSGIndex extends BaseFragment implements ILoadListener {

    private CjListView index_msg_list;//消息列表
    private TextView indexfragment_nomsginfo;
    private LinearLayout index_icon_sjindex;//首页
    private LinearLayout index_icon_msg;//消息
    private TextView index_sjmsg_num;
    private LinearLayout index_icon_txl;//通讯录
    private LinearLayout index_icon_my;//我的
    private List<MsgBean> msglist = new ArrayList<>();
    private MsgListAdapter adapter;
    /**
     * Rows per page. A refresh reloads at least this many rows, or every row already paged in.
     */
    private int pagesize = 60;

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_msgindex, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        index_msg_list = view.findViewById(R.id.index_msg_list);
        index_msg_list.setOnILoadListener(this);
        index_msg_list.setpreFooterLoadnum(5);
        adapter = new MsgListAdapter(context, msglist);
        index_msg_list.setAdapter(adapter);
        indexfragment_nomsginfo = view.findViewById(R.id.indexfragment_nomsginfo);
        index_icon_sjindex = view.findViewById(R.id.index_icon_sjindex);
        index_icon_msg = view.findViewById(R.id.index_icon_msg);
        index_sjmsg_num = view.findViewById(R.id.index_sjmsg_num);
        index_icon_txl = view.findViewById(R.id.index_icon_txl);
        index_icon_my = view.findViewById(R.id.index_icon_my);

        // Only one of these two views is visible at a time (see showmsgview), so both pass touches
        // to this fragment.
        index_msg_list.setOnTouchListener(this);
        indexfragment_nomsginfo.setOnTouchListener(this);

        // The badge is set first, then the first page is loaded from offset 0.
        msgupdatenum();
        showmsgview(pagesize, 0);
    }

    /**
     * 从offset开始重新加载size条消息
     */
    private void showmsgview(int size, int offset) {
        // Cleared first so a reload never mixes old rows with new ones; with a zero count the list
        // stays empty.
        msglist.clear();
        int count = AppCache.queryMsgCount();
        // The total is passed to the list view even when it is 0.
        index_msg_list.setDataTotal(count);
        if (count == 0) {
            index_msg_list.setVisibility(View.GONE);
            indexfragment_nomsginfo.setVisibility(View.VISIBLE);
        } else {
            index_msg_list.setVisibility(View.VISIBLE);
            indexfragment_nomsginfo.setVisibility(View.GONE);
            msglist.addAll(AppCache.queryPageMsg(size, offset));
        }
        // Also runs on the empty path, so rows left from an earlier load disappear.
        adapter.notifyDataSetChanged();
    }

    private void addFragmentListerner() {
        index_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes msglist directly, because the adapter holds this same list
                // object.
                openmsg(msglist.get(position));
            }
        });
        indexfragment_nomsginfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        index_icon_sjindex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, null);
            }
        });
        index_icon_txl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_txllistindex", null, null);
            }
        });
        index_icon_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_myindex", null, null);
            }
        });
    }

    /**
     * 打开消息：未读的先置为已读，再打开对应商家页面
     */
    private void openmsg(MsgBean bean) {
        // Only unread ("1") is set to read ("2"). The delete button uses "3". This bean's own
        // status is not changed here.
        if ("1".equals(bean.getXxzt())) {
            AppCache.updateMsgXXZT(context, bean.getSystemid(), "2");
        }
        // A non-empty viewsjopenid wins; otherwise it falls back to sjopenid.
        String sjopenid = TextUtils.isEmpty(bean.getViewsjopenid()) ? bean.getSjopenid() : bean.getViewsjopenid();
        Map<String, String> map = new HashMap<>();
        map.put("fromsjopenid", "cjpt");
        map.put("fromtype", "024");
        map.put("cjfwbh", bean.getSjfwbh());
        //业务参数 xx:xxxx,yyy:dddd
        if (!TextUtils.isEmpty(bean.getSjywparam())) {
            // Example: "a:1,b:x:y" gives a="1" and b="x:y" (split at the first colon only); "c"
            // alone gives c="". These keys are put last, so they can override fromsjopenid,
            // fromtype and cjfwbh.
            String[] mrssplit = bean.getSjywparam().split(",");
            for (int i = 0; i < mrssplit.length; i++) {
                String[] valsplit = mrssplit[i].split(":", 2);
                map.put(valsplit[0], valsplit.length > 1 ? valsplit[1] : "");
            }
        }
        facall.openFragment(getFragmenttype(), getFragmentid(), "3", sjopenid, map, "1");
    }

    /**
     * 更新方法：1 消息更新
     */
    @Override
    public void updateFragmentView(String channelno, Map<String, String> data) {
        // channelno must not be null.
        if (channelno.equals("1")) {
            msgupdatenum();
            // Reloads from 0 and keeps the rows already paged in. With 130 loaded it reloads 130;
            // with 20 loaded it reloads 60.
            showmsgview(Math.max(msglist.size(), pagesize), 0);
        }
    }

    /**
     * 消息更新数量
     */
    private void msgupdatenum() {
        // Badge rule shared with the other tabs: 0 hides it, 100 and above shows 99+.
        SJIndex.setnum(index_sjmsg_num, AppCache.queryNoReadMsgCount());
    }

    @Override
    protected boolean signleft(int id) {
        // Swiping opens 通讯录 and passes "1" as the last argument; swiping the other way opens 首页
        // and passes "2".
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_txllistindex", null, "1");
        return true;
    }

    @Override
    protected boolean signright(int id) {
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, "2");
        return true;
    }

    @Override
    public void loadData(int id) {
        if (id == R.id.index_msg_list) {
            // The offset is the current row count, so each page continues where the last one
            // ended. An empty page appends nothing.
            msglist.addAll(AppCache.queryPageMsg(pagesize, msglist.size()));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getFragmentid() {
        return "an_msglistindex";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }

    class MsgListAdapter extends BaseAdapter {
        private List<MsgBean> adapterlist;
        private LayoutInflater layoutInflater;

        public MsgListAdapter(Context context, List<MsgBean> msglist) {
            // Keeps a reference, not a copy, so the fragment's clear/addAll is seen after
            // notifyDataSetChanged.
            this.adapterlist = msglist;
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.msglist_item, null);
                holder = new ViewHolder();
                holder.msglist_item_iv_fblogourl = convertView.findViewById(R.id.msglist_item_iv_fblogourl);
                holder.msglist_item_tv_fbmc = convertView.findViewById(R.id.msglist_item_tv_fbmc);
                holder.msglist_item_tv_fbsj = convertView.findViewById(R.id.msglist_item_tv_fbsj);
                holder.msglist_item_tv_xxtitle = convertView.findViewById(R.id.msglist_item_tv_xxtitle);
                holder.msglist_item_iv_tp01 = convertView.findViewById(R.id.msglist_item_iv_tp01);
                holder.msglist_item_iv_tp02 = convertView.findViewById(R.id.msglist_item_iv_tp02);
                holder.msglist_item_iv_tp03 = convertView.findViewById(R.id.msglist_item_iv_tp03);
                holder.msglist_item_iv_noread = convertView.findViewById(R.id.msglist_item_iv_noread);
                holder.msglist_item_iv_delbtn = convertView.findViewById(R.id.msglist_item_iv_delbtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //删除消息：状态置为3
            holder.msglist_item_iv_delbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCache.updateMsgXXZT(context, adapterlist.get(position).getSystemid(), "3");
                }
            });
            MsgBean bean = adapterlist.get(position);
            // The default logo is also needed to overwrite an image left in a recycled row.
            if (TextUtils.isEmpty(bean.getFblogourl())) {
                holder.msglist_item_iv_fblogourl.setImageResource(R.drawable.sjlogo);
            } else {
                IMGUtil.getImgUtil().disPlay(holder.msglist_item_iv_fblogourl, bean.getFblogourl());
            }
            holder.msglist_item_tv_fbmc.setText(bean.getFbmc());
            holder.msglist_item_tv_fbsj.setText(bean.getFbsj());
            holder.msglist_item_tv_xxtitle.setText(bean.getXxtitle());
            showtp(holder.msglist_item_iv_tp01, bean.getTp01url());
            showtp(holder.msglist_item_iv_tp02, bean.getTp02url());
            showtp(holder.msglist_item_iv_tp03, bean.getTp03url());
            // The dot shows only for status "1". It is set on every bind so recycled rows do not
            // keep it.
            holder.msglist_item_iv_noread.setVisibility("1".equals(bean.getXxzt()) ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Sets visibility both ways, because a recycled row may have hidden the view for an
         * earlier message.
         */
        private void showtp(ImageView iv, String url) {
            if (TextUtils.isEmpty(url)) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                IMGUtil.getImgUtil().disPlay(iv, url);
            }
        }

        class ViewHolder {
            CustomRoundAngleImageView msglist_item_iv_fblogourl;
            TextView msglist_item_tv_fbmc;
            TextView msglist_item_tv_fbsj;
            TextView msglist_item_tv_xxtitle;
            ImageView msglist_item_iv_tp01;
            ImageView msglist_item_iv_tp02;
            ImageView msglist_item_iv_tp03;
            ImageView msglist_item_iv_noread;
            ImageView msglist_item_iv_delbtn;
        }
    }
}
