/*
 * Contract for building in-app popup views: createInAppPopup makes a view from a Context, and
 * initialize fills such a view from a parameter map and attaches a composite callback.
 */
package com.cynevia.darioandroid.inapp.popup.tool;

import android.content.Context;

import com.cynevia.darioandroid.inapp.popup.InAppPopupCallbackComposite;

import java.util.Map;

/**
 * Interface describes public contract for internal In-App's initialization
 */

public interface InAppInitializer {
    void initialize(InAppPopupView popup, Map<String, Object> params, InAppPopupCallbackComposite callback);
    InAppPopupView createInAppPopup(Context context);
}
