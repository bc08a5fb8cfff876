/*
 * A fragment that lists cached contacts whose phone number has exactly 11 characters, narrows them
 * by the digits typed so far, and sends a request for one chosen number. showtxlview rebuilds the
 * shared txllist from AppCache and the text field; it runs when the view is built, after every
 * text change, after a row tap, and from refresh and reloadpage. next checks the typed number
 * against txllist and posts optid SENDDTKLUPYZM to AppCache.SF_URL. On VFLAG "0" it opens
 * an_usersetupdatedtkl02 with yzsystemid and hyphone. sendphoneyzmflag blocks repeat sends and
 * back navigation while a request is pending.
 */
package com.jc.activity.fragment.index.myindex;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.img.IMGUtil;
import com.jc.self.CustomRoundAngleImageView;
import com.jc.sqllite.bean.TXLBean;
import com.jc.util.CjUtil;
import com.jc.util.EditType;
import com.jc.util.IndexUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class UPDATEDTKL01 extends BaseFragment {


	private ImageView myindex_updatedtkl01_iv_back;

	private AutoCompleteTextView myindex_updatedtkl01_et_hyphone;

	private ListView myindex_updatedtkl01_txl24list;

	private TextView myindex_updatedtkl01_notxlinfo;

	private TextView myindex_updatedtkl01_updatedtklbtn01;


	@Override
	protected View initView() {
		View rootView = View.inflate(context, R.layout.index_fragment_myindex_updatedtkl01, null);
		initFragmentView(rootView);
		addFragmentListerner();
		return rootView;
	}

	private TXLListAdapter adapter;

	private List<TXLBean> txllist = new ArrayList<>();

	private void initFragmentView(View rootView) {
		myindex_updatedtkl01_iv_back = rootView.findViewById(R.id.myindex_updatedtkl01_iv_back);
		myindex_updatedtkl01_et_hyphone = rootView.findViewById(R.id.myindex_updatedtkl01_et_hyphone);
		// The field's key listener is an EditType built from the phone input class and the ten
		// digits.
		myindex_updatedtkl01_et_hyphone.setKeyListener(new EditType(InputType.TYPE_CLASS_PHONE,"0123456789"));
		myindex_updatedtkl01_txl24list = rootView.findViewById(R.id.myindex_updatedtkl01_txl24list);
		// The adapter holds the same txllist instance, so showtxlview only has to refill that list
		// and notify the adapter.
		adapter = new TXLListAdapter(context,txllist);
		myindex_updatedtkl01_txl24list.setAdapter(adapter);

		myindex_updatedtkl01_notxlinfo = rootView.findViewById(R.id.myindex_updatedtkl01_notxlinfo);
		myindex_updatedtkl01_updatedtklbtn01 = rootView.findViewById(R.id.myindex_updatedtkl01_updatedtklbtn01);

		// The fragment itself handles touches on both the list and the empty-state text.
		myindex_updatedtkl01_txl24list.setOnTouchListener(this);
		myindex_updatedtkl01_notxlinfo.setOnTouchListener(this);

		showtxlview();
	}

	/**
	 * Clears txllist first and then refills it only from entries that pass the filter, so the list
	 * never keeps rows from an earlier prefix.
	 */
	private synchronized void showtxlview(){
		txllist.clear();
		List<TXLBean> big24txllist = AppCache.queryBig24TXLList();
		String hyphone = myindex_updatedtkl01_et_hyphone.getText().toString();
		List<TXLBean> showlist = new ArrayList<>();
		for (TXLBean txlBean:big24txllist){
			// Numbers that are not 11 characters long are skipped whether or not a prefix is
			// typed, which is the same length that next demands.
			if(txlBean.getHyphone().length() != 11){
				continue;
			}
			if(TextUtils.isEmpty(hyphone)){
				showlist.add(txlBean);
			}else{
				// Prefix match: with "138" typed, 13812345678 is kept and 13912345678 is dropped;
				// an empty field keeps every 11-character entry.
				if(txlBean.getHyphone().startsWith(hyphone)){
					showlist.add(txlBean);
				}
			}
		}
		// With no matches the list is hidden and the no-contacts text is shown instead; the
		// adapter is notified only in the non-empty branch.
		if(showlist.size() == 0){
			myindex_updatedtkl01_txl24list.setVisibility(View.GONE);
			myindex_updatedtkl01_notxlinfo.setVisibility(View.VISIBLE);
		}else{
			myindex_updatedtkl01_txl24list.setVisibility(View.VISIBLE);
			myindex_updatedtkl01_notxlinfo.setVisibility(View.GONE);
			for (TXLBean txlBean:showlist){
				txllist.add(txlBean);
			}
			adapter.notifyDataSetChanged();
		}

		// Every rebuild clears the pending-send flag and puts the button label back, so editing
		// the number makes the button usable again.
		sendphoneyzmflag = false;
		CjUtil.setEditTextFocus(myindex_updatedtkl01_et_hyphone);
		// Moves the cursor to the end of whatever is in the field, for example after a tapped row
		// fills it with a full number.
		myindex_updatedtkl01_et_hyphone.setSelection(myindex_updatedtkl01_et_hyphone.getText().toString().length());
		myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
	}

	private void addFragmentListerner() {
		myindex_updatedtkl01_iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		myindex_updatedtkl01_et_hyphone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				showtxlview();
			}
		});

		myindex_updatedtkl01_txl24list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Setting the text already fires afterTextChanged, which rebuilds the list; the
				// explicit call below then rebuilds it a second time. The position indexes
				// txllist, which is the list the adapter shows.
				myindex_updatedtkl01_et_hyphone.setText(txllist.get(position).getHyphone());
				myindex_updatedtkl01_et_hyphone.setSelection(myindex_updatedtkl01_et_hyphone.getText().toString().length());
				showtxlview();
			}
		});

		myindex_updatedtkl01_notxlinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		myindex_updatedtkl01_updatedtklbtn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
	}



	/**
	 * True from the moment next starts a request until a response or failure resets it, or until
	 * showtxlview runs.
	 */
	private boolean sendphoneyzmflag = false;


	/**
	 * The checks run in this order: network status, an empty field, a length other than 11, and
	 * then membership in the shown list. Each failing check shows a toast and returns before the
	 * flag is set, and all but the network check put focus back on the field.
	 */
	private void next(){
		// A NETWORK_STATUS of "1" stops here, before the number is even read.
		if(AppCache.NETWORK_STATUS.equals("1")){
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		String hyphone = myindex_updatedtkl01_et_hyphone.getText().toString();
		if(TextUtils.isEmpty(hyphone)){
			Toast.makeText(context, "输入超过24小时的通讯录手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(myindex_updatedtkl01_et_hyphone);
			return;
		}
		if(hyphone.length() !=11){
			Toast.makeText(context, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(myindex_updatedtkl01_et_hyphone);
			return;
		}
		boolean checkflag = false;
		// Only numbers currently in txllist pass. Typing 13800000000 filters the list down to
		// entries equal to that number, so the loop succeeds exactly when such a contact exists.
		for(TXLBean txlBean:txllist){
			if(hyphone.equals(txlBean.getHyphone())){
				checkflag = true;
				break;
			}
		}
		if(!checkflag){
			Toast.makeText(context, "输入手机号不满足协助修改身份口令要求", Toast.LENGTH_SHORT).show();
			CjUtil.setEditTextFocus(myindex_updatedtkl01_et_hyphone);
			return;
		}

		// Ignores taps while a request is in flight, so only one SENDDTKLUPYZM post can be pending
		// at a time.
		if(sendphoneyzmflag){
			return;
		}

		sendphoneyzmflag = true;
		myindex_updatedtkl01_updatedtklbtn01.setText("拉取权限..");
		// The session map from AppCache carries the request; the operation id and phone number are
		// added to it.
		Map<String,String> map = AppCache.getSessionMap();
		map.put("optid", "SENDDTKLUPYZM");
		map.put("HYPHONE", hyphone);
		OkhttpUtil.okHttpPost(AppCache.SF_URL, map, new CallBackUtil.CallBackString() {
			@Override
			public void onResponse(String response) {
				// The response string is parsed into a map. A missing VFLAG key falls to the
				// generic service-error branch below.
				Map<String,String> map = CjUtil.toObject(response, Map.class);
				if(map.containsKey("VFLAG")){
					String vflag = map.get("VFLAG");
					// "0" means the code was sent; other codes are server-side rejections
					if(vflag.equals("0")){
						String yzsystemid = map.get("YZSYSTEMID");
						Map<String,String> map2 = new HashMap<>();
						map2.put("yzsystemid",yzsystemid);
						map2.put("hyphone",hyphone);
						// On success the flag stays true, so back and the button are blocked until
						// this screen is refreshed or rebuilt. The next screen receives the
						// server's yzsystemid together with the number that was sent.
						facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_usersetupdatedtkl02",map2,"1");
					}else if(vflag.equals("1")){
						// Codes "1" to "5" each clear the flag, restore the button label and show
						// their own toast.
						sendphoneyzmflag = false;
						myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
						Toast.makeText(context, "身份账号不存在或过期", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("2")){
						sendphoneyzmflag = false;
						myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
						Toast.makeText(context, "短信发送失败", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("3")){
						sendphoneyzmflag = false;
						myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
						Toast.makeText(context, "6个小时之内不能重复修改", Toast.LENGTH_SHORT).show();
					}  else if(vflag.equals("4")){
						sendphoneyzmflag = false;
						myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
						Toast.makeText(context, "设置身份口令请求一天不能超过3次", Toast.LENGTH_SHORT).show();
					}else if(vflag.equals("5")){
						sendphoneyzmflag = false;
						myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
						Toast.makeText(context,"通讯录好友不存在或收录时间未超过24小时",Toast.LENGTH_SHORT).show();
					}
				}else{
					sendphoneyzmflag = false;
					myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
					Toast.makeText(context, "发送验证码失败,服务错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				// A transport failure resets the same state as a rejection, so the user can try
				// again.
				sendphoneyzmflag = false;
				myindex_updatedtkl01_updatedtklbtn01.setText(R.string.index_myindex_dtkl_updatebtn01);
				Toast.makeText(context, "发送验证码失败,请稍后在试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void back(){
		// While a send is pending, back does nothing. keyback still reports the key as handled.
		if(sendphoneyzmflag){
			return;
		}
		facall.openFragment(getFragmenttype(),getFragmentid(),
				"1","an_myindex",null,"2");
	}

	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		// Only the back key's ACTION_DOWN is consumed; its ACTION_UP and all other keys go to the
		// base class.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			back();
			return true;
		}
		return super.keyback(keyCode, event);
	}

	@Override
	public void refresh() {
		// Clearing the field triggers the text watcher's rebuild as well, so the list ends up
		// showing every 11-character contact.
		myindex_updatedtkl01_et_hyphone.setText("");
		showtxlview();
	}

	@Override
	public void reloadpage() {
		myindex_updatedtkl01_et_hyphone.setText("");
		showtxlview();
	}

	@Override
	protected boolean signright(int id) {
		back();
		return true;
	}

	@Override
	public String getFragmentid() {
		// Passed as the source id to every openFragment call on this screen.
		return "an_usersetupdatedtkl01";
	}

	@Override
	public String getFragmenttype() {
		return "1";
	}


	/**
	 * Reads the fragment's txllist by reference, so it shows whatever showtxlview last put there.
	 */
	class TXLListAdapter extends BaseAdapter {
		private List<TXLBean> adapterlist;
		private LayoutInflater layoutInflater;

		public TXLListAdapter(Context context, List<TXLBean> adapterlist) {
			this.adapterlist = adapterlist;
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
			// Every row reports id 0; row taps are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are inflated once per recycled row. The looked-up child views are cached in a
			// ViewHolder kept as the view's tag, so reused rows skip findViewById.
			if(convertView == null){
				convertView = layoutInflater.inflate(R.layout.updtkl_txllist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.txllist_item_iv_hytxlogourl = convertView.findViewById(R.id.txllist_item_iv_hytxlogourl);
				viewHolder.txllist_item_ll_edit = convertView.findViewById(R.id.txllist_item_ll_edit);
				viewHolder.txllist_item_tv_hync = convertView.findViewById(R.id.txllist_item_tv_hync);
				viewHolder.txllist_item_tv_hyphone = convertView.findViewById(R.id.txllist_item_tv_hyphone);
				viewHolder.txllist_item_tv_ctime = convertView.findViewById(R.id.txllist_item_tv_ctime);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			TXLBean txlBean = adapterlist.get(position);
			if(txlBean != null){
				// Rows without an avatar address show the default userlogo drawable. Otherwise the
				// address is passed to IMGUtil to display.
				if(TextUtils.isEmpty(txlBean.getHytxlogourl())){
					viewHolder.txllist_item_iv_hytxlogourl.setImageResource(R.drawable.userlogo);
				}else{
					IMGUtil.getImgUtil().disPlay(viewHolder.txllist_item_iv_hytxlogourl, txlBean.getHytxlogourl());
				}
				viewHolder.txllist_item_tv_hync.setText(txlBean.getHync());
				viewHolder.txllist_item_tv_hyphone.setText(txlBean.getHyphone());
				// The stored ctime is formatted by IndexUtil before it is shown.
				viewHolder.txllist_item_tv_ctime.setText(IndexUtil.getformattime(txlBean.getCtime()));
			}
			return convertView;
		}


		class ViewHolder{
			private CustomRoundAngleImageView txllist_item_iv_hytxlogourl;
			private LinearLayout txllist_item_ll_edit;
			private TextView txllist_item_tv_hync;
			private TextView txllist_item_tv_hyphone;
			private TextView txllist_item_tv_ctime;

		}

	}
}
