/*
 * Runs the in-app walkthrough: a pager of five bundled videos plus a sixth, video-less closing
 * page, with a localized title and description shown under each video and a dot indicator kept in
 * step. onCreateView inflates the layout, loads the fade animations, wires the views and builds
 * the pager, while applyLocalization fills the title and description lists that the page listener
 * indexes by position. delayedInit starts playback and blocks the container's slide gesture, and
 * onCloseButtonClick (also used for Back) re-enables it before returning to the previous fragment.
 * mIsInitialized marks a freshly created view, so the next delayedInit or updateFragmentState
 * restarts the videos once and then clears it.
 */
package com.cynevia.darioandroid.fragments.help.walkthrough;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseFragmentWithDelayedInit;
import com.cynevia.darioandroid.fragments.help.walkthrough.views.ScaleImageView;
import com.cynevia.darioandroid.fragments.help.walkthrough.views.ViewPagerIndicator;
import com.cynevia.darioandroid.fragments.help.walkthrough.views.WalkThroughDescriptionView;
import com.cynevia.darioandroid.fragments.help.walkthrough.views.WalkThroughPageView;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.List;

public class WalkThroughFragment extends BaseFragmentWithDelayedInit {

    /**
     * Counts the five videos plus the closing page, so only position 5 counts as the last slide.
     */
    private static final int SLIDES_QUANTITY = 6;
    public static final String TAG = WalkThroughFragment.class.getCanonicalName();
    private static final String EMPTY_STRING = "";
    protected VideoPagerController mVideoController;
    protected ViewPagerIndicator mViewPagerIndicator;
    protected WalkThroughDescriptionView mDescriptionView;
    protected WalkThroughPageView mLastView;
    private boolean mIsInitialized;
    protected boolean mIsMenuClosed;
    protected List<String> mDescriptions;
    protected List<String> mTitles;
    protected View mWatchAgainArea;
    protected Button mWatchAgainBtn;
    protected Button mCloseButton;
    protected View mBlurView;
    protected Animation mShowAnimation;
    protected Animation mHideAnimation;


    /**
     * Hides the shared header while the walkthrough is open; onDestroyView shows it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsInitialized = true;
        mContainerActivity.mHeader.hide();

        return getContentView(inflater);
    }

    protected View getContentView(LayoutInflater inflater) {
        View content = inflater.inflate(R.layout.walkthrough_fragment_layout, null);
        initAnimations();
        findViews(content);
        initVideoPager();

        return content;
    }

    protected void initAnimations() {
        mShowAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_in);
        mHideAnimation = AnimationUtils.loadAnimation(getBaseActivity(), android.R.anim.fade_out);
    }

    protected void findViews(View content) {
        // The controller takes over the ViewPager; every later page event reaches this fragment
        // through its listener.
        mVideoController = new VideoPagerController((ViewPager) content.findViewById(R.id.video_pager));
        mDescriptionView = (WalkThroughDescriptionView) content.findViewById(R.id.slide_description_view);
        mViewPagerIndicator = (ViewPagerIndicator) content.findViewById(R.id.view_pager_indicator);
        mWatchAgainArea = content.findViewById(R.id.watch_again_area);
        mWatchAgainBtn = (Button) mWatchAgainArea.findViewById(R.id.watch_again_button);
        mCloseButton = (Button) content.findViewById(R.id.close_button);
        mBlurView = content.findViewById(R.id.blur_view);

        mDescriptionView.bringToFront();
        mWatchAgainBtn.bringToFront();
        mCloseButton.bringToFront();

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClick();
            }
        });

        mWatchAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moveToStart runs only while the watch-again area is shown, which is only on the
                // closing page.
                if (mWatchAgainArea.getVisibility() == View.VISIBLE) {
                    mVideoController.moveToStart();
                }
            }
        });
        // Posting defers this until the current call returns; if applyLocalization has filled the
        // lists by then, slide 0's text is shown, and the null and empty checks skip it otherwise.
        mDescriptionView.post(new Runnable() {
            @Override
            public void run() {
                if (mDescriptionView != null) {
                    if (mTitles != null && !mTitles.isEmpty()) {
                        mDescriptionView.setTitle(mTitles.get(0));
                    }

                    if (mDescriptions != null && !mDescriptions.isEmpty()) {
                        mDescriptionView.setText(mDescriptions.get(0));
                    }
                }
            }
        });
    }

    /**
     * Undoes the slide lock set in delayedInit before leaving, so the previous fragment gets the
     * slide gesture back.
     */
    protected void onCloseButtonClick() {
        mContainerActivity.getBaseLayout().setSlideAllowed(true);
        mContainerActivity.swapToPreviousFragment(false);
    }


