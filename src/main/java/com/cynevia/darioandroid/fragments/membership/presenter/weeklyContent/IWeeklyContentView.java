/*
 * Declares setters for the image, title and body of a weekly content view.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent;

import android.widget.ImageView;

public interface IWeeklyContentView {

    void setImage(ImageView image);

    void setTitle(String title);

    void setbody(String body);
}
