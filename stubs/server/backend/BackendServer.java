// Stand-in for the app's own API server (https://api.sample-host.example), which can't be had: HTTPS API on 127.0.0.1:443, stored COS files over HTTP on 127.0.0.1:80.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final Pattern ARTICLE = Pattern.compile("/seed/article-(\\d+)\\.html");
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Api api;
    private final File cosDir;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final HttpsServer https;
    private final HttpServer http;

    private BackendServer() throws Exception {
        api = new Api(loadSeed());
        cosDir = new File(System.getProperty("cos.dir", new File(System.getProperty("java.io.tmpdir"), "cos").getPath())).getCanonicalFile();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        try {
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (Exception e) {
            https.stop(0);
            throw e;
        }
        https.createContext("/", this::api);
        http.createContext("/", this::files);
        https.setExecutor(pool);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    /** Starts the stand-in with an empty store; throws if the ports are taken or the key store is missing. */
    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code that sendPhoneCode made for this phone (null if none). */
    public String lastSmsCode(String phone) {
        return api.lastSmsCode(phone);
    }

    /** A snapshot of the stored rows of an entity (user, unit, org, post, order, pay, rel, message, ...). */
    public List<Map<String, Object>> rows(String entity) {
        return api.rows(entity);
    }

    /** What /User/testPaySucc does: marks paid the payment with this pay number, order_no, live id or post id. */
    public boolean markPaid(String orderNoOrId) {
        return api.markPaid(orderNoOrId);
    }

    /** Test hook: stores an unread system message for the user, as the operators' back office would. */
    public void addSystemMessage(String uid, String title, String content) {
        api.addSystemMessage(uid, title, content);
    }

    /** What the operator's admin console does: marks a post recommended (is_recommend 1). Only tests call it. */
    public boolean recommend(String postId) {
        return api.recommend(postId);
    }

    /** What the back-office does to approve a unit's certification (no app screen does it): the unit gets auth "1". */
    public boolean approveUnitAuth(String unitId) {
        return api.approveUnitAuth(unitId);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[backend] listening on https://127.0.0.1:443 (API) and http://127.0.0.1:80 (files in " + s.cosDir + ")");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadSeed() throws IOException {
        File f = new File("stubs/server/seed.json");
        InputStream in = f.isFile() ? new FileInputStream(f) : BackendServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new FileNotFoundException("stubs/server/seed.json (or classpath /seed.json)");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Map.class);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/test-tls.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (!k.isEmpty()) {
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private void api(HttpExchange ex) throws IOException {
        try {
            Map<String, String> form = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type == null || !type.startsWith("multipart/")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            String path = ex.getRequestURI().getPath();
            Map<String, Object> reply = api.handle(path, form);
            System.out.println("[backend] " + path + " -> " + reply.get("code") + ("200".equals(reply.get("code")) ? "" : " " + reply.get("msg")));
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The files the COS stand-in stored (URL path = path under cos.dir), plus generated seed images and article pages. */
    private void files(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            File f = new File(cosDir, path).getCanonicalFile();
            if (f.isFile() && f.getPath().startsWith(cosDir.getPath() + File.separator)) {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
                return;
            }
            Matcher m = ARTICLE.matcher(path);
            Map<String, Object> a = m.matches() ? api.article(m.group(1)) : null;
            if (a != null) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.get("name") + "</title></head><body><h1>"
                        + a.get("name") + "</h1><p>" + a.get("content") + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/seed/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", placeholder(path));
            } else if (path.startsWith("/seed/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", "stand-in apk".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A plain coloured square standing in for a seed image (start-up ad, banners, bank logos). */
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
