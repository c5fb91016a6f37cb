/*
 * Shows the page named by the "link" intent extra in a WebView placed inside a swipe-to-refresh
 * layout. Pulling to refresh reloads the page, and the WebView client turns the refresh spinner on
 * at page start and off at page finish. Page links stay inside this WebView, and page script can
 * reach AppsFlyer tracking through an object named "Dario". The close button, back and home all
 * finish the activity. The open-in-browser item finishes it and hands the current URL to
 * ExternalLinkUtils for an outside app.
 */
package com.cynevia.darioandroid.externallink;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynevia.darioandroid.R;

public class ExternalLinkActivity extends AppCompatActivity {

    private WebView webView;
    private ScrollableSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.external_link_activity);

        setupToolbar();

        // Must run before initWebView, because the web view is looked up inside swipeRefreshLayout
        // and the refresh lambdas use both fields.
        initSwipeToRefresh();

        initWebView();
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");

        webView.loadUrl(link);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.external_link_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
        }

        toolbar.findViewById(R.id.external_link_close)
               .setOnClickListener(view -> ExternalLinkActivity.this.showPreviousActivity());
    }

    private void initSwipeToRefresh() {
        swipeRefreshLayout = findViewById(R.id.external_link_refresh_layout);
        // The callback reports true while the page is scrolled down from its top.
        swipeRefreshLayout.setCallback(() -> webView.getScrollY() > 0);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is shown at once, and onPageFinished hides it when the reload completes.
            swipeRefreshLayout.setRefreshing(true);
            webView.reload();
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = swipeRefreshLayout.findViewById(R.id.external_link_web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Scripts on the page reach trackEvent as the object "Dario", and the application context
        // avoids holding this activity.
        webView.addJavascriptInterface(new AppsFlyerTrackerJsInterface(getApplicationContext()), "Dario");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every navigated URL here keeps links inside this WebView instead of
                // passing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showPreviousActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.external_link_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            showPreviousActivity();
            return true;
        } else if (id == R.id.external_link_open_in_browser) {
            // getUrl gives the page currently shown, which may differ from the original link after
            // navigation.
            showPreviousActivity();
            ExternalLinkUtils.openLinkInBrowser(this, webView.getUrl(), false);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen rather than stepping back through the WebView's history.
        showPreviousActivity();
    }
}
