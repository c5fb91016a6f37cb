/*
 * Builds a collapsible section whose header is a MembershipItemView made in createMainView, with
 * expand, collapse and changeExpandState coming from ExpandableContentView. This class wires the
 * header tap to changeExpandState and reads the title, initial expansion and expandability from
 * XML attributes. It keeps the header arrow in step with the expanded state after inflation and on
 * every expand or collapse.
 */
package com.cynevia.darioandroid.fragments.membership.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.expandable.ExpandableContentView;

/**
 * Represent expandable view on Membership program screen
 */

public class MembershipExpandableView extends ExpandableContentView<MembershipItemView> {

    private static final boolean DEFAULT_EXPANDABLE_STATE = false;

    /**
     * Set only in createMainView; setTitleText, onFinishInflate, expand and collapse use it, so
     * createMainView must have run first.
     */
    private MembershipItemView headerView;

    public MembershipExpandableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MembershipExpandableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected MembershipItemView createMainView() {
        headerView = new MembershipItemView(getContext());
        // The header fills the width and takes its height from the membership_item_header_height
        // dimension.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.membership_item_header_height)));
        getResources().getDimensionPixelSize(R.dimen.membership_item_header_height);
        return headerView;
    }


    @Override
    protected void init(AttributeSet attrs) {
        // The listener must be stored before setExpandable below, because setExpandable attaches
        // whatever listener is stored at that moment.
        mainView.setExpandClickListener((v) -> changeExpandState());

        boolean expandable = DEFAULT_EXPANDABLE_STATE;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MembershipExpandableView);
            // These are positions in the generated R.styleable.MembershipExpandableView array: 2
            // gives the title, 1 the initial expanded flag, and 0 whether the header reacts to
            // taps. Changing the styleable's attributes can shift them.
            String title = ta.getString(2);
            isExpanded = ta.getBoolean(1, false);
            expandable = ta.getBoolean(0, DEFAULT_EXPANDABLE_STATE);
            ta.recycle();

            // An empty or missing title leaves the header's layout text in place.
            if (!TextUtils.isEmpty(title))
                setTitleText(title);
        }

        // With false, the header arrow is invisible and tapping the header does nothing.
        mainView.setExpandable(expandable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Matches the arrow to the isExpanded value read in init; after this, expand and collapse
        // keep it current.
        headerView.setExpandedImageResource(isExpanded ? getExpandedIconId() : getCollapsedIconId());
    }

    /**
     * Sets Title text in Header View
     * @param title
     */
    public void setTitleText(CharSequence title) {
        headerView.setTitle(title);
    }

    @Override
    public void collapse() {
        super.collapse();
        headerView.setExpandedImageResource(getCollapsedIconId());
    }

    @Override
    public void expand() {
        super.expand();
        headerView.setExpandedImageResource(getExpandedIconId());
    }

    protected int getCollapsedIconId() {
        return R.drawable.arrow_down;
    }

    protected int getExpandedIconId() {
        return R.drawable.arrow_up;
    }


}
