/*
 * Stand-in for the context SDK's input (logging) server, which cannot be had: a loopback HTTP
 * server that takes the uploads of the SDK's syncs (api/logging/*, api/channels and
 * api/v1.1/logging/user_engagements) from a caller with a bearer token, keeps each body with the
 * sync source and data format it came with, and answers with how many records it took. It also
 * answers the discovery request (discover?uid=) with the routes registered for an app. The SDK
 * reaches it through its own URL settings (preferences ENV_INPUT_API_URL and ENV_DISCOVERY_URL,
 * see baseUrl()).
 */
package com.lorvivel.sync;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LorvivelInputStandIn {
    /** Upload path -> the key under which its records come. */
    private static final Map<String, String> RECORDS = new HashMap<>();

    static {
        RECORDS.put("/api/logging/wifi", "items");
        RECORDS.put("/api/logging/bluetooth", "items");
        RECORDS.put("/api/logging/device_state", "items");
        RECORDS.put("/api/logging/sensors", "items");
        RECORDS.put("/api/logging/ratatouille", "items");
        RECORDS.put("/api/logging/logs", "data");
        RECORDS.put("/api/v1.1/logging/user_engagements", "items");
        RECORDS.put("/api/channels", "channel");
    }

    private final HttpServer server;
    /** app uid -> its route, {"api": ..., "input": ...} */
    private final Map<String, JSONObject> routes = new HashMap<>();
    /** path -> the bodies taken, each with "syncSource" and "dataFormat" added */
    private final Map<String, List<JSONObject>> uploads = new HashMap<>();

    public LorvivelInputStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The input base URL, ending in '/', for the SDK's ENV_INPUT_API_URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Routes the app with this uid to the given API and input URLs. */
    public synchronized void route(String uid, String api, String input) throws JSONException {
        routes.put(uid, new JSONObject().put("api", api).put("input", input));
    }

    /** The bodies uploaded to path (e.g. "api/channels"), oldest first. */
    public synchronized List<JSONObject> uploads(String path) {
        List<JSONObject> bodies = uploads.get("/" + path);
        return bodies == null ? new ArrayList<JSONObject>() : new ArrayList<>(bodies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status;
        JSONObject reply;
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("/discover")) {
                String query = exchange.getRequestURI().getQuery();
                JSONObject route;
                synchronized (this) {
                    route = query != null && query.startsWith("uid=") ? routes.get(query.substring(4)) : null;
                }
                status = route == null ? 404 : 200;
                reply = route == null ? error("not_found", "No route for " + query) : new JSONObject().put("data", route);
            } else if (!"POST".equals(exchange.getRequestMethod()) || !RECORDS.containsKey(path)) {
                status = 404;
                reply = error("not_found", exchange.getRequestMethod() + " " + path);
            } else if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() == 7) {
                status = 401;
                reply = error("unauthorized", "No access token");
            } else {
                JSONObject body = new JSONObject(read(exchange));
                Object records = body.opt(RECORDS.get(path));
                int count = records instanceof JSONArray ? ((JSONArray) records).length()
                        : records instanceof JSONObject ? ((JSONObject) records).length() : -1;
                if (count <= 0) {
                    status = 400;
                    reply = error("bad_request", "No records under " + RECORDS.get(path));
                } else {
                    body.put("syncSource", exchange.getRequestHeaders().getFirst("X-Lorvivel-SyncSource"));
                    body.put("dataFormat", exchange.getRequestHeaders().getFirst("x-lorvivel-data-format-version"));
                    synchronized (this) {
                        List<JSONObject> bodies = uploads.get(path);
                        if (bodies == null) {
                            bodies = new ArrayList<>();
                            uploads.put(path, bodies);
                        }
                        bodies.add(body);
                    }
                    status = 200;
                    reply = new JSONObject().put("data", new JSONObject().put("accepted", count));
                }
            }
        } catch (JSONException e) {
            status = 400;
            reply = error("bad_request", e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
