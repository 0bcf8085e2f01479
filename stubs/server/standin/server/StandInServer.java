package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small working stand-in for the app's backend. Serves the API under /rest/, uploaded files under
 * /files/, generated images under /img/, the update package under /download/ and web pages under
 * /pages/. Each instance has its own store, seeded from /standin/server/seed.json.
 */
public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final int port;
    private final boolean quiet = Boolean.getBoolean("standin.quiet");
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private byte[] apk;

    private StandInServer(int requestedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        port = http.getAddress().getPort();
        store = new Store("http://127.0.0.1:" + port, readSeed());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        StandInServer s = start(port);
        System.out.println("Stand-in server running at " + s.baseUrl());
    }

    public int port() {
        return port;
    }

    /** The base URL the app uses, ending in /rest/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/rest/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ test hooks

    /** The SMS code last issued to this mobile by user/getMobileCode, or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCode(mobile);
        }
    }

    /** Logs a seed user in without the SMS step and returns the new token (for the token header). */
    public String loginToken(String mobile) {
        synchronized (store) {
            return store.issueToken(store.needUser(mobile));
        }
    }

    /** Sets a user's birthday ("yyyy-MM-dd"). */
    public void setBirthday(String mobile, String yyyyMMdd) {
        synchronized (store) {
            store.needUser(mobile).birthday = yyyyMMdd;
        }
    }

    /** Sets a user's birthday to today's date, twenty-five years ago. */
    public void setBirthdayToday(String mobile) {
        setBirthday(mobile, LocalDate.now().minusYears(25).format(Store.DAY));
    }

    /** The live page URL (with "{0}" for the token); "" makes the app show "not started". */
    public void setLiveUrl(String url) {
        synchronized (store) {
            store.settings.liveUrl = url == null ? "" : url;
        }
    }

    /** The survey page URL (with "{0}" for the token); "" makes the app show "not started". */
    public void setSurveyUrl(String url) {
        synchronized (store) {
            store.settings.surveyUrl = url == null ? "" : url;
        }
    }

    /** Sets the walking flag (appsFlg) and the confirmation flag (confirmFlg) of a user; null keeps one. */
    public void setUserFlags(String mobile, String appsFlg, String confirmFlg) {
        synchronized (store) {
            Store.User u = store.needUser(mobile);
            if (appsFlg != null) u.appsFlg = appsFlg;
            if (confirmFlg != null) u.confirmFlg = confirmFlg;
        }
    }

    /** Sets today's step count of a user. */
    public void setTodaySteps(String mobile, int steps) {
        synchronized (store) {
            store.setTodaySteps(store.needUser(mobile), steps);
        }
    }

    /** A user's current points balance. */
    public int points(String mobile) {
        synchronized (store) {
            return store.balance(store.needUser(mobile));
        }
    }

    // ------------------------------------------------------------------ HTTP

    private static String readSeed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server/seed.json")) {
            if (in == null) throw new IOException("seed.json not found on the classpath at /standin/server/seed.json");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath();
        String path = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/rest/")) {
                api(ex, path.substring("/rest/".length()));
            } else if (path.startsWith("/files/")) {
                Store.StoredFile f;
                synchronized (store) {
                    f = store.files.get(path.substring("/files/".length()));
                }
                if (f == null) notFound(ex);
                else Http.send(ex, 200, f.contentType, f.data);
            } else if (path.startsWith("/img/")) {
                Http.send(ex, 200, "image/png", images.computeIfAbsent(path.substring(5), StandInServer::image));
            } else if (path.startsWith("/download/")) {
                if (!path.substring("/download/".length()).equals(store.version.apk)) notFound(ex);
                else Http.send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.startsWith("/pages/")) {
                String[] parts = path.substring("/pages/".length()).split("/", 2);
                Map<String, String> q = new HashMap<>();
                Http.parseUrlEncoded(ex.getRequestURI().getRawQuery(), q);
                String html;
                synchronized (store) {
                    html = store.page(parts[0], parts.length > 1 ? parts[1] : "", q);
                }
                if (html == null) notFound(ex);
                else Http.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(ex, 200, "text/plain; charset=UTF-8",
                        ("Stand-in server. API base: " + baseUrl() + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Store.Res res;
        try {
            Http.Req r = Http.parse(ex, path);
            synchronized (store) {
                res = store.handle(r);
            }
        } catch (Store.Fail f) {
            res = new Store.Res(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new Store.Res(500, "服务器内部错误", null);
        }
        JsonObject env = new JsonObject();
        env.addProperty("code", res.code);
        env.addProperty("message", res.message);
        // No data means no "data" key: the app reads a 210 answer whole, and Gson refuses null for a JsonObject.
        if (res.data != null) env.add("data", Store.GSON.toJsonTree(res.data));
        String body = Store.GSON.toJson(env);
        if (!quiet) System.out.println(ex.getRequestMethod() + " /rest/" + path + " -> " + res.code + " " + res.message);
        Http.send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        Http.send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    /** A small PNG whose colour follows its name, so every image URL of the seed has a picture. */
    private static byte[] image(String name) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(55, 35, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The update package: a generated zip archive standing in for an APK. */
    private synchronized byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<!-- stand-in package, version " + store.version.versionCode + " -->\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("classes.dex"));
                byte[] filler = new byte[64 * 1024];
                new Random(store.version.versionCode).nextBytes(filler);
                zip.write(filler);
                zip.closeEntry();
            }
            apk = out.toByteArray();
        }
        return apk;
    }
}
