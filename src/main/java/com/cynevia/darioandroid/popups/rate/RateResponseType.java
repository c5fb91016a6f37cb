/*
 * Supplies the text, face image and button action for each rating outcome; constants override only
 * what differs from the defaults below. BAD overrides every text, the image and the action,
 * sending the user to a survey. GOOD changes only the title and keeps the default store action,
 * and NORMAL changes the title and turns the response popup off.
 */
package com.cynevia.darioandroid.popups.rate;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.resource.DarioResources;

public enum RateResponseType {
    BAD {
        @Override
        public String getTitle(DarioResources res) {
            return res.getString("RSRateBadTitle");
        }

        @Override
        public String getMessage(DarioResources res) {
            return res.getString("RSRateBadMessage");
        }

        @Override
        public String getButtonText(DarioResources res) {
            return res.getString("RSRateBadButton");
        }

        @Override
        public void handleResponse() {
            RateUtils.takeSurvey();
        }

        @Override
        public int getSmileId() {
            return R.drawable.rate_feedback_bad;
        }
    },


    NORMAL {
        @Override
        public String getTitle(DarioResources res) {
            return res.getString("RSRate4Title");
        }

        @Override
        public boolean isShownResponsePopup() {
            return false;
        }
    },
    GOOD {
        @Override
        public String getTitle(DarioResources res) {
            return res.getString("RSRate5Title");
        }
    };

    public abstract String getTitle(DarioResources res);
    public String getMessage(DarioResources res) {
        return res.getString("RSRate4Message");
    }

    public String getButtonText(DarioResources res) {
        return res.getString("RSRate4Button");
    }

    /**
     * NORMAL returns false here, so RatePopup skips the response popup and NORMAL's other values
     * go unused on that path.
     */
    public boolean isShownResponsePopup() {
        return true;
    }

    public void handleResponse() {
        RateUtils.showInPlayMarket();
    }

    public int getSmileId() {
        return R.drawable.rate_feedback_good;
    }
}
