/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP server on this
 * machine (com.sun.net.httpserver) that does the work of every endpoint the app calls, from the
 * state it keeps. Accounts come from stubs/data/accounts.csv; images (covers, audio backgrounds)
 * are the files in stubs/data/images, and covers that accounts upload are kept in target/covers.
 * SMS codes are printed to its log, not sent. It listens
 * where the app's base-URL setting (string api_base_url) points. The methods below the endpoints
 * play the audience and the operators: gifts, follows, views, link-mic requests, a live closed or
 * interrupted, sent to the live's chat room.
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.chatroom.ChatRoomService;

/**
 * Every request goes through handle, which merges the form or multipart body fields with the
 * query-string fields. Image paths are served from disk without any login check; everything else
 * runs under the object's monitor, where authorized matches uid and token to an account that is
 * not cancelled. /h5/ paths get HTML from page: with no account this is a login prompt, except for
 * customer_service. All other paths get JSON from api, whose cases read and change the Account and
 * its Live; a null page or answer becomes a 404, and a RuntimeException becomes a 500. The public
 * audience and operator methods take the same monitor, so they never interleave with that locked
 * part of a request. Those that post to a chat room use the room id that startLive stored in the
 * Live. Answers are built by ok, refuse and data over map, a LinkedHashMap, so result and msg
 * always come first.
 */
public class ApiServer {
    private static final File DATA = new File("stubs/data");
    private static final File UPLOADS = new File("target/covers");
    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final String baseUrl;
    private final HttpServer server;
    private int nextRoomId = 1;

    /** An account of the stand-in and what it has done. */
    public static class Account {
        final int uid;
        final String token, password, phone, nickname, honorName, videoRefusal, audioRefusal;
        final int appface, honorLevel;
        /** Cover and its review state (1 approved, 0 awaiting review) per live type: 0 video, 1 audio. */
        final String[] covers = new String[2];
        final int[] coverStates = {1, 1};
        String smsCode;
        boolean cancelled;
        int bgId = 1;
        String audioTitle = "";
        Live live;

        Account(String[] f) {
            uid = Integer.parseInt(f[0]);
            token = f[1];
            password = f[2];
            phone = f[3];
            nickname = f[4];
            appface = Integer.parseInt(f[5]);
            honorLevel = Integer.parseInt(f[6]);
            honorName = f[7];
            videoRefusal = f[8];
            audioRefusal = f[9];
        }
    }

    /** A live that an account has started and not yet ended. */
    static class Live {
        final boolean video;
        final String roomname, chatRoomId, roomToken;
        final long startedAt = System.currentTimeMillis();
        int cash, gold, fans, views;
        final Set<String> linkMicRequests = new LinkedHashSet<>();

        Live(boolean video, String roomname, String chatRoomId, String roomToken) {
            this.video = video;
            this.roomname = roomname;
            this.chatRoomId = chatRoomId;
            this.roomToken = roomToken;
        }
    }

    private ApiServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        for (String line : Files.readAllLines(new File(DATA, "accounts.csv").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                Account account = new Account(line.split(",", -1));
                account.covers[0] = image("cover_video");
                account.covers[1] = image("cover_audio");
                accounts.put(account.uid, account);
            }
        }
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the host and port of the base URL. */
    public static ApiServer start(String baseUrl) throws IOException {
        return new ApiServer(baseUrl);
    }

    public void stop() {
        server.stop(0);
    }

    public String token(int uid) {
        return accounts.get(uid).token;
    }

    public String password(int uid) {
        return accounts.get(uid).password;
    }

    /** The last SMS code made for the account, as its log shows it. */
    public synchronized String lastSmsCode(int uid) {
        return accounts.get(uid).smsCode;
    }

    public synchronized boolean isCancelled(int uid) {
        return accounts.get(uid).cancelled;
    }

    public synchronized boolean isLive(int uid) {
        return accounts.get(uid).live != null;
    }

