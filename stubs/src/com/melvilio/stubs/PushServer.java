// Stand-in: the push side of the stub server, in place of the payment service's push server (one JSON object per line, UTF-8).
package com.melvilio.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

/**
 * Client: {"type":"login","mobileNumber":..,"pwd":..}. Server: {"type":"login","statusCode":0|1,"message":..},
 * then {"type":"kicked"} when the same number logs in elsewhere, {"type":"todo","text":..} for a new to-do.
 */
public class PushServer {

    private final int port;
    private final BiPredicate<String, String> checkLogin;
    /** Logged-in connections by mobile number. */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    public PushServer(int port, BiPredicate<String, String> checkLogin) {
        this.port = port;
        this.checkLogin = checkLogin;
    }

    public synchronized void start() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServerSocket server = serverSocket;
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> serve(new Connection(socket)));
                }
            } catch (IOException e) {
                // stopped
            }
        });
        System.out.println("[push] listening on " + port);
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        for (Connection c : connections.values()) {
            c.close();
        }
        connections.clear();
    }

    /** Sends a new to-do to the user's live connection, if there is one. */
    public void pushTodo(String mobileNumber, String text) {
        Connection c = connections.get(mobileNumber);
        System.out.println("[push] todo for " + mobileNumber + (c == null ? " (not connected)" : "") + ": " + text);
        if (c != null) {
            JSONObject todo = new JSONObject();
            todo.put("type", "todo");
            todo.put("text", text);
            c.send(todo);
        }
    }

    private void serve(Connection c) {
        String loggedIn = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = JSON.parseObject(line);
                if (!"login".equals(message.getString("type"))) {
                    continue;
                }
                String mobileNumber = message.getString("mobileNumber");
                boolean ok = mobileNumber != null && checkLogin.test(mobileNumber, message.getString("pwd"));
                System.out.println("[push] login " + mobileNumber + (ok ? " ok" : " refused"));
                JSONObject answer = new JSONObject();
                answer.put("type", "login");
                answer.put("statusCode", ok ? 0 : 1);
                answer.put("message", ok ? "登录成功" : "手机号或密码错误");
                c.send(answer);
                if (ok) {
                    loggedIn = mobileNumber;
                    Connection older = connections.put(mobileNumber, c);
                    if (older != null && older != c) {
                        System.out.println("[push] kicked the older connection of " + mobileNumber);
                        JSONObject kicked = new JSONObject();
                        kicked.put("type", "kicked");
                        older.send(kicked);
                        older.close();
                    }
                }
            }
        } catch (Exception e) {
            // connection dropped or not JSON
        } finally {
            if (loggedIn != null) {
                connections.remove(loggedIn, c);
            }
            c.close();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "push-server");
        t.setDaemon(true);
        t.start();
    }

    private static class Connection {
        final Socket socket;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JSONObject message) {
            try {
                Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                out.write(message.toJSONString() + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
