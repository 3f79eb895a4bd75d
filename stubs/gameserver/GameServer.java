/*
 * Stand-in for the game's server, which can't be had: both SDK layers' routes (?ct=..&ac=..&ts=..&p=..)
 * on one loopback HTTP server (com.sun.net.httpserver). It is reached as the JVM's HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=getPort()) after CommonSDKManager.setHost(activity, 0)
 * chose http://api-demo.example:82/. The payload p is AES(json, key(ts)) as the request classes make
 * it; answers are {"code","msg","data":{"d":AES(json, key(ts2)),"ts":ts2}}. Only the common layer's
 * payload has a "channel" key, which tells the two layers' init, user/login and secret/gift apart.
 * State (users, bindings, phone codes, orders, gift codes) is kept in memory; billing answers unpaid
 * unless a test's own markPaid was called for the order, and only such an order has a secret code
 * (supply order), good until the order is delivered. Run alone: main (optional port argument or -Dport).
 */
package gameserver;

import cn.draritro.tools.encryption.AesUtils;
import cn.draritro.tools.encryption.Md5Utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    public static final String HOST = "http://api-demo.example:82/";
    /** Secret word that the channel SDK's secret-code gift (settings, other menu) exchanges. */
    public static final String SECRET_GIFT_WORD = "SESAME666";
    static final int PAGE_SIZE = 10, TWEETS = 25, GAMES = 14;

    /** Init data of each layer, and the channel SDK's share config; tests may change them. */
    public JSONObject commonInit, channelInit, share;

    private HttpServer http;
    private final Random random = new Random();
    private int seq;
    private final Map<String, User> users = new HashMap<>();          // channel user_id -> user
    private final Map<String, String> bound = new HashMap<>();        // bind_type:bind_uid -> user_id
    private final Map<String, String> uuids = new HashMap<>();        // channel user_id -> common uuid
    private final Map<String, String[]> codes = new HashMap<>();      // phone -> {code, sign, timeout}
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>(), verified = new HashSet<>();
    private final Map<String, String> secretOrders = new HashMap<>(); // secret code -> order_id
    private final Map<String, Boolean> giftCodes = new HashMap<>();   // issued code -> exchanged
    private final List<int[]> gifts = new ArrayList<>();              // {id, left}
    private final List<JSONObject> received = new ArrayList<>();
    private String lastOrderId;

    static class User {
        String id, bindType = "", bindUid = "", bindUser = "";
    }

    static class Fail extends Exception {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public GameServer() {
        reset();
    }

    public static GameServer start() {
        return start(0);
    }

    public static GameServer start(int port) {
        GameServer s = new GameServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        }));
        // the dispatcher thread takes its daemon flag from the thread that starts it
        Thread starter = new Thread(s.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 0));
        System.out.println("GameServer on 127.0.0.1:" + s.getPort()
                + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ", host " + HOST + ")");
        new CountDownLatch(1).await();
    }

    /** Back to the start: default config, no users, orders, codes or records. */
    public synchronized void reset() {
        users.clear();
        bound.clear();
        uuids.clear();
        codes.clear();
        orders.clear();
        paid.clear();
        verified.clear();
        secretOrders.clear();
        giftCodes.clear();
        received.clear();
        gifts.clear();
        gifts.add(new int[]{1, 100});
        gifts.add(new int[]{2, 50});
        gifts.add(new int[]{3, 1});
        lastOrderId = null;

        commonInit = obj(
                "init_notice_cfg", obj("title", "游戏公告", "content", "欢迎来到游戏，祝您游戏愉快！",
                        "image", "", "url", "", "url_type", "0"),
                "pay_callback_rule", obj("times", arr(5, 10, 15)),
                "is_online", 0,
                "update_cfg", new JSONObject(),
                "ad_status", 1,
                "expand", 1,
                "ad_cfg", obj("app_id", "tg-demo-app-001"),
                "scene_cfg", arr(scene("1", "1"), scene("4", "4")),
                "package_cfg", obj("appSecret", "demo-app-secret-0001"));
        channelInit = obj(
                "init_notice_cfg", obj("title", "活动公告", "content", "新版本活动已开启，登录即可领取礼包。",
                        "image", "", "url", "", "url_type", "0"),
                "one_menu_cfg", arr(menu(1, "设置"), menu(2, "礼包"), menu(3, "热点"), menu(4, "更多游戏")),
                "two_menu_cfg", arr(obj("id", 1, "name", "账号管理"), obj("id", 2, "name", "评价"),
                        obj("id", 3, "name", "分享"), obj("id", 4, "name", "实名认证"),
                        obj("id", 5, "name", "玩家须知"), obj("id", 6, "name", "暗号礼包")),
                "package_cfg", obj("QQ_APP_ID", "1100000001", "WECHAT_APP_ID", "wx00demo00000001",
                        "WECHAT_APP_SECRET", "demo0wechat0secret00000000000001", "WEIBO_APP_KEY", "2000000001",
                        "WEIBO_REDIRECT_URL", HOST + "?ct=page&ac=weibo", "WEIBO_SCOPE", "all"),
                "ad_cfg", new JSONObject(),
                "bind_cfg", arr(menu(1, "QQ"), menu(2, "微信"), menu(3, "手机")),
                "share_cfg", arr(menu(1, "微信好友"), menu(2, "朋友圈"), menu(3, "QQ"), menu(4, "微博")),
                "evaluate_url", HOST + "?ct=page&ac=evaluate",
                "player_notes_url", HOST + "?ct=page&ac=notes",
                "realname_url", HOST + "?ct=page&ac=realname");
        share = obj("content_type", 3, "image", HOST + "?ct=img&ac=share", "title", "一起来玩吧",
                "content", "我正在玩这款游戏，快来和我一起冒险！", "url", HOST + "?ct=page&ac=share");
    }

    /** Marks an order paid, so its next pay check succeeds; the secret code filed for it (supply order). */
    public synchronized String markPaid(String orderId) {
        paid.add(orderId);
        String code = String.format("BD%08d", random.nextInt(100000000));
        secretOrders.put(code, orderId);
        return code;
    }

    /** The order id of the latest pay/order. */
    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The SMS inbox: the code last sent to this phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Decrypted payloads received on a route ("init", "ad/ad_show", "log/share", ...), oldest first. */
    public synchronized List<JSONObject> received(String route) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : received) {
            if (route.equals(o.optString("_route"))) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String ct = q.getOrDefault("ct", ""), ac = q.getOrDefault("ac", "");
            if (ct.equals("img")) {
                send(ex, 200, "image/png", png(ac));
                return;
            }
            if (ct.equals("file")) {
                send(ex, 200, "application/octet-stream", file(ac));
                return;
            }
            JSONObject p = null;
            try {
                if (q.containsKey("p")) {
                    p = new JSONObject(AesUtils.decrypt(q.get("p"), key(q.getOrDefault("ts", ""))));
                }
            } catch (Exception e) {
                p = null;
            }
            if (ct.equals("page") || ct.equals("wap")) {
                String html = ct.equals("wap") ? wap(p) : page(ac, q, p);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? html("页面不存在", "<p>页面不存在</p>") : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            if (p == null) {
                answer = obj("code", "400", "msg", "请求参数错误", "data", new JSONObject());
            } else {
                synchronized (this) {
                    JSONObject rec = new JSONObject(p.toString());
                    rec.put("_route", ac.isEmpty() ? ct : ct + "/" + ac);
                    received.add(rec);
                    try {
                        JSONObject data = p.has("channel") ? common(ct, ac, p) : channel(ct, ac, p);
                        String ts2 = token();
                        answer = obj("code", "0", "msg", "成功",
                                "data", obj("d", AesUtils.encrypt(data.toString(), key(ts2)), "ts", ts2));
                    } catch (Fail f) {
                        answer = obj("code", f.code, "msg", f.getMessage(), "data", new JSONObject());
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Sends bytes; answers a "Range: bytes=a-b" with 206 (resumable downloads). */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        int from = 0, to = body.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).split("-", 2);
            from = Integer.parseInt(r[0].trim());
            if (r.length > 1 && !r[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(r[1].trim()));
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int length = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, from, length);
        }
    }

    /** Splits the raw query; '+' stays '+' (only %XX escapes are decoded). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            if (v.contains("%")) {
                v = URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            q.put(k, v);
        }
        return q;
    }

    // ---- the common layer (payload has "channel") ----

    private JSONObject common(String ct, String ac, JSONObject p) throws Fail, JSONException {
        switch (ct + "/" + ac) {
            case "init/":
                return copy(commonInit);
            case "user/login": {
                String uid = p.optString("user_id");
                if (uid.isEmpty()) {
                    throw new Fail("1001", "用户不存在");
                }
                String uuid = uuids.get(uid), sent = p.optString("uuid");
                if (uuid == null) {
                    uuid = !sent.isEmpty() && !sent.equals("0") && !uuids.containsValue(sent)
                            ? sent : UUID.randomUUID().toString().replace("-", "");
                    uuids.put(uid, uuid);
                }
                return obj("uuid", uuid, "user_id", uid);
            }
            case "pay/order":
                if (p.optString("amount").isEmpty()) {
                    throw new Fail("2003", "订单金额错误");
                }
                return copy(newOrder(p));
            case "pay/pay_check": {
                JSONObject order = orders.get(p.optString("order_id"));
                if (order == null) {
                    throw new Fail("2002", "订单不存在");
                }
                if (!paid.contains(order.getString("order_id"))) {
                    throw new Fail("2001", "订单未支付");
                }
                return obj("order_id", order.getString("order_id"), "amount", order.getString("amount"),
                        "cp_product_id", order.getString("cp_product_id"),
                        "callback_info", order.getString("callback_info"), "pay_status", 1);
            }
            case "secret/secret": {
                String orderId = secretOrders.get(p.optString("secret_code").trim());
                JSONObject order = orders.get(String.valueOf(orderId));
                if (order == null || !paid.contains(orderId) || order.has("delivered")) {
                    throw new Fail("3001", "暗号错误，未找到对应订单");
                }
                return obj("order_id", orderId, "secret_code", p.optString("secret_code").trim(),
                        "amount", order.getString("amount"), "cp_product_id", order.getString("cp_product_id"),
                        "product_name", order.getString("product_name"),
                        "callback_info", order.getString("callback_info"));
            }
            case "secret/secret_notify": {
                JSONObject order = orders.get(p.optString("order_id"));
                if (order == null) {
                    throw new Fail("2002", "订单不存在");
                }
                order.put("delivered", 1);
                return obj("order_id", order.getString("order_id"));
            }
            case "secret/gift": {
                String code = p.optString("gift_code");
                Boolean used = giftCodes.get(code);
                if (used == null) {
                    throw new Fail("4005", "礼包码无效");
                }
                if (used) {
                    throw new Fail("4004", "礼包码已使用");
                }
                giftCodes.put(code, true);
                return obj("gift_code", code, "role_id", p.optString("role_id"), "server_id", p.optString("server_id"));
            }
            case "role/add":
            case "role/login":
            case "role/upgrade":
                return obj("role_id", p.optString("role_id"), "server_id", p.optString("server_id"));
            default:
                if (ct.equals("ad")) {
                    return new JSONObject();
                }
                throw new Fail("9999", "未知接口");
        }
    }

    private JSONObject newOrder(JSONObject p) {
        String id = String.format("RH%05d%06d", ++seq, random.nextInt(1000000));
        JSONObject o = obj("order_id", id, "sdk_notify_url", HOST + "?ct=notify&ac=pay");
        for (String k : new String[]{"user_id", "uuid", "cp_product_id", "product_name", "product_desc", "amount",
                "amount_type", "callback_info", "role_id", "role_name", "server_id", "server_name"}) {
            put(o, k, p.optString(k));
        }
        orders.put(id, o);
        lastOrderId = id;
        return o;
    }

    // ---- the channel SDK (no "channel" key) ----

    private JSONObject channel(String ct, String ac, JSONObject p) throws Fail, JSONException {
        switch (ct + "/" + ac) {
            case "init/":
                return copy(channelInit);
            case "user/login": {
                String uid = p.optString("user_id");
                User u = users.get(uid);
                if (u == null) {
                    u = newUser(uid.isEmpty() || uid.equals("0") ? null : uid);
                }
                JSONObject data = userJson(u);
                JSONObject extra = obj("real_name_status", 0, "remind_status", 1,
                        "real_name_cfg", obj("title", "实名认证", "content", "根据国家相关规定，游戏用户需完成实名认证。",
                                "btn_confirm", "去认证", "btn_cancel", "下次再说"));
                for (String k : names(extra)) {
                    data.put(k, extra.get(k));
                }
                if (verified.contains(u.id)) {
                    data.put("real_name_status", 1);
                }
                return data;
            }
            case "user/bind": {
                User u = user(p.optString("user_id"));
                String type = bindType(p), uid = p.getString("bind_uid");
                checkCode(p);
                String owner = bound.get(type + ":" + uid);
                if (owner != null && !owner.equals(u.id)) {
                    throw new Fail("1004", "该账号已绑定其他用户");
                }
                if (!u.bindUid.isEmpty() && !(u.bindType + ":" + u.bindUid).equals(type + ":" + uid)) {
                    throw new Fail("1005", "当前用户已绑定账号，请先解绑");
                }
                bind(u, type, uid, p.optString("bind_user"));
                return userJson(u).put("bind", 1);
            }
            case "user/change": {
                String type = bindType(p), uid = p.getString("bind_uid");
                checkCode(p);
                String owner = bound.get(type + ":" + uid);
                User u = owner != null ? users.get(owner) : newUser(null);
                bind(u, type, uid, p.optString("bind_user").isEmpty() ? u.bindUser : p.optString("bind_user"));
                return userJson(u);
            }
            case "user/unbind": {
                User u = user(p.optString("user_id"));
                String type = bindType(p), uid = p.getString("bind_uid");
                if (!u.bindType.equals(type) || !u.bindUid.equals(uid)) {
                    throw new Fail("1006", "绑定信息不一致");
                }
                checkCode(p);
                bound.remove(type + ":" + uid);
                u.bindType = u.bindUid = u.bindUser = "";
                return userJson(u);
            }
            case "send_code/": {
                String phone = p.optString("phone");
                if (!phone.matches("1\\d{10}")) {
                    throw new Fail("1007", "手机号码格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000)), sign = token();
                String timeout = String.valueOf(System.currentTimeMillis() / 1000 + 300);
                codes.put(phone, new String[]{code, sign, timeout});
                System.out.println("GameServer SMS to " + phone + ": " + code);
                return obj("code_sign", sign, "code_timeout", timeout);
            }
            case "share/":
                return copy(share);
            case "gift/": {
                JSONArray list = new JSONArray();
                for (int[] g : gifts) {
                    list.put(obj("id", g[0], "name", giftName(g[0]), "content", giftContent(g[0]), "left_count", g[1]));
                }
                return obj("list", list);
            }
            case "gift/receive": {
                user(p.optString("user_id"));
                int[] gift = null;
                for (int[] g : gifts) {
                    if (g[0] == p.optInt("gift_id", -1)) {
                        gift = g;
                    }
                }
                if (gift == null) {
                    throw new Fail("4001", "礼包不存在");
                }
                if (gift[1] <= 0) {
                    throw new Fail("4002", "礼包已领完");
                }
                gift[1]--;
                return obj("gift_code", giftCode());
            }
            case "secret/gift":
                if (!SECRET_GIFT_WORD.equals(p.optString("gift_code").trim())) {
                    throw new Fail("4003", "暗号错误");
                }
                return obj("gift_code", giftCode());
            case "more_game/": {
                JSONArray list = new JSONArray();
                for (int i : page(p, GAMES)) {
                    list.put(obj("img_id", i, "img_title", "精品游戏" + i, "img", HOST + "?ct=img&ac=game" + i,
                            "url", HOST + "?ct=page&ac=game&id=" + i));
                }
                return obj("list", list);
            }
            case "tweet/": {
                JSONArray list = new JSONArray();
                for (int i : page(p, TWEETS)) {
                    JSONArray child = new JSONArray();
                    for (int k = 1; i % 3 == 0 && k <= 3; k++) {
                        child.put(obj("title", "热点" + i + "专题" + k, "image", HOST + "?ct=img&ac=tweet" + i + "_" + k,
                                "url", HOST + "?ct=page&ac=tweet&id=" + i + "_" + k));
                    }
                    list.put(obj("title", "热点资讯" + i, "desc", "第" + i + "条热点资讯的摘要。",
                            "image", HOST + "?ct=img&ac=tweet" + i, "url", HOST + "?ct=page&ac=tweet&id=" + i,
                            "child", child));
                }
                return obj("list", list);
            }
            default:
                if (ct.equals("log")) {
                    return new JSONObject();
                }
                throw new Fail("9999", "未知接口");
        }
    }

    private User newUser(String id) {
        User u = new User();
        u.id = id;
        while (u.id == null || users.containsKey(u.id)) {
            u.id = String.valueOf(100000 + random.nextInt(900000));
        }
        users.put(u.id, u);
        return u;
    }

    private User user(String id) throws Fail {
        User u = users.get(id);
        if (u == null) {
            throw new Fail("1001", "用户不存在");
        }
        return u;
    }

    private void bind(User u, String type, String uid, String name) {
        bound.remove(u.bindType + ":" + u.bindUid);
        u.bindType = type;
        u.bindUid = uid;
        u.bindUser = name;
        bound.put(type + ":" + uid, u.id);
    }

    private static String bindType(JSONObject p) throws Fail {
        String type = p.optString("bind_type");
        if (!type.matches("[123]") || p.optString("bind_uid").isEmpty()) {
            throw new Fail("1003", "绑定参数错误");
        }
        return type;
    }

    /** Phone (bind_type 3) needs the code last sent to bind_uid with its code_sign, before it times out. */
    private void checkCode(JSONObject p) throws Fail {
        if (!"3".equals(p.optString("bind_type"))) {
            return;
        }
        String[] c = codes.get(p.optString("bind_uid"));
        if (c == null || !c[0].equals(p.optString("code")) || !c[1].equals(p.optString("code_sign"))
                || System.currentTimeMillis() / 1000 > Long.parseLong(c[2])) {
            throw new Fail("1002", "验证码错误");
        }
        codes.remove(p.optString("bind_uid"));
    }

    private static JSONObject userJson(User u) {
        return obj("user_id", u.id, "bind_type", u.bindType, "bind_uid", u.bindUid, "bind_user", u.bindUser);
    }

    private String giftCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                b.append(chars.charAt(random.nextInt(chars.length())));
            }
            code = b.toString();
        } while (giftCodes.containsKey(code));
        giftCodes.put(code, false);
        return code;
    }

    private static String giftName(int id) {
        return id == 1 ? "新手礼包" : id == 2 ? "每日礼包" : "限量礼包";
    }

    private static String giftContent(int id) {
        return id == 1 ? "金币x1000，体力x50" : id == 2 ? "钻石x20，经验药水x2" : "稀有坐骑x1";
    }

    /** Item numbers of a 1-based page (a page below 1 is page 1); past the end, none. */
    private static List<Integer> page(JSONObject p, int total) {
        int page = Math.max(1, p.optInt("page", 1));
        List<Integer> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE + 1; i <= Math.min(total, page * PAGE_SIZE); i++) {
            items.add(i);
        }
        return items;
    }

    // ---- pages, images, files ----

    private String page(String ac, Map<String, String> q, JSONObject p) {
        String user = p == null ? "" : "<p class='u'>用户：" + esc(p.optString("user_id")) + "</p>";
        switch (ac) {
            case "evaluate":
                return html("评价", user + "<p>喜欢这款游戏吗？给我们五星好评吧！</p><p>★★★★★</p>");
            case "notes":
                return html("玩家须知", user + "<ol><li>请妥善保管账号，勿将账号借给他人。</li>"
                        + "<li>充值请认准游戏内支付渠道。</li><li>未成年人请合理安排游戏时间。</li></ol>");
            case "realname":
                return html("实名认证", user + "<form action='" + HOST + "'><input type='hidden' name='ct' value='page'>"
                        + "<input type='hidden' name='ac' value='realname_submit'>"
                        + "<input type='hidden' name='user_id' value='" + esc(p == null ? "" : p.optString("user_id")) + "'>"
                        + "<p>姓名 <input name='name'></p><p>身份证号 <input name='id_card'></p>"
                        + "<p><button type='submit'>提交认证</button></p></form>");
            case "realname_submit": {
                boolean ok = q.getOrDefault("id_card", "").matches("\\d{17}[\\dXx]") && !q.getOrDefault("name", "").isEmpty();
                synchronized (this) {
                    if (ok && users.containsKey(q.getOrDefault("user_id", ""))) {
                        verified.add(q.get("user_id"));
                    } else {
                        ok = false;
                    }
                }
                return html("实名认证", (ok ? "<p>认证成功，请返回游戏。</p>" : "<p>认证失败，请检查姓名和身份证号。</p>")
                        + "<script>if(window.JsToNative)JsToNative.realNameResult(" + (ok ? 0 : 1) + ");</script>");
            }
            case "ad": {
                String type = q.getOrDefault("type", "1"), click = HOST + "?ct=page&ac=ad_click&scene=" + q.getOrDefault("scene", "");
                return html("广告", "<video id='video' width='100%' muted playsinline poster='" + HOST + "?ct=img&ac=ad'></video>"
                        + "<img src='" + HOST + "?ct=img&ac=ad' width='100%' onclick='tell({type:2,data:{ad_type:" + type
                        + ",ad_click_url:\"" + click + "\"}})'>"
                        + "<p><span id='s'>5</span> 秒</p><button id='c' style='display:none' onclick='tell({type:4})'>关闭</button>"
                        + "<script>function tell(o){if(window.JsToNative)JsToNative.adListener(JSON.stringify(o));}"
                        + "tell({type:0});var n=5;var t=setInterval(function(){n--;document.getElementById('s').innerHTML=n;"
                        + "if(n<=0){clearInterval(t);tell({type:1});document.getElementById('c').style.display='block';}},1000);"
                        + "</script>");
            }
            case "ad_click":
                return html("活动详情", "<p>感谢关注，更多精彩内容敬请期待。</p>");
            case "tweet":
                return html("热点资讯" + esc(q.getOrDefault("id", "")), "<img src='" + HOST + "?ct=img&ac=tweet"
                        + esc(q.getOrDefault("id", "")) + "' width='100%'><p>热点资讯详情。</p>");
            case "game":
                return html("精品游戏" + esc(q.getOrDefault("id", "")), "<img src='" + HOST + "?ct=img&ac=game"
                        + esc(q.getOrDefault("id", "")) + "' width='100%'><p>好玩的游戏，快来试玩！</p>");
            default:
                return null;
        }
    }

    /** The channel SDK's pay page (PayWapRequest): shows the order; paying here does not mark it paid. */
    private static String wap(JSONObject p) {
        if (p == null) {
            return html("支付", "<p>订单参数错误</p>");
        }
        return html("支付", "<p>商品：" + esc(p.optString("product_name")) + "</p><p>金额：" + esc(p.optString("amount"))
                + " " + esc(p.optString("amount_type")) + "</p><p>订单号：" + esc(p.optString("rh_order_id"))
                + "</p><p>角色：" + esc(p.optString("role_name")) + "（" + esc(p.optString("server_name")) + "）</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private final Map<String, byte[]> images = new HashMap<>();

    /** A 96x96 PNG in a colour made from the name, with a darker frame. */
    private synchronized byte[] png(String name) throws IOException {
        byte[] bytes = images.get(name);
        if (bytes == null) {
            int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf), size = 96;
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    boolean frame = x < 6 || y < 6 || x >= size - 6 || y >= size - 6;
                    img.setRGB(x, y, frame ? (rgb >> 1) & 0x7f7f7f : rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            images.put(name, bytes);
        }
        return bytes;
    }

    /** A download (e.g. an update APK for update_cfg.url = HOST + "?ct=file&ac=game.apk"): 256 KiB made from the name. */
    private static byte[] file(String name) {
        byte[] bytes = new byte[256 * 1024];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    // ---- crypto and JSON helpers ----

    /** key(t): every 3rd char (0, 3, ..., 45) of md5(t) + md5(t), 16 chars, as the request classes derive it. */
    public static String key(String t) {
        String m = Md5Utils.encodeByMD5(t);
        m = m + m;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < m.length() && b.length() < 16; i += 3) {
            b.append(m.charAt(i));
        }
        return b.toString();
    }

    private String token() {
        return Md5Utils.encodeByMD5(System.nanoTime() + "" + random.nextLong());
    }

    private JSONObject scene(String cpSceneId, String adType) {
        return obj("cp_scene_id", cpSceneId, "scene_id", "S" + (100 + Integer.parseInt(cpSceneId)), "ad_type", adType,
                "ad_url", HOST + "?ct=page&ac=ad&scene=" + cpSceneId + "&type=" + adType,
                "ad_click_url", HOST + "?ct=page&ac=ad_click&scene=" + cpSceneId);
    }

    private static JSONObject menu(int id, String name) {
        return obj("id", id, "name", name, "img", HOST + "?ct=img&ac=icon" + Math.abs(name.hashCode()));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray arr(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static List<String> names(JSONObject o) {
        List<String> list = new ArrayList<>();
        o.keys().forEachRemaining(list::add);
        return list;
    }
}
