/*
 * Stand-in for the ad service that the SDK talks to. It is a plain test stand-in, not the
 * product's server: a small HTTP server (JDK com.sun.net.httpserver, plus gson) on 127.0.0.1 that
 * the SDK reaches through the JVM's http proxy settings, for tests and the example. It reads each
 * request as the SDK sends it (gzip body holding Base64 NO_WRAP of IV(12) + AES-GCM ciphertext +
 * 128-bit tag, with the test key of stubs/native) and answers from what it read:
 *   POST /api/open         config: its own URLs on http://standin.example, push settings, context,
 *                          a preload list (placement preload-native / 10, preload-inter / 20,
 *                          preload-reward / 50, preload-splash / 30)
 *   POST /api/ev           event upload;  POST /reward/callback  reward callback (both: {"code":0})
 *   POST /sdk/bid          a bid for the requested placement and ad_type above imp[0].bidfloor
 *   GET  /track/<kind>     tracking pings, answered 200 with an empty body (the SDK counts only 200)
 *   GET  /img/<name>.png   a solid-colour PNG made here;  /video/<name>.mp4  files/sample.mp4
 *   GET  /vast/inline.xml  the inline VAST that a wrapper points at;  /page/<name>  small pages
 *   GET  /land             redirects once (302) to /page/landing.html;  /play/  interactive page
 *   GET  /moved/<path>     302 to the root-relative /<path>; /moved/none has no Location and
 *                          /moved/loop redirects to itself
 * POST answers are encrypted when the request body was (the SDK decrypts every POST answer), else
 * plain. Everything received is kept decoded for tests (received()). The placement uid decides the
 * creative (see README.md): nofill, video, wrapper, nomedia, native, html, refresh, cap1,
 * brw, deeplink, expire; additions here: fill1 (placement fill cap), mraid and omid (HTML markers;
 * the mraid link calls mraid.open),
 * noatc (a splash that shows a close button instead of closing itself when its countdown ends),
 * sget (adconf sget 1) and nocompanion (a VAST without its companion end card),
 * exposure (exposure checks on: ef_check 1, ef_ratio 50, ef_time 1).
 */
