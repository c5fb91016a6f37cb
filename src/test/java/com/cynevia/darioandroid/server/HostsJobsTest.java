package com.cynevia.darioandroid.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.amazonaws.RxAmazonFileService;
import com.cynevia.darioandroid.communication.DarioHttpApi;
import com.cynevia.darioandroid.crypto.Crypto;
import com.cynevia.darioandroid.database.DBAdapter;
import com.cynevia.darioandroid.database.event.DarioEventFactory;
import com.cynevia.darioandroid.fatsecret.FoodDbClient;
import com.cynevia.darioandroid.fatsecret.data.Food;
import com.cynevia.darioandroid.fatsecret.responses.FatsecretSearchBaseResponse;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.response.RunKeeperFitnessActivitiesResponse;
import com.cynevia.servers.StandInServers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Food search, fitness import and image upload, through the app's clients, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HostsJobsTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret123";

    private StandInServers servers;
    private Dario dario;
    private DarioHttpApi http;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start(0);
        servers.pointAppHere();
        dario = Dario.getInstance();
        http = new DarioHttpApi(dario);
        String hash = Crypto.generateUserHash(EMAIL, PASSWORD, dario.getPreferences());
        LoggedInUser.await(h -> http.registration(h, EMAIL, PASSWORD, "Ann", "Lee", "5550100", "US", "en"));
        LoggedInUser.await(h -> http.getAccessTokenForAppServices(h, EMAIL, hash));
        dario.setUserCredentials(EMAIL, hash, "test");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void aFoodSearchFindsTheFoodsHoldingEveryWord() throws Exception {
        servers.foods.addFood("Apple, raw", null, null, "100g", 100, "g", 52, 13.8, 0.2, 0.3);
        servers.foods.addFood("Apple pie", null, null, "100g", 100, "g", 237, 34, 11, 1.9);
        servers.foods.addFood("Banana, raw", null, null, "100g", 100, "g", 89, 22.8, 0.3, 1.1);
        dario.getEventLogSynchronizer().initialPull(null);
        DBAdapter db = DBAdapter.getInstance(dario);
        db.setStaticData(DarioEventFactory.getNewStaticDataChangeEvent("sunt", "metric", null, null));
        db.setStaticData(DarioEventFactory.getNewStaticDataChangeEvent("scun", "{\"units\":\"metric\",\"value\":\"grams\"}", null, null));
        final Object[] found = new Object[1];

        new FoodDbClient(http.getFatSecretResponse()).searchForFood("raw apple", new FoodDbClient.OnLoadListener() {
            @Override
            public void onReceiveFatsecretResponse(FatsecretSearchBaseResponse response) {
                found[0] = response;
            }

            @Override
            public void onFailWithException(Exception e) {
                found[0] = e;
            }
        });
        for (int i = 0; i < 1000 && found[0] == null; i++) {
            Thread.sleep(10);
        }

        List<Food> foods = ((FatsecretSearchBaseResponse) found[0]).getFood();
        assertEquals(1, foods.size());
        assertEquals("Apple, raw", foods.get(0).getName());
    }

    @Test
    public void aFitnessImportBringsTheActivitiesOfTheToken() throws Exception {
        String base = servers.fitness.baseUrl();
        HttpURLConnection allow = (HttpURLConnection) new URL(base + "/apps/authorize/allow?client_id=app&redirect_uri=app%3A%2F%2Fback").openConnection();
        allow.setInstanceFollowRedirects(false);
        String code = allow.getHeaderField("Location").replaceFirst(".*code=", "");
        String tokenReply = post(base + "/apps/token?grant_type=authorization_code&code=" + code + "&client_id=app&redirect_uri=app://back", "");
        String token = new JsonParser().parse(tokenReply).getAsJsonObject().get("access_token").getAsString();
        HttpURLConnection add = (HttpURLConnection) new URL(base + "/fitnessActivities").openConnection();
        add.setRequestProperty("Authorization", "Bearer " + token);
        post(add, "{\"type\":\"Running\",\"start_time\":\"Tue, 1 Mar 2011 07:00:00\",\"duration\":1800,\"total_calories\":300}");

        FitnessAppSyncHelper.setRunKeeperAccessToken(tokenReply, dario);
        FitnessAppSyncHelper.fetchAndSaveFitnessActivityItems();
        for (int i = 0; i < 1000 && FitnessAppSyncHelper.getCachedFitnessActivityItems() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        List<RunKeeperFitnessActivitiesResponse.FitnessActivityItem> items = FitnessAppSyncHelper.getCachedFitnessActivityItems();
        assertEquals(1, items.size());
        assertEquals(300f, items.get(0).total_calories, 0);
    }

    @Test
    public void anUploadedImageIsStoredUnderTheReturnedName() throws Exception {
        File image = File.createTempFile("food", ".png");
        Files.write(image.toPath(), "PNG image bytes".getBytes(StandardCharsets.UTF_8));

        String url = RxAmazonFileService.getInstance().uploadFile(image.getPath()).toBlocking().first();

        assertNotNull(url);
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals("PNG image bytes".getBytes(StandardCharsets.UTF_8),
                servers.storage.object(Dario.ENVIRONMENT.getAmazonFileBucketName(), name));
    }

    private static String post(String url, String body) throws Exception {
        return post((HttpURLConnection) new URL(url).openConnection(), body);
    }

    private static String post(HttpURLConnection connection, String body) throws Exception {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
