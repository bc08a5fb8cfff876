/*
 * Fetches the signed-in user's contacts, messages, invitations and app lists from the server and
 * writes them into AppCache, which holds both the local database and the in-memory cache. Each
 * read method starts from the session parameter map, adds an "optid" naming the server operation,
 * and posts it with OkhttpUtil. In the callback it parses the JSON reply into a map, turns each
 * row into a bean with null fields replaced by empty strings, and passes the list to an AppCache
 * add-or-update method. The contact and app lists load page 1 first and then request one call per
 * remaining page, based on the TOTAL in that reply. Message and invitation reads send back the
 * server time saved from the previous reply and save the new one after success.
 */
package com.jc.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.MsgBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.sqllite.bean.TXLBean;
import com.jc.sqllite.bean.YQBean;
import com.jc.sqllite.bean.ZJSJBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Holds only static methods and no fields, so all state shared between calls and callbacks lives
 * in AppCache.
 */
public class UserUtil {


    /**
     * 获取服务器上好友列表信息并更到本地数据库和App中
     */
    public static synchronized void readtxl(final Context context) {
        // The optid and paging keys written next are added to the session entries for this
        // request.
        Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "LOADUSERTXLLIST");
        // Only page 1 is requested here; later page numbers are requested from onResponse once the
        // reply's TOTAL is known.
        params.put("PAGESIZE","300");//请求的页面大小
        params.put("PAGENUMBER","1");//请求的页码
        String url = AppCache.SF_URL;
        OkhttpUtil.okHttpPost(url, params,new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                // The reply becomes a plain map; a MSGCODE other than "1" ends the callback
                // without touching stored contacts or requesting more pages.
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                boolean isok = ((String)map.get("MSGCODE")).equals("1");
                if(!isok){
                    return;
                }
                List<TXLBean> txllist = new ArrayList<TXLBean>();
                // ROWS holds one map per contact, and every field that is null or absent becomes
                // "" so TXLBean never receives null.
                List<LinkedHashMap>  rows = (List<LinkedHashMap>)map.get("ROWS");
                for(LinkedHashMap row : rows){
                    String systemid = (String) (row.get("SYSTEMID")==null?"":row.get("SYSTEMID"));
                    String sfopenid = (String) (row.get("SFOPENID")==null?"":row.get("SFOPENID"));
                    String hyphone = (String) (row.get("HYPHONE")==null?"":row.get("HYPHONE"));
                    String hync = (String) (row.get("HYNC")==null?"":row.get("HYNC"));
                    String hysfopenid = (String) (row.get("HYSFOPENID")==null?"":row.get("HYSFOPENID"));
                    String hytxlogourl = (String) (row.get("HYTXLOGOURL")==null?"":row.get("HYTXLOGOURL"));
                    String ctime = (String) (row.get("CTIME")==null?"":row.get("CTIME"));
                    TXLBean txlbean = new TXLBean(systemid,sfopenid,hyphone,hync,hysfopenid,hytxlogourl,ctime);
                    txllist.add(txlbean);
                }
                // Page 1 is stored before any later page is requested, so each page is written by
                // its own callback.
                AppCache.addOrUpdateTXLList(context,txllist);
                // TOTAL is turned into text by concatenation and then parsed, so its text must be
                // a whole number for parseInt to succeed.
                String total = ""+map.get("TOTAL");
                int totalNum = Integer.parseInt(total);
                // With a CJ_DATA_PAGESIZE of 300 and TOTAL 650, getMaxPageNum gives 3, maxb is 4,
                // and the loop requests pages 2 and 3; with TOTAL at or below the page size no
                // further request is made.
                if(totalNum>AppCache.CJ_DATA_PAGESIZE){
                    int maxb = getMaxPageNum(AppCache.CJ_DATA_PAGESIZE,totalNum)+1;
                    for(int i=2;i<maxb;i++){
                        // Each later page goes through readuserpagetxl, which stores its rows but
                        // never requests further pages itself.
                        readuserpagetxl(context,"300",""+i);
                    }
                }
            }
        });
    }


    /**
     * Fetches and stores one page of the contact list with the given page size and number; unlike
     * readtxl it ignores TOTAL, so it starts no further requests.
     */
    public static void readuserpagetxl(final Context context, String pagesize, String pagenumber) {
        Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "LOADUSERTXLLIST");
        params.put("PAGESIZE",pagesize);//请求的页面大小
        params.put("PAGENUMBER",pagenumber);//请求的页码
        String url = AppCache.SF_URL;
        OkhttpUtil.okHttpPost(url, params,new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                boolean isok = ((String)map.get("MSGCODE")).equals("1");
                if(!isok){
                    return;
                }
                List<TXLBean> txllist = new ArrayList<TXLBean>();
                List<LinkedHashMap>  rows = (List<LinkedHashMap>)map.get("ROWS");
                for(LinkedHashMap row : rows){
                    String systemid = (String) (row.get("SYSTEMID")==null?"":row.get("SYSTEMID"));
                    String sfopenid = (String) (row.get("SFOPENID")==null?"":row.get("SFOPENID"));
                    String hyphone = (String) (row.get("HYPHONE")==null?"":row.get("HYPHONE"));
                    String hync = (String) (row.get("HYNC")==null?"":row.get("HYNC"));
                    String hysfopenid = (String) (row.get("HYSFOPENID")==null?"":row.get("HYSFOPENID"));
                    String hytxlogourl = (String) (row.get("HYTXLOGOURL")==null?"":row.get("HYTXLOGOURL"));
                    String ctime = (String) (row.get("CTIME")==null?"":row.get("CTIME"));
                    TXLBean txlbean = new TXLBean(systemid,sfopenid,hyphone,hync,hysfopenid,hytxlogourl,ctime);
                    txllist.add(txlbean);
                }
                // Rows from this page are merged through the same store call as page 1, so pages
                // may arrive and be written in any order.
                AppCache.addOrUpdateTXLList(context,txllist);
            }
        });
    }

    /**
     * Ceiling division of totalNum by pageSZie: 650/300 is 2, and 2*300=600 is below 650, so the
     * result is 3; a total of 600 gives exactly 2, a total of 0 gives 0, and a pageSZie of 0
     * throws ArithmeticException.
     */
    public static int getMaxPageNum(int pageSZie,int totalNum){
        int iBeishu = totalNum/pageSZie;
        if((iBeishu*pageSZie)<totalNum){
            iBeishu = iBeishu + 1;
        }
        return iBeishu;
    }


    /**
     * Loads the user's message list from the URL stored under "xxdzurl", asking only for what
     * follows the time saved by the last successful call.
     */
    public static synchronized void readxx(final Context context) {
        Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "GETSFXXLIST");
        // The "userid" entry here and the "xxdzurl" entry below must already be in AppCache,
        // because getVal is called on them without a null check.
        CjMapBean mapbean = AppCache.getCjMapItem("userid");
        params.put("SFOPENID",mapbean.getVal());
        // The request carries TIMERONCE only when a saved time exists and is non-empty; on a first
        // call it is sent without it.
        mapbean = AppCache.getCjMapItem("cjdbxxydtime");
        if(mapbean!=null&& !TextUtils.isEmpty(mapbean.getVal())) {
            params.put("TIMERONCE", mapbean.getVal());
        }
        String url = AppCache.getCjMapItem("xxdzurl").getVal();
        OkhttpUtil.okHttpPost(url, params,new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
                // Failures are reported to the user with a short toast, and the saved time is left
                // unchanged.
                Toast.makeText(context,"请求消息网络异常,请稍后在试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                // Success is judged by the presence of CJDBTIME rather than by MSGCODE; without it
                // nothing is stored, so the next call sends the same TIMERONCE as this one.
                boolean isok = map.containsKey("CJDBTIME");
                if(!isok){
                    Toast.makeText(context,"请求消息服务错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<MsgBean> msgbeanlist = new ArrayList<MsgBean>();
                //处理返回的数据
                List<LinkedHashMap>  xxlist = (List<LinkedHashMap>)map.get("XXLIST");
                // Each XXLIST entry becomes one MsgBean, with every null or absent field turned
                // into "".
                for(LinkedHashMap xx : xxlist){
                    String xxsystemid = (String) (xx.get("SYSTEMID")==null?"":xx.get("SYSTEMID"));
                    String xxsfopenid = (String) (xx.get("SFOPENID")==null?"":xx.get("SFOPENID"));
                    String xxsjopenid = (String) (xx.get("SJOPENID")==null?"":xx.get("SJOPENID"));

                    String xxmbid = (String) (xx.get("XXMBID")==null?"":xx.get("XXMBID"));
                    String xxtitle = (String) (xx.get("XXTITLE")==null?"":xx.get("XXTITLE"));
                    String tp01url = (String) (xx.get("TP01URL")==null?"":xx.get("TP01URL"));
                    String tp02url = (String) (xx.get("TP02URL")==null?"":xx.get("TP02URL"));
                    String tp03url = (String) (xx.get("TP03URL")==null?"":xx.get("TP03URL"));
                    String fblogourl = (String) (xx.get("FBLOGOURL")==null?"":xx.get("FBLOGOURL"));
                    String fbmc = (String) (xx.get("FBMC")==null?"":xx.get("FBMC"));
                    String fbsj = (String) (xx.get("FBSJ")==null?"":xx.get("FBSJ"));
                    String xxzt = (String) (xx.get("XXZT")==null?"":xx.get("XXZT"));
                    String viewsjopenid = (String) (xx.get("VIEWSJOPENID")==null?"":xx.get("VIEWSJOPENID"));
                    String sjfwbh = (String) (xx.get("SJFWBH")==null?"":xx.get("SJFWBH"));
                    String sjywparam = (String) (xx.get("SJYWPARAM")==null?"":xx.get("SJYWPARAM"));
                    String DELHQAJAXFWBH = (String) (xx.get("DELHQAJAXFWBH")==null?"":xx.get("DELHQAJAXFWBH"));

                    // FBSJ is passed twice, as the 11th and the 17th constructor argument.
                    MsgBean xxmb = new MsgBean(xxsystemid, xxsfopenid, xxsjopenid, xxmbid, xxtitle,
                            tp01url, tp02url, tp03url, fblogourl, fbmc, fbsj, xxzt,
                            viewsjopenid, sjfwbh, sjywparam, DELHQAJAXFWBH, fbsj);
                    msgbeanlist.add(xxmb);
                }
                //更新数据库及缓存
                CjMapBean mapbean = new CjMapBean("cjdbxxydtime",(String)map.get("CJDBTIME"),"2");
                AppCache.addorupdateCjMapitem(mapbean);
                AppCache.addOrUpdateMSGList(context,msgbeanlist);
            }
        });
    }

    /**
     * 获取APPQD04服务器返回的邀请应用数据并存储到数据库和App缓存中
     * @param context
     */
    public static synchronized void readsjqx(final Context context) {
        // Same pattern as readxx for invitations: it posts to SF_URL, sends no user id, and keeps
        // its own saved time under "cjdbyqydtime".
        Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "GETSJYQLIST");
        CjMapBean mapbean = AppCache.getCjMapItem("cjdbyqydtime");
        if(mapbean!=null&& !TextUtils.isEmpty(mapbean.getVal())) {
            params.put("TIMERONCE", mapbean.getVal());
        }
        String url = AppCache.SF_URL;
        OkhttpUtil.okHttpPost(url, params,new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
                // Network failures only show a toast; the saved invitation time stays as it was.
                Toast.makeText(context,"请求邀请网络异常,请稍后在试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                // As in readxx, a reply is accepted only when it contains CJDBTIME, and the error
                // toast ends the callback without storing anything.
                boolean isok = map.containsKey("CJDBTIME");
                if(!isok){
                    Toast.makeText(context,"请求邀请服务错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<YQBean> yqbeanlist = new ArrayList<YQBean>();
                //处理返回的数据  YQLIST
                List<LinkedHashMap>  xxlist = (List<LinkedHashMap>)map.get("YQLIST");
                // YQLIST entries map one-to-one onto YQBean, with null or absent fields turned
                // into "".
                for(LinkedHashMap xx : xxlist){
                    String systemid = (String) (xx.get("SYSTEMID")==null?"":xx.get("SYSTEMID"));
                    String sfopenid = (String) (xx.get("SFOPENID")==null?"":xx.get("SFOPENID"));
                    String sjopenid = (String) (xx.get("SJOPENID")==null?"":xx.get("SJOPENID"));
                    String sjappmc = (String) (xx.get("SJAPPMC")==null?"":xx.get("SJAPPMC"));
                    String sjlogourl = (String) (xx.get("SJLOGOURL")==null?"":xx.get("SJLOGOURL"));
                    String yqlytxt = (String) (xx.get("YQLYTXT")==null?"":xx.get("YQLYTXT"));
                    String qxcode = (String) (xx.get("QXCODE")==null?"":xx.get("QXCODE"));
                    String fjxx = (String) (xx.get("FJXX")==null?"":xx.get("FJXX"));
                    String yqbsf = (String) (xx.get("YQBSF")==null?"":xx.get("YQBSF"));
                    String yqzt = (String) (xx.get("YQZT")==null?"":xx.get("YQZT"));
                    String ctime = (String) (xx.get("CTIME")==null?"":xx.get("CTIME"));
                    YQBean yqbean = new YQBean(systemid, sfopenid, sjopenid, sjappmc, sjlogourl, yqlytxt, qxcode, fjxx, yqbsf, yqzt,ctime);
                    yqbeanlist.add(yqbean);
                }
                // The new time is stored first and then the invitations, so the next call asks
                // only for what follows this reply.
                CjMapBean mapbean = new CjMapBean("cjdbyqydtime",(String)map.get("CJDBTIME"),"2");
                AppCache.addorupdateCjMapitem(mapbean);
                AppCache.addOrUpdateYQList(context,yqbeanlist);
            }
        });
    }

    /**
     * 获取服务器端App中的应用列表存储在数据库中，并使App中的App缓存与数据库中的保持同步
     * @param context
     */
    public static void readusersj(final Context context){
        // Requests page 1 of the user's app list, 300 rows, and from its reply drives both the
        // remaining pages and the cleanup of type "4" map entries.
        final Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "LOADUSERSJLIST");
        params.put("PAGESIZE","300");//请求的页面大小
        params.put("PAGENUMBER","1");//请求的页码
        String appurl = AppCache.SF_URL;
        OkhttpUtil.okHttpPost(appurl,params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                String MSGCODE = (String)map.get("MSGCODE");
                // Only MSGCODE "1" is processed; any other code leaves stored apps and map entries
                // untouched.
                if(MSGCODE.equals("1")){
                    List<SJBean> listsj = new ArrayList<SJBean>();
                    List<LinkedHashMap> rows = (List<LinkedHashMap>)map.get("ROWS");
                    // Each ROWS entry becomes an SJBean, with null or absent fields turned into
                    // "".
                    for(LinkedHashMap sj : rows){
                        String sfopenid = (String) (sj.get("SFOPENID")==null?"":sj.get("SFOPENID"));
                        String sjopenid = (String) (sj.get("SJOPENID")==null?"":sj.get("SJOPENID"));
                        String systemid = (String) (sj.get("SYSTEMID")==null?"":sj.get("SYSTEMID"));
                        String sjappmc = (String) (sj.get("SJAPPMC")==null?"":sj.get("SJAPPMC"));
                        String sjlogourl = (String) (sj.get("SJLOGOURL")==null?"":sj.get("SJLOGOURL"));
                        String visttime = (String) (sj.get("VISTTIME")==null?"":sj.get("VISTTIME"));
                        String gzzt = (String) (sj.get("GZZT")==null?"":sj.get("GZZT"));
                        String xxzt = (String) (sj.get("XXZT")==null?"":sj.get("XXZT"));
                        String bhzt = (String) (sj.get("BHZT")==null?"":sj.get("BHZT"));
                        String txlzt = (String) (sj.get("TXLZT")==null?"":sj.get("TXLZT"));
                        String yqbsf = (String)(sj.get("YQBSF")==null?"":sj.get("YQBSF"));
                        /**
                         * SYSTEMID,SFOPENID,SJOPENID,SJAPPMC,SJLOGOURL,VISTTIME,GZZT,XXZT,BHZT,TXLZT,YQBSF
                         */
                        SJBean sjbean = new SJBean(systemid,sfopenid,sjopenid,sjappmc,sjlogourl,visttime,gzzt,xxzt,bhzt,txlzt,yqbsf);
                        listsj.add(sjbean);
                    }
                    //更新数据库及缓存
                    CjMapBean mapbean = new CjMapBean("usersjtotle",""+map.get("TOTAL"),"2");
                    AppCache.addorupdateCjMapitem(mapbean);
                    // Page 1 passes true as the last argument, while readuserpagesj always passes
                    // false.
                    AppCache.addOrUpdateSJList(context,listsj,true);
                    int totalNum = Integer.parseInt(AppCache.getCjMapItem("usersjtotle").getVal());
                    // Paging follows the same arithmetic as readtxl: with a page size of 300 and
                    // 650 apps, pages 2 and 3 are requested through readuserpagesj.
                    if(totalNum>AppCache.CJ_DATA_PAGESIZE){
                        int maxb = UserUtil.getMaxPageNum(AppCache.CJ_DATA_PAGESIZE,totalNum)+1;
                        for(int i=2;i<maxb;i++){
                            UserUtil.readuserpagesj(context,"300",""+i);
                        }
                    }
                    //最后配置关注列表同步处理  begin
                    List<CjMapBean> mapCj = AppCache.queryCjMapType("4");
                    // This runs right after page 1 is stored, while requests for later pages may
                    // still be in flight. Only entries already present in the store at this moment
                    // count as followed, so entries are deleted only when page 1 held every app;
                    // else a type "4" entry whose SJOPENID arrives on a later page would be lost.
                    List<SJBean> gzsj = AppCache.queryAllGZSJ();
                    // Each entry is matched by a linear scan of the followed apps; for example, an
                    // app whose SJOPENID is "abc" matches the key "abc4".
                    for(CjMapBean mapitem : mapCj){
                        String iKeyu = mapitem.getKeyu();
                        boolean isSame = false;
                        for(SJBean mysj : gzsj){
                            if(iKeyu.equals(mysj.getSjopenid()+"4")){
                                isSame = true;
                                break;
                            }
                        }
                        // An entry with no matching followed app is deleted by its key, while
                        // matched entries stay as they are.
                        if(!isSame&&totalNum<=AppCache.CJ_DATA_PAGESIZE){
                            AppCache.delCjMapItem(iKeyu);
                        }
                    }
                    //end
                }
            }
        });
    }
    /**
     * Fetches and stores one page of the app list; it neither requests further pages nor runs the
     * type "4" cleanup done in readusersj.
     */
    public static void readuserpagesj(final Context context,String pagesize ,String pagenumber){
        Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "LOADUSERSJLIST");
        params.put("PAGESIZE",pagesize);//请求的页面大小
        params.put("PAGENUMBER",pagenumber);//请求的页码
        String appurl = AppCache.SF_URL;
        OkhttpUtil.okHttpPost(appurl,params, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                String MSGCODE = (String)map.get("MSGCODE");
                // A reply whose MSGCODE is not "1" is dropped, and rows already stored from other
                // pages stay as they are.
                if(MSGCODE.equals("1")){
                    List<SJBean> listsj = new ArrayList<SJBean>();
                    List<LinkedHashMap> rows = (List<LinkedHashMap>)map.get("ROWS");
                    for(LinkedHashMap sj : rows){
                        String sfopenid = (String) ((sj.get("SFOPENID")==null)?"":sj.get("SFOPENID"));
                        String sjopenid = (String) ((sj.get("SJOPENID")==null)?"":sj.get("SJOPENID"));
                        String systemid = (String) ((sj.get("SYSTEMID")==null)?"":sj.get("SYSTEMID"));
                        String sjappmc = (String) ((sj.get("SJAPPMC")==null)?"":sj.get("SJAPPMC"));
                        String sjlogourl = (String) ((sj.get("SJLOGOURL")==null)?"":sj.get("SJLOGOURL"));
                        String visttime = (String) ((sj.get("VISTTIME")==null)?"":sj.get("VISTTIME"));
                        String gzzt = (String) ((sj.get("GZZT")==null)?"":sj.get("GZZT"));
                        String xxzt = (String) ((sj.get("XXZT")==null)?"":sj.get("XXZT"));
                        String bhzt = (String) ((sj.get("BHZT")==null)?"":sj.get("BHZT"));
                        String txlzt = (String) ((sj.get("TXLZT")==null)?"":sj.get("TXLZT"));
                        String yqbsf = (String)(sj.get("YQBSF")==null?"":sj.get("YQBSF"));
                        SJBean sjbean = new SJBean(systemid,sfopenid,sjopenid,sjappmc,sjlogourl,visttime,gzzt,xxzt,bhzt,txlzt,yqbsf);
                        listsj.add(sjbean);
                    }
                    //更新数据库及缓存
                    CjMapBean mapbean = new CjMapBean("usersjtotle",""+map.get("TOTAL"),"2");
                    AppCache.addorupdateCjMapitem(mapbean);
                    AppCache.addOrUpdateSJList(context,listsj,false);
                }
            }
        });
    }

    //首页关注动态信息
    public static synchronized  void readzjxx(final Context context) {
        // Loads the app list shown on the home page in a single request, with no paging and no
        // saved time.
        Map<String,String> params = AppCache.getSessionMap();
        params.put("optid", "SELECTUSERSJZJLIST");
        String url = AppCache.SF_URL;
        OkhttpUtil.okHttpPost(url, params,new CallBackUtil.CallBackString(){
            @Override
            public void onFailure(Call call, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                Map<String,Object> map = CjUtil.toObject(response,Map.class);
                // A MSGCODE other than "1" ends the callback before anything is stored.
                boolean isok = ((String)map.get("MSGCODE")).equals("1");
                if(!isok){
                    return;
                }
                List<ZJSJBean> zjsjlist = new ArrayList<ZJSJBean>();
                //处理返回的数据  SJLIST
                List<LinkedHashMap>  xxlist = (List<LinkedHashMap>)map.get("SJLIST");

                // Each SJLIST entry keeps only five fields, with nulls turned into "", and
                // LVISTTIME is taken from that key.
                for(LinkedHashMap xx : xxlist){
                    String sfopenid = (String) (xx.get("SFOPENID")==null?"":xx.get("SFOPENID"));
                    String sjopenid = (String) (xx.get("SJOPENID")==null?"":xx.get("SJOPENID"));
                    String sjappmc = (String) (xx.get("SJAPPMC")==null?"":xx.get("SJAPPMC"));
                    String sjlogourl = (String) (xx.get("SJLOGOURL")==null?"":xx.get("SJLOGOURL"));
                    String lvisttime = (String) (xx.get("LVISTTIME")==null?"":xx.get("LVISTTIME"));

                    ZJSJBean zjsjbean = new ZJSJBean(sfopenid,sjopenid,sjappmc,sjlogourl,lvisttime);
                    zjsjlist.add(zjsjbean);
                }
                // Unlike the other stores in this class, this update receives no Context.
                AppCache.addorUpdateZJSJList(zjsjlist);
            }
        });

    }
}
