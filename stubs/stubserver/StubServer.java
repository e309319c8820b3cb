/*
 * Stand-in for the app's own server (app-server.example, service.example, api.example, app.example,
 * media-portal.example, play.media-app.example, media-app.example, lessons.example, media.example,
 * tracer-host.example:5080), Naver's profile API (openapi.naver.com) and the video pages of stream
 * links. One small server on this machine: HTTP on 80 and 5080, HTTPS on 443 with its own
 * certificate. stubs/stubserver/hosts points those hosts here (-Djdk.net.hosts.file) and the trust
 * store built by build/certs.sh holds the certificate (see pom.xml's surefire settings).
 * It answers with JSON built from the request and a little state kept in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** one request as received: path, and the fields of its authinfo and form (decoded) */
    public static class Req {
        public String method, path, query;
        public Map<String, String> auth = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public Map<String, byte[]> files = new HashMap<>();
    }

    public static final List<Req> sRequests = Collections.synchronizedList(new ArrayList<>());
    /** registered users: user_id -> registration fields */
    public static final Map<String, Map<String, String>> sUsers = new ConcurrentHashMap<>();
    /** cash per user (or device when not logged in) */
    public static final Map<String, Integer> sCash = new ConcurrentHashMap<>();
    /** uploaded media by signed-URL key, and the posts sent */
    public static final Map<String, byte[]> sMedia = new ConcurrentHashMap<>();
    public static final List<Map<String, String>> sPosts = Collections.synchronizedList(new ArrayList<>());

    static final Gson gson = new Gson();
    static boolean sStarted = false;

    public static synchronized void start() throws Exception {
        if (sStarted || System.getProperty("stubserver.started") != null)
            return;
        for (int port : new int[]{80, 5080}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/", StubServer::handle);
            s.start();
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stubserver/server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer hs = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
        hs.createContext("/", StubServer::handle);
        hs.start();
        sStarted = true;
        System.setProperty("stubserver.started", "1");
    }

    /** the authinfo encoding of BKTools.makeAuthString / makeAuthResult: URL-safe Base64 of the UTF-8 text, unpadded */
    public static String decode(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s.trim().replace('+', '-').replace('/', '_').replace("=", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static String encode(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        else if (!"PUT".equals(r.method))
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        if (r.query != null)
            parseForm(r.query, r.form);
        if (r.form.containsKey("authinfo")) {
            try {
                Map<String, Object> m = gson.fromJson(decode(r.form.get("authinfo")), new TypeToken<Map<String, Object>>(){}.getType());
                for (Map.Entry<String, Object> e : m.entrySet())
                    r.auth.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : gson.toJson(e.getValue()));
            } catch (RuntimeException e) {
                // not JSON: kept in form only
            }
        }
        if ("PUT".equals(r.method))
            r.files.put("body", body);
        sRequests.add(r);

        String host = ex.getRequestHeaders().getFirst("Host");
        String p = r.path;
        String user = r.auth.getOrDefault("user_id", "");
        String who = user.isEmpty() ? r.auth.getOrDefault("device_id", "") : user;
        Map<String, Object> o = new LinkedHashMap<>();
        if (p.endsWith("/get_device_info3.php")) {
            reply(ex, 200, "text/plain", encode(gson.toJson(deviceInfo())));
        } else if (p.endsWith("/users/login.php")) {
            if (r.auth.containsKey("name") || r.auth.containsKey("agreeterm"))
                sUsers.put(user, new HashMap<>(r.auth));
            o.put("ret", sUsers.containsKey(user) ? 0 : -20);
            o.put("cash", sCash.getOrDefault(who, 0));
            reply(ex, 200, "text/plain", encode(gson.toJson(o)));
        } else if (p.endsWith("/users/user_cash_info.php")) {
            reply(ex, 200, "text/plain", encode(gson.toJson(productInfo(who))));
        } else if (p.endsWith("/users/user_cash_update.php")) {
            // a purchase or a reward adds cash; buying content spends it, never below zero
            int cash = Integer.parseInt(r.auth.getOrDefault("cash", "0"));
            boolean spend = "buycontent".equals(r.auth.get("product"));
            o.put("ret", charge(who, spend ? cash : -cash) ? 0 : -1);
            o.put("cash", sCash.getOrDefault(who, 0));
            reply(ex, 200, "text/plain", encode(gson.toJson(o)));
        } else if (p.endsWith("/lesson_request.php")) {
            // the pro's lesson costs its price in cash; too little cash is refused
            int price = 0;
            for (Map<String, Object> l : list(productInfo(who), "cashlessonproduct"))
                if (String.valueOf(l.get("userid")).equals(r.auth.get("pro_user_id")) && String.valueOf(l.get("type")).equals(r.auth.get("type")))
                    price = (Integer) l.get("price");
            boolean paid = charge(who, price);
            o.put("return", paid ? "0" : "-1");
            o.put("retDesc", paid ? "ok" : "not enough cash");
            reply(ex, 200, "application/json", gson.toJson(o));
        } else if (p.endsWith("/aws/get_signed_url.php")) {
            Map<String, Object> info = new LinkedHashMap<>();
            List<?> ids = r.auth.containsKey("file_ids") ? gson.fromJson(r.auth.get("file_ids"), List.class) : new ArrayList<>();
            for (Object id : ids) {
                Map<String, String> f = new HashMap<>();
                f.put("media_id", "m_" + id);
                f.put("presigned_url", "https://media.example/upload/" + id);
                info.put(String.valueOf(id), f);
            }
            o.put("url_info", info);
            reply(ex, 200, "application/json", gson.toJson(o));
        } else if (p.startsWith("/upload/") && "PUT".equals(r.method)) {
            sMedia.put(p.substring(8), body);
            reply(ex, 200, "text/plain", "");
        } else if (p.endsWith("/community/post_content.php")) {
            sPosts.add(new HashMap<>(r.auth));
            o.put("ret", 0);
            reply(ex, 200, "text/plain", encode(gson.toJson(o)));
        } else if (p.endsWith("/ghost_upload.php")) {
            // the ghost made from the uploaded image: the image itself, or a plain PNG without one;
            // a product paid with cash costs its price, refused when there is too little
            if (!charge(who, ghostPrice(who, r.auth))) {
                o.put("return", -1);
                o.put("retDesc", "not enough cash");
                reply(ex, 200, "text/plain", encode(gson.toJson(o)));
                return;
            }
            String name = "ghost" + sRequests.size() + ".png";
            sMedia.put(name, r.files.containsKey("image") ? r.files.get("image") : png(64, 64, 0));
            o.put("return", 0);
            o.put("retDesc", "");
            o.put("image_url", "https://media.example/ghost/" + name);
            reply(ex, 200, "text/plain", encode(gson.toJson(o)));
        } else if (p.endsWith(".png") || p.endsWith(".gif")) {
            byte[] img = sMedia.getOrDefault(p.substring(p.lastIndexOf('/') + 1), png(64, 64, p.length()));
            reply(ex, 200, "image/png", img);
        } else if (p.startsWith("/files/")) {
            // files to download: a few bytes named after the request
            reply(ex, 200, "video/mp4", ("stub file " + p).getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/v1/nid/me")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Map<String, Object> resp = new HashMap<>();
            // The id is built from the bearer token, so each new token looks like a new account,
            // and the response holds only that id; Naver's profile API instead gives an id tied to
            // the account that stays the same across tokens, along with the profile fields the
            // user agreed to share.
            resp.put("id", auth == null ? "" : "naver_" + auth.replace("Bearer ", "").trim());
            o.put("resultcode", auth == null ? "024" : "00");
            o.put("message", auth == null ? "Authentication failed" : "success");
            o.put("response", resp);
            reply(ex, 200, "application/json", gson.toJson(o));
        } else if (p.startsWith("/watch")) {
            // a video page for a stream link
            String id = r.form.getOrDefault("v", "video");
            reply(ex, 200, "text/html", "<html><head><meta property=\"og:title\" content=\"Swing " + id + "\">"
                    + "<meta property=\"og:image\" content=\"https://media.example/thumb/" + id + ".png\">"
                    + "<meta property=\"og:video\" content=\"https://media.example/files/" + id + ".mp4\">"
                    + "</head><body></body></html>");
        } else {
            // plain pages: my page, notices, community, downloads, policies
            reply(ex, 200, "text/html", "<html><body><h1>" + host + p + "</h1></body></html>");
        }
    }

    /** spends cash (a negative amount adds it); false, spending nothing, when there is too little */
    static boolean charge(String who, int cash) {
        synchronized (sCash) {
            int have = sCash.getOrDefault(who, 0);
            if (cash > have)
                return false;
            sCash.put(who, have - cash);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> info, String name) {
        return (List<Map<String, Object>>) info.get(name);
    }

    /** a ghost job's cash price, looked up as the app does: product2 first, then the rewarded or coupon products cost nothing */
    static int ghostPrice(String who, Map<String, String> a) {
        Map<String, Object> info = productInfo(who);
        for (String name : new String[]{"product2", "sproduct", "sproduct2"})
            for (Map<String, Object> g : list(info, name))
                if (String.valueOf(g.get("req_format")).equals(a.get("req_format")) && String.valueOf(g.get("req_type")).equals(a.get("req_type"))
                        && String.valueOf(g.get("req_quality")).equals(a.get("req_quality")))
                    return (Integer) g.get("couponcount") > 0 || (!name.equals("product2") && (Integer) g.get("auto_ghost_reward") > 0) ? 0 : (Integer) g.get("cash");
        return 0;
    }

    static Map<String, Object> deviceInfo() {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("download_url", "https://app-server.example/player/download.html");
        o.put("community_url", "https://app.example/player/community");
        o.put("mypage_url", "https://service.example/player/users/my_page.php");
        o.put("ghost_upload_url", "https://app-server.example/player/ghost_upload.php");
        o.put("uses_errorlogurl", "https://app-server.example/player/errorlog.php");
        o.put("download_waittime", 0);
        o.put("ghost_download_waittime", 0);
        o.put("streamreward_freetime", 3);
        o.put("new_posts", sPosts.size());
        o.put("uses_video_banner", 1);
        o.put("uses_eventitem", "1");
        o.put("eventitem_main_title", "Event");
        o.put("eventitem_sub_title", "This week's event");
        o.put("eventitem_thumb", "https://media.example/event.png");
        o.put("eventitem_url", "https://app-server.example/player/event.html");
        o.put("uses_eventlink", 1);
        o.put("eventlink_id", "1");
        o.put("eventlink_url", "https://app-server.example/player/notice.html");
        o.put("eventlink_link", "https://app-server.example/player/event.html");
        // no feature was bought: every expiry date is empty
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"no_banner_ad", "protractor", "text_effect", "no_watermark", "unlimited_rectime",
                "fhd_record", "swing_trace", "no_fileinfo_ad", "no_reward_ad", "download", "ghost_download"})
            f.put(k, "");
        o.put("feature_info", f);
        List<Map<String, String>> menu = new ArrayList<>();
        Map<String, String> m = new HashMap<>();
        m.put("title", "Guide");
        m.put("link", "https://app-server.example/player/guide.html");
        menu.add(m);
        o.put("mExtMenu", menu);
        return o;
    }

    static Map<String, Object> productInfo(String who) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ret", 0);
        o.put("cash", sCash.getOrDefault(who, 0));
        o.put("chargecash_url", "https://app-server.example/player/chargecash.html");
        List<Map<String, Object>> cp = new ArrayList<>();
        int[] cash = {10, 30, 60, 130};
        for (int i = 0; i < 4; i++) {
            Map<String, Object> c = new HashMap<>();
            c.put("name", "buypoint" + (i + 1));
            c.put("cash", cash[i]);
            cp.add(c);
        }
        o.put("cashproduct", cp);
        List<Map<String, Object>> lp = new ArrayList<>();
        Map<String, Object> l = new HashMap<>();
        l.put("name", "lesson");
        l.put("price", 5);
        l.put("userid", "pro1");
        l.put("type", 1);
        l.put("available", 1);
        lp.add(l);
        o.put("cashlessonproduct", lp);
        // ghost making products (format, type, quality) with their cash price
        List<Map<String, Object>> gp = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> g = new HashMap<>();
            g.put("id", i);
            g.put("req_format", i == 2 ? 1 : 0);
            g.put("req_type", i);
            g.put("req_quality", 1);
            g.put("cash", 2 + i);
            g.put("couponcount", 0);
            g.put("auto_ghost_reward", 1);
            g.put("auto_ghost_no_ad_no_cash", 0);
            g.put("available", 1);
            g.put("thumb_url", "https://media.example/ghost/thumb" + i + ".png");
            gp.add(g);
        }
        o.put("product2", gp);
        // the head tracer (format 1, type 13), paid with cash
        List<Map<String, Object>> sp = new ArrayList<>(gp);
        Map<String, Object> h = new HashMap<>();
        h.put("id", 13);
        h.put("req_format", 1);
        h.put("req_type", 13);
        h.put("req_quality", 1);
        h.put("cash", 5);
        h.put("couponcount", 0);
        h.put("auto_ghost_reward", 0);
        h.put("auto_ghost_no_ad_no_cash", 0);
        h.put("available", 1);
        h.put("thumb_url", "https://media.example/ghost/thumb13.png");
        sp.add(h);
        o.put("sproduct", sp);
        // ghost from the current frame (format 0, type 14): quality 0 for cash, quality 1 for a rewarded ad
        List<Map<String, Object>> sp2 = new ArrayList<>(gp);
        for (int q = 0; q < 2; q++) {
            Map<String, Object> g = new HashMap<>();
            g.put("id", 14 + q);
            g.put("req_format", 0);
            g.put("req_type", 14);
            g.put("req_quality", q);
            g.put("cash", 3);
            g.put("couponcount", 0);
            g.put("auto_ghost_reward", q);
            g.put("auto_ghost_no_ad_no_cash", 0);
            g.put("available", 1);
            sp2.add(g);
        }
        o.put("sproduct2", sp2);
        return o;
    }

    static void parseForm(String s, Map<String, String> out) {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                out.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0)
                continue;
            String head = part.substring(0, h);
            int n = head.indexOf("name=\"");
            if (n < 0)
                continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            String data = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            if (head.contains("filename="))
                r.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            else
                r.form.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        in.transferTo(o);
        return o.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String type, String s) throws IOException {
        reply(ex, code, type, s.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** a solid grey PNG, its shade taken from seed */
    static byte[] png(int w, int h, long seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w * 4; x++)
                    raw.write(x % 4 == 3 ? 255 : (int) (64 + seed % 128));
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[raw.size() + 64];
            byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(o, "IHDR", ihdr.array());
            chunk(o, "IDAT", idat);
            chunk(o, "IEND", new byte[0]);
            return o.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        o.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(data);
        o.write(java.nio.ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
    }
}
