/*
 * Builds the home tab: entries for scanning, merchant search, authorised merchants and invitations
 * (with a pending-count badge), a grid of home modules sorted by their index number, a paged grid
 * of followed merchants, and tab icons with a message badge. Both grids use the one GridAdapter
 * class, each bound to its own list that is cleared and refilled in place, so a
 * notifyDataSetChanged call is all a change needs. Data comes from AppCache, and clicks go to
 * facall.openFragment with this fragment's id and type as the source. Later refreshes arrive
 * through updateFragmentView by channel number.
 */
package com.jc.activity.fragment.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.img.IMGUtil;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.sqllite.bean.MKBean;
import com.jc.sqllite.bean.SJBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：扫一扫、商家查询/授权/邀请入口、首页模块、关注商家
 */
public class SJIndex extends BaseFragment {

    private LinearLayout sjindex_ll;
    private ImageView sjindex_iv_scan;//扫一扫
    private LinearLayout sjindex_ll_sjcx;//商家查询
    private LinearLayout sjindex_ll_sjqx;//授权商家
    private LinearLayout sjindex_ll_yq;//邀请
    private TextView sjindex_tv_yqnum;
    private GridView sjindex_gv_mk;//首页模块
    private GridView sjindex_gv_gzsj;//关注商家
    private TextView sjindex_tv_nogzsj;
    private LinearLayout index_icon_sjindex;//首页
    private LinearLayout index_icon_msg;//消息
    private TextView index_sjmsg_num;
    private LinearLayout index_icon_txl;//通讯录
    private LinearLayout index_icon_my;//我的
    /**
     * Both lists are held by their adapters from initFragmentView on, so they are only cleared and
     * refilled, never reassigned; a new list object would leave the grid showing the old one.
     */
    private List<MKBean> mklist = new ArrayList<>();
    private List<SJBean> gzsjlist = new ArrayList<>();
    private GridAdapter mkadapter;
    private GridAdapter gzsjadapter;
    /**
     * Followed-merchant count read by the last showgzsjview; the scroll listener stops paging once
     * gzsjlist holds this many rows.
     */
    private int gzsjtotal = 0;
    /**
     * Rows per page of followed merchants, used for the first load, for each scroll load and as
     * the smallest reload size.
     */
    private int pagesize = 60;

    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_sjindex, null);
        initFragmentView(view);
        // Listeners are added after initFragmentView has found every view, since they are set on
        // those fields.
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        sjindex_ll = view.findViewById(R.id.sjindex_ll);
        sjindex_iv_scan = view.findViewById(R.id.sjindex_iv_scan);
        sjindex_ll_sjcx = view.findViewById(R.id.sjindex_ll_sjcx);
        sjindex_ll_sjqx = view.findViewById(R.id.sjindex_ll_sjqx);
        sjindex_ll_yq = view.findViewById(R.id.sjindex_ll_yq);
        sjindex_tv_yqnum = view.findViewById(R.id.sjindex_tv_yqnum);
        sjindex_gv_mk = view.findViewById(R.id.sjindex_gv_mk);
        mkadapter = new GridAdapter(context, mklist);
        sjindex_gv_mk.setAdapter(mkadapter);
        sjindex_gv_gzsj = view.findViewById(R.id.sjindex_gv_gzsj);
        gzsjadapter = new GridAdapter(context, gzsjlist);
        sjindex_gv_gzsj.setAdapter(gzsjadapter);
        sjindex_tv_nogzsj = view.findViewById(R.id.sjindex_tv_nogzsj);
        index_icon_sjindex = view.findViewById(R.id.index_icon_sjindex);
        index_icon_msg = view.findViewById(R.id.index_icon_msg);
        index_sjmsg_num = view.findViewById(R.id.index_sjmsg_num);
        index_icon_txl = view.findViewById(R.id.index_icon_txl);
        index_icon_my = view.findViewById(R.id.index_icon_my);

        // These four views send touches to the fragment itself, through the OnTouchListener it
        // inherits.
        sjindex_ll.setOnTouchListener(this);
        sjindex_gv_mk.setOnTouchListener(this);
        sjindex_gv_gzsj.setOnTouchListener(this);
        sjindex_tv_nogzsj.setOnTouchListener(this);

        // Badges and both grids are filled once here; later changes come in through
        // updateFragmentView.
        msgupdatenum();
        yqupdatenum();
        showmkview();
        // Only the first page, 60 rows from offset 0; further pages come from the scroll listener.
        showgzsjview(pagesize, 0);
    }

    /**
     * 首页模块，按cjindexnum排序
     */
    private void showmkview() {
        mklist.clear();
        mklist.addAll(AppCache.getMKList());
        // Compares parsed numbers, not strings, so "2" sorts before "10"; each cjindexnum must
        // parse as an int, or the sort throws NumberFormatException.
        Collections.sort(mklist, new Comparator<MKBean>() {
            @Override
            public int compare(MKBean o1, MKBean o2) {
                return Integer.compare(Integer.parseInt(o1.getCjindexnum()), Integer.parseInt(o2.getCjindexnum()));
            }
        });
        mkadapter.notifyDataSetChanged();
    }

    /**
     * 关注商家，从offset开始取size条
     */
    private void showgzsjview(int size, int offset) {
        gzsjlist.clear();
        // The count is read before any rows and decides whether the grid or the empty text is
        // shown; at zero no page query is made.
        gzsjtotal = AppCache.queryGZSJCount();
        if (gzsjtotal == 0) {
            sjindex_gv_gzsj.setVisibility(View.GONE);
            sjindex_tv_nogzsj.setVisibility(View.VISIBLE);
        } else {
            sjindex_gv_gzsj.setVisibility(View.VISIBLE);
            sjindex_tv_nogzsj.setVisibility(View.GONE);
            gzsjlist.addAll(AppCache.queryPageGZSJ(size, offset));
        }
        // Called on both branches, so a list just emptied by clear() is also redrawn as empty.
        gzsjadapter.notifyDataSetChanged();
    }

    private void addFragmentListerner() {
        sjindex_iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) context).startEWMScan(getFragmentid(), "扫一扫");
            }
        });
        sjindex_ll_sjcx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "sjcx", null, "1");
            }
        });
        sjindex_ll_sjqx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_usersjqxlist", null, "1");
            }
        });
        sjindex_ll_yq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_yqreinfolist", null, "1");
            }
        });
        //首页模块：有视图类型的打开商家视图(22)，否则打开商家应用(21)
        sjindex_gv_mk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mklist directly, which is the sorted order the adapter
                // shows.
                MKBean mk = mklist.get(position);
                Map<String, String> map = new HashMap<>();
                map.put("sjopenid", mk.getSjopenid());
                map.put("sjviewfwbh", mk.getSjviewfwbh());
                map.put("sjywparam", mk.getSjywparam());
                map.put("viewtype", mk.getViewtype());
                map.put("cjurl", mk.getCjurl());
                String opentype = TextUtils.isEmpty(mk.getViewtype()) ? "21" : "22";
                facall.openFragment(getFragmenttype(), getFragmentid(), opentype, mk.getMkywid(), map, "1");
            }
        });
        //关注商家
        sjindex_gv_gzsj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = new HashMap<>();
                map.put("fromsjopenid", "cjpt");
                map.put("fromtype", "021");
                // The merchant is picked by position in gzsjlist, which holds every page loaded so
                // far, in order.
                facall.openFragment(getFragmenttype(), getFragmentid(), "3", gzsjlist.get(position).getSjopenid(), map, "1");
            }
        });
        //滚动到末尾附近时加载下一页
        sjindex_gv_gzsj.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the visible rows come within five of the end and rows remain. With
                // 130 followed merchants: 60 rows show, reaching the 55th loads 60 more from
                // offset 60, reaching the 115th loads the last 10 from offset 120, and at 130 rows
                // size equals gzsjtotal so no more queries run. totalItemCount > 0 keeps an empty
                // grid from querying.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5 && gzsjlist.size() < gzsjtotal) {
                    // The current size is the offset, so each page starts right after the rows
                    // already held.
                    gzsjlist.addAll(AppCache.queryPageGZSJ(pagesize, gzsjlist.size()));
                    gzsjadapter.notifyDataSetChanged();
                }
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
        index_icon_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_myindex", null, null);
            }
        });
    }

    /**
     * 更新方法：1 消息数量，2 邀请数量，3 关注商家
     */
    @Override
    public void updateFragmentView(String channelno, Map<String, String> data) {
        // channelno must not be null; any value other than "1", "2" or "3" changes nothing.
        if (channelno.equals("1")) {
            msgupdatenum();
        } else if (channelno.equals("2")) {
            yqupdatenum();
        } else if (channelno.equals("3")) {
            // Reloads from offset 0 with at least as many rows as were loaded, so scrolled-in rows
            // stay: 150 loaded rows reload 150, 20 reload 60. The count is read again, so a list
            // that drops to zero switches to the empty text.
            showgzsjview(Math.max(gzsjlist.size(), pagesize), 0);
        }
    }

    /**
     * 消息更新数量
     */
    private void msgupdatenum() {
        setnum(index_sjmsg_num, AppCache.queryNoReadMsgCount());
    }

    /**
     * 待确认邀请数量
     */
    private void yqupdatenum() {
        setnum(sjindex_tv_yqnum, AppCache.queryYQNotSureNum());
    }

    /**
     * 角标：0隐藏，100及以上显示99+（三个标签页共用）
     */
    static void setnum(TextView tv, int num) {
        // Zero keeps the badge's space (INVISIBLE, not GONE) with text "0"; 42 shows "42"; 100 or
        // more shows "99+".
        if (num == 0) {
            tv.setText("0");
            tv.setVisibility(View.INVISIBLE);
        } else if (num < 100) {
            tv.setText("" + num);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setText("99+");
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean signleft(int id) {
        // Opens the same message list page as the message tab icon, but passes "1" as the last
        // argument where the icon passes null.
        facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_msglistindex", null, "1");
        return true;
    }

    @Override
    public String getFragmentid() {
        // Passed as the source id in every openFragment and startEWMScan call above.
        return "an_sjindex";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }

    /**
     * 模块(MKBean)与关注商家(SJBean)共用的网格适配器，项布局sj_gridview_item
     */
    class GridAdapter extends BaseAdapter {
        /**
         * A wildcard list, so the same class serves both grids; getView tells the two item types
         * apart.
         */
        private List<?> adapterlist;
        private LayoutInflater layoutInflater;

        public GridAdapter(Context context, List<?> adapterlist) {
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
            // Ids are not used: both item listeners look rows up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up child views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.sj_gridview_item, null);
                holder = new ViewHolder();
                holder.iv_image = convertView.findViewById(R.id.iv_image);
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Object item = adapterlist.get(position);
            // Each list must hold only MKBean or SJBean, because anything that is not an MKBean is
            // cast to SJBean.
            if (item instanceof MKBean) {
                holder.iv_image.setImageResource(R.drawable.home);
                holder.tv_name.setText(((MKBean) item).getMkmc());
            } else {
                SJBean bean = (SJBean) item;
                // Without a logo url the local default image is set; otherwise IMGUtil tags the
                // view with the url and loads the picture in the background from its file cache or
                // the network.
                if (TextUtils.isEmpty(bean.getSjlogourl())) {
                    holder.iv_image.setImageResource(R.drawable.sjlogo);
                } else {
                    IMGUtil.getImgUtil().disPlay(holder.iv_image, bean.getSjlogourl());
                }
                holder.tv_name.setText(bean.getSjappmc());
            }
            return convertView;
        }

        class ViewHolder {
            /**
             * Must match the type of iv_image in the item layout, since findViewById's result is
             * cast to it.
             */
            CustomRoundAngleImageView iv_image;
            TextView tv_name;
        }
    }
}
