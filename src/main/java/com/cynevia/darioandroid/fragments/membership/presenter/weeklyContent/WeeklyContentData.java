/*
 * Immutable holder that pairs a count with the view showing weekly content.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent;

import android.view.View;

public class WeeklyContentData {

    private int count;
    private View contentView;

    public WeeklyContentData(int count, View v) {
        this.count = count;
        this.contentView = v;
    }


    public View getContentView() {
        return contentView;
    }

    public int getCount() {
        return count;
    }
}
