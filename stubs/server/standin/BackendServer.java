// Stand-in for the app's backend server (FastAdmin-style API), used by the start command and tests:
// HTTP on a loopback port, form/multipart parsing, the JSON envelope, uploaded files, drawn images,
// each user's invitation QR code, small HTML pages and the two WeChat OAuth calls. The state and the work live in BackendState.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool;
    private final BackendState state;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> wxTokens = new HashMap<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-standin"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)) {
            state = new BackendState(GSON.fromJson(in, BackendState.Seed.class), "http://" + host() + ":" + port());
        }
    }

    /** Binds 127.0.0.1 on a free port, loads the seed and serves on daemon threads. */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread t = new Thread(s.server::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public String host() { return server.getAddress().getAddress().getHostAddress(); }
    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://" + host() + ":" + port() + "/api/"; }
    public String smsCode(String mobile, String event) { synchronized (state) { return state.sent.get(mobile + "|" + event); } }
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new LinkedHashMap<>();
            List<BackendState.Part> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type != null && type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
            else if (type != null && type.contains("urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
            StringJoiner log = new StringJoiner("&");
            p.forEach((k, v) -> log.add(k + "=" + v));
            files.forEach(f -> log.add(f.name + "=" + f.filename));
            requests.add(ex.getRequestMethod() + " " + path + (log.length() > 0 ? "?" + log : ""));

            if (path.startsWith("/api/")) {
                String token = ex.getRequestHeaders().getFirst("token");
                BackendState.Req r = new BackendState.Req(p, files, token != null && !token.isEmpty() ? token : p.get("token"));
                Map<String, Object> out = new LinkedHashMap<>();
                try {
                    Object data = state.api(path.substring(5).toLowerCase(Locale.ROOT), r);
                    boolean ok = data instanceof BackendState.Ok;
                    out.put("code", 1);
                    out.put("msg", ok ? ((BackendState.Ok) data).msg : "请求成功");
                    out.put("time", "" + BackendState.now());
                    out.put("data", ok ? ((BackendState.Ok) data).data : data);
                } catch (BackendState.Refuse e) {
                    out.put("code", e.code);
                    out.put("msg", e.getMessage());
                    out.put("time", "" + BackendState.now());
                    out.put("data", null);
                }
                json(ex, out);
            } else if (path.equals("/sns/oauth2/access_token")) {
                // Any non-empty code is accepted, and appid, secret and grant_type are ignored,
                // unlike WeChat's endpoint, which checks them and takes each code only once. The
                // openid is built from the code, so the same code always gives the same user.
                String code = p.getOrDefault("code", "");
                if (code.isEmpty()) { json(ex, Map.of("errcode", 40029, "errmsg", "invalid code")); return; }
                String openid = "openid_" + code.replaceAll("[^A-Za-z0-9_-]", "_"), token = UUID.randomUUID().toString().replace("-", "");
                synchronized (wxTokens) { wxTokens.put(token, openid); }
                json(ex, Map.of("access_token", token, "expires_in", 7200, "refresh_token", token + "r", "openid", openid, "scope", "snsapi_userinfo"));
            } else if (path.equals("/sns/userinfo")) {
                String openid = p.getOrDefault("openid", "");
                boolean ok;
                // The token is checked only against the openid it was issued for, and it never
                // expires here, though expires_in says 7200. WeChat's userinfo answer also carries
                // fields such as province, city, country and privilege, which this answer leaves
                // out.
                synchronized (wxTokens) { ok = openid.equals(wxTokens.get(p.get("access_token"))); }
                if (!ok) { json(ex, Map.of("errcode", 40001, "errmsg", "invalid credential, access_token is invalid")); return; }
                String tail = openid.substring(Math.max(0, openid.length() - 4));
                json(ex, Map.of("openid", openid, "nickname", "微信用户" + tail, "sex", 0,
                        "headimgurl", state.url(String.format("/img/132x132/%06x.png", openid.hashCode() & 0xffffff))));
            } else if (path.startsWith("/uploads/")) {
                BackendState.Upload u;
                synchronized (state) { u = state.uploads.get(path); }
                if (u == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, u.type == null ? "application/octet-stream" : u.type, u.data);
            } else if (path.startsWith("/img/")) {
                Matcher m = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png").matcher(path);
                if (!m.matches()) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
                BufferedImage im = new BufferedImage(Math.max(1, Integer.parseInt(m.group(1))), Math.max(1, Integer.parseInt(m.group(2))), BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = im.createGraphics();
                g.setColor(new Color(Integer.parseInt(m.group(3), 16)));
                g.fillRect(0, 0, im.getWidth(), im.getHeight());
                g.dispose();
                png(ex, im);
            } else if (path.startsWith("/qrcode/")) {
                String share;
                synchronized (state) {
                    share = state.db.users.stream().filter(u -> path.equals("/qrcode/" + u.invitecode + ".png")).map(state::share).findFirst().orElse(null);
                }
                if (share == null) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
                BitMatrix bits = new QRCodeWriter().encode(share, BarcodeFormat.QR_CODE, 240, 240);
                BufferedImage im = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < im.getWidth(); x++)
                    for (int y = 0; y < im.getHeight(); y++) im.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
                png(ex, im);
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6), html = name.equals("share")
                        ? "<h3>邀请好友</h3><p>邀请码：" + p.getOrDefault("invitecode", "").replaceAll("[^A-Za-z0-9]", "") + "</p>"
                        : state.db.config.get(name);
                if (html == null || !name.matches("agreement|statement|aboutus|share")) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void png(HttpExchange ex, BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private static void form(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> p, List<BackendState.Part> files) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(b, mark, 0); pos >= 0; ) {
            int start = pos + mark.length + 2, next = indexOf(b, mark, start), headEnd = indexOf(b, gap, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] body = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (filename != null) files.add(new BackendState.Part(name, filename, ct.find() ? ct.group(1).trim() : null, body));
            else if (name != null) p.put(name, new String(body, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }
}
