/*
 * Support screen showing a device-connection state, a support message and the contact-us view. A
 * glucometer notification observer lives from onCreate to onDestroy. It maps connection
 * notifications to a SupportProgressState kept in mState, which outlives the view and is pushed to
 * the state view whenever one exists. The contact-us view is wired to a phone call, a support
 * email and a USA contacts popup. A region updater, registered per view, shows or hides the
 * contact content for "US". applyLocalization chooses the support message and localizes the
 * contact view.
 */
package com.cynevia.darioandroid.fragments.help.support;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.BasePermissionsActivity;
import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDeviceInfo;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationDisconnected;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotificationJckConnected;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.disabler.ToolStateUpdater;

public class SupportFragment extends BaseTabFragment {

    public static final int MEASUREMENT_SCREEN_SWITCH_DELAY = 1500;
    public static final String TAG = ScreenSwitchController.getFragmentTag(SupportFragment.class);

    private SupportMeasurementStateView mStateView;
    /**
     * Kept on the fragment so that a state reached while no view exists is applied when
     * onCreateView builds a new state view.
     */
    private SupportMeasurementStateView.SupportProgressState mState = SupportMeasurementStateView.SupportProgressState.DEFAULT;

    private TextView mSupportMessageTextView;
    private SupportContactUsView mContactUsScreen;

    private DarioNotificationObserver mGlucometerObserver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The observer has this fragment as its owner and receives DarioGMNotification
        // notifications; it lives longer than the view.
        mGlucometerObserver = new DarioNotificationObserver(this, DarioGMNotification.class)
        {
            @Override
            public void onNotify(DarioNotification notification)
            {
                handleGlucometerNotification(notification);
            }
        };
        Dario.getNotificationManager().registerObserver(mGlucometerObserver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes every observer owned by this fragment, the glucometer one included, before the
        // field is cleared.
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        mGlucometerObserver = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tab_fragemnt_help_support, null);
        mSupportMessageTextView = (TextView) mRootView.findViewById(R.id.support_message);
        mStateView = (SupportMeasurementStateView) mRootView.findViewById(R.id.support_measurement_state_view);
        mContactUsScreen = (SupportContactUsView) mRootView.findViewById(R.id.support_contact_us_screen);
        // Restores the last known connection state onto the newly created state view.
        mStateView.setState(mState);

        initContactUsListeners();

        // Added here and removed in onDestroyView, so the updater is registered only while
        // mContactUsScreen belongs to a live view.
        mContainerActivity
                .getToolDisableController()
                .addToolStateUpdater(mToolStateUpdater);

        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mContainerActivity
                .getToolDisableController()
                .removeToolStateUpdater(mToolStateUpdater);
    }

    private void initContactUsListeners()
    {
        // The phone text shown in the row is dialed through DarioUtils.
        mContactUsScreen.setPhoneClickListener(phone -> DarioUtils.startCall(this.mContainerActivity, phone));
        // sendSupportEmail receives only the activity, cast to BasePermissionsActivity, rather
        // than the row's email text.
        mContactUsScreen.setEmailClickListener(email -> DarioUtils.sendSupportEmail((BasePermissionsActivity) this.getActivity()));
        // SupportContactUsView uses this only in the USA region, where the label opens the
        // contacts popup instead of toggling content.
        mContactUsScreen.setContactUsUsaClickListener(v -> mContainerActivity.getPopupsController().showDarioContactsPopup(SupportFragment.this.mContainerActivity));
    }

    @Override
    protected void updateFragmentState()
    {
        // The header shows the left slide control and a localized title from mRes.
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null)
                .setTitle(mRes.getString("DarioMenuItemTitleSupport"));
    }

    private final ToolStateUpdater mToolStateUpdater = new ToolStateUpdater()
    {
        @Override
        public void updateState(DarioResources res, String userRegion, String systemRegionDuringLastLaunch)
        {
            // User region "US" shows the contact content. Otherwise, if the last launch's system
            // region was "US", the content is hidden; any other combination leaves it as is. The
            // null checks cover calls made before a view exists.
            if ("US".equals(userRegion))
            {
                if (mContactUsScreen != null)
                {
                    mContactUsScreen.show();
                }
            }
            else if ("US".equals(systemRegionDuringLastLaunch))
            {
                if (mContactUsScreen != null)
                {
                    mContactUsScreen.hide();
                }
            }
        }
    };

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason)
    {
        updateSupportMessage(res);
        DarioUtils.applyContactUsLocalization(mContactUsScreen, res);
    }

    private void updateSupportMessage(DarioResources darioResources)
    {
        // True when DarioUtils finds this device model supported; in that case a plain explanation
        // without links is shown.
        boolean shouldHideLink = DarioUtils.isCurrentDeviceModelSupported(darioResources);
        if (shouldHideLink)
        {
            // Clearing the movement method stops the plain text from handling link taps set up by
            // the unsupported branch.
            mSupportMessageTextView.setMovementMethod(null);
            mSupportMessageTextView.setText(darioResources.getString("DSTobBoxExplanation"));
        }
        else
        {
            // LinkMovementMethod makes the links in the HTML string tappable.
            mSupportMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mSupportMessageTextView.setText(Html.fromHtml(darioResources.getString("DSTobBoxExplanationAndroidNoSupport")));
        }
    }

    private void handleGlucometerNotification(DarioNotification notification)
    {
        if (notification == null)
        {
            return;
        }

        // JCK connected maps to CONNECTING, disconnected back to DEFAULT and device info to
        // CONNECTED; other glucometer notifications leave the state unchanged.
        if (notification instanceof DarioGMNotificationJckConnected)
        {
            setState(SupportMeasurementStateView.SupportProgressState.CONNECTING);
        }
        else if (notification instanceof DarioGMNotificationDisconnected)
        {
            setState(SupportMeasurementStateView.SupportProgressState.DEFAULT);
        }
        else if (notification instanceof DarioGMNotificationDeviceInfo)
        {
            setState(SupportMeasurementStateView.SupportProgressState.CONNECTED);
        }
    }

    /**
     * The state is always stored, and the view is updated only when it exists, so notifications
     * that arrive without a view are not lost.
     */
    public void setState(SupportMeasurementStateView.SupportProgressState supportProgressState)
    {
        mState = supportProgressState;
        if (mStateView != null)
        {
            mStateView.setState(mState);
        }
    }
}
