/*
 * Hosts a merchant's H5 page in a CjWebView and bridges it to the host IndexActivity. initView
 * reads the merchant id and source fragment id from the arguments and configures the web view,
 * registering a CjJSCall interface as "cjapp". initData then either posts straight to a supplied
 * initurl or fetches the merchant's service settings and posts signed user details to the service
 * URL. Each path records a quick-entry shortcut first. Back navigation first asks the page through
 * cjback(), and only if the page does not handle it does the fragment go back in history or reopen
 * a previous fragment.
 */
package com.jc.activity.fragment.index;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.ICJMapCallBack;
import com.jc.app.AppCache;
import com.jc.jscall.CjJSCall;
import com.jc.self.CjWebView;
import com.jc.sqllite.bean.ZJSJBean;
import com.jc.util.CjUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

// CJSJFragment是商家打开h5页面的类
public class CJSJFragment extends BaseFragment {

	/**
	 * Merchant id, read from the "fragmentid" argument; it is returned as this fragment's id and
	 * keys the shortcut cache.
	 */
	private String sjopenid;

	private String postsj; //来源页面的fragment id

	private String sjlogourl; //商家logo地址

	private String sjappmc;

	private CjWebView index_sjpage_webview;

	/**
	 * Default colour until setSjbg is called; setSjbg passes any new value on to the host
	 * activity.
	 */
	private String sjbg ="#ff0099cc"; //商家的背景颜色

	public String getSjbg() {
		return sjbg;
	}

	//设置当前商家背景颜色值
	public void setSjbg(String sjbg) {
		// context must be an IndexActivity, otherwise these casts throw ClassCastException.
		this.sjbg = sjbg;
		((IndexActivity)context).setsjbg(sjbg);
		((IndexActivity)context).setcolor(sjbg);
	}

	public String getinitpostsj() {
		return postsj;
	}

	private boolean isshowstatu = true; //当前商家是否显示状态栏 默认显示

	public boolean isIsshowstatu() {
		return isshowstatu;
	}

	public void setIsshowstatu(boolean isshowstatu) {
		// The host's hidesjtoolbar is called whatever value is passed in.
		this.isshowstatu = isshowstatu;
		((IndexActivity)context).hidesjtoolbar();
	}

	//文件选择回调
	public ValueCallback<Uri >getmUploadMessage (){
		// These four accessors delegate to the web view, so they work only after initView has
		// created it.
		return index_sjpage_webview.getmUploadMessage();
	}

	public void setmUploadMessage(ValueCallback<Uri> mUploadMessage){
		index_sjpage_webview.setmUploadMessage(mUploadMessage);
	}

	public ValueCallback<Uri[]> getUploadMessage(){
		return index_sjpage_webview.getUploadMessage();
	}

	public void setUploadMessage(ValueCallback<Uri[]> mFilePathCallback){
		index_sjpage_webview.setUploadMessage(mFilePathCallback);
	}


	/**
	 * 启用数据存储
	 * @param webSettings
	 */
	private void saveData(WebSettings webSettings) {
		// JavaScript must be on for the cjapp interface and for the javascript: calls made later
		// in this class.
		webSettings.setJavaScriptEnabled(true);  //开启javascript
		webSettings.setDomStorageEnabled(true);  //开启DOM
		webSettings.setDatabaseEnabled(true);// 开启数据库
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认
	}

