/*
 * Each request under /api/ passes through one synchronized handler: it is opened (configs reads
 * its nonce and key from plain JSON, while the others decrypt X-LEYO-AUTH with the RSA key and
 * check its MD5 sign and a timestamp within 300 seconds of the server clock), routed by name in
 * serve, then sealed. A refusal or any other exception becomes an unsealed {status, message}
 * reply, still sent with HTTP 200. Apart from configs and token, each endpoint needs a user_id
 * that token handed out. Because the handler is synchronized, the per-user maps and sets change
 * one request at a time.
 */
package com.vellalia.gameserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's backend server (a game's server is not rebuilt). It serves, on a loopback
 * port, every endpoint the SDK calls, with the SDK's protocol: X-LEYO-AUTH carries the request's
 * sign key encrypted with this server's own RSA key (handed out by v2.config/configs), the body is
 * AES-encrypted with it, and replies are encrypted and signed the same way. The app id, salt,
 * parameter table, mails and redeem codes come from a seed file (game-server-seed.json); all other
 * state is kept in memory per user. Each request served is printed on one line.
 * <p>
 * Run: {@code GameServer [port] [seed file]} (port 8080 and the seed on the class path by default).
 */
public class GameServer {
    private final JSONObject seed;
    private final String appId;
    private final String salt;
    private final KeyPair keyPair;
    private final HttpServer http;

    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, JSONArray> mailboxes = new HashMap<>();
    private final Map<String, JSONObject> saves = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> usedTokens = new HashSet<>();
    /**
     * Orders by id: product_id, user_id, amount and status (created, verified, consumed, failed);
     * a receipt is accepted once for an order that is not yet verified.
     */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** BI reports as received, each with its "type" (ads, purchase, custom_event). */
    public final List<JSONObject> reports = new ArrayList<>();

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A decrypted request with the keys its reply is sealed with. */
    private static class Request {
        JSONObject body;
        String signKey;
        String iv;
        String version;
    }

    public GameServer(JSONObject seed, int port) throws Exception {
        this.seed = seed;
        appId = seed.getString("app_id");
        salt = seed.getString("salt");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
    }

