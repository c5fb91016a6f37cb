/*
 * Converts a string or android.net.Uri into a DarioUri: the scheme must match
 * UriConstants.URI_SCHEME, the first path segment selects a UriResourceRoot, an optional second
 * segment is passed to it as the action key, user info becomes a UriAuthInfo and the query a
 * parameter map. The string overload null-checks and delegates to the Uri overload. Each
 * parseForced overload logs the failure message and returns null instead of throwing.
 */
package com.cynevia.darioandroid.uri.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.UriAuthInfo;
import com.cynevia.darioandroid.uri.components.UriResourceRoot;
import com.cynevia.darioandroid.uri.components.interfaces.UriExecutable;
import com.cynevia.darioandroid.uri.components.interfaces.UriRootExecutable;
import com.cynevia.darioandroid.utils.DarioUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UriParser {

    public static DarioUri parse(String uriString) throws UriParseException {
        if (uriString == null) {
            throw new UriParseException("Uri string must not be null");
        }
        return parse(Uri.parse(uriString));
    }

    public static DarioUri parse(Uri uri) throws UriParseException {

        Log.d(UriConstants.LOG_TAG, "parse uri <" + uri + ">");
        if (uri == null) {
            throw new UriParseException("Uri must not be null");
        }

        // The Uri is re-parsed from its trimmed text so surrounding whitespace cannot spoil the
        // scheme or path; the scheme comparison below is case-sensitive.
        String uriString = uri.toString().trim();
        Uri parsedUri = Uri.parse(uriString);
        if (!UriConstants.URI_SCHEME.equals(parsedUri.getScheme())) {
            throw new UriParseException("Dario uri must start with the uri scheme: " + UriConstants.URI_SCHEME);
        }
        String userInfo = parsedUri.getUserInfo();

        Log.d(UriConstants.LOG_TAG, "UserInfo = " + userInfo);
        // Without user info, <scheme>://a-b/c would read a-b as the host and give only [c] as path
        // segments; rewriting the first "://" to ":/" yields <scheme>:/a-b/c with segments [a-b,
        // c]. A third slash already starts the path, so that form is left as is.
        if (TextUtils.isEmpty(userInfo)) {
            String urlWithoutSchemePart = UriConstants.URI_SCHEME + "://";
            if (uriString.startsWith(urlWithoutSchemePart) && uriString.length() > urlWithoutSchemePart.length()) {
                char c = uriString.charAt(urlWithoutSchemePart.length());
                if (c != '/') {
                    String updatedString = uriString.replaceFirst("://", ":/");
                    Log.d(UriConstants.LOG_TAG, "replaced: <"  + parsedUri + "> with <" + updatedString + ">");
                    parsedUri = Uri.parse(updatedString);
                    Log.d(UriConstants.LOG_TAG, "updated uri" + parsedUri);
                }
            }
        }

        List<String> pathParts = parsedUri.getPathSegments();

        if (pathParts == null || pathParts.isEmpty()) {
            Log.d(UriConstants.LOG_TAG, "Dario uri must contain a resource path part");
            throw new UriParseException("Dario uri must contain a resource path part");
        }

        String rootUriPart = pathParts.get(0);
        UriRootExecutable rootExecutable;
        try {
            // The segment is normalized by UriUtils.formatKeyString, so a-b looks up the enum
            // constant A_B; valueOf's IllegalArgumentException for an unknown name becomes a
            // UriParseException.
            rootExecutable = UriResourceRoot.valueOf(UriUtils.formatKeyString(rootUriPart));
        } catch (IllegalArgumentException e) {
            Log.d(UriConstants.LOG_TAG, "There is no defined scenario for <" + rootUriPart + "> root key");
            throw new UriParseException("There is no defined scenario for <" + rootUriPart + "> root key");
        }

        // actionKey stays null when the path has only the root segment, and segments after the
        // second are ignored.
        String actionKey = null;
        if (pathParts.size() > 1) {
            actionKey = pathParts.get(1);
        }
        UriExecutable uriExecutable = rootExecutable.getUriExecutable(actionKey);

        Map<String, Object> params = parseUriParams(parsedUri.getQuery());

        return DarioUri.createInstance(
                parseAuthInfo(userInfo),
                uriExecutable,
                params
        );
    }

        /**
         * Splits on the separator: "u:p" gives (u, p); "u" or "u:" gives (u, null), because split
         * drops trailing empty strings; in "u:p:x" the x is ignored. Null input yields no auth
         * info.
         */
        private static UriAuthInfo parseAuthInfo(String userInfo) {
            if (userInfo == null) {
                return null;
            }

            String[] authParts = userInfo.split(UriConstants.AUTH_SEPARATOR);
            UriAuthInfo authInfo = new UriAuthInfo(
                    authParts[0],
                    authParts.length > 1 ?
                            authParts[1] : null
            );
            return authInfo;
        }

        /**
         * Splits the query, which Uri.getQuery returns already decoded, on & and keeps only pairs
         * with a non-empty key and value, cutting at the first =: a=1&b=&=2&c&d=x=y gives {a=1,
         * d=x=y}. A repeated key keeps its first position but takes the last value, and no usable
         * pair yields null rather than an empty map.
         */
        private static Map<String, Object> parseUriParams(String query) {
            if (query == null) {
                return null;
            }

            String[] keyValuePairs = query.split(UriConstants.ARGUMENTS_SEPARATOR);
            Map<String, Object> params = new LinkedHashMap<>();
            for (String keyValuePair : keyValuePairs) {
                int separatorPos = keyValuePair.indexOf(UriConstants.ARGUMENT_KEY_VALUE_SEPARATOR);
                if (separatorPos > 0 && separatorPos + 1 < keyValuePair.length()) {
                    String key = keyValuePair.substring(0, separatorPos);
                    String value = keyValuePair.substring(separatorPos + 1);
                    params.put(key, value);
            }
        }

        return params.isEmpty() ? null : params;
    }

    public static DarioUri parseForced(String uriString){
        try {
            return parse(uriString);
        } catch (UriParseException e) {
            DarioUtils.logE(e.getMessage());
            return null;
        }
    }

    public static DarioUri parseForced(Uri uri){
        try {
            return parse(uri);
        } catch (UriParseException e) {
            DarioUtils.logE(e.getMessage());
        }
        return null;
    }
}
