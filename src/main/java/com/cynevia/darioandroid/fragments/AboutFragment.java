/*
 * Shows the About screen: the app version and build, localized titles, an HTML info text with
 * clickable links, and a section describing the connected glucometer. onCreateView looks up the
 * views, fills the version labels, and registers an observer for glucometer notifications that
 * refreshes the device section. The fragment is that observer's owner, so onDestroyView can remove
 * it by owner. Localized strings arrive later through applyLocalization, which writes into the
 * views found in findViews. Those views must therefore exist before it runs.
 */
package com.cynevia.darioandroid.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.glucometer.DriverDevice;
import com.cynevia.darioandroid.notifications.DarioNotification;
import com.cynevia.darioandroid.notifications.DarioNotificationObserver;
import com.cynevia.darioandroid.notifications.glucometer.DarioGMNotification;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.ClientAppInfoHelper;

public class AboutFragment extends BaseTabFragment {
    public static final String TAG = ScreenSwitchController.getFragmentTag(AboutFragment.class);

    private TextView mVersionTitle;
    private TextView mBuildTitle;
    private TextView mVersionLabel;
    private TextView mBuildLabel;
    private LinearLayout mGmSection;
    private TextView mGmSerialTitle;
    private TextView mGmSerialValue;
    private TextView mGmModelTitle;
    private TextView mGmModelValue;
    private TextView mGmVersionTitle;
    private TextView mGmVersionValue;

    /**
     * Holds the registered glucometer observer. Removal goes by owner in onDestroyView, not
     * through this reference.
     */
    DarioNotificationObserver gmObs;

    private TextView mInfoTextView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.about_fragment_layout3version, null);

        // Views must be looked up before the label and device-section calls below, because both
        // write into them.
        findViews();
        initVersionBuildLabels();

        // The observer is registered with this fragment as owner. Each DarioGMNotification
        // re-reads the current device rather than using data from the notification.
        gmObs = Dario.getNotificationManager().registerObserver(new DarioNotificationObserver(this,
                DarioGMNotification.class) {
            @Override
            public void onNotify(DarioNotification notification) {
                updateGMSection();
            }
        });
        // Fills the section once right away, since the observer only fires when a later
        // notification arrives.
        updateGMSection();

        return mRootView;
    }

    /**
     * With a connected device the section is shown and filled; otherwise it is set to GONE, so it
     * takes no layout space.
     */
    private void updateGMSection() {
        DriverDevice dev = Dario.getCurrentConnectedDevice();
        if (dev != null) {
            mGmSection.setVisibility(View.VISIBLE);
            // %02d pads to at least two digits: a serial of 7 shows as "07", and 123 stays "123".
            mGmSerialValue.setText(String.format("%02d", dev.getSerial()));
            mGmModelValue.setText(String.format("%02d", dev.getModel()));
            mGmVersionValue.setText(String.valueOf(dev.getVersion()));
        } else {
            mGmSection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes every observer owned by this fragment, including gmObs, before the superclass
        // tears the view down.
        Dario.getNotificationManager().removeAllObserversForOwner(this);
        gmObs = null;
        super.onDestroyView();
    }

    private void initVersionBuildLabels() {
        ClientAppInfoHelper.AppVersionInfo versionInfo = ClientAppInfoHelper.getAppVersionInfo(mContainerActivity);
        // When no version info is available, both labels show the literal "unknown", which is not
        // taken from the localized resources.
        if (versionInfo != null) {
            mVersionLabel.setText(versionInfo.version);
            mBuildLabel.setText(versionInfo.build);
        } else {
            mVersionLabel.setText("unknown");
            mBuildLabel.setText("unknown");
        }
    }

    private void findViews() {
        mVersionLabel = (TextView) mRootView.findViewById(R.id.ftvVersion);
        mBuildLabel = (TextView) mRootView.findViewById(R.id.ftvBuild);
        mGmSection = (LinearLayout) mRootView.findViewById(R.id.gm_serial_section);
        mGmSerialTitle = (TextView) mRootView.findViewById(R.id.gm_serial_title);
        mGmSerialValue = (TextView) mRootView.findViewById(R.id.gm_serial_value);

        mGmModelTitle = (TextView) mRootView.findViewById(R.id.gm_model_title);
        mGmModelValue = (TextView) mRootView.findViewById(R.id.gm_model_value);

        mGmVersionTitle = (TextView) mRootView.findViewById(R.id.gm_version_title);
        mGmVersionValue = (TextView) mRootView.findViewById(R.id.gm_version_value);

        mVersionTitle = (TextView) mRootView.findViewById(R.id.ftvVersionTitle);
        mBuildTitle = (TextView) mRootView.findViewById(R.id.ftvBuildTitle);

        mInfoTextView = (TextView) mRootView.findViewById(R.id.about_info);
        // Lets links inside the HTML set in applyLocalization respond to taps.
        mInfoTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        mVersionTitle.setText(res.getString("AVCVersion"));
        mBuildTitle.setText(res.getString("AVCBuild"));
        // The header title is set only while visible, so a hidden fragment does not overwrite the
        // title of the screen being shown.
        if (!isHidden())
            mContainerActivity.mHeader.setTitle(res
                    .getString("DarioMenuItemTitleAbout"));
        mGmSerialTitle.setText(res
                .getString("AVCGMSerial"));

        mGmModelTitle.setText(res
                .getString("AVCGMModel"));

        mGmVersionTitle.setText(res
                .getString("AVCGMVersion"));

        // Html.fromHtml turns the markup in the localized string into styled text, which the
        // movement method set in findViews makes clickable.
        mInfoTextView.setText(Html.fromHtml(res.getString("AboutInfoMessage")));
    }

    @Override
    protected void updateFragmentState() {
        // Shows the left slide control with no extra listeners.
        mContainerActivity.mHeader.showControl(
                HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);

    }
}
