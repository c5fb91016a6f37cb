package com.cynevia.darioandroid.fragments.help.walkthrough;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.fragments.help.walkthrough.views.WalkThroughPageVideoView;
import com.cynevia.darioandroid.fragments.help.walkthrough.views.WalkThroughPageView;
import com.cynevia.darioandroid.fragments.help.walkthrough.views.WalkThroughVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a ViewPager as an endless loop of video slides followed by one static slide. It advances on
 * its own when a video completes.
 */
public class VideoPagerController {
    private ViewPager mViewPager;

    private int mRealCurrentIndex;
    private int mSlidesCount;

    private List<WalkThroughVideoView> mVideoViews;

    private PageChangeListener mPageChangeListener;

    public VideoPagerController(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    /**
     * Pages are the videos in list order, then lastWalkThroughPageView. An empty list gives a
     * single static slide.
     */
    public void setVideoUris(List<Uri> videoUris, WalkThroughPageView lastWalkThroughPageView) {
        // +1 is a last slide
        mSlidesCount = videoUris.size() + 1;

        // setup video pages
        mVideoViews = new ArrayList<>(mSlidesCount - 1);
        List<WalkThroughPageView> walkThroughPageViews = new ArrayList<>(mSlidesCount);
        for (int pageIndex = 0; pageIndex < mSlidesCount - 1; ++pageIndex) {
            WalkThroughVideoView mViewPagerVideoView = new WalkThroughVideoView(getContext(), videoUris.get(pageIndex), pageIndex);
            mVideoViews.add(mViewPagerVideoView);

            WalkThroughPageVideoView pageVideoView = new WalkThroughPageVideoView(getContext(), mViewPagerVideoView);
            walkThroughPageViews.add(pageVideoView);
        }

        // setup last static walk through page slide
        walkThroughPageViews.add(lastWalkThroughPageView);

        // setup view pager
        VideoPagerAdapter adapter = new VideoPagerAdapter(walkThroughPageViews);
        mViewPager.setAdapter(adapter);
        initOnPageChangeListener();

        // start with middle of infinite pager
        mRealCurrentIndex = mSlidesCount * (Integer.MAX_VALUE / (mSlidesCount * 2));
        setCurrentItem(mRealCurrentIndex);
    }

    public void start() {
        // Plays the first video; when it completes, the pager moves to the next real position.
        startPageVideo(0, mRealCurrentIndex + 1);
    }

    private void initOnPageChangeListener() {
        // setup infinite page listener
        VideoLoopingOnPageChangeListener videoChangeListener =
            new VideoLoopingOnPageChangeListener(mSlidesCount) {

                @Override
                public void onLoopPageSelected(int loopPageIndex, int realPageIndex) {
                    if (mPageChangeListener != null) {
                        // previousPageIndex is a real pager position, reduced here to a loop
                        // index.
                        mPageChangeListener.onPageSelected(previousPageIndex % pagesCount, loopPageIndex);
                    }
                    // Later relative moves such as restart and moveToFinish start from this real
                    // position.
                    mRealCurrentIndex = realPageIndex;
                }

                @Override
                public void onLoopPageScrollStateChangedToIdle(final int loopPageIndex,
                                                               final int currentPageIndex,
                                                               final int realCurrentPageIndex) {
                    if (mPageChangeListener != null) {
                        mPageChangeListener.onPageScrollFinish(loopPageIndex, currentPageIndex);
                    }

                    // loopPageIndex is the page being left. The static slide has no video to stop,
                    // so the new page's video starts at once.
                    if (isLastPage(loopPageIndex)) {
                        startPageVideo(currentPageIndex, realCurrentPageIndex + 1);
                    } else {
                        // The new video starts only after the previous one reports it has stopped.
                        mVideoViews.get(loopPageIndex).stop(new WalkThroughVideoView.MediaPlayerReadinessListener() {
                            @Override
                            public void onMediaPlayerIsReady() {
                                startPageVideo(currentPageIndex, realCurrentPageIndex + 1);
                            }
                        });
                    }
                }
            };
        mViewPager.setOnPageChangeListener(videoChangeListener);
    }

    /**
     * Starts video playing for looped pager
     * @param currentPageIndex index of page which will contain the target video
     * @param nextPageIndex index of page which will be show in case when video will be stopped
     */
    private void startPageVideo(final int currentPageIndex, final int nextPageIndex) {
        // The static slide has no video, so nothing plays and nothing advances on its own there.
        if (!isLastPage(currentPageIndex)) {
            mVideoViews.get(currentPageIndex).start(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // nextPageIndex is a real position, fixed when playback started.
                    setCurrentItem(nextPageIndex);
                }
            });
        }
    }

    private boolean isLastPage(int pageIndex) {
        return pageIndex == mSlidesCount - 1;
    }

    private void setCurrentItem(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    // starts looping with swipe
    public void moveToStart() {
        setCurrentItem(mRealCurrentIndex + 1);
    }

    // goes back to most first slide
    public void restart() {
        // Steps back to loop index 0. Each step targets mRealCurrentIndex - 1, so it only moves
        // further if the page-change listener updates mRealCurrentIndex after every move.
        int restartCount = mRealCurrentIndex % mSlidesCount;

        for (int i = 0; i < restartCount; ++i) {
            setCurrentItem(mRealCurrentIndex - 1);
        }
    }

    // goes to end of walk through slides
    public void moveToFinish() {
        // Steps forward to the static slide. For example, with 4 slides at loop index 1: (4 - 1) -
        // 1 = 2 steps. Like restart, it depends on mRealCurrentIndex updating between moves.
        int moveToFinishCount = (mSlidesCount - 1) - (mRealCurrentIndex % mSlidesCount);

        for (int i = 0; i < moveToFinishCount; ++i) {
            setCurrentItem(mRealCurrentIndex + 1);
        }
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Interface for listening of page scroll events of {@link VideoPagerController} page scroller.
     */
    interface PageChangeListener {

        /**
         * Method will call from {@link VideoPagerController.VideoLoopingOnPageChangeListener} during page scroll action.
         * @param previousLoopPageIndex index of previous page of loop pager
         * @param currentLoopPageIndex index of current selected page of loop pager
         */
        void onPageSelected(int previousLoopPageIndex, int currentLoopPageIndex);

        /**
         * {@link VideoPagerController.VideoLoopingOnPageChangeListener} will call this method when page scrolling will finished.
         * @param loopPageIndex index of previous selected loop pager slide
         * @param currentPageIndex index of current selected loop pager slide
         */
        void onPageScrollFinish(int loopPageIndex, int currentPageIndex);

    }

    /**
     * ViewPager page move listener customized for video pager
     */
    private abstract static class VideoLoopingOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * isPageChanged records a selection since the last idle state, so idle events without a
         * page change are ignored.
         */
        boolean isPageChanged;
        int currentPageIndex;
        int previousPageIndex;
        int pagesCount;

        protected VideoLoopingOnPageChangeListener(int pagesCount) {
            this.pagesCount = pagesCount;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            isPageChanged = true;
            // Both indices are real pager positions; subclasses receive them reduced modulo
            // pagesCount.
            previousPageIndex = currentPageIndex;
            currentPageIndex = position;

            onLoopPageSelected(position % pagesCount, position);
        }

        /**
         * Fired when any of looped page will be selected.
         * @param loopPageIndex index of current looped page
         * @param realPageIndex index of current page in radio-infinitive loop
         */
        public void onLoopPageSelected(int loopPageIndex, int realPageIndex) {}

        @Override
        public void onPageScrollStateChanged(int state) {
            // fired only when page was swiped to any another page
            if (state == ViewPager.SCROLL_STATE_IDLE && isPageChanged) {
                // Real positions become loop indices; for example, with 4 slides, position
                // 1073741823 gives loop index 3.
                onLoopPageScrollStateChangedToIdle(previousPageIndex % pagesCount, currentPageIndex % pagesCount, currentPageIndex);
                isPageChanged = false;
            }
        }

        /**
         * Fired when pager scroll action completed and pager is scrolled to another page.
         * @param previousPageIndex index of previous selected loop page slide
         * @param currentPageIndex index of current selected loop page slide
         * @param realCurrentPageIndex index of current page slide in radio-infinitive loop
         */
        public abstract void onLoopPageScrollStateChangedToIdle(int previousPageIndex,
                                                                int currentPageIndex,
                                                                int realCurrentPageIndex);

    }

    private static class VideoPagerAdapter extends PagerAdapter {
        private List<WalkThroughPageView> pages = null;

        public VideoPagerAdapter(List<WalkThroughPageView> walkThroughPageViews) {
            this.pages = walkThroughPageViews;
        }

        @Override
        public int getCount() {
            // An effectively endless count; instantiateItem maps each position onto the real pages
            // by modulo.
            return Integer.MAX_VALUE;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page view serves every position with the same remainder, so it is initialized
            // again each time it is instantiated.
            final WalkThroughPageView pageView = pages.get(position % pages.size());
            pageView.init();

            // page views are reused across the loop, so add a view only if it isn't attached yet
            if (container.indexOfChild(pageView) < 0) {
                container.addView(pageView);
            }

            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final WalkThroughPageView pageView = (WalkThroughPageView) object;
            // a single page view serves every position and is always on screen, so keep it attached
            if (pages.size() == 1) {
                return;
            }
            pageView.clear();
            container.removeView(pageView);
        }
    }

    private Context getContext() {
        return mViewPager.getContext();
    }
}