    public static JSONObject loadSeed() throws IOException, JSONException {
        try (InputStream in = GameServer.class.getResourceAsStream("/game-server-seed.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Scheme, host and port, for the SDK's server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf("/api/") + 5);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String body = text;
        JSONObject reply;
        try {
            Request request = name.equals("v2.config/configs") ? configsRequest(exchange.getRequestHeaders(), text)
                    : open(exchange.getRequestHeaders(), text);
            body = request.body.toString();
            reply = seal(request, serve(name, request.body));
        } catch (Refusal refusal) {
            reply = new JSONObject();
            put(reply, "status", refusal.status);
            put(reply, "message", refusal.getMessage());
        } catch (Exception e) {
            reply = new JSONObject();
            put(reply, "status", 400);
            put(reply, "message", "bad request: " + e.getMessage());
        }
        System.out.println("GameServer " + name + " " + body + " -> " + reply.optInt("status") + " "
                + reply.optString("message"));
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The configs request comes before the client has the RSA key: nonce and key are in the body. */
    private Request configsRequest(Headers headers, String text) throws Exception {
        checkAppId(headers);
        JSONObject json = new JSONObject(text);
        Request request = new Request();
        request.body = json;
        request.version = headers.getFirst("X-LEYO-VERSION");
        request.iv = json.getString("nonce");
        request.signKey = md5(appId + request.iv + json.getString("key") + json.getLong("timestamp")
                + request.version + salt);
        return request;
    }

    private Request open(Headers headers, String text) throws Exception {
        checkAppId(headers);
        String auth = headers.getFirst("X-LEYO-AUTH");
        String[] parts = auth == null ? new String[0] : auth.split("__");
        if (parts.length != 4) {
            throw new Refusal(401, "missing auth");
        }
        Request request = new Request();
        request.version = headers.getFirst("X-LEYO-VERSION");
        request.signKey = new String(rsaDecrypt(Base64.getDecoder().decode(parts[0])), StandardCharsets.UTF_8);
        request.iv = new String(Base64.getDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        long timestamp = Long.parseLong(parts[3]);
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > 300) {
            throw new Refusal(401, "request expired");
        }
        if (!request.signKey.equals(md5(appId + request.iv + parts[2] + timestamp + request.version + salt))) {
            throw new Refusal(401, "bad sign");
        }
        String encrypted = new JSONObject(text).getString("encrypted_data");
        request.body = new JSONObject(aes(Cipher.DECRYPT_MODE, encrypted, request.signKey, request.iv));
        return request;
    }

    private void checkAppId(Headers headers) throws Refusal {
        if (!appId.equals(headers.getFirst("X-LEYO-APP-ID"))) {
            throw new Refusal(401, "unknown app id");
        }
    }

    /** {"status":200,"message","timestamp","data":{"encrypted_data"},"sign"}, as RequestSecurity checks it. */
    private JSONObject seal(Request request, Object payload) throws Exception {
        JSONObject data = new JSONObject();
        data.put("encrypted_data", aes(Cipher.ENCRYPT_MODE, payload.toString(), request.signKey, request.iv));
        long now = System.currentTimeMillis() / 1000;
        JSONObject reply = new JSONObject();
        reply.put("status", 200);
        reply.put("message", "ok");
        reply.put("timestamp", now);
        reply.put("data", data);
        reply.put("sign", md5(appId + request.iv + data + now + request.version + salt));
        return reply;
    }

    private Object serve(String name, JSONObject body) throws Exception {
        if (name.equals("v2.config/configs")) {
            String publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
            return new JSONObject().put("public_key",
                    Base64.getEncoder().encodeToString(publicKey.getBytes(StandardCharsets.UTF_8)));
        }
        if (name.equals("v2.index/token")) {
            String uid = body.optString("uid");
            if (uid.isEmpty()) {
                throw new Refusal(400, "uid is required");
            }
            String userId = userIds.computeIfAbsent(uid, u -> String.valueOf(100001 + userIds.size()));
            return new JSONObject().put("userid", userId).put("is_ban", 0)
                    .put("cur_time", System.currentTimeMillis() / 1000);
        }
        String userId = body.optString("user_id");
        if (!userIds.containsValue(userId)) {
            throw new Refusal(401, "user not logged in");
        }
        switch (name) {
            case "v2.config/params": {
                JSONObject params = seed.getJSONObject("params").optJSONObject(body.optString("sdk_type"));
                if (params == null) {
                    throw new Refusal(404, "no params for " + body.optString("sdk_type"));
                }
                return new JSONObject().put("param", params.getJSONObject("param").toString())
                        .put("information", params.optString("information"))
                        .put("qq", params.optString("qq"))
                        .put("email", params.optString("email"));
            }
            case "v2.gameData/upload": {
                String key = userId + "/" + body.getString("key");
                JSONObject old = saves.get(key);
                String ver = body.has("ver") ? body.getString("ver") : old != null ? old.getString("ver") : "1.0";
                long now = System.currentTimeMillis() / 1000;
                saves.put(key, new JSONObject().put("data", body.optString("data")).put("ver", ver)
                        .put("last_time", now));
                return new JSONObject().put("last_time", now);
            }
            case "v2.gameData/request":
                return savedGameData(userId, body, false);
            case "v2.gameData/delete":
                savedGameData(userId, body, true);
                return new JSONObject();
            case "v2.Email/index":
                return mailbox(userId);
            case "v2.Email/read":
                mail(userId, body).put("is_read", 1);
                return new JSONObject();
            case "v2.Email/receive": {
                JSONObject mail = mail(userId, body);
                if (mail.optInt("is_receive") == 1) {
                    throw new Refusal(409, "mail already received");
                }
                mail.put("is_read", 1).put("is_receive", 1);
                return new JSONObject().put("reward", mail.optJSONArray("reward"));
            }
            case "v2.Email/del": {
                JSONArray box = mailbox(userId);
                box.remove(indexOf(box, mail(userId, body)));
                return new JSONObject();
            }
            case "v2.Code/checkOpen":
                return new JSONObject().put("is_open", seed.getJSONObject("redeem").getInt("is_open"));
            case "v2.Code/sub": {
                String code = body.getString("code");
                JSONArray content = seed.getJSONObject("redeem").getJSONObject("codes").optJSONArray(code);
                if (content == null) {
                    throw new Refusal(404, "invalid code");
                }
                if (!usedCodes.add(userId + "/" + code)) {
                    throw new Refusal(403, "code already used");
                }
                return new JSONObject().put("code", code).put("content", content);
            }
            case "v2.payment/createOrder": {
                String orderId = "LY" + (System.currentTimeMillis() / 1000) + (1001 + orders.size());
                orders.put(orderId, new JSONObject().put("order_id", orderId).put("user_id", userId)
                        .put("product_id", body.getString("product_id")).put("amount", body.optDouble("amount"))
                        .put("status", "created"));
                return new JSONObject().put("order_id", orderId);
            }
            case "v2.payment/verifyOrder": {
                JSONObject order = order(userId, body);
                JSONObject receipt = new JSONObject(body.getString("data_json"));
                if (!order.getString("product_id").equals(receipt.optString("productId"))
                        || !userId.equals(receipt.optString("obfuscatedAccountId"))) {
                    throw new Refusal(400, "receipt does not match the order");
                }
                String status = order.getString("status");
                if (status.equals("verified") || status.equals("consumed")
                        || !usedTokens.add(receipt.optString("purchaseToken"))) {
                    throw new Refusal(409, "order already verified");
                }
                order.put("status", "verified");
                return new JSONObject().put("state", 1).put("order_id", order.getString("order_id"))
                        .put("product_id", order.getString("product_id"));
            }
            case "v2.payment/queryOrder": {
                JSONArray list = new JSONArray();
                for (JSONObject order : orders.values()) {
                    if (order.getString("user_id").equals(userId) && order.getString("status").equals("verified")) {
                        list.put(new JSONObject().put("order_id", order.getString("order_id"))
                                .put("product_id", order.getString("product_id")).put("amount", order.optDouble("amount")));
                    }
                }
                return list;
            }
            case "v2.payment/cost": {
                JSONObject order = order(userId, body);
                if (!order.getString("status").equals("verified")) {
                    throw new Refusal(409, "order not verified");
                }
                order.put("status", "consumed");
                return new JSONObject();
            }
            case "v2.payment/failOrder":
                order(userId, body).put("status", "failed").put("fail_status", body.optString("status"))
                        .put("fail_msg", body.optString("fail_msg"));
                return new JSONObject();
            case "v2.user/ads":
            case "v2.user/purchase":
            case "v2.user/custom_event":
                reports.add(new JSONObject(body.toString()).put("type", name.substring(name.indexOf('/') + 1)));
                return new JSONObject();
            default:
                throw new Refusal(404, "no such endpoint: " + name);
        }
    }

    private JSONObject savedGameData(String userId, JSONObject body, boolean remove) throws Exception {
        String key = userId + "/" + body.getString("key");
        JSONObject save = remove ? saves.remove(key) : saves.get(key);
        if (save == null) {
            throw new Refusal(404, "no game data");
        }
        return save;
    }

    /** The user's mailbox, a copy of the seed's mails made at first use. */
    private JSONArray mailbox(String userId) throws JSONException {
        JSONArray box = mailboxes.get(userId);
        if (box == null) {
            box = new JSONArray(seed.getJSONArray("mails").toString());
            for (int i = 0; i < box.length(); i++) {
                box.getJSONObject(i).put("is_read", 0).put("is_receive", 0);
            }
            mailboxes.put(userId, box);
        }
        return box;
    }

    private JSONObject mail(String userId, JSONObject body) throws Exception {
        JSONArray box = mailbox(userId);
        for (int i = 0; i < box.length(); i++) {
            if (box.getJSONObject(i).getInt("id") == body.getInt("id")) {
                return box.getJSONObject(i);
            }
        }
        throw new Refusal(404, "no such mail");
    }

    private static int indexOf(JSONArray array, Object item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject order(String userId, JSONObject body) throws Exception {
        JSONObject order = orders.get(body.optString("order_id"));
        if (order == null || !order.getString("user_id").equals(userId)) {
            throw new Refusal(404, "order not found");
        }
        return order;
    }

    /** PKCS#1 blocks of the key's size, as the client's RsaUtil writes them. */
    private byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0; start < data.length; start += 256) {
            out.write(cipher.doFinal(data, start, Math.min(256, data.length - start)));
        }
        return out.toByteArray();
    }

    private static String aes(int mode, String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JSONObject seed = args.length > 1
                ? new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8))
                : loadSeed();
        GameServer server = new GameServer(seed, port);
        server.start();
        System.out.println("GameServer for app " + seed.getString("app_id") + " listening on " + server.url());
    }
}