    public synchronized int backgroundOf(int uid) {
        return accounts.get(uid).bgId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = type.startsWith("multipart/form-data")
                ? parseMultipart(body, type.substring(type.indexOf("boundary=") + 9))
                : parseForm(new String(body, StandardCharsets.UTF_8));
        if (exchange.getRequestURI().getRawQuery() != null) {
            params.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
        }
        log(exchange.getRequestMethod() + " " + path + " " + params.keySet());
        try {
            if (path.startsWith("/live/images/")) {
                String name = path.substring("/live/images/".length());
                File file = new File(new File(DATA, "images"), name);
                if (!file.isFile()) {
                    file = new File(UPLOADS, name);
                }
                if (name.matches("\\w+\\.png") && file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            synchronized (this) {
                Account account = authorized(params);
                if (path.startsWith("/h5/")) {
                    String page = account == null && !path.equals("/h5/customer_service") ? "<p>请先登录</p>" : page(path, account);
                    send(exchange, page == null ? 404 : 200, "text/html; charset=utf-8",
                            ("<html><body>" + (page == null ? "not found" : page) + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, Object> answer = account == null ? refuse("登录已失效，请重新登录") : api(path, account, params);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Account authorized(Map<String, String> params) {
        try {
            Account account = accounts.get(Integer.parseInt(params.getOrDefault("uid", "")));
            if (account != null && !account.cancelled && account.token.equals(params.get("token"))) {
                return account;
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    private String page(String path, Account account) {
        switch (path) {
            case "/h5/help":
                return "<h3>帮助中心</h3><p>" + account.nickname + "，你好。</p>"
                        + "<a href=\"" + baseUrl + "/h5/help/live\">如何开播</a><br>"
                        + "<a href=\"http://help.example/faq\">常见问题</a><br>"
                        + "<button onclick=\"alert('已复制客服微信')\">复制客服微信</button>";
            case "/h5/help/live":
                return "<h3>如何开播</h3><p>在开播页选择视频或语音直播，点击开始直播。</p>";
            case "/h5/logout":
                return "<h3>账号注销须知</h3><p>注销后，账号 " + account.uid + " 的资料、金币和收益将被清除且无法恢复。</p>";
            case "/h5/customer_service":
                return "<h3>客服</h3><p>工作时间 9:00-21:00</p>";
            default:
                return null;
        }
    }

    private Map<String, Object> api(String path, Account a, Map<String, String> p) {
        switch (path) {
            case "/passport/checkPwd":
                if (!a.password.equals(p.get("password"))) {
                    return refuse("密码错误");
                }
                return a.phone.isEmpty() ? refuse("未绑定手机号，无法注销") : ok(a.phone);
            case "/passport/phone_code":
                if (!"11".equals(p.get("code_type"))) {
                    return refuse("不支持的验证码类型");
                }
                if (a.phone.isEmpty()) {
                    return refuse("未绑定手机号");
                }
                a.smsCode = String.format("%06d", random.nextInt(1000000));
                log("SMS to " + a.phone + " (uid " + a.uid + "): code " + a.smsCode);
                return ok("验证码已发送");
            case "/passport/cancer_submit":
                if (a.smsCode == null || !a.smsCode.equals(p.get("msg_code"))) {
                    return refuse("验证码错误");
                }
                a.cancelled = true;
                a.smsCode = null;
                return ok("账号已注销");
            case "/passport/cancer_check":
                return a.live != null ? refuse("正在直播中，无法注销账号") : ok("可以注销");
            case "/live/anchor/before_live":
            case "/live/liveradio/before_live":
                return beforeLive(a, path.startsWith("/live/anchor"));
            case "/live/liveradio/bg_list":
                List<Map<String, Object>> list = new ArrayList<>();
                for (int id : backgrounds()) {
                    list.add(map("id", id, "url", image("bg_" + id)));
                }
                return data(list);
            case "/live/liveradio/setbg":
                int bgId = Integer.parseInt(p.getOrDefault("bgid", "0"));
                if (!backgrounds().contains(bgId)) {
                    return refuse("背景不存在");
                }
                a.bgId = bgId;
                return ok("设置成功");
            case "/live/anchor/start_live":
            case "/live/liveradio/start_live":
                return startLive(a, path.startsWith("/live/anchor"), p.getOrDefault("roomname", ""));
            case "/live/room/on_wheat":
            case "/live/liveradio/on_wheat":
                return endLive(a);
            case "/live/linkmic/agree":
            case "/live/linkmic/deny":
                return answerLinkMic(a, p.get("tuid"), path.endsWith("agree"));
            case "/live/upload_cover":
                return uploadCover(a, Integer.parseInt(p.getOrDefault("live_type", "0")), p.getOrDefault("cover", ""));
            case "/live/room/info":
                return roomInfo(a, Integer.parseInt(p.getOrDefault("roomid", String.valueOf(a.uid))));
            case "/live/room/share":
                Account anchor = accounts.get(Integer.parseInt(p.getOrDefault("roomid", String.valueOf(a.uid))));
                if (anchor == null || anchor.live == null) {
                    return refuse("直播已结束");
                }
                return data(map("title", anchor.nickname + "正在直播", "content",
                        anchor.live.roomname.isEmpty() ? "快来看看吧" : anchor.live.roomname,
                        "url", baseUrl + "/h5/room?roomid=" + anchor.uid, "image", anchor.covers[anchor.live.video ? 0 : 1]));
            default:
                return null;
        }
    }

    private Map<String, Object> beforeLive(Account a, boolean video) {
        String refusal = video ? a.videoRefusal : a.audioRefusal;
        if (!refusal.isEmpty()) {
            return refuse(refusal);
        }
        return data(map("cover", a.covers[video ? 0 : 1], "bg_statue", a.coverStates[video ? 0 : 1],
                "bg", image("bg_" + a.bgId), "roomname", a.audioTitle));
    }

    private Map<String, Object> startLive(Account a, boolean video, String roomname) {
        String refusal = video ? a.videoRefusal : a.audioRefusal;
        if (!refusal.isEmpty()) {
            return refuse(refusal);
        }
        if (!video && roomname.isEmpty()) {
            return refuse("请添加一个有趣的标题吧~");
        }
        if (!video) {
            a.audioTitle = roomname;
        }
        String token = Long.toHexString(random.nextLong());
        a.live = new Live(video, roomname, "chat-" + a.uid + "-" + nextRoomId++, token);
        return data(map("rtmp", "rtmp://" + URI.create(baseUrl).getHost() + "/live/" + a.uid,
                "appface", a.appface, "nickname", a.nickname,
                "chatRoom", map("chatRoomid", a.live.chatRoomId),
                "honor", map("level", a.honorLevel, "name", a.honorName), "roomtoken", token));
    }

    private Map<String, Object> endLive(Account a) {
        Live live = a.live;
        if (live == null) {
            return refuse("当前没有直播");
        }
        a.live = null;
        return data(map("live_time", String.valueOf((System.currentTimeMillis() - live.startedAt) / 1000),
                "cash_num", live.cash, "gold_num", live.gold, "fans_num", live.fans, "view_num", live.views));
    }

    private Map<String, Object> answerLinkMic(Account a, String tuid, boolean agree) {
        if (a.live == null || tuid == null || !a.live.linkMicRequests.remove(tuid)) {
            return refuse("连麦请求已失效");
        }
        if (agree) {
            ChatRoomService.send(a.live.chatRoomId, map("type", "linkmic_start", "tuid", tuid,
                    "url", "rtmp://" + URI.create(baseUrl).getHost() + "/live/" + tuid));
        }
        return ok(agree ? "已同意连麦" : "已拒绝连麦");
    }

    /** A picture (PNG or JPEG, carried as ISO-8859-1 text) becomes the account's cover of the type, awaiting review. */
    private Map<String, Object> uploadCover(Account a, int liveType, String picture) {
        if (!picture.startsWith("\u0089PNG") && !picture.startsWith("\u00ff\u00d8\u00ff")) {
            return refuse("请上传 PNG 或 JPG 图片");
        }
        String name = "cover_" + a.uid + "_" + liveType + "_" + Long.toHexString(random.nextLong());
        try {
            Files.createDirectories(UPLOADS.toPath());
            Files.write(new File(UPLOADS, name + ".png").toPath(), picture.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        a.covers[liveType] = image(name);
        a.coverStates[liveType] = 0;
        return data(map("cover", a.covers[liveType], "bg_statue", 0));
    }

    /** The room's data; a request from another account than the anchor counts as a view. */
    private Map<String, Object> roomInfo(Account viewer, int roomId) {
        Account anchor = accounts.get(roomId);
        if (anchor == null || anchor.live == null) {
            return refuse("直播已结束");
        }
        if (viewer != anchor) {
            anchor.live.views++;
        }
        return data(map("roomid", anchor.uid, "title", anchor.live.roomname, "nickname", anchor.nickname,
                "appface", anchor.appface, "honor", map("level", anchor.honorLevel, "name", anchor.honorName),
                "fans_num", anchor.live.fans, "packet_state", 0, "start_time", String.valueOf(anchor.live.startedAt / 1000)));
    }

    // ---- the audience and the operators ----

    /** A viewer sends a gift worth cash and gold to the anchor's live. */
    public synchronized void gift(int anchorUid, int cash, int gold) {
        Live live = accounts.get(anchorUid).live;
        live.cash += cash;
        live.gold += gold;
    }

    /** A viewer opens the anchor's live room. */
    public synchronized void watch(int anchorUid, int viewerUid) {
        roomInfo(accounts.get(viewerUid), anchorUid);
    }

    public synchronized void follow(int anchorUid) {
        accounts.get(anchorUid).live.fans++;
    }

    /** A viewer asks the anchor to link mic. */
    public synchronized void requestLinkMic(int anchorUid, String tuid, String nickname) {
        Live live = accounts.get(anchorUid).live;
        live.linkMicRequests.add(tuid);
        ChatRoomService.send(live.chatRoomId, map("type", "linkmic_request", "tuid", tuid, "nickname", nickname));
    }

    public synchronized void stopLinkMic(int anchorUid, String tuid) {
        ChatRoomService.send(accounts.get(anchorUid).live.chatRoomId, map("type", "linkmic_stop", "tuid", tuid));
    }

    /** An operator closes the live: it ends here and the room is told, with the message given. */
    public synchronized void closeLive(int anchorUid, String msg) {
        Live live = accounts.get(anchorUid).live;
        accounts.get(anchorUid).live = null;
        ChatRoomService.send(live.chatRoomId, map("type", "live_closed", "msg", msg));
    }

    public synchronized void interruptLive(int anchorUid, String msg) {
        ChatRoomService.send(accounts.get(anchorUid).live.chatRoomId, map("type", "live_interrupted", "msg", msg));
    }

    // ---- helpers ----

    private List<Integer> backgrounds() {
        List<Integer> ids = new ArrayList<>();
        String[] names = new File(DATA, "images").list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("bg_\\d+\\.png")) {
                ids.add(Integer.parseInt(name.substring(3, name.length() - 4)));
            }
        }
        ids.sort(null);
        return ids;
    }

    private String image(String name) {
        return baseUrl + "/live/images/" + name + ".png";
    }

    private static Map<String, Object> ok(String msg) {
        return map("result", 1, "msg", msg);
    }

    private static Map<String, Object> refuse(String msg) {
        return map("result", 0, "msg", msg);
    }

    private static Map<String, Object> data(Object data) {
        return map("result", 1, "msg", "", "data", data);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Text parts are read as UTF-8; file parts stay as ISO-8859-1 text, one char a byte. */
    private static Map<String, String> parseMultipart(byte[] body, String boundary) {
        Map<String, String> params = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            String value = part.substring(headersEnd + 4, part.length() - 2);
            params.put(name.group(1), part.substring(0, headersEnd).contains("filename=")
                    ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String line) {
        System.out.println("[api-stand-in] " + line);
    }
}
