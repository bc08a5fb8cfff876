/*
 * Bridges JavaScript running in a WebView to the Android host: each @JavascriptInterface method
 * reads or writes values in AppCache, changes the activity, shows dialogs, or posts to the server
 * through OkhttpUtil. Most lookups are keyed by the id of the fragment this object was built with.
 * Those methods need the two-argument constructor; with the one-argument form the fragment stays
 * null. Methods that finish asynchronously deliver their result by building a call like
 * callfun('json') and running it through fragment.exejsfun. The reqflag guard and the location
 * fields (dwtype, jd, wd) are instance state shared across calls from the same page.
 */
package com.jc.jscall;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jc.activity.BaseActivity;
import com.jc.activity.IndexActivity;
import com.jc.activity.R;
import com.jc.activity.fragment.BaseFragment;
import com.jc.activity.fragment.ICJMapCallBack;
import com.jc.activity.fragment.index.CJNavSJVIEWFragment;
import com.jc.activity.fragment.index.CJNavSJYYFragment;
import com.jc.activity.fragment.index.CJSJFragment;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.MKBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.sqllite.bean.TXLBean;
import com.jc.sqllite.bean.ZJSJBean;
import com.jc.util.CjUtil;
import com.jc.util.CodeUtils;
import com.jc.util.IndexUtil;
import com.jc.util.SystemUtil;
import com.jc.util.TipHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import pub.devrel.easypermissions.EasyPermissions;

/**  
* @Description: js访问android类
*/
public class CjJSCall {
	/**
	 * Host activity used for toasts, dialogs and system services; several methods cast it to
	 * IndexActivity, so those calls need that subclass at runtime.
	 */
	private BaseActivity context;
	/**
	 * Fragment whose getFragmentid() keys most cache lookups and whose exejsfun receives async
	 * results.
	 */
	private BaseFragment fragment;
	
	/**
	 * 是否正在请求
	 */
	boolean reqflag = false;
	
	/**
	 * cp模块的js调用定义标识
	 */
	public final static String JSTAG = "cjapp";
	
	/**
	 * Full constructor; required by every method that reads the fragment.
	 */
	public CjJSCall(BaseActivity context,BaseFragment fragment){
		this.context = context;
		this.fragment = fragment;
	}
	
	/**
	 * Leaves fragment null, so only methods that never touch it work with an instance built this
	 * way.
	 */
	public CjJSCall(BaseActivity context){
		this.context = context;
	}
	
	/**
	 * js获取session值
	 * @title: getsession
	 * @return String 返回类型
	 */
	@JavascriptInterface
	public String getsession(){
		// 只有面板中才能直接获取
		if(fragment instanceof CJNavSJVIEWFragment){
			// The session is exposed only to a CJNavSJVIEWFragment whose view type is "1". Any
			// other fragment or view type gets an empty string, so the page cannot tell a refusal
			// from an empty session.
			String viewtype = ((CJNavSJVIEWFragment) fragment).getviewtype();
			
			if("1".equals(viewtype)){
				return CjUtil.toJsonString(AppCache.getSessionMap());
			}else{
				return "";
			}
		}else{
			return "";
		}
	}
	
	/**
	 * 获取手机网络状态
	 * @title: getnetwork
	 * @return String 返回类型
	 */
	@JavascriptInterface
	public String getnetwork() {
		// Returned as cached; the methods below that need the network treat the value "1" as
		// offline and stop with a toast.
		return AppCache.NETWORK_STATUS;
	}
	
	/**
	 * 启动二维码扫描
	 * @title: startscan
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void startscan(){
		String executemc;
		
		// The label passed to the scanner is chosen in order: the ZJSJBean app name if one is
		// cached for this fragment, else "商家扫描".
		ZJSJBean zjsjbean = AppCache.getzjsjbean(fragment.getFragmentid());
		
		// 获取菜单执行名称
		if(zjsjbean != null){
			executemc = zjsjbean.getSjappmc();
		}else{
			executemc = "商家扫描";
		}
		
		// If the label is still the default (also when a cached ZJSJBean itself carries that
		// name), the first module in AppCache.getMKList() whose mkywid equals the fragment id
		// supplies the name. If none matches, the default stays.
		if(executemc.equals("商家扫描")){
			List<MKBean> mklist = AppCache.getMKList();
			for (MKBean mkbean : mklist) {
				if(fragment.getFragmentid().equals(mkbean.getMkywid())){
					executemc = mkbean.getMkmc();
					break;
				}
			}
		}
		
		((IndexActivity) context).startEWMScan(fragment.getFragmentid(),executemc);
	}
	
	
	
	/**
	 * Overwrites the single value stored under the fragment id with entry type "3"; always reports
	 * "true".
	 */
	@JavascriptInterface
	public String setinfo(String info){
		AppCache.addorupdateCjMapitem(new CjMapBean(fragment.getFragmentid(), info, "3"));
		return "true";
	}
	
	@JavascriptInterface
	public String getinfo(){
		// Reads back the value written by setinfo; a missing entry gives "" rather than null.
		CjMapBean cjMapBean = AppCache.getCjMapItem(fragment.getFragmentid());

		return cjMapBean == null ? "" : cjMapBean.getVal();
	}
	
	@JavascriptInterface
	public String setlocalinfo(String info){
		// No SJBean cached for this fragment means the write is refused with "false".
		SJBean bean = AppCache.getsjbean(fragment.getFragmentid());
		
		if(bean == null){
			return "false";
		}
		
		// The write is allowed only when gzzt is "1". Every other value, including empty, returns
		// "false" and stores nothing.
		if("1".equals(bean.getGzzt())){
			// 最大支持1500个字符
			int len = info.length() <= 1500 ? info.length() : 1500;
			
			// The key is the fragment id with "4" appended, so it never collides with the setinfo
			// entry. Input is cut to its first 1500 chars, e.g. a 2000-char string keeps chars
			// 0..1499.
			AppCache.addorupdateCjMapitem(new CjMapBean(fragment.getFragmentid()+"4", info.substring(0, len), "4"));
			
			return "true";
		}else{
			return "false";
		}
	}
	
