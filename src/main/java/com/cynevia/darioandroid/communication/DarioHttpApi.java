package com.cynevia.darioandroid.communication;

import android.os.AsyncTask;
import android.os.Bundle;

import com.cynevia.darioandroid.BaseActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.DarioPreferences;
import com.cynevia.darioandroid.amazonaws.DarioAmazonAuthenticationResponse;
import com.cynevia.darioandroid.barcode.model.FoodResponse;
import com.cynevia.darioandroid.communication.exception.ChangeEmailException;
import com.cynevia.darioandroid.communication.exception.ChangePasswordException;
import com.cynevia.darioandroid.communication.exception.EmailAlreadyUsedException;
import com.cynevia.darioandroid.communication.exception.InvalidPasswordException;
import com.cynevia.darioandroid.communication.exception.LoginFailedException;
import com.cynevia.darioandroid.communication.exception.NewEndPointException;
import com.cynevia.darioandroid.communication.exception.PasswordsDontMatchException;
import com.cynevia.darioandroid.communication.exception.RegistratioFailedException;
import com.cynevia.darioandroid.communication.mapper.ServerResponseMapper;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.fatsecret.responses.FatsecresSearchResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSingleSearchResponse;
import com.cynevia.darioandroid.fragments.order.deprecated.OrderResponse;
import com.cynevia.darioandroid.resource.ResourceKey;
import com.cynevia.darioandroid.response.data.DarioCouchDbLoginResponse;
import com.cynevia.darioandroid.response.data.EmailConfirmationResponse;
import com.cynevia.darioandroid.response.data.LoginResponse;
import com.cynevia.darioandroid.response.data.RegistrationResponse;
import com.cynevia.darioandroid.response.data.RunKeeperTokenResponse;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import okhttp3.HttpUrl;

/**
 * Client of the app's backend. Its base URL is Dario.ENVIRONMENT.getServerUrl(), or the endpoint
 * the backend moved the user to (a 403 reply whose data names "end_point" and "log_end_point").
 * Requests carry the access token in the Authorization header; replies are JSON.
 */
public class DarioHttpApi {

    public static final String APP_VERSION_PARAMETER_VALUE = "1.0";
    private static final String AUTHORIZATION = "Authorization";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    public final Dario mContext;
    private final Gson gson = new Gson();

    public DarioHttpApi(Dario context) {
        mContext = context;
    }

    // ------ hosts ------

    private String getServerUrl() {
        String endPoint = mContext.getPreferences().getEndPoint(mContext.getUserHash());
        return endPoint != null ? endPoint : Dario.ENVIRONMENT.getServerUrl();
    }

    private String getLogServerUrl() {
        String endPoint = mContext.getPreferences().getLogEndPoint(mContext.getUserHash());
        return endPoint != null ? endPoint : getServerUrl();
    }

    private HttpUrl url(String path) throws IOException {
        HttpUrl url = HttpUrl.parse(getServerUrl() + path);
        if (url == null) {
            throw new IOException("invalid server url " + getServerUrl());
        }
        return url;
    }

    public HttpUrl getUrlOfRegionFinderApi() throws IOException {
        return url("/region/find");
    }

    public HttpUrl.Builder getUrlOfUnSupportedDeviceQuery() throws IOException {
        return url("/devices/supported").newBuilder();
    }

    public HttpUrl getUrlToAddLorvivelUser() throws IOException {
        return url("/lorvivel/user/add");
    }

    public HttpUrl getUrlToGetLorvivelUser() throws IOException {
        return url("/lorvivel/user");
    }

    public HttpUrl getUrlToGetChatAccessToken() throws IOException {
        return url("/tokens/chat");
    }

    /** The header value that authorizes a request of this user, or null without a token. */
    public String getAuthorization() {
        String token = mContext.getAccessToken();
        return token == null ? null : "Bearer " + token;
    }

    // ------ transport ------

