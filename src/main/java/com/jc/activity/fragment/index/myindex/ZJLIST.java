/*
 * Shows visit records stored in AppCache as a paged list of 60 rows per page, each row with a
 * logo, a name and a visit time. showtview clears the shared zjllist and loads the first page, or
 * shows the empty-message view when the count is zero. loadData, called by CjListView through
 * ILoadListener, appends the next page and re-sorts the list. The adapter reads zjllist directly,
 * so every change to that list is followed by notifyDataSetChanged. Tapping a row opens a type 3
 * fragment keyed by that record's getSjopenid.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.img.IMGUtil;
import com.jc.self.CjListView;
import com.jc.self.ILoadListener;
import com.jc.sqllite.bean.ZJSJBean;
import com.jc.util.CjUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZJLIST extends BaseFragment implements ILoadListener {


    private ImageView myindex_zjlist_iv_back;
    private CjListView imyindex_userzj_zjlist;
    /**
     * Backing list shared by reference with ZJListAdapter; it is both the adapter's data and the
     * source of the next-page offset.
     */
    private List<ZJSJBean> zjllist = new ArrayList<>();
    private ZJListAdapter adapter;
    private TextView imyindex_userzj_nozjinfo;
    /**
     * Rows requested per query, used for the first page and for every loadData call.
     */
    private int pagesize = 60;


    @Override
    protected View initView() {
        View view = View.inflate(context, R.layout.index_fragment_myindex_zjlist, null);
        initFragmentView(view);
        addFragmentListerner();
        return view;
    }

    private void initFragmentView(View view) {
        myindex_zjlist_iv_back = view.findViewById(R.id.myindex_zjlist_iv_back);

        imyindex_userzj_zjlist = view.findViewById(R.id.imyindex_userzj_zjlist);
        // Registers this fragment as the load callback, so the list can trigger loadData when it
        // needs more rows.
        imyindex_userzj_zjlist.setOnILoadListener(this);
        imyindex_userzj_zjlist.setpreFooterLoadnum(5);
        adapter = new ZJListAdapter(context, zjllist);
        imyindex_userzj_zjlist.setAdapter(adapter);
        imyindex_userzj_zjlist.setOnTouchListener(this);

        imyindex_userzj_nozjinfo = view.findViewById(R.id.imyindex_userzj_nozjinfo);
        imyindex_userzj_nozjinfo.setOnTouchListener(this);

        showtview(pagesize, 0);


    }


    /**
     * Always clears the list first, so every call restarts from the given offset; offset goes
     * straight to queryPageZJSJ.
     */
    private void showtview(int limit, int offset) {
        zjllist.clear();
        int count = AppCache.queryZJSJCount();
        imyindex_userzj_zjlist.setDataTotal(count);
        // With zero records the list is hidden and the empty text is shown instead.
        if (count == 0) {//暂时无足迹信息
            imyindex_userzj_zjlist.setVisibility(View.GONE);
            imyindex_userzj_nozjinfo.setVisibility(View.VISIBLE);

        } else {//存在足迹信息
            imyindex_userzj_zjlist.setVisibility(View.VISIBLE);
            imyindex_userzj_nozjinfo.setVisibility(View.GONE);
            List<ZJSJBean> llist = AppCache.queryPageZJSJ(limit, offset);
            for (ZJSJBean bean : llist) {

                zjllist.add(bean);
            }
            adapter.notifyDataSetChanged();

        }
    }


    private void addFragmentListerner() {

        myindex_zjlist_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();

            }
        });
        imyindex_userzj_nozjinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //足迹列表 商家点击事件
        imyindex_userzj_zjlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes zjllist directly, which matches the row order because the
                // adapter reads the same list.
                facall.openFragment(getFragmenttype(), getFragmentid(), "3", zjllist.get(position).getSjopenid(), null, "2");
            }
        });
    }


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

    @Override
    public void loadData(int viewId) {
        if (viewId == R.id.imyindex_userzj_zjlist) {
            // The current list size is the offset: after one page of 60, the next query asks for
            // rows from 60 onward. Rows must therefore not be removed between loads.
            List<ZJSJBean> llist = AppCache.queryPageZJSJ(pagesize, zjllist.size());
            for (ZJSJBean bean : llist) {

                zjllist.add(bean);
            }
            // After appending, the whole list is sorted newest first by getLvisttime, parsed with
            // CjUtil.getLong, so times 200 and 100 put 200 on top. Equal times return 0 and keep
            // their order, since Collections.sort is stable.
            Collections.sort(zjllist, new Comparator<ZJSJBean>() {
                @Override
                public int compare(ZJSJBean o1, ZJSJBean o2) {
                    if (CjUtil.getLong(o1.getLvisttime()) > CjUtil.getLong(o2.getLvisttime())) return -1;
                    if (CjUtil.getLong(o1.getLvisttime()) == CjUtil.getLong(o2.getLvisttime())) return 0;
                    return 1;
                }
            });
            adapter.notifyDataSetChanged();

        }
    }


    class ZJListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;//布局转换器


        private List<ZJSJBean> adapterlist;


        public ZJListAdapter(Context context, List<ZJSJBean> adapterlist) {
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
            // Row ids are not used; every row reports 0.
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a new row is inflated.
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.zjlist_item, null);
                holder = new ViewHolder();
                holder.zj_item_iv_logourl = convertView.findViewById(R.id.zj_item_iv_logourl);
                holder.zj_item_tv_sjappmc = convertView.findViewById(R.id.zj_item_tv_sjappmc);
                holder.zj_item_tv_lvtime = convertView.findViewById(R.id.zj_item_tv_lvtime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ZJSJBean bean = adapterlist.get(position);

            if (bean != null) {


                // An empty logo URL shows the bundled sjlogo drawable; setting it explicitly also
                // replaces any image left on a recycled row.
                if (TextUtils.isEmpty(bean.getSjlogourl())) {
                    holder.zj_item_iv_logourl.setImageResource(R.drawable.sjlogo);
                } else {
                    IMGUtil.getImgUtil().disPlay(holder.zj_item_iv_logourl, bean.getSjlogourl());
                }
                holder.zj_item_tv_sjappmc.setText(bean.getSjappmc());
                // The visit time is shown as the raw string from the record.
                holder.zj_item_tv_lvtime.setText(bean.getLvisttime());
            }

            return convertView;
        }

        class ViewHolder {
            ImageView zj_item_iv_logourl;
            TextView zj_item_tv_sjappmc;
            TextView zj_item_tv_lvtime;

        }


    }


    @Override
    public void refresh() {
        super.refresh();
        showtview(pagesize, 0);
    }


    @Override
    protected boolean signright(int id) {
        back();
        return true;
    }

    @Override
    public String getFragmentid() {
        return "an_userzjlist";
    }

    @Override
    public String getFragmenttype() {
        return "1";
    }
}
