/*
 * Shared plumbing of the loopback stand-ins for the servers the app talks to (they cannot be had
 * here): a JDK HTTP server on 127.0.0.1, the request read into an Exchange, and JSON, text and
 * byte replies. Each subclass answers one host from what it was sent and what it stores.
 */
package com.cynevia.servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StandInServer {

    private final HttpServer server;

    /** Listens on 127.0.0.1 at the given port, or at a free one for 0. */
    protected StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", http -> {
            Exchange exchange = new Exchange(http);
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                exchange.error(500, 1, String.valueOf(e));
            } finally {
                http.close();
            }
        });
    }

    protected abstract void handle(Exchange exchange) throws IOException;

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL, without a trailing '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Parses "a=1&b=2" into a map; a missing value gives "". */
    public static Map<String, String> parseForm(String form) {
        Map<String, String> values = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request and its reply. */
    public static class Exchange {
        public final HttpExchange http;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Exchange(HttpExchange http) throws IOException {
            this.http = http;
            method = http.getRequestMethod();
            path = http.getRequestURI().getRawPath();
            query = parseForm(http.getRequestURI().getRawQuery());
            body = readAll(http.getRequestBody());
        }

        public String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or an empty one when it is none. */
        public JsonObject json() {
            try {
                JsonElement element = new JsonParser().parse(text());
                return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The bearer token of the Authorization header, or null. */
        public String bearer() {
            String authorization = header("Authorization");
            return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        }

        public void send(int status, String contentType, byte[] content) throws IOException {
            if (contentType != null) {
                http.getResponseHeaders().set("Content-Type", contentType);
            }
            http.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            if (content.length > 0) {
                try (OutputStream out = http.getResponseBody()) {
                    out.write(content);
                }
            }
        }

        public void json(int status, JsonElement reply) throws IOException {
            send(status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The backend's envelope: {"status":200,"data":...}. */
        public void data(JsonElement data) throws IOException {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("data", data);
            json(200, reply);
        }

        /** The backend's error envelope: {"status":s,"error":{"code":c,"description":d}}. */
        public void error(int status, int code, String description) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("description", description);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", status);
            reply.add("error", error);
            json(status, reply);
        }

        public void redirect(String location) throws IOException {
            http.getResponseHeaders().set("Location", location);
            send(302, null, new byte[0]);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