    /**
     * Sends the request and returns the reply with its body buffered, whatever its status.
     */
    private HttpResponse send(HttpRequestBase request, JsonObject body) throws IOException {
        if (body != null) {
            ((HttpPost) request).setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
        }
        if (getAuthorization() != null && request.getURI().toString().startsWith(getServerUrl() + "/")) {
            request.setHeader(AUTHORIZATION, getAuthorization());
        }
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends the request; a non-200 reply throws through AppAuthResponseHandler. A 403 reply that
     * names a new endpoint is stored first, so a new DarioHttpApi uses it.
     */
    private String execute(HttpRequestBase request, JsonObject body) throws IOException {
        HttpResponse response = send(request, body);
        try {
            return new AppAuthResponseHandler().handleResponse(response);
        } catch (NewEndPointException e) {
            saveNewEndPoint(e.response);
            throw e;
        }
    }

    private String post(String path, JsonObject body) throws IOException {
        return execute(new HttpPost(getServerUrl() + path), body);
    }

    private String get(String path) throws IOException {
        return execute(new HttpGet(getServerUrl() + path), null);
    }

    private void saveNewEndPoint(String responseBody) {
        String userHash = mContext.getUserHash();
        try {
            JsonObject data = ServerResponseMapper.MapServerResponseToJsonDataObject(responseBody);
            DarioPreferences prefs = mContext.getPreferences();
            if (data.has("end_point")) {
                prefs.setEndPoint(data.get("end_point").getAsString(), userHash);
            }
            if (data.has("log_end_point")) {
                prefs.setLogEndPoint(data.get("log_end_point").getAsString(), userHash);
            }
        } catch (RuntimeException e) {
            DarioUtils.logException("no new end point in reply", e);
        }
    }

    private static JsonObject json(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private JsonObject data(String response) {
        return ServerResponseMapper.MapServerResponseToJsonDataObject(response);
    }

    /** Runs the call on its own thread; the handler gets its result or its exception. */
    private interface Call {
        Object run() throws Exception;
    }

    private void async(DarioHandler handler, final Call call) {
        new DarioHttpRequest(handler, null) {
            @Override
            protected void doHttpRequest(Bundle data) throws Exception {
                result = call.run();
            }
        }.start();
    }

    // ------ auth ------

    /**
     * Asks for an access token for the user's email and hash and keeps it on Dario. A rejected
     * login fails with LoginFailedException holding the reply.
     */
    public void getAccessTokenForAppServices(DarioHandler handler, final String email, final String hash) {
        async(handler, () -> requestAccessToken(json("email", email, "hash", hash), "/auth/token"));
    }

    public void getAccessTokenForAppServicesUsingFacebookToken(DarioHandler handler, final String email, final String hash, final String facebookToken) {
        async(handler, () -> requestAccessToken(json("email", email, "hash", hash, "facebook_token", facebookToken), "/auth/token/facebook"));
    }

    private String requestAccessToken(JsonObject body, String path) throws IOException {
        HttpResponse response = send(new HttpPost(getServerUrl() + path), body);
        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
            throw new LoginFailedException(response);
        }
        String token = data(EntityUtils.toString(response.getEntity())).get("access_token").getAsString();
        mContext.setAccessToken(token);
        return token;
    }

    /** The token request with a plain password; the reply is returned whatever its status. */
    public LoginResponse getUserAccessTokenFromAuthServer(String email, String password) throws IOException {
        String hash = Crypto.generateUserHash(email, password, mContext.getPreferences());
        HttpResponse response = send(new HttpPost(getServerUrl() + "/auth/token"), json("email", email, "hash", hash));
        return gson.fromJson(EntityUtils.toString(response.getEntity()), LoginResponse.class);
    }

    /**
     * A new access token for the logged-in user (by password, or by Facebook without a hash), used
     * by the log and storage services. A refused login fails with LoginFailedException.
     */
    public LoginResponse getAccessTokenForLogService() throws IOException {
        String email = mContext.getUserEmail();
        String hash = mContext.getUserHash();
        LoginResponse response = new LoginResponse();
        response.access_token = hash == null || hash.isEmpty()
                ? requestAccessToken(json("email", email, "hash", mContext.getStoredUserId(), "facebook_token", mContext.getUserFacebookToken()), "/auth/token/facebook")
                : requestAccessToken(json("email", email, "hash", hash), "/auth/token");
        return response;
    }

    /** Fetches the user secret and stores it with the registration results. */
    public void getUserSecret(final String email, final String hash, DarioHandler handler, final String accessToken) {
        async(handler, () -> {
            String secret = data(post("/auth/secret", json("email", email, "hash", hash))).get("secret").getAsString();
            mContext.getPreferences().saveRegistrationResults(email, hash, secret);
            return secret;
        });
    }

    public void getUserSecretWithFacebook(final String email, final String facebookToken, final String facebookId, DarioHandler handler, final String accessToken) {
        async(handler, () -> {
            JsonObject body = json("email", email, "facebook_token", facebookToken, "facebook_id", facebookId);
            String secret = data(post("/auth/secret/facebook", body)).get("secret").getAsString();
            mContext.getPreferences().saveRegistrationWithFacebookResults(email, facebookId, secret, facebookToken);
            return secret;
        });
    }

    public void clearAuthData() {
        mContext.setAccessToken(null);
    }

    // ------ registration and account ------

    public void registration(DarioHandler handler, String email, String password, String name, String lastName,
                             String phone, String region, String language) {
        String hash = Crypto.generateUserHash(email, password, mContext.getPreferences());
        register(handler, json("email", email, "hash", hash, "first_name", name, "last_name", lastName,
                "phone", phone, "region", region, "language", language), email, hash, null);
    }

    public void registration(DarioHandler handler, String email, String password, String facebookToken, String facebookId,
                             String name, String lastName, String phone, String region, String language) {
        register(handler, json("email", email, "facebook_token", facebookToken, "facebook_id", facebookId,
                "first_name", name, "last_name", lastName, "phone", phone, "region", region, "language", language),
                email, facebookId, facebookToken);
    }

    /**
     * A refused registration (user exists) fails with RegistratioFailedException; a 403 names
     * the endpoint the user moved to, and fails with NewEndPointException.
     */
    private void register(DarioHandler handler, final JsonObject body, final String email, final String hash, final String facebookToken) {
        async(handler, () -> {
            HttpResponse response = send(new HttpPost(getServerUrl() + "/user/register"), body);
            String reply = EntityUtils.toString(response.getEntity());
            int status = response.getStatusLine().getStatusCode();
            if (status == AppAuthResponseHandler.CODE_NEW_END_POINT) {
                saveNewEndPoint(reply);
                throw new NewEndPointException(reply);
            } else if (status != HttpURLConnection.HTTP_OK) {
                throw new RegistratioFailedException();
            }
            RegistrationResponse registration = gson.fromJson(data(reply), RegistrationResponse.class);
            if (facebookToken == null) {
                mContext.getPreferences().saveRegistrationResults(email, hash, registration.secret);
            } else {
                mContext.getPreferences().saveRegistrationWithFacebookResults(email, hash, registration.secret, facebookToken);
            }
            return registration;
        });
    }

    public void restorePassword(DarioHandler handler, final String email) {
        async(handler, () -> post("/user/password/restore", json("email", email)));
    }

    public EmailConfirmationResponse sendEmailVerificationCode(String email, String phone) throws IOException {
        HttpResponse response = send(new HttpPost(getServerUrl() + "/user/verification_code"), json("email", email, "phone", phone));
        EmailConfirmationResponse confirmation = gson.fromJson(EntityUtils.toString(response.getEntity()), EmailConfirmationResponse.class);
        return confirmation != null ? confirmation : new EmailConfirmationResponse(response.getStatusLine().getReasonPhrase());
    }

    /**
     * Changes the user's email. The backend answers error code 6 for a wrong password and 409
     * for an email in use. On success the stored credentials move to the new email.
     */
    public AsyncTask changeEmail(final String password, final String email, final String newEmail,
                                 final BaseActivity activity, final IResultHandler handler) {
        return new AccountChangeTask(handler) {
            @Override
            void change() throws IOException {
                DarioPreferences prefs = mContext.getPreferences();
                String hash = Crypto.generateUserHash(email, password, prefs);
                String newHash = Crypto.generateUserHash(newEmail, password, prefs);
                HttpResponse response = send(new HttpPost(getServerUrl() + "/user/email/change"),
                        json("email", email, "hash", hash, "new_email", newEmail, "new_hash", newHash));
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpURLConnection.HTTP_CONFLICT) {
                    throw new EmailAlreadyUsedException(activity.getRes().getString(ResourceKey.CEVErrorMessageEmailAlreadyInUse));
                } else if (isWrongPassword(response)) {
                    throw new InvalidPasswordException();
                } else if (status != HttpURLConnection.HTTP_OK) {
                    throw new ChangeEmailException(activity.getRes().getString(ResourceKey.CEVErrorMessageForUnknownError));
                }
                String secret = mContext.getUserSecret();
                String[] couchTokens = {prefs.getCDBAccessToken(), prefs.getCDBAccessSecret()};
                prefs.saveRegistrationResults(newEmail, newHash, secret);
                keepCouchTokens(prefs, couchTokens);
                mContext.setNotPersistedUserEmail(newEmail);
            }
        }.execute();
    }

