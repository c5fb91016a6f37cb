/*
 * Renders one membership list row. It adds an expand arrow, a counter, an info button and a
 * progress section to the shared item frame, finding them once after the base class inflates
 * membership_item_view. An expandable parent stores a click listener with setExpandClickListener
 * and then calls setExpandable, which attaches that listener to the whole row and shows or hides
 * the arrow. The counter and info parts hide on empty text or a null listener, and setProgress
 * makes the progress section visible.
 */
package com.cynevia.darioandroid.fragments.membership.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.membership.presenter.IMembershipItem;

/**
 * Represent regular Membership screen Item view in a list.
 */
public class MembershipItemView extends MembershipBaseItemView implements IMembershipItem {

    /**
     * These fields are filled by init during the base constructor, so they must stay without
     * initializers, which would run afterwards and overwrite them.
     */
    private ImageView expandIconView;
    private TextView counterView;
    private ImageView infoView;
    private TextView progressText;
    private View progressSectionView;
    private ProgressBar progressBar;
    private TextView progressPercentText;

    private View.OnClickListener clickListener;

    public MembershipItemView(@NonNull Context context) {
        super(context);
    }

    public MembershipItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MembershipItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // super.init inflates the layout, so the lookups below only work after it.
        super.init();

        expandIconView = (ImageView) findViewById(R.id.membership_item_image);
        counterView = (TextView) findViewById(R.id.membership_item_header_counter);
        infoView = (ImageView) findViewById(R.id.membership_item_header_info);
        progressText = (TextView) findViewById(R.id.membership_item_header_progress_text);
        progressSectionView = findViewById(R.id.membership_item_header_progress_section);
        // The bar and percent text are searched inside the progress section, so they must be its
        // descendants in the layout.
        progressBar = (ProgressBar) progressSectionView.findViewById(R.id.membership_item_header_progress);
        progressPercentText = (TextView) progressSectionView.findViewById(R.id.membership_item_header_progress_percent_text);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.membership_item_view;
    }

    /**
     * Only stores the listener; it takes effect when setExpandable(true) is called afterwards.
     */
    public void setExpandClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void setExpandedImageResource(int resId) {
        expandIconView.setImageResource(resId);
    }

    @Override
    public void enableInfoClickListener(OnClickListener onClickListener) {
        // A null listener hides the info icon and also removes any earlier listener from it.
        if (onClickListener != null) {
            infoView.setVisibility(VISIBLE);
            infoView.setOnClickListener(onClickListener);
        } else {
            infoView.setVisibility(GONE);
            infoView.setOnClickListener(null);
        }
    }

    @Override
    public void setCounterText(CharSequence text) {
        // Null or empty text hides the counter and clears it, so no stale count remains if it is
        // shown again.
        if (TextUtils.isEmpty(text)) {
            counterView.setVisibility(GONE);
            counterView.setText("");
        } else {
            counterView.setVisibility(VISIBLE);
            counterView.setText(text);
        }
    }


    @Override
    public void setProgress(int current, int maximum) {

        // The percent is rounded to the nearest whole number. For example, current 3 of maximum 8
        // gives 37.5, shown as 38% and set as bar progress 38.
        int progress = Math.round(current * 100f / maximum);

        // The pattern string receives current, then maximum, as its format arguments.
        progressText.setText(String.format(getContext().getString(R.string.membership_progress_pattern), current, maximum));
        progressPercentText.setText(progress + "%");
        progressBar.setProgress(progress);

        progressSectionView.setVisibility(View.VISIBLE);
        progressText.setVisibility(VISIBLE);

    }

    @Override
    public void setExpandable(boolean isExpandable) {
        // INVISIBLE keeps the arrow's space in the layout. The listener goes on the whole row, not
        // just the arrow.
        expandIconView.setVisibility(isExpandable ? VISIBLE : INVISIBLE);
        setOnClickListener(isExpandable ? clickListener : null);
    }
}
