/*
 * Shows three how-to video blocks and a walkthrough button. Each play button starts a video
 * through HowToHelper with the container activity. A "play-video" argument can also start a video,
 * both when the view is built and when the arguments change later. A region updater shows or hides
 * the measure and lancet blocks. It is checked once, registered with the activity's tool-disable
 * controller in onCreateView, and unregistered in onDestroyView. applyLocalization fills the
 * labels and button from string keys.
 */
package com.cynevia.darioandroid.fragments.help.howto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.fragments.base.BaseTabFragment;
import com.cynevia.darioandroid.fragments.header.HeaderControlType;
import com.cynevia.darioandroid.fragments.help.walkthrough.WalkThroughFragment;
import com.cynevia.darioandroid.fragments.navigation.ScreenSwitchController;
import com.cynevia.darioandroid.resource.ApplyLocalizationReason;
import com.cynevia.darioandroid.resource.DarioResources;
import com.cynevia.darioandroid.utils.disabler.ToolStateUpdater;

@Deprecated
public class HowToFragment extends BaseTabFragment {

    public static final String TAG = ScreenSwitchController.getFragmentTag(HowToFragment.class);
    /**
     * Argument key whose value is matched against HowToVideo resource keys, not enum names; for
     * example "DHTHowToMeasureVideoURL" selects HOW_TO_MEASURE.
     */
    private static final String PLAY_VIDEO_KEY = "play-video";

    private View mAppBlockView;
    private View mMeasureBlockView;
    private View mLancetBlockView;

    private TextView mAppLabel;
    private TextView mMeasureLabel;
    private TextView mLancetLabel;
    private TextView mWalkthroughButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        mRootView = inflater.inflate(R.layout.how_to_fragment, null);
        mAppBlockView = mRootView.findViewById(R.id.how_to_app_block);
        mMeasureBlockView = mRootView.findViewById(R.id.how_to_measure_block);
        mLancetBlockView = mRootView.findViewById(R.id.how_to_lancet_block);

        // Each label is looked up inside its own block view rather than across the whole root.
        mAppLabel = (TextView) mAppBlockView.findViewById(R.id.app_text_view);
        mMeasureLabel = (TextView) mMeasureBlockView.findViewById(R.id.measure_text_view);
        mLancetLabel = (TextView) mLancetBlockView.findViewById(R.id.lancet_text_view);
        mWalkthroughButton = (TextView) mRootView.findViewById(R.id.guide_me_walkthrough_button);
        mWalkthroughButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                showWalkthrough();
            }
        });

        mAppBlockView.findViewById(R.id.app_play_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                playVideo(HowToVideo.DARIO);
            }
        });
        mMeasureBlockView.findViewById(R.id.measure_play_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                playVideo(HowToVideo.HOW_TO_MEASURE);
            }
        });

        mLancetBlockView.findViewById(R.id.lancet_play_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                playVideo(HowToVideo.LANCET);
            }
        });

        // Runs after all listeners are set, so a video requested through the arguments starts as
        // soon as the view is created.
        checkArguments(getArguments());
        // The initial region check runs before registration, so the blocks have a visibility even
        // if the controller never calls updateState.
        mToolStateUpdater.checkInitialState();
        mContainerActivity
                .getToolDisableController()
                .addToolStateUpdater(mToolStateUpdater);

        return mRootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the add in onCreateView; without it the controller would keep this updater,
        // and through it the old views, after the view is gone.
        mContainerActivity
                .getToolDisableController()
                .removeToolStateUpdater(mToolStateUpdater);
    }

    @Override
    public void updateStateOnArgumentsChange(Bundle args)
    {
        checkArguments(args);
    }

    /**
     * Null arguments, a missing key or a key matching no HowToVideo do nothing; only a matching
     * key starts playback.
     */
    private void checkArguments(Bundle args)
    {
        if (args != null)
        {
            HowToVideo videoInfo = HowToVideo.getVideoInfo(args.getString(PLAY_VIDEO_KEY));
            if (videoInfo != null)
            {
                playVideo(videoInfo);
            }
        }
    }

    /**
     * updateState shows the measure and lancet blocks when the user region is "IT". It hides them
     * when only the last launch's system region was "IT", and leaves them alone otherwise.
     * checkInitialState hides them only when the stored user region is "IT".
     */
    private final ToolStateUpdater mToolStateUpdater = new ToolStateUpdater()
    {
        @Override
        public void updateState(DarioResources res, String userRegion, String systemRegionDuringLastLaunch)
        {
            if ("IT".equals(userRegion)) {
                setVideoVisibility(true);
            } else if ("IT".equals(systemRegionDuringLastLaunch)) {
                setVideoVisibility(false);
            }
        }

        @Override
        public void checkInitialState()
        {
            String userRegion = Dario.getInstance().getPreferences().getUserRegion();
            setVideoVisibility(!"IT".equals(userRegion));
        }
    };

    private void showWalkthrough()
    {
        // Switches the menu to the walkthrough screen, identified by its fragment tag.
        mContainerActivity.switchMenuFragment(WalkThroughFragment.TAG, false);
    }

    private void playVideo(HowToVideo howToVideo)
    {
        HowToHelper.playVideo(mContainerActivity, howToVideo);
    }

    @Override
    protected void updateFragmentState()
    {
        // The header shows only the left slide control; the title is set separately in
        // applyLocalization.
        mContainerActivity.mHeader.showControl(HeaderControlType.LEFT_SLIDE_CONTROL, null, null, null);
    }

    @Override
    public void applyLocalization(DarioResources res, ApplyLocalizationReason reason)
    {
        // The title is a fixed string, unlike the other texts, which come from the localized
        // resources.
        mContainerActivity.mHeader.setTitle("HOW TO (DEPRECATED)");
        mAppLabel.setText(res.getString("DHTDarioAppLabel"));
        mMeasureLabel.setText(res.getString("DHTHowToMeasureLabel"));
        mLancetLabel.setText(res.getString("DHTHowToReplaceLancet"));
        mWalkthroughButton.setText(res.getString("WalkthroughButtonText"));
    }

    /**
     * The null checks cover updater calls that arrive before onCreateView has found the blocks;
     * the app block is never hidden here.
     */
    private void setVideoVisibility(boolean visible)
    {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (mMeasureBlockView != null)
        {
            mMeasureBlockView.setVisibility(visibility);
        }

        if (mLancetBlockView != null)
        {
            mLancetBlockView.setVisibility(visibility);
        }
    }


}
