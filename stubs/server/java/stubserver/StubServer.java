/*
 * Stands in for the service's backend server (which can't be had): the JSON op endpoint that libjni_curl
 * posts to, the version check (AppVerConfig.aspx) and the file host for the app's downloads.
 * JDK HTTP server; Gson for JSON; answers are computed by Ops from seed.json and from what requests stored.
 *
 * Settings (system property, else environment variable):
 *   lorlario.server.port / LORLARIO_SERVER_PORT   port, default 18080
 *   lorlario.sm4key      / LORLARIO_SM4KEY        SM4 key (16 chars) shared with libjni_curl, default lorlario-sm4-key
 *   lorlario.server.data / LORLARIO_SERVER_DATA   folder for uploads and served files, default <tmp>/lorlario-server
 * Routes: POST /api (any other path too): form field json (or multipart json + file) -> op reply;
 *   POST /AppVerConfig.aspx: json = SM4 hex cipher text, reply SM4 hex; GET /files/<path>: files;
 *   GET /poi?json={keywords, city}: the map provider's place search (for the PoiSearch stand-in), seed places.
 * Start: java -cp <test-classes>:<gson>:<bcprov> stubserver.StubServer
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    private static HttpServer server;
    private static ExecutorService pool;
    /** the folder of uploads and served files, as the running server has it */
    public static File dataDir;

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(setting("lorlario.server.port", "LORLARIO_SERVER_PORT", "18080")));
    }

    /** Starts on the port (0 = any free one) with fresh seed data; returns the port. */
    public static synchronized int start(int port) throws Exception {
        stop();
        dataDir = new File(setting("lorlario.server.data", "LORLARIO_SERVER_DATA",
                new File(System.getProperty("java.io.tmpdir"), "lorlario-server").getPath()));
        Ops.reset();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StubServer::handle);
        pool = Executors.newFixedThreadPool(8);
        server.setExecutor(pool);
        server.start();
        log("listening on port " + server.getAddress().getPort() + ", data in " + dataDir);
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdown();
            server = null;
        }
    }

    /** The SMS code last sent to a phone for a target op (what the SMS gateway log shows), or null. */
    public static String smsCode(String phone, String targetOp) {
        return Ops.smsCode(phone, targetOp);
    }

    public static String setting(String prop, String env, String def) {
        String v = System.getProperty(prop);
        if (v == null || v.isEmpty()) v = System.getenv(env);
        return v == null || v.isEmpty() ? def : v;
    }

    static void log(String s) {
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " [stubserver] " + s);
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
                return;
            }
            Map<String, byte[]> form = form(ex);
            String json = form.containsKey("json") ? new String(form.get("json"), StandardCharsets.UTF_8) : "";
            if (path.equalsIgnoreCase("/AppVerConfig.aspx")) {
                JsonObject req = JsonParser.parseString(sm4(false, json)).getAsJsonObject();
                reply(ex, 200, sm4(true, Ops.version(req, base)), "text/plain; charset=UTF-8");
                return;
            }
            if (path.equals("/poi")) {
                reply(ex, 200, Ops.places(json), "application/json; charset=UTF-8");
                return;
            }
            reply(ex, 200, Ops.dispatch(json, form.get("file"), base), "application/json; charset=UTF-8");
        } catch (Exception e) {
            log("error " + e);
            try {
                reply(ex, 500, "{\"result\":-100,\"msg\":\"服务器错误\"}", "application/json; charset=UTF-8");
            } catch (Exception ignored) {
            }
        }
    }

    private static void reply(HttpExchange ex, int code, String body, String type) throws Exception {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** Fields of a urlencoded or multipart body (a bare JSON body counts as field json). */
    private static Map<String, byte[]> form(HttpExchange ex) throws Exception {
        Map<String, byte[]> f = new HashMap<>();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = read(in);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : s.split("--" + Pattern.quote(b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                f.put(n.group(1), v.getBytes(StandardCharsets.ISO_8859_1));
            }
        } else {
            String s = body.length > 0 ? new String(body, StandardCharsets.UTF_8).trim()
                    : String.valueOf(ex.getRequestURI().getRawQuery());
            if (s.startsWith("{")) f.put("json", body);
            else for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
                        URLDecoder.decode(kv.substring(i + 1), "UTF-8").getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    /** Files under <data>/files, uploads under <data>/uploads; missing images and pages are drawn. */
    private static void file(HttpExchange ex, String rel) throws Exception {
        rel = rel.replace("..", "");
        File f = rel.startsWith("uploads/") ? new File(dataDir, rel) : new File(dataDir, "files/" + rel);
        String name = rel.toLowerCase();
        if (f.isFile()) {
            send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
        } else if (name.matches(".*\\.(png|jpg|jpeg|gif)")) {
            send(ex, 200, image(rel), "image/png");
        } else if (name.endsWith(".html") || name.endsWith(".htm")) {
            reply(ex, 200, "<html><head><meta charset=\"utf-8\"><title>" + rel + "</title></head><body><h3>"
                    + rel + "</h3></body></html>", "text/html; charset=UTF-8");
        } else {
            reply(ex, 404, "not found", "text/plain");
        }
    }

    /** A small PNG coloured after its name. */
    static byte[] image(String name) throws Exception {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        int c = name.hashCode() & 0xffffff;
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 320; x++) img.setRGB(x, y, y < 120 ? c : ~c & 0xffffff);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    /** SM4-ECB, PKCS#7 padding, cipher text as lower-case hex: the same as libjni_curl's encriptSM/descriptSM. */
    static String sm4(boolean enc, String text) throws Exception {
        byte[] key = new byte[16];
        byte[] k = setting("lorlario.sm4key", "LORLARIO_SM4KEY", "lorlario-sm4-key").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(k, 0, key, 0, Math.min(16, k.length));
        byte[] in;
        if (enc) {
            in = text.getBytes(StandardCharsets.UTF_8);
        } else {
            text = text.trim();
            in = new byte[text.length() / 2];
            for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new SM4Engine());
        c.init(enc, new KeyParameter(key));
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        n += c.doFinal(out, n);
        if (!enc) return new String(out, 0, n, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02x", out[i]));
        return sb.toString();
    }
}