	/**
	 * 窗口设置
	 * @param webSettings
	 */
	private void newWin(WebSettings webSettings) {
		//不用打开新窗口
		webSettings.setSupportMultipleWindows(false);
		//允许js自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}


	@Override
	protected View initView() {
		// The fragment must be created with arguments, otherwise getString is called on null.
		Bundle bundle = getArguments();
		sjopenid = bundle.getString("fragmentid");

		postsj = bundle.getString("fromfragmentid");
		View pageview = View.inflate(context, R.layout.index_fragment_cjbussinesspage, null);
		initFragmentView(pageview);
		return pageview;
	}


	/**
	 * 初始化控件
	 * @param pageview
	 */
	private void initFragmentView(View pageview) {
		index_sjpage_webview = pageview.findViewById(R.id.index_sjpage_webview);
		IndexActivity idxhost = ((IndexActivity)context);
		index_sjpage_webview.setActivity(idxhost);
		WebSettings websettings = index_sjpage_webview.getSettings();
		saveData(websettings);
		// Settings are applied before the cjapp interface is registered and before initData loads
		// any page.
		newWin(websettings);

		//注册供H5页面调用的js接口
		index_sjpage_webview.addJavascriptInterface(new CjJSCall(idxhost,this), "cjapp");
	}




	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {

		//当请求参数中包含 initurl参数，则执行POST请求
		if(parammap!=null&&parammap.containsKey("initurl")){
			// initurl, sjlogourl and sjappmc are taken out of parammap so that only the remaining
			// entries go into the POST body. For example, {initurl:u, sjappmc:m, a:1} posts only
			// a=1 to u.
			String posturl = parammap.get("initurl");
			try {
				parammap.remove("initurl");
				sjlogourl = parammap.get("sjlogourl"); //获取商家的logo
				parammap.remove("sjlogourl");

				sjappmc = parammap.get("sjappmc");
				parammap.remove("sjappmc");

				// This must run after sjlogourl and sjappmc are assigned, because the shortcut is
				// built from those fields.
				autoaddfastsj();//自动添加快速入口图标

				byte[] senddata = CjUtil.getwebviewpostparamstr(parammap).getBytes();
				index_sjpage_webview.postUrl(posturl,senddata);
				// Returning here skips the service lookup; if encoding fails, control falls
				// through to the lookup path instead.
				return;
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}

		}

		// This stays empty when cjfwbh is absent or blank.
		String thirdparamfwbh =""; //第三方参数的服务编号
		if(parammap!=null&&parammap.containsKey("cjfwbh")&&!TextUtils.isEmpty(parammap.get("cjfwbh")))
			thirdparamfwbh = parammap.get("cjfwbh");

		//获取服务设置后以POST方式打开商家页面
		CjUtil.sjfwbh(sjopenid, thirdparamfwbh, new ICJMapCallBack() {

			@Override
			public void successmapcallback(Map<String, String> sjfwsetbean, Map<String,String> otherparam) {

				// Only the presence of fwlx is checked; its value does not change which URL is
				// used.
				String fwlx = sjfwsetbean.get("fwlx");
				if(TextUtils.isEmpty(fwlx)) {
					Toast.makeText(context, "获取的接口服务类型缺失,无法访问商家应用", Toast.LENGTH_SHORT).show();

					return;
				}
				otherparam.put("sfopenid",AppCache.getCjMapItem("userid").getVal());//注册人的openid
				otherparam.put("username", AppCache.getCjMapItem("username").getVal());//用户的名称
				otherparam.put("userlogourl", AppCache.getCjMapItem("logourl").getVal());
				// An 8-character random string is joined to fwbs and encrypted. The page receives
				// both cjranstr and cjepwd, so it can check one against the other.
				String cjranstr = CjUtil.getrandomstr(8);
				otherparam.put("cjranstr", cjranstr);//加密随机字符串
				String cjencryptpwd = CjUtil.encryptStr(cjranstr+sjfwsetbean.get("fwbs"));
				otherparam.put("cjepwd", cjencryptpwd);

				otherparam.put("cjfwbh",sjfwsetbean.get("cjfwbh"));

				if (parammap == null)
					parammap = new HashMap<String, String>();

				// Keeping cjfwbh in parammap makes reloadpage send it back to the page later.
				parammap.put("cjfwbh",sjfwsetbean.get("cjfwbh"));

				//保存商家logo和APP名称
				sjlogourl = sjfwsetbean.get("sjlogourl");
				sjappmc = sjfwsetbean.get("sjappmc");

				try {
					autoaddfastsj();//自动添加快速入口图标
					String url = sjfwsetbean.get("url");
					// The test is indexOf > 0, so a URL that begins with '?' is not split. For
					// "h/p?a=1&b", the POST goes to h/p with a=1 and b="" added to otherparam.
					// These entries overwrite any same-named keys.
					if(url.indexOf("?")>0){
						//将url中的查询参数并入POST参数
						String[] urlparams = url.split("\\?");
						System.out.println(urlparams[0]);
						String[] params = urlparams[1].split("&");
						for(int i=0;i<params.length;i++){
							// The limit of 2 keeps later '=' inside the value, so "t=x=y" yields t
							// → "x=y".
							String[] param = params[i].split("=", 2);
							otherparam.put(param[0],param.length>1?param[1]:"");
						}
					}
					// The body is posted to the part of the URL before the first '?'.
					index_sjpage_webview.postUrl(url.split("\\?")[0],CjUtil.getwebviewpostparamstr(otherparam).getBytes());

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void ywexceptioncallback(String msg) {
				// "1" means no service settings were found; any other message is reported as a
				// general error.
				if(msg.equals("1"))
					Toast.makeText(context, "未获取到服务设置信息", Toast.LENGTH_SHORT).show();
				else{
					Toast.makeText(context, "获取服务信息错误", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void conexceptioncallback(Exception exp) {
				Toast.makeText(context, "获取服务连接异常,请稍后在试", Toast.LENGTH_SHORT).show();

			}
		},parammap);
	}



	//自动将商家添加到快速进入入口
	private void autoaddfastsj() {

		// The current time, formatted as text, is stored with the merchant's user, id, name and
		// logo.
		ZJSJBean zjsjbean = new ZJSJBean(
				AppCache.getCjMapItem("userid").getVal(),
				sjopenid,
				sjappmc,
				sjlogourl,
				CjUtil.formatnowdate("yyyy-MM-dd HH:mm:ss"));
		AppCache.addorUpdateZJSJ(zjsjbean);
		ZJSJBean zsjbean = AppCache.getzjsjbean(sjopenid);
		// The icon is added only when the cache returns a bean for this merchant after the update.
		if(zsjbean!=null){
			facall.addFastSjIcon(sjopenid,sjappmc,sjlogourl);
		}
	}

	//执行页面提供的H5方法
	public void webviewjs(String js){
		// js is appended as is, so the caller must pass a complete, valid script.
		index_sjpage_webview.loadUrl("javascript:" + js);
	}

	@Override
	public String getFragmentid() {
		return sjopenid;
	}

	@Override
	public void setFromFragmentid(String fromfragmenttype,String fragmentid) {
		//只能设置一次来源fragment id
		if (fromfragmenttype !=null&&!isonce){
			this.fromFragmentType = fromfragmenttype;
			this.fromFragmentid = fragmentid;
			isonce = true;
		}
	}


	boolean isonce = false;

	//监听返回键
	@Override
	public boolean keyback(int keyCode, KeyEvent event) {
		// The key is consumed at once because the page answers asynchronously; the fallback runs
		// later inside the callback.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){ //按下了返回键
			index_sjpage_webview.evaluateJavascript("javascript:cjback()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					//H5页面未处理返回时由本地处理
					if (value==null||"null".equals(value)||"1".equals(value)){
						if (index_sjpage_webview.canGoBack())
							index_sjpage_webview.goBack();
						else{
							// When the source was another merchant-type fragment (type 3, 22 or
							// 21) or the message list, and that fragment is still open, it is
							// reopened. Otherwise the home fragment "an_sjindex" of type "1" is
							// opened.
							if (fromFragmentType.equals("3")||fromFragmentType.equals("22")||fromFragmentType.equals("21") //前一个是商家页
									|| fromFragmentid.equals("an_msglistindex")){ // 或者是消息列表页
								if(((IndexActivity)context).isopenfragment(fromFragmentid))  // 之前的fragment 已经存在
									facall.openFragment(getFragmenttype(),getFragmentid(),fromFragmentType,
											fromFragmentid,null,"2");
								else  //之前的fragment已经释放,执行首页的操作
									facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_sjindex",null,"2");

							}else //直接退到首页
								facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_sjindex",null,"2");
						}

					}

				}
			});

			return true;
		}

		return false;
	}



	/**
	 * This runs the same back decision as keyback but needs no key event, so other code can
	 * trigger it.
	 */
	public void goback(){
		index_sjpage_webview.evaluateJavascript("javascript:cjback()", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				//H5页面未处理返回时由本地处理
				if (value==null||"null".equals(value)||"1".equals(value)){
					if (index_sjpage_webview.canGoBack())
						index_sjpage_webview.goBack();
					else{
						if (fromFragmentType.equals("3")||fromFragmentType.equals("22")||fromFragmentType.equals("21")
								|| fromFragmentid.equals("an_msglistindex")){ // 这里来源为3 则表示上一级页面是商家服务页
							if(((IndexActivity)context).isopenfragment(fromFragmentid))  // 之前的fragment 已经存在
								facall.openFragment(getFragmenttype(),getFragmentid(),fromFragmentType,fromFragmentid,null,"2");
							else  //直接退到首页
								facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_sjindex", null,"2");
						}else  //直接退到首页
							facall.openFragment(getFragmenttype(),getFragmentid(),"1","an_sjindex", null,"2");
					}

				}

			}
		});
	}

	//刷新本商家url
	@Override
	public void refresh() {
		index_sjpage_webview.loadUrl("javascript:refresh()");
	}

	@Override
	public void exejsfun(String jsparam) {
		index_sjpage_webview.loadUrl("javascript:" + jsparam);

	}

	//通知H5页面按当前参数重新加载
	@Override
	public void reloadpage() {

		// The entries are joined as name:value pairs separated by commas. For example, {cjfwbh:9,
		// a:b} becomes "cjfwbh:9,a:b", in HashMap iteration order.
		if (parammap!=null){
			//移除initurl参数
			if (parammap.containsKey("initurl")){
				parammap.remove("initurl");
			}

			String parammapstr="";
			Iterator<Entry<String, String>> iterator = parammap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				String paramnamestr = entry.getKey();
				String paramvaluestr = entry.getValue();
				if (parammapstr.length()==0){
					parammapstr = paramnamestr+":"+paramvaluestr;
				}else{
					parammapstr = parammapstr+","+paramnamestr+":"+paramvaluestr;
				}
			}

			// jsstr escapes the joined text so that it stays inside the single-quoted JavaScript
			// argument.
			index_sjpage_webview.loadUrl("javascript:reloadpage('" + jsstr(parammapstr) + "')");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//释放清空webview
		if (index_sjpage_webview!=null){
			index_sjpage_webview.clearHistory();
			((ViewGroup) index_sjpage_webview.getParent()).removeView(index_sjpage_webview);
			index_sjpage_webview.loadUrl("about:blank");
			index_sjpage_webview.stopLoading();
			index_sjpage_webview.setWebChromeClient(null);
			index_sjpage_webview.setWebViewClient(null);
			index_sjpage_webview.destroy();
			index_sjpage_webview = null;
		}
	}

	@Override
	public void updateFragmentView(String updatetype, Map<String, String > map) {
		//网络状态变化时通知H5页面
		if(updatetype.equals("5")){

			// Update type "5" carries the network state under the "network" key of the map.
			index_sjpage_webview.loadUrl("javascript:netchange('" + jsstr(map.get("network")) + "')");

		}

	}

	@Override
	public String getFragmenttype() {
		// This "3" matches the source-type check in the back handling, so a merchant page opened
		// from another one can return to it.
		return "3";
	}

	//转义为js单引号字符串内容
	static String jsstr(String s) {
		if (s == null)
			return "null";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default:
					if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&' || c == 0x2028 || c == 0x2029)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}



}
