/*
 * Stand-in for the food database the app searches (foods.search, food.get, foods.autocomplete,
 * food.find_id_for_barcode), which cannot be had. It keeps a small food table, searched for real,
 * and checks the OAuth 1.0 HMAC-SHA1 signature of each request against the key and token
 * secrets the backend stand-in handed out (GET /tokens/fatsecret).
 * The app's FoodDbClient names the host in its code (platform.fatsecret.com/rest/server.api);
 * this stand-in answers at <base>/rest/server.api/<method>.
 */
package com.cynevia.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FoodDatabaseStandIn extends StandInServer {

    private static final long TIMESTAMP_WINDOW_SECONDS = 2 * 24 * 3600;

    private final Function<String, String> secrets;
    private final List<JsonObject> foods = new ArrayList<>();
    private final Map<String, String> barcodes = new TreeMap<>();
    private final Set<String> usedNonces = new HashSet<>();

    /** secrets gives the secret of a consumer key or token, or null for one never issued. */
    public FoodDatabaseStandIn(int port, Function<String, String> secrets) throws IOException {
        super(port);
        this.secrets = secrets;
    }

    /**
     * Adds a food with one serving; returns its id. Nutrients are per serving, in grams and kcal.
     */
    public synchronized String addFood(String name, String brand, String barcode, String servingDescription,
                                       double metricAmount, String metricUnit, double calories, double carbs, double fat, double protein) {
        String id = String.valueOf(1000 + foods.size());
        JsonObject serving = new JsonObject();
        serving.addProperty("serving_id", id + "1");
        serving.addProperty("serving_description", servingDescription);
        serving.addProperty("measurement_description", servingDescription);
        serving.addProperty("number_of_units", "1.000");
        serving.addProperty("metric_serving_amount", number(metricAmount));
        serving.addProperty("metric_serving_unit", metricUnit);
        serving.addProperty("calories", number(calories));
        serving.addProperty("carbohydrate", number(carbs));
        serving.addProperty("fat", number(fat));
        serving.addProperty("protein", number(protein));
        serving.addProperty("flag_default_serving", "1");
        JsonObject food = new JsonObject();
        food.addProperty("food_id", id);
        food.addProperty("food_name", name);
        food.addProperty("food_type", brand == null ? "Generic" : "Brand");
        if (brand != null) {
            food.addProperty("brand_name", brand);
        }
        food.addProperty("food_url", "/food/" + id);
        JsonArray servings = new JsonArray();
        servings.add(serving);
        food.add("servings", servings);
        foods.add(food);
        if (barcode != null) {
            barcodes.put(barcode, id);
        }
        return id;
    }

    @Override
    protected synchronized void handle(Exchange ex) throws IOException {
        Map<String, String> params = ex.query;
        String method = params.get("method");
        if (method == null && ex.path.startsWith("/rest/server.api/")) {
            method = ex.path.substring("/rest/server.api/".length());
        }
        String problem = checkSignature(ex);
        if (problem != null) {
            error(ex, 401, 8, problem);
            return;
        }
        switch (String.valueOf(method)) {
            case "foods.search":
                search(ex, params);
                return;
            case "food.get":
                JsonObject food = find(params.get("food_id"));
                if (food == null) {
                    error(ex, 400, 106, "Invalid ID: food_id " + params.get("food_id"));
                    return;
                }
                JsonObject detailed = food.deepCopy();
                detailed.add("servings", oneOrMany("serving", food.getAsJsonArray("servings")));
                JsonObject reply = new JsonObject();
                reply.add("food", detailed);
                ex.json(200, reply);
                return;
            case "foods.autocomplete":
                autocomplete(ex, params);
                return;
            case "food.find_id_for_barcode":
                JsonObject value = new JsonObject();
                value.addProperty("value", barcodes.getOrDefault(String.valueOf(params.get("barcode")), "0"));
                JsonObject found = new JsonObject();
                found.add("food_id", value);
                ex.json(200, found);
                return;
            default:
                error(ex, 400, 13, "Invalid method: " + method);
        }
    }

    private JsonObject find(String id) {
        for (JsonObject food : foods) {
            if (food.get("food_id").getAsString().equals(id)) {
                return food;
            }
        }
        return null;
    }

    /** Foods whose name or brand holds every word of the expression, one page of them. */
    private void search(Exchange ex, Map<String, String> params) throws IOException {
        String[] words = String.valueOf(params.get("search_expression")).toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject food : foods) {
            String text = (food.get("food_name").getAsString() + " "
                    + (food.has("brand_name") ? food.get("brand_name").getAsString() : "")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(food);
            }
        }
        int max = Math.max(1, Math.min(50, parse(params.get("max_results"), 20)));
        int page = Math.max(0, parse(params.get("page_number"), 0));
        JsonArray results = new JsonArray();
        for (int i = page * max; i < Math.min(matches.size(), (page + 1) * max); i++) {
            JsonObject food = matches.get(i).deepCopy();
            JsonObject serving = food.remove("servings").getAsJsonArray().get(0).getAsJsonObject();
            food.addProperty("food_description", "Per " + serving.get("serving_description").getAsString()
                    + " - Calories: " + serving.get("calories").getAsString() + "kcal"
                    + " | Fat: " + serving.get("fat").getAsString() + "g"
                    + " | Carbs: " + serving.get("carbohydrate").getAsString() + "g"
                    + " | Protein: " + serving.get("protein").getAsString() + "g");
            results.add(food);
        }
        JsonObject list = results.size() == 0 ? new JsonObject() : oneOrMany("food", results);
        list.addProperty("max_results", String.valueOf(max));
        list.addProperty("page_number", String.valueOf(page));
        list.addProperty("total_results", String.valueOf(matches.size()));
        JsonObject reply = new JsonObject();
        reply.add("foods", list);
        ex.json(200, reply);
    }

    /** Names that have a word starting with the expression. */
    private void autocomplete(Exchange ex, Map<String, String> params) throws IOException {
        String start = String.valueOf(params.get("expression")).toLowerCase(Locale.ROOT).trim();
        int max = Math.max(1, Math.min(10, parse(params.get("max_results"), 4)));
        JsonArray suggestions = new JsonArray();
        for (JsonObject food : foods) {
            String name = food.get("food_name").getAsString();
            boolean matches = false;
            for (String word : name.toLowerCase(Locale.ROOT).split("\\s+")) {
                matches |= word.startsWith(start);
            }
            if (matches && suggestions.size() < max) {
                suggestions.add(name);
            }
        }
        JsonObject list = new JsonObject();
        list.add("suggestion", suggestions);
        JsonObject reply = new JsonObject();
        reply.add("suggestions", list);
        ex.json(200, reply);
    }

    /** One item stands alone as an object, several as an array, as the real service answers. */
    private static JsonObject oneOrMany(String key, JsonArray items) {
        JsonObject holder = new JsonObject();
        holder.add(key, items.size() == 1 ? items.get(0) : items);
        return holder;
    }

    // ------ OAuth 1.0 ------

    /** Returns null when the request is signed with issued credentials, else what is wrong. */
    private String checkSignature(Exchange ex) {
        Map<String, String> params = ex.query;
        String consumerSecret = secrets.apply(params.get("oauth_consumer_key"));
        String token = params.get("oauth_token");
        String tokenSecret = token == null ? "" : secrets.apply(token);
        if (consumerSecret == null || tokenSecret == null) {
            return "Invalid consumer key or token";
        }
        if (!"HMAC-SHA1".equals(params.get("oauth_signature_method"))) {
            return "Unsupported signature method";
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(String.valueOf(params.get("oauth_timestamp")));
        } catch (NumberFormatException e) {
            return "Invalid timestamp";
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > TIMESTAMP_WINDOW_SECONDS) {
            return "Invalid timestamp";
        }
        String nonce = params.get("oauth_consumer_key") + " " + timestamp + " " + params.get("oauth_nonce");
        if (params.get("oauth_nonce") == null || usedNonces.contains(nonce)) {
            return "Invalid or reused nonce";
        }
        TreeMap<String, List<String>> sorted = new TreeMap<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("oauth_signature")) {
                sorted.computeIfAbsent(encode(param.getKey()), k -> new ArrayList<>()).add(encode(param.getValue()));
            }
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, List<String>> param : sorted.entrySet()) {
            param.getValue().sort(null);
            for (String value : param.getValue()) {
                normalized.append(normalized.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(value);
            }
        }
        String host = String.valueOf(ex.header("Host")).toLowerCase(Locale.ROOT);
        String base = ex.method + "&" + encode("http://" + (host.endsWith(":80") ? host.substring(0, host.length() - 3) : host) + ex.path)
                + "&" + encode(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(params.get("oauth_signature"))) {
                return "Invalid signature";
            }
        } catch (Exception e) {
            return "Invalid signature: " + e;
        }
        usedNonces.add(nonce);
        return null;
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(Exchange ex, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        ex.json(status, reply);
    }

    private static int parse(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
