/*
 * Stand-in for the operator's OTT middleware, which cannot be had here: one HTTPS server on
 * localhost:443 that plays the REST backend of the app's library (Backend), the stream and image
 * servers behind the addresses it hands out (Media), the web portal's shop page, and a DRM
 * registration server that always refuses.
 *
 * Tests use it in-process: StubServer.start() (idempotent), reset(), stop(), and the test-only
 * switches below. It also runs alone:
 *   java -Dstub.keystore=target/stub-server.p12 -cp target/test-classes stubs.server.StubServer
 * System properties: stub.keystore (default target/stub-server.p12, PKCS12, alias localhost),
 * stub.keystore.password (default changeit), stub.seed (default stubs/server/seed.jsonc),
 * stub.session.seconds (session lifetime, default 86400).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final int PORT = 443;
    private static final Pattern SEGMENT = Pattern.compile("/hls/(live/\\d+|trailer/\\d+|p/[0-9a-f]+)/seg(\\d+)_([1-4])\\.ts");
    private static final Pattern PLAYLIST = Pattern.compile("/hls/(live|trailer|p)/([0-9a-f]+)/(index|cast|video)\\.m3u8");
    private static final Pattern IMAGE = Pattern.compile("/img/[\\w/.]+?(?:-([0-9A-Fa-f]{6}))?_(\\d+)x(\\d+)\\.png");

    private static StubServer running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Map<String, Object> seed;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> failures = Collections.synchronizedSet(new HashSet<>());
    private volatile Backend backend;

    private StubServer() throws Exception {
        seed = readSeed();
        backend = new Backend(seed, defaultSessionSeconds());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server on 127.0.0.1:443, or returns the one already running in this JVM. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return running;
    }

    /** Stops the server; a later start() makes a fresh one from the seed. */
    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Back to the seed state: accounts, devices, sessions, recordings, rentals and the rest,
     * purchases unpaid, the session lifetime from stub.session.seconds, no pending failures and
     * an empty request log.
     */
    public void reset() {
        backend = new Backend(seed, defaultSessionSeconds());
        failures.clear();
        requests.clear();
        queries.clear();
    }

    /** Test code only: lets vods/purchase succeed (default false, also after reset()). */
    public void setPurchasesPaid(boolean paid) {
        backend.purchasesPaid = paid;
    }

    /** Test code only: every EPG programme is PIN-protected (default false, also after reset()). */
    public void setProgrammesPinProtected(boolean protect) {
        backend.programmesPinProtected = protect;
    }

    /** Session lifetime in seconds, counted from login; 0 expires every session at once. */
    public void setSessionSeconds(long seconds) {
        backend.sessionSeconds = seconds;
    }

    /**
     * The next request to path (e.g. "/channels/getChannelData") fails: REST calls answer HTTP 200
     * with {"code":500,"customer_error":...}, other paths HTTP 500.
     */
    public void failNext(String path) {
        failures.add(path.startsWith("/") ? path : "/" + path);
    }

    /** Paths of the requests served since start or reset, in order (no query strings). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The same requests, each as its path, "?" and raw query string ("null" where it had none). */
    public List<String> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in OTT server: https://localhost/ (127.0.0.1:" + PORT + ")");
    }

    private static long defaultSessionSeconds() {
        return Long.getLong("stub.session.seconds", 86400L);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readSeed() throws IOException {
        File file = new File(System.getProperty("stub.seed", "stubs/server/seed.jsonc"));
        if (!file.isFile() && System.getProperty("stub.seed") == null) {
            try {
                // target/test-classes -> the project directory
                File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                file = new File(classes.getParentFile().getParentFile(), "stubs/server/seed.jsonc");
            } catch (Exception ignored) {
                // keep the first path, whose absence is reported below
            }
        }
        return (Map<String, Object>) Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            requests.add(path);
            queries.add(path + "?" + ex.getRequestURI().getRawQuery());
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "https://" + (host == null ? "localhost" : host);
            boolean rest = path.matches("/(customers|data|vods|channels|recordings)/\\w+");
            if (failures.remove(path)) {
                if (rest) {
                    send(ex, 200, "application/json; charset=utf-8",
                            Json.write(Json.obj("code", 500, "customer_error", "The service failed (stand-in failure for " + path + ").")));
                } else {
                    send(ex, 500, "text/plain", "stand-in failure");
                }
                return;
            }
            Backend b = backend;
            String body = rest ? b.handle(path, params, base) : null;
            if (body != null) {
                send(ex, 200, "application/json; charset=utf-8", body);
            } else if (path.startsWith("/hls/")) {
                media(ex, b, path);
            } else if (path.startsWith("/img/")) {
                Matcher m = IMAGE.matcher(path);
                if (m.matches()) {
                    int rgb = m.group(1) != null ? Integer.parseInt(m.group(1), 16) : path.hashCode() & 0xFFFFFF;
                    send(ex, 200, "image/png", Media.png(Math.min(1024, Integer.parseInt(m.group(2))),
                            Math.min(1024, Integer.parseInt(m.group(3))), rgb));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } else if (path.startsWith("/drm/")) {
                // Stands for the licence server: device registration and rights requests are refused.
                send(ex, 403, "text/plain", "refused: this stand-in grants no device registration and no rights");
            } else if (path.startsWith("/customer/")) {
                portal(ex, b, path, params);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "stand-in error: " + e);
        }
    }

    private void media(HttpExchange ex, Backend b, String path) throws IOException {
        Matcher segment = SEGMENT.matcher(path);
        Matcher playlist = PLAYLIST.matcher(path);
        String text = null;
        if (segment.matches()) {
            String[] owner = segment.group(1).split("/");
            if (exists(b, owner[0], owner[1])) {
                send(ex, 200, "video/mp2t", Media.tsSegment(Long.parseLong(segment.group(2)), Integer.parseInt(segment.group(3))));
                return;
            }
        } else if (playlist.matches() && exists(b, playlist.group(1), playlist.group(2))) {
            switch (playlist.group(1)) {
                case "live":
                    text = playlist.group(3).equals("index") ? Media.liveMultivariant() : Media.livePlaylist(Backend.now());
                    break;
                case "trailer":
                    text = Media.fixedPlaylist(60, 60);
                    break;
                default:
                    long[] pl = b.playout(playlist.group(2));
                    text = Media.fixedPlaylist(pl[0], pl[1]);
            }
        }
        if (text != null) {
            send(ex, 200, "application/vnd.apple.mpegurl", text);
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private static boolean exists(Backend b, String kind, String id) {
        switch (kind) {
            case "live": return id.matches("\\d{1,9}") && b.liveChannel(Integer.parseInt(id));
            case "trailer": return id.matches("\\d{1,9}") && b.trailer(Integer.parseInt(id));
            default: return b.playout(id) != null;
        }
    }

    /** The web portal: the shop page a signed-in device opens, and a plain page for other paths. */
    private void portal(HttpExchange ex, Backend b, String path, Map<String, String> params) throws IOException {
        String body;
        if (path.equals("/customer/loginFromDevice")) {
            String account = b.accountOf(params.get("token"), params.get("device_uuid"));
            body = "<h1>Shop</h1>" + (account == null ? "<p>You are not signed in.</p>"
                    : "<p>Signed in as <span id=\"account\">" + html(account) + "</span></p>")
                    + "<p>Page: " + html(params.getOrDefault("goto", "")) + "</p>";
        } else {
            body = "<h1>Account portal</h1><p>" + html(path) + "</p>";
        }
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>TV service</title></head><body>"
                + body + "</body></html>");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
