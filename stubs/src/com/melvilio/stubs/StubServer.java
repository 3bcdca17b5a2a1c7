// Stand-in: the payment service's small working replacement, written from the app's own calls (not the real server).
// HTTP on localhost:18080 (POST JSON -> {"statusCode","message","data","total"}), data in memory from stubs/data.json,
// the push connection on 18081 (PushServer). SMS codes are printed on the console.
package com.melvilio.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The service's paths as the screens call them. Decimal numbers in the data are money: they stay BigDecimal
 * in memory and go out as "1234.50". Lists are kept newest first and paged from pageIndex 0.
 */
public class StubServer {

    public static final int PORT = 18080;
    public static final int PUSH_PORT = 18081;
    static final String DATA_FILE = "stubs/data.json";
    static final String EXPIRED = "登录已失效，请重新登录";

    private static StubServer instance;

    /** Money goes out as plain text with two decimals ("1234.50"), as the screens parse and show it. */
    private static final SerializeFilter MONEY = new ValueFilter() {
        public Object process(Object object, String name, Object value) {
            return value instanceof BigDecimal ? money((BigDecimal) value) : value;
        }
    };

    private JSONObject data;
    private final Map<String, String> sessions = new HashMap<>();   // loginKey -> mobile number
    private final Map<String, String> codes = new HashMap<>();      // mobile number -> code still valid
    private final Map<String, String> sentCodes = new HashMap<>();  // mobile number -> last code sent
    private final SecureRandom random = new SecureRandom();
    private int serial;
    private PushServer push;

    /** A refused request: its code and Chinese message go back as the reply. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    public static synchronized StubServer ensureStarted() {
        if (instance == null) {
            StubServer server = new StubServer();
            server.reset();
            server.start();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("stub server on http://localhost:" + PORT + "/");
    }

    private void start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-http");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        push = new PushServer(PUSH_PORT, (mobile, pwd) -> checkLogin(mobile, pwd) != null);
        push.start();
    }

    // ---- test hooks ----

    /** The last code "sent" to this number (null if none). */
    public synchronized String smsCode(String mobileNumber) {
        return sentCodes.get(mobileNumber);
    }

    /** Reloads stubs/data.json and forgets SMS codes, feedback and reports; login keys stay valid. */
    public synchronized void reset() {
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.put("feedbacks", new JSONArray());
        data.put("reports", new JSONArray());
        codes.clear();
        sentCodes.clear();
    }

    /** The live data (users, todos, payments, receipts, funds, settlements, profits, company, feedbacks, reports). */
    public synchronized JSONObject data() {
        return data;
    }

