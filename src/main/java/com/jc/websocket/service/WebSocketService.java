/*
 * Keeps one OkHttp WebSocket open as a started, unbound service and turns the JSON pushes it
 * receives into local data reloads or app broadcasts. onStartCommand connects once and starts
 * heartBeatRunnable on a main-looper handler, which reschedules itself every
 * AppCache.HEART_BEAT_RATE ms. Each tick sends a heartbeat while the status is online, or
 * reconnects when no socket is held, reconnecting is allowed and the network status is not none.
 * Listener callbacks arrive on OkHttp threads: messages are reposted to the main thread for
 * exemsg, and close or failure clear the shared field through closed. A tologinactivity push or
 * onDestroy clears canreconnect, so later ticks no longer reconnect.
 */
package com.jc.websocket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jc.app.AppCache;
import com.jc.app.CjDic;
import com.jc.util.CjUtil;
import com.jc.util.UserUtil;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 后台推送服务：连接websocket，定时发送心跳，断开后在有网络时重连，收到的推送转为系统广播或数据更新
 */
public class WebSocketService extends Service {

    /**
     * One client serves every reconnect; each connect call opens a new WebSocket from it.
     */
    private OkHttpClient client = new OkHttpClient();
    /**当前连接，断开后置空*/
    private volatile WebSocket webSocket;
    /**是否已经启动*/
    private boolean isstart = false;
    /**是否允许重连（被要求重新登录后不再重连）*/
    private boolean canreconnect = true;
    /**
     * Bound to the main looper, so heartbeat ticks, exemsg and the lifecycle methods all read and
     * write isstart and canreconnect on the same thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 心跳：在线时发送心跳，离线且有网络时重连
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the volatile field once, so the null check and the send use the same socket
            // even if a listener thread clears the field between them.
            WebSocket ws = webSocket;
            if (ws != null) {
                //连接中（尚未打开）时不重复连接
                if (CjDic.WebSocket.WEBSOCKET_ONLINE.equals(AppCache.WEBSOCKET_STATUS)) {
                    ws.send("{\"bdtype\":\"heart\"}");
                }
            } else if (canreconnect && !CjDic.NetWork.NETWORK_NONE.equals(AppCache.NETWORK_STATUS)) {
                connect();
            }
            // Rescheduled on every path, so the loop runs until onDestroy removes the handler's
            // callbacks.
            handler.postDelayed(this, AppCache.HEART_BEAT_RATE);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs for each startService call; the flag keeps a second start from
        // opening a second socket and a second heartbeat loop.
        if (!isstart) {
            isstart = true;
            connect();
            handler.postDelayed(heartBeatRunnable, AppCache.HEART_BEAT_RATE);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 建立连接，每次重新生成地址（会话可能已更新）
     */
    private void connect() {
        Request request = new Request.Builder().url(AppCache.getHHWebsocketUrl()).build();
        // The field is set before the handshake ends, so until onOpen the status stays offline and
        // ticks neither send nor reconnect.
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                AppCache.WEBSOCKET_STATUS = CjDic.WebSocket.WEBSOCKET_ONLINE;
            }

            @Override
            public void onMessage(WebSocket ws, final String text) {
                // Reposted from the OkHttp thread so the UserUtil reads and the broadcasts in
                // exemsg run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        exemsg(text);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answering the server's close with the normal code 1000 completes the closing
                // handshake, after which onClosed runs.
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                closed(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                // Failure takes the same path as a close, so a connect that never opens leaves the
                // field null and the next tick retries.
                closed(ws);
            }
        });
    }

    /**旧连接迟到的关闭不影响当前连接的状态*/
    private void closed(WebSocket ws) {
        // Identity check: if socket A fails after connect has already replaced it by B, A's
        // callback leaves B and the status alone.
        if (webSocket == ws) {
            webSocket = null;
            AppCache.WEBSOCKET_STATUS = CjDic.WebSocket.WEBSOCKET_UNLINE;
        }
    }

    /**
     * 处理推送（主线程）
     */
    private void exemsg(String text) {
        // A bdtype that matches no branch below is ignored.
        Map<String, String> map = CjUtil.toObject(text, Map.class);
        String bdtype = map.get("bdtype");
        if ("msgupdated".equals(bdtype)) {
            UserUtil.readxx(this);
        } else if ("yqupdated".equals(bdtype)) {
            UserUtil.readsjqx(this);
        } else if ("usersjupdated".equals(bdtype)) {
            UserUtil.readusersj(this);
        } else if ("usertxlupdated".equals(bdtype)) {
            UserUtil.readtxl(this);
        } else if ("tologinactivity".equals(bdtype)) {
            // Cleared before the broadcast so later ticks stop reconnecting; the socket already
            // open is left as it is.
            canreconnect = false;
            Intent intent = new Intent(AppCache.CJ_SYS_BD);
            intent.putExtra("bdtype", "tologinactivity");
            sendBroadcast(intent);
        } else if ("appexesjfun".equals(bdtype)) {
            Intent intent = new Intent(AppCache.CJ_SYS_BD);
            intent.putExtra("bdtype", "appexesjfun");
            // Both values are passed on from the push unchanged.
            intent.putExtra("sjopenid", map.get("sjopenid"));
            intent.putExtra("jsfun", map.get("jsfun"));
            sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        canreconnect = false;
        // Removes the heartbeat loop and any exemsg posts still queued.
        handler.removeCallbacksAndMessages(null);
        AppCache.WEBSOCKET_STATUS = CjDic.WebSocket.WEBSOCKET_UNLINE;
        if (webSocket != null) {
            // The close finishes later on OkHttp's thread; the field is already null by then, so
            // closed sees a different socket and changes nothing.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
