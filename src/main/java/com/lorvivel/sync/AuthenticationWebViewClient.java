/*
 * Watches the authentication web view and moves the device authentication dialog through its
 * states. Each navigation is checked against the configured server host: a match marks login as
 * complete, and any other URL except the resume URL switches the status line to authorize. When a
 * page finishes loading, a completed login either starts command 3 and reports success or counts
 * as a rejection, and the dialog is dismissed in both cases. Any other finished page stops the
 * random progress and runs the finishing animation, which reveals the web view. A load error shows
 * a toast and closes the dialog.
 */
package com.lorvivel.sync;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorvivel.android.service.CommandService;
import com.lorvivel.standalonesdk.R;

final class AuthenticationWebViewClient extends WebViewClient {
    final DeviceAuthenticationFragment fragment;

    AuthenticationWebViewClient(DeviceAuthenticationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // After onDestroyView has set destroyed, no fragment state or view is touched and the
        // default handling runs.
        if (fragment.destroyed) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // The redirect is stored so that onPageFinished can later scan it for rejection words.
        fragment.redirectUri = Uri.parse(url);
        // A URL with no host, such as a mailto or data URL, never counts as reaching the server.
        if (fragment.redirectUri != null
                && fragment.redirectUri.getHost() != null
                && isServerHost(fragment.redirectUri.getHost())) {
            fragment.loginComplete = true;
        } else if (!url.equalsIgnoreCase(fragment.resumeUrl)) {
            // authorize state
            fragment.state = 4;
            // This replaces the "login to" text that was set in onViewCreated.
            String authorizeMessage = fragment.getResources().getString(R.string.lorvivel_sdk_authorize) + " " + fragment.deviceName;
            fragment.statusText.setText(authorizeMessage);
            fragment.rightIndicator.setBackgroundColor(fragment.getResources().getColor(android.R.color.white));
        }

        // Every %3D is turned back into "=" and the rewritten URL is loaded instead, so the
        // original navigation is cancelled by returning true.
        if (url.contains("%3D")) {
            String encoded = url.replace("%3D", "=");
            fragment.webView.loadUrl(encoded);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The host is compared without regard to case and either matches exactly or as a subdomain.
     * For example, with server host "sync.host", both "sync.host" and "a.sync.host" match, but
     * "xsync.host" does not, because of the leading dot. An unset or empty server host matches
     * nothing.
     */
    private static boolean isServerHost(String host) {
        String serverHost = ServerConfig.host;
        if (serverHost == null || serverHost.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.US);
        String s = serverHost.toLowerCase(java.util.Locale.US);
        return h.equals(s) || h.endsWith("." + s);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // failed state
        fragment.state = 2;
        Toast.makeText(
                fragment.getActivity(),
                fragment.getString(R.string.lorvivel_sdk_message_error_load_authentication_url),
                Toast.LENGTH_LONG).show();
        // dismissDialog also notifies the listener's onDismiss.
        fragment.dismissDialog();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // authenticated is set before dismissDialog so onDestroy sees it. Command 3 is started only
        // when the redirect is not a rejection; the dialog is closed either way.
        if (fragment.loginComplete) {
            DeviceAuthenticationFragment authFragment = fragment;
            if (authFragment.getActivity() != null) {
                boolean rejected = false;
                // Rejection is a plain substring test on the whole redirect, so a redirect ending
                // in "?error=access_denied" is rejected because it contains "error".
                if (authFragment.redirectUri != null && authFragment.redirectUri.toString() != null) {
                    String redirect = authFragment.redirectUri.toString();
                    if (redirect.contains("denied") || redirect.contains("deny") || redirect.contains("error")
                            || redirect.contains("cancel")) {
                        rejected = true;
                    }
                }
                authFragment.authenticated = !rejected;
                if (!rejected) {
                    Intent intent = new Intent(authFragment.getActivity(), CommandService.class);
                    intent.putExtra("com.lorvivel.android.EXTRA_COMMAND", 3);
                    authFragment.getActivity().startService(intent);
                }
                authFragment.dismissDialog();
                if (authFragment.listener != null) {
                    if (!rejected) {
                        authFragment.listener.onSuccess();
                    }
                }
            }
        } else {
            // failed state
            fragment.state = 2;
            // The random progress ticks stop here. finishProgressTask then steps the bar up to 100
            // and sets the state to complete.
            fragment.handler.removeCallbacks(fragment.fakeProgressTask);
            fragment.finishProgressTask.run();
        }
    }
}