    /**
     * Adds a pending to-do (newest first) and pushes it to every user of the company. Needs company, payType and
     * totalAmount (a number); RID, time, ordersID, applicant and the other amounts are filled in when missing.
     */
    public void addTodo(JSONObject todo) {
        List<String> mobiles = new ArrayList<>();
        String text;
        synchronized (this) {
            JSONObject applicant = rows("users").get(0);
            BigDecimal total = todo.getBigDecimal("totalAmount");
            todo.put("totalAmount", total);
            todo.putIfAbsent("RID", "T" + stamp("yyyyMMddHHmmss") + (++serial));
            todo.putIfAbsent("time", stamp("yyyy-MM-dd HH:mm"));
            todo.putIfAbsent("ordersID", "PO" + stamp("yyyyMMddHHmmss") + serial);
            todo.putIfAbsent("username", applicant.getString("username"));
            todo.putIfAbsent("mobileNumber", applicant.getString("mobileNumber"));
            todo.putIfAbsent("ordersAmount", total);
            todo.putIfAbsent("otherAmount", BigDecimal.ZERO);
            todo.putIfAbsent("relatedOrders", new JSONArray());
            data.getJSONArray("todos").add(0, todo);
            for (JSONObject user : rows("users")) {
                mobiles.add(user.getString("mobileNumber"));
            }
            text = "您有一笔新的待办：" + todo.getString("company") + " " + todo.getString("payType") + " ¥" + money(total);
        }
        for (String mobile : mobiles) {
            push.pushTodo(mobile, text);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            String reply = answer(path, body.isEmpty() ? new JSONObject() : JSON.parseObject(body));
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The reply's JSON text (serialized under the lock, as replies may hold live records); null for an unknown path. */
    private synchronized String answer(String path, JSONObject q) {
        JSONObject reply;
        try {
            reply = dispatch(path, q);
        } catch (Fail f) {
            reply = reply(f.code, f.getMessage(), null, 0);
        }
        return reply == null ? null : JSON.toJSONString(reply, MONEY);
    }

    private JSONObject dispatch(String path, JSONObject q) {
        switch (path) {
            case "policy/initConfiguration":
                return ok("", data.getJSONObject("config"));
            case "User/Login":
                return login(q);
            case "User/SendCode":
                return sendCode(q);
            case "User/VerificationCode": {
                String mobile = q.getString("mobileNumber");
                checkCode(mobile, q.getString("captcha"));
                return ok("验证成功", codes.get(mobile));
            }
            case "User/FindPassWord": {
                JSONObject user = user(q.getString("mobileNumber"));
                if (user == null) {
                    throw new Fail(1, "该手机号未注册");
                }
                return setPassword(user, "pwd", q);
            }
            case "Statistics/Report":
                return report(q);
            default:
                return loggedIn(path, q);
        }
    }

    private JSONObject loggedIn(String path, JSONObject q) {
        switch (path) {
            case "User/Logout":
                session(q);
                sessions.remove(q.getString("loginKey"));
                return ok("退出成功", null);
            case "User/ChangePassWord": {
                JSONObject user = session(q);
                if (!user.getString("pwd").equals(q.getString("oldPwd"))) {
                    throw new Fail(1, "原密码错误");
                }
                if (isEmpty(q.getString("newPwd"))) {
                    throw new Fail(1, "请输入新密码");
                }
                user.put("pwd", q.getString("newPwd"));
                return ok("密码修改成功", null);
            }
            case "User/ResetPayPassWord":
                return setPassword(session(q), "payPwd", q);
            case "User/Feedback":
                return feedback(session(q), q);
            case "User/Relation": {
                String me = session(q).getString("mobileNumber");
                List<JSONObject> others = new ArrayList<>();
                for (JSONObject user : rows("users")) {
                    if (!user.getString("mobileNumber").equals(me)) {
                        others.add(pick(user, "username", "mobileNumber", "auth"));
                    }
                }
                return reply(0, "", others, others.size());
            }
            case "Order/PaymentList":
                session(q);
                return contracts(q, rows("payments"));
            case "Order/ReceiptList":
                session(q);
                return contracts(q, rows("receipts"));
            case "Order/PaymentDetailsList":
                session(q);
                return companyOrders(q, rows("payments"));
            case "Order/ReceiptDetailsList":
                session(q);
                return companyOrders(q, rows("receipts"));
            case "Order/PaymentDetails":
                session(q);
                return ok("", order(q.getString("RID"), "payments", "receipts"));
            case "Order/Relation":
                session(q);
                return list(order(q.getString("RID"), "todos", "payments", "receipts").getJSONArray("relatedOrders"));
            case "Order/SingleReceipt":
                session(q);
                return list(order(q.getString("RID"), "payments", "receipts").getJSONArray("slips"));
            case "Order/Payment":
                session(q);
                return ok("", paymentInfo(todo(q.getString("RID"))));
            case "Order/ConfirmPayment":
                return confirmPayment(session(q), q);
            case "Order/RefusalPayment":
                session(q);
                data.getJSONArray("todos").remove(todo(q.getString("RID")));
                return ok("已拒绝该笔申请", null);
            case "Pay/Index": {
                session(q);
                JSONObject main = new JSONObject(true);
                main.put("amount1", available());
                main.put("amount2", sum(rows("settlements"), "amount1"));
                main.put("amount3", sum(rows("profits"), "amount"));
                main.put("list", todoRows(page(new JSONObject(), rows("todos"))));
                return reply(0, "", main, rows("todos").size());
            }
            case "Pay/TodoGetMore":
                session(q);
                return reply(0, "", todoRows(page(q, rows("todos"))), rows("todos").size());
            case "Funds/Info": {
                session(q);
                JSONObject company = data.getJSONObject("company");
                JSONObject bank = pick(company, "bankName", "bankAccount", "status");
                bank.put("amount", available());
                return ok("", bank);
            }
            case "Funds/Withdraw":
                return withdraw(session(q), q);
            case "Funds/WaitSettleMoneyDetails":
                session(q);
                return ok("", find(rows("settlements"), q.getString("RID"), "结算记录不存在"));
            case "Funds/AvailableMoney": {
                session(q);
                JSONObject info = new JSONObject(true);
                info.put("amount", available());
                info.put("list", page(q, rows("funds")));
                return reply(0, "", info, rows("funds").size());
            }
            case "Funds/WaitSettleMoney": {
                session(q);
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject s : page(q, rows("settlements"))) {
                    JSONObject row = pick(s, "RID", "company", "username", "time");
                    row.put("amount", s.getBigDecimal("amount1"));
                    list.add(row);
                }
                return reply(0, "", listInfo(list), rows("settlements").size());
            }
            case "Funds/Profit": {
                session(q);
                JSONObject info = new JSONObject(true);
                info.put("amount", sum(rows("profits"), "amount"));
                info.put("list", page(q, rows("profits")));
                return reply(0, "", info, rows("profits").size());
            }
            default:
                return null;
        }
    }

    // ---- users, codes ----

    private JSONObject login(JSONObject q) {
        JSONObject user = checkLogin(q.getString("mobileNumber"), q.getString("pwd"));
        if (user == null) {
            throw new Fail(1, "手机号或密码错误");
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user.getString("mobileNumber"));
        JSONObject company = data.getJSONObject("company");
        JSONObject info = new JSONObject(true);
        info.put("loginKey", key);
        info.put("company", company.getString("name"));
        info.put("amountAdmin", company.getString("admin"));
        info.put("mobilenumber", user.getString("mobileNumber"));
        info.put("username", user.getString("username"));
        return ok("登录成功", info);
    }

    /** The user with this mobile number and login password, or null. */
    synchronized JSONObject checkLogin(String mobile, String pwd) {
        JSONObject user = user(mobile);
        return user != null && user.getString("pwd").equals(pwd) ? user : null;
    }

    private JSONObject user(String mobile) {
        for (JSONObject user : rows("users")) {
            if (user.getString("mobileNumber").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user behind the request's loginKey; refuses an unknown or logged-out key. */
    private JSONObject session(JSONObject q) {
        String mobile = sessions.get(q.getString("loginKey"));
        JSONObject user = mobile == null ? null : user(mobile);
        if (user == null) {
            throw new Fail(2, EXPIRED);
        }
        return user;
    }

    private JSONObject sendCode(JSONObject q) {
        String mobile = q.getString("mobileNumber");
        if (user(mobile) == null) {
            throw new Fail(1, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        sentCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
        return ok("验证码已发送", null);
    }

    private void checkCode(String mobile, String captcha) {
        String code = codes.get(mobile);
        if (code == null) {
            throw new Fail(1, "请先获取验证码");
        }
        if (captcha == null || !code.equals(captcha.trim())) {
            throw new Fail(1, "验证码错误");
        }
    }

    /** FindPassWord (login password by mobile number) and ResetPayPassWord (pay password of the session user). */
    private JSONObject setPassword(JSONObject user, String field, JSONObject q) {
        String mobile = user.getString("mobileNumber");
        checkCode(mobile, q.getString("captcha"));
        if (isEmpty(q.getString("pwd"))) {
            throw new Fail(1, "请输入新密码");
        }
        user.put(field, q.getString("pwd"));
        codes.remove(mobile);
        return ok("密码重置成功", null);
    }

    private JSONObject feedback(JSONObject user, JSONObject q) {
        String content = q.getString("content");
        if (isEmpty(content) || content.trim().isEmpty()) {
            throw new Fail(1, "请输入反馈内容");
        }
        if (content.length() > 200) {
            throw new Fail(1, "反馈信息不能超过200字");
        }
        JSONObject row = new JSONObject(true);
        row.put("mobileNumber", user.getString("mobileNumber"));
        row.put("time", stamp("yyyy-MM-dd HH:mm"));
        row.put("content", content);
        data.getJSONArray("feedbacks").add(row);
        System.out.println("[feedback] " + row.toJSONString());
        return ok("反馈已提交", null);
    }

    /** Usage statistics. The login screen reports before it has a key (with the mobile number), so any key is kept. */
    private JSONObject report(JSONObject q) {
        String key = q.getString("loginKey");
        JSONObject row = new JSONObject(true);
        row.put("user", sessions.containsKey(key) ? sessions.get(key) : key);
        row.put("code", q.getIntValue("code"));
        row.put("time", stamp("yyyy-MM-dd HH:mm:ss"));
        data.getJSONArray("reports").add(row);
        System.out.println("[statistics] " + row.toJSONString());
        return ok("", null);
    }

    // ---- orders ----

    /** One row per company for the month: contractCount, contractAmount (orders), payAmount. */
    private JSONObject contracts(JSONObject q, List<JSONObject> orders) {
        Map<String, JSONObject> byCompany = new LinkedHashMap<>();
        for (JSONObject order : ofMonth(q, orders)) {
            String company = order.getString("company");
            JSONObject row = byCompany.get(company);
            if (row == null) {
                row = new JSONObject(true);
                row.put("company", company);
                row.put("contractCount", 0);
                row.put("contractAmount", BigDecimal.ZERO);
                row.put("payAmount", BigDecimal.ZERO);
                byCompany.put(company, row);
            }
            row.put("contractCount", row.getIntValue("contractCount") + 1);
            row.put("contractAmount", row.getBigDecimal("contractAmount").add(order.getBigDecimal("ordersAmount")));
            row.put("payAmount", row.getBigDecimal("payAmount").add(order.getBigDecimal("payAmount")));
        }
        List<JSONObject> rows = new ArrayList<>(byCompany.values());
        for (JSONObject row : rows) {
            row.put("contractCount", row.getString("contractCount"));
        }
        return reply(0, "", listInfo(page(q, rows)), rows.size());
    }

    /** One company's orders of the month: RID, time, ordersID, payAmount. */
    private JSONObject companyOrders(JSONObject q, List<JSONObject> orders) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : ofMonth(q, orders)) {
            if (order.getString("company").equals(q.getString("company"))) {
                rows.add(pick(order, "RID", "time", "ordersID", "payAmount"));
            }
        }
        return reply(0, "", listInfo(page(q, rows)), rows.size());
    }

    private List<JSONObject> ofMonth(JSONObject q, List<JSONObject> orders) {
        String month = month(q.getString("time"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders) {
            if (month == null || order.getString("time").startsWith(month)) {
                rows.add(order);
            }
        }
        return rows;
    }

    /** "2026-12", "202612", "2026年12月" -> "2026-12"; null when there is no month. */
    static String month(String time) {
        Matcher m = Pattern.compile("(\\d{4})\\D*(\\d{1,2})").matcher(time == null ? "" : time);
        return m.find() ? m.group(1) + "-" + (m.group(2).length() == 1 ? "0" : "") + m.group(2) : null;
    }

    /** The order with this RID in the named lists. */
    private JSONObject order(String rid, String... lists) {
        for (String list : lists) {
            for (JSONObject row : rows(list)) {
                if (row.getString("RID").equals(rid)) {
                    return row;
                }
            }
        }
        throw new Fail(1, "订单不存在");
    }

    private JSONObject todo(String rid) {
        return find(rows("todos"), rid, "该笔申请已处理");
    }

    /** A to-do as the detail screens read it: its amounts, the available balance and whether it covers the total. */
    private JSONObject paymentInfo(JSONObject todo) {
        JSONObject info = new JSONObject(true);
        info.putAll(todo);
        info.remove("relatedOrders");
        info.put("amount2", available());
        info.put("amountIsFull", available().compareTo(todo.getBigDecimal("totalAmount")) >= 0 ? "是" : "否");
        info.put("status", data.getJSONObject("company").getString("status"));
        return info;
    }

    private List<JSONObject> todoRows(List<JSONObject> todos) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject todo : todos) {
            JSONObject row = pick(todo, "RID", "company", "username", "payType", "time");
            row.put("payAmount", todo.getBigDecimal("totalAmount"));
            rows.add(row);
        }
        return rows;
    }

    /** Pays a to-do: pay password, SMS code and balance checked; the to-do becomes a payment and the balance drops. */
    private JSONObject confirmPayment(JSONObject user, JSONObject q) {
        JSONObject todo = todo(q.getString("RID"));
        checkPayPassword(user, q);
        // the screens send the code under "captcha " (with a space)
        checkCode(user.getString("mobileNumber"), q.containsKey("captcha ") ? q.getString("captcha ") : q.getString("captcha"));
        BigDecimal total = todo.getBigDecimal("totalAmount");
        if (total.compareTo(available()) > 0) {
            throw new Fail(1, "可用金额不足");
        }
        String now = stamp("yyyy-MM-dd HH:mm");
        boolean refund = "支付退款".equals(todo.getString("payType"));
        JSONObject payment = pick(todo, "ordersID", "company", "payType", "ordersAmount", "otherAmount", "totalAmount", "relatedOrders");
        payment.put("RID", "P" + stamp("yyyyMMddHHmmss") + (++serial));
        payment.put("time", now);
        payment.put("username", user.getString("username"));
        payment.put("mobileNumber", user.getString("mobileNumber"));
        payment.put("payAmount", total);
        payment.put("amount1", total);
        payment.put("amount2", BigDecimal.ZERO);
        payment.put("amount3", refund ? total : BigDecimal.ZERO);
        payment.put("amount4", BigDecimal.ZERO);
        payment.put("isSingleReceipt", "否");
        JSONObject water = new JSONObject(true);
        water.put("time", now);
        water.put("amount1", BigDecimal.ZERO);
        water.put("amount2", total);
        JSONArray linked = new JSONArray();
        linked.add(water);
        payment.put("linkedOrders", linked);
        data.getJSONArray("todos").remove(todo);
        data.getJSONArray("payments").add(0, payment);
        debit(total, refund ? "向买家退款" : "支付货款");
        codes.remove(user.getString("mobileNumber"));
        return ok("支付成功", null);
    }

    // ---- funds ----

    private JSONObject withdraw(JSONObject user, JSONObject q) {
        checkPayPassword(user, q);
        BigDecimal amount;
        try {
            amount = new BigDecimal(String.valueOf(q.getString("amount")).replace(",", "").replace("¥", "").trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "请输入正确的转出金额");
        }
        if (amount.signum() <= 0) {
            throw new Fail(1, "请输入正确的转出金额");
        }
        if (amount.compareTo(available()) > 0) {
            throw new Fail(1, "转出金额不能大于可用金额");
        }
        debit(amount, "转出");
        return ok("转出成功", null);
    }

    private void checkPayPassword(JSONObject user, JSONObject q) {
        if (!user.getString("payPwd").equals(q.getString("pwd"))) {
            throw new Fail(1, "支付密码错误");
        }
    }

    private BigDecimal available() {
        return data.getJSONObject("company").getBigDecimal("available");
    }

    /** Lowers the available balance and adds the row to the available-money details. */
    private void debit(BigDecimal amount, String payType) {
        data.getJSONObject("company").put("available", available().subtract(amount));
        JSONObject row = new JSONObject(true);
        row.put("payType", payType);
        row.put("time", stamp("yyyy-MM-dd HH:mm"));
        row.put("amount", amount);
        data.getJSONArray("funds").add(0, row);
    }

    // ---- helpers ----

    private List<JSONObject> rows(String name) {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private static JSONObject find(List<JSONObject> rows, String rid, String missing) {
        for (JSONObject row : rows) {
            if (row.getString("RID").equals(rid)) {
                return row;
            }
        }
        throw new Fail(1, missing);
    }

    /** Rows [pageIndex * pageSize, +pageSize); pageIndex from 0, both int or text, pageSize 15 when absent. */
    private static List<JSONObject> page(JSONObject q, List<JSONObject> rows) {
        int size = q.getIntValue("pageSize") > 0 ? q.getIntValue("pageSize") : 15;
        int from = Math.max(0, q.getIntValue("pageIndex")) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static BigDecimal sum(List<JSONObject> rows, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            sum = sum.add(row.getBigDecimal(field));
        }
        return sum;
    }

    private static JSONObject pick(JSONObject from, String... fields) {
        JSONObject to = new JSONObject(true);
        for (String field : fields) {
            if (from.containsKey(field)) {
                to.put(field, from.get(field));
            }
        }
        return to;
    }

    private static JSONObject listInfo(List<JSONObject> list) {
        JSONObject info = new JSONObject(true);
        info.put("list", list);
        return info;
    }

    /** A list as the whole of data (none -> empty). */
    private static JSONObject list(JSONArray rows) {
        return rows == null ? reply(0, "", new JSONArray(), 0) : reply(0, "", rows, rows.size());
    }

    private static JSONObject ok(String message, Object data) {
        return reply(0, message, data, 0);
    }

    private static JSONObject reply(int code, String message, Object data, int total) {
        JSONObject reply = new JSONObject(true);
        reply.put("statusCode", code);
        reply.put("message", message);
        reply.put("data", data);
        reply.put("total", total);
        return reply;
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String stamp(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