    protected void initVideoPager() {
        // The order here must match the order of the lists in applyLocalization, because a page
        // position indexes both.
        int[] videoIds = new int[] {
                R.raw.walkthrough_main,
                R.raw.walkthrough_data_entry,
                R.raw.walkthrough_carbs,
                R.raw.walkthrough_logbook,
                R.raw.walkthrough_dashboard
        };

        List<Uri> videoUris = new ArrayList<Uri>(videoIds.length);
        for (int resId : videoIds) {
            videoUris.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                    + getBaseActivity().getPackageName() + "/" + resId));
        }


        // mLastView must exist before setVideoUris, which receives it as the page after the five
        // videos.
        initLastVideoView();
        mVideoController.setVideoUris(videoUris, mLastView);
        mVideoController.setOnPageChangeListener(new VideoPagerController.PageChangeListener() {
            @Override
            public void onPageSelected(int previousPosition, int currentPosition) {
                // Example: moving from page 4 to 5 clears the text and hides Close; from 5 back to
                // 4 restores the blur and Close, and the text returns only when the scroll
                // finishes; between pages 0 to 4 the text for the new position is set at once.
                if (isLastSlide(currentPosition)) {
                    onLastPageSelected(previousPosition);
                } else if (isLastSlide(previousPosition)) {
                    onPageSelectedFromLast(currentPosition);
                } else {
                    mDescriptionView.setTitle(mTitles.get(currentPosition));
                    mDescriptionView.setText(mDescriptions.get(currentPosition));
                }

                mViewPagerIndicator.setItemSelected(previousPosition, currentPosition);
            }

            @Override
            public void onPageScrollFinish(int oldPosition, int currentPosition) {
                // Scroll-finish handles the changes that wait until the page has settled: text
                // coming back after leaving the closing page, and the watch-again area appearing
                // on it.
                if (isLastSlide(oldPosition)) {
                    onPageScrolledFromLastSlide(currentPosition);
                } else if (isLastSlide(currentPosition)) {
                    onPageScrolledToLastSlide(oldPosition);
                }
            }
        });
    }

    protected void onPageSelectedFromLast(int position) {
        hideView(mWatchAgainArea);
        showView(mBlurView);
        showView(mCloseButton);
    }

    /**
     * Close is hidden at once, with no fade, while the blank text switches out.
     */
    protected void onLastPageSelected(int position) {
        mDescriptionView.setTitle(EMPTY_STRING);
        mDescriptionView.setText(EMPTY_STRING);
        mCloseButton.setVisibility(View.INVISIBLE);
    }

    protected void onPageScrolledFromLastSlide(int position) {
        mDescriptionView.setTitle(mTitles.get(position));
        mDescriptionView.setText(mDescriptions.get(position));
    }

    protected void onPageScrolledToLastSlide(int oldPosition) {
        showView(mWatchAgainArea);
        hideView(mBlurView);
    }

    /**
     * Visibility changes at once; the fade then plays over the view.
     */
    protected void hideView(View view) {
        view.setVisibility(View.INVISIBLE);
        view.startAnimation(mHideAnimation);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(mShowAnimation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mContainerActivity.mHeader.show();
        // Flags the next view as new, so the next delayedInit or updateFragmentState restarts
        // playback.
        mIsInitialized = true;
    }

    @Override
    public void applyLocalization(DarioResources darioResources, ApplyLocalizationReason reason) {
        // Five entries each, one per video page; the closing page is never looked up in these
        // lists.
        mTitles = new ArrayList<String>(5);
        mTitles.add(darioResources.getString("WalkthroughMainTitle"));
        mTitles.add(darioResources.getString("WalkthroughQDETitle"));
        mTitles.add(darioResources.getString("WalkthroughCarbsTitle"));
        mTitles.add(darioResources.getString("WalkthroughLogbookTitle"));
        mTitles.add(darioResources.getString("WalkthroughDashboardTitle"));

        mDescriptions = new ArrayList<String>(5);
        mDescriptions.add(darioResources.getString("WalkthroughMainDescription"));
        mDescriptions.add(darioResources.getString("WalkthroughQDEDescription"));
        mDescriptions.add(darioResources.getString("WalkthroughCarbsDescription"));
        mDescriptions.add(darioResources.getString("WalkthroughLogbookDescription"));
        mDescriptions.add(darioResources.getString("WalkthroughDashboardDescription"));

        mWatchAgainBtn.setText(darioResources.getString("WalkthroughWatchAgainText"));
        mCloseButton.setText(getCloseBtnText(darioResources));
    }

    /**
     * Gives subclasses a place to change the Close label.
     */
    protected String getCloseBtnText(DarioResources darioResources) {
        return darioResources.getString("WalkthroughClose");
    }

    /**
     * If delayedInit already ran before this view was built, the blurred background is added here,
     * since that call found no page to add it to.
     */
    private void initLastVideoView() {
        mLastView = new WalkThroughPageView(getBaseActivity());

        if (mIsMenuClosed) {
            updateLastViewBackground();
        }
    }

    private void updateLastViewBackground() {
        // Posted so the image is added after the page's current work; the ScaleImageView fills the
        // width and takes its height from the image's proportions.
        mLastView.post(new Runnable() {
            @Override
            public void run() {
                ScaleImageView imageView = new ScaleImageView(getBaseActivity());
                imageView.setImageResource(R.drawable.walkthrough_blur_bg);
                mLastView.addView(imageView, new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,
                        ViewPager.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    @Override
    protected void updateFragmentState() {
        // Restarts only when the walkthrough has been shown and the view is new, then clears the
        // flag so this happens once.
        if (this.mIsMenuClosed && this.mIsInitialized) {
            mVideoController.restart();
            mIsInitialized = false;
        }
    }

    @Override
    protected void delayedInit() {
        // Order matters: the flag is set before the background is added and before any new view
        // builds its closing page.
        mIsMenuClosed = true;
        if (mLastView != null) {
            updateLastViewBackground();
        }

        if (this.mIsInitialized) {
            mVideoController.restart();
            mIsInitialized = false;
        }

        // Blocks the container's slide gesture while videos play; onCloseButtonClick lifts it.
        mContainerActivity.getBaseLayout().setSlideAllowed(false);
        mVideoController.start();
    }

    @Override
    public void performBackPressAction() {
        onCloseButtonClick();
    }

    protected boolean isLastSlide(int position) {
        return position == SLIDES_QUANTITY - 1;
    }
}
