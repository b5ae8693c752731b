/*
 * Stand-in for the app's own server (a small in-memory replacement for tests and tries).
 * The real server cannot be had. This one serves the REST contract the app uses
 * on 127.0.0.1, keeps everything in memory, and reads its reference
 * data from seed.json. Start it with DidaServer.start(port) or from main().
 */
package com.lannovik.dida.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dispatches each request by its method and its path split into slash-separated segments, where a
 * non-empty X-Method-Override query value replaces the method. Every registered route template is
 * tried; among the matches the one with the most literal segments wins, and a trailing {name*}
 * segment captures the rest of the path. Handlers run one at a time under the store's lock. A
 * handler's result goes out as JSON, with null becoming Json.ok(), or as a Raw body. ApiError and
 * other failures become a JSON error object.
 */
public class DidaServer {

    /** A route's work: answers a JsonElement (sent as JSON, status 200) or a {@link Raw}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A non-JSON answer (kept files, placeholder pages). */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] data;

        public Raw(int status, String contentType, byte[] data) {
            this.status = status;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;
        final int literals;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.segments = split(template);
            this.handler = handler;
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
        }

        Map<String, String> match(String[] path) {
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("*}")) {
                    if (i >= path.length) {
                        return null;
                    }
                    vars.put(s.substring(1, s.length() - 2), String.join("/", java.util.Arrays.copyOfRange(path, i, path.length)));
                    return vars;
                }
                if (i >= path.length) {
                    return null;
                }
                if (s.startsWith("{")) {
                    vars.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return null;
                }
            }
            return segments.length == path.length ? vars : null;
        }
    }

    static volatile boolean verbose = false;

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    private DidaServer() {
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the default seed loaded. */
    public static DidaServer start(int port) throws IOException {
        return start(port, Store.readDefaultSeed());
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the given seed. */
    public static DidaServer start(int port, JsonObject seed) throws IOException {
        DidaServer s = new DidaServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.port = s.http.getAddress().getPort();
        // "{base}" in the seed's texts (picture URLs, links) becomes this server's address.
        String seedText = Json.GSON.toJson(seed == null ? new JsonObject() : seed).replace("{base}", s.getBaseUrl());
        s.store.loadSeed(Json.parse(seedText));
        s.registerRoutes();
        s.http.createContext("/", s::serve);
        s.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "dida-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int getPort() {
        return port;
    }

    /** http://127.0.0.1:PORT (no trailing slash: the app appends "/page.html" to it). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public Store store() {
        return store;
    }

    /** The in-memory data, for tests that want to look at or prepare it directly. */
    public Store getStore() {
        return store;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The URL a kept file is served from. */
    public String fileUrl(String name) {
        return getBaseUrl() + "/files/" + name;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        verbose = true;
        DidaServer s = start(port);
        System.out.println("Dida replacement server listening on " + s.getBaseUrl());
        System.out.println("Point the app at it with -Ddida.baseUrl=" + s.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---- routes ----

    public void route(String method, String template, Handler handler) {
        routes.add(new Route(method, template, handler));
    }

    private void registerRoutes() {
        BaseRoutes.register(this);
        AccountRoutes.register(this);
        GameRoutes.register(this);
        GymRoutes.register(this);
        ClubRoutes.register(this);
        CircleRoutes.register(this);
        LiveRoutes.register(this);
        HeadlineRoutes.register(this);
        SocialRoutes.register(this);
        PointRoutes.register(this);
        MatchRoutes.register(this);
        WalletRoutes.register(this);
        OutsideRoutes.register(this);
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        int status = 500;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Map<String, String> query = Req.parseQuery(uri.getRawQuery());
            String override = query.get("X-Method-Override");
            if (override != null && !override.isEmpty()) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String[] segs = split(path);
            Route best = null;
            Map<String, String> vars = null;
            for (Route r : routes) {
                if (!r.method.equals(method)) {
                    continue;
                }
                Map<String, String> v = r.match(segs);
                if (v != null && (best == null || r.literals > best.literals)) {
                    best = r;
                    vars = v;
                }
            }
            if (best == null) {
                throw ApiError.notFound("no route for " + method + " " + path);
            }
            Req req = new Req(this, method, path, query, ex.getRequestHeaders(), body);
            req.vars.putAll(vars);
            Object result;
            synchronized (store) {
                result = best.handler.handle(req);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                send(ex, raw.status, raw.contentType, raw.data);
            } else {
                JsonElement json = result == null ? Json.ok() : (JsonElement) result;
                status = 200;
                send(ex, 200, "application/json; charset=UTF-8", Json.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            status = e.status;
            sendError(ex, e.status, e.getMessage());
        } catch (Throwable e) {
            status = 500;
            System.err.println("[dida-server] " + method + " " + path + " failed: " + e);
            e.printStackTrace();
            sendError(ex, 500, String.valueOf(e));
        } finally {
            if (verbose) {
                System.out.println("[dida-server] " + method + " " + uri + " -> " + status);
            }
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("status", status);
        o.addProperty("message", message);
        try {
            send(ex, status, "application/json; charset=UTF-8", Json.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Every answer has a body with its Content-Length, and is never cached. */
    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        if (data.length == 0) {
            data = "{}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static JsonArray toArray(List<JsonObject> rows) {
        return Json.array(rows);
    }
}
