package com.cynevia.darioandroid.welcome.slides.pages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynevia.darioandroid.R;

import java.util.List;

/**
 * FrameLayout with background image for a slide.
 */

public class WelcomeSlidePageView extends FrameLayout {

    protected ImageView backgroundImageView;
    // LinearLayout in which all "sections" will be added to react to users click
    private LinearLayout sectionsView;

    public WelcomeSlidePageView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Subclasses can swap the layout through getLayoutId. It must still contain views with both
     * ids used below.
     */
    protected void init() {
        setBackgroundColor(Color.WHITE);
        // Passing this as root attaches the inflated layout as a child of this frame.
        inflate(getContext(), getLayoutId(), this);
        backgroundImageView = (ImageView) findViewById(R.id.welcome_slide_page_bg_image);
        sectionsView = (LinearLayout) findViewById(R.id.welcome_slide_sections_view);
    }

    protected int getLayoutId() {
        return R.layout.welcome_slide_page;
    }

    /**
     * @param drawable - used as this view's background
     */
    public void setPageBackgroundImageDrawable(Drawable drawable) {
        // This sets the frame's own background, not backgroundImageView.
        setBackground(drawable);
    }

    /**
     * For each View.OnClickListener object in sections list one child view is added to
     * "sections view".
     * If one of actions is null, than this section just don't react to users click.
     *
     * @param sections list of {@link android.view.View.OnClickListener} objects. If null, no action
     *                 zones will be added. Null section clicks will be ignored
     */
    public void setSectionsOnClickListeners(List<View.OnClickListener> sections) {
        // Old sections are cleared so a repeated call replaces them instead of appending.
        if (sectionsView.getChildCount() > 0) {
            sectionsView.removeAllViews();
        }
        if (sections == null || sections.isEmpty()) {
            return;
        }
        // The theme's selectable background is resolved once and shared by all clickable sections.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(
                R.attr.selectableItemBackground, outValue, true);
        for (final View.OnClickListener onClickListener : sections) {
            // Height 0 with weight 1 gives every section an equal share. With three listeners,
            // each section gets a third.
            LinearLayout.LayoutParams sectionLParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            View section = new View(getContext());
            // A null listener still adds a plain section, so later sections keep their slots.
            if (onClickListener != null) {
                section.setBackgroundResource(outValue.resourceId);
                section.setOnClickListener(onClickListener);
            }
            sectionsView.addView(section, sectionLParams);
        }
    }
}
