package com.lorvivel.sync;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * apply matches every request, so passing this filter to cancelAll cancels the whole queue.
 */
public final class AcceptAllRequestFilter implements RequestQueue.RequestFilter {
    final ImageRequestManager imageRequestManager;
    public AcceptAllRequestFilter(ImageRequestManager imageRequestManager){
        this.imageRequestManager = imageRequestManager;
    }

    @Override
    public final boolean apply(Request<?> request) {
        return true;
    }
}
