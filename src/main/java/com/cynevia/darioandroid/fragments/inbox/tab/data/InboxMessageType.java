/*
 * Maps inbox message type names to drawable resource ids. Gson fills the enum from lowercase JSON
 * strings through @SerializedName. getResourceOfType turns a raw string into an id by upper-casing
 * it so that it matches a constant name. Each constant then returns its own drawable from its
 * override of getImageResource.
 */
package com.cynevia.darioandroid.fragments.inbox.tab.data;

import com.google.gson.annotations.SerializedName;
import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.utils.DarioUtils;

public enum InboxMessageType {

    @SerializedName("achievement")
    ACHIEVEMENT {
        @Override
        public int getImageResource() {
            return R.drawable.notification_achievement;
        }
    },

    @SerializedName("caregiver")
    CAREGIVER {
        @Override
        public int getImageResource() {
            return R.drawable.message_caregiver;
        }
    },

    @SerializedName("system")
    SYSTEM {
        @Override
        public int getImageResource() {
            return R.drawable.message_system;
        }
    },

    @SerializedName("insights")
    INSIGHTS {
        @Override
        public int getImageResource() {
            return R.drawable.message_insight;
        }
    },

    @SerializedName("coach")
    COACH {
        @Override
        public int getImageResource() {
            return R.drawable.message_coacher;
        }
    },

    @SerializedName("alert")
    ALERT {
        @Override
        public int getImageResource() {
            return R.drawable.notification_alert;
        }
    },

    @SerializedName("weekly")
    WEEKLY {
        @Override
        public int getImageResource() {
            return R.drawable.message_educational;
        }
    },

    @SerializedName("info")
    INFO {
        @Override
        public int getImageResource() {
            return R.drawable.notification_info;
        }
    };


    /**
     * Returns 0 after logging when the upper-cased name matches no constant. For example, "coach"
     * becomes COACH and yields message_coacher, while "promo" yields 0. A null argument throws
     * NullPointerException from toUpperCase, which the catch does not handle.
     */
    public static int getResourceOfType(String inboxMessageType) {
        InboxMessageType incomingType;
        try {
            incomingType = InboxMessageType.valueOf(inboxMessageType.toUpperCase());
        } catch (IllegalArgumentException e) {
            // ignore message
            DarioUtils.logException("type " + inboxMessageType + " does not exist", e);
            return 0;
        }
        return incomingType.getImageResource();
    }

    /**
     * Each constant must supply its own drawable id, so a new constant will not compile without an
     * override.
     */
    public abstract int getImageResource();
}
