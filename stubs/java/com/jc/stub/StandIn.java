/*
 * Stand-in for the app's backend, which cannot be had here (test code, not part of the app).
 * One loopback port (okhttp MockWebServer with a Dispatcher) serves /APPQD04/...: the JSON endpoints
 * of shared/spec/server.md, the websocket, the merchant pages and AJAX services, images and the
 * update download. The state lives in State, seeded from stubs/data.json.
 */
package com.jc.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class StandIn {
    private static final String PREFIX = "/APPQD04/";
    private static final String[] JSON_PATHS = {"loginjson", "postrjson", "sfpostrjson", "sjpostrjson", "zsfpostrjson",
            "zsjpostrjson", "wbsfpostrjson", "systemidjson", "upsflogo", "xxjson"};

    private final MockWebServer server;
    private final String base;
    private final State state;

    private StandIn(MockWebServer server) {
        this.server = server;
        this.base = "http://127.0.0.1:" + server.getPort() + "/APPQD04";
        this.state = new State(base);
        state.load();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody("stand-in error: " + e);
                }
            }
        });
    }

    /** port 0 = a free loopback port */
    public static StandIn start(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return new StandIn(server);
    }

    /** The app's AppCache.HTTPURLQZ for this stand-in. */
    public String baseUrl() {
        return base;
    }

    /** The last SMS code sent to that phone, or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** Reloads the seed data and drops all sessions, codes and other state. */
    public void reset() {
        state.load();
    }

    /** A merchant's new message for the user; pushes msgupdated to the user's open websockets. */
    public void addMessage(String userid, String sjopenid, String title) {
        state.addMessage(userid, sjopenid, title);
    }

    /** A merchant's new invitation for the user (qxcode e.g. "01,02"); pushes yqupdated. */
    public void addInvitation(String userid, String sjopenid, String qxcode) {
        state.addInvitation(userid, sjopenid, qxcode);
    }

    /** Makes CHECKPHONEISSJ/CHECKUSERPHONEISSJ offer version latest to every other version, APPSJLX "1" forced or "2" dialog. */
    public void setAppVersion(String latest, String appsjlx) {
        state.setAppVersion(latest, appsjlx);
    }

    /** Answers every later call of that optid with this text as it is, until reset (e.g. a reply without MSGCODE). */
    public void setReply(String optid, String text) {
        state.setReply(optid, text);
    }

    /** Whether the user has an open websocket here. */
    public boolean connected(String userid) {
        return state.connected(userid);
    }

    /** Sends a raw text frame to the user's open websockets. */
    public void push(String userid, String json) {
        state.push(userid, json);
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stand-in listening at " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    private MockResponse handle(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        if (!path.startsWith(PREFIX)) return new MockResponse().setResponseCode(404);
        String p = path.substring(PREFIX.length());
        for (String j : JSON_PATHS) {
            if (p.equals(j)) return body(state.call(p, form(r)), "application/json;charset=UTF-8");
        }
        if (p.equals("websocket")) return websocket(r);
        if (p.equals("yhxyindex") || p.equals("ystkindex")) {
            String title = p.equals("yhxyindex") ? "用户协议" : "隐私条款";
            return body("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>本页由后端替身提供。</p></body></html>", "text/html;charset=UTF-8");
        }
        if (p.startsWith("img/")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(p)));
        }
        if (p.startsWith("logo/")) {
            byte[] img = state.file(p);
            if (img == null) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(img));
        }
        if (p.startsWith("download/")) {
            byte[] apk = new byte[32 * 1024];
            byte[] head = ("stand-in update package " + p).getBytes(StandardCharsets.UTF_8);
            System.arraycopy(head, 0, apk, 0, head.length);
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(apk));
        }
        if (p.startsWith("sj/")) {
            String[] parts = p.split("/", 3);
            String out = parts.length < 3 ? null : state.merchant(parts[1], "/" + parts[2], form(r));
            if (out == null) return new MockResponse().setResponseCode(404);
            return body(out, out.startsWith("<") ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8");
        }
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse websocket(RecordedRequest r) {
        String userid = r.getRequestUrl().queryParameter("userid");
        boolean ok = state.socketSessionOk(r.getRequestUrl().queryParameter("sessionid"), userid,
                r.getRequestUrl().queryParameter("sbbsf"), r.getRequestUrl().queryParameter("sessionyzm"));
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                if (ok) {
                    state.addSocket(userid, ws);
                } else {
                    ws.send("{\"bdtype\":\"tologinactivity\"}");
                    ws.close(1000, "session invalid");
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                // {"bdtype":"heart"} 心跳, 不需回复
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                state.removeSocket(userid, ws);
                ws.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                state.removeSocket(userid, ws);
            }
        });
    }

    private static MockResponse body(String text, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(text);
    }

    /** application/x-www-form-urlencoded, UTF-8 */
    private static Map<String, String> form(RecordedRequest r) {
        Map<String, String> f = new LinkedHashMap<>();
        String body = r.getBody().readUtf8();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    /** A 48x48 one-colour PNG, the colour taken from the name. */
    static byte[] png(String name) {
        int w = 48, h = 48, rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
