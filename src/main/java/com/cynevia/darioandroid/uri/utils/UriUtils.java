/*
 * Helpers for app links: formatKeyString normalizes path keys for enum lookup, openUri routes a
 * link either to the in-app URI manager or to the browser, convertParamsIntoBundle turns parsed
 * query parameters into a Bundle, and isUrlValid defers to URLUtil.
 */
package com.cynevia.darioandroid.uri.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.externallink.ExternalLinkUtils;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.utils.HockeyLogUtils;

import java.util.Map;

public final class UriUtils {

    /**
     * Example: "a-b-c" becomes "A_B_C".
     */
    public static String formatKeyString(String longNotationKey) {
        return longNotationKey.replaceAll("-", "_").toUpperCase();
    }


    //<editor-fold desc="INTERNAL LINKS">

    /**
     * open external or internal link
     * @param mainActivity activity that must open Url
     * @param url Uri for open
     */
    public static void openUri(Context mainActivity, String url) {

        Uri uri = Uri.parse(url);

        if (uri != null) {
            try {

                // A link without a scheme is dropped silently. The scheme test below ignores case,
                // a link that then fails UriParser is only logged, and any exception from routing
                // is logged through HockeyLogUtils.
                if (uri.getScheme() == null) {
                    return;
                }
                if (uri.getScheme().equalsIgnoreCase(UriConstants.URI_SCHEME)) {

                    DarioUri darioUri = UriParser.parseForced(uri);
                    if (darioUri != null) {
                        Dario.getUriManager().performAction(darioUri);
                    }

                } else {
                    ExternalLinkUtils.openLinkInBrowser(mainActivity,url);
                }
            } catch (Exception e) {
                HockeyLogUtils.crachApplicationInDebugAndlogExceptionToHockeyInProduction(e,"url parsing issue from uri "+uri.toString());
            }
        }
    }

    public static Bundle convertParamsIntoBundle(Map<String,Object> params){
        if (params == null){
            return null;
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String,Object> entry : params.entrySet()){
            // Each value is cast to String, which holds for maps built by UriParser; any other
            // value type throws ClassCastException.
            bundle.putString(entry.getKey(), (String) entry.getValue());
        }

        return bundle;
    }
    //</editor-fold>

    public static boolean isUrlValid(String url) {
        return URLUtil.isValidUrl(url);
    }
}
