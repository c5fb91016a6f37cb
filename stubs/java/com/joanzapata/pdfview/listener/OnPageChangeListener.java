/*
 * Stand-in for android-pdfview's OnPageChangeListener (not served by any registry). Pages count
 * from 1.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
