/*
 * Shows authorisations stored in AppCache as a paged list. initFragmentView loads the first 60
 * rows through showsjview. Each time the CjListView calls loadData, the next page is appended at
 * offset sjlist.size() and the whole list is re-sorted by visit time, newest first. sjlist is the
 * one list shared with the adapter, so every change is followed by notifyDataSetChanged. Tapping a
 * row builds a parameter map from its SJBean for IndexUtil.tosjqxsure; the back icon, the BACK key
 * and signright all return to an_sjindex.
 */
package com.jc.activity.fragment.index.sjindex;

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
import com.jc.sqllite.bean.SJBean;
import com.jc.util.CjUtil;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 授权中的用户数据
 *
 */
public class UserSJQXList extends BaseFragment implements ILoadListener{
	
	private ImageView sjindex_usersjqxlist_iv_back;	
	
	private TextView index_sjindex_usersjqxlist_nosjinfo;
		
	private CjListView index_sjindex_usersjqxlist_lv;
	
	private SJQXListAdapter adapter;
	
	/**
	 * Backing list shared by reference with the adapter; it is cleared and refilled, never
	 * replaced, so the adapter keeps seeing the current rows.
	 */
	private List<SJBean> sjlist=new ArrayList<SJBean>();
	
	/**
	 * Rows fetched per page, both for the first load and for each loadData call.
	 */
	private int pagesize=60;//分页数量
	
	/**
	 * 初始化fragment视图
	 * @return
	 */
	protected View initView() {
		View view = View.inflate(context, R.layout.index_fragment_sjindex_usersjqxlist, null);
		initFragmentView(view);
		addFragmentListerner();
		return view;
	}
	
	private void initFragmentView(View view) {
		sjindex_usersjqxlist_iv_back = view.findViewById(R.id.sjindex_usersjqxlist_iv_back);
		
		index_sjindex_usersjqxlist_lv=view.findViewById(R.id.index_sjindex_usersjqxlist_lv);
		index_sjindex_usersjqxlist_lv.setOnILoadListener(this);
		index_sjindex_usersjqxlist_lv.setpreFooterLoadnum(5);
		// The adapter is given sjlist itself, so appending to sjlist is what changes the rows
		// shown.
		adapter=new SJQXListAdapter(context, sjlist);
		index_sjindex_usersjqxlist_lv.setAdapter(adapter);
		
		index_sjindex_usersjqxlist_nosjinfo=view.findViewById(R.id.index_sjindex_usersjqxlist_nosjinfo);
		index_sjindex_usersjqxlist_lv.setOnTouchListener(this);
		index_sjindex_usersjqxlist_nosjinfo.setOnTouchListener(this);
		// First page: 60 rows from offset 0.
		showsjview(pagesize, 0);
	}
	
	
	/**
	 * 初始化授权信息
	 * @param psize
	 * @param offset
	 */
	private void showsjview(int psize,int offset) {
		int sjcount=AppCache.querySJCount();
		sjlist.clear();
		// The total is passed to the list view before the zero check, so an empty store still
		// passes 0.
		index_sjindex_usersjqxlist_lv.setDataTotal(sjcount);
		if (sjcount==0) {
			index_sjindex_usersjqxlist_lv.setVisibility(View.GONE);
			index_sjindex_usersjqxlist_nosjinfo.setVisibility(View.VISIBLE);
		}else {
			index_sjindex_usersjqxlist_lv.setVisibility(View.VISIBLE);
			index_sjindex_usersjqxlist_nosjinfo.setVisibility(View.GONE);
			// Rebuilds the list from the given offset; for example showsjview(61, 0) refetches
			// rows 0 to 60 after the clear above.
			for(SJBean b:AppCache.queryPageSJ(psize, offset))
				sjlist.add(b);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void addFragmentListerner() {
		sjindex_usersjqxlist_iv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}
		});
				
