/*
 * Logbook screen header that inflates a tab switcher, period and chart-type spinners, and share
 * and add buttons. It rearranges them between a stacked portrait layout and a single-row landscape
 * layout by editing RelativeLayout rules in place. Layout params are cached on every layout pass
 * and read lazily by the orientation switches, which need them to exist. The selected tab decides
 * whether the share button and the two spinners are visible, fading each one in or out when its
 * visibility changes.
 */
package com.cynevia.darioandroid.fragments.logbook.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.MultiButtonSwitcher;
import com.cynevia.darioandroid.fragments.logbook.LogbookTab;

public class LogbookFragmentHeaderSection extends RelativeLayout {

    /**
     * Starts at the default tab, and init applies that tab's visibility before any tab is
     * selected.
     */
    private LogbookTab mTab = LogbookTab.getDefaultTab();

    public LogbookFragmentHeaderSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private MultiButtonSwitcher mButtonsSwitcher;
    private LogbookChartFilterSpinner mPeriodSwitcherView, mTypeSwitcherView;
    private View mShareView;
    private View mHeaderContainer;
    private View mControlView;
    /**
     * Cached by onLayout. If still null, the orientation switches fill these on demand.
     */
    private RelativeLayout.LayoutParams mButtonsSwitcherLp;
    private RelativeLayout.LayoutParams mControlButtonsContainerLp;
    private RelativeLayout.LayoutParams mControlLp;

    private void init() {
        inflate(getContext(), R.layout.logbook_fragment_header_layout, this);

        mHeaderContainer = findViewById(R.id.header_container);
        mControlView = findViewById(R.id.control_section);

        mButtonsSwitcher = (MultiButtonSwitcher) findViewById(R.id.tabs_switcher);

        mPeriodSwitcherView = (LogbookChartFilterSpinner) findViewById(R.id.logbook_period_spinner);
        mTypeSwitcherView = (LogbookChartFilterSpinner) findViewById(R.id.logbook_chart_filter_spinner);
        mShareView = findViewById(R.id.logbook_share_btn);

        updateElementsState();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-read after each layout pass so the switches edit the params the children currently
        // hold.
        mControlLp = (LayoutParams) mControlView.getLayoutParams();
        mButtonsSwitcherLp = (LayoutParams) mButtonsSwitcher.getLayoutParams();
        mControlButtonsContainerLp = (LayoutParams) findViewById(R.id.control_buttons_container).getLayoutParams();
    }

    public MultiButtonSwitcher getMultiButtonsSwitcher() {
        return mButtonsSwitcher;
    }

    public LogbookChartFilterSpinner getPeriodSwitcher() {
        return mPeriodSwitcherView;
    }

    public LogbookChartFilterSpinner getTypeSwitcher() {
        return mTypeSwitcherView;
    }

    public void setStartQDEButtonOnClickListener(OnClickListener onClickListener) {

        findViewById(R.id.logbook_add_btn).setOnClickListener(onClickListener);
    }

    public void setShareBtnOnClickListener(OnClickListener onClickListener) {

        mShareView.setOnClickListener(onClickListener);
    }


    private void hideDropDown() {

        mPeriodSwitcherView.hideDropDown();
        mTypeSwitcherView.hideDropDown();
    }

    public void switchToPortrait() {

        // Before the first layout the params are read directly. If the control section has none
        // yet, nothing is changed.
        if (mControlLp == null)
            mControlLp = (LayoutParams) mControlView.getLayoutParams();

        if (mControlLp == null)
            return;

        // Open drop-downs are closed before the views move under them.
        hideDropDown();

        Resources res = getResources();

        mHeaderContainer.getLayoutParams().height = (int) res.getDimension(R.dimen.logbook_header_container_height);

        mControlLp.width = LayoutParams.MATCH_PARENT;
        mControlLp.topMargin = (int) res.getDimension(R.dimen.logbook_header_control_panel_margin_top);
        mControlLp.bottomMargin = (int) res.getDimension(R.dimen.logbook_header_control_panel_margin_bottom);
        mControlLp.addRule(CENTER_VERTICAL, 0);


        if (mButtonsSwitcherLp == null)
            mButtonsSwitcherLp = (LayoutParams) mButtonsSwitcher.getLayoutParams();

        // Passing 0 clears a RelativeLayout rule. The landscape LEFT_OF and CENTER_VERTICAL rules
        // are removed, and the switcher is placed below the control section instead.
        mButtonsSwitcherLp.addRule(LEFT_OF, 0);
        mButtonsSwitcherLp.addRule(CENTER_VERTICAL, 0);
        mButtonsSwitcherLp.bottomMargin = (int) res.getDimension(R.dimen.logbook_header_buttons_switcher_margin_bottom);
        mButtonsSwitcherLp.rightMargin = 0;
        mButtonsSwitcherLp.addRule(BELOW, R.id.control_section);

        if (mControlButtonsContainerLp == null)
            mControlButtonsContainerLp = (LayoutParams) findViewById(R.id.control_buttons_container).getLayoutParams();

        mControlButtonsContainerLp.height = LayoutParams.MATCH_PARENT;
        // The params were edited in place, so a new layout pass is needed for the change to show.
        requestLayout();
    }

