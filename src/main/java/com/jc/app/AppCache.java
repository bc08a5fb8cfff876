/*
 * Serves as a static front for the app's local SQLite store through CjDatabaseUtils.getHelper(),
 * adding Android broadcasts and server sync on top. Writers to the message, user, contact-list and
 * YQ tables send an Intent on CJ_SYS_BD with a bdtype extra so that screens reload. The timer
 * methods read rows still marked unsynced and post each one with the session map. A row is marked
 * synced only when the JSON reply carries UPNUM. Session fields come from the key-value CjMap
 * table, and CJ_LAST_QDTIME, NETWORK_STATUS and WEBSOCKET_STATUS are shared static state. The
 * helper must be initialized, as CjApplication.initapp does, before any method here runs.
 */
package com.jc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jc.activity.fragment.ICJMapCallBack;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.Contracts;
import com.jc.sqllite.bean.MKBean;
import com.jc.sqllite.bean.MsgBean;
import com.jc.sqllite.bean.SFBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.sqllite.bean.TXLBean;
import com.jc.sqllite.bean.YQBean;
import com.jc.sqllite.bean.ZJSJBean;
import com.jc.sqllite.dbutil.CjDatabaseUtils;
import com.jc.util.CjUtil;
import com.jc.websocket.service.WebSocketService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public final class AppCache {
	//系统广播名称
    public final static String CJ_SYS_BD = "com.jc.system.broadcast";
    //本机平台用户SFOPENID
    public static final String CJPT = "cjpt";
    //本机sessiontype
    public final static String CJ_SESSIONTYPE = "3";
    //app 登录相关网址 ：公共参数
    public final static String HTTPURLQZ = System.getProperty("cj.httpurlqz", "https://www.backend.example/APPQD04");// 远程1
    
    /**
     * Every endpoint below is fixed by concatenation when the class loads, so the cj.httpurlqz
     * system property only takes effect if it is set before AppCache is first used.
     */
    public static final String LOGIN_URL=HTTPURLQZ+"/loginjson";
    //企工URL
    public static final String APPQD_URL =HTTPURLQZ+"/postrjson";
    //企工文件上传
    public static final String APPQD_FILE_URL =HTTPURLQZ+"/upsflogo";
    //系统消息处理反馈
    public static final String APPQD_SYSTEMID_URL=HTTPURLQZ+"/systemidjson";
    //获取平台用户数据
    public static final String SJ_URL = HTTPURLQZ+"/sjpostrjson";
    //获取平台服务数据
    public static final String SF_URL=HTTPURLQZ+"/sfpostrjson";
    //获取平台微信用户数据
    public static final String WBSF_URL=HTTPURLQZ+"/wbsfpostrjson";
    //获取平台服务数据
    public static final String ZSF_URL=HTTPURLQZ+"/zsfpostrjson";
    //获取平台用户数据
    public static final String ZSJ_URL = HTTPURLQZ+"/zsjpostrjson";
    
    //划划登录WEBSOCKET前缀URL
    private final static String WEBSOCKETURLQZ = HTTPURLQZ.replaceFirst("^http", "ws");
    //划划ws地址
    private final static String WEBSOCKET_URL=WEBSOCKETURLQZ+"/websocket";
  //心跳发送 频率：20秒
    public static final long HEART_BEAT_RATE = 20 * 1000;
    //websocket状态
    public static String WEBSOCKET_STATUS;
    //websocket服务类名
    public static final String WEBSOCKET_SERVICE = "com.jc.websocket.service.WebSocketService";
    //网络状态   
    //1:无网络
    public static String NETWORK_STATUS=null;   
    //消息更新处理最小时间间隔为30分钟 ms为单位
    public static final long XX_HANDLER_SPACETIME = 30*60*1000;
    //消息同步处理最小时间间隔为1分钟 ms为单位
    public static final long XXTB_HANDLER_SPACETIME = 60*1000;
    //疫情更新处理最小时间间隔为30分钟 ms为单位
    public static final long YQ_HANDLER_SPACETIME = 30*60*1000;
    //疫情同步处理最小时间间隔为1分钟 ms为单位
    public static final long YQTB_HANDLER_SPACETIME = 60*1000;
    
  //用户数据SJLX 用户类型
    public static final String SJLX = "1";
    
    /**
     * 划划登录websocket地址
     */
    public static String getHHWebsocketUrl(){
    	// Each of these five keys must already be in the CjMap table, because getVal is called on
    	// the lookup result without a null check; uninphone is seeded by CjApplication at startup.
    	String loginbh = getCjMapItem("loginbh").getVal();
		String sessionid = getCjMapItem("sessionid").getVal();
		String sessionyzm=getCjMapItem("sessionyzm").getVal();
		String userid = getCjMapItem("userid").getVal();
		String deviceid=getCjMapItem("uninphone").getVal();
    	// Values are joined as raw text with no URL encoding, using the same field names that
    	// getSessionMap uses for HTTP requests.
    	String param = "sessionid="+sessionid+"&sessiontype="+AppCache.CJ_SESSIONTYPE+"&userid="+userid+"&sbbsf="+deviceid+"&sessionyzm="+sessionyzm;
    	// WEBSOCKET_URL swaps only a leading "http" for "ws", so an https base gives wss and an
    	// http base gives ws, and then appends /websocket; this query string follows the ?.
    	param = WEBSOCKET_URL+"?"+param;
    	return param;
    }
    
  //本app上次企钩时间，模块变量
    private static long CJ_LAST_QDTIME=0;
    //单页最大条数
    public static final int CJ_DATA_PAGESIZE = 300;
    
    /**
     * Builds the fields that every server request here starts from: session id, the fixed session
     * type "3", user id, device id under sbbsf, and sessionyzm. Callers add their own optid and
     * payload keys to the fresh map returned.
     */
    public static Map<String, String> getSessionMap() {
        Map<String, String> map = new HashMap<String, String>();
        String sessionidstr = getCjMapItem("sessionid").getVal();
        map.put("sessionid", sessionidstr);
        map.put("sessiontype", AppCache.CJ_SESSIONTYPE);
        String useridstr = getCjMapItem("userid").getVal();
        map.put("userid", useridstr);
        String deviceid = getCjMapItem("uninphone").getVal();
        map.put("sbbsf", deviceid);
        String sessionyzm = getCjMapItem("sessionyzm").getVal();
        map.put("sessionyzm", sessionyzm);
        // isqd has a side effect, so sfqd is "1" only on the first request built after startup,
        // after delBeforelogin, or after more than an hour; every other request in that window,
        // timer syncs included, gets "2".
        boolean isqd = isqd();
        if (isqd) {
            map.put("sfqd", "1");
        } else {
            map.put("sfqd", "2");

        }
        return map;
    }

    /**
     * Returns true and restamps CJ_LAST_QDTIME when no stamp exists or the last one is more than
     * one hour old; otherwise it returns false and leaves the stamp alone.
     */
    private static boolean isqd() {
        //是否企钩判断  没有企钩时间，企钩返回true，设置
        if (CJ_LAST_QDTIME == 0) {
        	CJ_LAST_QDTIME = System.currentTimeMillis();
            return true;
        }
        //是否企钩判断  企钩间隔超过1小时，企钩返回true，设置
        if ((System.currentTimeMillis()-CJ_LAST_QDTIME) > 60*60*1000) {
        	CJ_LAST_QDTIME = System.currentTimeMillis();
            return true;
        }
        
        return false;
    }

    
    
    /**
     * Callers such as upCSFLogo and the SJ queries treat a null result as a missing key; others
     * call getVal directly and so need the key to be present.
     */
    public static CjMapBean getCjMapItem(String nodename) {
        return CjDatabaseUtils.getHelper().queryCjMapKey(nodename);
    }

    public static void addorupdateCjMapitem(CjMapBean bean) {
        CjDatabaseUtils.getHelper().addOrUpdateCjMap(bean);
    }

    public static void delCjMapItem(String nodename) {
        CjDatabaseUtils.getHelper().delCjMapKey(nodename);
    }
    
    public static void delCjMapType(String qxz,String type) {
        CjDatabaseUtils.getHelper().delCjMapType(qxz,type);
    }

    public static List<CjMapBean> queryCjMapType(String type) {
    	return CjDatabaseUtils.getHelper().queryCjMapType(type);
    }
     
    
    /**
     * Clears per-user cached data before a new login: CjMap entries of types 2, 3 and 4, plus
     * message, user, contact-list, YQ and ZJSJ rows. It also zeroes the sfqd stamp so the next
     * session map sends "1". Other CjMap types and the MK, SF and contact tables are left
     * untouched.
     */
    public static void delBeforelogin(){
    	//上次企钩时间
    	AppCache.CJ_LAST_QDTIME = 0;
        //删除类型为2、3、4的缓存数据
    	CjDatabaseUtils.getHelper().delCjMapType("2");
    	CjDatabaseUtils.getHelper().delCjMapType("3");
    	CjDatabaseUtils.getHelper().delCjMapType("4");
        //删除消息
    	CjDatabaseUtils.getHelper().delMsg();
    	//删除用户数据
    	CjDatabaseUtils.getHelper().delAllSJ();
    	//删除通讯录数据
    	CjDatabaseUtils.getHelper().delTXL();
    	//删除疫情
    	CjDatabaseUtils.getHelper().delUserYQ();
    	//删除ZJSJ数据
    	CjDatabaseUtils.getHelper().delZJSJ();
    }
    
  //mk merchantkind 服务商类型信息 更新
    public synchronized static void addOrUpdateMKList(List<MKBean> commlmkbeanlist) {
    	// Only this writer is synchronized on the AppCache class, so concurrent MK list updates
    	// run one at a time; the other writers here take no lock.
    	CjDatabaseUtils.getHelper().addOrUpdateMKList(commlmkbeanlist);
    }

    public static List<MKBean> getMKList() {
        return CjDatabaseUtils.getHelper().queryAllMK();
    }

    //msg相关数据
    public static void addOrUpdateMSGList(Context ctxt,List<MsgBean> msgbeanlist) {
    	// The order matters: rows are upserted, rows the helper deems unused are purged, and only
    	// then does the msgupdated broadcast go out, so receivers reload the pruned table.
    	CjDatabaseUtils.getHelper().addOrUpdateMSGList(msgbeanlist);
    	CjDatabaseUtils.getHelper().delNoUSEMsg();
    	refreshMSGList(ctxt);
    }
    /**
     * Shared by the message writers so that a list screen listening on CJ_SYS_BD reloads after an
     * insert or a status change.
     */
    private static void refreshMSGList(Context ctxt) {
    	Intent intent = new Intent();
    	intent.setAction(CJ_SYS_BD);
	    	intent.putExtra("bdtype", "msgupdated");
	        ctxt.sendBroadcast(intent);
    }
    public static void updateMsgXXZT(Context ctxt,String systemid,String xxzt) {
    	CjDatabaseUtils.getHelper().updateMsgXXZT(systemid,xxzt);
    	refreshMSGList(ctxt);
    }
    public static void timerXXTB() {
    	// NETWORK_STATUS must already be set, as CjApplication.initapp does, because equals is
    	// called on it directly; "1" means no network, so no sync is tried and rows stay unsynced
    	// for a later pass.
    	if(NETWORK_STATUS.equals("1")){
    		return;
    	}
    	List<MsgBean> msgbeanlist = CjDatabaseUtils.getHelper().queryMSGnochangetb();
    	for(MsgBean bean:msgbeanlist){
    		tbxx(bean);
    	}
    	//删除无效数据
    	CjDatabaseUtils.getHelper().delNoUSEMsg();
    }
    private static void tbxx(MsgBean bean) {
    	// Starts from getSessionMap, so each message posted also consumes the hourly sfqd flag.
    	Map<String, String> map =AppCache.getSessionMap();
        map.put("optid", "UPSFMSGZT");
        map.put("SFOPENID", bean.getSfopenid());
        map.put("SYSTEMID", bean.getSystemid());
        map.put("XXZT", bean.getXxzt());
        // onFailure does nothing, so the row stays unsynced and the next timerXXTB pass posts it
        // again.
        OkhttpUtil.okHttpPost(AppCache.APPQD_SYSTEMID_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
           	 // A reply that is not a JSON object leaves this map null. Such a reply, or one
           	 // without UPNUM, leaves the message unsynced.
           	 Map map = CjUtil.toObject(response, Map.class);
           	 if(map!=null&&map.containsKey("UPNUM")){
                	CjDatabaseUtils.getHelper().updateMsgTB(bean.getSystemid());
                	// Only status "3" or "4" with a non-empty delhqajaxfwbh goes on to notify the
                	// related party; the row is marked synced either way.
                	if("3".equals(bean.getXxzt())||"4".equals(bean.getXxzt())){
                		String delhqajaxfwbh = bean.getDelhqajaxfwbh();
                		if(!TextUtils.isEmpty(delhqajaxfwbh)){
                			notifysjxxupdated(bean);
                		}
	                }
                }}
            
        });

    }
    /**
     * Looks up the service for sjopenid and cjfwbh through CjUtil.sjfwbh and, on success, forwards
     * the message's status to the URL that comes back. The map built here is passed to sjfwbh
     * along with the callback.
     */
    private static void notifysjxxupdated(MsgBean bean) {
    	String sjopenid=bean.getSjopenid();
		String cjfwbh = bean.getDelhqajaxfwbh();
    	// Repeats the empty check that tbxx makes, so a direct call with no delhqajaxfwbh also
    	// does nothing.
    	if(cjfwbh==null||TextUtils.isEmpty(cjfwbh)){
    		return;
    	}
    	Map<String,String> map = new HashMap<String,String>();
    	//接收用户ID
    	map.put("xxfssjopenid", sjopenid);
    	map.put("cjfwbh", cjfwbh);
    	map.put("cjxxsystemid", bean.getSystemid());
    	map.put("cjsfopenid", bean.getSfopenid());
    	map.put("xxzt", bean.getXxzt());
    	CjUtil.sjfwbh(sjopenid, cjfwbh, new ICJMapCallBack() {

			@Override
			public void successmapcallback(Map<String, String> rtnmap,Map<String, String> inputmap) {
				// Proceeds only when fwlx is exactly "3" and sfqzsfqr is not "1"; a missing or
				// empty fwlx stops here, while a missing sfqzsfqr lets it continue.
				String fwlx=rtnmap.get("fwlx");
				if(TextUtils.isEmpty(fwlx)){
					return;
				}
				if(!fwlx.equals("3")){
					return;
				}
				String sfqzsfqr=rtnmap.get("sfqzsfqr");
				if("1".equals(sfqzsfqr)){
					return;
				}
				String url = rtnmap.get("url");
				Map<String,String> appdata = new HashMap<String,String>();
				// Copies every input entry into a fresh map, so the keys added below overwrite any
				// input key of the same name.
				Iterator iter = inputmap.entrySet().iterator(); 
				while (iter.hasNext()) { 
				    Map.Entry entry = (Map.Entry) iter.next(); 
				    String key1 = (String) entry.getKey(); 
				    String val1 = (String) entry.getValue(); 
				    appdata.put(key1, val1); 
				}
				appdata.put("fromsjopenid", AppCache.CJPT);
				appdata.put("fromtype", "024");
				// userid, username and logourl must be in the CjMap table, since getVal is called
				// without null checks.
				String sfopenid = AppCache.getCjMapItem("userid").getVal();
				appdata.put("sfopenid", sfopenid);
				String username = AppCache.getCjMapItem("username").getVal();
				String userlogourl = AppCache.getCjMapItem("logourl").getVal();
				appdata.put("username", username);
				appdata.put("userlogourl", userlogourl);
				//获取随机数
				String random = CjUtil.getrandomstr(8);
				appdata.put("cjranstr", random);
				String cjepwd = rtnmap.get("fwbs");
				cjepwd = CjUtil.encryptStr(random+cjepwd);
				appdata.put("cjepwd", cjepwd);
				appdata.put("cjfwbh", inputmap.get("cjfwbh"));
				//把url中的参数提取出来
				if(url.indexOf("?")>0){
					String csjepw=url.split("\\?", 2)[1];
					String[] csjepws = csjepw.split("&");
					for(int i = 0;i<csjepws.length;i++){
						String[] kv = csjepws[i].split("=", 2);
						appdata.put(kv[0], kv.length>1?kv[1]:"");
					}
				}
				url=url.split("\\?")[0];
				exesjajaxxtb(url,appdata);
			
				
			}

			@Override
			public void ywexceptioncallback(String wlhqajaxresult) {
				
			}

			@Override
			public void conexceptioncallback(Exception e) {
				
			}
		} , map);
	}
    
    /**
     * Posts the form fields to the service URL; success and failure are both ignored and nothing
     * is recorded locally.
     */
    private static void exesjajaxxtb( String url, Map<String,String> map) {
    	OkhttpUtil.okHttpPost(url, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            	
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }
    
    public static List<MsgBean> queryPageMsg(int pagesize,int offset) {
             return CjDatabaseUtils.getHelper().queryPageMsg(pagesize,offset);
    }
    public static int queryMsgCount() {
            return CjDatabaseUtils.getHelper().querycount();
    }
    
    /**
     * Needs userid in the CjMap table, unlike the SJ queries below, which check for it.
     */
    public static int queryNoReadMsgCount() {
    	String userid = getCjMapItem("userid").getVal();
        return CjDatabaseUtils.getHelper().queryNoReadMsgCount(userid);
    }
    
  //SFBean相关数据
  	public static List<SFBean> querySFList() {
  		return CjDatabaseUtils.getHelper().querySFAll();
  	}
  	public static void addSF(SFBean bean) {
        CjDatabaseUtils.getHelper().addOrUpdateSF(bean);
    }
  	public static void upCSFLogo(String filepath) {
  		CjMapBean loginidcjmapbean = getCjMapItem("loginid");
        if (loginidcjmapbean == null) {
            return ;
        }
        String loginid = loginidcjmapbean.getVal();
        CjDatabaseUtils.getHelper().upSFLogourl(loginid,filepath);
  		
  	}
  	
	//SJBean相关数据
    public static void addOrUpdateSJList(Context ctxt,List<SJBean> sjbeanlist,boolean isclear) {
    	// With isclear the whole user table is wiped first, which makes the list a full
    	// replacement; without it rows are upserted and the rest are kept.
    	if(isclear){
        	CjDatabaseUtils.getHelper().delAllSJ();
    	}
    	CjDatabaseUtils.getHelper().addOrUpdateSJList(sjbeanlist);
    	Intent intent = new Intent();
    	intent.setAction(CJ_SYS_BD);
    	intent.putExtra("bdtype", "usersjupdated");
        ctxt.sendBroadcast(intent);
    }
	/**
	 * Returns null when no userid is stored, while querySJCount returns 0 in that case, so callers
	 * must check for null; queryPageGZSJ behaves the same way.
	 */
	public static List<SJBean> queryPageSJ(int pagesize,int offset) {
		CjMapBean userididcjmapbean = getCjMapItem("userid");
		if (userididcjmapbean == null) {
		    return null;
		}
		String userid = userididcjmapbean.getVal();
		return CjDatabaseUtils.getHelper().queryPageSJ(userid,pagesize,offset);
	}
    public static int querySJCount() {
    	CjMapBean userididcjmapbean = getCjMapItem("userid");
		if (userididcjmapbean == null) {
		    return 0;
		}
		String userid = userididcjmapbean.getVal();
    	
        return CjDatabaseUtils.getHelper().querySJCount(userid);
    }
    
	public static List<SJBean> queryPageGZSJ(int pagesize,int offset) {
		CjMapBean userididcjmapbean = getCjMapItem("userid");
		if (userididcjmapbean == null) {
		    return null;
		}
		String userid = userididcjmapbean.getVal();
		return CjDatabaseUtils.getHelper().queryPageGZSJ(userid,pagesize,offset);
	}
	   public static int queryGZSJCount() {
		   CjMapBean userididcjmapbean = getCjMapItem("userid");
			if (userididcjmapbean == null) {
			    return 0;
			}
			String userid = userididcjmapbean.getVal();
		   
		   return CjDatabaseUtils.getHelper().queryGZSJCount(userid);
	   }
	   /**
	    * Returns an empty list rather than null when no userid is stored.
	    */
	   public static List<SJBean> queryAllGZSJ() {
		   CjMapBean userididcjmapbean = getCjMapItem("userid");
		   List<SJBean> gzsjbeanlist = new ArrayList<>();
           if (userididcjmapbean != null) {
        	   String userid = userididcjmapbean.getVal();
        	   gzsjbeanlist = CjDatabaseUtils.getHelper().queryAllGZSJ(userid);
		   }
			
			return gzsjbeanlist;
	   }
	public static SJBean getsjbean(String sjopenid) {
		CjMapBean userididcjmapbean = getCjMapItem("userid");
		if (userididcjmapbean == null) {
		    return null;
		}
		String userid = userididcjmapbean.getVal();
		return CjDatabaseUtils.getHelper().getSJBean(userid,sjopenid);
	}
	
	public static void delSJ(Context ctxt,String sjopenid) {
		CjDatabaseUtils.getHelper().delSJ(sjopenid);
    	Intent intent = new Intent();
    	intent.setAction(CJ_SYS_BD);
    	intent.putExtra("bdtype", "usersjupdated");
        ctxt.sendBroadcast(intent);
    }
  //TXLBean 通讯录数据
    public static void addOrUpdateTXLList(Context ctxt,List<TXLBean> txlbeanlist) {
    	CjDatabaseUtils.getHelper().addOrUpdateTXLList(txlbeanlist);
    	Intent intent = new Intent();
    	intent.setAction(CJ_SYS_BD);
    	intent.putExtra("bdtype", "usertxlupdated");
        ctxt.sendBroadcast(intent);
    }
    public static void delTXLBean(Context ctxt,String systemid) {
    	CjDatabaseUtils.getHelper().delTXLBean(systemid);
    	Intent intent = new Intent();
    	intent.setAction(CJ_SYS_BD);
    	intent.putExtra("bdtype", "usertxlupdated");
        ctxt.sendBroadcast(intent);
    }
	public static List<TXLBean> queryPageTXL(int pagesize,int offset) {
		return CjDatabaseUtils.getHelper().queryPageTXL(pagesize,offset);
	}
	   public static int queryTXLCount() {
	        return CjDatabaseUtils.getHelper().queryTXLCount();
	    }

	   /**
	    * A null or empty filter falls back to the unfiltered page query; queryTXLCount(String)
	    * follows the same rule, so the page and the count stay consistent.
	    */
	   public static List<TXLBean> queryPageTXL(int pagesize,int offset,String filter) {
		   if(filter!=null&&filter.length()!=0){
				return CjDatabaseUtils.getHelper().queryPageTXL(pagesize,offset,filter);
			}else{
				return AppCache.queryPageTXL(pagesize,offset);
			}
	   }
	   public static int queryTXLCount(String filter) {
		   if(filter!=null&&filter.length()!=0){
			return CjDatabaseUtils.getHelper().queryTXLCount(filter);
		}else{
			return AppCache.queryTXLCount();
		}
	    }
	   
	   public static List<TXLBean> queryTXLList() {
		   return CjDatabaseUtils.getHelper().queryTXLList();
	   }
	   
	   
	   public static List<TXLBean> queryBig24TXLList() {
			return CjDatabaseUtils.getHelper().queryBig24TXLList();
		}
	   
	   public boolean isTxlPhone(String phone){
		   return CjDatabaseUtils.getHelper().isTxlPhone(phone);
	   }
  //YQBean 用户群疫情数据
    public static void addOrUpdateYQList(Context ctxt,List<YQBean> yqbeanlist) {
    	// The yqupdated broadcast is sent after the upsert but before delNoUseYQ purges unused
    	// rows.
    	CjDatabaseUtils.getHelper().addOrUpdateYQList(yqbeanlist);
    	refreshYQList(ctxt);
    	CjDatabaseUtils.getHelper().delNoUseYQ();
    }
    public static void refreshYQList(Context ctxt) {
    	Intent intent = new Intent();
    	intent.setAction(CJ_SYS_BD);
    	intent.putExtra("bdtype", "yqupdated");
        ctxt.sendBroadcast(intent);
    }
    
    public static void updateYQZT(Context ctxt,String systemid,String yqzt) {
    	CjDatabaseUtils.getHelper().updateYQZT(systemid,yqzt);
    	refreshYQList(ctxt);
    }
    public static YQBean getYQBean(String yqid) {
    	return CjDatabaseUtils.getHelper().getYQBean(yqid);
    }
    public static int queryYQNotSureNum() {
    	return CjDatabaseUtils.getHelper().queryYQNotSureNum();
    }
   
    public static List<YQBean> queryPageYQ(int pagesize,int offset) {
             return CjDatabaseUtils.getHelper().queryPageYQ(pagesize,offset);
    }
    
    public static int queryYQcount() {
            return CjDatabaseUtils.getHelper().queryYQcount();
    }
    
    public static void timerYQTB() {
    	// Same network precondition as timerXXTB: NETWORK_STATUS must be non-null, and "1" skips
    	// the pass.
    	if(NETWORK_STATUS.equals("1")){
    		return;
    	}
    	List<YQBean> yqbeanlist = CjDatabaseUtils.getHelper().queryYQnochangetb();
    	for(YQBean bean:yqbeanlist){
    		tbyq(bean);
    		}
    }
    private static void tbyq(YQBean bean) {

   	 // Posts optid UPSFSJYQZT with the row's SYSTEMID and YQZT to SF_URL; a reply holding UPNUM
   	 // marks the row synced, and anything else leaves it for the next pass.
   	 Map<String, String> map =AppCache.getSessionMap();
        map.put("optid", "UPSFSJYQZT");
        map.put("SYSTEMID", bean.getSystemid());
        map.put("YQZT", bean.getYqzt());
        OkhttpUtil.okHttpPost(AppCache.SF_URL, map, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
           	 Map map = CjUtil.toObject(response, Map.class);
           	 if(map!=null&&map.containsKey("UPNUM")){
                	CjDatabaseUtils.getHelper().updateYQTB(bean.getSystemid());
                }
            }
        });

    }
    
  //Contracts 联系人数据 更新
    public static void addOrUpdateContractList(List<Contracts> contractslist) {
    	CjDatabaseUtils.getHelper().addOrUpdateContractList(contractslist);
    }

    public static List<Contracts> queryContractList() {
        return CjDatabaseUtils.getHelper().queryContractList();
    }
    
    public static void timerZJTB() {
    	if(NETWORK_STATUS.equals("1")){
    		return;
    	}
    	// Unsynced ZJSJ rows are posted one by one; unlike timerXXTB, no purge follows.
    	List<ZJSJBean> wtbzjsjlist = CjDatabaseUtils.getHelper().getwtbzjsjlist();
    	for(ZJSJBean bean:wtbzjsjlist){
    		tbzj(bean);
    	}
    }
    private static void tbzj(ZJSJBean bean) {
    	// Sends the row's app name, logo URL and SJOPENID under optid ADDORUPDATESJZJVTIME; on an
    	// UPNUM reply the row is marked synced by sjopenid rather than by a system id.
    	Map<String, String> map = AppCache.getSessionMap();
  		map.put("optid", "ADDORUPDATESJZJVTIME");
  		map.put("SJAPPMC", bean.getSjappmc());
  		map.put("SJLOGOURL", bean.getSjlogourl());
  		map.put("SJOPENID", bean.getSjopenid());
  		OkhttpUtil.okHttpPost(AppCache.SF_URL, map, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {
				
			}
			@Override
			public void onResponse(String response) {
				Map map = CjUtil.toObject(response, Map.class);
	           	if(map!=null&&map.containsKey("UPNUM")){
	                CjDatabaseUtils.getHelper().upzjsjtb(bean.getSjopenid());
	               }	
			}
		});
    }
    
    public static void addorUpdateZJSJList(List<ZJSJBean> zjbeanlist) {
    	CjDatabaseUtils.getHelper().addorUpdateZJSJList(zjbeanlist);
    }
    
    public static void addorUpdateZJSJ(ZJSJBean bean) {
    	CjDatabaseUtils.getHelper().addorUpdateZJSJ(bean);
    }
    
    public static List<ZJSJBean> queryPageZJSJ(int pagesize,int offset) {
    	return CjDatabaseUtils.getHelper().queryPageZJSJ(pagesize,offset);
	}
    
    public static int queryZJSJCount() {
    	return CjDatabaseUtils.getHelper().queryZJSJCount();
    }
    public static ZJSJBean getzjsjbean (String sjopenid) {
        return CjDatabaseUtils.getHelper().getzjsjbean(sjopenid);
    }
    
    /**
     * Sets the socket state to "2" and stops WebSocketService only when CjUtil reports it running
     * under the WEBSOCKET_SERVICE class name. It clears no cached data; delBeforelogin does that
     * before the next login.
     */
    public static void unlogin(Activity ctxt){
		AppCache.WEBSOCKET_STATUS="2";
		//停止服务
		if(CjUtil.isServiceExisted(ctxt,AppCache.WEBSOCKET_SERVICE)){
			ctxt.stopService(new Intent(ctxt, WebSocketService.class));
		}
		

	}
}
