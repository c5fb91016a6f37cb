/*
 * Shows a full-screen dialog that signs the user in to a device's OAuth page inside a WebView. The
 * page URL comes either from the arguments or, when none is given, from a PUT to the server's
 * resume endpoint, handled by ResumeOperationCallback. A random progress bar runs until the first
 * non-server page finishes. After that, finishProgressTask fills the bar and reveals the web view.
 * AuthenticationWebViewClient writes state, redirectUri, loginComplete and authenticated straight
 * into this fragment's fields. Those fields decide whether onDestroy queues command 4 for a login
 * that was abandoned. After onDestroyView, the destroyed flag stops the runnables and the web view
 * client from touching the views.
 */
package com.lorvivel.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.lorvivel.android.service.CommandService;
import com.lorvivel.standalonesdk.R;

import java.util.Random;

public final class DeviceAuthenticationFragment
        extends DialogFragment {
    // states: 0 initial, 1 loading, 2 failed, 3 complete, 4 authorize
    private final int stateInitial = 0;
    private final int stateLoading = 1;
    private final int stateFailed = 2;
    private final int stateComplete = 3;
    private final int stateAuthorize = 4;
    WebView webView;
    /**
     * The state starts as loading, and onViewCreated sets it to initial or loading depending on
     * whether a resume URL was supplied.
     */
    int state = stateLoading;
    String deviceName;
    /**
     * This holds the OAuth page to load. It comes from the arguments, or it is filled in later by
     * ResumeOperationCallback.
     */
    String resumeUrl;
    TextView statusText;
    Button rightIndicator;
    Uri redirectUri;
    boolean loginComplete = false;
    private Button leftIndicator;
    private View connectingContainer;
    private Node nodeInfo;
    private ProgressBar progressBar;
    /**
     * Tags the resume request so that onDestroyView can cancel it.
     */
    private Object requestTag = new Object();
    private ImageRequestManager requestQueueManager;
    private long progressDelayMs = 1000;
    private int progress = 0;
    private String lorvivelId;
    AuthenticationListener listener;
    /**
     * Set in onDestroyView. The runnables and shouldOverrideUrlLoading check it so that they never
     * touch views that are gone.
     */
    boolean destroyed = false;
    Handler handler = new Handler();
    private Random random = new Random();
    /**
     * While the state is loading or initial, each tick adds 0 to 7 and schedules itself again one
     * second later. Progress can pass 100, for example 97 + 7 = 104. finishProgressTask then goes
     * straight to its reveal branch.
     */
    Runnable fakeProgressTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            if (state == stateLoading || state == stateInitial) {
                if (progress < 100) {
                    progress += random.nextInt(8);
                    progressBar.setProgress(progress);
                    handler.postDelayed(fakeProgressTask, progressDelayMs);
                }
            }
        }
    };

    /**
     * Any dialog already showing under the tag is replaced, and the transaction goes on the back
     * stack. The listener and deviceInfo are placed only in fields, not in args. onDestroy reads
     * nodeInfo without a null check, so it must be supplied whenever a listener is.
     */
    public static void show(FragmentActivity activity,
                            AuthenticationListener listener,
                            Bundle args,
                            Node deviceInfo) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("DEVICE_AUTHENTICATION_FRAGMENT_TAG");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        fragmentTransaction.addToBackStack(null);
        DeviceAuthenticationFragment diagFragment = new DeviceAuthenticationFragment();
        diagFragment.listener = listener;
        diagFragment.setArguments(args);
        diagFragment.nodeInfo = deviceInfo;

        diagFragment.show(fragmentTransaction, "DEVICE_AUTHENTICATION_FRAGMENT_TAG");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme with no title lets the dialog layout cover the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.LorvivelTheme);
        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        return localInflater.inflate(R.layout.node_authentication_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Lorvivel id is required. Without it the view cannot be set up, and the exception
        // stops it.
        lorvivelId = getArguments().getString("com.lorvivel.android.EXTRA_LORVIVEL_ID");

        if (lorvivelId == null) {
            throw new IllegalStateException("You must provide in the arguments for this fragment -com.lorvivel.android.EXTRA_LORVIVEL_ID parameter");
        }

        resumeUrl = getArguments().getString("com.lorvivel.android.EXTRA_URL");
        deviceName = getArguments().getString("com.lorvivel.android.EXTRA_DEVICE_NAME");

        // message
        TextView message = (TextView) view.findViewById(R.id.node_authentication_fragment_connecting_message);
        String connectingMessage = getResources().getString(R.string.lorvivel_sdk_connecting_to) + " " + "\n" + deviceName;
        message.setText(connectingMessage);

        // status text
        statusText = (TextView) view.findViewById(R.id.node_authentication_status_text);
        statusText.setText(getResources().getString(R.string.lorvivel_sdk_login_to) + " " + deviceName);
        // The status text stays hidden until finishProgressTask reveals it together with the web
        // view.
        statusText.setVisibility(View.INVISIBLE);
        // status indicators
        rightIndicator = (Button) view.findViewById(R.id.node_authentication_status_right_indicator);
        leftIndicator = (Button) view.findViewById(R.id.node_authentication_status_left_indicator);
        // containers
        connectingContainer = view.findViewById(R.id.node_authentication_fragment_connecting_container);
        // web view
        webView = (WebView) view.findViewById(R.id.node_authentication_fragment_web_view);
        // connecting progress bar
        progressBar = (ProgressBar) view.findViewById(R.id.node_authentication_fragment_connecting_seek_bar);
        progressBar.setProgress(0);

        // web view settings
        webView.clearCache(true);

        // The cache and all cookies are cleared so that each authentication starts without a
        // session left over from a previous login.
        CookieSyncManager.createInstance(getContext());
        CookieManager.getInstance().removeAllCookie();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Password saving is turned off only on API 18 and lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setSavePassword(false);
        }
        AuthenticationWebViewClient authenticationWebViewClient = new AuthenticationWebViewClient(this);
        webView.setWebViewClient(authenticationWebViewClient);

        // When no URL is supplied, the state becomes initial and the OAuth URL is requested from
        // the server. The callback stores it and calls loadAuthenticationPage.
        if (resumeUrl == null) {
            state = stateInitial;
            PickerApiClient apiClient = PickerApiClient.getInstance(getActivity());
            ResumeOperationCallback callback = new ResumeOperationCallback(this);
            Context context = apiClient.environment.getContext();
            String url = ServerConfig.getBaseUrl(context) + "api/nodes/resume_oauth/" + lorvivelId;
            ApiResponseListener responseListener = new ApiResponseListener(apiClient, callback);
            ApiErrorListener errorListener = new ApiErrorListener(apiClient, callback);
            JsonRequest.RequestSpecBuilder builder = new JsonRequest.RequestSpecBuilder(url, Request.Method.PUT);
            builder.setTag(requestTag).setSuccessListener(responseListener).setErrorListener(errorListener);
            NetworkRequestWrapper.enqueueRequest(context, builder.build());
        } else {
            state = stateLoading;
            loadAuthenticationPage();
        }

        // Fake task
        handler.postDelayed(fakeProgressTask, progressDelayMs);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass call is skipped, so nothing is written to outState.
        return;
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            // A login that has not been authenticated, such as one that was rejected, failed or
            // closed, makes the fragment queue command 4 with the node's id and name. The shown
            // code sets authenticated only for a non-rejected completion.
            if (!authenticated && !DeviceNetworkUtils.isWeavePackage(getContext())) {
                Context context = getActivity();
                String lorvivelId = nodeInfo.lorvivelId;
                String deviceName = nodeInfo.name;
                Intent intent = new Intent(context, CommandService.class);
                intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 4);
                intent.putExtra("com.lorvivel.android.EXTRA_LORVIVEL_ID", lorvivelId);
                intent.putExtra("com.lorvivel.android.EXTRA_NAME", deviceName);
                CommandService.enqueueWork(context.getApplicationContext(), intent);
            }
        }

        // This runs whenever a listener is set, whatever the outcome.
        if (listener != null) {
            listener.onDestroyed();
        }
        super.onDestroy();
    }

    /**
     * Each run adds 1 and schedules the next 10 ms later. From 40, that takes 60 runs, about 600
     * ms. At 100 it marks the state complete, swaps the connecting view for the web view and shows
     * the status text.
     */
    Runnable finishProgressTask = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }

            if (progress < 100) {
                progress += 1;
                progressBar.setProgress(progress);
                handler.postDelayed(this, 10);
            } else {
                handler.removeCallbacks(this);

                state = stateComplete;
                webView.setVisibility(View.VISIBLE);
                connectingContainer.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.VISIBLE);
                leftIndicator.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        }
    };

    /**
     * resumeUrl must already be set. Both onViewCreated and ResumeOperationCallback call this only
     * after assigning it.
     */
    void loadAuthenticationPage() {
        webView.loadUrl(resumeUrl);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        requestQueueManager = ImageRequestManager.getInstance(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Pending ticks and tagged requests are cancelled first. destroyed is then set so that a
        // tick already running or a late web view callback returns early.
        handler.removeCallbacks(fakeProgressTask);
        handler.removeCallbacks(finishProgressTask);
        if (requestQueueManager != null) {
            requestQueueManager.getRequestQueue().cancelAll(requestTag);
        }

        destroyed = true;
        super.onDestroyView();
    }

    /**
     * dismissAllowingStateLoss lets this run after the host has saved its state. Any exception is
     * only printed, and onDismiss is still sent.
     */
    void dismissDialog() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Set by the web view client before it calls dismissDialog, so that onDestroy sees the result.
     * It is true only for a completed redirect that was not rejected.
     */
    boolean authenticated = false;

    /**
     * onSuccess is sent only for an accepted login, onDismiss on each dismissDialog, and
     * onDestroyed from onDestroy.
     */
    public interface AuthenticationListener {
        void onSuccess();

        void onDismiss();

        void onDestroyed();
    }
}
