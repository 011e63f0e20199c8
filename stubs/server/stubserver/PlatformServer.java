/*
 * Stand-in for the platform server the app talks to (Urls: Api_Platform and DOMAIN), which can't
 * be had here: a JDK HttpServer on loopback doing the work the app relies on.
 *
 * - POST /oauth2/login {clientId, s}: s is AES (the client secret's first 16 characters as key and
 *   iv, Base64) of {type, account, ticket}; a known account with its password gets tokens, others
 *   {"errorMessage": ...} with 400.
 * - GET /oauth2/token?grant_type=refresh_token&refresh_token=...: a refresh token it issued is
 *   swapped for new tokens (once); others get 400.
 * - Face (multipart forms): POST /api/face/bmxx (bmxxId, files; open to all) and /api/face/police
 *   (cardName, cardNumber, files) pass a non-empty image (matching a face is not rebuilt);
 *   /api/file/upload keeps the file and answers its id; /api/bmxx/bindPhoto binds a kept file id
 *   (xczpId) to a bmxxId and refuses an unknown id.
 * - QR login: GET /oauth2/qrcode issues a uuid (the web page that shows the code asks for it);
 *   /oauth2/qrcode/{uuid} with a valid C2AT cookie confirms an issued uuid and answers 404 for
 *   another; without a valid cookie it answers the expired-session page.
 * - GET /download/<name>.apk: a file of 64 KiB for the app update (while holdDownload is set, the
 *   second half waits for it); other names are not found.
 * - Any other path needs a token it issued (Authorization: Bearer, or the C2AT cookie). Without
 *   one, GET under /api answers JSON {"code":403}, anything else the expired-session page (a body
 *   starting "\n<!DOCTYPE html"). With one, it answers JSON describing the request it received.
 *
 * Start: mvn -B -ntp test-compile exec:java@server   (port 8089, or the first argument)
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {
    public static final String EXPIRED_PAGE = "\n<!DOCTYPE html>\n<html><body>登录已过期</body></html>";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final String clientSecret;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> qrCodes = new ConcurrentHashMap<>();
    /** Paths whose next request finds the sessions timed out. */
    public final java.util.Set<String> expireAt = ConcurrentHashMap.newKeySet();
    public volatile int requestCount;
    /** When set, a download sends its first half and waits for this before the rest. */
    public volatile java.util.concurrent.CountDownLatch holdDownload;

    public PlatformServer(int port, String clientSecret) throws IOException {
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, "YOUR_CLIENT_SECRET_16");
        server.addUser("student", "123456");
        System.out.println("Platform stand-in on http://127.0.0.1:" + server.server.getAddress().getPort() + " (user student / 123456)");
    }

    /** What the web page showing the QR code asks for: a new uuid. */
    public String issueQrCode() {
        String uuid = UUID.randomUUID().toString();
        qrCodes.put(uuid, "");
        return uuid;
    }

    public void addUser(String account, String password) {
        passwords.put(account, password);
    }

    /** Forgets every access token, as when the sessions time out. */
    public void expireSessions() {
        accessTokens.clear();
    }

    /** Forgets every token, as when the sessions end for good: a refresh is refused too. */
    public void endSessions() {
        accessTokens.clear();
        refreshTokens.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestCount++;
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        if (expireAt.remove(path)) {
            expireSessions();
        }
        try {
            if (path.equals("/oauth2/login")) {
                login(exchange, body);
            } else if (path.equals("/api/face/bmxx")) {
                face(exchange, form(exchange, raw), "bmxxId");
            } else if (path.equals("/oauth2/qrcode")) {
                send(exchange, 200, "{\"uuid\":\"" + issueQrCode() + "\"}");
            } else if (path.startsWith("/oauth2/qrcode/")) {
                String user = accessTokens.get(cookie(exchange, "C2AT"));
                String uuid = path.substring("/oauth2/qrcode/".length());
                if (user == null) {
                    send(exchange, 200, EXPIRED_PAGE);
                } else if (qrCodes.replace(uuid, "", user)) {
                    send(exchange, 200, "{\"code\":200,\"uuid\":\"" + uuid + "\"}");
                } else {
                    send(exchange, 404, "{\"code\":404,\"message\":\"二维码失效\"}");
                }
            } else if (path.startsWith("/download/")) {
                download(exchange, path);
            } else if (path.equals("/oauth2/token")) {
                refresh(exchange, query(exchange));
            } else {
                String user = accessTokens.get(token(exchange));
                if (user == null) {
                    boolean api = path.startsWith("/api/") && "GET".equals(exchange.getRequestMethod());
                    send(exchange, 200, api ? "{\"code\":403,\"message\":\"登录已过期\"}" : EXPIRED_PAGE);
                } else if (path.equals("/api/face/police")) {
                    face(exchange, form(exchange, raw), "cardNumber");
                } else if (path.equals("/api/file/upload")) {
                    upload(exchange, form(exchange, raw));
                } else if (path.equals("/api/bmxx/bindPhoto")) {
                    boolean known = files.containsKey(String.valueOf(form(exchange, raw).get("xczpId")));
                    send(exchange, 200, known ? "{\"success\":true}" : "{\"success\":false,\"message\":\"照片不存在\"}");
                } else {
                    describe(exchange, user, body);
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "{\"code\":500,\"message\":" + GSON.toJson(String.valueOf(e)) + "}");
        }
    }

    private void login(HttpExchange exchange, String body) throws Exception {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String key = clientSecret.substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(request.get("s").getAsString()));
        JsonObject credentials = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        String account = credentials.get("account").getAsString();
        String ticket = credentials.has("ticket") && !credentials.get("ticket").isJsonNull() ? credentials.get("ticket").getAsString() : null;
        boolean face = "3party".equals(credentials.get("type").getAsString()) && "face".equals(ticket) && passwords.containsKey(account);
        if (face || ticket != null && ticket.equals(passwords.get(account))) {
            send(exchange, 200, issue(account));
        } else {
            send(exchange, 400, "{\"errorMessage\":\"账号或密码错误\"}");
        }
    }

    private static void face(HttpExchange exchange, Map<String, Object> form, String idField) {
        boolean image = form.get("files") instanceof byte[] && ((byte[]) form.get("files")).length > 0;
        boolean ok = image && form.get(idField) != null && !form.get(idField).toString().isEmpty();
        send(exchange, 200, ok ? "{\"success\":true}" : "{\"success\":false,\"message\":\"未通过人脸验证\"}");
    }

    private void upload(HttpExchange exchange, Map<String, Object> form) {
        String id = UUID.randomUUID().toString();
        files.put(id, (byte[]) form.get("files"));
        send(exchange, 200, "{\"success\":true,\"result\":[{\"id\":\"" + id + "\"}]}");
    }

    /** A multipart form: text fields as String, files as byte[]. */
    private static Map<String, Object> form(HttpExchange exchange, byte[] raw) {
        Map<String, Object> form = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            boolean file = part.substring(0, split).contains("filename=");
            form.put(key, file ? value : new String(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void download(HttpExchange exchange, String path) throws IOException {
        if (!path.endsWith(".apk")) {
            send(exchange, 404, "not found");
            return;
        }
        byte[] apk = new byte[64 * 1024];
        exchange.sendResponseHeaders(200, apk.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk, 0, apk.length / 2);
            out.flush();
            if (holdDownload != null) {
                holdDownload.await(10, java.util.concurrent.TimeUnit.SECONDS);
            }
            out.write(apk, apk.length / 2, apk.length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void refresh(HttpExchange exchange, Map<String, String> query) {
        String user = query.get("refresh_token") == null ? null : refreshTokens.remove(query.get("refresh_token"));
        if ("refresh_token".equals(query.get("grant_type")) && user != null) {
            send(exchange, 200, issue(user));
        } else {
            send(exchange, 400, "{\"errorMessage\":\"invalid refresh token\"}");
        }
    }

    private String issue(String user) {
        Map<String, String> tokens = new HashMap<>();
        tokens.put("access_token", UUID.randomUUID().toString());
        tokens.put("refresh_token", UUID.randomUUID().toString());
        tokens.put("sso_token", UUID.randomUUID().toString());
        tokens.put("user_id", user);
        accessTokens.put(tokens.get("access_token"), user);
        refreshTokens.put(tokens.get("refresh_token"), user);
        return GSON.toJson(tokens);
    }

    private void describe(HttpExchange exchange, String user, String body) {
        Map<String, Object> description = new HashMap<>();
        description.put("code", 200);
        description.put("user", user);
        description.put("method", exchange.getRequestMethod());
        description.put("path", exchange.getRequestURI().getPath());
        description.put("query", query(exchange));
        description.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
        description.put("body", body.startsWith("{") ? JsonParser.parseString(body) : body);
        exchange.getResponseHeaders().add("Set-Cookie", "SID=" + user + "-session; Path=/");
        send(exchange, 200, GSON.toJson(description));
    }

    private static String token(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            return auth.substring(7);
        }
        return cookie(exchange, "C2AT");
    }

    private static String cookie(HttpExchange exchange, String name) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String part : cookie == null ? new String[0] : cookie.split(";\\s*")) {
            if (part.startsWith(name + "=")) return part.substring(name.length() + 1);
        }
        return "";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int code, String text) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", text.startsWith("{") ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
