/*
 * Callbacks that signal when a data load starts and when it finishes.
 */
package com.cynevia.darioandroid.fragments.logbook.timeline;

public interface DataLoadListener {
    void onLoadStart();
    void onLoadFinish();
}
