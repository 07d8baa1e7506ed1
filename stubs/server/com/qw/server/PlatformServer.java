package com.qw.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's HTTP server, which cannot be reached here. JDK HttpServer on 127.0.0.1, all data in
 * memory. This class does the HTTP side: routing, the request sign (checked with the game's app key), the
 * PHPSESSID session, the JSON envelope {ret, msg, sessionId, ...}, role and event reports, and the plain pages
 * (/qrcode PNG, /html/xieyi.html, /club, pay pages). Accounts and Shop do the actions. Tests start it in-process;
 * {@link #main} runs it alone: args [port [appKey]], defaults 8765 and "qw_demo_key".
 */
public class PlatformServer {

    /** An error answer: ret 0 with this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One POST: its form fields and its session. */
    static final class Req {
        final Map<String, String> p;
        final Accounts.Session s;

        Req(Map<String, String> p, Accounts.Session s) {
            this.p = p;
            this.s = s;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String key, String what) {
            String v = get(key);
            if (v == null) throw new Fail("请输入" + what);
            return v;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String appKey;
    private final Map<String, Accounts.Session> sessions = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    final Accounts accounts = new Accounts();
    final Shop shop = new Shop(this);

    private PlatformServer(int port, String appKey) throws IOException {
        this.appKey = appKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static PlatformServer start(int port, String appKey) {
        try {
            return new PlatformServer(port, appKey);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        PlatformServer server = start(port, args.length > 1 ? args[1] : "qw_demo_key");
        System.out.println("Platform stand-in server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test-facing access ----

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return accounts.lastSms.get(phone);
    }

    /** Marks an order paid, as the pay platform's notification would. */
    public synchronized void markOrderPaid(String orderId) {
        shop.markPaid(orderId);
    }

    /** When on, login answers ask users without a real name to give one (is_sm_pop=1). */
    public synchronized void setRequireRealName(boolean on) {
        accounts.requireRealName = on;
    }

    /** When on, login answers ask users without a real name for one with no way to put it off (the notice's
     * buttons are btn_autonym and btn_submit_logout). */
    public synchronized void setForceRealName(boolean on) {
        accounts.forceRealName = on;
    }

    /** When on, login answers give isClub 1 and the club page this server serves at /club. */
    public synchronized void setClub(boolean on) {
        accounts.clubUrl = on ? baseUrl() + "/club" : null;
    }

    /** Orders of at least 100 get this many percent off (0 = no discount, the default). */
    public synchronized void setDiscountPercent(int percent) {
        shop.discountPercent = percent;
    }

    /** Creates a user; phone may be null (no phone bound). */
    public synchronized Accounts.Account addUser(String uname, String pwd, String phone) {
        Accounts.Account a = accounts.create(uname, pwd, false);
        a.phone = phone;
        return a;
    }

    public synchronized Accounts.Account account(String uname) {
        return accounts.byName.get(uname);
    }

    public synchronized Shop.Order order(String orderId) {
        return shop.orders.get(orderId);
    }

    /** The device ids loginInitConfig hands out as internal_imeis (live list). */
    public synchronized List<String> internalImeis() {
        return accounts.internalImeis;
    }

    /** Role reports (`role`), each the form fields sent. */
    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    /** Event reports (`log`): action, extra, type, plus uname of the session's user. */
    public synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                page(ex, path, form(ex.getRequestURI().getRawQuery()));
            } else {
                answer(ex, path, form(read(ex.getRequestBody())));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Map<String, Object> out;
        Accounts.Session s;
        synchronized (this) {
            s = session(p.get("phpsessid"), ex.getRequestHeaders().getFirst("Cookie"));
            try {
                checkSign(p);
                Map<String, Object> body = dispatch(path, new Req(p, s));
                out = map("ret", 1, "msg", "ok");
                out.putAll(body);
            } catch (RuntimeException e) {
                out = map("ret", 0, "msg", e instanceof Fail ? e.getMessage() : "请求出错: " + e);
            }
            out.put("sessionId", s.id);
        }
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + s.id + "; Path=/");
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> dispatch(String path, Req r) {
        String d = r.get("do");
        switch (path) {
            case "/api":
                if ("role".equals(d)) {
                    Map<String, String> role = new TreeMap<>(r.p);
                    role.keySet().removeAll(Arrays.asList("do", "sign", "appid", "channel", "phpsessid"));
                    if (role.get("uname") == null && r.s.user != null) role.put("uname", r.s.user.uname);
                    roles.add(role);
                    return map("msg", "角色信息已保存");
                }
                if ("log".equals(d)) {
                    List<Map<String, Object>> list;
                    try {
                        list = GSON.fromJson(r.need("events", "events"), new TypeToken<List<Map<String, Object>>>() { }.getType());
                    } catch (RuntimeException e) {
                        throw new Fail("events 不是 JSON 数组");
                    }
                    for (Map<String, Object> e : list) {
                        if (e.get("action") == null || e.get("type") == null) throw new Fail("事件缺少 action 或 type");
                        e.put("uname", r.s.user == null ? null : r.s.user.uname);
                        events.add(e);
                    }
                    return map("msg", "已记录 " + list.size() + " 条事件");
                }
                Map<String, Object> a = accounts.handle(d, r);
                if (a == null) a = shop.handle(d, r);
                if (a == null) throw new Fail("未知的请求 do=" + d);
                return a;
            case "/pay":
                String op = r.need("op", "支付方式");
                return "Payquery".equals(op) ? shop.payQuery(r) : shop.payParams(op, r);
            case "/pay_switch":
                return shop.paySwitch(d, r);
            case "/third_login":
                return accounts.thirdLogin(r);
            default:
                throw new Fail("没有这个地址: " + path);
        }
    }

    private void checkSign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(sb + appKey).equalsIgnoreCase(String.valueOf(p.get("sign")))) {
            throw new Fail("签名错误，请检查 app key");
        }
    }

    /** The form phpsessid wins over the PHPSESSID cookie; a new session is made on first contact. */
    private Accounts.Session session(String phpsessid, String cookie) {
        String id = phpsessid == null || phpsessid.isEmpty() ? null : phpsessid;
        if (id == null && cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && !kv[1].isEmpty()) id = kv[1];
            }
        }
        if (id == null) id = Accounts.randomHex(26);
        Accounts.Session s = sessions.get(id);
        if (s == null) sessions.put(id, s = new Accounts.Session(id));
        return s;
    }

    private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String html;
        synchronized (this) {
            switch (path) {
                case "/qrcode":
                    send(ex, 200, "image/png", qrPng(q.containsKey("text") ? q.get("text") : ""));
                    return;
                case "/img/gift.png":
                    send(ex, 200, "image/png", giftPng());
                    return;
                case "/html/xieyi.html":
                    html = html("用户协议", "<p>欢迎使用本平台。注册或登录即表示您同意：</p><ol>"
                            + "<li>妥善保管账号与密码，不得转让或出借账号；</li>"
                            + "<li>按国家规定完成实名认证，未成年人的游戏时间与充值受限；</li>"
                            + "<li>平台依法保护您的个人信息，仅用于提供服务。</li></ol>");
                    break;
                case "/club":
                    html = html("圈子", "<p>欢迎来到玩家圈子，这里有攻略、活动和同服玩家。</p>");
                    break;
                case "/html/kf.html":
                    html = html("在线客服", "<p>客服电话 " + Shop.KF_PHONE + "，QQ " + Shop.KF_QQ + "，每天 9:00-22:00。</p>");
                    break;
                case "/paypage":
                case "/pay_done":
                    html = shop.orderPage(q.get("oi"), path.equals("/paypage"));
                    break;
                case "/notice":
                    html = shop.noticePage(q.get("id"));
                    break;
                default:
                    send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
        }
        send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                (html == null ? html("未找到", "<p>没有这个订单或公告</p>") : html).getBytes(StandardCharsets.UTF_8));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static byte[] qrPng(String text) throws IOException {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return png(img);
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }

    private static byte[] giftPng() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, (x > 28 && x < 36) || (y > 20 && y < 28) ? 0xFFD700 : 0xE53935);
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    // ---- small helpers shared by Accounts and Shop ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
