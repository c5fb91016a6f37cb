/*
 * Builds popup views lazily through reflection and keeps one view per key in a map. Each new view
 * is added to the shared FrameLayout at full size, and later requests for the same key return that
 * same view.
 */
package com.cynevia.darioandroid.popups.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.utils.DarioUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class LazyPopupsContainer<K, T extends View> {

    private FrameLayout mContainer;
    private Map<K, T> mPopups;

    public LazyPopupsContainer(FrameLayout container) {
        mContainer = container;
        mPopups = new HashMap<>();
    }

    /**
     * clazz must have a public constructor taking a Context. If building fails, the error is
     * logged and null is returned without caching, so the next call tries again.
     */
    protected <P extends T> P getPopup(Class<P> clazz, K key) {

        T popup = mPopups.get(key);
        if (popup == null) {
            try {
                popup = clazz.getConstructor(Context.class).newInstance(mContainer.getContext());
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                DarioUtils.log(e.getCause().getMessage());
                return null;
            }

            mPopups.put(key, popup);
            mContainer.addView(popup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // The cast is unchecked: the view cached for a key is of whatever class was passed on the
        // first call for that key.
        return (P) popup;
    }
}
