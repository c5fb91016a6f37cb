/*
 * Shows the mobile terms-of-service document in a WebView on a white FrameLayout built in code,
 * with no XML layout. The document's URI is looked up by key from the app resources.
 */
package com.cynevia.darioandroid.fragments.registration.signup;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cynevia.darioandroid.Dario;

import java.net.URISyntaxException;

public class SignUpTermsOfUseFragment extends BaseSignUpFragment {

  public static final String TAG = "SignUpTermsOfUseFragment";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    WebView webView = new WebView(container.getContext());
    try {
      // If the URI is invalid, the stack trace is printed and an empty WebView is shown.
      webView.loadUrl(Dario.getRes().getFileUri("MobileTermsOfServiceDocument").toString());
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    FrameLayout frameLayout = new FrameLayout(container.getContext());
    frameLayout.setBackgroundColor(Color.WHITE);
    frameLayout.addView(webView);
    return frameLayout;
  }
}
