/*
 * Loads fonts from the app's assets once per path and keeps them in a static table for the life of
 * the process.
 */
package com.cynevia.darioandroid.utils.assets;

import android.content.Context;
import android.graphics.Typeface;

import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.Hashtable;

public class Typefaces {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // The check, load and store all run under the cache lock, so threads asking for the same
        // path create the typeface only once. A failed load is logged, returns null and is not
        // cached, so the next call tries again.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    DarioUtils.logE("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
