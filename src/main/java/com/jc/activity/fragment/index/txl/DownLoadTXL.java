/*
 * Lists friends from the app's own contact list whose phone numbers are not found among the device
 * contacts, and writes the entries the user leaves checked into the device contacts. showview
 * builds downtxllist by comparing the two sources and switches between the list and the
 * empty-state text; the adapter renders that same list, and each row tap toggles an entry's check
 * mark. The download button leads through a confirmation dialog to CjUtil.writeContact for each
 * checked entry, then back to an_txllistindex. Two flags, isrefreshloading and addflag, block
 * leaving during a refresh and repeated writes, and showview clears both.
 */
package com.jc.activity.fragment.index.txl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.img.IMGUtil;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.sqllite.bean.Contracts;
import com.jc.sqllite.bean.TXLBean;
import com.jc.util.CjUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看APP通讯录中的好友,一键下载至手机通讯录中
 * 1、同手机通讯录做对比，如果手机通讯录中没有则显示在列表中
 * 2、默认选中名单，点击下载添加至手机通讯录中
 * 
 */
public class DownLoadTXL extends BaseFragment {
	private ImageView txlindex_downloadtxl_iv_back;
	private ListView txlindex_downloadtxl_iv_addlist;
	private TextView txlindex_downloadtxl_noaddtxlinfo;
	private TextView index_usertxlindex_download_btn;
	private ImageView txlindex_downloadtxl_iv_refresh;
	
	/**
	 * Shared with DOWNTXLListAdapter: showview clears and refills it in place, and row taps change
	 * its entries by position.
	 */
	private List<DownPhoneBean> downtxllist=new ArrayList<DownPhoneBean>();
	private DOWNTXLListAdapter adapter;
	/**
	 * Set by the refresh button before the contacts are re-read; while it is true, back() refuses
	 * to leave. showview clears it at its end.
	 */
	private boolean isrefreshloading=false;
	/**
	 * Set on the first confirmed download so later positive clicks return early; the dialog's
	 * cancel button and showview both reset it.
	 */
	private boolean addflag=false;//避免重复点击
	
	@Override
	protected View initView() {
		View mview=View.inflate(context, R.layout.index_fragment_txlindex_downloadtxl, null);
		initFragmentView(mview);
		addFragmentListerner();
		return mview;
	}
	
	/**
	 * 查找组件
	 * */
	private void initFragmentView(View mview){
		txlindex_downloadtxl_iv_back=mview.findViewById(R.id.txlindex_downloadtxl_iv_back);
		txlindex_downloadtxl_iv_addlist=mview.findViewById(R.id.txlindex_downloadtxl_iv_addlist);
		adapter=new DOWNTXLListAdapter(context, downtxllist);
		txlindex_downloadtxl_iv_addlist.setAdapter(adapter);
		txlindex_downloadtxl_noaddtxlinfo=mview.findViewById(R.id.txlindex_downloadtxl_noaddtxlinfo);
		index_usertxlindex_download_btn=mview.findViewById(R.id.index_usertxlindex_download_btn);
		txlindex_downloadtxl_iv_refresh=mview.findViewById(R.id.txlindex_downloadtxl_iv_refresh);
		txlindex_downloadtxl_iv_addlist.setOnTouchListener(this);
		txlindex_downloadtxl_noaddtxlinfo.setOnTouchListener(this);
	}
	
	/**
	 * 初始化页面数据
	 * */
	@Override
	protected void initData() {
		// The data is loaded here rather than in initView; refresh and reloadpage call the same
		// showview.
		showview();
	}
	
