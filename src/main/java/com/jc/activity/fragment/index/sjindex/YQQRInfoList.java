/*
 * Shows the invitations stored in AppCache as a paged list, and lets the user open the
 * confirmation screen for an invitation that is still pending. initView inflates the layout,
 * initFragmentView wires the CjListView to its adapter and loads the first page, and
 * addFragmentListerner attaches the click handlers. The adapter reads the same yqlist that the
 * fragment fills, so every change to yqlist must be followed by notifyDataSetChanged. More rows
 * arrive through loadData when CjListView asks for them, and updateFragmentView reloads the list
 * when it is called with back type "2".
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
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.img.IMGUtil;
import com.jc.self.CjListView;
import com.jc.self.ILoadListener;
import com.jc.sqllite.bean.YQBean;
import com.jc.util.CjUtil;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认邀请信息列表
 * 
 */
public class YQQRInfoList extends BaseFragment implements ILoadListener {
	private ImageView sjindex_yqqrinfolist_iv_back;
	private CjListView index_sjindex_yqqrinfolist_lv;
	private TextView index_sjindex_yqqrinfolist_nosjinfo;
	/**
	 * Backing list shared with SJYQListAdapter: showyqview clears and refills it, loadData appends
	 * to it, and item clicks index into it by list position.
	 */
	private List<YQBean> yqlist=new ArrayList<YQBean>();
    private SJYQListAdapter adapter;
    /**
     * Rows fetched per page, used for the first load and for each loadData call.
     */
    private int pagesize=60;
	@Override
	protected View initView() {
		View mview=View.inflate(context, R.layout.index_fragment_sjindex_yqqrinfolist, null);
		initFragmentView(mview);
		addFragmentListerner();
		return mview;
	}
	
	/**
	 * 查找组件
	 * */
	private void initFragmentView(View mview){
		sjindex_yqqrinfolist_iv_back=mview.findViewById(R.id.sjindex_yqqrinfolist_iv_back);
		index_sjindex_yqqrinfolist_lv=mview.findViewById(R.id.index_sjindex_yqqrinfolist_lv);
		// loadData on this fragment is the callback that CjListView uses to fetch further pages;
		// it checks the view id before loading.
		index_sjindex_yqqrinfolist_lv.setOnILoadListener(this);
		index_sjindex_yqqrinfolist_lv.setpreFooterLoadnum(5);
		adapter=new SJYQListAdapter(context, yqlist);
		index_sjindex_yqqrinfolist_lv.setAdapter(adapter);
		index_sjindex_yqqrinfolist_nosjinfo=mview.findViewById(R.id.index_sjindex_yqqrinfolist_nosjinfo);
		index_sjindex_yqqrinfolist_lv.setOnTouchListener(this);
		index_sjindex_yqqrinfolist_nosjinfo.setOnTouchListener(this);
		//显示邀请列表,每次展示60行
		showyqview(pagesize, 0);
	}
	
