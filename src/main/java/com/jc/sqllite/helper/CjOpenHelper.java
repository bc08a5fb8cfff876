/*
 * Keeps the app's local records in the SQLite file cj.db, with one table per kind of record, and
 * serves every data interface it implements from this one helper. Writes copy bean getters into
 * ContentValues and then call replace, update or delete, mostly each inside its own transaction.
 * The list savers open one transaction and pass the database to a private per-row helper. Reads
 * query a table and hand the cursor to initList, which fills new bean instances field by field
 * through reflection, so table column names and bean field names must stay identical. The msg, yq
 * and zjsj tables carry a changetb column: some writes set it to 2, matching queries list the rows
 * at 2, and updateMsgTB, updateYQTB and upzjsjtb reset it to 1.
 */
package com.jc.sqllite.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.Contracts;
import com.jc.sqllite.bean.MKBean;
import com.jc.sqllite.bean.MsgBean;
import com.jc.sqllite.bean.SFBean;
import com.jc.sqllite.bean.SJBean;
import com.jc.sqllite.bean.TXLBean;
import com.jc.sqllite.bean.YQBean;
import com.jc.sqllite.bean.ZJSJBean;
import com.google.gson.internal.UnsafeAllocator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CjOpenHelper extends SQLiteOpenHelper implements ICjMap, IMK,IMsg,ISF,ISJ,IYQ,ITXL,IPHONE,IZJSJ {
    /**
     * These are the table names. The raw count queries further down spell msg, sj, yq, usertxl and
     * zjsj out literally, so renaming a constant also means editing those SQL strings.
     */
    private final static String CJMAPTABLE = "cjmap"; // 常见标识
    private final static String MK = "mk"; // 模块信息
    private final static String MSGTABLE = "msg";
    private final static String SFTABLE = "sflogined";
    private final static String SJTABLE = "sj";
    private final static String YQTABLE = "yq";
    private final static String TXLTABLE = "usertxl";
    private final static String ZJSJTABLE = "zjsj";
    /**
     * Opens or creates the file cj.db with the default cursor factory. SQLiteOpenHelper compares
     * the caller's version with the stored one, and onCreate runs only when the file is first
     * created.
     */
    public CjOpenHelper(Context context, int version) {
        super(context, "cj.db", null, version);
    }

    private static final String LXRTABLE = "lxr";  // 联系人

    /**
     * Every column is VARCHAR, so numbers and times are stored as text and initList parses them
     * back by bean field type. changetb defaults to 1 in msg and yq but to 2 in zjsj, which
     * decides whether a freshly inserted row shows up in the changetb = 2 queries.
     */
    private final static String[] createsql = { "CREATE TABLE IF NOT EXISTS "
        + CJMAPTABLE + "(keyu VARCHAR PRIMARY KEY, val VARCHAR, type VARCHAR)",
        "CREATE TABLE IF NOT EXISTS " + MK
            + "(mkywid VARCHAR PRIMARY KEY, mkmc VARCHAR, viewtype VARCHAR, cjurl VARCHAR, sjopenid VARCHAR, sjviewfwbh VARCHAR, sjywparam VARCHAR, cjindexnum VARCHAR)",
        "CREATE TABLE IF NOT EXISTS " + MSGTABLE + "(systemid VARCHAR PRIMARY KEY, sfopenid VARCHAR, sjopenid VARCHAR," +
            "xxmbid VARCHAR,xxtitle VARCHAR,tp01url VARCHAR,tp02url VARCHAR,tp03url VARCHAR," +
            "fblogourl VARCHAR,fbmc VARCHAR,fbsj VARCHAR,xxzt VARCHAR,viewsjopenid VARCHAR," +
            "sjfwbh VARCHAR,sjywparam VARCHAR,delhqajaxfwbh VARCHAR,ctime VARCHAR,changetb VARCHAR DEFAULT 1)",
        "CREATE TABLE IF NOT EXISTS " + SFTABLE + "(loginid VARCHAR PRIMARY KEY, userid VARCHAR, logourl VARCHAR,lastlogintime VARCHAR)",
        "CREATE TABLE IF NOT EXISTS " + SJTABLE + "(systemid VARCHAR PRIMARY KEY, sfopenid VARCHAR, sjopenid VARCHAR," +
            "sjappmc VARCHAR,sjlogourl VARCHAR,visttime VARCHAR,gzzt VARCHAR,xxzt VARCHAR,bhzt VARCHAR,txlzt VARCHAR,yqbsf VARCHAR)",
        "CREATE TABLE IF NOT EXISTS " + YQTABLE + "(systemid VARCHAR PRIMARY KEY, sfopenid VARCHAR, sjopenid VARCHAR," +
            "sjappmc VARCHAR,sjlogourl VARCHAR,yqlytxt VARCHAR,qxcode VARCHAR,fjxx VARCHAR,yqbsf VARCHAR,yqzt VARCHAR,ctime VARCHAR," +
            "changetb VARCHAR DEFAULT 1)",
        "CREATE TABLE IF NOT EXISTS "+TXLTABLE+"(systemid VARCHAR PRIMARY KEY, sfopenid VARCHAR, " +
            "hyphone VARCHAR,hync VARCHAR,hysfopenid VARCHAR,hytxlogourl VARCHAR,ctime VARCHAR)",
        "CREATE TABLE IF NOT EXISTS " + LXRTABLE + "(id VARCHAR PRIMARY KEY, nc VARCHAR, phone VARCHAR)",
        "CREATE TABLE IF NOT EXISTS " + ZJSJTABLE + "(sjopenid VARCHAR PRIMARY KEY,sfopenid VARCHAR, sjappmc VARCHAR," +
            "sjlogourl VARCHAR,lvisttime VARCHAR,changetb VARCHAR DEFAULT 2)"
        };

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs the statements in array order. Each one uses IF NOT EXISTS, so tables that already
        // exist keep their rows.
        for (int i = 0; i < createsql.length; i++) {
            sqLiteDatabase.execSQL(createsql[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * 根据反射去获取List集合数据
     */
    private <T> List<T> initList(Class<T> cls, Cursor cursor) {
        List<T> mList = new ArrayList<>();
        // Gson's UnsafeAllocator builds each bean without calling any constructor, so field
        // initializers and constructor logic never run. Fields with no matching column keep the
        // JVM default of null, 0 or false.
        UnsafeAllocator unsafeAllocator = UnsafeAllocator.create();
        while (cursor.moveToNext()) {
            try {
                // A failure anywhere in one row is caught below. That row is printed and dropped,
                // while the rows after it are still read.
                T t = unsafeAllocator.newInstance(cls);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Looks up the field by the exact column name, only among fields declared on
                    // cls itself. These queries select all columns, so each table column needs a
                    // same-named field, e.g. column sjviewfwbh needs a field sjviewfwbh in MKBean.
                    // If one is missing, every row throws and the list comes back empty.
                    Field field = cls.getDeclaredField(cursor.getColumnName(i));
                    Class<?> type = field.getType();
                    field.setAccessible(true);
                    // Every cell is read as text whatever its storage type. A NULL cell gives
                    // null, which the numeric and char branches cannot parse, so that row is
                    // dropped by the catch. A String field simply receives null, and a boolean
                    // field receives false.
                    String value = cursor.getString(i);
                    if (type.equals(Byte.class) || type.equals(byte.class)) {
                        field.set(t, Byte.parseByte(value));
                    } else if (type.equals(Short.class)|| type.equals(short.class)) {
                        field.set(t, Short.parseShort(value));
                    } else if (type.equals(Integer.class)|| type.equals(int.class)) {
                        field.set(t, Integer.parseInt(value));
                    } else if (type.equals(Long.class)|| type.equals(long.class)) {
                        field.set(t, Long.parseLong(value));
                    } else if (type.equals(Float.class)|| type.equals(float.class)) {
                        field.set(t, Float.parseFloat(value));
                    } else if (type.equals(Double.class)|| type.equals(double.class)) {
                        field.set(t, Double.parseDouble(value));
                    } else if (type.equals(Character.class)|| type.equals(char.class)) {
                        // Keeps only the first character, so "ab" stores 'a'; an empty text throws
                        // and drops the row.
                        field.set(t, value.charAt(0));
                    } else if (type.equals(Boolean.class)|| type.equals(boolean.class)) {
                        // parseBoolean returns true only for the text true in any letter case, so
                        // a stored 1 becomes false.
                        field.set(t, Boolean.parseBoolean(value));
                    } else if (type.equals(String.class)) {
                        field.set(t, value);
                    }
                }
                // Reached only when every column of the row went through without an exception, so
                // a partly filled bean is never added.
                mList.add(t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mList;
    }

    @Override
    public void addOrUpdateCjMap(CjMapBean cjMapBean) {
        if (cjMapBean == null) {
            return;
        }
        // replace keys on the primary key keyu. An existing key has its whole row swapped for the
        // new val and type, and a new key is inserted.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        //开启事务添加数据
        ContentValues values = new ContentValues();
        values.put("keyu", cjMapBean.getKeyu());
        values.put("val", cjMapBean.getVal());
        values.put("type", cjMapBean.getType());
        db.replace(CJMAPTABLE, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void delCjMapKey(String keyu) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // keyu must not be null, because Android rejects a null bind argument with
        // IllegalArgumentException.
        db.delete(CJMAPTABLE, "keyu = ?", new String[]{keyu});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void delCjMapType(String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Removes every row that has this type, whatever its key.
        db.delete(CJMAPTABLE, "type = ?", new String[]{type});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void delCjMapType(String type, String keyu) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Leaves at most one row of the type. E.g. rows a, b and c of type t with keyu b leave
        // only b, and a keyu that is not in the type deletes the whole type.
        db.delete(CJMAPTABLE, "type = ? and keyu != ?", new String[]{type, keyu});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public List<CjMapBean> queryCjMapAll() {
        SQLiteDatabase db = getReadableDatabase();
        // There is no ORDER BY, so the list follows whatever order SQLite returns.
        Cursor cursor = db.query(CJMAPTABLE, null, null, null, null, null, null);
        List<CjMapBean> cjMapBeans = initList(CjMapBean.class, cursor);
        cursor.close();
        return cjMapBeans;
    }

    @Override
    public CjMapBean queryCjMapKey(String keyu) {
        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf turns a null keyu into the text null instead of throwing, so the lookup
        // then misses unless some row is keyed by that text.
        Cursor cursor = db.query(CJMAPTABLE, null, "keyu = ?", new String[]{String.valueOf(keyu)}, null, null, null);
        List<CjMapBean> cjMapBeans = initList(CjMapBean.class, cursor);
        cursor.close();
        // keyu is the primary key, so at most one row matches and the first element is the whole
        // result.
        if (cjMapBeans.isEmpty()) {
            return null;
        }
        return cjMapBeans.size() > 0 ? cjMapBeans.get(0) : null;
    }

    @Override
    public List<CjMapBean> queryCjMapType(String type) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(CJMAPTABLE, null, "type = ?", new String[]{String.valueOf(type)}, null, null, null);
        List<CjMapBean> cjMapBeans = initList(CjMapBean.class, cursor);
        cursor.close();
        return cjMapBeans;
    }

    @Override
    public void addOrUpdateMKList(List<MKBean> mks) {
        // A null list returns before anything is deleted, so the old rows survive. An empty list
        // still clears the table.
        if(mks == null){
            return;
        }
        // The clear commits in its own transaction before the insert transaction opens. After the
        // call the table holds exactly the non-null beans of the list, and a later bean replaces
        // an earlier one with the same mkywid.
        delAllMK();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (MKBean mkBean : mks) {
            // Passing the open db keeps each replace inside the single surrounding transaction
            // instead of committing row by row.
            addOrUpdateMK(db,mkBean);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void addOrUpdateMK(SQLiteDatabase db,MKBean mkBean){
        if(mkBean == null){
            return;
        }
        ContentValues values = new ContentValues();
        values.put("mkywid", mkBean.getMkywid());
        values.put("mkmc", mkBean.getMkmc());
        values.put("viewtype", mkBean.getViewtype());
        values.put("cjurl", mkBean.getCjurl());
        values.put("sjopenid", mkBean.getSjopenid());
        values.put("sjviewfwbh", mkBean.getSjviewfwbh());
        values.put("sjywparam", mkBean.getSjywparam());
        values.put("cjindexnum", mkBean.getCjindexnum());
        db.replace(MK, null, values);
    }

    private void delAllMK() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(MK, null, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public List<MKBean> queryAllMK() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(MK, null, null, null, null, null, null);
        List<MKBean> mkBeans = initList(MKBean.class, cursor);
        cursor.close();
        return mkBeans;
    }

    @Override
    public void addOrUpdateMSGList(List<MsgBean> msgBeans) {
        if(msgBeans == null){
            return;
        }
        // Unlike the mk list, stored messages are not cleared first, so rows missing from the list
        // stay in the table.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (MsgBean msgBean: msgBeans){
            addOrUpdateMSG(db,msgBean);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void addOrUpdateMSG(SQLiteDatabase db,MsgBean msgBean){
        if(msgBean == null) {
            return;
        }
        // Insert only. A systemid already stored is skipped, so newer values for it are never
        // written and its local xxzt and changetb stay. A new row takes changetb 1 from the column
        // default.
        int count = isExistMsg(msgBean.getSystemid());
        if(count == 0 ){
            ContentValues values = new ContentValues();
            values.put("systemid",msgBean.getSystemid());
            values.put("sfopenid",msgBean.getSfopenid());
            values.put("sjopenid",msgBean.getSjopenid());
            values.put("xxmbid",msgBean.getXxmbid());
            values.put("xxtitle",msgBean.getXxtitle());
            values.put("tp01url",msgBean.getTp01url());
            values.put("tp02url",msgBean.getTp02url());
            values.put("tp03url",msgBean.getTp03url());
            values.put("fblogourl",msgBean.getFblogourl());
            values.put("fbmc",msgBean.getFbmc());
            values.put("fbsj",msgBean.getFbsj());
            values.put("xxzt",msgBean.getXxzt());
            values.put("viewsjopenid",msgBean.getViewsjopenid());
            values.put("sjfwbh",msgBean.getSjfwbh());
            values.put("sjywparam",msgBean.getSjywparam());
            values.put("delhqajaxfwbh",msgBean.getDelhqajaxfwbh());
            values.put("ctime",msgBean.getCtime());
            db.replace(MSGTABLE, null, values);
        }

    }

    private int isExistMsg(String systemid){
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // systemid is the primary key, so the count is 0 or 1 and the loop reads the single result
        // row once.
        Cursor cursor = db.rawQuery("select count(systemid) as count from msg where systemid = ?",new String[]{systemid});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }
    /**
     * 修改短信的消息状态
     * **/
    @Override
    public void updateMsgXXZT(String systemid, String xxzt) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("xxzt", xxzt);
        // Setting changetb to 2 makes queryMSGnochangetb return the row until updateMsgTB sets it
        // back to 1.
        values.put("changetb","2");
        db.update(MSGTABLE, values,"systemid = ?",new String[]{systemid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * 清空消息列表
     * **/
    @Override
    public void delMsg() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(MSGTABLE,null,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 清除无效消息记录
     * **/
    @Override
    public void delNoUSEMsg() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Deletes only rows with xxzt 3 or 4 whose changetb is 1. A row just changed by
        // updateMsgXXZT carries changetb 2 and stays until updateMsgTB resets it.
        db.delete(MSGTABLE,"(xxzt = ? or xxzt = ?) and changetb = ?",new String[]{"3","4","1"});
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * 消息分页查询
     * **/
    @Override
    public List<MsgBean> queryPageMsg(int pageSize, int page) {
        // Negative arguments give null rather than an empty list, so callers must check for null.
        // A pageSize of 0 gives an empty list.
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // page is passed as the LIMIT offset counted in rows: pageSize 10 and page 20 yield LIMIT
        // 20,10, which skips 20 rows and returns up to 10. Only xxzt 1 or 2 rows are listed,
        // newest ctime first, and a ctime that datetime() cannot parse becomes NULL and sorts
        // last.
        Cursor cursor = db.query(MSGTABLE,null,"(xxzt = ? or xxzt = ?)",new String[]{"1","2"},null,null,"datetime(ctime) desc",page +"," + pageSize);
        List<MsgBean> msgBeans = initList(MsgBean.class,cursor);
        cursor.close();
        return msgBeans;
    }
    /**
     * 消息计数
     * **/
    @Override
    public int querycount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Counts exactly the xxzt 1 or 2 rows that queryPageMsg pages through, across every
        // sfopenid.
        Cursor cursor = db.rawQuery("select count(systemid) as count from msg where (xxzt = ? or xxzt = ?)",new String[]{"1","2"});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }
    /**
     * 新消息计数
     * **/
    @Override
    public int queryNoReadMsgCount(String sfopenid) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Narrower than querycount: only xxzt 1, and only for the given sfopenid, which must not
        // be null.
        Cursor cursor = db.rawQuery("select count(systemid) as count from msg where xxzt = ? and sfopenid = ?",new String[]{"1",sfopenid});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 根据状态码获取数据列表
     * @return
     */
    @Override
    public List<MsgBean> queryMSGnochangetb() {
        SQLiteDatabase db = getReadableDatabase();
        // Returns the rows marked 2 by updateMsgXXZT, in no set order.
        Cursor cursor = db.query(MSGTABLE, null, "changetb = ?", new String[]{"2"}, null, null, null);
        List<MsgBean> msgBeans = initList(MsgBean.class, cursor);
        cursor.close();
        return msgBeans;
    }

    /**
     * 根据systemid去修改状态码
     * @param systemid
     */
    @Override
    public void updateMsgTB(String systemid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        // Resetting to 1 removes the row from queryMSGnochangetb and lets delNoUSEMsg delete it
        // again.
        values.put("changetb", "1");
        db.update(MSGTABLE, values, "systemid = ?", new String[]{systemid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 添加或者修改登录过的手机信息数据
     * @param sfBean
     */
    @Override
    public void addOrUpdateSF(SFBean sfBean) {
        if (sfBean == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("loginid", sfBean.getLoginid());
        values.put("userid", sfBean.getUserid());
        values.put("logourl", sfBean.getLogourl());
        values.put("lastlogintime", sfBean.getLastlogintime());
        // loginid is the key, so a second login with the same loginid overwrites userid, logourl
        // and lastlogintime on the same row instead of adding one.
        db.replace(SFTABLE, null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 查询所有的登录过的手机号数据
     * @return
     */
    @Override
    public List<SFBean> querySFAll() {
        SQLiteDatabase db = getReadableDatabase();
        // Most recent lastlogintime comes first. The value must be date-time text that SQLite's
        // datetime() understands, otherwise the row sorts last.
        Cursor cursor = db.query(SFTABLE, null, null, null, null, null, "datetime(lastlogintime) desc");
        List<SFBean> sfBeans = initList(SFBean.class, cursor);
        cursor.close();
        return sfBeans;
    }

    /**
     * 修改手机头像
     * @param loginid
     * @param logourl
     */
    @Override
    public void upSFLogourl(String loginid, String logourl) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("logourl", logourl);
        // Changes only logourl. An unknown loginid updates nothing and adds no row.
        db.update(SFTABLE, values, "loginid = ?", new String[]{loginid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存手机绑定的公众号列表
     * @param sjBeans
     */
    @Override
    public void addOrUpdateSJList(List<SJBean> sjBeans) {
        // Nothing is cleared: rows missing from the list remain, and rows in the list replace
        // stored rows whole by systemid.
        if (sjBeans == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (SJBean sjBean:sjBeans) {
            addOrUpdateSJ(db, sjBean);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存手机绑定的公众号数据
     * @param db
     * @param sjBean
     */
    private void addOrUpdateSJ(SQLiteDatabase db, SJBean sjBean){
        if (sjBean == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("systemid", sjBean.getSystemid());
        values.put("sfopenid", sjBean.getSfopenid());
        values.put("sjopenid", sjBean.getSjopenid());
        values.put("sjappmc", sjBean.getSjappmc());
        values.put("sjlogourl", sjBean.getSjlogourl());
        values.put("visttime", sjBean.getVisttime());
        values.put("gzzt", sjBean.getGzzt());
        values.put("xxzt", sjBean.getXxzt());
        values.put("bhzt", sjBean.getBhzt());
        values.put("txlzt", sjBean.getTxlzt());
        values.put("yqbsf", sjBean.getYqbsf());
        // replace rewrites every column of the row with this systemid, so a getter returning null
        // stores NULL over the earlier value.
        db.replace(SJTABLE, null, values);
    }

    /**
     * 获取手机绑定的所有的公众号数据
     * @param sfopenid
     * @param pageSize
     * @param page
     * @return
     */
    @Override
    public List<SJBean> queryPageSJ(String sfopenid, int pageSize, int page) {
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Pages by row offset the same way queryPageMsg does, limited to one sfopenid and ordered
        // by newest visttime.
        Cursor cursor = db.query(SJTABLE, null, "sfopenid = ?", new String[]{sfopenid}, null, null, "datetime(visttime) desc", page + "," + pageSize);
        List<SJBean> sjBeans = initList(SJBean.class, cursor);
        cursor.close();
        return sjBeans;
    }

    /**
     * 获取当前手机绑定的大公众号的数目
     * @param sfopenid
     * @return
     */
    @Override
    public int querySJCount(String sfopenid) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Counts all rows for the sfopenid whatever their gzzt. This matches queryPageSJ, not
        // queryPageGZSJ.
        Cursor cursor = db.rawQuery("select count(systemid) as count from sj where sfopenid = ?", new String[]{sfopenid});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 根据公众号关注状态lis列早数据
     * @param sfopenid
     * @param pageSize
     * @param page
     * @return
     */
    @Override
    public List<SJBean> queryPageGZSJ(String sfopenid, int pageSize, int page) {
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Lists only rows with gzzt 1, and queryGZSJCount gives the matching total.
        Cursor cursor = db.query(SJTABLE, null, "sfopenid = ? and gzzt = ?", new String[]{sfopenid, "1"}, null, null, "datetime(visttime) desc", page + "," + pageSize);
        List<SJBean> sjBeans = initList(SJBean.class, cursor);
        cursor.close();
        return sjBeans;
    }
    @Override
    public int queryGZSJCount(String sfopenid) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(systemid) as count from sj where sfopenid = ? and gzzt = ?", new String[]{sfopenid,"1"});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 获取所有的关注的公众号数据
     */
    @Override
    public List<SJBean> queryAllGZSJ(String sfopenid) {
        SQLiteDatabase db = getReadableDatabase();
        // A null limit returns every matching row in one list, with the same filter and order as
        // queryPageGZSJ.
        Cursor cursor = db.query(SJTABLE, null, "sfopenid = ? and gzzt = ?", new String[]{sfopenid, "1"}, null, null, "datetime(visttime) desc", null);
        List<SJBean> sjBeans = initList(SJBean.class, cursor);
        cursor.close();
        return sjBeans;
    }

    /**
     * 获取SJBean实体数据
     * @param sfopenid
     * @param sjopenid
     * @return
     */
    @Override
    public SJBean getSJBean(String sfopenid, String sjopenid) {
        SQLiteDatabase db = getReadableDatabase();
        // sjopenid is not the key of sj, so several rows may match. Only the first one returned is
        // kept, and no ORDER BY decides which it is.
        Cursor cursor = db.query(SJTABLE, null, "sfopenid = ? and sjopenid = ?", new String[]{sfopenid, sjopenid}, null, null, null);
        List<SJBean> sjBeans = initList(SJBean.class, cursor);
        cursor.close();
        return sjBeans.size() > 0 ? sjBeans.get(0) : null;
    }

    /**
     * 清空所有的手机绑定的公众号信息
     */
    @Override
    public void delAllSJ() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(SJTABLE,null,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void delSJ(String sjopenid){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Matches on sjopenid alone, so the rows for that sjopenid are deleted under every
        // sfopenid.
        db.delete(SJTABLE,"sjopenid = ?",new String[]{sjopenid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存通讯录列表数据
     * @param txlBeans
     */
    @Override
    public void addOrUpdateTXLList(List<TXLBean> txlBeans) {
        // Rows are replaced by systemid and never cleared here; delTXL is the separate call that
        // empties the table.
        if (txlBeans == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (TXLBean txlBean : txlBeans) {
            addOrUpdateTXL(db,txlBean);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存单条通讯录数据
     * @param db
     * @param txlBean
     */
    private void addOrUpdateTXL(SQLiteDatabase db,TXLBean txlBean){
        // Unlike the other per-row helpers there is no null guard, so a null element makes the
        // first getter call throw NullPointerException.
        ContentValues values = new ContentValues();
        values.put("systemid",txlBean.getSystemid());
        values.put("sfopenid",txlBean.getSfopenid());
        values.put("hyphone",txlBean.getHyphone());
        values.put("hync",txlBean.getHync());
        values.put("hysfopenid",txlBean.getHysfopenid());
        values.put("hytxlogourl",txlBean.getHytxlogourl());
        values.put("ctime",txlBean.getCtime());
        db.replace(TXLTABLE,null,values);
    }
    /**
     * 清空朋友通讯录列表
     * **/
    @Override
    public void delTXL() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(TXLTABLE,null,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * 删除某个人的信息
     * **/
    @Override
    public void delTXLBean(String systemid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(TXLTABLE,"systemid = ?",new String[]{systemid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * 通讯录分页查询
     * **/
    @Override
    public List<TXLBean> queryPageTXL(int pageSize, int page) {
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Pages by row offset over the whole table, newest ctime first.
        Cursor cursor = db.query(TXLTABLE,null,null,null,null,null,"datetime(ctime) desc",page +"," + pageSize);
        List<TXLBean> txlBeans = initList(TXLBean.class,cursor);
        cursor.close();
        return txlBeans;
    }
    /**
     * 通讯录计数
     * **/
    @Override
    public int queryTXLCount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(systemid) as count from usertxl",null);
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }
    /**
     * 通讯录模糊分页查询
     * **/
    @Override
    public List<TXLBean> queryPageTXL(int pageSize, int page, String phone) {
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Prefix match on either phone or name: phone 138 matches 13800000000 and any name
        // starting with 138. LIKE treats % and _ in the input as wildcards and ignores ASCII
        // letter case, and a null phone becomes the text null%.
        Cursor cursor = db.query(TXLTABLE,null,"hyphone like ? or hync like ?",new String[]{phone + "%", phone + "%"},null,null,"datetime(ctime) desc",page +"," + pageSize);
        List<TXLBean> txlBeans = initList(TXLBean.class,cursor);
        cursor.close();
        return txlBeans;
    }

    /**
     * 通讯录模糊计数
     * **/
    @Override
    public int queryTXLCount(String phone) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Uses the same two prefix conditions as the paged search, so the total and the pages
        // agree.
        Cursor cursor = db.rawQuery("select count(systemid) as count from usertxl where hyphone like ? or hync like ?",new String[]{phone + "%", phone + "%"});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 查询所有的通讯录列表
     * @return
     */
    @Override
    public List<TXLBean> queryTXLList() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TXLTABLE, null, null, null, null, null, "datetime(ctime) desc");
        List<TXLBean> txlBeans = initList(TXLBean.class, cursor);
        cursor.close();
        return txlBeans;
    }

    /**
     * 查询超过一天的通讯录数据
     * @return
     */
    @Override
    public List<TXLBean> queryBig24TXLList() {
        SQLiteDatabase db = getReadableDatabase();
        // julianday gives days, so multiplying both sides by 86400 gives an age in seconds. A row
        // is returned once now minus ctime exceeds 57600 seconds; e.g. a ctime 20 hours back gives
        // 72000 and is returned. A NULL or unparseable ctime makes the test NULL and leaves the
        // row out.
        Cursor cursor = db.query(TXLTABLE, null, "julianday('now')*86400 - julianday(ctime)*86400 > 57600", null, null, null,"datetime(ctime) desc");
        List<TXLBean> txlBeans = initList(TXLBean.class, cursor);
        cursor.close();
        return txlBeans;
    }

    /**
     * 判断一个人的电话是否在通讯录列表中
     * @param phone
     * @return
     */
    @Override
    public boolean isTxlPhone(String phone) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Exact equality on hyphone, unlike the prefix search in queryPageTXL; the result is true
        // for one or more matches.
        Cursor cursor = db.rawQuery("select count(systemid) as count from usertxl where hyphone = ?", new String[]{phone});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count == 0 ? false:true;
    }

    /**
     * 保存又亲链接数据列表
     * @param yqBeans
     */
    @Override
    public void addOrUpdateYQList(List<YQBean> yqBeans) {
        // A null list writes nothing. addOrUpdateYQ skips systemids already stored, so this call
        // only adds new links.
        if (yqBeans == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (YQBean yqBean : yqBeans) {
            addOrUpdateYQ(db,yqBean);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存又亲链接数据
     * @param db
     * @param yqBean
     */
    private void addOrUpdateYQ(SQLiteDatabase db,YQBean yqBean){
        if (yqBean == null) {
            return;
        }
        // The existence check runs before any value is put. A stored systemid is left untouched
        // and keeps its local yqzt and changetb, while a new row starts with changetb 1 from the
        // column default.
        int count = isExistYQ(yqBean.getSystemid());
        ContentValues values = new ContentValues();
        if(count == 0){
            values.put("systemid",yqBean.getSystemid());
            values.put("sfopenid",yqBean.getSfopenid());
            values.put("sjopenid",yqBean.getSjopenid());
            values.put("sjappmc",yqBean.getSjappmc());
            values.put("sjlogourl",yqBean.getSjlogourl());
            values.put("yqlytxt",yqBean.getYqlytxt());
            values.put("qxcode",yqBean.getQxcode());
            values.put("fjxx",yqBean.getFjxx());
            values.put("yqbsf",yqBean.getYqbsf());
            values.put("yqzt",yqBean.getYqzt());
            values.put("ctime",yqBean.getCtime());
            db.replace(YQTABLE,null,values);
        }
    }

    /**
     * 判断又亲链接是否已经存在
     * @param systemid
     * @return
     */

    private int isExistYQ(String systemid){
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(systemid) as count from yq where systemid = ?",new String[]{systemid});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 清空又亲链接列表数据
     */
    @Override
    public void delUserYQ() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(YQTABLE,null,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 又亲模块，根据时间，清空已经失效的数据
     */
    @Override
    public void delNoUseYQ() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // There are two windows. A row whose yqzt is not 1 is deleted once its ctime is more than
        // 5 days old, and any row is deleted after 30 days. E.g. a 10-day-old row stays with yqzt
        // 1 but is deleted with yqzt 2. A NULL yqzt waits for the 30-day rule, and an unparseable
        // ctime is never matched.
        db.delete(YQTABLE,"(yqzt != ? and datetime(ctime) <  datetime('now','-5 day')) or datetime(ctime) <  datetime('now','-30 day')",new String[]{"1"});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 修改又亲链接的状态
     * @param systemid
     * @param yqzt
     */
    @Override
    public void updateYQZT(String systemid, String yqzt) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("yqzt", yqzt);
        // Marks the row for queryYQnochangetb until updateYQTB clears the mark.
        values.put("changetb", "2");
        db.update(YQTABLE, values, "systemid = ?", new String[]{systemid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 获取实体
     * @param systemid
     * @return
     */
    @Override
    public YQBean getYQBean(String systemid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(YQTABLE, null, "systemid = ?", new String[]{systemid}, null, null, null);
        List<YQBean> yqBeans = initList(YQBean.class, cursor);
        cursor.close();
        // systemid is the key, so at most one row matches.
        return yqBeans.size() > 0 ? yqBeans.get(0) : null;
    }

    /**
     * 查看未确认的又亲链接的个数
     * @return
     */
    @Override
    public int queryYQNotSureNum() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Counts yqzt 1 rows across every sfopenid and sjopenid.
        Cursor cursor = db.rawQuery("select count(systemid) as count from yq where yqzt = ?",new String[]{"1"});
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 分页查询所有当前用户的锁存在的又亲链接
     * @param pageSize
     * @param page
     * @return
     */
    @Override
    public List<YQBean> queryPageYQ(int pageSize, int page) {
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Pages by row offset over the whole yq table with no sfopenid filter, newest ctime first.
        Cursor cursor = db.query(YQTABLE,null,null,null,null,null, "datetime(ctime) desc",page +"," + pageSize);
        List<YQBean> yqBeans = initList(YQBean.class,cursor);
        cursor.close();
        return yqBeans;
    }

    /**
     * 查询所有的又亲链接的个数
     * @return
     */
    @Override
    public int queryYQcount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(systemid) as count from yq",null);
        while (cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 查询changetb为2的又亲链接列表
     * @return
     */
    @Override
    public List<YQBean> queryYQnochangetb() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(YQTABLE, null, "changetb = ?", new String[]{"2"}, null, null, null);
        List<YQBean> yqBeans = initList(YQBean.class, cursor);
        cursor.close();
        return yqBeans;
    }

    /**
     * 根据systemid修改changetb的值
     * @param systemid
     */
    @Override
    public void updateYQTB(String systemid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        // Setting 1 drops the row out of queryYQnochangetb.
        values.put("changetb", "1");
        db.update(YQTABLE, values, "systemid = ?", new String[]{systemid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 添加或者更新联系人列表数据
     * @param contracts
     */
    @Override
    public void addOrUpdateContractList(List<Contracts> contracts) {
        // The table is emptied before the null check, so a null list leaves no contacts at all.
        // The clear also commits in its own transaction before the inserts begin.
        delAllContract();
        if(contracts == null){
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (Contracts contract: contracts){
            addOrUpdateContract(db,contract);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 保存联系人数据
     * @param db
     * @param contracts
     */
    private void addOrUpdateContract(SQLiteDatabase db,Contracts contracts){
        if(contracts == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id",contracts.getId());
        values.put("nc",contracts.getNc());
        values.put("phone",contracts.getPhone());
        // id is the key, so duplicate ids in one list collapse to the last one.
        db.replace(LXRTABLE,null,values);

    }

    private void delAllContract(){
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(LXRTABLE,null,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 查询所有的联系人列表
     * @return
     */
    @Override
    public List<Contracts> queryContractList() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(LXRTABLE, null, null, null, null, null, null);
        List<Contracts> contracts = initList(Contracts.class, cursor);
        cursor.close();
        return contracts;
    }

    @Override
    public void addorUpdateZJSJList(List<ZJSJBean> zjsjBeans) {
        if(zjsjBeans == null) {return;}
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        for (ZJSJBean zjsjBean: zjsjBeans){
            addOrUpdatezj(db,zjsjBean);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void addOrUpdatezj(SQLiteDatabase db,ZJSJBean zjsjBean){
        if(zjsjBean == null){return;}
        ContentValues values = new ContentValues();
        values.put("sjopenid",zjsjBean.getSjopenid());
        values.put("sfopenid",zjsjBean.getSfopenid());
        values.put("sjappmc",zjsjBean.getSjappmc());
        values.put("sjlogourl",zjsjBean.getSjlogourl());
        values.put("lvisttime",zjsjBean.getLvisttime());
        // changetb is not in the values and replace rewrites the whole row, so a new row and a
        // replaced row both fall back to the column default of 2.
        db.replace(ZJSJTABLE,null,values);
    }

    /**
     * There is no null guard here, so a null bean throws at the first getter.
     */
    @Override
    public void addorUpdateZJSJ(ZJSJBean zjsjBean) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("sjopenid",zjsjBean.getSjopenid());
        values.put("sfopenid",zjsjBean.getSfopenid());
        values.put("sjappmc",zjsjBean.getSjappmc());
        values.put("sjlogourl",zjsjBean.getSjlogourl());
        values.put("lvisttime",zjsjBean.getLvisttime());
        // Sets changetb to 2 explicitly; the list path gets the same value from the column
        // default.
        values.put("changetb","2");
        db.replace(ZJSJTABLE,null,values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public List<ZJSJBean> getwtbzjsjlist() {
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by lvisttime ascending, oldest visit first, unlike the descending order in
        // queryPageZJSJ.
        Cursor cursor = db.query(ZJSJTABLE,null,"changetb = ?",new String[]{"2"},null,null,"datetime(lvisttime)");
        List<ZJSJBean> datalist = initList(ZJSJBean.class,cursor);
        cursor.close();
        return datalist;
    }

    @Override
    public void upzjsjtb(String sjopenid) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("changetb","1");
        // Resetting to 1 removes the row from getwtbzjsjlist. sjopenid is the key, so at most one
        // row changes.
        db.update(ZJSJTABLE,values,"sjopenid = ?",new String[]{sjopenid});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public List<ZJSJBean> queryPageZJSJ(int pageSize, int page) {
        if(pageSize < 0 || page < 0){
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        // Pages by row offset over the whole table, most recent lvisttime first.
        Cursor cursor = db.query(ZJSJTABLE,null,null,null,null,null,"datetime(lvisttime) desc",page +"," + pageSize);
        List<ZJSJBean> zjsjBeans = initList(ZJSJBean.class,cursor);
        cursor.close();
        return zjsjBeans;

    }

    @Override
    public int queryZJSJCount() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Counts every zjsj row, the same set queryPageZJSJ pages through.
        Cursor cursor = db.rawQuery("select count(sjopenid) as count from zjsj",null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
        }
        cursor.close();
        return count;
    }

    @Override
    public void delZJSJ() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(ZJSJTABLE,null,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public ZJSJBean getzjsjbean(String sjopenid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(ZJSJTABLE,null,"sjopenid = ?",new String[]{sjopenid},null,null,null);
        List<ZJSJBean> datalist = initList(ZJSJBean.class,cursor);
        cursor.close();
        // sjopenid is the primary key of zjsj, so the list holds at most one bean.
        return datalist.size()>0?datalist.get(0) :null;
    }
}
