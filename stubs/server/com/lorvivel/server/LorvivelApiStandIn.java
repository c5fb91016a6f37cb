/*
 * Stand-in for the context SDK's API server, which cannot be had: a loopback HTTP server that
 * registers anonymous users of the apps it knows, issues their tokens as the token push the SDK
 * takes (kept in an outbox per device push token, since no push service is at hand), serves the
 * event definitions it was given, stores subscriptions, answers user details and revokes tokens.
 * The SDK reaches it through its own API URL setting (preference ENV_API_URL, see baseUrl()).
 */
package com.lorvivel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorvivelApiStandIn {

    private final HttpServer server;
    private final Map<String, String> appSecrets = new HashMap<>();
    private final List<JSONObject> eventDefinitions = new ArrayList<>();
    /** user id -> the push token and external id the device registered with */
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** issued token -> user id; both the user token and the SDK token of a user are kept */
    private final Map<String, String> tokens = new HashMap<>();
    /** user id -> identifier -> subscription */
    private final Map<String, Map<String, JSONObject>> subscriptions = new HashMap<>();
    /** device push token -> pushes waiting for delivery */
    private final Map<String, List<Map<String, String>>> outbox = new HashMap<>();

    public LorvivelApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API base URL, ending in '/', for the SDK's ENV_API_URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets an app (its uid and secret) register users. */
    public synchronized void registerApp(String appUid, String appSecret) {
        appSecrets.put(appUid, appSecret);
    }

    /** Adds an event the server can detect; served by api/event_definitions/. */
    public synchronized void defineEvent(JSONObject definition) {
        eventDefinitions.add(definition);
    }

    /** Takes the pushes waiting for the device that registered with pushToken. */
    public synchronized List<Map<String, String>> takePushes(String pushToken) {
        List<Map<String, String>> pushes = outbox.remove(pushToken);
        return pushes == null ? new ArrayList<Map<String, String>>() : pushes;
    }

    /** The pushes waiting for the device that registered with pushToken, left in place. */
    public synchronized List<Map<String, String>> pendingPushes(String pushToken) {
        List<Map<String, String>> pushes = outbox.get(pushToken);
        return pushes == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(pushes);
    }

    /** The subscriptions of a user, by identifier. */
    public synchronized Map<String, JSONObject> subscriptionsOf(String userId) {
        Map<String, JSONObject> userSubscriptions = subscriptions.get(userId);
        return userSubscriptions == null ? new HashMap<String, JSONObject>() : new LinkedHashMap<>(userSubscriptions);
    }

    /** The user a token was issued to, or null for an unknown or revoked token. */
    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        JSONObject reply;
        try {
            String body = read(exchange);
            synchronized (this) {
                String userId = tokens.get(bearer(exchange));
                if ("POST".equals(method) && path.equals("/api/v1.1/users/silent")) {
                    status = 201;
                    reply = registerUser(new JSONObject(body));
                } else if ("POST".equals(method) && path.equals("/api/v1.1/users/silent/tokens")) {
                    status = 200;
                    reply = issueTokens(new JSONObject(body).optString("code"));
                } else if (userId == null) {
                    status = 401;
                    reply = error("unauthorized", "Invalid access token");
                } else if ("GET".equals(method) && path.equals("/api/event_definitions/")) {
                    status = 200;
                    reply = new JSONObject().put("items", new JSONArray(eventDefinitions));
                } else if ("POST".equals(method) && path.equals("/v1/subscriptions")) {
                    status = 201;
                    reply = subscribe(userId, new JSONObject(body));
                } else if ("DELETE".equals(method) && path.startsWith("/v1/subscriptions/")) {
                    status = 200;
                    reply = unsubscribe(userId, path.substring("/v1/subscriptions/".length()));
                } else if ("GET".equals(method) && path.equals("/v1/users/@bearer")) {
                    status = 200;
                    reply = new JSONObject().put("data", new JSONObject().put("lorvivelId", userId));
                } else if ("DELETE".equals(method) && path.equals("/v1/access_tokens")) {
                    status = 200;
                    tokens.values().removeIf(userId::equals);
                    reply = new JSONObject().put("data", new JSONObject());
                } else {
                    status = 404;
                    reply = error("not_found", method + " " + path);
                }
            }
        } catch (HttpError e) {
            status = e.status;
            reply = error(e.code, e.getMessage());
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

    private JSONObject registerUser(JSONObject body) throws JSONException, HttpError {
        JSONObject authorization = body.getJSONObject("authorization");
        String appUid = authorization.optString("clientId");
        if (!appSecrets.containsKey(appUid) || !appSecrets.get(appUid).equals(authorization.optString("clientSecret"))) {
            throw new HttpError(401, "invalid_client", "Unknown application or wrong secret");
        }
        String pushToken = body.getJSONObject("deviceRegistration").optString("token");
        String userId = UUID.randomUUID().toString();
        users.put(userId, new JSONObject().put("pushToken", pushToken)
                .put("externalId", body.getJSONObject("user").optString("externalId", null)));
        String code = UUID.randomUUID().toString();
        codes.put(code, userId);
        return new JSONObject().put("data", new JSONObject().put("code", code)
                .put("user", new JSONObject().put("lorvivelId", userId)));
    }

    /**
     * Issues the user's tokens once per code and queues them for the device as the SDK's token
     * push: its content is the token JSON in Base64, reversed and padded by three characters on
     * each side.
     */
    private JSONObject issueTokens(String code) throws JSONException, HttpError {
        String userId = codes.remove(code);
        if (userId == null) {
            throw new HttpError(404, "not_found", "Unknown code");
        }
        String token = UUID.randomUUID().toString();
        String sdkToken = UUID.randomUUID().toString();
        tokens.put(token, userId);
        tokens.put(sdkToken, userId);
        String json = new JSONObject().put("token", token).put("sdkToken", sdkToken).toString();
        String encoded = new StringBuilder(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)))
                .reverse().toString();
        Map<String, String> push = new HashMap<>();
        push.put("pushType", "lorvivel_tk");
        push.put("pushData", new JSONObject().put("content", "tk:" + encoded + ":tk").toString());
        String pushToken = users.get(userId).getString("pushToken");
        List<Map<String, String>> pushes = outbox.get(pushToken);
        if (pushes == null) {
            pushes = new ArrayList<>();
            outbox.put(pushToken, pushes);
        }
        pushes.add(push);
        return new JSONObject().put("data", new JSONObject());
    }

    private JSONObject subscribe(String userId, JSONObject request) throws JSONException, HttpError {
        String eventName = request.optString("eventName");
        boolean known = false;
        for (JSONObject definition : eventDefinitions) {
            known |= eventName.equals(definition.optString("name"));
        }
        if (!known) {
            throw new HttpError(404, "unknown_event", "Unknown event " + eventName);
        }
        if ("webhook".equals(request.optString("method")) && request.optString("webhookId", "").isEmpty()) {
            throw new HttpError(400, "bad_request", "A webhook subscription needs a webhookId");
        }
        Map<String, JSONObject> userSubscriptions = subscriptions.get(userId);
        if (userSubscriptions == null) {
            userSubscriptions = new LinkedHashMap<>();
            subscriptions.put(userId, userSubscriptions);
        }
        String identifier = request.optString("identifier");
        if (userSubscriptions.containsKey(identifier)) {
            throw new HttpError(409, "conflict", "Subscription identifier already exists");
        }
        JSONObject subscription = new JSONObject(request.toString()).put("lorvivelId", UUID.randomUUID().toString());
        userSubscriptions.put(identifier, subscription);
        return new JSONObject().put("data", subscription);
    }

    private JSONObject unsubscribe(String userId, String identifier) throws JSONException, HttpError {
        Map<String, JSONObject> userSubscriptions = subscriptions.get(userId);
        JSONObject removed = userSubscriptions == null ? null : userSubscriptions.remove(identifier);
        if (removed == null) {
            throw new HttpError(404, "not_found", "No subscription " + identifier);
        }
        return new JSONObject().put("data", removed);
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0 && "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        return new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static final class HttpError extends Exception {
        final int status;
        final String code;

        HttpError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
