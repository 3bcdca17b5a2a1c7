/*
 * Keeps one push connection at a time in a process-wide singleton. requestLogin replaces any
 * earlier socket, logs in with one JSON line and waits for a one-line answer; on success a daemon
 * reader thread handles pushed lines until the socket ends and shows a notification for each
 * to-do. The socket field is the shared state and is guarded by the instance lock. release and
 * disconnect compare against it, so only the end of the current connection broadcasts, either a
 * logout after a kick or a request for automatic login while a login key exists.
 */
package com.melvilio.pay.socket;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melvilio.pay.activity.MApplication;
import com.melvilio.pay.service.IMService;
import com.melvilio.pay.support.SessionManager;
import com.melvilio.util.LogUtil;
import com.melvilio.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送长连接. 与推送服务器保持一个 socket, 每行一个 JSON 对象 (UTF-8):<br/>
 * 客户端 {"type":"login","mobileNumber":..,"pwd":..};<br/>
 * 服务器 {"type":"login","statusCode":0|1,"message":..}, 之后推送 {"type":"kicked"} (账号在其它地方登录)
 * 或 {"type":"todo","text":..} (新的待办事项).
 */
public class TcpClient {

    private static TcpClient instance;

    /**
     * The current connection. A reader whose socket is no longer this one was closed on purpose
     * (disconnect or a newer requestLogin) and broadcasts nothing.
     */
    private Socket socket;

    /**
     * Created lazily under the class lock, so concurrent callers get the same instance.
     */
    public static synchronized TcpClient getInstance() {
        if (instance == null) {
            instance = new TcpClient();
        }
        return instance;
    }

    /**
     * 登录推送服务器. Blocks until the server answers, so it must run off the main thread.
     */
    public void requestLogin(String mobileNumber, String pwd) {
        // The new socket becomes current before it connects, so a reader of the previous
        // connection that ends afterwards sees it was replaced and stays silent.
        Socket s = new Socket();
        synchronized (this) {
            close(socket);
            socket = s;
        }
        try {
            // Only the connect step is limited, to 10000 ms.
            s.connect(new InetSocketAddress(MApplication.configInfo.pushHost,
                    MApplication.configInfo.pushPort), 10000);
            JSONObject login = new JSONObject();
            login.put("type", "login");
            login.put("mobileNumber", mobileNumber);
            login.put("pwd", pwd);
            Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            out.write(login.toJSONString() + "\n");
            out.flush();

            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line = in.readLine();
            // A closed stream gives null, and any statusCode other than 0 is a refusal; fastjson's
            // getIntValue reads a missing statusCode as 0.
            if (line == null || JSON.parseObject(line).getIntValue("statusCode") != 0) {
                LogUtil.logError(TcpClient.class, "push login refused: " + line);
                release(s);
                return;
            }
            // The same reader is passed on, so any bytes it already buffered past the answer line
            // are not lost.
            startReader(s, in);
        } catch (Exception e) {
            // No server, no network or an unreadable answer: the next autologin tries again.
            LogUtil.logError(TcpClient.class, "push login failed: " + e);
            release(s);
        }
    }

    private void startReader(final Socket s, final BufferedReader in) {
        Thread reader = new Thread("TcpClient") {
            @Override
            public void run() {
                boolean kicked = false;
                try {
                    String line;
                    while (!kicked && (line = in.readLine()) != null) {
                        JSONObject message = JSON.parseObject(line);
                        String type = message.getString("type");
                        if ("kicked".equals(type)) {
                            kicked = true;
                        } else if ("todo".equals(type)) {
                            IMService.showTodoNotification(MApplication.getInstance(), message.getString("text"));
                        }
                    }
                } catch (Exception e) {
                    // closed, dropped, or a line that is no JSON
                }
                // Only the reader of the current connection broadcasts; after disconnect or a
                // newer requestLogin, release returns false.
                if (release(s)) {
                    if (kicked) {
                        // 账号在其它地方登录, no reconnect
                        broadcast("mainactivity.loginout.broadcast");
                    } else if (!StringUtil.isEmpty(SessionManager.getLoginKey())) {
                        // An unexpected drop while logged in asks for an automatic login; with no
                        // login key nothing is sent.
                        broadcast("mainactivity.autologin.broadcast");
                    }
                }
            }
        };
        // A daemon thread, so this blocked reader never keeps the process's JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the connection on purpose (logout): nothing is broadcast.
     */
    public synchronized void disconnect() {
        // Clearing the field makes the reader's release return false, so the end of the connection
        // after a logout stays silent.
        close(socket);
        socket = null;
    }

    /**
     * Closes s and returns whether it was still the current connection.
     */
    private synchronized boolean release(Socket s) {
        // Closes s even when it has already been replaced; only the identity check decides the
        // return value.
        close(s);
        if (socket != s) {
            return false;
        }
        socket = null;
        return true;
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    private static void broadcast(String action) {
        MApplication.getInstance().sendBroadcast(new Intent(action));
    }
}
