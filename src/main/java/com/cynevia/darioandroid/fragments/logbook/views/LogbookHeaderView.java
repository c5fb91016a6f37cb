/*
 * Section header for the logbook list. A shadow background is added first and the header layout is
 * inflated over it, because later FrameLayout children draw on top. getContentHeight reports the
 * fixed section-header dimension rather than the measured height. The shadow can be toggled
 * without touching the header text.
 */
package com.cynevia.darioandroid.fragments.logbook.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.MathUtils;

public class LogbookHeaderView extends HeaderView {
    private TextView mTextView;
    private View mShadow;

    public LogbookHeaderView(Context context) {
        super(context);
        init();
    }

    @Override
    public int getContentHeight() {
        return (int) getResources().getDimension(R.dimen.log_list_section_header_height);
    }

    private void init() {
        mShadow = new View(getContext());
        // The 41dp height is converted to pixels for the screen's density.
        LayoutParams lp = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) MathUtils.convertDpToPixel(41, getContext()));
        mShadow.setLayoutParams(lp);
        mShadow.setBackgroundResource(R.drawable.ls_headline_bg);
        addView(mShadow);
        inflate(getContext(), R.layout.custom_list_item_header_layout3version, this);
        mTextView = (TextView) findViewById(R.id.header);
        setShadowVisible(true);
        // Fills the parent's width and wraps the content's height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView getHeaderTextView() {
        return mTextView;
    }

    public void setShadowVisible(boolean b) {
        mShadow.setVisibility(b ? View.VISIBLE : View.GONE);
    }
}