	/**
	 * 显示邀请列表
	 * */
	private void showyqview(int pagesize,int startnum){
		// The total comes from AppCache rather than from the fetched page and is passed to
		// CjListView through setDataTotal; a total of 0 swaps the list for the empty-state text.
		int dtotl=AppCache.queryYQcount();
		// Cleared before the count check, so with a total of 0 the list is left empty; the adapter
		// is not notified on that path, but the list view is hidden.
		yqlist.clear();
		index_sjindex_yqqrinfolist_lv.setDataTotal(dtotl);
		if(dtotl==0){
			index_sjindex_yqqrinfolist_lv.setVisibility(View.GONE);
			index_sjindex_yqqrinfolist_nosjinfo.setVisibility(View.VISIBLE);
		}else{
			index_sjindex_yqqrinfolist_lv.setVisibility(View.VISIBLE);
			index_sjindex_yqqrinfolist_nosjinfo.setVisibility(View.GONE);
			// Rows are copied into yqlist instead of replacing the field, because the adapter
			// holds a reference to this same list object.
			List<YQBean> alllist=AppCache.queryPageYQ(pagesize,startnum);
			for(YQBean yqbean:alllist){
				yqlist.add(yqbean);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 注册监听事件
	 * */
	private void addFragmentListerner() {
		sjindex_yqqrinfolist_iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		index_sjindex_yqqrinfolist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into yqlist, which is also the adapter's list, so the
				// clicked row and the bean match.
				clickYQItem(yqlist.get(position));
			}
			
		});
		
		index_sjindex_yqqrinfolist_nosjinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * 点击邀请消息
	 * */
	private void clickYQItem(YQBean yqbean){
		// Only status "1", which the adapter shows as 待确认, opens the confirmation screen; the six
		// invitation fields are passed in paramap together with this fragment's type and id.
		if("1".equals(yqbean.getYqzt())){
			Map<String, String> paramap=new HashMap<String, String>();
			paramap.put("sjopenid", yqbean.getSjopenid());//上级APPID
			paramap.put("sjappmc", yqbean.getSjappmc());//上级appmc
			paramap.put("sjlogourl", yqbean.getSjlogourl());//上级logourl
			paramap.put("xyqxm", yqbean.getQxcode());//邀请权限的code
			paramap.put("yqbsf", yqbean.getYqbsf());//邀请标识符
			paramap.put("yqsystemid", yqbean.getSystemid());//邀请系统唯一ID
			IndexUtil.tosjqxsure(getFragmenttype(), getFragmentid(), context, paramap);
		}else{
			Toast.makeText(context, "已确认", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 返回上级首页
	 * */
	private void back() {
		// Opens the an_sjindex fragment from this one; the back arrow, the Android back key and
		// signright all route here.
		facall.openFragment(getFragmenttype(),getFragmentid(), "1", "an_sjindex", null, "2");		
	}

	@Override
	public void updateFragmentView(String backtype,Map<String, String> paramap) {
		// Reloads from offset 0 with a page one row larger than what is shown now, so rows already
		// scrolled into view remain; for example, with 60 rows loaded it asks AppCache for 61 rows
		// from 0.
		if(backtype.equals("2")){
			showyqview(yqlist.size()+1, 0);
		}
	}

	/**
	 * 监听back键
	 * */
	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			back();
			return true;
		}
		return super.keyback(keyCode, event);
	}

	/**
	 * 加载时获取数据
	 * */
	@Override
	public void loadData(int viewid) {
		if (viewid==R.id.index_sjindex_yqqrinfolist_lv) {
			// The current row count is the offset of the next page: with 60 rows loaded, the next
			// call asks for up to 60 rows starting at 60.
			int dt=yqlist.size();
			List<YQBean> alllist=AppCache.queryPageYQ(pagesize,dt);
			for(YQBean yqbean:alllist){
				yqlist.add(yqbean);
			}
			//按创建时间倒序排序
			Collections.sort(yqlist, new Comparator<YQBean>() {
				@Override
				public int compare(YQBean lhs, YQBean rhs) {
					if(CjUtil.getLong(lhs.getCtime())>CjUtil.getLong(rhs.getCtime())){
						return -1;
					}else if(CjUtil.getLong(lhs.getCtime())==CjUtil.getLong(rhs.getCtime())){
						return 0;
					}else{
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
		return "an_yqreinfolist";
	}

	@Override
	public String getFragmenttype() {
		return"1";
	}
	
	/**
	 * 上级邀请列表Adapter
	 * */
	class SJYQListAdapter extends BaseAdapter{
		/**
		 * The same list instance as the fragment's yqlist.
		 */
		private List<YQBean> adapterlist;
		private LayoutInflater layoutInflater;
		public SJYQListAdapter(Context context,List<YQBean> adapterlist) {
			this.adapterlist=adapterlist;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			YQBean bean;
			// Row views are inflated once and then reused; the ViewHolder stored as the tag saves
			// the findViewById calls for later rows.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.sjyqlist_item, null);
				holder=new ViewHolder();
				holder.sjyqlist_item_iv_logourl=convertView.findViewById(R.id.sjyqlist_item_iv_logourl);
				holder.sjyqlist_item_tv_sjappmc=convertView.findViewById(R.id.sjyqlist_item_tv_sjappmc);
				holder.sjyqlist_item_tv_fjxx=convertView.findViewById(R.id.sjyqlist_item_tv_fjxx);
				holder.sjyqlist_item_tv_ly=convertView.findViewById(R.id.sjyqlist_item_tv_ly);
				holder.sjyqlist_item_tv_zt=convertView.findViewById(R.id.sjyqlist_item_tv_zt);
				holder.sjyqlist_item_tv_yqqx=convertView.findViewById(R.id.sjyqlist_item_tv_yqqx);
				holder.sjyqlist_item_tv_timer=convertView.findViewById(R.id.sjyqlist_item_tv_timer);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			bean=adapterlist.get(position);
			if(bean==null)return convertView;
			
			//设置LOGOURL
			if(TextUtils.isEmpty(bean.getSjlogourl())){
				holder.sjyqlist_item_iv_logourl.setImageResource(R.drawable.sjlogo);
			}else{
				IMGUtil.getImgUtil().disPlay(holder.sjyqlist_item_iv_logourl, bean.getSjlogourl());
			}
			
			//设置SJAPPMC
			holder.sjyqlist_item_tv_sjappmc.setText(bean.getSjappmc());
			
			//设置FJXX
			if(TextUtils.isEmpty(bean.getFjxx())){
				// Hidden when there is no extra info, so a reused row does not show text from an
				// earlier bean.
				holder.sjyqlist_item_tv_fjxx.setVisibility(View.GONE);
			}else{
				holder.sjyqlist_item_tv_fjxx.setVisibility(View.VISIBLE);
				holder.sjyqlist_item_tv_fjxx.setText("附加信息:"+bean.getFjxx());
			}
			
			//设置YQLY
			holder.sjyqlist_item_tv_ly.setText("来源:"+bean.getYqlytxt());
			
			//设置YQZT
			String yqzt="已忽略";
			if("1".equals(bean.getYqzt())){
				yqzt="待确认";
			}else if("2".equals(bean.getYqzt())){
				yqzt="已同意";
			}
			holder.sjyqlist_item_tv_zt.setText(yqzt);
			// Pending rows get color66 and all other statuses get colorcccc; both branches set a
			// color because row views are reused.
			if(yqzt.equals("待确认")){
				holder.sjyqlist_item_tv_zt.setTextColor(context.getResources().getColor(R.color.color66));
			}else{
				holder.sjyqlist_item_tv_zt.setTextColor(context.getResources().getColor(R.color.colorcccc));
			}
			
			//设置QXCODE
			holder.sjyqlist_item_tv_yqqx.setText("权限:"+IndexUtil.getqxcodemc(bean.getQxcode()));
			
			//设置时间
			holder.sjyqlist_item_tv_timer.setText(IndexUtil.getformattime(bean.getCtime()));
			return convertView;
		}
		
		class ViewHolder{
			ImageView sjyqlist_item_iv_logourl;
			TextView sjyqlist_item_tv_sjappmc;
			TextView sjyqlist_item_tv_fjxx;
			TextView sjyqlist_item_tv_ly;
			TextView sjyqlist_item_tv_zt;
			TextView sjyqlist_item_tv_yqqx;
			TextView sjyqlist_item_tv_timer;
		}
	}
}
