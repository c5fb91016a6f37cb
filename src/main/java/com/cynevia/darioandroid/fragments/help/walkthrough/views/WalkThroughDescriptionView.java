/*
 * A vertical block that shows a slide's title above its description, each in a TextSwitcher so a
 * new string plays the shared in and out animations.
 */
package com.cynevia.darioandroid.fragments.help.walkthrough.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.DarioTextView;

public class WalkThroughDescriptionView extends LinearLayout {

    private TextSwitcher mDescriptionTextSwitcher;
    private TextSwitcher mDescriptionTitleSwitcher;

    public WalkThroughDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The inflated layout must contain both switcher ids, which are looked up next.
        LayoutInflater.from(getContext()).inflate(R.layout.walkthrough_slide_description_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        initTextDescriptionView();
        initTitleDescriptionView();
        // Must run after both switchers are found, because it sets animations on them.
        initAnimations();
    }

    private void initTextDescriptionView() {
        mDescriptionTextSwitcher = (TextSwitcher) findViewById(R.id.slide_description_text);
        mDescriptionTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                // Each switcher asks its factory for its two views, so both switching views are
                // styled alike.
                TextView textView = new DarioTextView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                textView.setLayoutParams(params);
                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from
                // being scaled again.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.walkthrough_description_text_size));
                textView.setTextColor(getResources().getColor(R.color.dario_t7));
                return textView;
            }
        });
    }

    private void initTitleDescriptionView() {
        mDescriptionTitleSwitcher = (TextSwitcher) findViewById(R.id.slide_description_title);
        mDescriptionTitleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView textView = new DarioTextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.walkthrough_title_text_size));
                textView.setTextColor(getResources().getColor(R.color.dario_t7));
                textView.setGravity(Gravity.CENTER);
                return textView;
            }
        });
    }

    private void initAnimations() {
        Animation in = AnimationUtils.loadAnimation(getContext(),
                R.anim.walkthrough_text_change_animation_in);
        Animation out = AnimationUtils.loadAnimation(getContext(),
                R.anim.walkthrough_text_change_animation_out);

        // The same two Animation objects serve both switchers, so title and text change together.
        mDescriptionTextSwitcher.setInAnimation(in);
        mDescriptionTextSwitcher.setOutAnimation(out);
        mDescriptionTitleSwitcher.setInAnimation(in);
        mDescriptionTitleSwitcher.setOutAnimation(out);
    }

    /**
     * TextSwitcher puts the text in its hidden view and swaps it in with the animations.
     */
    public void setTitle(String message) {
        mDescriptionTitleSwitcher.setText(message);
    }

    public void setText(String message) {
        mDescriptionTextSwitcher.setText(message);
    }
}