	/**
	 * 展示页面列表数据信息
	 * */
	private void showview(){
		downtxllist.clear();
		// Every device contact is scanned for every app friend, so the cost grows with the product
		// of the two list sizes. Matching uses exact String equality, so a number written with
		// spaces in the device contacts does not match the same digits without spaces.
		List<Contracts> systemlist=CjUtil.getContacts(context);//获取通讯录的信息
		List<TXLBean> apptxllist=AppCache.queryTXLList();
		for(TXLBean txlbean:apptxllist){
			boolean idhave=false;
			String hyphone=txlbean.getHyphone();
			for(Contracts contracts:systemlist){
				if(contracts.getPhone().equals(hyphone)){
					idhave=true;
					break;
				}
			}
			// Friends that are not found are added with ischecked set to true, so every listed
			// friend starts out selected.
			if(!idhave){
				downtxllist.add(new DownPhoneBean(hyphone, txlbean.getHync(),txlbean.getHytxlogourl(), true));
			}
		}
		// When no friend is missing, the list and the download button are hidden and the
		// empty-state text is shown.
		adapter.notifyDataSetChanged();
		if(downtxllist.size()==0){
			txlindex_downloadtxl_iv_addlist.setVisibility(View.GONE);
			txlindex_downloadtxl_noaddtxlinfo.setVisibility(View.VISIBLE);
			index_usertxlindex_download_btn.setVisibility(View.GONE);
		}else{
			txlindex_downloadtxl_iv_addlist.setVisibility(View.VISIBLE);
			txlindex_downloadtxl_noaddtxlinfo.setVisibility(View.GONE);
			index_usertxlindex_download_btn.setVisibility(View.VISIBLE);
		}
		// Both guard flags and the button label are reset on every rebuild, including the rebuild
		// that ends a refresh.
		isrefreshloading=false;
		addflag=false;
		index_usertxlindex_download_btn.setText(R.string.index_usertxlindex_download_btn);
	}
	
