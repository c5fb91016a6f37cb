package com.cynevia.darioandroid.uri;

import android.util.Log;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.uri.utils.UriParseException;
import com.cynevia.darioandroid.uri.utils.UriParser;
import com.cynevia.darioandroid.utils.DarioUtils;

/**
 * UriManager class is for scheme for intents delegation
 */
public class UriManager
{
    /**
     * At most one deferred uri is held. Setting a new one replaces the previous one.
     */
    private DarioUri mPendingUri;

    public UriManager()
    {
        testDemAll();
    }

    /**
     * Public method to perform dario url. @DarioUri contains all info necessary for performing action.
     *
     * @param darioUri generated dario url. dario uri contains all information to perform action.
     */
    public void performAction(final DarioUri darioUri)
    {
        Log.d("DARIO_URI", "perform action: " + darioUri.toString());

        final TabDarioActivity mainActivity = Dario.getInstance().getMainActivityIfAvailable();
        // If there is no main activity or no logged-in user, the uri is stored and runs later
        // through performPendingUriActionIfAvailable.
        if (mainActivity == null || !DarioUtils.isUserLoggedIn()) // if user is not logged in - set pending uri
        {
            Log.d("DARIO_URI", "perform action after login");
            setPendingUri(darioUri);
            return;
        }

        // null behaves as valid user
        UriAuthInfo authInfo = darioUri.getAuthInfo();
        // Null auth info counts as the current user. A different login first asks the user, and
        // only the confirm callback stores the uri and logs out.
        if (authInfo != null && !isCurrentLoggedUser(authInfo))
        {
            mainActivity.getPopupsController().showAlertPopup("Hey you", "Wanna logout to perform action? :" + darioUri.toString(), new Runnable()
            {
                @Override
                public void run()
                {
                    // The uri is stored before logout so it survives the account switch and runs
                    // after the next login.
                    setPendingUri(darioUri); // set current action as pending uri -> logout -> login -> action
                    mainActivity.executeLogout(null, true);
                }
            }, null);
        }
        else
        {
            Log.d("DARIO_URI", "perform action instant");

            darioUri.performAction();
        }
    }

    //######## EXTERNAL INTENTS HANDLING ######################## //

    /**
     * Public method to handle external dario uri
     */
    public void handleExternalDarioUri(DarioUri darioUri)
    {
        // try to execute action
        if (!darioUri.isExecuteIgnoringConditions() || (darioUri.getAuthInfo() != null && !isCurrentLoggedUser(darioUri.getAuthInfo())))
        {
            // cannot execute action - conditions are not ignored or auth info does not match current account in app
            // saving as a pending uri
            setPendingUri(darioUri);
        }
        else
        {
            // perform action if executeIgnoringConditions == true and
            // auth info is absent or equal to current user
            darioUri.performAction();
        }
    }

    /**
     * Static method to check if given auth info matches with currently logged user
     */
    private static boolean isCurrentLoggedUser(UriAuthInfo authInfo)
    {
        final String currentUserEmail = Dario.getInstance().getUserEmail();
        // A null current email never matches. Otherwise the login must equal the email, ignoring
        // case.
        return currentUserEmail != null && currentUserEmail.equalsIgnoreCase(authInfo.getLogin());
    }

    //############# PENDING URI METHODS ############################## //

    /**
     * Method checks if @mPendingUri is set
     *
     * @return true if @mPendingUri is set otherwise false
     */
    public boolean isPendingUriAvailable()
    {
        return mPendingUri != null;
    }

    /**
     * Perform pending uri action if @mPendingUri is set
     */
    public void performPendingUriActionIfAvailable()
    {
        if (isPendingUriAvailable())
        {
            Log.d("DARIO_URI", "performPendingUriActionIfAvailable");
            // Cleared first, so performAction can keep the uri pending again when it can't run yet.
            DarioUri pendingUri = mPendingUri;
            setPendingUri(null);
            performAction(pendingUri);
        }
    }

    /**
     * Method that returns auth info from @mPendingUri
     */
    public UriAuthInfo getPendingAuthInfo()
    {
        // Requires a pending uri. Check isPendingUriAvailable first.
        return mPendingUri.getAuthInfo();
    }

    /**
     * Clears pending uri action
     */
    public void clearPendingDarioUriAction()
    {
        Log.d("DARIO_URI", "clearPendingDarioUriAction");
        setPendingUri(null);
    }


    /**
     * Passing null clears the pending uri.
     */
    public void setPendingUri(DarioUri darioUri)
    {
        mPendingUri = darioUri;
    }

    //########### TEST ####### //

    private void test(String s)
    {
        DarioUtils.log("test: " + s);

        DarioUri darioUri;

        // A parse failure logs the message and returns. A parsed uri goes through the shared
        // manager's performAction with the same login checks.
        try
        {
            darioUri = UriParser.parse(s);
        }
        catch (UriParseException pe)
        {
            DarioUtils.log(pe.getMessage());
            return;
        }

        DarioUtils.log(darioUri.toString());
        Dario.getUriManager().performAction(darioUri);
    }

    private void testDemAll()
    {
    }
}
