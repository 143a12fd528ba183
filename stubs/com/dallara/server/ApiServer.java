/*
 * Stand-in for the app's server. The real back end cannot be had here, so this small server
 * (the JDK's com.sun.net.httpserver, loopback only) answers the app's calls
 * /ClientApi/<name>.php?act=... with real behaviour over in-memory state seeded from seed.json.
 * The app reaches it through the system property api.base (see AbHttpUtil, HttpUtils).
 */
package com.dallara.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ApiServer {

    /** One API file (user.php, cart.php...): answers an act with the JSON the app reads. */
    public interface Api {
        JsonElement handle(String act, Request request) throws Exception;
    }

    /**
     * A request's parameters: query, url-encoded form and multipart text fields; uploaded files
     * (several under one name are keyed name, name#2, name#3...).
     */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The raw query string of every request, in the order they came. */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    /** The seed data, mutated in place as the state. */
    public final JsonObject data;

    public ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        Users users = new Users(this);
        apis.put("user", users);
        apis.put("attention", users);
        apis.put("message", users);
        apis.put("trigger", users);
        apis.put("invite", users);
        apis.put("promotion", users);
        Shop shop = new Shop(this);
        for (String name : new String[]{"category", "goods", "shop", "tags", "cart", "bonus", "order", "address", "wx_get_prepay_id"}) {
            apis.put(name, shop);
        }
        Shares shares = new Shares(this);
        apis.put("topic", shares);
        apis.put("share", shares);
    }

    public Api api(String name) {
        return apis.get(name);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** For instance http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A URL on this server for a path of the seed data (such as /img/goods1.png) or a full URL. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path;
        return baseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /** Keeps an uploaded file and answers the URL it is served back at. */
    public String keepUpload(String name, byte[] content) {
        String key = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, content);
        return baseUrl() + "/uploads/" + key;
    }

    public static JsonObject success(JsonElement info) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "success");
        o.addProperty("msg", "");
        o.add("info", info == null ? new JsonArray() : info);
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "fail");
        o.addProperty("msg", msg);
        o.add("info", new JsonArray());
        return o;
    }

    /** A failed answer with the code the app tells such failures apart by. */
    public static JsonObject fail(String msg, String code) {
        JsonObject o = fail(msg);
        o.addProperty("code", code);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/") || path.startsWith("/img/")) {
                byte[] body = path.startsWith("/uploads/") ? uploads.get(path.substring(9)) : Images.placeholder(path);
                reply(ex, body == null ? 404 : 200, body == null ? new byte[0] : body, "image/png");
                return;
            }
            Request request = new Request(path);
            queries.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            parseForm(ex.getRequestURI().getRawQuery(), request);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request);
            }
            String name = path.replaceAll("^.*/", "").replaceAll("\\.php$", "");
            Api api = apis.get(name);
            JsonElement answer;
            if (api == null) {
                reply(ex, 404, new byte[0], "text/plain");
                return;
            }
            synchronized (this) {
                answer = api.handle(request.param("act"), request);
            }
            if (answer == null) answer = fail("unknown act " + request.param("act"));
            reply(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Request request) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            request.params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Runs the server for a person: java ... com.dallara.server.ApiServer [port] */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("API server at " + server.baseUrl() + " (set -Dapi.base=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
