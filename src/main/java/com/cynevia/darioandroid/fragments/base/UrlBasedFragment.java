package com.cynevia.darioandroid.fragments.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.order.web.DarioProgressView;
import com.cynevia.darioandroid.user.activation.UserStateHolder;

/**
 * Tab screen that shows one web page: {@link #getUrl()} plus {@link #getSuffixForUrl()}, tagged
 * with the user's parameters when {@link #shouldAddUserParametersToUrl()} says so.
 */
public abstract class UrlBasedFragment extends BaseTabFragment {

    private WebView mWebView;
    private DarioProgressView mProgressView;
    private String mLoadedUrl;

    protected abstract String getUrl();

    protected abstract String getSuffixForUrl();

    protected abstract String getTitle();

    protected abstract boolean shouldAddUserParametersToUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.WHITE);
        mWebView = new WebView(inflater.getContext());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressView.hide();
            }
        });
        mProgressView = new DarioProgressView(inflater.getContext());
        root.addView(mWebView);
        root.addView(mProgressView);
        mRootView = root;
        mLoadedUrl = null;
        return mRootView;
    }

    @Override
    protected void updateFragmentState() {
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null)
                .setTitle(getTitle());
        String url = buildUrl();
        if (url != null && !url.equals(mLoadedUrl)) {
            mLoadedUrl = url;
            mProgressView.show();
            mWebView.loadUrl(url);
        }
    }

    /**
     * @return the page address, or null when the localization has no URL for this screen.
     */
    protected String buildUrl() {
        String url = getUrl();
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (shouldAddUserParametersToUrl()) {
            UserStateHolder holder = Dario.getInstance().getAppComponent().getUserStateManager();
            if (holder.isUserLoggedIn()) {
                url = holder.getmUserMetaData().appendUserMetaDataToUrl(url);
            }
        }
        String suffix = getSuffixForUrl();
        return suffix == null ? url : url + suffix;
    }
}
