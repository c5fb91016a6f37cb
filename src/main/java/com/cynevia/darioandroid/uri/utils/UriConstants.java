package com.cynevia.darioandroid.uri.utils;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;

/**
 * Contains declared URI-schemes for handling type of resources or pages
 * in our application
 */
public final class UriConstants {

    public static final String LOG_TAG = "DARIO_URI";
    /**
     * The scheme is read from app resources when this class is first loaded, so
     * Dario.getInstance() must already be set up by then.
     */
    public static final String URI_SCHEME = Dario.getInstance().getResources().getString(R.string.dario_scheme);
    public static final String AUTH_SEPARATOR = ":";
    public static final String ARGUMENT_KEY_VALUE_SEPARATOR = "=";
    public static final String ARGUMENTS_SEPARATOR = "&";
    
}