package io.carty.bidad.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInAdServer {
    /** The fictional host of every URL this server hands out; the proxy settings bring it here. */
    public static final String BASE = "http://standin.example";
    private static final byte[] KEY = "carty-sdk-stand-in-test-key-0001".getBytes(StandardCharsets.US_ASCII);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request as received: body gunzipped and decrypted where the SDK encrypted it. */
    public static final class Request {
        public final String method, host, path, query, body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The first value of a query parameter, URL-decoded; null when absent. */
        public String param(String name) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Request> received = new CopyOnWriteArrayList<>();
    public final int port;

    private StandInAdServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-ad-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        port = http.getAddress().getPort();
    }

    /** Binds 127.0.0.1 on a free port and points the JVM's http proxy at it. */
    public static StandInAdServer start() {
        try {
            StandInAdServer server = new StandInAdServer();
            server.http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port));
            System.setProperty("http.nonProxyHosts", "");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    public List<Request> received() {
        return new ArrayList<>(received);
    }

    /** The requests whose path starts with the given prefix, in arrival order. */
    public List<Request> received(String pathPrefix) {
        List<Request> some = new ArrayList<>();
        for (Request r : received) {
            if (r.path.startsWith(pathPrefix)) {
                some.add(r);
            }
        }
        return some;
    }

    public void clear() {
        received.clear();
    }

    /**
     * A bid answer as an app's own server would hand it over for CTAdRequest's admString
     * (server-to-server): the same JSON as /sdk/bid, encrypted. sdkUid null leaves out "sdk".
     */
    public String admString(String placementId, int adType, String sdkUid) {
        return encrypt(GSON.toJson(bidAnswer("s2s", placementId, adType, 0f, sdkUid)));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String text = new String(gunzip(raw), StandardCharsets.UTF_8);
            String plain = decrypt(text);
            boolean encrypted = plain != null;
            Request req = new Request(ex.getRequestMethod(), host, path, uri.getRawQuery(), encrypted ? plain : text);
            if (path.startsWith("/play")) {
                // The interactive URL carries the encrypted buyer uid: kept decrypted as the body.
                String uid = decrypt(req.param("buyeruid"));
                req = new Request(req.method, host, path, req.query, uid == null ? "" : uid);
            }
            received.add(req);
            answer(ex, req, encrypted);
        } catch (Throwable t) {
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Request req, boolean encrypted) throws IOException {
        String path = req.path;
        String pid = req.param("pid") == null ? "" : req.param("pid");
        if (path.equals("/api/open")) {
            sendJson(ex, config(json(req.body)), encrypted);
        } else if (path.equals("/sdk/bid")) {
            JsonObject bid = json(req.body);
            JsonObject placement = obj(bid, "placement");
            JsonArray imp = bid.has("imp") && bid.get("imp").isJsonArray() ? bid.getAsJsonArray("imp") : new JsonArray();
            float floor = imp.size() > 0 && imp.get(0).isJsonObject() ? num(imp.get(0).getAsJsonObject(), "bidfloor") : 0f;
            sendJson(ex, bidAnswer(str(bid, "id"), str(placement, "placement_uid"), (int) num(placement, "ad_type"),
                    floor, str(obj(bid, "sdk"), "sdk_uid")), encrypted);
        } else if (path.equals("/api/ev") || path.equals("/reward/callback")) {
            sendJson(ex, map("code", 0), encrypted);
        } else if (path.startsWith("/track/")) {
            send(ex, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png(path.substring(5)));
        } else if (path.startsWith("/video/")) {
            send(ex, 200, "video/mp4", video());
        } else if (path.startsWith("/vast/")) {
            send(ex, 200, "application/xml", vast(pid, req.param("rid"), !lower(pid).contains("nomedia")).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/land")) {
            ex.getResponseHeaders().set("Location", BASE + "/page/landing.html?pid=" + enc(pid));
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("/moved/")) {
            String to = path.substring(6);
            if (!to.equals("/none")) ex.getResponseHeaders().set("Location", to.equals("/loop") ? path : to);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("/page/")) {
            String name = path.substring(6);
            String type = name.endsWith(".js") ? "application/javascript" : "text/html; charset=utf-8";
            String page = name.endsWith(".js") ? "/* stand-in verification script: does nothing */"
                    : page("Stand-in " + name.replace(".html", ""), "<p>A page of the stand-in ad server (" + esc(name) + ").</p>");
            send(ex, 200, type, page.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/play")) {
            send(ex, 200, "text/html; charset=utf-8", play(pid).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not a stand-in path".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> config(JsonObject open) {
        JsonObject sdk = obj(open, "sdk");
        return map("code", 0,
                "bid_api", BASE + "/sdk/bid",
                "event_api", BASE + "/api/ev",
                "reward_callback_api", BASE + "/reward/callback",
                "privacy_url", BASE + "/page/privacy.html",
                "interactive_url", BASE + "/play/?pid={placement_uid}&buyeruid={buyeruid}",
                "event_pushtime", 5,
                "event_pushlength", 100,
                "ue", false,
                "context", map("standin", "open", "app_uid", str(sdk, "app_uid"), "sdk_uid", str(sdk, "sdk_uid")),
                "preload", map("placements", Arrays.asList(
                        map("placement_uid", "preload-native", "ad_type", 10),
                        map("placement_uid", "preload-inter", "ad_type", 20),
                        map("placement_uid", "preload-reward", "ad_type", 50),
                        map("placement_uid", "preload-splash", "ad_type", 30))));
    }

    /** The bid answer (CTBidResponse) for one placement and ad type; the uid's words pick the creative. */
    private static Map<String, Object> bidAnswer(String rid, String pid, int adType, float floor, String sdkUid) {
        String p = lower(pid);
        String q = "pid=" + enc(pid) + "&rid=" + enc(rid);
        Map<String, Object> answer = map("code", 0, "timestamp", System.currentTimeMillis(),
                "context", map("standin", "bid", "placement_uid", pid, "ad_type", adType, "request_id", rid),
                "sdk", sdkUid == null ? null : map("sdk_uid", sdkUid));
        if (pid.isEmpty() || p.contains("nofill")) {
            answer.put("payload", map("id", rid, "nbr", 2));
            return answer;
        }
        boolean videoish = p.contains("video") || p.contains("wrapper") || p.contains("nomedia");
        boolean nativeKind = adType == 10 || adType == 40 && (p.contains("native") || videoish)
                || adType == 30 && (p.contains("native") || !p.contains("html") && !videoish);
        boolean vastKind = !nativeKind && (adType == 50 || videoish);
        String adm;
        if (nativeKind) {
            adm = nativeAdm(pid, rid, q, adType, videoish);
        } else if (vastKind) {
            adm = p.contains("wrapper") ? wrapper(pid, rid) : vast(pid, rid, !p.contains("nomedia"));
        } else {
            adm = html(pid, q, adType);
        }
        int mtype = nativeKind ? 4 : vastKind ? 2 : 1;
        boolean refresh = p.contains("refresh");
        Map<String, Object> adconf = map("ad_type", adType, "placement_uid", pid,
                "is_refresh", refresh ? 1 : 0, "refresh_interval", refresh ? 5 : 0,
                "dsp_ad_type", nativeKind ? 10 : 0, "rendering_type", nativeKind ? 2 : 0,
                "w", adType == 40 ? 320 : 0, "h", adType == 40 ? 50 : 0,
                "atc", adType == 30 && !p.contains("noatc") ? 1 : 0, "glc", 1, "skp", 1, "sdu", 5,
                "rewarded_name", adType == 50 ? "coins" : null, "rewarded_value", adType == 50 ? 10 : 0,
                "rewarded_callback_enable", adType == 50 ? 1 : 0,
                "atr_rate", 0, "ef_check", 0, "ef_ratio", 0, "ef_time", 0,
                "sld_clk", 0, "vid_mute", 1, "clk_res_mode", 1, "brw_mode", p.contains("brw") ? 1 : 0,
                "sget", p.contains("sget") ? 1 : 0);
        if (p.contains("cap1")) {
            adconf.putAll(map("imp_fcap_st", 1, "imp_fcap_cnt", 1, "imp_fcap_dly", 3600));
        }
        if (p.contains("fill1")) {
            adconf.putAll(map("pl_fill_st", 1, "pl_fill_cnt", 1, "pl_fill_dly", 3600));
        }
        if (p.contains("exposure")) {
            adconf.putAll(map("ef_check", 1, "ef_ratio", 50, "ef_time", 1));
        }
        answer.put("adconf", adconf);
        Map<String, Object> ext = map("nurl", new ArrayList<>(), "lurl", new ArrayList<>(), "burl", new ArrayList<>(),
                "impurl", new ArrayList<>(), "clkurl", Arrays.asList(BASE + "/track/click?" + q),
                "aboutAdvertiserLink", BASE + "/page/advertiser.html?" + q, "advertiserinfo", "Stand-in Advertiser Ltd.");
        if (p.contains("deeplink")) {
            ext.put("deeplink", "standin-app://open?" + q);
            ext.put("fallback", BASE + "/page/landing.html?" + q + "&from=fallback");
        }
        String kind = nativeKind ? "native" : vastKind ? "vast" : "html";
        Map<String, Object> bid = map("id", "bid-" + UUID.randomUUID(), "impid", "1",
                "price", Math.round((Math.max(floor, 0f) + 0.5f) * 100) / 100.0,
                "nurl", BASE + "/track/win?" + q + "&price=${AUCTION_MIN_TO_WIN}",
                "burl", BASE + "/track/imp?" + q,
                "lurl", BASE + "/track/loss?" + q + "&reason=${AUCTION_LOSS}&price=${AUCTION_MIN_TO_WIN}",
                "adm", adm, "adomain", Arrays.asList("standin.example"), "bundle", "com.example.advertiser",
                "iurl", vastKind ? BASE + "/img/icon.png" : null,
                "cid", "standin", "adid", "ad-" + kind, "crid", "crid-" + kind,
                "w", adconf.get("w"), "h", adconf.get("h"), "exp", p.contains("expire") ? 32 : 3600,
                "mtype", mtype, "ext", ext);
        answer.put("payload", map("id", rid, "bidid", "bidid-" + UUID.randomUUID(), "cur", "USD",
                "seatbid", Arrays.asList(map("seat", "standin", "bid", Arrays.asList(bid)))));
        return answer;
    }

    private static String nativeAdm(String pid, String rid, String q, int adType, boolean video) {
        List<Object> assets = new ArrayList<>(Arrays.asList(
                map("id", 100, "required", 1, "title", map("text", "Stand-in " + typeName(adType) + " ad")),
                map("id", 201, "img", map("type", 1, "url", BASE + "/img/icon.png", "w", 64, "h", 64)),
                map("id", 203, "img", map("type", 3, "url", BASE + "/img/main.png", "w", 600, "h", 314)),
                map("id", 202, "data", map("value", BASE + "/img/logo.png")),
                map("id", 401, "data", map("value", "Stand-in Advertiser")),
                map("id", 402, "data", map("type", 2, "value", "A plain placeholder ad from the stand-in ad server.")),
                map("id", 403, "data", map("value", "4.5")),
                map("id", 404, "data", map("value", "1200")),
                map("id", 412, "data", map("value", "Install"))));
        if (video) {
            String p = lower(pid);
            assets.add(map("id", 300, "video", map("vasttag", p.contains("wrapper") ? wrapper(pid, rid) : vast(pid, rid, !p.contains("nomedia")))));
        }
        return GSON.toJson(map("native", map("ver", "1.2", "assets", assets,
                "link", map("url", BASE + "/land?" + q, "clicktrackers", Arrays.asList(BASE + "/track/native/click?" + q)),
                "imptrackers", Arrays.asList(BASE + "/track/native/imp?" + q),
                "eventtrackers", Arrays.asList(
                        map("event", 1, "method", 1, "url", BASE + "/track/native/event?" + q),
                        map("event", 555, "method", 2, "url", BASE + "/page/verify.js",
                                "ext", map("vendorKey", "standin", "verification_parameters", "pid=" + pid))),
                "privacy", BASE + "/page/privacy.html")));
    }

    private static String html(String pid, String q, int adType) {
        String p = lower(pid);
        String head = (p.contains("mraid") ? "<script src=\"mraid.js\"></script>" : "")
                + (p.contains("omid") ? "<script id=\"omid-validation-verification-script\" src=\"" + BASE + "/page/verify.js\"></script>" : "");
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" + head
                + "<style>body{margin:0;background:#2E7D32;font:16px sans-serif}a{display:block;height:100vh;color:#fff;text-decoration:none;padding:8px}</style>"
                + "</head><body><a id=\"standin-ad\" href=\"" + BASE + "/land?" + q + "\""
                + (p.contains("mraid") ? " onclick=\"mraid.open(this.href);return false\"" : "") + "><b>Stand-in " + typeName(adType)
                + " ad</b><br>" + esc(pid) + "</a></body></html>";
    }

    /** An inline VAST 3.0 ad: 5 s linear (skippable at 3 s) with its tracking, and a companion end card. */
    private static String vast(String pid, String rid, boolean media) {
        String q = "pid=" + enc(pid) + "&rid=" + enc(rid);
        String t = BASE + "/track/vast/";
        StringBuilder events = new StringBuilder();
        for (String e : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "pause", "resume", "skip", "mute", "unmute", "close"}) {
            events.append("<Tracking event=\"").append(e).append("\">").append(cdata(t + e + "?" + q)).append("</Tracking>");
        }
        events.append("<Tracking event=\"progress\" offset=\"00:00:02\">")
                .append(cdata(t + "progress?" + q + "&playhead=[CONTENTPLAYHEAD]")).append("</Tracking>");
        String companion = !media || lower(pid).contains("nocompanion") ? "" : "<Creative id=\"standin-companion\"><CompanionAds><Companion width=\"320\" height=\"480\">"
                + "<StaticResource creativeType=\"image/png\">" + cdata(BASE + "/img/endcard.png") + "</StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\">" + cdata(t + "companion-view?" + q) + "</Tracking></TrackingEvents>"
                + "<CompanionClickThrough>" + cdata(BASE + "/land?" + q) + "</CompanionClickThrough>"
                + "<CompanionClickTracking>" + cdata(t + "companion-click?" + q) + "</CompanionClickTracking>"
                + "</Companion></CompanionAds></Creative>";
        String mediaFiles = !media ? "<MediaFiles></MediaFiles>" : "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" "
                + "width=\"160\" height=\"90\" bitrate=\"10\">" + cdata(BASE + "/video/sample.mp4?" + q) + "</MediaFile></MediaFiles>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"standin-" + esc(pid) + "\"><InLine>"
                + "<AdSystem>StandIn</AdSystem><AdTitle>Stand-in video</AdTitle>"
                + "<Impression>" + cdata(t + "impression?" + q + "&ts=[TIMESTAMP]") + "</Impression>"
                + "<Error>" + cdata(t + "error?" + q + "&code=[ERRORCODE]&asset=[ASSETURI]") + "</Error>"
                + "<Creatives><Creative id=\"standin-linear\"><Linear skipoffset=\"00:00:03\"><Duration>00:00:05</Duration>"
                + "<TrackingEvents>" + events + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + cdata(BASE + "/land?" + q) + "</ClickThrough>"
                + "<ClickTracking>" + cdata(t + "click?" + q) + "</ClickTracking></VideoClicks>"
                + mediaFiles + "</Linear></Creative>" + companion + "</Creatives></InLine></Ad></VAST>";
    }

    /** A VAST wrapper whose VASTAdTagURI is this server's /vast/inline.xml for the same placement. */
    private static String wrapper(String pid, String rid) {
        String q = "pid=" + enc(pid) + "&rid=" + enc(rid);
        String t = BASE + "/track/wrapper/";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"standin-wrapper\"><Wrapper>"
                + "<AdSystem>StandIn</AdSystem><VASTAdTagURI>" + cdata(BASE + "/vast/inline.xml?" + q) + "</VASTAdTagURI>"
                + "<Impression>" + cdata(t + "impression?" + q) + "</Impression>"
                + "<Error>" + cdata(t + "error?" + q + "&code=[ERRORCODE]") + "</Error>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">" + cdata(t + "start?" + q) + "</Tracking>"
                + "<Tracking event=\"complete\">" + cdata(t + "complete?" + q) + "</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
    }

    /** The interactive page. The SDK registers ui/JsBridge in its web view under the name "JsBridge". */
    private static String play(String pid) {
        return page("Stand-in play", "<p>Interactive stand-in page for " + esc(pid) + "</p>"
                + "<button id=\"open\" onclick=\"go('" + BASE + "/land?pid=" + enc(pid) + "')\">Open landing page</button> "
                + "<button id=\"market\" onclick=\"go('market://details?id=com.example.advertiser')\">Open store</button>"
                + "<script>function go(u){if(window.JsBridge){JsBridge.asyncInvoke('standin','open','cb'+Date.now(),"
                + "JSON.stringify({param:u}));}else{location.href=u;}}</script>");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + content + "</body></html>";
    }

    /** A solid-colour RGB PNG; the name picks colour and size (icon, logo, main, endcard, other). */
    static byte[] png(String name) throws IOException {
        String n = name.replace(".png", "");
        int w = n.equals("icon") ? 64 : n.equals("logo") ? 32 : n.equals("main") ? 600 : n.equals("endcard") ? 320 : 100;
        int h = n.equals("icon") ? 64 : n.equals("logo") ? 32 : n.equals("main") ? 314 : n.equals("endcard") ? 480 : 100;
        int rgb = n.equals("icon") ? 0x1565C0 : n.equals("logo") ? 0x616161 : n.equals("main") ? 0x2E7D32
                : n.equals("endcard") ? 0xEF6C00 : 0x6A1B9A;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** stubs/adserver/files/sample.mp4 (5 s, 160x90 H.264), looked up from the working directory upward. */
    private static byte[] video() throws IOException {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/adserver/files/sample.mp4");
            if (f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        }
        // Not found: an ftyp box alone, enough for a download (nothing can play it).
        return new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
    }

    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
            byte[] ct = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + ct.length);
            System.arraycopy(ct, 0, all, iv.length, ct.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of Base64(IV + AES-GCM ciphertext + tag) with the test key; null if it is not that. */
    public static String decrypt(String text) {
        try {
            byte[] all = Base64.getDecoder().decode(text.trim());
            if (all.length < 28) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, all, 0, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] gunzip(byte[] raw) {
        if (raw.length < 2 || (raw[0] & 0xFF) != 0x1F || (raw[1] & 0xFF) != 0x8B) {
            return raw;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            return in.readAllBytes();
        } catch (IOException e) {
            return raw;
        }
    }

    private static void sendJson(HttpExchange ex, Object answer, boolean encrypted) throws IOException {
        String json = GSON.toJson(answer);
        send(ex, 200, encrypted ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                (encrypted ? encrypt(json) : json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return m;
    }

    private static JsonObject json(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static float num(JsonObject o, String key) {
        try {
            return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsFloat() : 0f;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private static String typeName(int adType) {
        switch (adType) {
            case 10: return "native";
            case 20: return "interstitial";
            case 30: return "splash";
            case 40: return "banner";
            case 50: return "reward";
            default: return "type " + adType;
        }
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s + "]]>";
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Runs the stand-in alone and prints its port (a device or another JVM sets it as its http proxy). */
    public static void main(String[] args) throws InterruptedException {
        StandInAdServer server = start();
        System.out.println("stand-in ad server: http proxy 127.0.0.1:" + server.port);
        Thread.currentThread().join();
    }
}
