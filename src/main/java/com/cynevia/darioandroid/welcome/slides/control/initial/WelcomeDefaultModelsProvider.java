/*
 * Builds the welcome page models from a bundled JSON asset, choosing the entries for the user's
 * region, then the "ROW" entry, then a single default page. getDefaultWelcomePageModels reads the
 * text through loadJsonFromAsset and parses it with Gson into a map from region key to screen
 * models. It then converts each screen into a WelcomePageModel and attaches a bundled drawable
 * found by matching the screen's background URL in a fixed table. All methods are static and reach
 * resources through the application singleton.
 */
package com.cynevia.darioandroid.welcome.slides.control.initial;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.welcome.slides.control.WelcomePageModel;
import com.cynevia.darioandroid.welcome.slides.control.model.WelcomeBackgroundUrl;
import com.cynevia.darioandroid.welcome.slides.control.model.WelcomeScreenModel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeDefaultModelsProvider {

    /**
     * Maps known remote background URLs to bundled drawables. It is filled once in the static
     * block and only read after that. Keys must match the JSON URLs exactly, or getLocalDrawable
     * falls back to the default image.
     */
    private static final Map<String, Integer> localScreenDrawablesMap = new HashMap<>();

    static {
        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/US/product_BG_1124_A.png", R.drawable.welcome_default_bg_us_0);
        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/US/product_BG_1124_B.png", R.drawable.welcome_default_bg_us_1);
        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/US/product_BG_1124_C.png", R.drawable.welcome_default_bg_us_2);
        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/US/product_BG_1124_D.png", R.drawable.welcome_default_bg_us_3);

        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/ROW/product_BG_1124_A.png", R.drawable.welcome_default_bg_row_0);
        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/ROW/product_BG_1124_B.png", R.drawable.welcome_default_bg_row_1);
        localScreenDrawablesMap.put("https://storage.googleapis.com/test-bc3a7.appspot.com/WelcomeScreen/ROW/product_BG_1124_C_D.png", R.drawable.welcome_default_bg_row_2);
    }

    /**
     * Asset name without its extension; loadJsonFromAsset appends ".json".
     */
    private static final String FILE_NAME = "welcome_screens_default_model";

    /**
     * Returns the whole asset decoded as UTF-8, or null when it cannot be opened or read, so
     * callers must treat null as no data.
     */
    public static String loadJsonFromAsset(Context context, String fileName) {
        try {
            final AssetManager assetManager = context.getAssets();
            final InputStream inputStream = assetManager.open(fileName + ".json");
            final byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e("WelcomeDynamicScreens", "loadJsonFromAsset: " + e);
            return null;
        }
    }

    /**
     * Every return path yields at least one page: the parsed path only continues with a non-empty
     * list, and each fallback returns the one-page dummy list.
     */
    @NonNull
    public static List<WelcomePageModel> getDefaultWelcomePageModels() {
        Log.d("WelcomeDynamicScreens", "getDefaultWelcomePageModels");
        long t = System.currentTimeMillis();
        final String json = WelcomeDefaultModelsProvider.loadJsonFromAsset(Dario.getInstance(), FILE_NAME);
        if (json == null) {
            Log.d("WelcomeDynamicScreens", "assets json is null");
            return getDummyWelcomePageModels();
        }
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, List<WelcomeScreenModel>>>() {
        }.getType();
        Map<String, List<WelcomeScreenModel>> screenModelsMap;
        // Gson returns null for empty input, which the next check catches, while malformed JSON
        // throws JsonSyntaxException, which is not caught here.
        screenModelsMap = gson.fromJson(json, type);
        if (screenModelsMap == null) {
            Log.d("WelcomeDynamicScreens", "map is null");
            return getDummyWelcomePageModels();
        }

        final String userRegion = Dario.getInstance().getPreferences().getUserRegion();
        Log.d("WelcomeDynamicScreens", "userRegion = " + userRegion);

        // A region key missing from the map, or mapped to an empty list, falls through to the
        // "ROW" list.
        List<WelcomeScreenModel> models = screenModelsMap.get(userRegion);

        if (models == null || models.isEmpty()) {
            Log.d("WelcomeDynamicScreens", "no models in map for " + userRegion);
            models = screenModelsMap.get("ROW");
            if (models == null || models.isEmpty()) {
                Log.d("WelcomeDynamicScreens", "no models in map for ROW");
                return getDummyWelcomePageModels();
            }
        }

        final List<WelcomePageModel> welcomePageModels = new ArrayList<>(models.size());
        for (int i = 0; i < models.size(); i++) {
            WelcomeScreenModel model = models.get(i);

            final WelcomeBackgroundUrl backgroundUrl = model.backgroundUrl;
            final String bgUrl = backgroundUrl == null ? null : backgroundUrl.url;
            // The loop index i is passed as the third argument, so it follows JSON order starting
            // at 0.
            WelcomePageModel welcomePageModel = new WelcomePageModel(bgUrl, model.actionZones, i);
            welcomePageModel.setDrawable(getLocalDrawable(bgUrl));
            welcomePageModels.add(welcomePageModel);
        }
        Log.d("WelcomeDynamicScreens", "time = " + (System.currentTimeMillis() - t));
        return welcomePageModels;
    }

    @NonNull
    private static Drawable getLocalDrawable(String url) {
        // Null or unlisted URLs, including screens without a backgroundURL, get null here and use
        // welcome_default_bg_row_0.
        Integer resId = localScreenDrawablesMap.get(url);
        if (resId == null) {
            resId = R.drawable.welcome_default_bg_row_0;
        }
        return Dario.getInstance().getResources().getDrawable(resId);
    }

    /**
     * Fallback when the asset cannot supply models: one page built only from the default drawable,
     * with no URL or zones passed.
     */
    public static List<WelcomePageModel> getDummyWelcomePageModels() {
        Log.d("WelcomeDynamicScreens", "getDummyWelcomePageModels");

        List<WelcomePageModel> dummyModels = new ArrayList<>(1);
        Drawable drawable = Dario.getInstance().getResources().getDrawable(R.drawable.welcome_default_bg_row_0);
        dummyModels.add(new WelcomePageModel(drawable));
        return dummyModels;
    }
}
