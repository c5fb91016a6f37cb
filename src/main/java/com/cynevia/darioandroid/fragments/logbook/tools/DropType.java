/*
 * Maps each drop category to three drawable ids (plain, zoomed, zoomed-selected) and provides
 * static lookups from a category to a colour resource and to a corner drawable.
 */
package com.cynevia.darioandroid.fragments.logbook.tools;

import com.cynevia.darioandroid.R;

public enum DropType {
    GREEN(R.drawable.filled_drop_green, R.drawable.filled_drop_green_zoom, R.drawable.filled_drop_green_zoom_selected)
    , ORANGE(R.drawable.filled_drop_orange, R.drawable.filled_drop_orange_zoom, R.drawable.filled_drop_orange_zoom_selected)
    , HYPO(R.drawable.filled_drop_hypo, R.drawable.filled_drop_hypo_zoom, R.drawable.filled_drop_hypo_zoom_selected)
    , HYPER(R.drawable.filled_drop_hyper, R.drawable.filled_drop_hyper_zoom, R.drawable.filled_drop_hyper_zoom_selected)
    , PURPLE(R.drawable.filled_drop_purple, R.drawable.filled_drop_purple_zoom, R.drawable.filled_drop_purple_zoom_selected)
    , RED(R.drawable.filled_drop_red, R.drawable.filled_drop_red_zoom, R.drawable.filled_drop_red_zoom_selected);
    private int mFilledResId;
    private int mFilledZoomResId;
    private int mFilledSelectedResId;

    /**
     * Arguments are stored in order as the plain, zoomed and selected ids; each enum constant
     * passes its zoomed-selected drawable as the third.
     */
    DropType(int filledResId, int filledZoomedResIt, int filledSelectedResId) {
        mFilledResId = filledResId;
        mFilledZoomResId = filledZoomedResIt;
        this.mFilledSelectedResId = filledSelectedResId;
    }

    public int getFilledResId() {
        return mFilledResId;
    }

    public int getFilledZoomedResId() {
        return mFilledZoomResId;
    }

    public int getFilledSelectedResId() {
        return mFilledSelectedResId;
    }

    /**
     * HYPO, HYPER and GREEN share one colour; any case not listed gives -1, and a null type throws
     * NullPointerException from the switch.
     */
    public static int getTypeColorId(DropType type) {
        switch (type) {
            case RED:
                return R.color.dario_t19;
            case PURPLE:
                return R.color.dario_t18;
            case HYPO:
                return R.color.dario_t16;
            case HYPER:
                return R.color.dario_t16;
            case GREEN:
                return R.color.dario_t16;
            case ORANGE:
                return R.color.dario_t3;
            default:
                return -1;

        }
    }

    /**
     * Only HYPO and HYPER have a corner drawable; every other type gets -1, which callers must
     * check before using the id.
     */
    public static int getCornerDrawableId(DropType type) {
        if (type == HYPO)
            return R.drawable.ls_tooltip_date_status_hypo_red;
        if (type == HYPER)
            return R.drawable.ls_tooltip_date_status_hypo_purple;
        return -1;
    }
}
