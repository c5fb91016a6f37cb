/*
 * Supplies a page count and builds the view for a given page position.
 */
package com.cynevia.darioandroid.welcome.slides.pages;

import android.content.Context;
import android.view.View;

public interface SlidePagesProvider {

    View getViewForPosition(Context context, int position);

    int size();
}
