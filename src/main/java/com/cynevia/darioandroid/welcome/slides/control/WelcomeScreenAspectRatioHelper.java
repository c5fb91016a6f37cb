/*
 * Maps the screen's height-to-width ratio to one of eight bucket keys that name per-ratio
 * background URLs in the page data. Buckets are checked in insertion order and the first match is
 * cached for later calls.
 */
package com.cynevia.darioandroid.welcome.slides.control;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WelcomeScreenAspectRatioHelper {
    private final List<Entry> aspectRatios = new ArrayList<>();
    private String key;

    WelcomeScreenAspectRatioHelper() {
        aspectRatios.add(new Entry(0f, 1f, "asr_1_0"));
        aspectRatios.add(new Entry(1f, 4f / 3f, "asr_1_33"));
        aspectRatios.add(new Entry(4f / 3f, 3f / 2f, "asr_1_5"));
        aspectRatios.add(new Entry(3f / 2f, 16f / 10f, "asr_1_6"));
        aspectRatios.add(new Entry(16f / 10f, 17f / 10f, "asr_1_7"));
        aspectRatios.add(new Entry(17f / 10f, 16f / 9f, "asr_1_77"));
        aspectRatios.add(new Entry(16f / 9f, 2f, "asr_2_0"));
        aspectRatios.add(new Entry(2f, Float.MAX_VALUE, "asr_2_0+"));
    }

    @Nullable
    String getBgUrlKey() {
        if (key != null) {
            return key;
        }
        Point screenSize = DisplayUtils.getDisplayMetrics(Dario.getInstance());
        int height = screenSize.y;
        int width = screenSize.x;
        float asr = (float) height / width;
        Log.d(WelcomeDynamicStateControl.TAG, "screen: [" + height + "x" + width + "] asr = " + asr);
        for (Entry ratio : aspectRatios) {
            if (asr > ratio.min && asr <= ratio.max) {
                key = ratio.key;
                return key;
            }
        }
        return null;

    }

    /**
     * A ratio r matches when min < r <= max, so an exact boundary such as 4/3 goes to the lower
     * bucket, "asr_1_33".
     */
    private static class Entry {
        float min;
        float max;
        String key;

        public Entry(float minAspectRatio, float maxAspectRatio, @NonNull String key) {
            min = minAspectRatio;
            max = maxAspectRatio;
            this.key = key;
        }

    }
}
