/*
 * Lists the GuideMe actions. By default, performAction plays the video whose URL is the localized
 * string under getUriKey(). ABOUT_DARIO, TAKING_MEASUREMENT and REPLACE_LANCET use that default
 * with their own keys. WALKTHROUGH switches to the walkthrough fragment instead, and UNBOXING and
 * METER_ASSEMBLY play fixed URLs through their own performAction.
 */
package com.cynevia.darioandroid.fragments.help.guideme.model;

import com.cynevia.darioandroid.TabDarioActivity;
import com.cynevia.darioandroid.fragments.help.howto.HowToHelper;
import com.cynevia.darioandroid.fragments.help.walkthrough.WalkThroughFragment;
import com.cynevia.darioandroid.resource.DarioResources;

public enum GuideMeVideoAction implements IGuideMeAction {
    WALKTHROUGH {
        @Override
        public void performAction(TabDarioActivity activity) {
            activity.switchMenuFragment(WalkThroughFragment.TAG, false);
        }
    },
    ABOUT_DARIO {
        @Override
        public String getUriKey() {
            return "SettingsAboutVideoURL";
        }
    },
    UNBOXING {
        @Override
        public void performAction(TabDarioActivity activity) {
            HowToHelper.playVideoFromUrl(activity, "https://videos.example/Unboxing_3.5_en_us.mp4");
        }

        @Override
        public String getUriKey() {
            return "SettingsAboutVideoURL";
        }
    },
    METER_ASSEMBLY {
        @Override
        public void performAction(TabDarioActivity activity) {
            HowToHelper.playVideoFromUrl(activity, "https://videos.example/Setting+up+the+meter_3.5_en_us.mp4");
        }

        @Override
        public String getUriKey() {
            return "SettingsAboutVideoURL";
        }
    },
    TAKING_MEASUREMENT {
        @Override
        public String getUriKey() {
            return "DHTHowToMeasureVideoURL";
        }
    },
    REPLACE_LANCET {
        @Override
        public String getUriKey() {
            return "DHTHowToReplaceVideoURL";
        }
    };

    /**
     * Resolves the key through the activity's resources; for example, TAKING_MEASUREMENT looks up
     * DHTHowToMeasureVideoURL and plays the returned URL.
     */
    public void performAction(TabDarioActivity activity) {
        DarioResources res = activity.getRes();
        HowToHelper.playVideoFromUrl(activity, res.getString(getUriKey()));
    }

    /**
     * The base returns null, so any constant that keeps the default performAction must override
     * this.
     */
    protected String getUriKey() {
        return null;
    }
}
