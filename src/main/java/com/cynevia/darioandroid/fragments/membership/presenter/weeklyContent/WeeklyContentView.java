/*
 * Horizontal layout that inflates its weekly content layout into itself and exposes setters for
 * the image, title and body. It takes every touch for itself, so the whole card acts as one
 * clickable area for the listener the control sets.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.weeklyContent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;

public class WeeklyContentView extends LinearLayout {


    private ImageView image;
    private TextView title;
    private TextView body;

    public WeeklyContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both constructors share init, so layout, padding and child lookups match.
        init();
    }

    public WeeklyContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The same padding goes on all four sides, from a dimension resource truncated to whole
        // pixels.
        final int padding = (int) getResources().getDimension(R.dimen.membership_weekly_content_main_container_padding);
        setPadding(padding,padding,padding,padding);
        inflate(getContext(), R.layout.membership_weekly_content_view, this);

        image = findViewById(R.id.membership_weekly_content_image);
        title = findViewById(R.id.membership_weekly_content_title);
        body = findViewById(R.id.membership_weekly_content_body);
    }

    public void setTitle(String s){
        title.setText(s);
    }

    public void setBody(String s){
        body.setText(s);
    }

    public void setImage(Drawable d){
        // The image is shown on the first setImage call; until then it keeps the visibility set in
        // the layout.
        if (image.getVisibility() != VISIBLE){
            image.setVisibility(VISIBLE);
        }
        image.setImageDrawable(d);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Passing every event to onTouchEvent and returning true keeps children from receiving
        // touches, so clicks reach this view's own listener.
        onTouchEvent(ev);
        return true;
    }
}
