/*
 * Stand-in for the account, pay and collect server the SDK talks to (the hosts in api2.ApiUrls,
 * PayManager, AccountRegister, ChangePwdPresenterImpl and TrackManager). A small HTTP server on
 * 127.0.0.1 (a free port, JDK com.sun.net.httpserver) that tests, the example and a user start; the
 * SDK reaches it through ApiClient.setBaseUrl(getBaseUrl()), which keeps each request's path and query.
 * It keeps accounts, tokens and orders in memory and computes every answer from the request. Every
 * request must carry the `sign` RequestParams.signParams computes with the app key given here, and
 * `uinfo` goes both ways encrypted with that app key through the SDK's own CryptoUtils.
 */
package com.solrotra.sdk.oversea.jp.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.solrotra.sdk.oversea.jp.core.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    public static final String TOKEN_PATH = "/v1/token/index/";
    public static final String REGISTER_PATH = "/v1/reg/index/";
    public static final String NORMAL_LOGIN_PATH = "/v1/login/normal/";
    public static final String SILENT_LOGIN_PATH = "/v1/login/silent/";
    public static final String BIND_PATH = "/v1/per/normal/";
    public static final String CHANGE_PWD_PATH = "/v1/pwd/change-old/";
    public static final String CREATE_ORDER_PATH = "/ch-create-order/";
    /** Not an SDK constant: the notify URL this server hands out with each order. */
    public static final String NOTIFY_PATH = "/ch-notify/";
    public static final String DEVICE_COLLECT_PATH = "/v1/device/devicecl/";
    public static final String ERROR_LOG_PATH = "/v1/sdkrunLog/errorlogcl/";

    private static final class Account {
        String uid;
        String uname;
        String vname;
        String pwd;
    }

    private static final class Order {
        String orderNo;
        String uid;
        String productId;
    }

    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;

    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> accountsByAccessToken = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final Set<String> bannedRoles = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final List<String> uris = new ArrayList<>();
    private int nextUid = 100001;
    private int nextOrder = 1;
    private int notifyFailures = 0;

    public StandInServer(String appKey) {
        this.appKey = appKey;
    }

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:34567 (no trailing slash), for ApiClient.setBaseUrl. */
    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** Not synchronized: HttpServer.stop waits for the thread that runs handle. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** Test hook: order creation for this role answers code 1524. */
    public synchronized void banRole(String roleId) {
        bannedRoles.add(roleId);
    }

    /** Test hook: a named account the server knows; returns its uid. */
    public synchronized String addAccount(String uname, String pwd) {
        Account account = newAccount();
        account.uname = uname;
        account.pwd = pwd;
        return account.uid;
    }

    /** Test hook: the next count delivery notifications fail (code 500), so the SDK retries. */
    public synchronized void setNotifyFailures(int count) {
        notifyFailures = count;
    }

    /** Test hook: the parameters of every request received on this path, oldest first. */
    public synchronized List<Map<String, String>> getRequests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    /** Test hook: the URI, with its query, of every request received, oldest first. */
    public synchronized List<String> getUris() {
        return new ArrayList<>(uris);
    }

    /** Runs the server on its own: java ... StandInServer <appKey>; prints the base URL. */
    public static void main(String[] args) throws IOException {
        StandInServer standIn = new StandInServer(args.length > 0 ? args[0] : "");
        standIn.start();
        System.out.println(standIn.getBaseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            uris.add(exchange.getRequestURI().toString());
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);

            List<Map<String, String>> list = requests.get(path);
            if (list == null) {
                list = new ArrayList<>();
                requests.put(path, list);
            }
            list.add(params);

            switch (path) {
                case TOKEN_PATH:
                case REGISTER_PATH:
                case NORMAL_LOGIN_PATH:
                case SILENT_LOGIN_PATH:
                case BIND_PATH:
                case CHANGE_PWD_PATH:
                case CREATE_ORDER_PATH:
                case NOTIFY_PATH:
                case DEVICE_COLLECT_PATH:
                case ERROR_LOG_PATH:
                    break;
                default:
                    answer(exchange, 404, 404, "Not found: " + path, null);
                    return;
            }

            if (!sign(params).equals(params.get("sign"))) {
                answer(exchange, 200, 1001, "Sign check failed.", null);
                return;
            }

            switch (path) {
                case TOKEN_PATH:
                    String token = newId();
                    tokens.add(token);
                    ok(exchange, "success", new JsonPrimitive(token));
                    return;
                case NOTIFY_PATH:
                    notifyDelivery(exchange, params);
                    return;
                case DEVICE_COLLECT_PATH:
                case ERROR_LOG_PATH:
                    ok(exchange, "success", null);
                    return;
                default:
                    break;
            }

            // every other endpoint spends a token from the token endpoint, once
            if (!tokens.remove(params.get("token"))) {
                answer(exchange, 200, 1002, "Invalid token.", null);
                return;
            }

            switch (path) {
                case REGISTER_PATH:
                    ok(exchange, "Register success", accountData(newAccount()));
                    break;
                case NORMAL_LOGIN_PATH:
                    normalLogin(exchange, params);
                    break;
                case SILENT_LOGIN_PATH:
                    silentLogin(exchange, params);
                    break;
                case BIND_PATH:
                    bind(exchange, params);
                    break;
                case CHANGE_PWD_PATH:
                    changePassword(exchange, params);
                    break;
                default:
                    createOrder(exchange, params);
                    break;
            }
        } catch (RuntimeException e) {
            answer(exchange, 500, 500, "Server error: " + e, null);
        }
    }

    private void normalLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject uinfo = readUinfo(params);
        if (uinfo == null) {
            answer(exchange, 200, 1004, "User info missing.", null);
            return;
        }
        Account account = findByName(string(uinfo, "uname"));
        if (account == null || account.pwd == null || !account.pwd.equals(string(uinfo, "pwd"))) {
            answer(exchange, 200, 1003, "Wrong account or password.", null);
            return;
        }
        ok(exchange, "Login success", accountData(account));
    }

    private void silentLogin(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject uinfo = readUinfo(params);
        Account account = uinfo == null ? null : accountsByUid.get(string(uinfo, "uid"));
        if (account == null) {
            answer(exchange, 200, 1004, "Account not found.", null);
            return;
        }
        ok(exchange, "Login success", accountData(account));
    }

    private void bind(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = accountsByAccessToken.get(params.get("access_token"));
        if (account == null) {
            answer(exchange, 200, 1008, "Invalid access token.", null);
            return;
        }
        JsonObject uinfo = readUinfo(params);
        String uname = uinfo == null ? null : string(uinfo, "uname");
        String pwd = uinfo == null ? null : string(uinfo, "pwd");
        if (isEmpty(uname) || isEmpty(pwd)) {
            answer(exchange, 200, 1004, "Account and password are required.", null);
            return;
        }
        if (account.pwd != null) {
            answer(exchange, 200, 1006, "This account already has a user name.", null);
            return;
        }
        if (findByName(uname) != null) {
            answer(exchange, 200, 1005, "This account name is already taken.", null);
            return;
        }
        account.uname = uname;
        account.pwd = pwd;
        ok(exchange, "Bind success", accountData(account));
    }

    private void changePassword(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject uinfo = readUinfo(params);
        Account account = uinfo == null ? null : accountsByUid.get(string(uinfo, "uid"));
        if (account == null || account.pwd == null) {
            answer(exchange, 200, 1004, "Account not found.", null);
            return;
        }
        if (!account.pwd.equals(string(uinfo, "old_pwd"))) {
            answer(exchange, 200, 1007, "The current password is wrong.", null);
            return;
        }
        String pwd = string(uinfo, "pwd");
        if (isEmpty(pwd)) {
            answer(exchange, 200, 1004, "The new password is required.", null);
            return;
        }
        account.pwd = pwd;
        ok(exchange, "Password changed", null);
    }

    private void createOrder(HttpExchange exchange, Map<String, String> params) throws IOException {
        Account account = accountsByAccessToken.get(params.get("access_token"));
        if (account == null) {
            answer(exchange, 200, 1008, "Invalid access token.", null);
            return;
        }
        if (bannedRoles.contains(params.get("role_id"))) {
            answer(exchange, 200, 1524, "This role is banned from paying.", null);
            return;
        }
        String productId = params.get("app_subject");
        if (isEmpty(productId)) {
            answer(exchange, 200, 1009, "Goods name is required.", null);
            return;
        }
        Order order = new Order();
        order.orderNo = "RS" + System.currentTimeMillis() + (nextOrder++);
        order.uid = account.uid;
        order.productId = productId;
        orders.put(order.orderNo, order);

        JsonObject cchData = new JsonObject();
        cchData.addProperty("product_id", productId);
        cchData.addProperty("notify_url", getBaseUrl() + NOTIFY_PATH);
        JsonObject data = new JsonObject();
        data.addProperty("r_order_no", order.orderNo);
        data.add("cch_data", cchData);
        ok(exchange, "success", data);
    }

    private void notifyDelivery(HttpExchange exchange, Map<String, String> params) throws IOException {
        Order order = orders.get(params.get("r_order_no"));
        if (order == null || !order.uid.equals(params.get("uid")) || !order.productId.equals(params.get("product_id"))) {
            answer(exchange, 200, 1404, "Unknown order.", null);
            return;
        }
        if (notifyFailures > 0) {
            notifyFailures--;
            answer(exchange, 200, 500, "Delivery failed, try again later.", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("consume_code", 200);
        data.addProperty("r_order_no", order.orderNo);
        ok(exchange, "Delivered", data);
    }

    private Account newAccount() {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.vname = "Guest" + account.uid;
        accountsByUid.put(account.uid, account);
        return account;
    }

    private Account findByName(String uname) {
        if (!isEmpty(uname)) {
            for (Account account : accountsByUid.values()) {
                if (uname.equals(account.uname)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The data the SDK's AccountManager.parseAccountInfo reads, with a new access token. */
    private JsonObject accountData(Account account) {
        String accessToken = newId();
        accountsByAccessToken.put(accessToken, account);
        boolean guest = account.pwd == null;

        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("uid", account.uid);
        userInfo.addProperty("uname", guest ? "" : account.uname);
        userInfo.addProperty("vname", account.vname);
        userInfo.add("bind_vinfo", new JsonObject());
        userInfo.add("bind_info", new JsonObject());

        JsonObject data = new JsonObject();
        data.addProperty("access_token", accessToken);
        data.addProperty("uinfo", CryptoUtils.encrypt(userInfo.toString(), appKey));
        data.addProperty("user_login_type", guest ? 1 : 0);
        data.addProperty("is_visitor", guest ? 1 : 0);
        return data;
    }

    private JsonObject readUinfo(Map<String, String> params) {
        String uinfo = params.get("uinfo");
        if (isEmpty(uinfo)) {
            return null;
        }
        try {
            return JsonParser.parseString(CryptoUtils.decrypt(uinfo, appKey)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** As RequestParams.signParams: sorted non-empty "key=value&" pairs, then the app key, MD5 lower-case hex. */
    private String sign(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (!"sign".equals(key) && !isEmpty(value)) {
                sb.append(key).append("=").append(value.trim()).append("&");
            }
        }
        sb.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void ok(HttpExchange exchange, String msg, JsonElement data) throws IOException {
        answer(exchange, 200, 200, msg, data);
    }

    private void answer(HttpExchange exchange, int httpCode, int code, String msg, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpCode, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
