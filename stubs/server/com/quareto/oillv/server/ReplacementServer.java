/*
 * Replacement of the app's backend server, for tests and local runs only (never part of the app).
 * Plain JDK HttpServer speaking the app's API: /api.php?map=NAME with query or POST parameters,
 * answering {"ec":200,"em":"...","data":...}. State lives in memory; operator catalogue data comes
 * from seed.json beside this file. Each area registers its maps from its own *Api class.
 */
package com.quareto.oillv.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ReplacementServer {

    /** Answers a map with data, or throws {@link ApiError}. */
    public interface Api {
        Object handle(Request request) throws ApiError;
    }

    /** Answers a plain page under a path prefix (or for one api.php map, "map=NAME"); gets the rest of the path. */
    public interface Page {
        String render(String rest, Request request) throws ApiError;
    }

    /** a successful answer with its own message (sent as em and msg) */
    public static class Answer {
        final String em;
        final Object data;

        public Answer(String em, Object data) {
            this.em = em;
            this.data = data;
        }
    }

    public static class ApiError extends Exception {
        public final int ec;
        /** data sent with the error, for callers that read data before ec */
        public final Object data;

        public ApiError(int ec, String em) {
            this(ec, em, null);
        }

        public ApiError(int ec, String em, Object data) {
            super(em);
            this.ec = ec;
            this.data = data;
        }
    }

    private static ReplacementServer running;

    public final Store store;
    public final JsonObject seed;
    public final String baseUrl;
    private final Map<String, Api> apis = new ConcurrentHashMap<>();
    private final Map<String, Page> pages = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;

    private ReplacementServer(int port) throws IOException {
        baseUrl = "http://127.0.0.1:" + port;
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        store = new Store(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        AccountApi.register(this);
        PostsApi.register(this);
        NewsApi.register(this);
        MarketApi.register(this);
        FriendsApi.register(this);
        ChatApi.register(this);
        MeApi.register(this);
        RongApi.register(this);
        http.start();
    }

    /** Starts the server on the port of the oillv.server property (once per JVM); null when another copy already serves it. */
    public static synchronized ReplacementServer startFromProperty() throws IOException {
        if (running == null) {
            URI uri = URI.create(System.getProperty("oillv.server", "http://127.0.0.1:18765"));
            try {
                running = new ReplacementServer(uri.getPort());
            } catch (java.net.BindException e) {
                return null;
            }
        }
        return running;
    }

    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    static File seedFile() {
        File here = new File("stubs/server/seed.json");
        return here.exists() ? here : new File(System.getProperty("oillv.seed", "seed.json"));
    }

    public void api(String map, Api api) {
        apis.put(map, api);
    }

    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(this, ex);
            String path = ex.getRequestURI().getPath();
            // a map that answers a plain page is registered as page("map=NAME", ...)
            if (path.equals("/api.php") && pages.containsKey("map=" + req.param("map"))) {
                path = "map=" + req.param("map");
            }
            if (path.equals("/api.php")) {
                answerJson(ex, req);
            } else if (path.startsWith("/image/")) {
                byte[] file = store.upload(req.param("filename"));
                send(ex, file == null ? 404 : 200, "image/jpeg", file == null ? new byte[0] : file);
            } else {
                for (Map.Entry<String, Page> e : pages.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        String html = e.getValue().render(path.substring(e.getKey().length()), req);
                        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            send(ex, 404, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerJson(HttpExchange ex, Request req) throws IOException {
        JsonObject out = new JsonObject();
        Api api = apis.get(req.param("map"));
        try {
            if (api == null) {
                throw new ApiError(404, "接口不存在: " + req.param("map"));
            }
            Object data = api.handle(req);
            String em = data instanceof Answer ? ((Answer) data).em : "成功";
            data = data instanceof Answer ? ((Answer) data).data : data;
            out.addProperty("ec", 200);
            out.addProperty("em", em);
            out.addProperty("msg", em);
            out.add("data", gson.toJsonTree(data == null ? new JsonObject() : data));
        } catch (ApiError e) {
            out.addProperty("ec", e.ec);
            out.addProperty("em", e.getMessage());
            if (e.data != null) {
                out.add("data", gson.toJsonTree(e.data));
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
