package com.cynevia.darioandroid.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.LoggedInUser;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.communication.DarioLocalizationHttpApi;
import com.cynevia.darioandroid.dialogs.AlertDialogFragment;
import com.cynevia.darioandroid.fragments.news.DarioNewsFragment;
import com.cynevia.darioandroid.fragments.order.web.ShopProductsFragment;
import com.cynevia.darioandroid.notifications.loc.DarioNotificationLocProgressChange;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The localization server (over https) offers a new revision when the main screen starts; the user
 * accepts it and its texts apply. The shop and news screens open the pages its keys name.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationOverTheAirTest {

    private static final File BUNDLED = new File("src/main/assets/localres/119");
    private static final SSLSocketFactory SYSTEM_TLS = HttpsURLConnection.getDefaultSSLSocketFactory();

    private LoggedInUser user;
    private TabDarioActivity main;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
        // the phone's proxy setting: https requests go through the localization stand-in's tunnel
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(user.servers.localization.proxyPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(user.servers.localization.serveTls(DarioLocalizationHttpApi.HOST));
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(SYSTEM_TLS);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        user.stop();
    }

    @Test
    public void aNewRevisionIsOfferedOnStartAndAppliedWhenTheUserAccepts() throws Exception {
        update();

        assertEquals(120, (int) user.dario.getDarioResources().getCurrentLocalizationRevision());
        File terms = new File(user.dario.getFilesDir(), "localres/120/terms.html");
        assertEquals("<p>Revised</p>", new String(Files.readAllBytes(terms.toPath()), StandardCharsets.UTF_8));
        // the progress popup, hidden once the update is done, follows the progress no longer
        LoggedInUser.waitFor(() -> !Dario.getNotificationManager().isRegisteredObserverWithFilter(DarioNotificationLocProgressChange.class));
    }

    @Test
    public void theOrderLinkOpensTheShopPageWithTheUsersParameters() throws Exception {
        update();

        String url = page("lsi-dario://main/order", ShopProductsFragment.TAG);

        assertTrue(url, url.startsWith(user.servers.web.baseUrl() + "/shop/?taga=app&"));
        assertTrue(url, url.endsWith("#productsContainer"));
    }

    @Test
    public void theNewsLinkOpensTheNewsPage() throws Exception {
        update();

        String url = page("lsi-dario://main/news", DarioNewsFragment.TAG);

        assertTrue(url, url.startsWith(user.servers.web.baseUrl() + "/news/?taga=app&"));
    }

    /**
     * Publishes revision 120 (the bundled one with the web stand-in's pages, a new title and revised files), opens
     * the main screen (its sync asks the server for changes) and accepts the update it offers.
     */
    private void update() throws Exception {
        JsonArray lang = new JsonParser().parse(new String(Files.readAllBytes(new File(BUNDLED, "lang").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
        Map<String, String> texts = new HashMap<>();
        texts.put("MyOrdersURL", user.servers.web.baseUrl() + "/shop/");
        texts.put("MASNewsPageURL", user.servers.web.baseUrl() + "/news/");
        texts.put("OrderScreenTitle", "Shop");
        Map<String, byte[]> files = new HashMap<>();
        for (JsonElement record : lang) {
            JsonObject item = record.getAsJsonObject();
            String text = texts.get(item.get("@key").getAsString());
            if (text != null) {
                item.addProperty("text", text);
            }
            if (item.has("file")) {
                files.put(item.get("file").getAsString(), "<p>Revised</p>".getBytes(StandardCharsets.UTF_8));
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("*", "New shop texts");
        user.servers.localization.publish(120, lang, files, message);

        main = user.openMain();
        TextView accept = button(user.dario.getDarioResources().getString("ADLocalizationUpdateOKButtonTitle"));
        LoggedInUser.tap(accept);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        LoggedInUser.waitFor(() -> "Shop".equals(user.dario.getDarioResources().getString("OrderScreenTitle")));
    }

    /** The button with this text on the alert the main screen shows, once it shows. */
    private TextView button(String text) throws InterruptedException {
        TextView[] found = new TextView[1];
        LoggedInUser.waitFor(() -> {
            for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AlertDialogFragment && ((AlertDialogFragment) fragment).getDialog() != null) {
                    for (int id : new int[]{R.id.button_ok, R.id.button_cancel}) {
                        TextView button = ((AlertDialogFragment) fragment).getDialog().findViewById(id);
                        if (button != null && text.equals(button.getText().toString())) {
                            found[0] = button;
                        }
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Follows the link and returns the address the web view of the screen it opens loads. */
    private String page(String link, String tag) throws Exception {
        Dario.getUriManager().performAction(UriParser.parse(link));
        LoggedInUser.idle();
        assertEquals(tag, TabDarioActivity.getCurrentFragmentTag());
        View root = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return shadowOf((WebView) ((ViewGroup) root).getChildAt(0)).getLastLoadedUrl();
    }
}
