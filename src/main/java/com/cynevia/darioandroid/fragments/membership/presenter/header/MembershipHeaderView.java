/*
 * Header row for the membership screen: a horizontal LinearLayout that inflates
 * membership_header_view into itself and keeps references to the title text, the upgrade button
 * and its label. The control drives it only through the IMembershipHeaderView setters, and each
 * setter writes to one of those cached children.
 */
package com.cynevia.darioandroid.fragments.membership.presenter.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.membership.state.ItemState;

public class MembershipHeaderView extends LinearLayout implements IMembershipHeaderView {
    private TextView nameTextView;
    private View upgradeButton;
    private TextView upgradeButtonTextView;

    /**
     * Both constructors run init, so the child views exist before any setter is called; only the
     * attribute-taking constructors are provided.
     */
    public MembershipHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MembershipHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.membership_header_view, this);
        nameTextView = (TextView) findViewById(R.id.membership_item_title_name);
        upgradeButton =  findViewById(R.id.membership_header_upgrade_button);
        upgradeButtonTextView = (TextView) findViewById(R.id.header_upgrade_button_text);
    }

    @Override
    public void setState(ItemState state) {
        // ENABLED shows the header, while DISABLED and LOCKED hide it with GONE so it takes no
        // layout space; any other value leaves visibility unchanged, and a null state throws in
        // the switch.
        switch (state) {
            case ENABLED:
                setVisibility(VISIBLE);
                break;
            case DISABLED:
            case LOCKED:
                setVisibility(GONE);
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        nameTextView.setText(title);
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // The icon is drawn to the left of the title at its intrinsic size; a null drawable clears
        // it.
        nameTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setUpgradeButtonClickListener(OnClickListener onClickListener) {
        // Giving the button a listener also reveals it, so it becomes visible only after a
        // listener is set.
        if (upgradeButton.getVisibility() != VISIBLE){
            upgradeButton.setVisibility(VISIBLE);
        }
        upgradeButton.setOnClickListener(onClickListener);
    }

    @Override
    public void setUpgradeText(CharSequence s) {
        upgradeButtonTextView.setText(s);
    }
}
