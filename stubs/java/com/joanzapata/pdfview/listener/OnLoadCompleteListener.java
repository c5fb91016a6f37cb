/*
 * Stand-in for android-pdfview's OnLoadCompleteListener (not served by any registry).
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
