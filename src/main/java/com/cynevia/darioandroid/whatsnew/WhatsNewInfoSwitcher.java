/*
 * A text area that switches between two WhatsNewInfoView children with fade animations. The
 * activity calls setInfoInstantly once for the first page and setInfo on every page change after
 * that.
 */
package com.cynevia.darioandroid.whatsnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

import com.cynevia.darioandroid.R;

public class WhatsNewInfoSwitcher extends ViewSwitcher implements ViewSwitcher.ViewFactory {

    public WhatsNewInfoSwitcher(Context context) {
        super(context);
        init();
    }

    public WhatsNewInfoSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setFactory builds both child views through makeView straight away, so getCurrentView and
        // getNextView are non-null once init returns.
        setFactory(this);
        setInAnimation(getContext(), R.anim.get_started_switcher_fade_in);
        setOutAnimation(getContext(), R.anim.get_started_switcher_fade_out);
    }

    /**
     * Fills the hidden child first, then showNext fades it in while the old one fades out.
     */
    public void setInfo(WhatsNewPageInfo info) {
        ((WhatsNewInfoView)getNextView()).setInfo(info);
        showNext();
    }

    /**
     * Overwrites the visible child with no animation.
     */
    public void setInfoInstantly(WhatsNewPageInfo info) {  ((WhatsNewInfoView)getCurrentView()).setInfo(info); }

    @Override
    public View makeView() { return new WhatsNewInfoView(getContext()); }
}