    public AsyncTask changePassword(final String password, final String newPassword, final String confirmPassword,
                                    final BaseActivity activity, final IResultHandler handler) {
        return new AccountChangeTask(handler) {
            @Override
            void change() throws IOException {
                if (!newPassword.equals(confirmPassword)) {
                    throw new PasswordsDontMatchException();
                }
                DarioPreferences prefs = mContext.getPreferences();
                String email = mContext.getUserEmail();
                String hash = Crypto.generateUserHash(email, password, prefs);
                String newHash = Crypto.generateUserHash(email, newPassword, prefs);
                HttpResponse response = send(new HttpPost(getServerUrl() + "/user/password/change"),
                        json("email", email, "hash", hash, "new_hash", newHash));
                if (isWrongPassword(response)) {
                    throw new ChangePasswordException(activity.getRes().getString(ResourceKey.CPVErrorMessageCurrentPasswordNotValid));
                } else if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                    throw new ChangePasswordException(response.getStatusLine().getReasonPhrase());
                }
                String secret = mContext.getUserSecret();
                String[] couchTokens = {prefs.getCDBAccessToken(), prefs.getCDBAccessSecret()};
                prefs.saveRegistrationResults(email, newHash, secret);
                keepCouchTokens(prefs, couchTokens);
            }
        }.execute();
    }

    /** The couch tokens are encrypted with the user hash: stores them again under the new one. */
    private static void keepCouchTokens(DarioPreferences prefs, String[] couchTokens) {
        if (!couchTokens[0].isEmpty()) {
            prefs.setCDBAccessToken(couchTokens[0]);
        }
        if (!couchTokens[1].isEmpty()) {
            prefs.setCDBAccessSecret(couchTokens[1]);
        }
    }

    private boolean isWrongPassword(HttpResponse response) throws IOException {
        BaseDarioServerResponse reply = gson.fromJson(EntityUtils.toString(response.getEntity()), BaseDarioServerResponse.class);
        return reply != null && reply.getError() != null && reply.getError().getCode() == 6;
    }

    private abstract static class AccountChangeTask extends AsyncTask<Void, Void, Throwable> {
        private final IResultHandler handler;

        AccountChangeTask(IResultHandler handler) {
            this.handler = handler;
        }

        abstract void change() throws IOException;

        @Override
        protected Throwable doInBackground(Void... voids) {
            try {
                change();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Throwable error) {
            if (error == null) {
                handler.handleSuccess();
            } else {
                handler.handleError(error);
            }
        }
    }

    // ------ share, orders, community ------

    public void share(DarioHandler handler, final JsonObject shareData) {
        async(handler, () -> post("/share", shareData));
    }

    public OrderResponse makeOrder(String orderKey, String name, String email, String regionKey, String phoneNumber) throws IOException {
        HttpResponse response = send(new HttpPost(getServerUrl() + "/order"),
                json("order_key", orderKey, "name", name, "email", email, "region", regionKey, "phone", phoneNumber));
        OrderResponse order = gson.fromJson(EntityUtils.toString(response.getEntity()), OrderResponse.class);
        if (order == null) {
            order = new OrderResponse();
        }
        order.status = response.getStatusLine().getStatusCode();
        return order;
    }

    /** Stores (or, with an empty token, removes) the user's token of a linked service. */
    public String setCommunityToken(DarioHandler handler, String community, String token) throws IOException {
        return post("/user/community_token", json("community", community, "token", token));
    }

    // ------ tokens of other services ------

    public DarioCouchDbLoginResponse getCouchDbAccountTokens(String accessToken, String userSecret) throws IOException {
        return gson.fromJson(data(get("/tokens/couchdb")), DarioCouchDbLoginResponse.class);
    }

    public DarioAmazonAuthenticationResponse getAmazonToken(String accessToken, String userSecret, String loginAuthority) throws IOException {
        return gson.fromJson(data(post("/tokens/storage", json("login_authority", loginAuthority))), DarioAmazonAuthenticationResponse.class);
    }

    public String getFirebaseCredentials() throws IOException {
        return get("/tokens/firebase");
    }

    public FatsecretResponse getFatSecretResponse() throws IOException {
        FatsecretResponse response = gson.fromJson(data(get("/tokens/fatsecret")), FatsecretResponse.class);
        response.status = HttpURLConnection.HTTP_OK;
        return response;
    }

    public RunKeeperTokenResponse getRunKeeperTokenResponse(DarioHandler handler) throws IOException {
        RunKeeperTokenResponse response = new RunKeeperTokenResponse();
        response.result = data(get("/tokens/runkeeper")).toString();
        return response;
    }

    /** Reads a food search of the food database; the url is already signed. */
    public FatsecretSearchBaseResponse getFatSearchSecretResponse(String url, DarioHttpRequest request) throws IOException {
        String body = execute(new HttpGet(url), null);
        try {
            return gson.fromJson(body, FatsecresSearchResponse.class);
        } catch (JsonSyntaxException e) {
            // one food comes as an object instead of an array
            return gson.fromJson(body, FatsecretSingleSearchResponse.class);
        }
    }

    public FoodResponse getFatSearchByIdResponse(String url, DarioHttpRequest request) throws IOException {
        return gson.fromJson(execute(new HttpGet(url), null), FoodResponse.class);
    }

    // ------ event log ------

    /** A connection to the event log with a new token of the user's login, which fails with LoginFailedException when refused. */
    public HttpURLConnection getEventLogUrlConnection(String method, String path) throws IOException {
        getAccessTokenForLogService();
        HttpURLConnection connection = (HttpURLConnection) new URL(getLogServerUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", JSON_TYPE);
        if (getAuthorization() != null) {
            connection.setRequestProperty(AUTHORIZATION, getAuthorization());
        }
        connection.setDoOutput("POST".equals(method));
        return connection;
    }

    public void writeToPostRequest(HttpURLConnection connection, String body) throws IOException {
        Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
        try {
            writer.write(body);
        } finally {
            writer.close();
        }
    }

    /** Reads the reply as JSON; fromErrorStream reads the body of a failed reply. */
    public JsonObject readFromPostResponse(HttpURLConnection connection, boolean fromErrorStream) throws IOException {
        InputStream in = fromErrorStream && connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    // ------ emergency measurements ------

    /** Posts a measurement taken without a logged-in user as a form to the given url. */
    public static void sendMeasurementToServer(String timeStamp, String result, String appVersion, String osVersion,
                                               String deviceModel, String meterSerial, String serverUrl) {
        try {
            String form = "timestamp=" + URLEncoder.encode(timeStamp, "UTF-8")
                    + "&result=" + URLEncoder.encode(result, "UTF-8")
                    + "&app_version=" + URLEncoder.encode(appVersion, "UTF-8")
                    + "&os_version=" + URLEncoder.encode(osVersion, "UTF-8")
                    + "&device_model=" + URLEncoder.encode(deviceModel, "UTF-8")
                    + "&meter_serial=" + URLEncoder.encode(meterSerial, "UTF-8");
            HttpPost post = new HttpPost(serverUrl);
            post.setEntity(new StringEntity(form, ContentType.APPLICATION_FORM_URLENCODED));
            org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
            try {
                EntityUtils.consume(client.execute(post).getEntity());
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (IOException e) {
            DarioUtils.logException("sendMeasurementToServer failed", e);
        }
    }
}
