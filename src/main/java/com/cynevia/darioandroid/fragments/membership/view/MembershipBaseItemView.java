/*
 * Provides the shared frame for membership list items. Each constructor runs init, which paints
 * the enabled background, inflates the layout that a subclass names through getLayoutId into this
 * view, and finds the title text and lock icon that layout must contain. setState then switches
 * the item among a shown, a hidden and a locked look, and setTitle writes the title text.
 */
package com.cynevia.darioandroid.fragments.membership.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.membership.state.IMembershipStateItem;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;

/**
 * Base class for Membership Items.
 */

public abstract class MembershipBaseItemView extends FrameLayout implements IMembershipStateItem {

    /**
     * Assigned in init during construction; findViewById leaves them null if the subclass layout
     * lacks these ids.
     */
    protected TextView titleTextView;
    protected ImageView lockImageView;

    public MembershipBaseItemView(@NonNull Context context) {
        super(context);

        init();
    }

    public MembershipBaseItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MembershipBaseItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs inside the FrameLayout constructor, before subclass field initializers. A subclass that
     * overrides it and stores views must declare those fields without initializers, or the
     * initializers would later reset them to null.
     */
    protected void init() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.membership_item_enabled_color));
        // getLayoutId is called here while still constructing, so implementations must return a
        // constant and not read subclass state.
        inflate(getContext(), getLayoutId(), this);
        titleTextView = (TextView) findViewById(R.id.membership_item_title);
        lockImageView = (ImageView) findViewById(R.id.membership_item_lock_image);
    }

    protected abstract int getLayoutId();

    @Override
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    @Override
    public void setState(ItemState state) {

        // A null state throws NullPointerException at this switch.
        switch (state) {
            case ENABLED:
                setEnabled(true);
                setVisibility(View.VISIBLE);
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.membership_item_enabled_color));
                titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dario_t7));
                lockImageView.setVisibility(View.GONE);
                break;

            // Only hides the item; background, title color and lock icon keep whatever the last
            // ENABLED or LOCKED call set.
            case DISABLED:
                setVisibility(View.GONE);
                break;

            case LOCKED:
                // A locked item stays enabled and visible. It differs from ENABLED only in
                // background color, title color and the shown lock icon.
                setEnabled(true);
                setVisibility(View.VISIBLE);
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.membership_item_locked_color));
                titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dario_t15));
                lockImageView.setVisibility(View.VISIBLE);
                break;

            default:
                break;

        }
    }
}
