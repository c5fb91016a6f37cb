/*
 * Runs an OAuth authorization-code flow for RunKeeper inside a WebView. onCreateView clears
 * cookies, takes an HTTP client from FitnessAppSyncHelper, creates a single-thread executor and
 * loads the authorize page. When the page navigates to the app's callback URL, that navigation is
 * intercepted and the code query parameter is read. The code is exchanged for an access token by
 * an HTTP POST that runs on the executor. A returned token is stored through FitnessAppSyncHelper,
 * sync starts only if a token came back, and in every case the screen then returns to the previous
 * child fragment.
 */
package com.cynevia.darioandroid.fragments.settings.fitness;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.ProgressImageView;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.header.HeaderFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

@SuppressLint("SetJavaScriptEnabled")
public class ExerciseServiceAuthorizationFragment extends BaseTabFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(ExerciseServiceAuthorizationFragment.class);

    /**
     * Format slots, in order: base URL, client id, redirect URI.
     */
    private static final String RUNKEEPER_AUTHORIZATION_TEMPLATE_URL = "%s/apps/authorize?response_type=code&client_id=%s&redirect_uri=%s";
    /**
     * Format slots, in order: base URL, authorization code, client id, client secret, redirect
     * URI.
     */
    private static final String RUNKEEPER_ACCESS_TOKEN_TEMPLATE_URL = "%s/apps/token?grant_type=authorization_code&code=%s&client_id=%s&client_secret=%s&redirect_uri=%s";
    /**
     * Sent as the redirect URI in both requests, and matched as a prefix in
     * shouldOverrideUrlLoading to catch the service's reply.
     */
    private static final String RUNKEEPER_CALLBACK_URL = "com.darioandroid.runkeeper://RunKeeperIsCallingBack";
    private static final String RUNKEEPER_CLIENT_ID = "YOUR_RUNKEEPER_CLIENT_ID";
    private static final String RUNKEEPER_CLIENT_SECRET = "YOUR_RUNKEEPER_CLIENT_SECRET";
    /**
     * Name of the callback query parameter that carries the authorization code.
     */
    private static final String ACCESS_CODE_KEY = "code";

    private WebView mWebView;
    private ProgressImageView mProgressView;

    private HttpClient mHttpClient;
    private ExecutorService mAsyncExecutor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(R.layout.exercise_service_authorization_fragment_layout, null);
        // Drops any earlier session cookies in the WebView, so sign-in starts fresh each time this
        // screen opens.
        CookieManager.getInstance().removeAllCookie();
        mHttpClient = FitnessAppSyncHelper.getRunKeeperHttpClient();
        // With a single thread, token requests run one at a time in the order they are submitted.
        mAsyncExecutor = Executors.newSingleThreadExecutor();
        mProgressView = (ProgressImageView) mRootView.findViewById(R.id.run_keeper_progress_view);
        mWebView = (WebView) mRootView.findViewById(R.id.auth_run_keeper_web_view);
        // The sign-in page runs with JavaScript enabled; the lint warning for this is suppressed
        // on the class.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress view shown before loadUrl, after each page load finishes.
                mProgressView.hide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs starting with the callback prefix are intercepted; all other
                // navigation falls through to the default handling.
                if (url.startsWith(RUNKEEPER_CALLBACK_URL)) {
                    // If the callback has no code parameter, this is null, and String.format
                    // writes it into the token URL as the text null.
                    String code = Uri.parse(url).getQueryParameter(ACCESS_CODE_KEY);
                    // The token request is waited for off the UI thread, so the token is stored
                    // before sync starts and before leaving the screen. Sync starts only when a
                    // token came back.
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return getRunKeeperAccessToken(mAsyncExecutor, code);
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            if (result != null) {
                                FitnessAppSyncHelper.startRunKeeperSync();
                            }
                            switchToPreviousFragment();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Returning true keeps the WebView from trying to load the callback URL
                    // itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        fetchRunKeeperFitnessActivitiesAfterAuthorization();
        return mRootView;
    }

    private void fetchRunKeeperFitnessActivitiesAfterAuthorization() {
        // The progress view stays visible until onPageFinished hides it.
        mProgressView.show();
        // The base URL comes from the current environment, so the same flow targets whichever
        // server that environment names.
        String urlRunKeeperAuthorization = String.format(RUNKEEPER_AUTHORIZATION_TEMPLATE_URL, Dario.ENVIRONMENT.getFitnessAuthorizationUrl(), RUNKEEPER_CLIENT_ID, RUNKEEPER_CALLBACK_URL);
        mWebView.loadUrl(urlRunKeeperAuthorization);
    }

    /**
     * Blocks the calling thread until the POST completes, so it runs from the AsyncTask's
     * background thread rather than the UI thread. It returns the token, or null on any failure.
     */
    public String getRunKeeperAccessToken(ExecutorService executor, String code) {
        final String finalUrl = String.format(RUNKEEPER_ACCESS_TOKEN_TEMPLATE_URL, Dario.ENVIRONMENT.getFitnessAuthorizationUrl(), code, RUNKEEPER_CLIENT_ID, RUNKEEPER_CLIENT_SECRET, RUNKEEPER_CALLBACK_URL);
        try {
            // Hands the request to the given executor and waits on get(). An exception inside
            // call() is caught there and yields null rather than an ExecutionException.
            return executor.submit(new Callable<String>() {
                @Override
                public String call() {
                    String accessToken = null;
                    try {
                        HttpPost post = new HttpPost(finalUrl);
                        HttpResponse response = mHttpClient.execute(post);
                        HttpEntity entity = response.getEntity();
                        // An error status, such as a missing or refused code, is a failure.
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new HttpResponseException(response.getStatusLine().getStatusCode(), EntityUtils.toString(entity));
                        }
                        // The whole response body text becomes the token; no parsing is done here.
                        accessToken = EntityUtils.toString(entity);

                        // Stored only after a 200 reply, because the status check throws first, so
                        // a failed exchange leaves any earlier token as it was.
                        FitnessAppSyncHelper.setRunKeeperAccessToken(accessToken, mContainerActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return accessToken;
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        // Reached only if the wait was interrupted or the task itself threw.
        return null;
    }

    @Override
    protected void updateFragmentState() {
        HeaderFragment.HeaderControl headerControl = new HeaderFragment.HeaderControl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToPreviousFragment();
            }
        });
        mContainerActivity.mHeader.showControl(HeaderControlType.BACK, headerControl, null, null).setTitle(getStringByKey("SWFCRunKeeperLabel"));
        // Sliding in from the right side is disabled while this screen is shown.
        mContainerActivity.setRightSlidingAllowed(false);
    }

    private void switchToPreviousFragment() {
        // Shared by the back button and the callback handler, so both paths leave this screen the
        // same way.
        mContainerActivity.getScreenSwitchController().showPreviousChildFragment(mFm);
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return ConnectedAppsTransitFragment.class;
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Like ConnectedAppsFragment, this screen must be nested in a parent fragment whose child
        // manager it uses.
        return getParentFragment().getChildFragmentManager();
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {

    }
}
