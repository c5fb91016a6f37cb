package com.cynevia.darioandroid.uri;

/**
 * UriAuthInfo class contains auth info necessary for dario uri
 */

public class UriAuthInfo
{
    // authorized user login
    private String mLogin;

    // auth token
    private String mAuthToken;

    /**
     * Both values are stored as given and may be null. UriManager compares the login with the
     * current user's email, ignoring case.
     */
    public UriAuthInfo(String login, String authToken)
    {
        mLogin = login;
        mAuthToken = authToken;
    }

    public String getLogin()
    {
        return mLogin;
    }

    public String getAuthToken()
    {
        return mAuthToken;
    }

    @Override
    public String toString()
    {
        return "UriAuthInfo{" +
                "mLogin='" + mLogin + '\'' +
                ", mAuthToken=" + (mAuthToken == null ? "null" : "'***'") +
                '}';
    }
}