	/**
	 * 注册监听事件
	 * */
	private void addFragmentListerner() {
		txlindex_downloadtxl_noaddtxlinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		txlindex_downloadtxl_iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		txlindex_downloadtxl_iv_addlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap flips the row's check state; the adapter then redraws the checked or
				// unchecked icon.
				downtxllist.get(position).setIschecked(!downtxllist.get(position).isIschecked());
				adapter.notifyDataSetChanged();
			}
			
		});
		
		index_usertxlindex_download_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addphonetxl();
			}
		});
		
		txlindex_downloadtxl_iv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a refresh is in progress; showview rebuilds the list
				// after CjUtil.upContact returns.
				if(isrefreshloading){
					return;
				}
				isrefreshloading=true;
				CjUtil.upContact(context);
				showview();
			}
		});
	}
	
	/**
	 * 将选中记录下载至手机通讯录中
	 * */
	private synchronized void addphonetxl(){
		// Scans for at least one checked entry; if there is none, the user is told so and sent
		// back without a dialog.
		boolean flag=false;
		for(DownPhoneBean dbean:downtxllist){
			if(dbean.isIschecked()){
				flag=true;
				break;
			}
		}
		if(!flag){
			Toast.makeText(context, "未有选中记录,返回通讯录界面", Toast.LENGTH_SHORT).show();
			back();
			return;
		}
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("系统提示").setMessage("是否下载选择项到手机通讯录?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label changes before the addflag check, so a second positive click
						// returns after only updating the text.
						index_usertxlindex_download_btn.setText("正在下载通讯录....");
						if(addflag){
							return;
						}
						addflag=true;
						// isadd records whether any entry was checked when OK was pressed; only
						// then are CjUtil.upContact and the success message reached. The fragment
						// navigates back in both cases.
						boolean isadd=false;
						for (DownPhoneBean infobean : downtxllist) {
							if (infobean.isIschecked()) {
								isadd = true;
								CjUtil.writeContact(context, infobean.getHync(),infobean.getHyphone());
							}
						}
						if(isadd){
							CjUtil.upContact(context);
							Toast.makeText(context, "下载通讯录成功,返回通讯录界面", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "未有选中记录,返回通讯录界面", Toast.LENGTH_SHORT).show();
						}
						back();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling clears addflag so that the download can be started again.
						addflag=false;
					}
				});
		builder.show();
	}
	
	/**
	 * 刷新页面
	 * */
	@Override
	public void refresh() {
		super.refresh();
		showview();
	}

	/**
	 * 重载页面
	 * */
	@Override
	public void reloadpage() {
		super.reloadpage();
		showview();
	}
	
	/**
	 * 返回查看我的通讯录
	 * */
	private void back(){
		//通讯录刷新时,通讯录不允许返回
		if(isrefreshloading){
			Toast.makeText(context, "正在刷新数据,请稍后退出", Toast.LENGTH_SHORT).show();
			return;
		}
		// Returns to an_txllistindex; the back arrow, the back key and signright all route through
		// this method, so they share the refresh guard.
		facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_txllistindex", null, "2");
	}
	
	/**
	 * 监听用户点击手机上返回键
	 * */
	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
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

	@Override
	public String getFragmentid() {
		return "an_downloadtxl";
	}

	@Override
	public String getFragmenttype() {
		return"1";
	}
	
	/**
	 * Per-row model built by showview; after construction, only ischecked is changed, through row
	 * taps.
	 */
	class DownPhoneBean{
		private String hyphone;//用户手机号
		private String hync;//用户昵称
		private String hytxlogourl;//用户头像
		private boolean ischecked;//是否需要添加
		public DownPhoneBean(){
			
		}
		
		public DownPhoneBean(String hyphone, String hync, String hytxlogourl,boolean ischecked) {
			super();
			this.hyphone = hyphone;
			this.hync = hync;
			this.hytxlogourl = hytxlogourl;
			this.ischecked = ischecked;
		}

		public String getHyphone() {
			return hyphone;
		}
		public void setHyphone(String hyphone) {
			this.hyphone = hyphone;
		}
		public String getHync() {
			return hync;
		}
		public void setHync(String hync) {
			this.hync = hync;
		}
		public String getHytxlogourl() {
			return hytxlogourl;
		}
		public void setHytxlogourl(String hytxlogourl) {
			this.hytxlogourl = hytxlogourl;
		}
		public boolean isIschecked() {
			return ischecked;
		}
		public void setIschecked(boolean ischecked) {
			this.ischecked = ischecked;
		}
	}
	
	class DOWNTXLListAdapter extends BaseAdapter{
		private List<DownPhoneBean> adapterlist;
		private LayoutInflater layoutInflater;
		public DOWNTXLListAdapter(Context context,List<DownPhoneBean> adapterlist) {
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
			DownPhoneBean infobean;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.txllist_down_item, null);
				holder=new ViewHolder();
				holder.txllist_item_iv_hytxlogourl=convertView.findViewById(R.id.txllist_item_iv_hytxlogourl);
				holder.txllist_item_tv_hync=convertView.findViewById(R.id.txllist_item_tv_hync);
				holder.txllist_item_tv_hyphone=convertView.findViewById(R.id.txllist_item_tv_hyphone);
				holder.txllist_additem_tv_hsqx=convertView.findViewById(R.id.txllist_additem_tv_hsqx);
				holder.txllist_additem_tv_nohsqx=convertView.findViewById(R.id.txllist_additem_tv_nohsqx);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			infobean=adapterlist.get(position);
			if(infobean==null){
				return convertView;
			}
			// An empty avatar URL falls back to the userlogo drawable, so a reused row does not
			// keep a previous image.
			if(TextUtils.isEmpty(infobean.getHytxlogourl())){
				holder.txllist_item_iv_hytxlogourl.setImageResource(R.drawable.userlogo);
			}else{
				IMGUtil.getImgUtil().disPlay(holder.txllist_item_iv_hytxlogourl,infobean.getHytxlogourl());
			}
			holder.txllist_item_tv_hync.setText(infobean.getHync());
			holder.txllist_item_tv_hyphone.setText(infobean.getHyphone());
			// Exactly one of the two icons is visible: hsqx for checked entries and nohsqx for
			// unchecked ones.
			if(infobean.isIschecked()){
				holder.txllist_additem_tv_hsqx.setVisibility(View.VISIBLE);
				holder.txllist_additem_tv_nohsqx.setVisibility(View.GONE);
			}else{
				holder.txllist_additem_tv_hsqx.setVisibility(View.GONE);
				holder.txllist_additem_tv_nohsqx.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Cached on each inflated row view as its tag; the avatar is a CustomRoundAngleImageView
		 * and the two check indicators are ImageViews.
		 */
		class ViewHolder{
			CustomRoundAngleImageView txllist_item_iv_hytxlogourl;
			TextView txllist_item_tv_hync;
			TextView txllist_item_tv_hyphone;
			ImageView txllist_additem_tv_hsqx;
			ImageView txllist_additem_tv_nohsqx;
		}
	}
}
