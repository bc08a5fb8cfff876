/*
 * Static helpers with no instance state beyond a shared Jackson ObjectMapper and a table of 36
 * characters. They cover JSON conversion, a device identifier, small window and view adjustments,
 * scan-string parsing, BCrypt hashing, date parsing and phone-contact syncing. The contact path
 * runs from getContacts, which reads the "lxrsys" timestamp through AppCache and calls upContact
 * when a refresh is due. upContact reads the system contacts provider, stores the filtered list
 * through AppCache, then writes a new timestamp. Both contact methods are static synchronized, so
 * they share the class lock and never run at once. sjfwbh posts to AppCache.SJ_URL and reports the
 * outcome only through the ICJMapCallBack it is given.
 */
package com.jc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.jc.activity.fragment.ICJMapCallBack;
import com.jc.app.AppCache;
import com.jc.http.util.CallBackUtil;
import com.jc.http.util.OkhttpUtil;
import com.jc.sqllite.bean.CjMapBean;
import com.jc.sqllite.bean.Contracts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import org.mindrot.jbcrypt.BCrypt;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 工具类
 */
public class CjUtil {

    //编码解码赋值 类
    private static ObjectMapper objmapper = new ObjectMapper();
    /**
     * 需要随机字母数字
     */
    private static String[] chartstr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};


    /**
     * Serializes with the shared mapper; any failure is printed and turns into a null return
     * rather than an exception, so callers must check for null.
     */
    public static String toJsonString(Object data) {
        try {
            return objmapper.writeValueAsString(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null json returns null at once; a parse failure is printed and also yields null, so null
     * means either no input or unreadable input.
     */
    public static <T> T toObject(String json, Class<T> valueType) {
        if (json == null) {
            return null;
        }
        T obj = null;
        try {
            obj = objmapper.readValue(json, valueType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    //获取设备MAC地址
    public static String getDeviceId(Context context) {
        // Prefers the hardware address of the first IPv4 interface and falls back to
        // Settings.Secure.ANDROID_ID only when that lookup returns null.
        String deviceId = getLocalMacAddressFromIp();
        if (deviceId != null) {
            return deviceId;
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;

    }

    /**
     * Any exception leaves the result null, so getDeviceId falls back. That includes a null
     * address from getLocalInetAddress, which makes getByInetAddress throw, and a null hardware
     * address.
     */
    private static String getLocalMacAddressFromIp() {
        String strMacAddr = null;
        try {
            //get the inet address
            InetAddress ip = getLocalInetAddress();
            byte[] b = NetworkInterface.getByInetAddress(ip)
                    .getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    buffer.append(":");
                }
                // Masking with 0xFF turns a negative byte into 0 to 255 before hex conversion.
                String str = Integer.toHexString(b[i] & 0xFF);
                // Here 0 + str is string concatenation that pads one digit to two: byte 0x0A gives
                // "a", becomes "0a", and after upper-casing reads "0A".
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            strMacAddr = buffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }

    /**
     * get the local ip address
     *
     * @return
     */
    private static InetAddress getLocalInetAddress() {
        // Returns the first address that is not loopback and whose text has no ':' (an IPv4 form),
        // or null when none is found or listing fails.
        InetAddress ip = null;
        try {
            //List all the network interface
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            //iterate the network interface
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                //iterate the addresses
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    // A match breaks the inner loop with ip still set; a non-match resets ip to
                    // null, so ip is non-null after the loop only on a match.
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress()
                            && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                // Stops scanning interfaces once the inner loop found a match; otherwise moves on
                // to the next interface with ip null.
                if (ip != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /***
     * 判断服务是否开启
     * @return
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the name check below sees the whole
        // list.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches the exact fully qualified class name; an empty list or no match returns
            // false.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                return true;
            }
        }
        return false;
    }


    /**
     * 设置 EditText获取焦点
     *
     * @param edittext
     */
    public static void setEditTextFocus(EditText edittext) {
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();

    }

    /**
     * 获取当前时间
     *
     * @param patter
     * @return
     */
    public static String formatnowdate(String patter) {
        Date date = new Date();
        // A new formatter per call; it uses the default locale and time zone, and an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(patter);
        return format.format(date);
    }

    //获取系统状态栏高度
    public static int getStatusBarHeight(Context context) {


        Resources resources = context.getResources();
        //获取状态栏高度的资源id
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //状态栏显现 隐藏
    public static void conTrolStatus(Activity activity, boolean isShow) {

        if (isShow) {
            //显示状态栏
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // Clears only the fullscreen bit and keeps the other window flags.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            // Both branches clear FLAG_LAYOUT_NO_LIMITS, so neither state lets content draw past
            // the window bounds.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            //隐藏状态栏
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    //设置view
    public static void setViewLayoutParams(View myview, int width, int height, String bgcolor) {
        ViewGroup.LayoutParams layoutParams = myview.getLayoutParams();
        // Layout params are written back only when width or height differs, which avoids a
        // relayout when nothing changed.
        if (layoutParams.height != height || layoutParams.width != width) {
            layoutParams.width = width;
            layoutParams.height = height;
            myview.setLayoutParams(layoutParams);
        }
        if (bgcolor != null) {
            // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException
            // on anything else; a null bgcolor leaves the background alone.
            myview.setBackgroundColor(Color.parseColor(bgcolor));
        }
    }

    /**
     * 扫描信息 返回扫码信息
     *
     * @param result
     * @return
     */
    public static Map<String, String> getScanMap(String result) {
        // Any exception during parsing returns an empty map. A null or empty result also gives an
        // empty map, since the defaults below are applied only inside the if.
        try {
            String scanparamstr = null;
            Map<String, String> scanParams = new HashMap<>();
            if (result != null && !TextUtils.isEmpty(result)) {
                int istarrsart = result.indexOf("?");
                // Without a '?', indexOf is -1 and substring(0) parses the whole string as
                // parameters.
                scanparamstr = result.substring(istarrsart + 1);
                String[] scanparams = scanparamstr.split("&");
                for (int i = 0; i < scanparams.length; i++) {
                    String keyvaluestr = scanparams[i];
                    // For "k=v=w" only "v" is kept, and a bare "k" maps to an empty string.
                    String[] scanparam1 = keyvaluestr.split("=");
                    if (scanparam1.length > 1) {
                        scanParams.put(scanparam1[0], scanparam1[1]);
                    } else {
                        scanParams.put(scanparam1[0], "");
                    }
                }
                if (!scanParams.containsKey("t")) {
                    // A missing type defaults to "01", so the "01" branch also handles scans with
                    // no t at all.
                    scanParams.put("t", "01");
                }
                String scantype = scanParams.get("t");
                if (scantype.equals("00")) {
                    if (!scanParams.containsKey("y")) {
                        scanParams.put("y", "2");
                    }
                } else if (scantype.equals("01")) {
                    if (!scanParams.containsKey("r")) {
                        scanParams.put("r", "1");
                    }
                    if (!scanParams.containsKey("y")) {
                        scanParams.put("y", "2");
                    }
                    // Expands p into separate entries, then drops it. Example: "?t=01&p=a:1,b:2"
                    // ends as {t=01, a=1, b=2, r=1, y=2}. Pairs without ':' are skipped, and an
                    // expanded key can overwrite an existing one.
                    if (scanParams.containsKey("p")) {
                        String pstr = scanParams.get("p");
                        if (pstr != null && !TextUtils.isEmpty(pstr)) {
                            String[] ps = pstr.split(",");
                            for (int p = 0; p < ps.length; p++) {
                                String[] pkeyval = ps[p].split(":");
                                if (pkeyval.length > 1) {
                                    scanParams.put(pkeyval[0], pkeyval[1]);
                                }
                            }
                        }
                        scanParams.remove("p");
                    }
                } else if (scantype.equals("02")) {
                    // Type "02" keeps p unexpanded and only makes sure it exists.
                    if (!scanParams.containsKey("p")) {
                        scanParams.put("p", "");
                    }
                } else if (scantype.equals("06")) {
                    if (!scanParams.containsKey("y")) {
                        scanParams.put("y", "2");
                    }
                    if (scanParams.containsKey("p")) {
                        String pstr = scanParams.get("p");
                        if (pstr != null && !TextUtils.isEmpty(pstr)) {
                            String[] ps = pstr.split(",");
                            for (int p = 0; p < ps.length; p++) {
                                String[] pkeyval = ps[p].split(":");
                                if (pkeyval.length > 1) {
                                    scanParams.put(pkeyval[0], pkeyval[1]);
                                }
                            }
                        }
                        scanParams.remove("p");
                    }
                }
            }
            return scanParams;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    //图标转byte数组
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 100; transparency is lost because JPEG has no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray still
        // returns the data after close.
        return out.toByteArray();
    }

    /**
     * byte转bitmap
     *
     * @param array
     * @return
     */
    public static Bitmap getBitmapFromByte(byte[] array) {
        if (array != null) {
            // decodeByteArray returns null when the bytes are not a decodable image, so both
            // branches can return null.
            return BitmapFactory.decodeByteArray(array, 0, array.length);//解码。
        }
        return null;
    }

    /**
     * 二进制 转为 字符串
     *
     * @param bitmapbyte
     * @return
     */
    public static String getBytestr(byte[] bitmapbyte) {
        // Base64.DEFAULT inserts line breaks in long output and ends with a newline; a null array
        // throws.
        return Base64.encodeToString(bitmapbyte, 0, bitmapbyte.length, Base64.DEFAULT);
    }

    /**
     * 通过收集event获取事件信息
     *
     * @param fwbh
     * @param mapCallBack
     */
    public static void sjfwbh(String sjopenid, String fwbh, final ICJMapCallBack mapCallBack, final Map<String, String> map) {
        // Fills the session parameter map from AppCache with the request id APPGETSJFWBHINFO and
        // the two lookup keys before the POST.
        Map<String, String> params = AppCache.getSessionMap();
        params.put("optid", "APPGETSJFWBHINFO");
        params.put("sjopenid", sjopenid);
        params.put("fwbh", fwbh);
        OkhttpUtil.okHttpPost(AppCache.SJ_URL, params,
                new CallBackUtil.CallBackString() {

                    @Override
                    public void onResponse(String response) {
                        // The response is read as JSON into a map; an unparseable body gives null
                        // and falls through to error code "2".
                        Map<String, Object> data = toObject(response, Map.class);
                        if (data != null && data.containsKey("FWBEAN")) {
                            List<LinkedHashMap<String, String>> fwbeanlist = (List<LinkedHashMap<String, String>>) data.get("FWBEAN");
                            // Only the first FWBEAN entry is used. The url is BASEURL plus FWURI,
                            // and null is passed on as an empty map so the callback never gets
                            // null.
                            if (fwbeanlist.size() > 0) {
                                LinkedHashMap<String, String> fwbean = fwbeanlist.get(0);
                                String baseurl = (String) data.get("BASEURL");
                                String url = baseurl + fwbean.get("FWURI");
                                String cjfwbh = fwbean.get("FWBH");
                                String fwlx = fwbean.get("FWLX");
                                String fwbs = fwbean.get("FWJYBS");
                                String sfbsfqr = fwbean.get("SFQZSFQR");
                                Map<String, String> fwmap = new HashMap<>();
                                fwmap.put("url", url);
                                fwmap.put("cjfwbh", cjfwbh);
                                fwmap.put("fwlx", fwlx);
                                fwmap.put("fwbs", fwbs);
                                fwmap.put("sfqzsfqr", sfbsfqr);
                                fwmap.put("sjlogourl", (String) data.get("SJLOGOURL"));
                                fwmap.put("sjappmc", (String) data.get("SJAPPMC"));
                                mapCallBack.successmapcallback(fwmap, map == null ? new HashMap<String, String>() : map);
                            } else {
                                //提交异常
                                mapCallBack.ywexceptioncallback("1");
                            }
                        } else if (data != null && data.containsKey("MSGCODE")) {
                            // Error codes: "1" for an empty FWBEAN list or MSGCODE "1", "2" for
                            // any other MSGCODE or a response with neither key. Transport failures
                            // go to conexceptioncallback instead.
                            if (((String) data.get("MSGCODE")).equals("1")) {
                                //提交异常
                                mapCallBack.ywexceptioncallback("1");
                            } else {
                                mapCallBack.ywexceptioncallback("2");
                            }
                        } else {
                            mapCallBack.ywexceptioncallback("2");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        //连接异常
                        mapCallBack.conexceptioncallback(e);
                    }
                });
    }


    /**
     * 获取随机字符串
     *
     * @param randomlength
     * @return
     */
    public static String getrandomstr(int randomlength) {
        StringBuffer str = new StringBuffer();

        for (int i = 0; i < randomlength; i++) {
            // Math.random() * 36 lies in [0, 36), and the int cast gives an index 0 to 35. A
            // length of 0 or less returns an empty string.
            str.append(chartstr[(int) (Math.random() * chartstr.length)]);
        }
        return str.toString();
    }

    /**
     * 对字符串加密
     *
     * @param password
     * @return
     */
    public static String encryptStr(String password) {
        // gensalt makes a fresh salt each call, so hashing the same input twice gives different
        // strings. Compare with checkEncryptStr, not string equality.
        return BCrypt.hashpw(password, BCrypt.gensalt());
    }

    /**
     * 判断用户输入的加密字符是否正确-用户输入的密码  数据库查询到的加密密码
     *
     * @param plaintext
     * @param hashedplaintext
     * @return
     */
    public static boolean checkEncryptStr(String plaintext, String hashedplaintext) {
        //返回一样 则密码正确
        return BCrypt.checkpw(plaintext, hashedplaintext);
    }


    /**
     * 把map的转为post参数
     *
     * @param params
     */
    public static String getwebviewpostparamstr(Map<String, String> params) throws UnsupportedEncodingException {
        // An empty map returns null, not an empty string.
        if (params.size() == 0) {
            return null;
        }
        Iterator iterator = params.keySet().iterator();
        StringBuilder encodedQueryBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            String paramName = (String) iterator.next();
            String paramValue = params.get(paramName);
            // Only values are URL-encoded with UTF-8 (a space becomes "+"); names go in as they
            // are, and order follows the map's iteration.
            paramValue = URLEncoder.encode(paramValue, "UTF-8");
            encodedQueryBuilder.append(String.format("%s=%s&", paramName, paramValue));
        }
        // Removes the trailing '&'. Example: {a="x y", b="1"} builds "a=x+y&b=1&" and returns
        // "a=x+y&b=1".
        encodedQueryBuilder.deleteCharAt(encodedQueryBuilder.lastIndexOf("&"));
        return encodedQueryBuilder.toString();
    }

    /**
     * 转为long数字
     *
     * @param str 2018-12-18 15:20:00
     * @return
     */
    public static long getLong(String str) {
        // Parses in the default time zone; an unparseable string is printed and returns 0 rather
        // than throwing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        long timeLong = 0L;
        try {
            date = formatter.parse(str);
            timeLong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeLong;
    }


    /**
     * 从本地数据库拿到所有的联系人
     *
     * @param context
     */
    public static synchronized List<Contracts> getContacts(Context context) {
        boolean isUpContact = false;
        //获取联系表更新时间
        CjMapBean cjMapLxrsys = AppCache.getCjMapItem("lxrsys");
        // The "lxrsys" value holds the millisecond time written by upContact. With no entry, or
        // when more than 889032704 ms have passed since it, contacts are re-read first; otherwise
        // the stored list is returned as is.
        if (cjMapLxrsys != null) {
            // Long.parseLong throws NumberFormatException if the stored value is not a plain
            // number.
            long lxrtime = Long.parseLong(cjMapLxrsys.getVal());
            long nowtime = System.currentTimeMillis();
            if (nowtime - lxrtime > 889032704L) {
                isUpContact = true;
            } else {
                isUpContact = false;
            }
        } else {
            isUpContact = true;
        }
        if (isUpContact) {
            upContact(context);
        }
        // Always returns the list stored through AppCache, whether or not a refresh ran.
        return AppCache.queryContractList();
    }

    /**
     * 更新手机联系人到数据库
     *
     * @param context
     */
    public static synchronized void upContact(Context context) {
        List<Contracts> contracts = new ArrayList<>();
        String phone = "";
        String name = "";
        //获取联系人信息的Uri
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        //获取ContentResolver
        ContentResolver contentResolver = context.getContentResolver();
        //查询数据，返回cursor
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        while (cursor.moveToNext()) {
            //获取联系人的Id
            String idcontact = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
            // Numbers are fetched per contact by matching CONTACT_ID, so one contact with several
            // numbers yields one Contracts entry per kept number.
            Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + idcontact, null, null);
            while (phoneCursor.moveToNext()) {
                phone = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Dashes and spaces are removed before the length check, so "12-345 6789" becomes
                // "123456789"; its 9 characters fail the 7, 8, 11 or 12 test and it is dropped.
                phone = phone.replace("-", "");
                phone = phone.replace(" ", "");
                int phonelength = phone.length();
                if (phonelength == 7 || phonelength == 8 || phonelength == 11 || phonelength == 12) {
                    contracts.add(new Contracts(idcontact, name, phone));
                }
            }
            // Each inner cursor is closed inside the loop so cursors do not pile up across
            // contacts.
            phoneCursor.close();
        }
        // The timestamp is written only after the list is saved, so if reading fails first with an
        // exception, no new time is stored and the next getContacts tries again.
        cursor.close();
        //添加联系人到数据库
        AppCache.addOrUpdateContractList(contracts);
        //更新联系人的时间
        AppCache.addorupdateCjMapitem(new CjMapBean("lxrsys", System.currentTimeMillis() + "", "1"));
    }

    /**
     * 插入联系人到手机
     * @param activity
     * @param name
     * @param phoneNumber
     */
    public static void writeContact(Context activity, String name, String phoneNumber) {
        // All three inserts go in one batch so the name and phone rows can refer to the raw
        // contact created in the same call.
        ContentResolver resolver = activity.getContentResolver();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        //第一步 在RawContacts表中创建一个账户名、账户类型均为null的联系人
        ContentProviderOperation op = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .build();
        // Account name and type are null, which makes a local contact not tied to any sync
        // account.
        operations.add(op);
        //第二步 创建联系人的名字信息
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/name")
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build();
        // Back reference 0 fills RAW_CONTACT_ID with the id of the first operation's insert. The
        // MIME string is the standard StructuredName item type.
        operations.add(op);
        //第三步 添加联系人的电话信息到Phone容器中
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2")
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                .build();
        // Same back reference for the phone row, whose MIME string is the standard Phone item
        // type. TYPE_CUSTOM is set without a LABEL value.
        operations.add(op);
        try {
            // A failed batch is only printed; the caller gets no sign that the contact was not
            // written.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