		index_sjindex_usersjqxlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes sjlist directly, the same order the adapter uses.
				clickSjItem(sjlist.get(position));
			}
		});
		
		index_sjindex_usersjqxlist_nosjinfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * 点击授权，进入授权确认
	 * @param letteritem
	 */
	private void clickSjItem(SJBean letteritem){
		Map<String,String> map=new HashMap<String, String>();
		map.put("sjopenid",letteritem.getSjopenid());
		map.put("sjappmc",letteritem.getSjappmc());
		map.put("sjlogourl",letteritem.getSjlogourl());
		// Passes the code form from IndexUtil.getsjxyqxmcode, while the row itself displays
		// IndexUtil.getsjxyqxm.
		map.put("xyqxm",IndexUtil.getsjxyqxmcode(letteritem));
		map.put("yqbsf",letteritem.getYqbsf());
		IndexUtil.tosjqxsure(getFragmenttype(),getFragmentid(), context, map);
	}

	
	private void back(){
		facall.openFragment(getFragmenttype(),getFragmentid(), "1", "an_sjindex", null, "2");
	}
	
	public void updateFragmentView(String type, Map<String, String> logmap) {
		switch (type) {
		case "3":
		    // Type "3" rebuilds from offset 0 with one more row than is shown: with 60 rows loaded
		    // it queries 61 rows and replaces the list.
		    showsjview(sjlist.size()+1, 0);
			break;
		default:
			break;
		}
	}

	public boolean keyback(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
			return true;
		}
		return super.keyback(keyCode, event);
	}
	
	@Override
	public void loadData(int id) {
		// Only load requests for this screen's list view id are handled.
		if(id==R.id.index_sjindex_usersjqxlist_lv){
			//分页查询
			for(SJBean b:AppCache.queryPageSJ(pagesize, sjlist.size()))
				sjlist.add(b);
			//进行降序排序（降序为访问时间降序）
			Collections.sort(sjlist,new Comparator<SJBean>(){
				// Compares visit times read through CjUtil.getLong, larger first: 1700 against
				// 1600 returns -1, so the newer row comes earlier. Equal times keep their current
				// order because Collections.sort is stable.
				public int compare(SJBean lhs, SJBean rhs){
					if (CjUtil.getLong(lhs.getVisttime()) > CjUtil.getLong(rhs.getVisttime())) {
						return -1;
					} else if (CjUtil.getLong(lhs.getVisttime()) == CjUtil.getLong(rhs.getVisttime())) {
						return 0;
					} else {
						return 1;
					}
				}
			});
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected boolean signright(int id) {
		back();
		return true;
	}

	@Override
	public String getFragmentid() {
		return "an_usersjqxlist";
	}

	@Override
	public String getFragmenttype() {
		return "1";
	}

	/**
	 * Adapter over the list it is given, here sjlist; getItemId always returns 0, so row ids carry
	 * no meaning.
	 */
	class SJQXListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private    List<SJBean> adapterlist;

		public SJQXListAdapter(Context context,List<SJBean> list){
			adapterlist=list;
			layoutInflater=LayoutInflater.from(context);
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

		class ViewHolder {
			TextView sjqxlist_item_tv_sjappmc;
			TextView sjqxlist_item_tv_xyqxm;
			ImageView sjqxlist_item_iv_logourl;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the ViewHolder kept in the
			// tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.sjqxlist_item,null);
				holder = new ViewHolder();
				
				holder.sjqxlist_item_tv_sjappmc=convertView.findViewById(R.id.sjqxlist_item_tv_sjappmc);
				holder.sjqxlist_item_tv_xyqxm=convertView.findViewById(R.id.sjqxlist_item_tv_xyqxm);
				holder.sjqxlist_item_iv_logourl=convertView.findViewById(R.id.sjqxlist_item_iv_logourl);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SJBean item = adapterlist.get(position);
			if(item!=null){
				holder.sjqxlist_item_tv_sjappmc.setText(item.getSjappmc());
				holder.sjqxlist_item_tv_xyqxm.setText(IndexUtil.getsjxyqxm(item));
				// Rows with no logo URL show the bundled sjlogo drawable; otherwise IMGUtil loads
				// the URL into the view.
				if(TextUtils.isEmpty(item.getSjlogourl())){
					holder.sjqxlist_item_iv_logourl.setImageResource(R.drawable.sjlogo);
				}else{
					IMGUtil.getImgUtil().disPlay(holder.sjqxlist_item_iv_logourl, item.getSjlogourl());
				}
			}
			return convertView;
		}
	}
	
}
