/*
 * Stand-in for the app's backend (the paths DarioHttpApi, rest/api/ApiUser and the chat-token
 * fetcher call), which cannot be had. Sign-in is a plain stand-in: it accepts the accounts
 * registered with it and issues tokens. It keeps each user's event log in sessions (a new
 * account's first holds its profile, default goals and units, and a diabetes profile not filled in), the share
 * requests, orders and emergency reports it was sent, the credentials it hands out for the other
 * services, a list of meter serial ranges per region and of unsupported phones, clinic
 * invitations, strip shipments and the check-up calls booked with its experts.
 * The app reaches it through the setting dario.server.url (DarioEnvironment.getServerUrl()).
 */
package com.cynevia.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStandIn extends StandInServer {

    /** Error codes of the backend's error envelope that the app tells apart. */
    static final int ERROR_USER_NOT_FOUND = 5;
    static final int ERROR_WRONG_PASSWORD = 6;
    static final int ERROR_SESSION_COMMITTED = 2;

    private static final String GLUCOSE_EVENT = "glucoseMeasurementEvent";
    private static final String STATIC_DATA_EVENT = "staticDataChangeEvent";
    private static final int CHAT_TOKEN_SECONDS = 3600;
    private static final int CHECKUP_DAYS = 7;

    private final SecureRandom random = new SecureRandom();
    private final byte[] chatSigningKey = new byte[32];
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** access token -> email */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** OAuth key or token of the food database -> its secret */
    private final Map<String, String> foodSecrets = new ConcurrentHashMap<>();
    private final String foodConsumerKey = newToken(10);
    /** storage access key id -> the credentials issued with it */
    private final Map<String, JsonObject> storageCredentials = new ConcurrentHashMap<>();
    /** meter serial prefix -> region */
    private final Map<String, String> meterRegions = new ConcurrentHashMap<>();
    private final List<String[]> unsupportedPhones = new ArrayList<>();
    private final List<JsonObject> experts = new ArrayList<>();
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<Map<String, String>> emergencyReports = new ArrayList<>();
    private int nextInvitation = 1;

    static class User {
        String email;
        String hash;
        String facebookId;
        String facebookToken;
        String secret;
        final List<String> verificationCodes = new ArrayList<>();
        String passwordResetCode;
        String lorvivelAccount;
        final JsonObject profile = new JsonObject();
        final Map<String, String> communityTokens = new HashMap<>();
        final Map<String, String> serviceSecrets = new HashMap<>();
        final TreeMap<Long, Session> sessions = new TreeMap<>();
        final Map<String, JsonObject> invitations = new LinkedHashMap<>();
        final List<long[]> shipments = new ArrayList<>();
        final List<JsonObject> checkupCalls = new ArrayList<>();
        long nextOsid = 1;

        User(String email) {
            this.email = email;
        }
    }

    static class Session {
        final long osid;
        Long closeId;
        JsonObject commit;
        final List<JsonObject> events = new ArrayList<>();

        Session(long osid) {
            this.osid = osid;
        }
    }

    public BackendStandIn(int port) throws IOException {
        super(port);
        random.nextBytes(chatSigningKey);
        foodSecrets.put(foodConsumerKey, newToken(16));
    }

    // ------ what the stand-in keeps besides what the app sends ------

    /** Meters whose serial starts with the prefix belong to the region. */
    public synchronized void assignMeterRange(String serialPrefix, String region) {
        meterRegions.put(serialPrefix, region);
    }

    /** Phones of the brand (and model; null for every model) are not supported. */
    public synchronized void addUnsupportedPhone(String brand, String model) {
        unsupportedPhones.add(new String[]{brand, model});
    }

    /** An expert who takes check-up calls from startHour to endHour on weekdays in the time zone. */
    public synchronized void addExpert(String id, String name, String phone, String timezone, int startHour, int endHour) {
        JsonObject expert = new JsonObject();
        expert.addProperty("expert_id", id);
        expert.addProperty("name", name);
        expert.addProperty("phone", phone);
        expert.addProperty("timezone", timezone);
        expert.addProperty("start_hour", startHour);
        expert.addProperty("end_hour", endHour);
        experts.add(expert);
    }

    /** A clinic invites the user to share data; returns the invitation id. */
    public synchronized String inviteFromClinic(String email, int clinicId, String clinicName) {
        String id = String.valueOf(nextInvitation++);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("id", id);
        invitation.addProperty("status", "pending");
        invitation.addProperty("clinic_id", clinicId);
        invitation.addProperty("clinic_name", clinicName);
        invitation.addProperty("created", now());
        invitation.addProperty("modified", now());
        user(email).invitations.put(id, invitation);
        return id;
    }

    /** Strips shipped to the user at the time (seconds). */
    public synchronized void recordShipment(String email, int strips, long timeSeconds) {
        user(email).shipments.add(new long[]{timeSeconds, strips});
    }

    /** The secret of an OAuth key or token the food database credentials were issued with. */
    public String foodSecret(String keyOrToken) {
        return keyOrToken == null ? null : foodSecrets.get(keyOrToken);
    }

    /** The token of the community (another service's account) the user linked, or null. */
    public synchronized String communityToken(String email, String community) {
        User user = users.get(email);
        return user == null ? null : user.communityTokens.get(community);
    }

    /** The verification codes sent to the email, each in an e-mail of its own, oldest first. */
    public synchronized List<String> verificationCodes(String email) {
        User user = users.get(email);
        return user == null ? new ArrayList<>() : new ArrayList<>(user.verificationCodes);
    }

    /** The report requests received so far (each with the user who sent it). */
    public synchronized List<JsonObject> shares() {
        return new ArrayList<>(shares);
    }

    /** The emergency and control-solution reports received so far, each as its form's fields. */
    public synchronized List<Map<String, String>> emergencyReports() {
        return new ArrayList<>(emergencyReports);
    }

    /** The user's password changed elsewhere (another phone): the hash the app sends for the new one. */
    public synchronized void changePassword(String email, String hash) {
        user(email).hash = hash;
    }

    /** The storage credentials issued with the access key id, or null. */
    public JsonObject storageCredentials(String accessKeyId) {
        return accessKeyId == null ? null : storageCredentials.get(accessKeyId);
    }

    // ------ requests ------

    @Override
    protected synchronized void handle(Exchange ex) throws IOException {
        String path = ex.path.length() > 1 && ex.path.endsWith("/") && !ex.path.startsWith("/log/session")
                ? ex.path.substring(0, ex.path.length() - 1) : ex.path;
        switch (path) {
            case "/auth/token":
                token(ex, false);
                return;
            case "/auth/token/facebook":
                token(ex, true);
                return;
            case "/auth/secret":
            case "/auth/secret/facebook":
                secret(ex);
                return;
            case "/user/register":
                register(ex);
                return;
            case "/user/verification_code":
                verificationCode(ex);
                return;
            case "/user/password/restore":
                restorePassword(ex);
                return;
            case "/user/email/change":
            case "/user/password/change":
                changeAccount(ex, path.equals("/user/email/change"));
                return;
            case "/region/find":
                findRegion(ex);
                return;
            case "/devices/supported":
                supportedPhone(ex);
                return;
            case "/emergency/erun.php":
                emergencyReports.add(parseForm(ex.text()));
                ex.data(new JsonPrimitive(emergencyReports.size()));
                return;
            default:
                break;
        }
        User user = signedIn(ex);
        if (user == null) {
            ex.error(401, ERROR_USER_NOT_FOUND, "no valid access token");
            return;
        }
        if (path.startsWith("/log/session")) {
            commitSession(ex, user, path.substring("/log/session".length()).replace("/", ""));
            return;
        }
        if (path.startsWith("/user/invitations")) {
            invitations(ex, user, path.substring("/user/invitations".length()).replace("/", ""));
            return;
        }
        switch (path) {
            case "/log/pull":
                pull(ex, user);
                return;
            case "/log/push":
                push(ex, user);
                return;
            case "/share":
                JsonObject share = ex.json();
                share.addProperty("user", user.email);
                shares.add(share);
                ex.data(new JsonPrimitive(shares.size()));
                return;
            case "/order":
                JsonObject order = ex.json();
                orders.add(order);
                JsonObject placed = new JsonObject();
                placed.addProperty("status", 200);
                placed.addProperty("timestamp", now());
                ex.json(200, placed);
                return;
            case "/user/community_token":
                communityToken(ex, user);
                return;
            case "/lorvivel/user/add":
                lorvivelUser(ex, user);
                return;
            case "/lorvivel/user":
                // every signed-in user has a personalization account, derived from the user
                ex.data(new JsonPrimitive(java.util.UUID.nameUUIDFromBytes(user.email.getBytes(StandardCharsets.UTF_8)).toString()));
                return;
            case "/tokens/chat":
                ex.data(new JsonPrimitive(chatToken(user)));
                return;
            case "/tokens/firebase":
                JsonObject firebase = new JsonObject();
                firebase.addProperty("firebase_email", user.email);
                firebase.addProperty("firebase_password", serviceSecret(user, "firebase"));
                firebase.addProperty("firebase_id", serviceSecret(user, "firebase_id"));
                ex.data(firebase);
                return;
            case "/tokens/couchdb":
                JsonObject couch = new JsonObject();
                couch.addProperty("couchdb_access_token", serviceSecret(user, "couchdb_token"));
                couch.addProperty("couchdb_access_secret", serviceSecret(user, "couchdb_secret"));
                ex.data(couch);
                return;
            case "/tokens/storage":
                ex.data(storageToken(ex, user));
                return;
            case "/tokens/fatsecret":
                ex.data(foodToken(user));
                return;
            case "/tokens/runkeeper":
                String runKeeper = user.communityTokens.get("runkeeper");
                if (runKeeper == null || runKeeper.isEmpty()) {
                    ex.error(404, 4, "no fitness token stored");
                } else {
                    ex.data(new JsonParser().parse(runKeeper));
                }
                return;
            case "/user/get_strips_usage":
                ex.data(stripsUsage(user));
                return;
            case "/user/checkup_call":
                checkupCall(ex, user);
                return;
            default:
                ex.error(404, 404, "no such path " + ex.path);
        }
    }

    private User signedIn(Exchange ex) {
        String token = ex.bearer();
        String email = token == null ? null : accessTokens.get(token);
        return email == null ? null : users.get(email);
    }

    private User user(String email) {
        return users.computeIfAbsent(email, User::new);
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        return reply;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // ------ auth and account ------

    /**
     * The password form checks the hash. The Facebook form, which cannot be checked with Facebook
     * here, needs an account registered with Facebook and its id or the token last given for it.
     */
    private boolean accepts(User user, JsonObject body, boolean facebook) {
        String hash = string(body, "hash");
        if (facebook) {
            String id = hash != null ? hash : string(body, "facebook_id");
            String token = string(body, "facebook_token");
            return user.facebookId != null && (user.facebookId.equals(id) || (token != null && token.equals(user.facebookToken)));
        }
        return user.hash != null && user.hash.equals(hash);
    }

    private void token(Exchange ex, boolean facebook) throws IOException {
        JsonObject body = ex.json();
        User user = users.get(String.valueOf(string(body, "email")));
        if (user == null || (user.hash == null && user.facebookId == null)) {
            ex.error(401, ERROR_USER_NOT_FOUND, "user not found");
            return;
        }
        if (!accepts(user, body, facebook)) {
            // unauthorized: the app asks a signed-in user whose login is refused to log in again
            ex.error(401, ERROR_WRONG_PASSWORD, "wrong credentials");
            return;
        }
        if (facebook) {
            user.facebookToken = string(body, "facebook_token");
        }
        String token = newToken(24);
        accessTokens.put(token, user.email);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        JsonObject reply = envelope(data);
        // the token request's reply is also read as a LoginResponse, whose token is at the top
        reply.addProperty("access_token", token);
        ex.json(200, reply);
    }

    private void secret(Exchange ex) throws IOException {
        JsonObject body = ex.json();
        User user = users.get(String.valueOf(string(body, "email")));
        boolean facebook = body.has("facebook_id");
        if (user == null || user.secret == null) {
            ex.error(401, ERROR_USER_NOT_FOUND, "user not found");
        } else if (!accepts(user, body, facebook)) {
            ex.error(400, ERROR_WRONG_PASSWORD, "wrong credentials");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("secret", user.secret);
            ex.data(data);
        }
    }

    private void register(Exchange ex) throws IOException {
        JsonObject body = ex.json();
        String email = string(body, "email");
        if (email == null || email.isEmpty() || (string(body, "hash") == null && string(body, "facebook_id") == null)) {
            ex.error(400, 3, "email and password or Facebook id needed");
            return;
        }
        User existing = users.get(email);
        if (existing != null && existing.secret != null) {
            ex.error(409, 7, "user exists");
            return;
        }
        User user = user(email);
        user.hash = string(body, "hash");
        user.facebookId = string(body, "facebook_id");
        user.facebookToken = string(body, "facebook_token");
        user.secret = newToken(16);
        // the first session holds the profile the user registered with; the second is the
        // open session the device goes on with
        Session first = newSession(user);
        String[][] staticData = {{"sfnm", "first_name"}, {"slnm", "last_name"}, {"sphn", "phone"},
                {"srgn", "region"}, {"slng", "language"}};
        long dtc = now();
        for (String[] item : staticData) {
            String value = string(body, item[1]);
            // a Facebook sign-up sends empty names: the app fills them from Facebook when none is stored
            if (value == null || value.isEmpty()) {
                continue;
            }
            user.profile.addProperty(item[0], value);
            addStaticData(first, item[0], new JsonPrimitive(value), dtc);
        }
        // and the account's goals at their defaults (mmol/L), and the diabetes and personal profiles as not set yet
        for (String range : new String[]{"agtr", "aftr", "aprr", "apor", "abtr"}) {
            JsonArray borders = new JsonArray();
            borders.add(4.44f);
            borders.add(6.66f);
            addStaticData(first, range, borders, dtc);
        }
        addStaticData(first, "ftrl", new JsonPrimitive(4.44f), dtc);
        addStaticData(first, "ftru", new JsonPrimitive(6.66f), dtc);
        addStaticData(first, "flga", new JsonPrimitive(3.34f), dtc);
        addStaticData(first, "fuga", new JsonPrimitive(22.2f), dtc);
        JsonObject hba1c = new JsonObject();
        hba1c.add("a1c_value", JsonNull.INSTANCE);
        hba1c.add("a1c_date", JsonNull.INSTANCE);
        addStaticData(first, "aa1c", hba1c, dtc);
        // the units at the app's defaults: mg/dL, metric, carbs counted in grams
        addStaticData(first, "sglu", new JsonPrimitive("mgdl"), dtc);
        addStaticData(first, "sunt", new JsonPrimitive("metric"), dtc);
        addStaticData(first, "scun", new JsonPrimitive("{\"value\":\"units\",\"units\":\"metric\",\"exchanges_value\":null}"), dtc);
        // the meter not activated yet: the first meter connection activates the account
        addStaticData(first, "igma", new JsonPrimitive(0), dtc);
        // the insulin's duration at the localization's default, in seconds: the profile writes only into a stored one
        addStaticData(first, "idia", new JsonPrimitive("14400"), dtc);
        for (String unset : new String[]{"sdbt", "idis", "sitr", "sblm", "sbsm", "ftdd", "fcrf", "fcr1", "fcr2", "fcr3",
                "fcr4", "fcir", "fci1", "fci2", "fci3", "fci4", "ahcp", "iasm", "fhgt", "fwgt", "idob", "sgnd", "ines"}) {
            addStaticData(first, unset, JsonNull.INSTANCE, dtc);
        }
        Session offline = newSession(user);
        first.closeId = offline.osid;
        JsonObject data = new JsonObject();
        data.addProperty("secret", user.secret);
        data.addProperty("offline_session_id", String.valueOf(offline.osid));
        ex.data(data);
    }

    private static void addStaticData(Session session, String propertyId, JsonElement value, long dtc) {
        JsonObject event = new JsonObject();
        event.addProperty("eid", session.events.size() + 1);
        event.addProperty("dtc", dtc);
        event.addProperty("type", STATIC_DATA_EVENT);
        event.addProperty("propertyID", propertyId);
        event.add("value", value);
        event.addProperty("oosid", session.osid);
        event.addProperty("oeid", session.events.size() + 1);
        session.events.add(event);
    }

    private void verificationCode(Exchange ex) throws IOException {
        JsonObject body = ex.json();
        String email = string(body, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            ex.error(400, 3, "invalid email");
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        user(email).verificationCodes.add(code);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("code", code);
        ex.json(200, reply);
    }

    private void restorePassword(Exchange ex) throws IOException {
        User user = users.get(String.valueOf(string(ex.json(), "email")));
        if (user == null || user.secret == null) {
            ex.error(404, ERROR_USER_NOT_FOUND, "user not found");
            return;
        }
        user.passwordResetCode = newToken(8);
        ex.data(new JsonPrimitive(true));
    }

    private void changeAccount(Exchange ex, boolean email) throws IOException {
        JsonObject body = ex.json();
        User user = users.get(String.valueOf(string(body, "email")));
        if (user == null || user.secret == null) {
            ex.error(404, ERROR_USER_NOT_FOUND, "user not found");
            return;
        }
        if (!accepts(user, body, false)) {
            ex.error(400, ERROR_WRONG_PASSWORD, "wrong password");
            return;
        }
        String newHash = string(body, "new_hash");
        if (email) {
            String newEmail = string(body, "new_email");
            User other = users.get(String.valueOf(newEmail));
            if (other != null && other.secret != null) {
                ex.error(409, 7, "email in use");
                return;
            }
            users.remove(user.email);
            accessTokens.replaceAll((token, owner) -> owner.equals(user.email) ? newEmail : owner);
            user.email = newEmail;
            users.put(newEmail, user);
        }
        user.hash = newHash;
        ex.data(new JsonPrimitive(true));
    }

    private void communityToken(Exchange ex, User user) throws IOException {
        JsonObject body = ex.json();
        String community = string(body, "community");
        String token = string(body, "token");
        if (community == null) {
            ex.error(400, 3, "community needed");
            return;
        }
        if (token == null || token.isEmpty()) {
            user.communityTokens.remove(community);
        } else {
            user.communityTokens.put(community, token);
        }
        ex.data(new JsonPrimitive(community));
    }

    private void lorvivelUser(Exchange ex, User user) throws IOException {
        String account = string(ex.json(), "lorvivelId");
        if (account == null || account.isEmpty()) {
            ex.error(400, 3, "lorvivelId needed");
            return;
        }
        user.lorvivelAccount = account;
        ex.data(new JsonPrimitive(account));
    }

    // ------ credentials of other services ------

    private String serviceSecret(User user, String service) {
        return user.serviceSecrets.computeIfAbsent(service, s -> newToken(16));
    }

    /** A JWT whose payload names the user as grants.identity and expires in an hour (seconds). */
    String chatToken(User user) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", user.email);
        JsonObject payload = new JsonObject();
        payload.addProperty("jti", newToken(8));
        payload.addProperty("sub", user.email);
        payload.addProperty("iat", now());
        payload.addProperty("exp", now() + CHAT_TOKEN_SECONDS);
        payload.add("grants", grants);
        String content = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(chatSigningKey, "HmacSHA256"));
            return content + "." + encoder.encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject storageToken(Exchange ex, User user) {
        JsonObject credentials = new JsonObject();
        String accessKeyId = "ASIA" + newToken(8).toUpperCase();
        credentials.addProperty("AccessKeyId", accessKeyId);
        credentials.addProperty("SecretAccessKey", newToken(20));
        credentials.addProperty("SessionToken", newToken(24));
        JsonObject issued = credentials.deepCopy();
        issued.addProperty("user", user.email);
        issued.addProperty("login_authority", string(ex.json(), "login_authority"));
        storageCredentials.put(accessKeyId, issued);
        JsonObject data = new JsonObject();
        data.addProperty("status", 200);
        data.add("credentials", credentials);
        return data;
    }

    private JsonObject foodToken(User user) {
        String token = serviceSecret(user, "food_token");
        String secret = serviceSecret(user, "food_secret");
        foodSecrets.put(token, secret);
        JsonObject data = new JsonObject();
        data.addProperty("fat_consumer_key", foodConsumerKey);
        data.addProperty("fat_shared_secret", foodSecrets.get(foodConsumerKey));
        data.addProperty("fat_auth_token", token);
        data.addProperty("fat_auth_secret", secret);
        data.addProperty("midnightGMT", String.valueOf(LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond()));
        String region = user.profile.has("srgn") ? user.profile.get("srgn").getAsString() : "US";
        data.addProperty("region", region);
        data.addProperty("language", user.profile.has("slng") ? user.profile.get("slng").getAsString() : "en");
        return data;
    }

    // ------ meters and phones ------

    private void findRegion(Exchange ex) throws IOException {
        String serial = string(ex.json(), "gm");
        String region = null;
        int longest = -1;
        for (Map.Entry<String, String> range : meterRegions.entrySet()) {
            if (serial != null && serial.startsWith(range.getKey()) && range.getKey().length() > longest) {
                region = range.getValue();
                longest = range.getKey().length();
            }
        }
        if (region == null) {
            ex.error(404, 4, "unknown meter " + serial);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("result", region);
        ex.json(200, reply);
    }

    private void supportedPhone(Exchange ex) throws IOException {
        String brand = ex.query.get("brand");
        String model = ex.query.get("model");
        boolean supported = true;
        for (String[] phone : unsupportedPhones) {
            if (phone[0].equalsIgnoreCase(brand) && (phone[1] == null || phone[1].equalsIgnoreCase(model))) {
                supported = false;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("supported", supported);
        ex.data(data);
    }

    // ------ event log ------

    private Session newSession(User user) {
        Session session = new Session(user.nextOsid++);
        user.sessions.put(session.osid, session);
        return session;
    }

    /** Stores the events in the open session; a committed session answers 500 with code 2. */
    private void push(Exchange ex, User user) throws IOException {
        JsonObject body = ex.json();
        Session session = body.has("osid") ? user.sessions.get(body.get("osid").getAsLong()) : null;
        if (session == null) {
            ex.error(404, 3, "unknown session");
            return;
        }
        if (session.closeId != null) {
            ex.error(500, ERROR_SESSION_COMMITTED, "session " + session.osid + " is already committed");
            return;
        }
        JsonArray events = body.has("events") ? body.getAsJsonArray("events") : new JsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            if (!event.has("oosid") || !event.has("oeid")) {
                event.addProperty("oosid", session.osid);
                event.add("oeid", event.get("eid"));
            }
            session.events.removeIf(old -> old.get("eid").equals(event.get("eid")));
            session.events.add(event);
        }
        JsonObject data = new JsonObject();
        data.addProperty("osid", session.osid);
        data.addProperty("events", session.events.size());
        ex.data(data);
    }

    /** "/log/session/" opens a session; "/log/session/N" commits session N and opens the next. */
    private void commitSession(Exchange ex, User user, String osid) throws IOException {
        Session closing = null;
        if (!osid.isEmpty()) {
            closing = user.sessions.get(Long.parseLong(osid));
            if (closing == null) {
                ex.error(404, 3, "unknown session " + osid);
                return;
            }
            if (closing.closeId != null) {
                ex.error(409, ERROR_SESSION_COMMITTED, "session " + osid + " is already committed");
                return;
            }
        }
        Session next = newSession(user);
        if (closing != null) {
            closing.closeId = next.osid;
            closing.commit = ex.json();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("osid", next.osid);
        ex.json(200, reply);
    }

    /**
     * Committed sessions, as an array of {osid, closeId, events}, that pass the filters:
     * afterSession (committed after that session), afterDate (events from then on, seconds),
     * except (not that session), eventType (only those types) and order_by.
     */
    private void pull(Exchange ex, User user) throws IOException {
        JsonObject filter = ex.json();
        Long afterSession = filter.has("afterSession") ? filter.get("afterSession").getAsLong() : null;
        Long afterDate = filter.has("afterDate") ? filter.get("afterDate").getAsLong() : null;
        Long except = filter.has("except") ? filter.get("except").getAsLong() : null;
        List<String> types = new ArrayList<>();
        if (filter.has("eventType") && filter.get("eventType").isJsonArray()) {
            for (JsonElement type : filter.getAsJsonArray("eventType")) {
                types.add(type.getAsString());
            }
        }
        Session after = afterSession == null ? null : user.sessions.get(afterSession);
        long afterClose = after != null && after.closeId != null ? after.closeId : afterSession == null ? 0 : afterSession;
        List<Session> sessions = new ArrayList<>();
        for (Session session : user.sessions.values()) {
            if (session.closeId != null && session.closeId > afterClose && (except == null || session.osid != except)) {
                sessions.add(session);
            }
        }
        JsonObject order = filter.has("order_by") ? filter.getAsJsonObject("order_by") : new JsonObject();
        Comparator<Session> byClose = Comparator.comparing(s -> s.closeId);
        if ("DESC".equalsIgnoreCase(string(order, "closeId"))) {
            byClose = byClose.reversed();
        }
        Comparator<Session> byOsid = Comparator.comparing(s -> s.osid);
        sessions.sort(byClose.thenComparing("DESC".equalsIgnoreCase(string(order, "osid")) ? byOsid.reversed() : byOsid));
        Comparator<JsonObject> byEid = Comparator.comparing(e -> e.get("eid").getAsLong());
        if ("DESC".equalsIgnoreCase(string(order, "eid"))) {
            byEid = byEid.reversed();
        }
        JsonArray reply = new JsonArray();
        for (Session session : sessions) {
            JsonArray events = new JsonArray();
            List<JsonObject> sorted = new ArrayList<>(session.events);
            sorted.sort(byEid);
            for (JsonObject event : sorted) {
                boolean typeMatches = types.isEmpty() || types.contains(string(event, "type"));
                boolean dateMatches = afterDate == null || (event.has("dtc") && event.get("dtc").getAsLong() >= afterDate);
                if (typeMatches && dateMatches) {
                    events.add(event);
                }
            }
            if (events.size() > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("osid", session.osid);
                item.addProperty("closeId", session.closeId);
                item.add("events", events);
                reply.add(item);
            }
        }
        ex.json(200, reply);
    }

    // ------ clinics, strips and check-up calls ------

    private void invitations(Exchange ex, User user, String id) throws IOException {
        if (!id.isEmpty()) {
            JsonObject invitation = user.invitations.get(id);
            if (invitation == null) {
                ex.error(404, 4, "no invitation " + id);
                return;
            }
            if ("DELETE".equals(ex.method)) {
                user.invitations.remove(id);
                ex.data(new JsonPrimitive(id));
                return;
            }
            String status = string(ex.json(), "status");
            if (status == null) {
                ex.error(400, 3, "status needed");
                return;
            }
            invitation.addProperty("status", status);
            invitation.addProperty("modified", now());
        }
        JsonArray list = new JsonArray();
        for (JsonObject invitation : user.invitations.values()) {
            list.add(invitation);
        }
        ex.data(list);
    }

    private JsonObject stripsUsage(User user) {
        long lastShipment = 0;
        long shipped = 0;
        long lifetimeShipped = 0;
        for (long[] shipment : user.shipments) {
            lifetimeShipped += shipment[1];
            if (shipment[0] >= lastShipment) {
                lastShipment = shipment[0];
                shipped = shipment[1];
            }
        }
        long uses = 0;
        long usesSince = 0;
        long lastMeasurement = 0;
        for (Session session : user.sessions.values()) {
            for (JsonObject event : session.events) {
                if (GLUCOSE_EVENT.equals(string(event, "type"))) {
                    long dtc = event.has("dtc") ? event.get("dtc").getAsLong() : 0;
                    uses++;
                    usesSince += dtc >= lastShipment ? 1 : 0;
                    lastMeasurement = Math.max(lastMeasurement, dtc);
                }
            }
        }
        JsonObject usage = new JsonObject();
        usage.addProperty("modified", now());
        if (lastMeasurement > 0) {
            usage.addProperty("last_measurement_date", lastMeasurement);
        }
        if (!user.shipments.isEmpty()) {
            usage.addProperty("last_shipment_date", lastShipment);
            usage.addProperty("strips_shipped", shipped);
        }
        usage.addProperty("strips_uses_since_last_shipment", usesSince);
        usage.addProperty("lifetime_strips_uses", uses);
        usage.addProperty("lifetime_strips_shipped", lifetimeShipped);
        return usage;
    }

    private void checkupCall(Exchange ex, User user) throws IOException {
        if (experts.isEmpty()) {
            ex.error(404, 4, "no expert takes calls");
            return;
        }
        JsonObject expert = experts.get(Math.abs(user.email.hashCode()) % experts.size());
        if ("GET".equals(ex.method)) {
            JsonObject reply = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : expert.entrySet()) {
                if (!entry.getKey().endsWith("_hour")) {
                    reply.add(entry.getKey(), entry.getValue());
                }
            }
            reply.add("working_hours", freeSlots(expert));
            ex.data(reply);
            return;
        }
        JsonObject booking = ex.json();
        Long start = booking.has("start_time") ? booking.get("start_time").getAsLong() : null;
        Long end = booking.has("end_time") ? booking.get("end_time").getAsLong() : null;
        String number = string(booking, "callback_number");
        if (start == null || end == null || number == null || number.isEmpty()
                || !expert.get("expert_id").getAsString().equals(string(booking, "expert_id"))) {
            ex.error(400, 3, "expert, time and callback number needed");
            return;
        }
        if (!isFreeSlot(expert, start, end)) {
            ex.error(409, 8, "the time is not free");
            return;
        }
        booking.addProperty("user", user.email);
        user.checkupCalls.add(booking);
        ex.data(booking);
    }

    /** The expert's free one-hour slots, per day, for the coming week. */
    private JsonArray freeSlots(JsonObject expert) {
        ZoneId zone = ZoneId.of(expert.get("timezone").getAsString());
        LocalDate today = LocalDate.now(zone);
        JsonArray days = new JsonArray();
        for (int d = 0; d < CHECKUP_DAYS; d++) {
            LocalDate day = today.plusDays(d);
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                continue;
            }
            JsonArray hours = new JsonArray();
            for (int h = expert.get("start_hour").getAsInt(); h < expert.get("end_hour").getAsInt(); h++) {
                long start = day.atTime(h, 0).atZone(zone).toEpochSecond();
                if (isFreeSlot(expert, start, start + 3600)) {
                    JsonArray slot = new JsonArray();
                    slot.add(start);
                    slot.add(start + 3600);
                    hours.add(slot);
                }
            }
            if (hours.size() > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("date", day.atStartOfDay(zone).toEpochSecond());
                item.add("hours", hours);
                days.add(item);
            }
        }
        return days;
    }

    private boolean isFreeSlot(JsonObject expert, long start, long end) {
        ZoneId zone = ZoneId.of(expert.get("timezone").getAsString());
        java.time.ZonedDateTime from = Instant.ofEpochSecond(start).atZone(zone);
        if (start < now() || end != start + 3600 || from.getMinute() != 0
                || from.getHour() < expert.get("start_hour").getAsInt() || from.getHour() >= expert.get("end_hour").getAsInt()
                || from.getDayOfWeek() == DayOfWeek.SATURDAY || from.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return false;
        }
        for (User user : users.values()) {
            for (JsonObject call : user.checkupCalls) {
                if (call.get("expert_id").getAsString().equals(expert.get("expert_id").getAsString())
                        && call.get("start_time").getAsLong() == start) {
                    return false;
                }
            }
        }
        return true;
    }

    // ------ helpers ------

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newToken(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder text = new StringBuilder();
        for (byte b : value) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
