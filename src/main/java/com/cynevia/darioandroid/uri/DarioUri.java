package com.cynevia.darioandroid.uri;

import android.util.Log;

import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.uri.components.interfaces.UriExecutable;

import java.util.Map;

/**
 * DarioUri class contains all information to perform dario delegation.
 */
public class DarioUri
{
    //optional auth info field. can be null
    private UriAuthInfo mAuthInfo;

    private UriExecutable mUriExecutable;

    // arguments map for uri executable
    private Map<String, Object> mParams;

    /**
     * Only uriExecutable is required. A null executable is rejected here, while authInfo and
     * methodParams may stay null.
     */
    public static DarioUri createInstance(UriAuthInfo uriAuthInfo, UriExecutable uriExecutable, Map<String, Object> methodParams)
    {
        if (uriExecutable == null)
        {
            throw new IllegalArgumentException("uri executable must not be null");
        }

        return new DarioUri(uriAuthInfo, uriExecutable, methodParams);
    }

    /**
     * Private constructor to force build dario uri only with static method {@link DarioUri#createInstance(UriAuthInfo, UriExecutable, Map)}
     *
     * @param authInfo         uri auth info
     * @param uriExecutable    uri action
     * @param methodParams optional map of method parameters
     */
    private DarioUri(UriAuthInfo authInfo, UriExecutable uriExecutable, Map<String, Object> methodParams)
    {
        this.mAuthInfo = authInfo;
        this.mUriExecutable = uriExecutable;
        this.mParams = methodParams;

        Log.d("DARIO_URI", "DarioUri: \n" + toString());
    }

    /**
     * Main method of this class - performs the uri executable's action with the params
     */
    void performAction()
    {
        Log.d("DARIO_URI", "PERFORM ACTION:  " + mUriExecutable.toString() + "; " + (mParams == null ? "null " : mParams.toString()));
        mUriExecutable.performAction(mParams);
    }

    public UriAuthInfo getAuthInfo()
    {
        return mAuthInfo;
    }

    @Override
    public String toString()
    {
        return DarioLogUtils.showFieldsInfo(this);
    }

    /**
     * UriManager reads this to decide whether an external uri may run at once or must wait as
     * pending.
     */
    public boolean isExecuteIgnoringConditions()
    {
        return mUriExecutable.isExecuteIgnoringConditions();
    }
}
