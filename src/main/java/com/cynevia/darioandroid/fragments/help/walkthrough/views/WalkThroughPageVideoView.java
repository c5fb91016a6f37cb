/*
 * A walkthrough page that holds a video view filling the whole page and passes the page's init and
 * clear calls on to it.
 */
package com.cynevia.darioandroid.fragments.help.walkthrough.views;

import android.content.Context;

public class WalkThroughPageVideoView extends WalkThroughPageView {

    private WalkThroughVideoView mVideoView;

    public WalkThroughPageVideoView(Context context, WalkThroughVideoView videoView) {
        super(context);
        mVideoView = videoView;
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void init() {
        mVideoView.init();
    }

    @Override
    public void clear() {
        mVideoView.clear();
    }
}
