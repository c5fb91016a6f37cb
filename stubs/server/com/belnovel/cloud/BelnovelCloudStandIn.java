/*
 * Stand-in for the library's cloud, which cannot be had: a loopback HTTP server that stores the
 * records POSTed to /records, answering each with the id it gives the record, and refuses every
 * licence request on /licence with 403. Run it with an optional port (default 8480), the port of
 * the belnovel_api_url setting.
 */
package com.belnovel.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BelnovelCloudStandIn {

    private final HttpServer server;
    private final List<String> records = new ArrayList<>();
    private final AtomicInteger licenceRequests = new AtomicInteger();

    public BelnovelCloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/records", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                respond(exchange, 405, "{}");
                return;
            }
            String body = read(exchange.getRequestBody());
            int id;
            synchronized (records) {
                records.add(body);
                id = records.size();
            }
            respond(exchange, 201, "{\"recordID\":\"" + id + "\"}");
        });
        server.createContext("/licence", exchange -> {
            licenceRequests.incrementAndGet();
            respond(exchange, 403, "{\"features\":[]}");
        });
        server.start();
    }

    /** The base URL, ending in '/', that the api_url setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The JSON bodies of the records received, in order. */
    public List<String> records() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public int licenceRequests() {
        return licenceRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BelnovelCloudStandIn standIn = new BelnovelCloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println("Cloud stand-in listening on " + standIn.baseUrl());
    }
}