	@JavascriptInterface
	public String getlocalinfo(){
		// Mirrors setlocalinfo: the value is only readable while the bean exists and gzzt is "1";
		// otherwise "".
		SJBean bean = AppCache.getsjbean(fragment.getFragmentid());
		
		if(bean == null){
			return "";
		}
		
		if("1".equals(bean.getGzzt())){
			CjMapBean cjMapBean = AppCache.getCjMapItem(fragment.getFragmentid()+"4");

			return cjMapBean == null ? "" : cjMapBean.getVal();
		}else{
			return "";
		}
	}
	
	@JavascriptInterface
	public void setwindowforward(String direction){
		// "2" requests landscape and "1" requests portrait; any other value leaves the orientation
		// unchanged.
		if(direction.equals("2"))
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if(direction.equals("1"))
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@JavascriptInterface
	public String getwindowforward(){
		// Only ORIENTATION_PORTRAIT maps to "1"; landscape and any other configuration value are
		// reported as "2".
		int orientation = context.getResources().getConfiguration().orientation;
		
		if(Configuration.ORIENTATION_PORTRAIT == orientation){
			return "1";
		}else{
			return "2";
		}
	}
	
	@JavascriptInterface
	public String getuserinfo(){
		// Values come from the cache entries userid, logourl and username.
		String sfopenid = AppCache.getCjMapItem("userid").getVal();
		String logourl = AppCache.getCjMapItem("logourl").getVal();
		String username = AppCache.getCjMapItem("username").getVal();
		
		Map rmap = new HashMap();
		
		// A null value becomes "", so the JSON always carries all three keys.
		rmap.put("sfopenid", sfopenid == null ? "" : sfopenid);
		rmap.put("logourl", logourl == null ? "" : logourl);
		rmap.put("username", username == null ? "" : username);
		
		return CjUtil.toJsonString(rmap);
	}
	
	@JavascriptInterface
	public String getphoneinfo(){
		// Combines cached version and phone entries with SystemUtil.getPhoneInfo(). Each null
		// becomes "", and syslx is always "android".
		String cjsoftversion = AppCache.getCjMapItem("cjsoftversion").getVal();
		String uninphone = AppCache.getCjMapItem("uninphone").getVal();
		String phoneinfo = SystemUtil.getPhoneInfo();
		
		Map rmap = new HashMap();
		
		rmap.put("softversion", cjsoftversion == null ? "" : cjsoftversion);
		rmap.put("uninphone", uninphone == null ? "" : uninphone);
		rmap.put("phoneinfo", phoneinfo == null ? "" : phoneinfo);
		rmap.put("syslx", "android");
		
		return CjUtil.toJsonString(rmap);
	}
	
	@JavascriptInterface
	public void settoolbarcolor(String color){
		// Applies only to a CJSJFragment whose status bar flag is on; every other case ignores the
		// color silently.
		if(fragment instanceof CJSJFragment){
			if(((CJSJFragment)fragment).isIsshowstatu()){
				((CJSJFragment)fragment).setSjbg(color);
			}
		}
	}
	
	@JavascriptInterface
	public String gettoolbarcolor(){
		// Same two conditions as settoolbarcolor; otherwise "" is returned.
		if(fragment instanceof CJSJFragment){
			if(((CJSJFragment)fragment).isIsshowstatu()){
				return ((CJSJFragment)fragment).getSjbg();
			}
		}
		
		return "";
	}
	
	@JavascriptInterface
	public void hidetoolbar(){
		// Turns the status flag off. Both color methods above require isIsshowstatu() to be true.
		if(fragment instanceof CJSJFragment){
			((CJSJFragment)fragment).setIsshowstatu(false);
		}
	}
	
	@JavascriptInterface
	public boolean ismainyy(){
		// True only when the cached usersjopenid equals this fragment's id; a null id gives false.
		CjMapBean bean = AppCache.getCjMapItem("usersjopenid");
		String sjopenid = bean.getVal();
		
		if(sjopenid == null || !sjopenid.equals(fragment.getFragmentid())){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 设置为主应用
	 * @title: setmainyy
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void setmainyy(){
		CjMapBean bean = AppCache.getCjMapItem("usersjopenid");
		String sjopenid = bean.getVal();
		// Same test as ismainyy. When this fragment is already the main app, a toast is shown and
		// no dialog opens.
		boolean isnotmain = sjopenid == null || !sjopenid.equals(fragment.getFragmentid());
		
		if(!isnotmain){
			Toast.makeText(context, "该应用已经是主应用", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Nothing changes until the user confirms; only the positive button calls suremainyy.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("系统提示")
				.setMessage("是否设置该应用为主应用?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						suremainyy();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Empty handler: the dialog closes by default and nothing is sent.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				
		builder.show();
	}
	
	/**
	 * 设置为主应用
	 * @title: suremainyy
	 * @return void 返回类型
	 */
	private synchronized void suremainyy(){
		// Stops with a toast when the cached status is "1". synchronized covers only building and
		// sending the request; the response arrives later in the callback.
		if(AppCache.NETWORK_STATUS.equals("1")){
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Adds optid UPUSERSJOPENID and MAINSJOPENID to the map returned by getSessionMap and
		// posts it to SF_URL.
		Map<String, String> session = AppCache.getSessionMap();
		
		session.put("optid", "UPUSERSJOPENID");
		session.put("MAINSJOPENID", fragment.getFragmentid());
		
		OkhttpUtil.okHttpPost(AppCache.SF_URL, session, new CallBackUtil.CallBackString() {
			@Override
			public void onResponse(String response) {
				// Success is judged only by the presence of an UPNUM key. On success the cached
				// usersjopenid is set to this fragment, so ismainyy then returns true.
				Map resmap = CjUtil.toObject(response, Map.class);
				
				if(resmap.containsKey("UPNUM")){
					Toast.makeText(context, "主应用设置成功", Toast.LENGTH_SHORT).show();
					AppCache.addorupdateCjMapitem(new CjMapBean("usersjopenid", fragment.getFragmentid(), "2"));
				}else{
					Toast.makeText(context, "设置失败,服务错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Call call, Exception e) {
				Toast.makeText(context, "设置失败,请稍后在试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 手机振动
	 * @title: shakephone
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void shakephone(){
		// The four entries span 1900 ms in total (100+500+300+1000).
		long [] pattern = {100, 500, 300, 1000};   // 停止 开启 停止 开启
        TipHelper.Vibrate(context, pattern, false); 
	}
	
	/**
	* @Description: 应用模块权限申请
	* @Title: updateqx
	* @param newqxcode 申请的权限编码
	* @Return void 返回类型
	*/
	@JavascriptInterface
	public void updateqx(String newqxcode){
		// Requesting the same permission codes the cached bean already has is rejected before any
		// dialog opens.
		SJBean sjbean = AppCache.getsjbean(fragment.getFragmentid());
		
		if(IndexUtil.qxsfyz(sjbean, newqxcode)){
			Toast.makeText(context, "权限一致,不用重复申请", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The dialog text is the readable description IndexUtil builds from the requested codes.
		String showstr = IndexUtil.getqxcodemc(newqxcode);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("权限申请")
		       .setMessage(showstr)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 // The request is sent only after the user confirms.
						 suresjqx(newqxcode);
					 }
		       })
		       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 
					 }
		       });
		builder.show();
	}
	
	/**
	* @Description: 模块权限加入
	* @Title: suresjqx
	* @param newqxcode 申请的权限编码
	* @Return void 返回类型
	*/
	private void suresjqx(String newqxcode){
		// The guards run in order: offline status first, then reqflag. A second tap while a
		// request is pending does nothing.
		if(AppCache.NETWORK_STATUS.equals("1")){
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(reqflag) return;
		
		// 防止网速过慢多次申请操作
		reqflag = true;
		
		// Missing user cache entries fall back to "" instead of failing.
		CjMapBean usernamebean = AppCache.getCjMapItem("username");
		String username = usernamebean != null ? usernamebean.getVal() : "";
		
		CjMapBean logobean = AppCache.getCjMapItem("logourl");
		String userlogourl = logobean != null ? logobean.getVal() : "";
		
		ZJSJBean zjsjbean = AppCache.getzjsjbean(fragment.getFragmentid());
		// Without a ZJSJBean the request uses this fixed store name and an empty logo.
		String sjappmc = "示例店铺";
		String sjlogourl = "";
		
		if(zjsjbean != null){
			sjappmc = zjsjbean.getSjappmc();
			sjlogourl = zjsjbean.getSjlogourl();
		}
		
		// Kept final because the licence dialog below posts this same map again, with SYXKM filled
		// in.
		final Map pmap = AppCache.getSessionMap();
		pmap.put("optid", "ADDUSERSJ");
		pmap.put("USERNAME", username);
		pmap.put("USERLOGOURL", userlogourl);
		pmap.put("SJOPENID", fragment.getFragmentid());
		pmap.put("SJAPPMC", sjappmc);
		pmap.put("SJLOGOURL", sjlogourl);
		// Each state flag comes from IndexUtil.haqx checking one code ("01" to "04") against the
		// requested list. These are the same codes getqx emits.
		pmap.put("GZZT", IndexUtil.haqx("01", newqxcode));
		pmap.put("XXZT", IndexUtil.haqx("02", newqxcode));
		pmap.put("BHZT", IndexUtil.haqx("03", newqxcode));
		pmap.put("TXLZT", IndexUtil.haqx("04", newqxcode));
		pmap.put("YQBSF", "");
		pmap.put("SYXKM", "");
		
		// Asks the server to return the first page of up to 300 merchant records with the reply.
		pmap.put("PAGESIZE", "300");
		pmap.put("PAGENUMBER", "1");
		
		OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap, new CallBackUtil.CallBackString(){
			@Override
			public void onResponse(String response) {
				// VFLAG drives the branches: "0" is success, "1" means a usage licence code is
				// required, "2" and "3" are the errors shown in their toasts. Any other value
				// changes nothing and leaves reqflag set.
				Map<String, Object> rmap = (Map) CjUtil.toObject(response, Map.class);
				String vflag = (String) rmap.get("VFLAG");
				
				if(vflag.equals("0")){
					List<SJBean> list = new ArrayList<SJBean>();
					
					// Each row is copied field by field into an SJBean. A missing field becomes
					// "", and VISTTIME fills the vistime argument.
					List<Map> rows = (List<Map>) rmap.get("ROWS");
					
					for (Map row : rows) {
						String systemid = row.get("SYSTEMID") == null ? "" : (String) row.get("SYSTEMID");
						String sfopenid = row.get("SFOPENID") == null ? "" : (String) row.get("SFOPENID");
						String sjopenid = row.get("SJOPENID") == null ? "" : (String) row.get("SJOPENID");
						String sjappmc = row.get("SJAPPMC") == null ? "" : (String) row.get("SJAPPMC");
						String sjlogourl = row.get("SJLOGOURL") == null ? "" : (String) row.get("SJLOGOURL");
						String vistime = row.get("VISTTIME") == null ? "" : (String) row.get("VISTTIME");
						String gzzt = row.get("GZZT") == null ? "" : (String) row.get("GZZT");
						String xxzt = row.get("XXZT") == null ? "" : (String) row.get("XXZT");
						String bhzt = row.get("BHZT") == null ? "" : (String) row.get("BHZT");
						String txlzt = row.get("TXLZT") == null ? "" : (String) row.get("TXLZT");
						String yqbsf = row.get("YQBSF") == null ? "" : (String) row.get("YQBSF");
						
						SJBean bean = new SJBean(systemid, sfopenid, sjopenid, sjappmc, sjlogourl, vistime, gzzt, xxzt, bhzt, txlzt, yqbsf);
						list.add(bean);
					}
					
					// 记录个人的所有商家总数
					AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", "" + rmap.get("TOTAL"), "2"));
					// 保存用户商家信息更新最新的
					AppCache.addOrUpdateSJList(context,list, true);
					
					// The guard is released only after the new merchant list is saved.
					reqflag = false;
					
					// tip提示
					Toast.makeText(context, "同意操作成功", Toast.LENGTH_SHORT).show();
				}else if(vflag.equals("1")){
					// Opens a licence prompt with masked text input. reqflag stays true while it
					// is open.
					final View dlgview = View.inflate(context, R.layout.user_input, null);
					final EditText user_et = (EditText) dlgview.findViewById(R.id.user_et);
					user_et.setHint("请输入商家使用许可码");
					user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					
					// Not cancelable, so only the two buttons close it.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("使用许可码")
					.setCancelable(false)
							.setView(dlgview)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, int id) {
									// Keeps the dialog open after the tap, so an empty entry or a
									// rejected code lets the user retry. It is closed explicitly
									// with dismissDialog on success or cancel.
									fragment.preventDismissDialog(dialog);

									String syxkm = user_et.getText().toString();
									
									if (TextUtils.isEmpty(syxkm)) {
										Toast.makeText(context, "使用许可码不能为空", Toast.LENGTH_SHORT).show();
										return;
									}

									// The original request map is resent with the licence code
									// added, so all other fields match the first request.
									pmap.put("SYXKM", syxkm);
									
									OkhttpUtil.okHttpPost(AppCache.SF_URL, pmap, new CallBackUtil.CallBackString(){
										@Override
										public void onResponse(String response) {
											Map<String, Object> rmap = (Map) CjUtil.toObject(response, Map.class);
											String vflag = (String) rmap.get("VFLAG");

											// Same reply handling as the first request, but codes
											// "1" to "3" keep the dialog open for another try.
											if(vflag.equals("0")){
												List<SJBean> list = new ArrayList<SJBean>();

												List<Map> rows = (List<Map>) rmap.get("ROWS");

                                                for (Map row : rows) {
                                                    String systemid = row.get("SYSTEMID") == null ? "" : (String) row.get("SYSTEMID");
                                                    String sfopenid = row.get("SFOPENID") == null ? "" : (String) row.get("SFOPENID");
                                                    String sjopenid = row.get("SJOPENID") == null ? "" : (String) row.get("SJOPENID");
                                                    String sjappmc = row.get("SJAPPMC") == null ? "" : (String) row.get("SJAPPMC");
                                                    String sjlogourl = row.get("SJLOGOURL") == null ? "" : (String) row.get("SJLOGOURL");
                                                    String vistime = row.get("VISTTIME") == null ? "" : (String) row.get("VISTTIME");
                                                    String gzzt = row.get("GZZT") == null ? "" : (String) row.get("GZZT");
                                                    String xxzt = row.get("XXZT") == null ? "" : (String) row.get("XXZT");
                                                    String bhzt = row.get("BHZT") == null ? "" : (String) row.get("BHZT");
                                                    String txlzt = row.get("TXLZT") == null ? "" : (String) row.get("TXLZT");
                                                    String yqbsf = row.get("YQBSF") == null ? "" : (String) row.get("YQBSF");

                                                    SJBean bean = new SJBean(systemid, sfopenid, sjopenid, sjappmc, sjlogourl, vistime, gzzt, xxzt, bhzt, txlzt, yqbsf);
                                                    list.add(bean);
                                                }

												// 记录个人的所有商家总数
												AppCache.addorupdateCjMapitem(new CjMapBean("usersjtotle", "" + rmap.get("TOTAL"), "2"));
												// 保存用户商家信息更新最新的
												AppCache.addOrUpdateSJList(context,list, true);

												// Released here and the dialog is closed, mirroring
												// the first success path.
												reqflag = false;

												fragment.dismissDialog(dialog);

                                                // tip提示
												Toast.makeText(context, "同意操作成功", Toast.LENGTH_SHORT).show();
											}else if(vflag.equals("1")){
												// A wrong licence code leaves the dialog open for
												// re-entry.
												Toast.makeText(context, "使用许可码校验失败,请重新输入", Toast.LENGTH_SHORT).show();
											}else if(vflag.equals("2")){
												Toast.makeText(context, "商家存储不存在", Toast.LENGTH_SHORT).show();
											}else if(vflag.equals("3")){
												Toast.makeText(context, "核实服务异常", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(Call call, Exception e) {
											Toast.makeText(context, "同意申请失败,请稍后在试", Toast.LENGTH_SHORT).show();
										}
									});
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Cancelling is one of the paths that clears reqflag, so a
									// later request can go through.
									reqflag = false;
									fragment.dismissDialog(dialog);
								}
							});
					builder.create().show();

				}else if(vflag.equals("2")){
					// Server-side errors clear the guard immediately, since no dialog is pending.
					reqflag = false;
					Toast.makeText(context, "商家存储不存在", Toast.LENGTH_SHORT).show();
				}else if(vflag.equals("3")){
					reqflag = false;
					Toast.makeText(context, "核实服务异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				// A network failure also clears the guard.
				reqflag = false;
				Toast.makeText(context, "同意申请失败,请稍后在试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 获取申请的权限值
	 * @title: getqx
	 * @return String 返回类型
	 */
	@JavascriptInterface
	public String getqx() {
		// Without a cached bean nothing has been granted, so "" is returned.
		SJBean sjbean = AppCache.getsjbean(fragment.getFragmentid());
		
		if(sjbean == null){
			return "";
		}
		
		// Builds a comma list of codes whose state is "1", in fixed order. Example: gzzt "1", xxzt
		// "0", bhzt "1", txlzt "1" gives "01,03,04".
		StringBuffer qxcodestr = new StringBuffer("");
		
		// 标识是否需要添加分割符
		boolean flag = false;
		
		if("1".equals(sjbean.getGzzt())){
			qxcodestr.append("01");
			flag = true;
		}
		
		if("1".equals(sjbean.getXxzt())){
			if(flag){
				qxcodestr.append(",02");
			}else{
				qxcodestr.append("02");
			}
			
			flag = true;
		}
		
		if("1".equals(sjbean.getBhzt())){
			if(flag){
				qxcodestr.append(",03");
			}else{
				qxcodestr.append("03");
			}
			
			flag = true;
		}
		
		// Last code, so flag is not updated afterwards.
		if("1".equals(sjbean.getTxlzt())){
			if(flag){
				qxcodestr.append(",04");
			}else{
				qxcodestr.append("04");
			}
		}
		
		return qxcodestr.toString();
	}
	
	/**
	 * 获取帐号手机号
	 * @title: getsfphone
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void getsfphone(final String sfopenid,final String callfun){
		// When the requested id is the logged-in user, the phone comes from the cache. Any other
		// id is resolved by the server through getwbsfphone.
		CjMapBean ub = AppCache.getCjMapItem("userid");
		String userid = ub.getVal();
		
		if(userid.equals(sfopenid)){
			// 应用权限判断访问
			SJBean bean = AppCache.getsjbean(fragment.getFragmentid());
			
			// No bean, or bhzt "2", answers vflag "1" with an empty phone. Every other bhzt value,
			// including "", returns the cached userphone with vflag "0".
			if(bean == null || "2".equals(bean.getBhzt())){
				Map param = new HashMap();
				param.put("vflag", "1");
				param.put("phone", "");
				
				exeappjs(callfun, CjUtil.toJsonString(param));
			}else{
				Map param = new HashMap();
				param.put("vflag", "0");
				param.put("phone", AppCache.getCjMapItem("userphone").getVal());
				
				exeappjs(callfun, CjUtil.toJsonString(param));
			}
		}else{
			// 第三方访问子应用请求
			getwbsfphone(sfopenid,callfun);
		}
	}
	
	/**
	 * 执行js
	 * @title: exeappjs
	 * @param callfun
	 * @param paramjson
	 * @return void 返回类型
	 */
	private void exeappjs(final String callfun,final String paramjson) {
		((IndexActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread and produces text like cb('{"vflag":"0","phone":"..."}')
				// for callfun "cb".
				fragment.exejsfun(callfun + "('" + escapejs(paramjson) + "')");
			}
		});
	}
	
	/**
	 * 转义后可安全放入js单引号字符串
	 */
	private static String escapejs(String str) {
		// A null input is passed back as null.
		if (str == null) {
			return null;
		}
		// Backslashes are replaced first, so the backslashes added for quotes and line breaks are
		// not doubled again. Example: a\'b becomes a\\\'b.
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * 获取微报通讯录人员手机号
	 * @title: getwbsfphone
	 * @param sfopenid
	 * @param callfun
	 * @return void 返回类型
	 */
	private void getwbsfphone(final String sfopenid,final String callfun) {
		// Posts to WBSF_URL with the caller's id and this fragment's id.
		final Map session = AppCache.getSessionMap();
		
		session.put("optid", "APPSJGETSFPHONE");
		session.put("SFOPENID", sfopenid);
		session.put("SJOPENID", fragment.getFragmentid());
		
		OkhttpUtil.okHttpPost(AppCache.WBSF_URL, session, new CallBackUtil.CallBackString() {
			@Override
			public void onResponse(String response) {
				Map rmap = CjUtil.toObject(response, Map.class);
				
				Map param = new HashMap();
				// A missing VFLAG is reported as "1" and a missing PHONE as "", so the callback
				// always gets both keys.
				param.put("vflag", rmap.get("VFLAG") == null ? "1":(String) rmap.get("VFLAG"));
				param.put("phone", rmap.get("PHONE") == null ? "":(String) rmap.get("PHONE"));
				
				fragment.exejsfun(callfun + "('" + escapejs(CjUtil.toJsonString(param)) + "')");
			}
			
			@Override
			public void onFailure(Call call, Exception e) {
				// On failure only a toast is shown; the JS callback is never called.
				Toast.makeText(context, "获取身份信息失败,请稍后在试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 应用中拨打手机号
	 * @title: callphone
	 * @param phone 手机号
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void callphone(String phone){
		// Both phone-state and call permissions are required before dialling.
		String[] permissions;
		
		permissions = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
		
		if(!EasyPermissions.hasPermissions(context, permissions)){
			EasyPermissions.requestPermissions((IndexActivity) context, "需要手机拨号权限", 
					IndexActivity.PHONE_PERMISSION_CODE, permissions);
			
			// Without permission, a dial intent is stored in the static IndexActivity.call_intent
			// and the method returns after the permission request. The number is not dialled here.
			IndexActivity.call_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
			
			return;
		}else{
			// With permission granted, any pending stored intent is cleared and the dialler opens
			// immediately.
			IndexActivity.call_intent = null;
		}
		
		// ACTION_DIAL opens the dialler with the number filled in; the user still starts the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
		context.startActivity(intent);
	}
	
	/**
	 * 获取通讯录信息
	 * @title: gettxllist
	 * @return String {"vflag":"","txllist":[{"SYSTEMID":"","HYSFOPENID":"","HYNC":"","HYTXLOGOURL":""},{}]}
	 */
	@JavascriptInterface
	public String gettxllist() {
		// No bean, or txlzt "2", gives vflag "1" and an empty list. Any other value returns the
		// cached contacts with vflag "0".
		SJBean bean = AppCache.getsjbean(fragment.getFragmentid());
		
		if(bean == null || "2".equals(bean.getTxlzt())){
			List<Map> txllist = new ArrayList();
			Map rmap = new HashMap();
			
			rmap.put("vflag", "1");
			rmap.put("txllist", txllist);
			
			return CjUtil.toJsonString(rmap);
		}else{
			Map resultmap = new HashMap();
			
			resultmap.put("vflag", "0");
			List<Map> txllist = new ArrayList();
			// Each TXLBean becomes a map with the four upper-case keys shown in the return format
			// above.
			List<TXLBean> contactslist = AppCache.queryTXLList();
			
			for (TXLBean txlbean : contactslist) {
				Map rmap = new HashMap();
				rmap.put("SYSTEMID", txlbean.getSystemid());
				rmap.put("HYSFOPENID", txlbean.getHysfopenid());
				rmap.put("HYNC", txlbean.getHync());
				rmap.put("HYTXLOGOURL", txlbean.getHytxlogourl());
				
				txllist.add(rmap);
			}
			
			resultmap.put("txllist", txllist);
			
			return CjUtil.toJsonString(resultmap);
		}
	}
	
	@JavascriptInterface
	public String getgps() {
		// 获取定位信息
		getLocation(context);
		
		Map rmap = new HashMap();
		rmap.put("dwtype", dwtype);
		rmap.put("jd", jd);
		rmap.put("wd", wd);
		rmap.put("sjtime", CjUtil.formatnowdate("yyyy-MM-dd HH:mm:ss"));
		
		return CjUtil.toJsonString(rmap);
	}

	/* ***************************************************
	* -------------------------双创标识---------------------
	******************************************************/
	
	/**
	 * 启动认证身份口令提示
	 * @title: getcjvinfo
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void getcjvinfo(final String callfun) {
		// Asks for the identity passphrase, posts CREATEDTYZYW to SF_URL, and on success calls
		// callfun with sfopenid, dtsjopenid and dtjyywbh.
		final View dlgview = View.inflate(context, R.layout.user_input, null);
		final EditText user_et = dlgview.findViewById(R.id.user_et);
		user_et.setHint("请输入身份口令");
		user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("创建动态校验业务")
		.setCancelable(false)
				.setView(dlgview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int id) {
						// Keeps the dialog open so a blank or mismatched passphrase can be
						// re-entered.
						fragment.preventDismissDialog(dialog);
						
						final String dtkl = user_et.getText().toString();
						
						if (TextUtils.isEmpty(dtkl)) {
							Toast.makeText(context, "身份口令不能为空", Toast.LENGTH_SHORT).show();
							return;
						}
						
						
						Map<String, String> session = AppCache.getSessionMap();
						session.put("optid", "CREATEDTYZYW");
						session.put("DTKL", dtkl);
						session.put("DTSJOPENID", fragment.getFragmentid());
						OkhttpUtil.okHttpPost(AppCache.SF_URL, session, new CallBackUtil.CallBackString() {
							@Override
							public void onResponse(String response) {
								Map rmap = CjUtil.toObject(response, Map.class);
								
								// "0" closes the dialog and answers the page. "1" closes with a
								// toast. "2" clears the field and keeps the dialog open. A reply
								// without VFLAG closes with an error.
								if (rmap.containsKey("VFLAG")) {
									String vflag = (String) rmap.get("VFLAG");
									
									// The session map gains optid, DTKL and DTSJOPENID before
									// posting.
									if (vflag.equals("0")) {
										fragment.dismissDialog(dialog);
										
										String sfopenid = AppCache.getCjMapItem("userid").getVal();
										String dtsjopenid = fragment.getFragmentid();
										String dtjyywbh = (String) rmap.get("DTJYYWBH");
										
										Map param = new HashMap();
										param.put("sfopenid", sfopenid);
										param.put("dtsjopenid", dtsjopenid);
										param.put("dtjyywbh", dtjyywbh);
										
										fragment.exejsfun(callfun + "('" + escapejs(CjUtil.toJsonString(param)) + "')");
									} else if (vflag.equals("1")) {
										Toast.makeText(context, "用户不存在或账号过期", Toast.LENGTH_SHORT).show();
										fragment.dismissDialog(dialog);
									} else if (vflag.equals("2")) {
										Toast.makeText(context, "身份口令不匹配,请重新输入！", Toast.LENGTH_SHORT).show();
										user_et.setText("");
									}
								} else {
									Toast.makeText(context, "创建动态校验业务，服务错误", Toast.LENGTH_SHORT).show();
									fragment.dismissDialog(dialog);
								}
							}
							
							@Override
							public void onFailure(Call call, Exception e) {
								Toast.makeText(context, "创建动态校验业务服务超时，请稍后在试", Toast.LENGTH_SHORT).show();
								fragment.dismissDialog(dialog);
							}
						});
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						fragment.dismissDialog(dialog);
					}
				});
		builder.create().show();
	}
	
	/**
	 * 获取静态校验业务
	 * @title: getcjjywinfo
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void getcjjywinfo(final String callfun) {
		// Coordinates come from IndexActivity.getjwd(), not from the location fields of this
		// class; jd and wd are read as strings.
		final Map wdinfomap = ((IndexActivity)context).getjwd();
		
		Map<String, String> session = AppCache.getSessionMap();
		session.put("optid", "CREATEJYWYW");
		session.put("jyjd", (String) wdinfomap.get("jd"));
		session.put("jywd", (String) wdinfomap.get("wd"));
		
		OkhttpUtil.okHttpPost(AppCache.SF_URL, session, new CallBackUtil.CallBackString() {
			@Override
			public void onResponse(String response) {
				Map rmap = CjUtil.toObject(response, Map.class);
				
				// Any VFLAG other than "0" is reported as an expired or missing account. A reply
				// with no VFLAG is reported as a service error.
				if(rmap.containsKey("VFLAG")){
					String flag = (String) rmap.get("VFLAG");
					
					if("0".equals(flag)){
						String sfopenid = AppCache.getCjMapItem("userid").getVal();
						String jywbh = (String) rmap.get("JYWBH");
						String jyctime = (String) rmap.get("JYCTIME");
						String jyjd = (String) wdinfomap.get("jd");
						String jywd = (String) wdinfomap.get("wd");
						
						Map param = new HashMap();
						param.put("sfopenid", sfopenid);
						param.put("jywbh", jywbh);
						param.put("jyjd", jyjd);
						param.put("jywd", jywd);
						param.put("jyctime", jyctime);
						
						fragment.exejsfun(callfun + "('" + escapejs(CjUtil.toJsonString(param)) + "')");
					}else{
						Toast.makeText(context, "身份账号不存在或过期", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "创建校验业务失败,服务错误", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Call call, Exception e) {
				Toast.makeText(context, "创建校验业务失败,请稍后在试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/* ***************************************************
	* -------------------------商家AJAX访问---------------------
	******************************************************/
	
	/**
	 * 商家动态校验AJAX访问
	 * @title: sjajax
	 * @param sjopenid 商家标识
	 * @param fwbh 服务编号
	 * @param sjywparam 商家业务参数(xx:xxxx,yyy:dddd)
	 * @param callfun 回调函数名
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void sjajax(String sjopenid,String fwbh,String sjywparam,final String callfun) {
		// sjywparam is carried in this map to CjUtil.sjfwbh. The callback receives a map parameter
		// of the same name, and the code below works only with that parameter.
		Map<String, String> eparam = new HashMap();
		
		if(sjywparam != null){
			eparam.put("sjywparam", sjywparam);
		}
		
		CjUtil.sjfwbh(sjopenid, fwbh, new ICJMapCallBack() {
			@Override
			public void successmapcallback(Map<String, String> addressmap, Map<String, String> eparam) {
				// Only service type "3" is handled; an empty type and every other type end with a
				// toast.
				String fwlx = addressmap.get("fwlx");
				
				if(TextUtils.isEmpty(fwlx)){
					Toast.makeText(context, "获取的接口服务类型缺失,无法访问商家AJAX接口服务", Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				if("3".equals(fwlx)){
					// 特殊独特的参数装载
					eparam.put("fromsjopenid", fragment.getFragmentid());
					eparam.put("fromtype", "023");
					eparam.put("sfopenid", AppCache.getCjMapItem("userid").getVal());
					eparam.put("username", AppCache.getCjMapItem("username").getVal());
					eparam.put("userlogourl", AppCache.getCjMapItem("logourl").getVal());
					
					// 生产密码唯一出参
					String cjranstr = CjUtil.getrandomstr(8);
					// Sends an 8-char random string together with CjUtil.encryptStr of that string
					// followed by the service's fwbs value.
					eparam.put("cjranstr", cjranstr);
					eparam.put("cjepwd", CjUtil.encryptStr(cjranstr+addressmap.get("fwbs")));
					eparam.put("cjfwbh", addressmap.get("cjfwbh"));
					
					if(eparam.containsKey("sjywparam")){
						// 数据装载
						if(!TextUtils.isEmpty(eparam.get("sjywparam"))){
							// Splits "k:v,k:v" pairs on the first colon only. Example:
							// "a:1,b:x:y,c" adds a=1, b="x:y" and c="".
							String[]mrssplit=eparam.get("sjywparam").split(",");
							
							for (int i = 0; i < mrssplit.length; i++) {
								String[]valsplit=mrssplit[i].split(":", 2);
								eparam.put(valsplit[0], valsplit.length>1?valsplit[1]:"");
							}
						}
						
						// The raw parameter string is removed so it is not posted alongside the
						// parsed keys.
						eparam.remove("sjywparam");
					}
					
					// 规则地址向下传递参数
					String url = addressmap.get("url");
					if(url.indexOf("?") > 0){
						String params = url.split("\\?")[1];
						
						String[]msplit=params.split("&");
						
						for (int i = 0; i < msplit.length; i++) {
							String[]vsplit = msplit[i].split("=", 2);
							eparam.put(vsplit[0], vsplit.length>1?vsplit[1]:"");
						}
					}
					
					// 重现组装地址
					addressmap.put("url", url.split("\\?")[0]);
					
					// 可能存在到两次身份口令校验
					String sfqzsfjh = addressmap.get("sfqzsfqr");

					// The flag is read from key sfqzsfqr. When it is "1", the user must pass a
					// passphrase check before the merchant request is sent.
					if ("1".equals(sfqzsfjh)) {
						final View dlgview = View.inflate(context, R.layout.user_input, null);
						final EditText user_et = dlgview.findViewById(R.id.user_et);
						user_et.setHint("请输入身份口令");
						user_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("创建动态校验业务")
								.setCancelable(false)
								.setView(dlgview)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, int id) {
										fragment.preventDismissDialog(dialog);

										String dtkl = user_et.getText().toString();

										if (TextUtils.isEmpty(dtkl)) {
											Toast.makeText(context, "身份口令不能为空", Toast.LENGTH_SHORT).show();
											return;
										}

										Map<String, String> session = AppCache.getSessionMap();
										session.put("optid", "CREATEDTYZYW");
										session.put("DTKL", dtkl);
										session.put("DTSJOPENID", fragment.getFragmentid());
										OkhttpUtil.okHttpPost(AppCache.SF_URL, session, new CallBackUtil.CallBackString() {
											@Override
											public void onResponse(String response) {
												Map rmap = CjUtil.toObject(response, Map.class);

												if (rmap.containsKey("VFLAG")) {
													String vflag = (String) rmap.get("VFLAG");

													if (vflag.equals("0")) {
														fragment.dismissDialog(dialog);

														String dtsjopenid = fragment.getFragmentid();
														String dtjyywbh = (String) rmap.get("DTJYYWBH");

														// The check's result ids are added to the same
														// eparam, so the merchant receives them with the
														// other fields.
														eparam.put("dtsjopenid", dtsjopenid);
														eparam.put("dtjyywbh", dtjyywbh);

														// The url was already stripped of its query, so
														// splitting it again leaves it unchanged.
														reqsjajax(addressmap.get("url").split("\\?")[0],eparam, callfun);
													} else if (vflag.equals("1")) {
														Toast.makeText(context, "用户不存在或账号过期", Toast.LENGTH_SHORT).show();
														fragment.dismissDialog(dialog);
													} else if (vflag.equals("2")) {
														Toast.makeText(context, "身份口令不匹配,请重新输入！", Toast.LENGTH_SHORT).show();
														user_et.setText("");
													}
												} else {
													Toast.makeText(context, "创建动态校验业务，服务错误", Toast.LENGTH_SHORT).show();
													fragment.dismissDialog(dialog);
												}
											}

											@Override
											public void onFailure(Call call, Exception e) {
												Toast.makeText(context, "创建动态校验业务服务超时，请稍后在试", Toast.LENGTH_SHORT).show();
												fragment.dismissDialog(dialog);
											}
										});
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										fragment.dismissDialog(dialog);
									}
								});
						builder.create().show();
					}else{
						// No passphrase needed: the request goes straight to the merchant url.
						reqsjajax(addressmap.get("url").split("\\?")[0],eparam, callfun);
					}
				}else{
					Toast.makeText(context, "商家设置的服务类型不是AJAX接口服务,请核实在尝试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void ywexceptioncallback(String flag) {
				// Flag "1" means no service settings were found; any other flag is a general
				// error.
				if(flag.equals("1")){
					Toast.makeText(context, "未获取到服务设置信息", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "获取服务信息错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void conexceptioncallback(Exception e) {
				Toast.makeText(context, "获取服务连接异常,请稍后在试", Toast.LENGTH_SHORT).show();
			}
		}, eparam);
		
	}
	
	/**
	 * Posts eparam to the merchant's url. The response body is escaped and passed unchanged as the
	 * single argument of callfun.
	 */
	private void reqsjajax(final String url,Map<String, String> eparam,final String callfun) {
		OkhttpUtil.okHttpPost(url, eparam, new CallBackUtil.CallBackString() {
			@Override
			public void onResponse(String response) {
				fragment.exejsfun(callfun + "('" + escapejs(response) + "')");
			}
			
			@Override
			public void onFailure(Call call, Exception e) {
				// The failure toast includes the url; the page's callback is not called.
				Toast.makeText(context, "["+url+"]请求连接超时", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/* ***************************************************
	* -------------------------微报商家应用---------------------
	******************************************************/
	
	/**
	 * 启动指定商家应用
	 * @title: opensjapp
	 * @param sjopenid  商家标识
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void opensjapp(final String sjopenid){
		// Refused with a toast while the cached network status is "1".
		if(AppCache.NETWORK_STATUS.equals("1")){
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Map viewmap = new HashMap();
		// Marks the origin with this fragment's id and type "023" for the opened app.
		viewmap.put("fromsjopenid", fragment.getFragmentid());
		viewmap.put("fromtype", "023");
		
		((IndexActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The fragment is opened on the UI thread, with "3" and "1" passed as the fixed
				// mode arguments.
				fragment.facall.openFragment(fragment.getFragmenttype(), fragment.getFragmentid(), 
						"3", sjopenid, viewmap, "1");
			}
		});
	}
	
	/**
	 * 启动指定商家应用(带参启动)
	 * @title: paramopensjapp
	 * @param sjopenid 商家标识
	 * @param params 商家业务参数(xx:xxxx,yyy:dddd)
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void paramopensjapp(final String sjopenid,final String params){
		if(AppCache.NETWORK_STATUS.equals("1")){
			Toast.makeText(context, "该功能需要网络支持，请设置网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Map viewmap = new HashMap();
		viewmap.put("fromsjopenid", fragment.getFragmentid());
		viewmap.put("fromtype", "023");
		
		// Unlike sjajax, this splits on every colon and keeps only pieces with exactly two parts.
		// Example: "a:1,b:x:y,c" adds only a=1. Parsed keys are put after the origin entries, so
		// "fromtype:9" would replace "023".
		if(params != null){
			String[]mrssplit=params.split(",");
			
			for (int i = 0; i < mrssplit.length; i++) {
				String[]valsplit=mrssplit[i].split(":");
				
				if(valsplit.length == 2){
					viewmap.put(valsplit[0], valsplit[1]);
				}
			}
		}
		
		((IndexActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.facall.openFragment(fragment.getFragmenttype(), fragment.getFragmentid(), 
						"3", sjopenid, viewmap, "1");
			}
		});
	}
	
	/**
	 * 面板上退出
	 * @title: goback
	 * @return void 返回类型
	 */
	@JavascriptInterface
	public void goback(){
		((IndexActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dispatches to the goback of whichever of the three fragment types is hosting the
				// page; any other type does nothing.
				if(fragment instanceof CJSJFragment){
					 ((CJSJFragment)fragment).goback();
				}else if(fragment instanceof CJNavSJVIEWFragment){
					((CJNavSJVIEWFragment)fragment).goback();
				}else if(fragment instanceof CJNavSJYYFragment) {
					((CJNavSJYYFragment) fragment).goback();
				}
			}
		});
	}
	
	/**
	 * 获取CP模块的进入来源ID
	 * @title: getcomefromid
	 * @return String 返回类型
	 */
	@JavascriptInterface
	public String getcomefromid(){
		String sjopenid = "";
		
		if(fragment instanceof CJSJFragment){
			// Only a CJSJFragment can report its initial merchant; all others give "".
			sjopenid = ((CJSJFragment)fragment).getinitpostsj();
		}
		
		return sjopenid;
	}
	
	/***************************************************
	 * ------------------------二维码扫描模块--------------------
	 ******************************************************/
	
	/**
	 * 联网解析二维码
	 * @title: networkewm
	 * @param content 二维码图片地址
	 * @return String 解析出的二维码码值
	 */
	@JavascriptInterface
	public String networkewm(String content){
		// Delegates to CodeUtils and returns its result unchanged.
		return CodeUtils.networkparseQRCode(content);
	}

	/**
	 * 本地解析二维码
	 * @title: localewm
	 * @param content 本地二维码图片文件地址
	 * @return String 解析出的二维码码值
	 */
	@JavascriptInterface
	public String localewm(String content){
		// Delegates to CodeUtils for a local image path.
		return CodeUtils.localparseQRCode(content);
	}
	
	/* ***************************************************
	* -------------------------获取经度和纬度---------------------
	******************************************************/
	private LocationManager locationManager;
	/**
	 * Provider chosen by the most recent getLocation call: GPS or network.
	 */
	private String locationProvider;
	/**
	 * 定位方式(02:gps 01:网络 00:无)
	 */
	private String dwtype="00";
	/**
	 * 经度
	 */
	private String jd="0.0";
	/**
	 * 纬度
	 */
	private String wd="0.0";
	
	/**
	 * A one-shot listener: after the first fix it stores the coordinates and unregisters itself.
	 */
	private LocationListener mListener = new LocationListener() {
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			showLocation(location);
			locationManager.removeUpdates(this);
		}
	};
	
	/**
	 * Fills dwtype, jd and wd, either at once from the last known fix or later through mListener.
	 */
	private void getLocation(Context context) {
		String[] permissions;

		permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION};

		if(!EasyPermissions.hasPermissions(context, permissions)){
			// While permission is missing, only the request is made; the fields keep their
			// previous values.
			EasyPermissions.requestPermissions((Activity) context, "需要地理位置权限",IndexActivity.LOCATION_PERMISSION_CODE, permissions);

			return;
		}

		//如果权限没有打开
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
			dwtype = "00";
			jd = "0.0";
			wd = "0.0";

			return;
		}

		// Only enabled providers are listed, because getProviders is called with true.
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// 获取所有可用的位置提供器
		List<String> providerList = locationManager.getProviders(true);
		
		// 使用gps定位或网络定位最好
		if (providerList.contains(LocationManager.GPS_PROVIDER)) {
			// GPS is preferred over network. Example: enabled providers [network, passive] choose
			// network and dwtype "01".
			locationProvider = LocationManager.GPS_PROVIDER;
			dwtype = "02";
		} else if (providerList.contains(LocationManager.NETWORK_PROVIDER)) {
			locationProvider = LocationManager.NETWORK_PROVIDER;
			dwtype = "01";
		} else {
			// With neither provider enabled, the fields reset to "00" and zero coordinates.
			dwtype = "00";
			jd = "0.0";
			wd = "0.0";
			
			return;
		}
		
		// 获取Location
		Location location = locationManager.getLastKnownLocation(locationProvider);
		
		if (location != null) {
			// 显示当前位置经纬度
			showLocation(location);
		} else {
			// A minimum time and distance of 0 deliver the first available update; the listener
			// then removes itself.
			locationManager.requestLocationUpdates(locationProvider, 0, 0,mListener);
		}
	}
	
	// 显示当前位置经纬度
	private void showLocation(Location location) {
		// Stored as decimal strings, e.g. a longitude of 116.4 becomes "116.4".
		jd = location.getLongitude() + "";
		wd = location.getLatitude() + "";
	}
}