    public void switchToLandscape() {

        hideDropDown();

        // layout params are not available before the first layout pass
        if (mControlLp == null) {
            // Re-posted until onLayout or switchToPortrait has set mControlLp, so this may run
            // several times.
            post(new Runnable() {
                @Override
                public void run() {

                    switchToLandscape();
                }
            });
            return;
        }

        Resources res = getResources();

        mHeaderContainer.getLayoutParams().height = (int) res.getDimension(R.dimen.logbook_header_container_height);

        mControlLp.width = (int) res.getDimension(R.dimen.logbook_header_control_panel_width);
        mControlLp.topMargin = 0;
        mControlLp.bottomMargin = 0;
        mControlLp.addRule(CENTER_VERTICAL);


        if (mButtonsSwitcherLp == null)
            mButtonsSwitcherLp = (LayoutParams) mButtonsSwitcher.getLayoutParams();

        mButtonsSwitcherLp.rightMargin = (int) res.getDimension(R.dimen.logbook_header_buttons_switcher_margin_right);
        mButtonsSwitcherLp.bottomMargin = 0;
        mButtonsSwitcherLp.addRule(BELOW, 0);
        mButtonsSwitcherLp.addRule(LEFT_OF, R.id.control_section);
        mButtonsSwitcherLp.addRule(CENTER_VERTICAL);


        // Uses the switcher's current height. mControlButtonsContainerLp is always set together
        // with mControlLp, by onLayout or switchToPortrait, so it is non-null once the check above
        // passes.
        mControlButtonsContainerLp.height = mButtonsSwitcher.getHeight();
        requestLayout();
    }

    public void setTabSelected(LogbookTab tab) {

        // Selecting the same tab again does nothing, so no fade replays.
        if (mTab != tab) {

            mTab = tab;
            updateElementsState();
        }
    }

    private void updateElementsState() {
        updateShareBtnState();
        updatePeriodSwitcherState();
        updateTypeSwitcherState();
    }

    private void updateShareBtnState() {

        updateVisibilityState(mShareView, mTab.getShareBtnVisibility());
    }

    private void updatePeriodSwitcherState() {

        updateVisibilityState(mPeriodSwitcherView, mTab.getPeriodSwitcherVisibility());
    }

    private void updateTypeSwitcherState() {

        updateVisibilityState(mTypeSwitcherView, mTab.getTypeSwitcherVisibility());
    }

    /**
     * The new visibility is applied at once, and a fade runs only on a real change. A change to
     * VISIBLE fades in, a change away from VISIBLE fades out, and a switch between INVISIBLE and
     * GONE has no animation.
     */
    private void updateVisibilityState(View view, int visibility) {

        int curVisibility = view.getVisibility();

        view.setVisibility(visibility);

        if (curVisibility != visibility) {
            if (visibility == View.VISIBLE) {
                showView(view);
            } else if (curVisibility == View.VISIBLE) {
                hideView(view);
            }
        }
    }

    private void showView(View view) {
        // Both fades share one duration taken from the same integer resource.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(getResources().getInteger(R.integer.logbook_header_view_alpha_animation_duration));
        view.startAnimation(animation);
    }

    private void hideView(View view) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(getResources().getInteger(R.integer.logbook_header_view_alpha_animation_duration));
        view.startAnimation(animation);
    }
}
