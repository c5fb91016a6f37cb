/*
 * Stand-in for android-simple-tooltip's SimpleTooltipUtils (not served by any registry).
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;

public final class SimpleTooltipUtils {

    private SimpleTooltipUtils() {
    }

    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
