/*
 * Shows a merchant application page in a CjWebView, titled from the cached module whose id matches
 * the fragment argument. After initView wires up the views and the "cjapp" bridge, initData always
 * resolves the target service through CjUtil.sjfwbh. It then POSTs the inherited parammap, with
 * user and signing fields added, to that service's URL. The back key and back button let the
 * page's cjback() decide first, before web history or a facall fragment switch is used. refresh,
 * reloadpage and network changes are forwarded as javascript: calls.
 */
package com.jc.activity.fragment.index;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.ICJMapCallBack;
import com.jc.app.AppCache;
import com.jc.jscall.CjJSCall;
import com.jc.self.CjWebView;
import com.jc.sqllite.bean.MKBean;
import com.jc.util.CjUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class CJNavSJYYFragment extends BaseFragment{
	
	/**
	 * Set in initFragmentView; destroyed and set to null in onDestroy.
	 */
	private CjWebView index_sjpage_webview;
	private TextView cjnavsjview_tv_title;
	private ImageView cjnavsjview_iv_back;
	private String fragmentid;
	/**
	 * Default ARGB colour; setSjbg forwards new values to IndexActivity, which requires context to
	 * be an IndexActivity.
	 */
	private String sjbg="#ff0099cc";

	public String getSjbg() {
		return sjbg;
	}

	public void setSjbg(String sjbg) {
		this.sjbg = sjbg;
		((IndexActivity)context).setsjbg(sjbg);
	}

	/**
	 * Pure delegation to the web view's stored file-upload callbacks.
	 */
	public ValueCallback<Uri> getmUploadMessage() {
		return index_sjpage_webview.getmUploadMessage();
	}

	public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
		 index_sjpage_webview.setmUploadMessage(mUploadMessage);
	}

	public ValueCallback<Uri[]> getUploadMessage() {
		return index_sjpage_webview.getUploadMessage();
	}

	public void setUploadMessage(ValueCallback<Uri[]> uploadMessage) {
		index_sjpage_webview.setUploadMessage(uploadMessage);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void saveData(WebSettings webSettings){
		webSettings.setJavaScriptEnabled(true); // 设置JS可用
		webSettings.setDomStorageEnabled(true); // 设置localStorage可用
		webSettings.setDatabaseEnabled(true); // 设置数据库可用
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
	}
	
	private void newWin(WebSettings webSettings){
		// With multiple windows off, window.open from a page reuses this web view.
		webSettings.setSupportMultipleWindows(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	@Override
	protected View initView() {
		// The argument bundle must carry "fragmentid", or initFragmentView throws on the null id.
		fragmentid=getArguments().getString("fragmentid");
		View view = View.inflate(context, R.layout.index_fragment_cjsjpage, null);
		initFragmentView(view);
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initFragmentView(View view){ 
		cjnavsjview_iv_back=view.findViewById(R.id.cjnavsjview_iv_back);
		cjnavsjview_tv_title=view.findViewById(R.id.cjnavsjview_tv_title);
		index_sjpage_webview=view.findViewById(R.id.index_sjpage_webview);
		List<MKBean> mklist=AppCache.getMKList();
		// No break: the last module with a matching mkywid sets the title.
		for(MKBean b:mklist){
			if(fragmentid.equals(b.getMkywid())){
				cjnavsjview_tv_title.setText(b.getMkmc());
			}
		}
		IndexActivity ind=(IndexActivity) context;
		index_sjpage_webview.setActivity(ind);
		WebSettings webSettings = index_sjpage_webview.getSettings();
		saveData(webSettings);
		newWin(webSettings);
		// CjJSCall gets both the activity and this fragment, and pages see it as window.cjapp.
		index_sjpage_webview.addJavascriptInterface(new CjJSCall(ind,this), "cjapp");
		cjnavsjview_iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		index_sjpage_webview.setOnTouchListener(this);
	} 
	
	@Override
	protected void initData() {
		// Unlike the view fragment, there is no "viewtype" direct-link branch: the service lookup
		// always runs when parammap exists.
		if(parammap!=null){
			CjUtil.sjfwbh(parammap.get("sjopenid"), parammap.get("sjviewfwbh"), new ICJMapCallBack() {
				@Override
				public void successmapcallback(Map<String, String> imap,Map<String, String> parammap) {
					if(TextUtils.isEmpty(imap.get("fwlx"))){
						Toast.makeText(context, "获取的接口服务类型缺失,无法访问商家视图信息", Toast.LENGTH_SHORT).show();
						return;
					}else{
						// Order matters: sjywparam pairs and then URL query pairs are applied
						// afterwards and overwrite these fixed fields on key clashes.
						parammap.put("fromsjopenid", "cjpt");
						parammap.put("fromtype", "022");
						parammap.put("sfopenid", AppCache.getCjMapItem("userid").getVal());
						parammap.put("username", AppCache.getCjMapItem("username").getVal());
						parammap.put("userlogourl", AppCache.getCjMapItem("logourl").getVal());
						String ranstr=CjUtil.getrandomstr(8);
						parammap.put("cjranstr", ranstr);
						// The random string goes out in clear as cjranstr and, concatenated with
						// fwbs, as the encryptStr input for cjepwd.
						parammap.put("cjepwd", CjUtil.encryptStr(ranstr+imap.get("fwbs")));
						parammap.put("cjfwbh", imap.get("cjfwbh"));
						if(parammap.containsKey("sjywparam")){
							if(!TextUtils.isEmpty(parammap.get("sjywparam"))){
								// Each pair is split at its first colon, so "k1:v1,k2" adds
								// k1="v1" and k2="".
								String[] sjywparam=parammap.get("sjywparam").split(",");
								for(int i=0;i<sjywparam.length;i++){
									String[] sjyr=sjywparam[i].split(":", 2);
									parammap.put(sjyr[0], sjyr.length>1?sjyr[1]:"");
								}
							}
							parammap.remove("sjywparam");
						}
						String url=imap.get("url");
						// Query pairs such as "x=1&y" become x="1" and y="". The println writes
						// the base URL to standard output.
						if(url.indexOf("?")>0){
							String urlss[]=url.split("\\?");
							System.out.println(urlss[0]);
							String[] auls=urlss[1].split("&");
							for (int i = 0; i < auls.length; i++) {
								String[] auls2=auls[i].split("=", 2);
								parammap.put(auls2[0], auls2.length>1?auls2[1]:"");
							}
						}
						try {
							// Posts to the part before '?', with a body encoded in the default
							// charset.
							index_sjpage_webview.postUrl(url.split("\\?")[0], CjUtil.getwebviewpostparamstr(parammap).getBytes());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void ywexceptioncallback(String errortype) {
					// "1" shows the no-settings toast; any other errortype shows the general error
					// toast.
					if(errortype.equals("1")){
						Toast.makeText(context, "未获取到服务设置信息", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "获取服务信息错误", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void conexceptioncallback(Exception ex) {
					Toast.makeText(context, "获取服务连接异常,请稍后在试", Toast.LENGTH_SHORT).show();
				}
			},parammap);
		}else{
			Toast.makeText(context, "未获取到视图参数信息", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String getFragmentid() {
		return fragmentid;
	}
	
	/** 执行js方法 */
	public void webviewjs(String jsstr){
		index_sjpage_webview.loadUrl("javascript:"+jsstr);
	}

	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		// Returns true immediately for a back-key down; the outcome depends on the asynchronous
		// cjback() result.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			index_sjpage_webview.evaluateJavascript("javascript:cjback()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					// A JSON "null" (no cjback or no return value) or the number 1 lets navigation
					// continue; any other result leaves everything as it is.
					if(value==null||"null".equals(value)||"1".equals(value)){
						if (index_sjpage_webview.canGoBack()) {
							index_sjpage_webview.goBack();
						}else{
							facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, "2");
						}
					}
				}
			});
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * When history runs out, the back button returns to the caller if the caller was type 3, 22 or
	 * 21, or an_msglistindex; otherwise it goes to an_sjindex.
	 */
	public void goback() {
		index_sjpage_webview.evaluateJavascript("javascript:cjback()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if(value==null||"null".equals(value)||"1".equals(value)){
					if (index_sjpage_webview.canGoBack()) {
						index_sjpage_webview.goBack();
					} else {
						if(fromFragmentType.equals("3")||fromFragmentType.equals("22")||fromFragmentType.equals("21")||fromFragmentid.equals("an_msglistindex")){
							facall.openFragment(getFragmenttype(), getFragmentid(), fromFragmentType, fromFragmentid, null, "2");
						}else{
							facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, "2");
						}
					}
				}
			}
		});
	}

	@Override
	public void refresh() {
		index_sjpage_webview.loadUrl("javascript:refresh()");
	}

	@Override
	public void exejsfun(String jsstr) {
		index_sjpage_webview.loadUrl("javascript:"+jsstr);
	}

	@Override
	public void reloadpage() {
		if(parammap!=null){
			// Builds "k:v" pairs joined by commas; for example, {a=1,b=2} becomes "a:1,b:2" before
			// going through CJSJFragment.jsstr.
			Iterator<Entry<String, String>> it=parammap.entrySet().iterator();
			String param="";
			while(it.hasNext()){
				Entry<String, String> en=it.next();
				String key=en.getKey();
				String val=en.getValue();
				if(param.length()==0){
					param=key+":"+val;
				}else{
					param=param+","+key+":"+val;
				}
			}
			index_sjpage_webview.loadUrl("javascript:reloadpage('"+CJSJFragment.jsstr(param)+"')");
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
        // Detaches the web view before destroy(), clears the page and clients, and nulls the field
        // so a second call skips this block.
        if (index_sjpage_webview != null) {
        	index_sjpage_webview.clearHistory();
        	((ViewGroup) index_sjpage_webview.getParent()).removeView(index_sjpage_webview);
        	index_sjpage_webview .loadUrl("about:blank");
        	index_sjpage_webview.stopLoading();
        	index_sjpage_webview.setWebChromeClient(null);
        	index_sjpage_webview.setWebViewClient(null);
        	index_sjpage_webview.destroy();
        	index_sjpage_webview = null;
        }
	}

	@Override
	public void updateFragmentView(String cjtype, Map<String, String> map) {
		// Ignores every cjtype except "5", which passes the network value to netchange().
		if(cjtype.equals("5")){
			index_sjpage_webview.loadUrl("javascript:netchange('"+map.get("network")+"')");
		}
	}

	@Override
	protected boolean signright(int id) {
		facall.openFragment(getFragmenttype(), getFragmentid(), "1", "an_sjindex", null, "2");
		return true;
	}

	@Override
	public String getFragmenttype() {
		return "21";
	}
}
