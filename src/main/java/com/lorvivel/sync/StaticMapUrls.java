/*
 * Builds a 200 by 200 static map URL by filling the placeholders of MapUrls.staticMapMarkersUrl
 * with coordinates rounded to four decimals.
 */
package com.lorvivel.sync;

import android.graphics.Bitmap;
import java.util.Locale;

public final class StaticMapUrls {
    private static Bitmap mapBitmap;

    public static String buildStaticMapUrl(double latitude, double longitude) {
        // Locale.US keeps a dot as the decimal separator.
        String format2 = String.format(Locale.US, "%.4f", new Object[]{Double.valueOf(longitude)});
        String format3 = String.format(Locale.US, "%.4f", new Object[]{Double.valueOf(latitude)});
        return MapUrls.staticMapMarkersUrl.replaceAll("WIDTH", "200").replaceAll("HEIGHT", "200").replaceAll("LATITUDE", format3).replaceAll("LONGITUDE", format2);
    }
}
