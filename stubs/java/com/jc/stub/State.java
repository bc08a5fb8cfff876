/*
 * Stand-in for the app's backend, which cannot be had here (test code, not part of the app).
 * This class keeps the stand-in's state in memory, seeded from stubs/data.json, and answers every
 * optid of shared/spec/server.md from that state; StandIn serves it over HTTP and the websocket.
 */
package com.jc.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.mindrot.jbcrypt.BCrypt;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.WebSocket;

/**
 * Holds all seed rows and runtime state in memory and answers form posts with JSON text built from
 * that state, under one lock, since every instance entry point is synchronized. load() must run
 * before the other methods, because the row lists stay null until then: it reads the seed file,
 * replaces {BASE} with base and each {NOW} or {NOW-n} with the current time minus n seconds,
 * hashes plaintext DTKL values with BCrypt, clears every runtime map and closes open sockets.
 * call() first returns any text preset by setReply for the optid. Otherwise loginjson ops run
 * without a session, and every other endpoint first needs sessionUser to match five form fields.
 * Multi-step flows pass state between calls: token() issues values that checkToken() wants echoed
 * back, sms codes are kept under a YZSYSTEMID, and useJob() spends a one-time job. Changes push
 * bdtype notices to the user's open websockets, and merchant() serves either a service's JSON
 * reply or an HTML page for a merchant's service path.
 */
final class State {
    static final String DATA_FILE = "stubs/data.json";
    private static final long CODE_TTL = 300_000L;      // 短信验证码、口令业务、申请令牌有效期
    private static final long DAY = 86_400_000L;
    private static final long SESSION_RENEW = DAY;       // 会话超过该时长后 SESSIONISLIVE 换发新会话
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Type ROWS = new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType();
    private static final Type ROW = new TypeToken<LinkedHashMap<String, String>>() {}.getType();

    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // 种子数据(每行的值都是字符串)
    private Map<String, String> app;
    private List<Map<String, String>> users, merchants, services, modules, grants, contacts,
            messages, invitations, visits, devices, admins;
    // 运行时状态
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final Map<String, Sms> codes = new HashMap<>();
    private final Map<String, Map<String, String>> tokens = new HashMap<>();
    private final Map<String, Map<String, String>> jobs = new HashMap<>();
    private final Map<String, Map<String, String>> checkjobs = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, String> lastcodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Set<WebSocket>> sockets = new HashMap<>();
    private final Map<String, String> replies = new HashMap<>();
    private int seq = 5000;

    /** 一条短信验证记录: 每个手机号一个验证码 */
    private static final class Sms {
        String kind, userid, loginid, device;
        String[] phones, codes;
        long expiry;
    }

    State(String base) {
        this.base = base;
    }

    // ---------------------------------------------------------------- 数据装载

