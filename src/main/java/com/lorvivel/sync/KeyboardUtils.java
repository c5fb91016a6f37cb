package com.lorvivel.sync;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard and slide helpers of the login screens.
 */
public final class KeyboardUtils {

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * A screen slides in from the right edge: the screen's width.
     */
    public static float getSlideDistance(FragmentActivity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
