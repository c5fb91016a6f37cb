/*
 * Lists the logbook chart's periods. Each constant overrides the values that chart code reads, and
 * most of those values depend on whether the screen is landscape. Every constant must implement
 * the three abstract methods. Over-scroll, expansion, zoom and the minimal point range have
 * defaults that only some constants replace. SINGLE_DAY is the default period.
 */
package com.cynevia.darioandroid.fragments.logbook.views;

import android.content.Context;

import com.cynevia.darioandroid.R;

public enum LogbookPeriod {
    SINGLE_DAY {
        @Override public float getPixelsInDayRatio(boolean isLandscape) { return isLandscape ? 1.5f : 1.0f; }
        @Override public int getDayCountBetweenEdges() { return 1; }
        // 172800000L is 2 × 86400000L, the factor the other constants multiply by; the orientation
        // argument is ignored here.
        @Override public long getSectionMinTimeInterval(boolean isLandscape) { return 172800000L; }
        @Override public long getOverScrollOffset(boolean isLandscape) { return 21600000L; }
    },
    LAST_3_DAYS {
        // For the multi-day periods the portrait ratio is 1 / getDayCountBetweenEdges() and
        // landscape doubles it, e.g. 1/3 and 1/1.5 here.
        @Override public float getPixelsInDayRatio(boolean isLandscape) { return 1.0f / (isLandscape ? 1.5f : 3.0f); }
        @Override public int getDayCountBetweenEdges() { return 3; }
        @Override public long getSectionMinTimeInterval(boolean isLandscape) { return (isLandscape ? 14 : 16) * 86400000L; }

        @Override public boolean isExpanded() { return true; }
        @Override public float getPointsMinimalRange(Context context) { return context.getResources().getDimension(R.dimen.logbook_chart_minimal_points_range_expanded); }
    },
    LAST_WEEK {
        @Override public float getPixelsInDayRatio(boolean isLandscape) { return 1.0f / (isLandscape ? 3.5f : 7.0f); }
        @Override public int getDayCountBetweenEdges() { return 7; }
        @Override public long getSectionMinTimeInterval(boolean isLandscape) { return (isLandscape ? 7 : 8) * 86400000L; }

        @Override public boolean isExpanded() { return true; }
        @Override public float getPointsMinimalRange(Context context) { return context.getResources().getDimension(R.dimen.logbook_chart_minimal_points_range_expanded); }
    },
    LAST_FEW_WEEKS {
        @Override public float getPixelsInDayRatio(boolean isLandscape) { return 1.0f / (isLandscape ? 7.0f : 14.0f); }
        @Override public int getDayCountBetweenEdges() { return 14; }
        @Override public long getSectionMinTimeInterval(boolean isLandscape) { return (isLandscape ? 14 : 16) * 86400000L; }

        @Override public boolean isExpanded() { return true; }
        @Override public float getPointsMinimalRange(Context context) { return context.getResources().getDimension(R.dimen.logbook_chart_minimal_points_range_expanded); }
    },
    SINGLE_DAY_ZOOMED {
        // 0.14285715f is 1/7 as a float, so in both orientations this ratio is the reciprocal of
        // the day multiplier in getSectionMinTimeInterval (7 portrait, 4 landscape).
        @Override public float getPixelsInDayRatio(boolean isLandscape) { return isLandscape ? 0.25f : 0.14285715f; }
        @Override public int getDayCountBetweenEdges() { return 1; }
        @Override public long getSectionMinTimeInterval(boolean isLandscape) { return (isLandscape ? 4 : 7) * 86400000L; }
        @Override public long getOverScrollOffset(boolean isLandscape) { return 86400000L; }
    };

    public abstract float getPixelsInDayRatio(boolean isLandscape);
    public abstract int getDayCountBetweenEdges();
    public abstract long getSectionMinTimeInterval(boolean isLandscape);
    /**
     * Only SINGLE_DAY and SINGLE_DAY_ZOOMED override this; the other periods get an offset of 0.
     */
    public long getOverScrollOffset(boolean isLandscape) { return 0; }

    public static LogbookPeriod getDefaultPeriod() { return SINGLE_DAY; }

    /**
     * True exactly for the non-expanded periods, SINGLE_DAY and SINGLE_DAY_ZOOMED.
     */
    public boolean shouldShowShadow() { return !isExpanded(); }
    public boolean isExpanded() { return false; }
    public boolean isZoomEnabled() { return true; }

    /**
     * Resources.getDimension returns pixels as a float; the three expanded periods override this
     * with a separate expanded dimension.
     */
    public float getPointsMinimalRange(Context context) { return context.getResources().getDimension(R.dimen.logbook_chart_minimal_points_range); }

}
