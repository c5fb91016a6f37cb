/*
 * Stand-in for the context SDK's API server, which cannot be had: a loopback HTTP server that
 * registers anonymous users of the apps it knows, issues their tokens as the token push the SDK
 * takes (kept in an outbox per device push token, since no push service is at hand), serves the
 * event definitions it was given, stores subscriptions, answers user details and revokes tokens.
 * It also keeps the events a device posts (pushing each to the user's push subscriptions of that
 * event, and taking feedback on it), answers the user's situation, daily summary and sleep profile
 * from those events, serves the app's permissions, the place labels and the devices it was given
 * (to the API and to the device catalogue the pickers list),
 * stores the places (nodes) a user adds and serves them back, the device's push registration id
 * and external id. It serves the capabilities of the devices it was given, and to each user the
 * app the user registered through (its details and permissions), as the apps the user authorized,
 * and the user's preferences (its Android settings, which the caller sets per user).
 * Users may also register by phone: the server keeps the SMS it would send with a four-digit code
 * (see smsTo) and issues the tokens once that code is confirmed. The full sign-in screens log a
 * phone in (a phone with no user is refused, and signs up), confirm it by the same SMS code, then
 * take the app's token through OAuth: authenticate for an app the user authorized, else authorize
 * it, the app known by its secret and the key hash of the certificate it is signed with.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
    /** app uid -> its name and Android package */
    private final Map<String, JSONObject> appDetails = new HashMap<>();
    /** phone confirmation token -> {"userId", "code"} */
    private final Map<String, JSONObject> confirmations = new HashMap<>();
    /** phone -> the SMS sent to it */
    private final Map<String, List<String>> sms = new HashMap<>();
    private final Random random = new Random();
    /** app uid -> the key hash (Base64 SHA-1) of the certificate its Android app is signed with */
    private final Map<String, String> appKeyHashes = new HashMap<>();
    /** app uid -> its permissions */
    private final Map<String, JSONArray> appPermissions = new HashMap<>();
    private final List<JSONObject> labels = new ArrayList<>();
    private final List<JSONObject> devices = new ArrayList<>();
    /** user id -> the events posted, oldest first */
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    /** user id -> node id -> node */
    private final Map<String, Map<String, JSONObject>> nodes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    /** user id -> the Android settings served by api/users/preferences */
    private final Map<String, JSONObject> preferences = new HashMap<>();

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

    /** Names the app and the Android package it may authenticate users from. */
    public synchronized void setAppPackage(String appUid, String name, String packageName) throws JSONException {
        appDetails.put(appUid, new JSONObject().put("uid", appUid).put("name", name).put("platforms",
                new JSONArray().put(new JSONObject().put("name", "android").put("packageName", packageName))));
    }

    /** Names the key hash of the certificate the app's Android package is signed with. */
    public synchronized void setAppKeyHash(String appUid, String keyHash) {
        appKeyHashes.put(appUid, keyHash);
    }

    /** The SMS the server sent to a phone, oldest first. */
    public synchronized List<String> smsTo(String phone) {
        List<String> messages = sms.get(phone);
        return messages == null ? new ArrayList<String>() : new ArrayList<>(messages);
    }

    /** Gives an app the permissions served by api/applications/{uid}/public. */
    public synchronized void setAppPermissions(String appUid, JSONArray permissions) {
        appPermissions.put(appUid, permissions);
    }

    /** Adds a place label; served by api/labels. */
    public synchronized void defineLabel(JSONObject label) {
        labels.add(label);
    }

    /** Adds a device users can pair; served by v1/devices. */
    public synchronized void defineDevice(JSONObject device) {
        devices.add(device);
    }

    /** The events a user posted, oldest first, each with the feedbacks given on it. */
    public synchronized List<JSONObject> eventsOf(String userId) {
        List<JSONObject> userEvents = events.get(userId);
        return userEvents == null ? new ArrayList<JSONObject>() : new ArrayList<>(userEvents);
    }

    /** The nodes (places) of a user, by id. */
    public synchronized Map<String, JSONObject> nodesOf(String userId) {
        Map<String, JSONObject> userNodes = nodes.get(userId);
        return userNodes == null ? new HashMap<String, JSONObject>() : new LinkedHashMap<>(userNodes);
    }

    /** What the server keeps of a user: push token, external id. */
    public synchronized JSONObject user(String userId) {
        return users.get(userId);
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

    /** Sets a user's Android preferences (send_logs, logLevel, engagement_enabled, ...). */
    public synchronized void setPreferences(String userId, JSONObject android) {
        preferences.put(userId, android);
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
                } else if ("GET".equals(method) && path.matches("/api/applications/[^/]+/public")) {
                    String appUid = path.split("/")[3];
                    status = appSecrets.containsKey(appUid) ? 200 : 404;
                    reply = status == 404 ? error("not_found", "Unknown application")
                            : new JSONObject(appDetails.containsKey(appUid) ? appDetails.get(appUid).toString() : "{}").put("permissions",
                            appPermissions.containsKey(appUid) ? appPermissions.get(appUid) : new JSONArray());
                } else if ("POST".equals(method) && path.equals("/api/v1.1/users")) {
                    status = 201;
                    reply = registerPhoneUser(new JSONObject(body));
                } else if ("POST".equals(method) && path.matches("/api/v1.1/users/[^/]+/phone_confirmations")) {
                    status = 200;
                    reply = confirmPhone(path.split("/")[4], new JSONObject(body).optString("code"));
                } else if ("POST".equals(method) && path.equals("/api/v1/authentications")) {
                    status = 200;
                    reply = logInByPhone(new JSONObject(body).optString("phone"));
                } else if ("POST".equals(method) && path.equals("/api/v1/users")) {
                    status = 201;
                    reply = signUpByPhone(new JSONObject(body));
                } else if ("POST".equals(method) && path.matches("/api/v1/users/[^/]+/phone_confirmations")) {
                    status = 200;
                    String confirmed = confirmedUser(path.split("/")[4], new JSONObject(body).optString("code"));
                    String accessToken = UUID.randomUUID().toString();
                    tokens.put(accessToken, confirmed);
                    reply = new JSONObject().put("data", new JSONObject().put("lorvivelId", confirmed).put("accessToken", accessToken)
                            .put("createdAt", users.get(confirmed).getString("createdAt")));
                } else if (userId == null) {
                    status = 401;
                    reply = error("unauthorized", "Invalid access token");
                } else if ("POST".equals(method) && path.matches("/api/v1/oauth/(authenticate|authorize)")) {
                    status = 200;
                    reply = oauth(userId, new JSONObject(body), path.endsWith("authorize"));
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
                } else if ("GET".equals(method) && path.equals("/v1/subscriptions")) {
                    status = 200;
                    reply = new JSONObject().put("items", new JSONArray(subscriptionsOf(userId).values()));
                } else if ("GET".equals(method) && path.equals("/v1/users/@bearer/phone")) {
                    String phone = users.get(userId).optString("phone", null);
                    status = phone == null ? 404 : 200;
                    reply = phone == null ? error("not_found", "No phone") : new JSONObject().put("data", new JSONObject().put("phone", phone));
                } else if ("GET".equals(method) && path.startsWith("/v1/users/")) {
                    status = 200;
                    reply = new JSONObject().put("data", insight(userId, path, query(exchange)));
                } else if ("POST".equals(method) && path.equals("/api/events")) {
                    status = 204;
                    reply = postEvent(userId, new JSONObject(body));
                } else if ("POST".equals(method) && path.matches("/api/events/[^/]+/feedbacks")) {
                    status = 201;
                    reply = feedback(userId, path.split("/")[3], new JSONObject(body));
                } else if ("GET".equals(method) && path.equals("/api/labels")) {
                    status = 200;
                    reply = new JSONObject().put("items", new JSONArray(labels));
                } else if ("POST".equals(method) && path.equals("/api/nodes/")) {
                    status = 201;
                    reply = addNode(userId, new JSONObject(body).getJSONObject("node"));
                } else if ("POST".equals(method) && path.matches("/api/nodes/[^/]+/labels")) {
                    status = 200;
                    reply = labelNode(userId, path.split("/")[3], new JSONObject(body).getJSONArray("ids"));
                } else if ("GET".equals(method) && path.equals("/v1/devices")) {
                    status = 200;
                    reply = new JSONObject().put("items", new JSONArray(devices));
                } else if ("GET".equals(method) && path.equals("/v1/capabilities")) {
                    status = 200;
                    reply = new JSONObject().put("items", capabilities());
                } else if ("GET".equals(method) && path.equals("/api/users/applications")) {
                    status = 200;
                    String appUid = users.get(userId).getString("appUid");
                    reply = new JSONObject().put("items", new JSONArray().put(new JSONObject(appDetails.containsKey(appUid)
                            ? appDetails.get(appUid).toString() : "{}").put("uid", appUid)
                            .put("permissions", appPermissions.containsKey(appUid) ? appPermissions.get(appUid) : new JSONArray())));
                } else if ("GET".equals(method) && path.equals("/api/nodes/")) {
                    status = 200;
                    JSONArray userNodes = new JSONArray();
                    for (JSONObject node : nodesOf(userId).values()) {
                        userNodes.put(new JSONObject().put("node", node));
                    }
                    reply = new JSONObject().put("nodes", userNodes);
                } else if ("GET".equals(method) && path.equals("/api/users/preferences")) {
                    status = 200;
                    reply = new JSONObject().put("android", preferences.containsKey(userId) ? preferences.get(userId) : new JSONObject());
                } else if ("GET".equals(method) && path.equals("/api/devices.json")) {
                    status = 200;
                    reply = new JSONObject().put("devices", new JSONArray(devices));
                } else if ("PUT".equals(method) && path.equals("/api/users/register_device")) {
                    status = 200;
                    String registration = new JSONObject(body).getString("registration_code");
                    users.get(userId).put("pushToken", registration);
                    reply = new JSONObject().put("data", new JSONObject().put("registration_code", registration));
                } else if ("POST".equals(method) && path.equals("/api/users/external_id")) {
                    status = 200;
                    users.get(userId).put("externalId", new JSONObject(body).getString("external_id"));
                    reply = new JSONObject().put("data", users.get(userId));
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
        if (status == 204) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Stores a known event with an id and pushes it to each of the user's push subscriptions of
     * that event.
     */
    private JSONObject postEvent(String userId, JSONObject request) throws JSONException, HttpError {
        String name = request.optString("name");
        JSONObject definition = null;
        for (JSONObject candidate : eventDefinitions) {
            definition = name.equals(candidate.optString("name")) || name.equals(candidate.optString("code")) ? candidate : definition;
        }
        if (definition == null) {
            throw new HttpError(404, "unknown_event", "Unknown event " + name);
        }
        JSONObject event = new JSONObject().put("lorvivelId", UUID.randomUUID().toString())
                .put("name", definition.getString("name")).put("timestamp", request.optLong("timestamp"))
                .put("test", request.optBoolean("test")).put("metadata", request.optJSONObject("metadata"))
                .put("feedbacks", new JSONArray());
        List<JSONObject> userEvents = events.get(userId);
        if (userEvents == null) {
            userEvents = new ArrayList<>();
            events.put(userId, userEvents);
        }
        userEvents.add(event);
        for (JSONObject subscription : subscriptionsOf(userId).values()) {
            if (event.getString("name").equals(subscription.optString("eventName"))
                    && "push".equalsIgnoreCase(subscription.optString("method"))) {
                Map<String, String> push = new HashMap<>();
                push.put("pushType", "lorvivel_event");
                push.put("pushData", new JSONObject().put("identifier", subscription.optString("identifier"))
                        .put("userId", userId).put("state", definition.optString("state"))
                        .put("event", new JSONObject().put("name", event.getString("name"))
                                .put("timestamp", event.getLong("timestamp")).put("lorvivelId", event.getString("lorvivelId"))
                                .put("metadata", event.opt("metadata"))).toString());
                String pushToken = users.get(userId).getString("pushToken");
                if (!outbox.containsKey(pushToken)) {
                    outbox.put(pushToken, new ArrayList<Map<String, String>>());
                }
                outbox.get(pushToken).add(push);
            }
        }
        return new JSONObject();
    }

    private JSONObject feedback(String userId, String eventId, JSONObject request) throws JSONException, HttpError {
        for (JSONObject event : eventsOf(userId)) {
            if (event.getString("lorvivelId").equals(eventId)) {
                event.getJSONArray("feedbacks").put(request.getString("feedback"));
                return new JSONObject().put("data", event);
            }
        }
        throw new HttpError(404, "not_found", "No event " + eventId);
    }

    /**
     * The user's situation at a time (its latest event by then), the events of a day, or
     * the wake-ups between two days (UTC), from the events the user posted.
     */
    private JSONObject insight(String userId, String path, Map<String, String> query) throws JSONException, HttpError {
        List<JSONObject> userEvents = eventsOf(userId);
        if (path.equals("/v1/users/@bearer/situations")) {
            long timestamp = Long.parseLong(query.get("timestamp"));
            JSONObject latest = null;
            for (JSONObject event : userEvents) {
                long at = event.getLong("timestamp");
                latest = at <= timestamp && (latest == null || at >= latest.getLong("timestamp")) ? event : latest;
            }
            return new JSONObject().put("timestamp", timestamp).put("lastEvent", latest == null ? null : latest.getString("name"));
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray found = new JSONArray();
        if (path.equals("/v1/users/profile/daily_summary")) {
            for (JSONObject event : userEvents) {
                if (day.format(new Date(event.getLong("timestamp") * 1000)).equals(query.get("date"))) {
                    found.put(event.getString("name"));
                }
            }
            return new JSONObject().put("date", query.get("date")).put("events", found);
        }
        if (path.equals("/v1/users/profile/sleep")) {
            for (JSONObject event : userEvents) {
                String date = day.format(new Date(event.getLong("timestamp") * 1000));
                if ("userWokeUp".equals(event.getString("name"))
                        && date.compareTo(query.get("start_date")) >= 0 && date.compareTo(query.get("end_date")) <= 0) {
                    found.put(event.getLong("timestamp"));
                }
            }
            return new JSONObject().put("start_date", query.get("start_date")).put("end_date", query.get("end_date")).put("wakeUps", found);
        }
        throw new HttpError(404, "not_found", path);
    }

    /** The capabilities of the devices given, each once (by its lorvivelId). */
    private JSONArray capabilities() throws JSONException {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        for (JSONObject device : devices) {
            JSONArray deviceCapabilities = device.optJSONArray("capabilities");
            for (int i = 0; deviceCapabilities != null && i < deviceCapabilities.length(); i++) {
                JSONObject capability = deviceCapabilities.getJSONObject(i);
                found.put(capability.getString("lorvivelId"), capability);
            }
        }
        return new JSONArray(found.values());
    }

    private JSONObject addNode(String userId, JSONObject node) throws JSONException {
        JSONObject stored = new JSONObject(node.toString()).put("lorvivel_id", UUID.randomUUID().toString())
                .put("created_at", System.currentTimeMillis() / 1000).put("_labels", new JSONArray());
        if (!nodes.containsKey(userId)) {
            nodes.put(userId, new LinkedHashMap<String, JSONObject>());
        }
        nodes.get(userId).put(stored.getString("lorvivel_id"), stored);
        return new JSONObject().put("node", stored);
    }

    private JSONObject labelNode(String userId, String nodeId, JSONArray ids) throws JSONException, HttpError {
        JSONObject node = nodesOf(userId).get(nodeId);
        if (node == null) {
            throw new HttpError(404, "not_found", "No node " + nodeId);
        }
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject label : labels) {
                if (label.optString("lorvivelId").equals(ids.getString(i))) {
                    node.getJSONArray("_labels").put(label);
                }
            }
        }
        return new JSONObject().put("node", node);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            query.put(equals < 0 ? pair : pair.substring(0, equals), equals < 0 ? "" : pair.substring(equals + 1));
        }
        return query;
    }

    private JSONObject registerUser(JSONObject body) throws JSONException, HttpError {
        JSONObject authorization = body.getJSONObject("authorization");
        String appUid = authorization.optString("clientId");
        if (!appSecrets.containsKey(appUid) || !appSecrets.get(appUid).equals(authorization.optString("clientSecret"))) {
            throw new HttpError(401, "invalid_client", "Unknown application or wrong secret");
        }
        String pushToken = body.getJSONObject("deviceRegistration").optString("token");
        String userId = UUID.randomUUID().toString();
        users.put(userId, new JSONObject().put("pushToken", pushToken).put("appUid", appUid)
                .put("externalId", body.getJSONObject("user").optString("externalId", null)));
        String code = UUID.randomUUID().toString();
        codes.put(code, userId);
        return new JSONObject().put("data", new JSONObject().put("code", code)
                .put("user", new JSONObject().put("lorvivelId", userId)));
    }

    /** Registers a user by phone and sends the phone a four-digit code to confirm it. */
    private JSONObject registerPhoneUser(JSONObject body) throws JSONException, HttpError {
        JSONObject authorization = body.getJSONObject("authorization");
        String appUid = authorization.optString("clientId");
        if (!appSecrets.containsKey(appUid) || !appSecrets.get(appUid).equals(authorization.optString("clientSecret"))) {
            throw new HttpError(401, "invalid_client", "Unknown application or wrong secret");
        }
        String userId = newPhoneUser(body.getJSONObject("user").optString("phone"));
        users.get(userId).put("appUid", appUid).put("externalId", body.getJSONObject("user").optString("externalId", null));
        return new JSONObject().put("data", new JSONObject().put("phoneConfirmationToken", sendCode(userId)));
    }

    /** A new user with a valid phone number. */
    private String newPhoneUser(String phone) throws JSONException, HttpError {
        if (!phone.matches("\\+?[0-9]{7,15}")) {
            throw new HttpError(400, "bad_request", "Invalid phone number");
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String userId = UUID.randomUUID().toString();
        users.put(userId, new JSONObject().put("phone", phone).put("createdAt", iso.format(new Date())));
        return userId;
    }

    /** The user of a phone, or null. */
    private String userOfPhone(String phone) {
        for (Map.Entry<String, JSONObject> user : users.entrySet()) {
            if (phone.equals(user.getValue().optString("phone"))) {
                return user.getKey();
            }
        }
        return null;
    }

    /** Sends the user's phone a four-digit code; returns the token that confirms it with that code. */
    private String sendCode(String userId) throws JSONException {
        String phone = users.get(userId).getString("phone");
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        String confirmationToken = UUID.randomUUID().toString();
        confirmations.put(confirmationToken, new JSONObject().put("userId", userId).put("code", code));
        if (!sms.containsKey(phone)) {
            sms.put(phone, new ArrayList<String>());
        }
        sms.get(phone).add("Your lorvivel code is " + code);
        return confirmationToken;
    }

    /** Logs a phone's user in: the code goes to the phone. A phone with no user is refused. */
    private JSONObject logInByPhone(String phone) throws JSONException, HttpError {
        String userId = userOfPhone(phone);
        if (userId == null) {
            throw new HttpError(404, "not_found", "No user with this phone");
        }
        return new JSONObject().put("data", new JSONObject().put("phoneConfirmationToken", sendCode(userId)));
    }

    /** Signs a new phone up, the device it signs up from kept, and sends the phone its code. */
    private JSONObject signUpByPhone(JSONObject body) throws JSONException, HttpError {
        if (userOfPhone(body.optString("phone")) != null) {
            throw new HttpError(409, "conflict", "User exists");
        }
        String userId = newPhoneUser(body.optString("phone"));
        users.get(userId).put("device", body.optJSONObject("phoneNode"));
        return new JSONObject().put("data", new JSONObject().put("phoneConfirmationToken", sendCode(userId)));
    }

    /**
     * The app's tokens for the signed-in user, the app known by its secret and key hash: authorize
     * grants the permissions given; authenticate answers no tokens before the user authorized it.
     */
    private JSONObject oauth(String userId, JSONObject body, boolean authorize) throws JSONException, HttpError {
        String appUid = body.optString("clientId");
        if (!appSecrets.containsKey(appUid) || !appSecrets.get(appUid).equals(body.optString("clientSecret"))
                || !body.optString("key_hash").equals(appKeyHashes.get(appUid))) {
            throw new HttpError(401, "invalid_client", "Unknown application, wrong secret or wrong key hash");
        }
        JSONObject user = users.get(userId);
        if (authorize) {
            user.put("appUid", appUid).put("permissions", body.optJSONArray("permissions"))
                    .put("externalId", body.optString("externalId", null));
        } else if (!appUid.equals(user.optString("appUid"))) {
            return new JSONObject().put("data", new JSONObject());
        }
        return new JSONObject().put("data", issue(userId));
    }

    /** A new user token and SDK token for the user. */
    private JSONObject issue(String userId) throws JSONException {
        String token = UUID.randomUUID().toString();
        String sdkToken = UUID.randomUUID().toString();
        tokens.put(token, userId);
        tokens.put(sdkToken, userId);
        return new JSONObject().put("token", token).put("sdkToken", sdkToken);
    }

    /** Issues the tokens of a phone user once the code sent to the phone comes back. */
    private JSONObject confirmPhone(String confirmationToken, String code) throws JSONException, HttpError {
        String userId = confirmedUser(confirmationToken, code);
        return new JSONObject().put("data", issue(userId).put("user", new JSONObject().put("lorvivelId", userId)));
    }

    /** The user whose phone the code confirms; the confirmation is used up. */
    private String confirmedUser(String confirmationToken, String code) throws JSONException, HttpError {
        JSONObject confirmation = confirmations.get(confirmationToken);
        if (confirmation == null) {
            throw new HttpError(404, "not_found", "Unknown confirmation");
        }
        if (!confirmation.getString("code").equals(code)) {
            throw new HttpError(400, "wrong_code", "Wrong code");
        }
        confirmations.remove(confirmationToken);
        return confirmation.getString("userId");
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
        String json = issue(userId).toString();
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