    synchronized void load() {
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file not found: " + Paths.get(DATA_FILE).toAbsolutePath(), e);
        }
        text = text.replace("{BASE}", base);
        Matcher m = Pattern.compile("\\{NOW(?:-(\\d+))?\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long ago = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
            m.appendReplacement(sb, LocalDateTime.now().minusSeconds(ago).format(TIME));
        }
        m.appendTail(sb);
        JsonObject root = JsonParser.parseString(sb.toString()).getAsJsonObject();
        app = gson.fromJson(root.get("app"), ROW);
        users = rows(root, "users");
        merchants = rows(root, "merchants");
        services = rows(root, "services");
        modules = rows(root, "modules");
        grants = rows(root, "grants");
        contacts = rows(root, "contacts");
        messages = rows(root, "messages");
        invitations = rows(root, "invitations");
        visits = rows(root, "visits");
        devices = rows(root, "devices");
        admins = rows(root, "admins");
        // 种子里的身份口令是明文, 服务端只存其散列
        for (Map<String, String> u : users) {
            if (nz(u.get("DTKL"))) u.put("DTKL", BCrypt.hashpw(u.get("DTKL"), BCrypt.gensalt()));
        }
        sessions.clear(); codes.clear(); tokens.clear(); jobs.clear(); checkjobs.clear();
        counters.clear(); lastcodes.clear(); files.clear(); replies.clear();
        for (Set<WebSocket> set : sockets.values()) {
            for (WebSocket ws : set) ws.close(1001, "reset");
        }
        sockets.clear();
    }

    private List<Map<String, String>> rows(JsonObject root, String key) {
        List<Map<String, String>> l = root.has(key) ? gson.fromJson(root.get(key), ROWS) : null;
        return l == null ? new ArrayList<>() : l;
    }

    // ---------------------------------------------------------------- 测试用入口

    synchronized String lastCode(String phone) {
        return lastcodes.get(phone);
    }

    synchronized void setReply(String optid, String text) {
        replies.put(optid, text);
    }

    synchronized void setAppVersion(String latest, String appsjlx) {
        app.put("LATESTVERSION", latest);
        app.put("APPSJLX", appsjlx);
        app.put("UPDATEOFFER", "1");
    }

    synchronized void addMessage(String userid, String sjopenid, String title) {
        Map<String, String> mc = find(merchants, "SJOPENID", sjopenid);
        Map<String, String> x = row("SYSTEMID", newId("xx"), "SFOPENID", userid, "SJOPENID", sjopenid,
                "XXMBID", "", "XXTITLE", title, "TP01URL", "", "TP02URL", "", "TP03URL", "",
                "FBLOGOURL", mc == null ? "" : mc.get("SJLOGOURL"), "FBMC", mc == null ? sjopenid : mc.get("SJAPPMC"),
                "FBSJ", now(), "XXZT", "1", "VIEWSJOPENID", sjopenid,
                "SJFWBH", mc == null ? "" : mc.get("DEFAULTFWBH"), "SJYWPARAM", "",
                "DELHQAJAXFWBH", mc == null ? "" : mc.get("XXAJAXFWBH"));
        messages.add(x);
        push(userid, "{\"bdtype\":\"msgupdated\"}");
    }

    synchronized void addInvitation(String userid, String sjopenid, String qxcode) {
        Map<String, String> mc = find(merchants, "SJOPENID", sjopenid);
        invitations.add(row("SYSTEMID", newId("yq"), "SFOPENID", userid, "SJOPENID", sjopenid,
                "SJAPPMC", mc == null ? sjopenid : mc.get("SJAPPMC"), "SJLOGOURL", mc == null ? "" : mc.get("SJLOGOURL"),
                "YQLYTXT", (mc == null ? sjopenid : mc.get("SJAPPMC")) + "邀请您授权", "QXCODE", qxcode, "FJXX", "",
                "YQBSF", newId("yqbsf"), "YQZT", "1", "CTIME", now()));
        push(userid, "{\"bdtype\":\"yqupdated\"}");
    }

    // ---------------------------------------------------------------- websocket

    synchronized boolean socketSessionOk(String sessionid, String userid, String sbbsf, String sessionyzm) {
        Map<String, String> f = row("sessionid", sessionid, "sessiontype", "3", "userid", userid,
                "sbbsf", sbbsf, "sessionyzm", sessionyzm);
        return sessionUser(f) != null;
    }

    synchronized void addSocket(String userid, WebSocket ws) {
        sockets.computeIfAbsent(userid, k -> new HashSet<>()).add(ws);
    }

    synchronized void removeSocket(String userid, WebSocket ws) {
        Set<WebSocket> set = sockets.get(userid);
        if (set != null) set.remove(ws);
    }

    synchronized boolean connected(String userid) {
        Set<WebSocket> set = sockets.get(userid);
        return set != null && !set.isEmpty();
    }

    synchronized void push(String userid, String json) {
        Set<WebSocket> set = sockets.get(userid);
        if (set == null) return;
        for (WebSocket ws : set) ws.send(json);
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    // ---------------------------------------------------------------- 接口分发

    /** endpoint 是 /APPQD04/ 之后的路径, f 是表单; 返回一个 JSON 对象的文本, 或 setReply 为该 optid 设的原文 */
    synchronized String call(String endpoint, Map<String, String> f) {
        String reply = replies.get(nv(f.get("optid")));
        return reply != null ? reply : gson.toJson(answer(endpoint, f));
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> f) {
        String optid = nv(f.get("optid"));
        if (endpoint.equals("loginjson")) {
            switch (optid) {
                case "CJLOADMKLIST": return loadmk();
                case "SESSIONISLIVE": return sessionislive(f);
                case "SFUSEREXIST": return sfuserexist(f);
                case "SENDSFLOGINYZM": return sendloginyzm(f);
                case "SFLOGIN": return sflogin(f);
                case "CHECKPHONEISSJ":
                case "CHECKUSERPHONEISSJ": return checkversion(f);
                case "CHECKSYSTOOLBAR": return m("MSGCODE", "1", "SYSVAL", app.get("SYSVAL"));
                case "CHECKSFREGISTERINFO": return checkregister(f);
                case "SENDREGISTERYZM": return sendregisteryzm(f);
                case "SFREGISTER": return sfregister(f);
                case "CHECKTXLUPPHONE": return checktxlupphone(f);
                case "UPPHONESENDYZM": return upphonesendyzm(f);
                case "UPPHONESTEP02": return upphonestep02(f);
                default: return m("MSGCODE", "0", "MSGINFO", "未知操作:" + optid);
            }
        }
        Map<String, String> u = sessionUser(f);
        if (u == null) {
            // 会话无效: MSGCODE 不为 "1", VFLAG 取各操作里"用户不存在或过期/核实异常"的值
            String vflag = optid.equals("ADDUSERSJ") ? "3" : "1";
            return m("MSGCODE", "0", "VFLAG", vflag, "MSGINFO", "会话无效,请重新登录");
        }
        String uid = u.get("USERID");
        switch (endpoint + "/" + optid) {
            case "sfpostrjson/LOADUSERSJLIST": return sjpage(uid, f.get("PAGESIZE"), f.get("PAGENUMBER"));
            case "sfpostrjson/LOADUSERTXLLIST": return txlpage(uid, f.get("PAGESIZE"), f.get("PAGENUMBER"));
            case "xxjson/GETSFXXLIST": return xxlist(uid, f);
            case "sfpostrjson/GETSJYQLIST": return yqlist(uid, f);
            case "sfpostrjson/SELECTUSERSJZJLIST": return zjlist(uid);
            case "sfpostrjson/UPDATEVISTTIME": return updatevisttime(uid, f);
            case "sfpostrjson/ADDUSERSJ": return addusersj(uid, f);
            case "sfpostrjson/DELSFSJ": return delsfsj(uid, f);
            case "sfpostrjson/CREATEDTYZYW": return createdtyzyw(u, f);
            case "sfpostrjson/DELTXL": return deltxl(uid, f);
            case "sfpostrjson/UPDATETXLHYNC": return updatetxlhync(uid, f);
            case "sfpostrjson/ADDTXL": return addtxl(uid, f);
            case "sfpostrjson/UPUSERSJOPENID": return upusersjopenid(u, f);
            case "sfpostrjson/CREATEJYWYW": return createjywyw(uid, f);
            case "sfpostrjson/SENDDTKLUPYZM": return senddtklupyzm(u, f);
            case "sfpostrjson/UPSFDTKL": return upsfdtkl(u, f);
            case "sfpostrjson/USERSBLIST": return m("SBLIST", pickAll(where(devices, "SFOPENID", uid), "SJMAC", "SJINFO", "CTIME", "LTIME"));
            case "sfpostrjson/UPSFSJYQZT": return upsfsjyqzt(uid, f);
            case "sfpostrjson/ADDORUPDATESJZJVTIME": return addzjvtime(uid, f);
            case "systemidjson/UPSFMSGZT": return upsfmsgzt(uid, f);
            case "sjpostrjson/APPGETSJFWBHINFO": return fwbhinfo(f.get("sjopenid"), f.get("fwbh"));
            case "sjpostrjson/GETSJQXINFO": return m("SJBEAN", pickAll(where(merchants, "SJOPENID", nv(f.get("sjopenid"))), "SJOPENID", "SJAPPMC", "SJLOGOURL", "XYQXM"));
            case "sjpostrjson/ADDSJGLY": return addsjgly(uid, f);
            case "zsjpostrjson/SELECTSJINFO": return selectsjinfo(f);
            case "zsfpostrjson/GETSJMACSFINFO": return sjmacsfinfo(uid, f);
            case "zsfpostrjson/SENDZXYZM": return sendzxyzm(u);
            case "zsfpostrjson/ZXSFZHINFO": return zxsfzhinfo(u, f);
            case "wbsfpostrjson/APPSJGETSFPHONE": return getsfphone(f);
            case "upsflogo/": return upsflogo(u, f);
            default:
                if (endpoint.equals("postrjson") && !optid.isEmpty()) return platformop(uid, f);
                return m("MSGCODE", "0", "MSGINFO", "未知操作:" + optid);
        }
    }

    // ---------------------------------------------------------------- /loginjson

    private Map<String, Object> loadmk() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, String> r : modules) {
            Map<String, Object> x = new LinkedHashMap<>(r);
            x.put("cjindexnum", Integer.parseInt(r.get("cjindexnum")));
            l.add(x);
        }
        return m("MSGCODE", "1", "APPFWPZLIST", l, "HTTPNAVQZ", app.get("HTTPNAVQZ"));
    }

    private Map<String, Object> sessionislive(Map<String, String> f) {
        Map<String, String> s = sessions.get(nv(f.get("sessionid")));
        if (sessionUser(f) == null || !s.get("loginbh").equals(f.get("loginbh"))) return m("MSGCODE", "1", "VFLAG", "1");
        if (System.currentTimeMillis() - Long.parseLong(s.get("ctime")) < SESSION_RENEW) return m("MSGCODE", "1", "VFLAG", "0");
        sessions.remove(f.get("sessionid"));
        String sid = rnd(32), yzm = rnd(16);
        s.put("sessionyzm", yzm);
        s.put("ctime", "" + System.currentTimeMillis());
        sessions.put(sid, s);
        return m("MSGCODE", "1", "VFLAG", "2", "SESSIONMAP", m("SESSIONID", sid, "SESSIONYZM", yzm));
    }

    private Map<String, Object> sfuserexist(Map<String, String> f) {
        Map<String, String> u = find(users, "LOGINUSERID", nv(f.get("LOGINUSERID")));
        if (u == null || (nz(f.get("USERID")) && !f.get("USERID").equals(u.get("USERID")))) return m("VFLAG", "1");
        Map<String, Object> r = token("login", "USERID", u.get("USERID"));
        r.put("VFLAG", "0");
        r.put("USERID", u.get("USERID"));
        r.put("LOGINUSERID", u.get("LOGINUSERID"));
        return r;
    }

    private Map<String, Object> sendloginyzm(Map<String, String> f) {
        Map<String, String> u = find(users, "USERID", nv(f.get("USERID")));
        if (checkToken(f, "login") == null || u == null) return m("VFLAG", "1");
        Sms c = sms("login", u.get("USERID"), u.get("PHONE"));
        return m("VFLAG", "0", "YZSYSTEMID", newSms(c));
    }

    private Map<String, Object> sflogin(Map<String, String> f) {
        String id = nv(f.get("YZSYSTEMID"));
        Sms c = codes.get(id);
        if (c == null || !c.kind.equals("login") || !c.userid.equals(f.get("USERID"))) return m("VFLAG", "3");
        if (c.expiry < System.currentTimeMillis()) return m("VFLAG", "2");
        if (!c.codes[0].equals(f.get("YZM"))) return m("VFLAG", "1");
        Map<String, String> u = find(users, "USERID", c.userid);
        if (u == null) return m("VFLAG", "5");
        if (!nz(f.get("SBBSF"))) return m("VFLAG", "4");
        codes.remove(id);
        String sid = rnd(32), yzm = rnd(16), loginbh = newId("lg");
        sessions.put(sid, row("userid", c.userid, "sessionyzm", yzm, "sbbsf", f.get("SBBSF"), "loginbh", loginbh,
                "ctime", "" + System.currentTimeMillis()));
        Map<String, String> d = null;
        for (Map<String, String> r : where(devices, "SFOPENID", c.userid)) {
            if (r.get("SJMAC").equals(f.get("SBBSF"))) d = r;
        }
        if (d == null) {
            d = row("SFOPENID", c.userid, "SJMAC", f.get("SBBSF"), "SJINFO", "", "CTIME", now());
            devices.add(d);
        }
        d.put("SJINFO", nv(f.get("SJINFO")));
        d.put("LTIME", now());
        Map<String, Object> bean = m("USERNAME", u.get("USERNAME"), "USERLOGOURL", u.get("USERLOGOURL"),
                "PHONE", u.get("PHONE"), "SJOPENID", u.get("SJOPENID"), "DTKL", u.get("DTKL"));
        return m("VFLAG", "0", "USERBEAN", list(bean), "SESSIONID", sid, "SESSIONYZM", yzm, "LOGINBH", loginbh,
                "XXDZURL", base + "/xxjson");
    }

    private Map<String, Object> checkversion(Map<String, String> f) {
        if ("1".equals(app.get("UPDATEOFFER")) && !app.get("LATESTVERSION").equals(f.get("softversion"))) {
            return m("MSGCODE", "1", "VFLAG", "0", "APPSJLX", app.get("APPSJLX"), "SJURL", base + "/download/cjapp.apk");
        }
        return m("MSGCODE", "1", "VFLAG", "1");
    }

    private Map<String, Object> checkregister(Map<String, String> f) {
        String lid = nv(f.get("LOGINUSERID")), phone = nv(f.get("PHONE"));
        if (!isPhone(phone)) return m("VFLAG", "4");
        Map<String, String> u = find(users, "PHONE", phone);
        if (u != null) return m("VFLAG", "1", "SFBEAN", list(pick(u, "USERID", "LOGINUSERID")));
        if (find(users, "LOGINUSERID", lid) != null) return m("VFLAG", "2");
        Map<String, Object> r = token("register", "LOGINUSERID", lid, "PHONE", phone);
        r.put("VFLAG", "0");
        r.put("LOGINUSERID", lid);
        r.put("PHONE", phone);
        return r;
    }

    private Map<String, Object> sendregisteryzm(Map<String, String> f) {
        String lid = nv(f.get("LOGINUSERID")), phone = nv(f.get("PHONE")), dev = nv(f.get("UNINPHONE"));
        if (checkToken(f, "register") == null) return m("VFLAG", "1");
        if (!isPhone(phone)) return m("VFLAG", "5");
        if (find(users, "PHONE", phone) != null || find(users, "LOGINUSERID", lid) != null) return m("VFLAG", "2");
        // 同一设备今天申请而未完成的注册超过3次
        if (count("register", dev) >= 3) return m("VFLAG", "6");
        count("register", dev, 1);
        Sms c = sms("register", null, phone);
        c.loginid = lid;
        c.device = dev;
        return m("VFLAG", "0", "LOGINUSERID", lid, "PHONE", phone, "YZSYSTEMID", newSms(c));
    }

    private Map<String, Object> sfregister(Map<String, String> f) {
        String id = nv(f.get("YZSYSTEMID")), lid = nv(f.get("LOGINUSERID")), phone = nv(f.get("PHONE"));
        Sms c = codes.get(id);
        if (c == null || !c.kind.equals("register") || c.expiry < System.currentTimeMillis()) return m("VFLAG", "1");
        if (!c.loginid.equals(lid) || !c.phones[0].equals(phone)) return m("VFLAG", "4");
        if (!c.codes[0].equals(f.get("YZM"))) return m("VFLAG", "2");
        if (find(users, "PHONE", phone) != null || find(users, "LOGINUSERID", lid) != null) return m("VFLAG", "3");
        codes.remove(id);
        count("register", c.device, -1);
        String uid = newId("u");
        users.add(row("USERID", uid, "LOGINUSERID", lid, "PHONE", phone, "USERNAME", lid, "USERLOGOURL", "",
                "DTKL", "", "SJOPENID", "", "PHONETIME", "", "DTKLTIME", ""));
        return m("VFLAG", "0", "USERID", uid, "LOGINUSERID", lid);
    }

    private Map<String, Object> checktxlupphone(Map<String, String> f) {
        String np = nv(f.get("NEWPHONE")), p1 = nv(f.get("TXL01PHONE")), p2 = nv(f.get("TXL02PHONE"));
        Map<String, String> u = find(users, "LOGINUSERID", nv(f.get("LOGINUSERID")));
        if (u == null || (nz(f.get("USERID")) && !f.get("USERID").equals(u.get("USERID")))) return m("VFLAG", "1");
        if (!isPhone(np)) return m("VFLAG", "5");
        if (find(users, "PHONE", np) != null) return m("VFLAG", "7");
        if (within(u.get("PHONETIME"), DAY)) return m("VFLAG", "6");
        if (p1.equals(p2) || p1.equals(u.get("PHONE")) || p2.equals(u.get("PHONE"))) return m("VFLAG", "3");
        List<String> missing = new ArrayList<>();
        for (String p : new String[]{p1, p2}) {
            if (contact(u.get("USERID"), p) == null) missing.add(p);
        }
        if (!missing.isEmpty()) return m("VFLAG", "4", "NOTXPHONE", "以下号码不在通讯录中:" + String.join(",", missing));
        Map<String, Object> r = token("upphone", "USERID", u.get("USERID"), "NEWPHONE", np, "TXL01PHONE", p1, "TXL02PHONE", p2);
        r.put("VFLAG", "0");
        r.put("USERID", u.get("USERID"));
        r.put("LOGINUSERID", u.get("LOGINUSERID"));
        r.put("NEWPHONE", np);
        r.put("TXL01PHONE", p1);
        r.put("TXL02PHONE", p2);
        return r;
    }

    private Map<String, Object> upphonesendyzm(Map<String, String> f) {
        Map<String, String> u = find(users, "USERID", nv(f.get("USERID")));
        if (checkToken(f, "upphone") == null || u == null) return m("VFLAG", "4");
        if (within(u.get("PHONETIME"), DAY)) return m("VFLAG", "1");
        for (String p : new String[]{f.get("TXL01PHONE"), f.get("TXL02PHONE")}) {
            Map<String, String> t = contact(u.get("USERID"), p);
            if (t == null || within(t.get("CTIME"), DAY)) return m("VFLAG", "2");
        }
        if (count("upphone", u.get("USERID")) >= 3) return m("VFLAG", "5");
        count("upphone", u.get("USERID"), 1);
        Sms c = sms("upphone", u.get("USERID"), f.get("NEWPHONE"), f.get("TXL01PHONE"), f.get("TXL02PHONE"));
        return m("VFLAG", "0", "YZSYSTEMID", newSms(c));
    }

    private Map<String, Object> upphonestep02(Map<String, String> f) {
        String id = nv(f.get("YZSYSTEMID"));
        Sms c = codes.get(id);
        if (c == null || !c.kind.equals("upphone") || c.expiry < System.currentTimeMillis()) return m("VFLAG", "1");
        if (!c.userid.equals(f.get("USERID")) || !c.phones[0].equals(f.get("NEWPHONE"))
                || !String.join("", c.codes).equals(f.get("YZM"))) return m("VFLAG", "2");
        if (find(users, "PHONE", c.phones[0]) != null) return m("VFLAG", "3");
        Map<String, String> u = find(users, "USERID", c.userid);
        if (u == null) return m("VFLAG", "2");
        codes.remove(id);
        u.put("PHONE", c.phones[0]);
        u.put("PHONETIME", now());
        return m("VFLAG", "0");
    }

    // ---------------------------------------------------------------- /sfpostrjson, /xxjson, /systemidjson

    private Map<String, Object> sjpage(String uid, String size, String number) {
        Map<String, Object> r = page(where(grants, "SFOPENID", uid), size, number);
        r.put("MSGCODE", "1");
        return r;
    }

    private Map<String, Object> txlpage(String uid, String size, String number) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> t : where(contacts, "SFOPENID", uid)) {
            Map<String, String> x = new LinkedHashMap<>(t);
            Map<String, String> hy = find(users, "PHONE", t.get("HYPHONE"));
            x.put("HYSFOPENID", hy == null ? "" : hy.get("USERID"));
            x.put("HYTXLOGOURL", hy == null ? "" : hy.get("USERLOGOURL"));
            l.add(x);
        }
        Map<String, Object> r = page(l, size, number);
        r.put("MSGCODE", "1");
        return r;
    }

    private Map<String, Object> xxlist(String uid, Map<String, String> f) {
        String since = nv(f.get("TIMERONCE"));
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> x : where(messages, "SFOPENID", uid)) {
            if (!x.get("XXZT").equals("3") && !x.get("XXZT").equals("4") && x.get("FBSJ").compareTo(since) >= 0) l.add(x);
        }
        return m("MSGCODE", "1", "CJDBTIME", now(), "XXLIST", l);
    }

    private Map<String, Object> yqlist(String uid, Map<String, String> f) {
        String since = nv(f.get("TIMERONCE"));
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> y : where(invitations, "SFOPENID", uid)) {
            if (y.get("CTIME").compareTo(since) >= 0) l.add(y);
        }
        return m("MSGCODE", "1", "CJDBTIME", now(), "YQLIST", l);
    }

    private Map<String, Object> zjlist(String uid) {
        List<Map<String, String>> l = where(visits, "SFOPENID", uid);
        l.sort(Comparator.comparing((Map<String, String> v) -> v.get("LVISTTIME")).reversed());
        return m("MSGCODE", "1", "SJLIST", l);
    }

    private Map<String, Object> updatevisttime(String uid, Map<String, String> f) {
        for (Map<String, String> g : where(grants, "SFOPENID", uid)) {
            if (g.get("SJOPENID").equals(f.get("sjopenid"))) g.put("VISTTIME", now());
        }
        return sjpage(uid, f.get("PAGESIZE"), f.get("PAGENUMBER"));
    }

    private Map<String, Object> addusersj(String uid, Map<String, String> f) {
        Map<String, String> mc = find(merchants, "SJOPENID", nv(f.get("SJOPENID")));
        if (mc == null) return m("VFLAG", "2");
        // 使用许可码无从核对(没有密钥): 需要许可码的商家总是回 "1"
        if ("1".equals(mc.get("NEEDSYXKM"))) return m("VFLAG", "1");
        Map<String, String> g = null;
        for (Map<String, String> r : where(grants, "SFOPENID", uid)) {
            if (r.get("SJOPENID").equals(mc.get("SJOPENID"))) g = r;
        }
        if (g == null) {
            g = row("SYSTEMID", newId("g"), "SFOPENID", uid, "SJOPENID", mc.get("SJOPENID"));
            grants.add(g);
        }
        g.put("SJAPPMC", mc.get("SJAPPMC"));
        g.put("SJLOGOURL", mc.get("SJLOGOURL"));
        g.put("VISTTIME", now());
        for (String k : new String[]{"GZZT", "XXZT", "BHZT", "TXLZT"}) g.put(k, "1".equals(f.get(k)) ? "1" : "2");
        g.put("YQBSF", nv(f.get("YQBSF")));
        push(uid, "{\"bdtype\":\"usersjupdated\"}");
        List<Map<String, String>> all = where(grants, "SFOPENID", uid);
        return m("VFLAG", "0", "ROWS", all, "TOTAL", all.size());
    }

    private Map<String, Object> delsfsj(String uid, Map<String, String> f) {
        int n = 0;
        for (Map<String, String> g : where(grants, "SFOPENID", uid)) {
            if (g.get("SJOPENID").equals(f.get("SJOPENID")) && g.get("SYSTEMID").equals(f.get("SYSTEMID"))) {
                grants.remove(g);
                n++;
            }
        }
        if (n > 0) push(uid, "{\"bdtype\":\"usersjupdated\"}");
        return m("MSGCODE", "1", "UPNUM", "" + n);
    }

    private Map<String, Object> createdtyzyw(Map<String, String> u, Map<String, String> f) {
        if (!nz(u.get("DTKL")) || !checkpw(nv(f.get("DTKL")), u.get("DTKL"))) return m("VFLAG", "2");
        String id = newId("dt") + rnd(8);
        jobs.put(id, row("userid", u.get("USERID"), "dtsjopenid", nv(f.get("DTSJOPENID")),
                "expiry", "" + (System.currentTimeMillis() + CODE_TTL)));
        return m("VFLAG", "0", "DTJYYWBH", id);
    }

    /** 核对并用掉一个口令校验业务 */
    private boolean useJob(String userid, String dtsjopenid, String id) {
        Map<String, String> j = jobs.get(nv(id));
        if (j == null || !j.get("userid").equals(userid) || !j.get("dtsjopenid").equals(dtsjopenid)
                || Long.parseLong(j.get("expiry")) < System.currentTimeMillis()) return false;
        jobs.remove(id);
        return true;
    }

    private Map<String, Object> deltxl(String uid, Map<String, String> f) {
        if (!useJob(uid, f.get("dtsjopenid"), f.get("dtjyywbh"))) return m("VFLAG", "1");
        Map<String, String> t = null;
        for (Map<String, String> r : where(contacts, "SFOPENID", uid)) {
            if (r.get("SYSTEMID").equals(f.get("systemid"))) t = r;
        }
        if (t == null) return m("MSGCODE", "0", "MSGINFO", "联系人不存在");
        contacts.remove(t);
        push(uid, "{\"bdtype\":\"usertxlupdated\"}");
        return m("VFLAG", "0");
    }

    private Map<String, Object> updatetxlhync(String uid, Map<String, String> f) {
        Map<String, String> t = null;
        for (Map<String, String> r : where(contacts, "SFOPENID", uid)) {
            if (r.get("SYSTEMID").equals(f.get("systemid"))) t = r;
        }
        if (t == null) return m("MSGCODE", "0", "MSGINFO", "联系人不存在");
        t.put("HYNC", nv(f.get("hync")));
        push(uid, "{\"bdtype\":\"usertxlupdated\"}");
        return txlpage(uid, f.get("pagesize"), f.get("pagenumber"));
    }

    private Map<String, Object> addtxl(String uid, Map<String, String> f) {
        int n = Integer.parseInt(nv(f.get("ADDLISTSIZE")).isEmpty() ? "0" : f.get("ADDLISTSIZE")), added = 0;
        for (int i = 0; i < n; i++) {
            String phone = nv(f.get("ADDLIST[" + i + "].HYPHONE")), nc = nv(f.get("ADDLIST[" + i + "].HYNC"));
            if (phone.isEmpty()) continue;
            Map<String, String> t = contact(uid, phone);
            if (t != null) {
                t.put("HYNC", nc);     // 已有的联系人只改昵称, CTIME 不变
            } else {
                contacts.add(row("SYSTEMID", newId("t"), "SFOPENID", uid, "HYPHONE", phone, "HYNC", nc,
                        "HYSFOPENID", "", "HYTXLOGOURL", "", "CTIME", now()));
                added++;
            }
        }
        push(uid, "{\"bdtype\":\"usertxlupdated\"}");
        return m("MSGCODE", "1", "ADDNUM", "" + added);
    }

    private Map<String, Object> upusersjopenid(Map<String, String> u, Map<String, String> f) {
        String id = nv(f.get("MAINSJOPENID"));
        if (id.isEmpty()) return m("MSGCODE", "0", "MSGINFO", "未指定主应用");
        u.put("SJOPENID", id.equals("cjpt") ? "" : id);
        return m("MSGCODE", "1", "UPNUM", "1");
    }

    private Map<String, Object> createjywyw(String uid, Map<String, String> f) {
        String id = newId("jy") + rnd(8), t = now();
        checkjobs.put(id, row("SFOPENID", uid, "JYCTIME", t, "JYJD", nv(f.get("jyjd")), "JYWD", nv(f.get("jywd"))));
        return m("VFLAG", "0", "JYWBH", id, "JYCTIME", t);
    }

    private Map<String, Object> senddtklupyzm(Map<String, String> u, Map<String, String> f) {
        String uid = u.get("USERID"), hy = f.get("HYPHONE");
        if (nz(u.get("DTKL")) && within(u.get("DTKLTIME"), 6 * 3_600_000L)) return m("VFLAG", "3");
        if (count("dtkl", uid) >= 3) return m("VFLAG", "4");
        if (hy != null) {
            Map<String, String> t = contact(uid, hy);
            if (t == null || within(t.get("CTIME"), DAY)) return m("VFLAG", "5");
        }
        count("dtkl", uid, 1);
        Sms c = hy == null ? sms("dtkl", uid, u.get("PHONE")) : sms("dtkl", uid, u.get("PHONE"), hy);
        return m("VFLAG", "0", "YZSYSTEMID", newSms(c));
    }

    private Map<String, Object> upsfdtkl(Map<String, String> u, Map<String, String> f) {
        String id = nv(f.get("YZSYSTEMID"));
        Sms c = codes.get(id);
        if (c == null || !c.kind.equals("dtkl") || !c.userid.equals(u.get("USERID"))
                || c.expiry < System.currentTimeMillis()) return m("VFLAG", "1");
        if (!c.codes[0].equals(f.get("YZM")) || (c.codes.length > 1 && !c.codes[1].equals(f.get("HYYZM")))) return m("VFLAG", "2");
        if (!nz(f.get("DTKL"))) return m("MSGCODE", "0", "MSGINFO", "身份口令不能为空");
        codes.remove(id);
        u.put("DTKL", BCrypt.hashpw(f.get("DTKL"), BCrypt.gensalt()));
        u.put("DTKLTIME", now());
        return m("VFLAG", "0", "EDTKL", u.get("DTKL"));
    }

    private Map<String, Object> upsfsjyqzt(String uid, Map<String, String> f) {
        int n = 0;
        for (Map<String, String> y : where(invitations, "SFOPENID", uid)) {
            if (y.get("SYSTEMID").equals(f.get("SYSTEMID"))) {
                y.put("YQZT", nv(f.get("YQZT")));
                n++;
            }
        }
        return m("MSGCODE", "1", "UPNUM", "" + n);
    }

    private Map<String, Object> addzjvtime(String uid, Map<String, String> f) {
        Map<String, String> v = null;
        for (Map<String, String> r : where(visits, "SFOPENID", uid)) {
            if (r.get("SJOPENID").equals(f.get("SJOPENID"))) v = r;
        }
        if (v == null) {
            v = row("SFOPENID", uid, "SJOPENID", nv(f.get("SJOPENID")));
            visits.add(v);
        }
        v.put("SJAPPMC", nv(f.get("SJAPPMC")));
        v.put("SJLOGOURL", nv(f.get("SJLOGOURL")));
        v.put("LVISTTIME", now());
        return m("MSGCODE", "1", "UPNUM", "1");
    }

    private Map<String, Object> upsfmsgzt(String uid, Map<String, String> f) {
        int n = 0;
        if (uid.equals(f.get("SFOPENID"))) {
            for (Map<String, String> x : where(messages, "SFOPENID", uid)) {
                if (x.get("SYSTEMID").equals(f.get("SYSTEMID"))) {
                    x.put("XXZT", nv(f.get("XXZT")));
                    n++;
                }
            }
        }
        return m("MSGCODE", "1", "UPNUM", "" + n);
    }

    // ---------------------------------------------------------------- /sjpostrjson, /zsjpostrjson, /zsfpostrjson, /wbsfpostrjson

    private Map<String, Object> fwbhinfo(String sjopenid, String fwbh) {
        Map<String, String> mc = find(merchants, "SJOPENID", nv(sjopenid));
        if (mc == null) return m("MSGCODE", "1", "FWBEAN", list());
        Map<String, String> sv = service(mc.get("SJOPENID"), nz(fwbh) ? fwbh : mc.get("DEFAULTFWBH"));
        return m("MSGCODE", "1", "FWBEAN", sv == null ? list() : list(pick(sv, "FWURI", "FWBH", "FWLX", "FWJYBS", "SFQZSFQR")),
                "BASEURL", base + "/sj/" + mc.get("SJOPENID"), "SJLOGOURL", mc.get("SJLOGOURL"), "SJAPPMC", mc.get("SJAPPMC"));
    }

    private Map<String, Object> addsjgly(String uid, Map<String, String> f) {
        Map<String, String> mc = find(merchants, "SJOPENID", nv(f.get("sjopenid")));
        if (mc == null) return m("VFLAG", "1");
        Map<String, String> a = null;
        for (Map<String, String> r : where(admins, "SJOPENID", mc.get("SJOPENID"))) {
            if (r.get("SFOPENID").equals(uid)) a = r;
        }
        if (a != null && "1".equals(a.get("GLZT"))) return m("VFLAG", "2");
        // 管理许可码无从核对(没有密钥): 需要许可码的商家总是回 "3"
        if ("1".equals(mc.get("NEEDGLXKM"))) return m("VFLAG", "3");
        if (a == null) {
            a = row("SJOPENID", mc.get("SJOPENID"), "SFOPENID", uid, "GLZT", "0");
            admins.add(a);
        }
        a.put("USERNAME", nv(f.get("username")));
        a.put("CTIME", now());
        return m("VFLAG", "0");
    }

    private Map<String, Object> selectsjinfo(Map<String, String> f) {
        String q = nv(f.get("SJMC")).trim();
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> mc : merchants) {
            if (!q.isEmpty() && (mc.get("SJAPPMC").contains(q) || mc.get("SJOPENID").equals(q))) l.add(mc);
        }
        return m("MSGCODE", "1", "SJBEAN", pickAll(l, "SJOPENID", "SJAPPMC", "SJLOGOURL", "XYQXM"));
    }

    private Map<String, Object> sjmacsfinfo(String uid, Map<String, String> f) {
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, String> d : where(devices, "SJMAC", nv(f.get("SJMAC")))) {
            Map<String, String> o = find(users, "USERID", d.get("SFOPENID"));
            if (o != null && !o.get("USERID").equals(uid) && seen.add(o.get("USERID"))) l.add(m("PHONE", o.get("PHONE")));
        }
        return m("MSGCODE", "1", "SFLIST", l);
    }

    private Map<String, Object> sendzxyzm(Map<String, String> u) {
        codes.put("zx:" + u.get("USERID"), sms("zx", u.get("USERID"), u.get("PHONE")));
        return m("VFLAG", "0");
    }

    private Map<String, Object> zxsfzhinfo(Map<String, String> u, Map<String, String> f) {
        String uid = u.get("USERID");
        Sms c = codes.get("zx:" + uid);
        if (c == null || c.expiry < System.currentTimeMillis()) return m("VFLAG", "1");
        if (!c.codes[0].equals(f.get("yzm"))) return m("VFLAG", "2");
        codes.remove("zx:" + uid);
        users.remove(u);
        for (List<Map<String, String>> l : List.of(grants, contacts, messages, invitations, visits, devices, admins)) {
            l.removeIf(r -> uid.equals(r.get("SFOPENID")));
        }
        sessions.values().removeIf(s -> s.get("userid").equals(uid));
        Set<WebSocket> set = sockets.remove(uid);
        if (set != null) for (WebSocket ws : set) ws.close(1000, "account cancelled");
        return m("VFLAG", "0");
    }

    private Map<String, Object> getsfphone(Map<String, String> f) {
        Map<String, String> o = find(users, "USERID", nv(f.get("SFOPENID")));
        if (o != null) {
            for (Map<String, String> g : where(grants, "SFOPENID", o.get("USERID"))) {
                if (g.get("SJOPENID").equals(f.get("SJOPENID")) && "1".equals(g.get("BHZT"))) {
                    return m("VFLAG", "0", "PHONE", o.get("PHONE"));
                }
            }
        }
        return m("VFLAG", "1", "PHONE", "");
    }

    // ---------------------------------------------------------------- /postrjson, /upsflogo

    private Map<String, Object> platformop(String uid, Map<String, String> f) {
        if (f.containsKey("dtjyywbh") && !useJob(uid, f.get("dtsjopenid"), f.get("dtjyywbh"))) {
            return m("MSGCODE", "0", "MSGINFO", "身份口令校验失败");
        }
        return m("MSGCODE", "1", "MSGINFO", "执行成功");
    }

    private Map<String, Object> upsflogo(Map<String, String> u, Map<String, String> f) {
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(nv(f.get("filebytestr")));
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) return m("MSGCODE", "0", "MSGINFO", "没有图片数据");
        String path = "logo/" + u.get("USERID") + "-" + (++seq) + ".jpg";
        files.put(path, img);
        u.put("USERLOGOURL", base + "/" + path);
        return m("MSGCODE", "1", "NEWFILELOGOURL", u.get("USERLOGOURL"));
    }

    // ---------------------------------------------------------------- 商家端(BASEURL = <base>/sj/<sjopenid>)

    /** 返回商家 AJAX 服务的 JSON 文本, 商家页面的 HTML(以 "<" 开头), 或 null(没有这个服务) */
    synchronized String merchant(String sjopenid, String path, Map<String, String> f) {
        Map<String, String> mc = find(merchants, "SJOPENID", sjopenid);
        if (mc == null) return null;
        Map<String, String> sv = null;
        for (Map<String, String> s : where(services, "SJOPENID", sjopenid)) {
            if (s.get("FWURI").split("\\?")[0].equals(path)) sv = s;
        }
        if (sv == null) sv = service(sjopenid, f.get("cjfwbh"));
        if (sv == null) return null;
        boolean signed = f.containsKey("cjepwd");
        boolean sigok = signed && checkpw(nv(f.get("cjranstr")) + sv.get("FWJYBS"), f.get("cjepwd"));
        if (!"3".equals(sv.get("FWLX"))) return html(mc, sv, f, signed, sigok);
        if (!sigok) return gson.toJson(m("MSGCODE", "0", "MSGINFO", "签名校验失败"));
        if (("1".equals(sv.get("SFQZSFQR")) || f.containsKey("dtjyywbh"))
                && !useJob(nv(f.get("sfopenid")), f.get("dtsjopenid"), f.get("dtjyywbh"))) {
            return gson.toJson(m("MSGCODE", "0", "MSGINFO", "身份口令校验失败"));
        }
        Map<String, Object> r = m("MSGCODE", "1", "MSGINFO", mc.get("SJAPPMC") + "·" + sv.get("FWMC") + ": 已为"
                + nv(f.get("username")) + "办理");
        if (nz(sv.get("PHONE"))) r.put("PHONE", sv.get("PHONE"));
        return gson.toJson(r);
    }

    private static String html(Map<String, String> mc, Map<String, String> sv, Map<String, String> f, boolean signed, boolean sigok) {
        StringBuilder fields = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            if (!e.getKey().equals("cjepwd")) fields.append(esc(e.getKey())).append('=').append(esc(e.getValue())).append('\n');
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(mc.get("SJAPPMC")) + "</title><script>\n"
                + "function log(t){document.getElementById('log').appendChild(document.createTextNode(t+'\\n'));}\n"
                + "function cjback(){return '1';}\n"
                + "function refresh(){log('refresh');}\n"
                + "function reloadpage(p){log('reloadpage '+p);}\n"
                + "function netchange(s){log('netchange '+s);}\n"
                + "function scanresult(t){log('scanresult '+t);}\n"
                + "</script></head><body><h3>" + esc(mc.get("SJAPPMC")) + " · " + esc(sv.get("FWMC")) + "</h3>"
                + "<p id=\"sig\">" + (!signed ? "未带签名" : sigok ? "签名校验通过" : "签名校验失败") + "</p>"
                + "<pre id=\"form\">" + fields + "</pre><pre id=\"log\"></pre></body></html>";
    }

    // ---------------------------------------------------------------- 工具

    /** 按 [S] 字段找会话的用户, 无效返回 null */
    private Map<String, String> sessionUser(Map<String, String> f) {
        Map<String, String> s = sessions.get(nv(f.get("sessionid")));
        if (s == null || !"3".equals(f.get("sessiontype")) || !s.get("userid").equals(f.get("userid"))
                || !s.get("sessionyzm").equals(f.get("sessionyzm")) || !s.get("sbbsf").equals(f.get("sbbsf"))) return null;
        return find(users, "USERID", s.get("userid"));
    }

    /** 发放一组不透明的申请令牌, 绑定的字段在下一步调用时须原样带回 */
    private Map<String, Object> token(String kind, String... bound) {
        Map<String, String> t = row(bound);
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : new String[]{"YYNUM", "YYLX", "TZBH", "VTYPE", "EPWD"}) {
            String v = rnd(k.equals("EPWD") ? 24 : 12);
            t.put(k, v);
            r.put(k, v);
        }
        t.put("kind", kind);
        t.put("expiry", "" + (System.currentTimeMillis() + CODE_TTL * 2));
        tokens.put(t.get("YYNUM"), t);
        return r;
    }

    private Map<String, String> checkToken(Map<String, String> f, String kind) {
        Map<String, String> t = tokens.get(nv(f.get("YYNUM")));
        if (t == null || !t.get("kind").equals(kind) || Long.parseLong(t.get("expiry")) < System.currentTimeMillis()) return null;
        for (Map.Entry<String, String> e : t.entrySet()) {
            if (!e.getKey().equals("kind") && !e.getKey().equals("expiry") && !e.getValue().equals(f.get(e.getKey()))) return null;
        }
        return t;
    }

    /** 给每个手机号发一个随机6位验证码 */
    private Sms sms(String kind, String userid, String... phones) {
        Sms c = new Sms();
        c.kind = kind;
        c.userid = userid;
        c.phones = phones;
        c.codes = new String[phones.length];
        c.expiry = System.currentTimeMillis() + CODE_TTL;
        for (int i = 0; i < phones.length; i++) {
            c.codes[i] = String.format("%06d", random.nextInt(1_000_000));
            lastcodes.put(phones[i], c.codes[i]);
            System.out.println("SMS to " + phones[i] + ": " + c.codes[i]);
        }
        return c;
    }

    private String newSms(Sms c) {
        String id = newId("yz") + rnd(8);
        codes.put(id, c);
        return id;
    }

    /** 当日计数: 读 */
    private int count(String kind, String key) {
        return counters.getOrDefault(kind + "|" + key + "|" + LocalDate.now(), 0);
    }

    /** 当日计数: 加 d */
    private void count(String kind, String key, int d) {
        counters.merge(kind + "|" + key + "|" + LocalDate.now(), d, Integer::sum);
    }

    private Map<String, String> contact(String uid, String phone) {
        for (Map<String, String> t : where(contacts, "SFOPENID", uid)) {
            if (t.get("HYPHONE").equals(phone)) return t;
        }
        return null;
    }

    private Map<String, String> service(String sjopenid, String fwbh) {
        for (Map<String, String> s : where(services, "SJOPENID", sjopenid)) {
            if (s.get("FWBH").equals(fwbh)) return s;
        }
        return null;
    }

    private static Map<String, Object> page(List<Map<String, String>> all, String size, String number) {
        int ps = nz(size) ? Integer.parseInt(size) : 300, pn = nz(number) ? Integer.parseInt(number) : 1;
        int from = Math.min(all.size(), Math.max(0, (pn - 1) * ps)), to = Math.min(all.size(), from + ps);
        return m("ROWS", new ArrayList<>(all.subList(from, to)), "TOTAL", all.size());
    }

    /** time 在最近 ms 毫秒之内 */
    private static boolean within(String time, long ms) {
        return nz(time) && LocalDateTime.parse(time, TIME).isAfter(LocalDateTime.now().minusNanos(ms * 1_000_000L));
    }

    private static boolean checkpw(String plain, String hash) {
        try {
            return hash != null && BCrypt.checkpw(plain, hash);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isPhone(String p) {
        return p != null && p.matches("1\\d{10}");
    }

    private static Map<String, String> find(List<Map<String, String>> l, String k, String v) {
        for (Map<String, String> r : l) {
            if (Objects.equals(r.get(k), v)) return r;
        }
        return null;
    }

    private static List<Map<String, String>> where(List<Map<String, String>> l, String k, String v) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : l) {
            if (Objects.equals(r.get(k), v)) out.add(r);
        }
        return out;
    }

    private static Map<String, String> pick(Map<String, String> r, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, nv(r.get(k)));
        return out;
    }

    private static List<Map<String, String>> pickAll(List<Map<String, String>> l, String... keys) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : l) out.add(pick(r, keys));
        return out;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(List.of(items));
    }

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private String rnd(int n) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static boolean nz(String s) {
        return s != null && !s.isEmpty();
    }

    private static String nv(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        return nv(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
