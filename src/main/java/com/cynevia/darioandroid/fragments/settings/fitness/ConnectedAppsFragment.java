/*
 * Settings screen that shows a RunKeeper sync row, a five-choice sync interval spinner and a help
 * button. onCreateView inflates the layout and binds the views. It then shows or hides the
 * RunKeeper row depending on whether FitnessAppSyncHelper reports the app available, and attaches
 * the switch listener only when the row is shown. Turning the switch on opens
 * ExerciseServiceAuthorizationFragment, and turning it off clears the stored token and stops sync.
 * The interval is stored as a spinner index through FitnessAppSyncHelper.
 * ConnectedAppsTransitFragment hosts this screen and calls restoreDefaultState when its view is
 * destroyed.
 */
package com.cynevia.darioandroid.fragments.settings.fitness;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.custom.simpleRows3.SyncWithOtherAppsRow;
import com.cynevia.darioandroid.custom.spinner.DarioSpinner;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.logbook.tools.OnItemSelectListener;
import com.cynevia.darioandroid.fragments.settings.fitness.sync.FitnessAppSyncHelper;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.DisplayUtils;

import java.util.ArrayList;

public class ConnectedAppsFragment extends BaseTabFragment {

    private TextView mTopInfo;
    private TextView mProximity;

    private SyncWithOtherAppsRow mRunKeeper;
    private View mRunKeeperItem;
    private DarioSpinner mPeriodSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.syncing_with_other_apps_layout, null);
        // Views must be bound first, because enableAppItems reads mRunKeeperItem and may attach a
        // listener to mRunKeeper.
        initViews();
        enableAppItems();
        return mRootView;
    }

    @Override
    protected FragmentManager initializeFragmentManager() {
        // Uses the parent fragment's child manager, so this fragment must be nested inside another
        // fragment; a null getParentFragment() would throw here.
        return getParentFragment().getChildFragmentManager();
    }

    private void initViews() {
        mTopInfo = (TextView) mRootView.findViewById(R.id.top_text);
        mProximity = (TextView) mRootView.findViewById(R.id.assocciated_proximity);

        mRunKeeperItem = mRootView.findViewById(R.id.run_keeper_item);
        // The row is looked up inside the item container, and it is the container whose visibility
        // setRunKeeperAppEnabled toggles.
        mRunKeeper = (SyncWithOtherAppsRow) mRunKeeperItem.findViewById(R.id.run_keeper);

        initSpinner();
        initInfoButton();
    }

    private void enableAppItems() {
        setRunKeeperAppEnabled(FitnessAppSyncHelper.isRunKeeperAppAvailable());
    }

    private void initRunKeeperApp() {
        mRunKeeper.setOnSwitchListener(new SyncWithOtherAppsRow.SyncSwitchListener() {
            @Override
            public void onSwitch(boolean isOn) {
                // Switching on stores nothing here; the token is saved by the authorization screen
                // only after its exchange succeeds.
                if (isOn) {
                    mContainerActivity.getScreenSwitchController().switchChildFragment(ExerciseServiceAuthorizationFragment.class, null, mFm);
                } else {
                    // Passing null clears the stored access token before sync is stopped.
                    FitnessAppSyncHelper.setRunKeeperAccessToken(null, mContainerActivity);
                    FitnessAppSyncHelper.stopRunKeeperSync();
                }
            }
        });
    }

    private void initSpinner() {
        mPeriodSpinner = (DarioSpinner) mRootView.findViewById(R.id.proximity_spinner);
        // The list position is the value that gets stored: position 0 is the SWFCProximity15min
        // entry and 4 is the SWFCProximity120min entry. Reordering these lines changes what
        // already-stored indexes mean.
        mPeriodSpinner.setItems(new ArrayList<String>(5) {{
            add(getStringByKey("SWFCProximity15min"));
            add(getStringByKey("SWFCProximity30min"));
            add(getStringByKey("SWFCProximity45min"));
            add(getStringByKey("SWFCProximity60min"));
            add(getStringByKey("SWFCProximity120min"));
        }}, FitnessAppSyncHelper.getSyncTimeIntervalIndex(), new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Each selection is persisted at once, with no confirm step.
                FitnessAppSyncHelper.setSyncTimeIntervalIndex(position);
            }
        });
    }

    private void initInfoButton() {
        mRootView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainerActivity.getPopupsController().showTopAlignedPopup(getStringByKey("IPExerciseProfileHelpTitle"), getStringByKey("IPExerciseProfileHelpMessage"), getStringByKey("QDECloseTitle"));
            }
        });
    }

    @Override
    protected void updateFragmentState() {
        // Title paddings are switched off here and switched back on in restoreDefaultState, so
        // these two calls stay paired.
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null).setTitle(getStringByKey("DarioMenuItemTitleActivityProfile"));
        mContainerActivity.mHeader.ignoreTitlePaddings();
    }

    @Override
    public void applyLocalization(DarioResources resources, ApplyLocalizationReason reason) {
        mTopInfo.setText(resources.getString("SWFCTitleString"));

        mProximity.setText(resources.getString("SWFCProximityLabel"));
        DisplayUtils.setWidthForMaxTextLength(mProximity, 17, 300);

        // The switch's state is read from isRunKeeperSyncTurnedOn on every localization pass.
        mRunKeeper.setData(R.drawable.runkeeper, mRes.getString("SWFCRunKeeperLabel"), mRes.getString("SWFCRunKeeperDescription"), FitnessAppSyncHelper.isRunKeeperSyncTurnedOn(mContainerActivity));
    }

    public void setRunKeeperAppEnabled(boolean isEnabled) {
        // A disabled app's item is set to GONE, which removes it from layout, and no switch
        // listener is attached to it.
        setItemEnabled(mRunKeeperItem, isEnabled);
        if (isEnabled) {
            initRunKeeperApp();
        }
    }

    private void setItemEnabled(View item, boolean isEnabled) {
        item.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected Class<?> getMainFragmentClass() {
        return ConnectedAppsTransitFragment.class;
    }

    /**
     * Called from ConnectedAppsTransitFragment.onDestroyView. It undoes the header padding change
     * made in updateFragmentState and closes any open spinner drop-down.
     */
    public void restoreDefaultState() {
        mContainerActivity.mHeader.restoreTitlePaddings();
        mPeriodSpinner.hideDropDown();
    }

}
