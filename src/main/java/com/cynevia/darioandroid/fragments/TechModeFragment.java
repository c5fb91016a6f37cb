/*
 * Tech-mode screen offering a send-logs action and, depending on a global setting, an on/off
 * toggle for localization test mode. onCreateView finds the views, reads the two toggle colors,
 * then wires the send action and the toggle. The toggle state lives in mIsTestMode and is
 * persisted under the preference key "localizationTestMode" as 1 or 0. Each change is also pushed
 * to mRes.setTechMode.
 */
package com.cynevia.darioandroid.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.FontTextView;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.logging.DarioLogUtils;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.PreferencesUtils;

public class TechModeFragment extends BaseTabFragment {
    public static final String TAG = ScreenSwitchController.getFragmentTag(TechModeFragment.class);

    private FontTextView mSendMailTitle;
    private FontTextView mSendMailDescription;

    private View mLocalizationLayout;
    private FontTextView mLocalizationTitle;
    private FontTextView mLocalizationOn;
    private FontTextView mLocalizationOff;

    /**
     * Background colors for the selected (active) and unselected (passive) toggle halves, read
     * once in onCreateView.
     */
    private int mActiveColor;
    private int mPassiveColor;

    /**
     * Mirrors the stored preference: true only when it holds 1.
     */
    private boolean mIsTestMode;


    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason) {
        mLocalizationTitle.setText(res.getString("TMLocalizationModeLabel"));
        mLocalizationOff.setText(res.getString("DarioSwitchOffTitle"));
        mLocalizationOn.setText(res.getString("DarioSwitchOnTitle"));

        mSendMailTitle.setText(res.getString("TMSendLogsButtonTitle"));
        mSendMailDescription.setText(res.getString("TMStatusDefaultLabel"));

        if (!isHidden())
            mContainerActivity.mHeader.setTitle(res.getString("DarioMenuItemTitleTechMode"));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.tech_mode_fragment, null);
        mSendMailTitle = (FontTextView) mRootView.findViewById(R.id.send_mail_title);
        mSendMailDescription = (FontTextView) mRootView.findViewById(R.id.send_mail_description);
        mLocalizationLayout = mRootView.findViewById(R.id.localization_layout);
        mLocalizationTitle = (FontTextView) mLocalizationLayout.findViewById(R.id.localization_title);
        mLocalizationOn = (FontTextView) mLocalizationLayout.findViewById(R.id.localization_off);
        mLocalizationOff = (FontTextView) mLocalizationLayout.findViewById(R.id.localization_on);

        // The colors must be read before initLocalizationToggle, which paints the toggle with
        // them.
        mActiveColor = getResources().getColor(R.color.dario_b9);
        mPassiveColor = getResources().getColor(R.color.dario_b14);

        initSendMail();
        initLocalizationToggle();
        return mRootView;
    }

    private void initSendMail() {
        mSendMailDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DarioLogUtils.sendLogs();
            }
        });
    }

    private void initLocalizationToggle() {
        // A setting of 1 shows and wires the toggle, and 2 hides it. Any other value leaves the
        // layout's inflated visibility and attaches no toggle listeners.
        Integer isShowTestMode = Dario.getGlobalSettings().getTechModeSetting().getValue();
        if (isShowTestMode == 1) {
            mLocalizationLayout.setVisibility(View.VISIBLE);
            int result = PreferencesUtils.getSharedPreferencesInt(mContainerActivity, "localizationTestMode");
            // Only a stored 1 means on; 0 or any other value means off.
            mIsTestMode = result == 1 ? true : false;
            mLocalizationOn.setBackgroundColor(mIsTestMode ? mActiveColor : mPassiveColor);
            mLocalizationOff.setBackgroundColor(mIsTestMode ? mPassiveColor : mActiveColor);
            mLocalizationOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    turnLocalizationTestMode(true);
                }
            });
            mLocalizationOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    turnLocalizationTestMode(false);
                }
            });
        } else if (isShowTestMode == 2) {
            mLocalizationLayout.setVisibility(View.GONE);
        }
    }

    private void turnLocalizationTestMode(boolean onIsPressed) {
        // Pressing the half that is already selected does nothing, so the preference and resources
        // are not rewritten.
        if (onIsPressed == mIsTestMode) return;
        // For example, with mIsTestMode false and On pressed, On turns active and Off passive, 1
        // is stored, and setTechMode(true) is called.
        mLocalizationOn.setBackgroundColor(onIsPressed ? mActiveColor : mPassiveColor);
        mLocalizationOff.setBackgroundColor(onIsPressed ? mPassiveColor : mActiveColor);
        mIsTestMode = onIsPressed;
        PreferencesUtils.setSharedPreference(mContainerActivity, "localizationTestMode", onIsPressed ? 1 : 0);
        mRes.setTechMode(mIsTestMode);
    }
}
