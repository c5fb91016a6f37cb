/*
 * Stand-in for the fitness service the app imports activities from (authorize, token,
 * fitnessActivities), which cannot be had. The authorize page asks the user to allow the app and
 * sends a one-time code to the app's redirect URI; the code is exchanged for a bearer token;
 * activities are stored per token (POST) and listed for it (GET).
 * The app reads both hosts from its settings (dario.fitness.auth.url, dario.fitness.url); this
 * stand-in answers /apps/authorize, /apps/token and /fitnessActivities on one base URL.
 */
package com.cynevia.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FitnessStandIn extends StandInServer {

    private final SecureRandom random = new SecureRandom();
    /** one-time code -> client id and redirect URI it was issued for */
    private final Map<String, String[]> codes = new HashMap<>();
    /** bearer token -> the activities stored with it */
    private final Map<String, List<JsonObject>> activities = new HashMap<>();

    public FitnessStandIn(int port) throws IOException {
        super(port);
    }

    @Override
    protected synchronized void handle(Exchange ex) throws IOException {
        Map<String, String> params = new HashMap<>(ex.query);
        params.putAll(parseForm(ex.text()));
        switch (ex.path) {
            case "/apps/authorize":
                authorize(ex, params);
                return;
            case "/apps/authorize/allow":
                String code = token();
                codes.put(code, new String[]{params.get("client_id"), params.get("redirect_uri")});
                String redirect = String.valueOf(params.get("redirect_uri"));
                ex.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                return;
            case "/apps/token":
                exchangeCode(ex, params);
                return;
            case "/fitnessActivities":
                fitnessActivities(ex);
                return;
            default:
                ex.send(404, "text/plain", ("no such path " + ex.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void authorize(Exchange ex, Map<String, String> params) throws IOException {
        if (!"code".equals(params.get("response_type")) || params.get("client_id") == null || params.get("redirect_uri") == null) {
            ex.send(400, "text/plain", "response_type=code, client_id and redirect_uri needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String allow = "/apps/authorize/allow?client_id=" + FoodDatabaseStandIn.encode(params.get("client_id"))
                + "&redirect_uri=" + FoodDatabaseStandIn.encode(params.get("redirect_uri"));
        String page = "<html><body><p>Allow the app to read your fitness activities?</p>"
                + "<a href=\"" + allow + "\">Allow</a></body></html>";
        ex.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void exchangeCode(Exchange ex, Map<String, String> params) throws IOException {
        String[] issued = codes.remove(String.valueOf(params.get("code")));
        if (!"authorization_code".equals(params.get("grant_type")) || issued == null
                || !issued[0].equals(params.get("client_id")) || !issued[1].equals(params.get("redirect_uri"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            ex.json(400, error);
            return;
        }
        String token = token();
        activities.put(token, new ArrayList<>());
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "Bearer");
        ex.json(200, reply);
    }

    /** GET lists the token's activities, newest first; POST stores one and answers its URI. */
    private void fitnessActivities(Exchange ex) throws IOException {
        List<JsonObject> stored = ex.bearer() == null ? null : activities.get(ex.bearer());
        if (stored == null) {
            ex.send(401, "text/plain", "invalid token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("POST".equals(ex.method)) {
            JsonObject activity = ex.json();
            if (!activity.has("type") || !activity.has("start_time")) {
                ex.send(400, "text/plain", "type and start_time needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String uri = "/fitnessActivities/" + (stored.size() + 1) + "-" + Math.abs(ex.bearer().hashCode());
            activity.addProperty("uri", uri);
            activity.addProperty("source", activity.has("source") ? activity.get("source").getAsString() : "Web");
            activity.addProperty("has_path", activity.has("path"));
            stored.add(activity);
            ex.http.getResponseHeaders().set("Location", uri);
            ex.send(201, null, new byte[0]);
            return;
        }
        List<JsonObject> newest = new ArrayList<>(stored);
        newest.sort((a, b) -> Long.compare(time(b), time(a)));
        JsonArray items = new JsonArray();
        for (JsonObject activity : newest) {
            items.add(activity);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("size", items.size());
        reply.add("items", items);
        ex.json(200, reply);
    }

    /** start_time as the service writes it, e.g. "Tue, 1 Mar 2011 07:00:00". */
    private static long time(JsonObject activity) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(activity.get("start_time").getAsString()).getTime();
        } catch (Exception e) {
            return new Date(0).getTime();
        }
    }

    private String token() {
        byte[] value = new byte[16];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
