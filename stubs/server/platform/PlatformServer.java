/*
 * Stand-in for the SDK's platform server (its sign-in, billing and game server, which is not rebuilt
 * here). It serves the five platform host names over HTTP (port 80) and HTTPS (port 443) on this
 * machine, keeps its state in memory (accounts, tokens, SMS and image codes, orders, roles, play time)
 * and computes each answer from that state and the request. Orders stay unpaid: nothing but the tests
 * sets an order paid. Started inside the test JVM and by the example; never part of the SDK.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {

    /** An account as the platform keeps it. */
    public static class Account implements Cloneable {
        public String username, password, phone = "", realName = "", idCard = "", channelUid = "", identif = "";
        public boolean certified, minor;
        public long playedMillis;

        Account copy() {
            try {
                return (Account) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A game role as the reports leave it; route is the last route that touched it. */
    public static class Role implements Cloneable {
        public String playerId, serverId, serverName = "", playerName = "", playerLevel = "", route = "";

        Role copy() {
            try {
                return (Role) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static class Order {
        String orderNo, username;
        int amount;
        boolean paid;
    }

    /** One HTTP answer. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String GAME_ID = "1001";
    /** The routes that take a game_id; they refuse any game but the sample's. */
    private static final List<String> GAME_ROUTES = Arrays.asList("game/setting", "user/rand", "user/register",
            "user/quickRegister", "auth/authorize", "user/checkphonekey", "user/checkphonekeyForget",
            "auth/channelLogin", "order/create", "order/check");
    private static final String TOKEN_GONE = "登录已失效，请重新登录";
    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final String IMG = "http://api.gamesdk.example/img/";
    private static final String FLOAT_PAGE = "https://api.sdk-platform.example/float/page.php?key=";
    private static final String CODE_CHARS = "0123456789ACEFHLPU"; // all drawable as seven segments

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new LinkedHashMap<>(); // by username
    private static final Map<String, String> tokens = new HashMap<>(); // token -> username
    private static final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
    private static final Map<String, Integer> smsKeys = new HashMap<>(); // phone -> msg_action_key
    private static final Set<String> needImageCode = new HashSet<>(); // phones whose next SMS needs one
    private static final Map<String, String> imageCodes = new HashMap<>(); // action_key -> code
    static final Map<String, Order> orders = new HashMap<>();
    private static final Map<String, Role> roles = new HashMap<>(); // serverId \n playerId
    static final Map<String, Long> playMarks = new HashMap<>(); // username -> mark
    private static boolean started;
    private static HttpServer http, https;

    private PlatformServer() {
    }

    // ---- start and hooks

    /** Starts the stand-in once on 127.0.0.1:80 (http) and 127.0.0.1:443 (https). */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "platform-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    serve(exchange);
                }
            };
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream("stubs/platform.p12");
            try {
                keyStore.load(in, "platform".toCharArray());
            } finally {
                in.close();
            }
            // the default providers: under Robolectric that is Conscrypt, as for the code's own https calls
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "platform".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https = tls;
            http.createContext("/", handler);
            https.createContext("/", handler);
            http.setExecutor(pool);
            https.setExecutor(pool);
            // the servers' dispatcher threads take this thread's daemon flag, so they never keep a JVM alive
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.start();
                    https.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("platform stand-in could not start (ports 80/443 free? cwd the project root?)", e);
        }
    }

    /** Takes the stand-in off the network, as a phone without a connection sees it; start() brings it back. */
    public static synchronized void stop() {
        if (started) {
            http.stop(0);
            https.stop(0);
            started = false;
        }
    }

    /** The latest SMS code sent to this phone, as its owner would read it, or null. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The image code last drawn for this action_key, as a person would read it, or null. */
    public static synchronized String imageCode(String actionKey) {
        return imageCodes.get(actionKey);
    }

    /** A snapshot of the account, or null. */
    public static synchronized Account account(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.copy();
    }

    /** A snapshot of the token's account, or null. */
    public static synchronized Account accountByToken(String token) {
        Account a = byToken(token);
        return a == null ? null : a.copy();
    }

    /** A snapshot of the role, or null. */
    public static synchronized Role role(String serverId, String playerId) {
        Role r = roles.get(serverId + "\n" + playerId);
        return r == null ? null : r.copy();
    }

    // ---- dispatch

    private static void serve(HttpExchange exchange) {
        Reply reply;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            synchronized (PlatformServer.class) {
                reply = path.equals("/index.php") ? route(q.get("r"), q) : page(path, q);
            }
        } catch (Exception e) {
            reply = text(500, "服务器内部错误");
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Exception e) {
            // the client went away; nothing to answer
        } finally {
            exchange.close();
        }
    }

    private static Reply route(String r, Map<String, String> q) throws Exception {
        if (GAME_ROUTES.contains(r) && !GAME_ID.equals(q.get("game_id"))) {
            return fail(10001, "游戏不存在");
        }
        switch (r) {
            case "game/setting": return gameSetting(q);
            case "user/rand": return userRand(q);
            case "user/register": return register(q, false);
            case "user/quickRegister": return register(q, true);
            case "auth/authorize": return authorize(q);
            case "auth/checkAccessToken": return checkAccessToken(q);
            case "user/callphonenumbyusername": return phoneByUsername(q);
            case "user/getphonekey": return getPhoneKey(q);
            case "user/gemkeys": return imageCodePng(q);
            case "user/phonekey": return phoneKeyWithImage(q);
            case "user/checkphonekey": return checkPhoneKey(q);
            case "user/checkphonekeyForget": return checkPhoneKeyForget(q);
            case "auth/channelLogin": return channelLogin(q);
            case "order/create": return orderCreate(q);
            case "order/check": return orderCheck(q);
            case "pay/upGradeGameUserRoles": return upgradeRole(q);
            case "auth/heartbeat": return heartbeat(q);
            case "user/certification": return certification(q);
            case "user/bindPhone": return bindPhone(q);
            default: return text(404, "接口不存在");
        }
    }

    private static Reply page(String path, Map<String, String> q) throws Exception {
        if (path.equals("/custom/question_list.php")) {
            String data = new String(Files.readAllBytes(Paths.get("stubs/questions.json")), StandardCharsets.UTF_8);
            return new Reply(200, "application/json; charset=utf-8",
                    obj("question_list", new JSONArray(data)).toString().getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/custom/appeal/shensu.html")) {
            return html("账号申诉", "<p>申诉账号：" + esc(userName(q)) + "</p>"
                    + "<form><p>问题描述：<textarea name=\"reason\"></textarea></p>"
                    + "<p>截图：<input type=\"file\" name=\"image\" accept=\"image/*\"></p>"
                    + "<button type=\"button\">提交申诉</button></form>");
        }
        if (path.equals("/custom/rgkf.php")) {
            return html("人工客服", "<p>当前账号：" + esc(userName(q)) + "</p><p>客服正在接入，请稍候。</p>");
        }
        if (path.equals("/pay/session.php")) {
            Order o = orders.get(q.get("order_no"));
            if (o == null) {
                return html("支付", "<p>订单不存在</p>");
            }
            return html("支付", "<p>订单号：" + esc(o.orderNo) + "</p><p>金额：" + o.amount + " 元</p><p>状态："
                    + (o.paid ? "已支付" : "待支付") + "</p>");
        }
        if (path.equals("/float/page.php")) {
            return floatPage(q);
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            fill(img, 0, 0, 64, 64, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f)); // a colour per name
            return png(img);
        }
        return text(404, "页面不存在");
    }

    // ---- game and accounts

    private static Reply gameSetting(Map<String, String> q) throws JSONException {
        JSONArray users = new JSONArray();
        String identif = q.get("identif");
        for (Account a : accounts.values()) {
            if (!identif.isEmpty() && identif.equals(a.identif)) {
                users.put(a.username);
            }
        }
        JSONArray home = new JSONArray()
                .put(obj("image", IMG + "home.png"))
                .put(obj("image", IMG + "home_left.png"))
                .put(obj("image", IMG + "home_right.png"));
        JSONArray group = new JSONArray();
        for (String key : new String[]{"user", "gift", "service"}) {
            group.put(obj("key", key, "image", IMG + key + ".png", "action", FLOAT_PAGE + key + "&data="));
        }
        return ok("初始化成功", obj("kf", "800012345", "kf_phone", "020-55501234", "userlists", users,
                "game_package", obj("download", "http://api.gamesdk.example/download/game.apk"),
                "ImgBtn", obj("home", home, "group", group)));
    }

    private static Reply userRand(Map<String, String> q) throws JSONException {
        String username;
        do {
            username = "jd" + digits(8);
        } while (accounts.containsKey(username));
        return ok("获取成功", obj("username", username, "password", password()));
    }

    private static Reply register(Map<String, String> q, boolean withPhone) throws JSONException {
        String username = q.get("username"), password = q.get("password");
        if (username.isEmpty() || password.isEmpty()) {
            return fail(10001, "参数错误");
        }
        if (accounts.containsKey(username)) {
            return fail(10004, "用户名已存在");
        }
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.identif = q.get("identif");
        if (withPhone) {
            a.phone = q.get("phone");
        }
        accounts.put(username, a);
        return ok("注册成功", new JSONObject());
    }

    private static Reply authorize(Map<String, String> q) throws JSONException {
        Account a = accounts.get(q.get("username"));
        if (a == null || !a.password.equals(q.get("password"))) {
            return fail(10002, "账号或密码错误");
        }
        return ok("登录成功", login(a, newToken(a)));
    }

    private static Reply checkAccessToken(Map<String, String> q) throws JSONException {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return fail(10003, TOKEN_GONE);
        }
        return ok("登录成功", login(a, q.get("access_token")));
    }

    private static Reply phoneByUsername(Map<String, String> q) throws JSONException {
        Account a = accounts.get(q.get("username"));
        if (a == null) {
            return fail(10002, "账号或密码错误");
        }
        return ok("获取成功", obj("phone", a.phone));
    }

    private static Reply channelLogin(Map<String, String> q) throws JSONException {
        String uid = q.get("s_uid");
        if (q.get("s_token").isEmpty() || uid.isEmpty()) {
            return fail(10001, "参数错误");
        }
        Account a = accounts.get("65_" + uid);
        if (a == null) {
            a = new Account();
            a.username = "65_" + uid;
            a.password = password();
            a.channelUid = uid;
            a.certified = true; // the channel SDK does its own real-name check
            accounts.put(a.username, a);
        }
        return ok("登录成功", login(a, newToken(a)));
    }

    // ---- SMS and image codes

    private static Reply getPhoneKey(Map<String, String> q) throws JSONException {
        String phone = q.get("phone");
        if (!phone.matches("1\\d{10}")) {
            return fail(10001, "手机号格式有误");
        }
        if (needImageCode.contains(phone)) {
            return fail(11004, "请输入图形验证码");
        }
        return sendSms(phone);
    }

    private static Reply sendSms(String phone) throws JSONException {
        int key = 100000 + random.nextInt(900000);
        smsCodes.put(phone, digits(6));
        smsKeys.put(phone, key);
        needImageCode.add(phone); // the next code for this phone asks for an image code first
        return ok("验证码已发送", obj("msg_action_key", key));
    }

    private static Reply imageCodePng(Map<String, String> q) throws Exception {
        String key = q.get("action_key");
        if (key.isEmpty()) {
            return fail(10001, "参数错误");
        }
        String code = randomString(CODE_CHARS, 4);
        imageCodes.put(key, code);
        return png(drawCode(code));
    }

    private static Reply phoneKeyWithImage(Map<String, String> q) throws JSONException {
        String phone = q.get("phone"), expected = imageCodes.get(q.get("action_key"));
        if (!phone.matches("1\\d{10}")) {
            return fail(10001, "手机号格式有误");
        }
        if (expected == null || !expected.equalsIgnoreCase(q.get("code"))) {
            return fail(10005, "验证码错误");
        }
        imageCodes.remove(q.get("action_key"));
        return sendSms(phone);
    }

    /** Whether code and msg_action_key match the latest SMS sent to phone. */
    private static boolean smsMatches(Map<String, String> q) {
        String phone = q.get("phone"), code = smsCodes.get(phone);
        return code != null && code.equals(q.get("code"))
                && String.valueOf(smsKeys.get(phone)).equals(q.get("msg_action_key"));
    }

    private static Reply checkPhoneKey(Map<String, String> q) throws JSONException {
        if (!smsMatches(q)) {
            return fail(10005, "验证码错误");
        }
        Account a = byPhone(q.get("phone"));
        if (a != null) {
            return reply(2, "该手机号已注册，正在登录", obj("access_token", newToken(a), "username", a.username));
        }
        return ok("验证成功", new JSONObject());
    }

    private static Reply checkPhoneKeyForget(Map<String, String> q) throws JSONException {
        if (!smsMatches(q)) {
            return fail(10005, "验证码错误");
        }
        Account a = byPhone(q.get("phone"));
        if (a == null) {
            return fail(10008, "该手机号未注册");
        }
        a.password = password();
        return ok("账号及新密码已发送到手机", new JSONObject());
    }

    private static Reply bindPhone(Map<String, String> q) throws JSONException {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return fail(10003, TOKEN_GONE);
        }
        if (!smsMatches(q)) {
            return fail(10005, "验证码错误");
        }
        a.phone = q.get("phone");
        return ok("绑定成功", new JSONObject());
    }

    private static Reply certification(Map<String, String> q) throws JSONException {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return fail(10003, TOKEN_GONE);
        }
        String name = q.get("real_name").trim(), id = q.get("id_card").trim().toUpperCase();
        if (name.isEmpty()) {
            return fail(10001, "请输入真实姓名");
        }
        if (!validIdCard(id)) {
            return fail(10007, "身份证号码有误");
        }
        a.realName = name;
        a.idCard = id;
        a.certified = true;
        a.minor = age(id) < 18;
        return ok("实名认证成功", obj("is_adult", a.minor ? 0 : 1));
    }

    // ---- orders, roles, play time

    private static Reply orderCreate(Map<String, String> q) throws JSONException {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return fail(10003, TOKEN_GONE);
        }
        int amount;
        try {
            amount = Integer.parseInt(q.get("amount").trim());
        } catch (NumberFormatException e) {
            return fail(10001, "参数错误");
        }
        if (!a.certified) {
            return fail(7000001, "请先完成实名认证");
        }
        if (a.minor) {
            int age = age(a.idCard);
            if (age < 8 || (age < 16 && amount > 50) || amount > 100) {
                return fail(7000002, "未成年人充值受限");
            }
        }
        if (amount <= 0) {
            return fail(10001, "参数错误");
        }
        Order o = new Order();
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        do {
            o.orderNo = "JD" + stamp + digits(4);
        } while (orders.containsKey(o.orderNo));
        o.username = a.username;
        o.amount = amount;
        orders.put(o.orderNo, o);
        return ok("下单成功", obj("order_no", o.orderNo,
                "session", "https://api.sdk-platform.example/pay/session.php?order_no=" + o.orderNo));
    }

    private static Reply orderCheck(Map<String, String> q) throws JSONException {
        Order o = orders.get(q.get("order_no"));
        if (o == null) {
            return fail(10006, "订单不存在");
        }
        Account a = accounts.get(o.username);
        JSONObject result = obj("order_no", o.orderNo, "amount", o.amount, "isBandPhone", a.phone.isEmpty() ? "1" : "0");
        return o.paid ? ok("支付成功", result) : reply(0, "订单未支付", result);
    }

    private static Reply upgradeRole(Map<String, String> q) throws JSONException {
        if (byToken(q.get("access_token")) == null) {
            return fail(10003, TOKEN_GONE);
        }
        String playerId = q.get("player_id"), serverId = q.get("server_id");
        if (playerId.isEmpty() || serverId.isEmpty()) {
            return fail(10001, "参数错误");
        }
        Role role = roles.get(serverId + "\n" + playerId);
        if (role == null) {
            role = new Role();
            role.playerId = playerId;
            role.serverId = serverId;
            roles.put(serverId + "\n" + playerId, role);
        }
        role.serverName = q.get("server_name").isEmpty() ? role.serverName : q.get("server_name");
        role.playerName = q.get("player_name").isEmpty() ? role.playerName : q.get("player_name");
        role.playerLevel = q.get("player_level").isEmpty() ? role.playerLevel : q.get("player_level");
        role.route = q.get("route");
        return ok("上报成功", new JSONObject());
    }

    private static Reply heartbeat(Map<String, String> q) throws JSONException {
        Account a = byToken(q.get("access_token"));
        if (a == null) {
            return fail(10003, TOKEN_GONE);
        }
        String action = q.get("action_type");
        long now = System.currentTimeMillis();
        Long mark = playMarks.get(a.username);
        if (action.equals("start")) {
            playMarks.put(a.username, now);
        } else if (action.equals("alive") || action.equals("end")) {
            if (mark != null) {
                a.playedMillis += now - mark;
            }
            if (action.equals("alive")) {
                playMarks.put(a.username, now);
            } else {
                playMarks.remove(a.username);
            }
        } else {
            return fail(10001, "参数错误");
        }
        int remaining, dialogType;
        if (!a.certified) {
            remaining = (int) Math.max(0, 10 - a.playedMillis / 60000);
            dialogType = 1;
        } else if (a.minor) {
            LocalDateTime t = LocalDateTime.now();
            DayOfWeek day = t.getDayOfWeek();
            boolean open = (day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY)
                    && t.getHour() == 20;
            remaining = open ? 60 - t.getMinute() : 0;
            dialogType = 2;
        } else {
            remaining = 1440;
            dialogType = 0;
        }
        return ok("上报成功", obj("remaining_time", remaining, "dialog_type", dialogType));
    }

    // ---- float menu page

    private static Reply floatPage(Map<String, String> q) {
        Map<String, String> data;
        try {
            String base64 = q.get("data").replaceAll("\\s", "");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            String plain = new String(des.doFinal(java.util.Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
            data = query(plain);
            if (!data.containsKey("roleID")) {
                return html("数据错误", "<p>数据错误</p>");
            }
        } catch (Exception e) {
            return html("数据错误", "<p>数据错误</p>");
        }
        return html("用户中心", "<p>页面：" + esc(q.get("key")) + "</p>"
                + "<p>角色名：" + esc(data.get("roleName")) + "</p>"
                + "<p>角色ID：" + esc(data.get("roleID")) + "</p>"
                + "<p>角色等级：" + esc(data.get("roleLevel")) + "</p>"
                + "<p>区服：" + esc(data.get("serverName")) + "</p>"
                + "<p>VIP：" + esc(data.get("vip")) + "</p>"
                + "<p>元宝：" + esc(data.get("moneyNum")) + "</p>"
                + "<p>创建时间：" + esc(data.get("roleCreateTim")) + "</p>");
    }

    // ---- helpers

    private static Account byToken(String token) {
        String username = token == null ? null : tokens.get(token);
        return username == null ? null : accounts.get(username);
    }

    private static Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private static String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.username);
        return token;
    }

    private static JSONObject login(Account a, String token) throws JSONException {
        return obj("access_token", token, "username", a.username, "is_certificate", a.certified ? 1 : 0, "phone", a.phone);
    }

    private static String userName(Map<String, String> q) {
        Account a = byToken(q.get("access_token"));
        return a == null ? "未登录" : a.username;
    }

    private static LocalDate birthDate(String id) {
        return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static int age(String id) {
        return Period.between(birthDate(id), LocalDate.now()).getYears();
    }

    /** 17 digits and a check character (ISO 7064 MOD 11-2), with a real birth date not in the future. */
    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            if (birthDate(id).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** Parses a query string; a missing name reads as "". */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // not valid percent-encoding: keep it as sent
            }
            q.put(name, value);
        }
        return q;
    }

    private static String password() {
        return randomString("abcdefghijkmnpqrstuvwxyz23456789", 8);
    }

    private static String digits(int n) {
        return randomString("0123456789", n);
    }

    private static String randomString(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static JSONObject obj(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private static Reply reply(int code, String message, JSONObject result) throws JSONException {
        String body = obj("code", code, "message", message, "result", result).toString();
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(String message, JSONObject result) throws JSONException {
        return reply(1, message, result);
    }

    private static Reply fail(int code, String message) throws JSONException {
        return reply(code, message, new JSONObject());
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + "<h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                img.setRGB(i, j, rgb);
            }
        }
    }

    /** Segments a-g of a 14x24 seven-segment glyph, as {x, y, width, height}. */
    private static final int[][] SEGMENTS = {
            {0, 0, 14, 3}, {11, 0, 3, 12}, {11, 12, 3, 12}, {0, 21, 14, 3}, {0, 12, 3, 12}, {0, 0, 3, 12}, {0, 11, 14, 3}};
    /** Which segments (bit 0 = a ... bit 6 = g) light up for each character of CODE_CHARS. */
    private static final int[] GLYPHS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111, 119, 57, 121, 113, 118, 56, 115, 62};

    /** The code drawn in dark seven-segment characters on a light 100x40 image, no fonts needed. */
    private static BufferedImage drawCode(String code) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        fill(img, 0, 0, 100, 40, 0xF0F0E0);
        for (int c = 0; c < code.length(); c++) {
            int glyph = GLYPHS[CODE_CHARS.indexOf(code.charAt(c))];
            for (int s = 0; s < 7; s++) {
                if ((glyph & (1 << s)) != 0) {
                    int[] seg = SEGMENTS[s];
                    fill(img, 14 + 20 * c + seg[0], 8 + seg[1], seg[2], seg[3], 0x1A237E);
                }
            }
        }
        return img;
    }
}
