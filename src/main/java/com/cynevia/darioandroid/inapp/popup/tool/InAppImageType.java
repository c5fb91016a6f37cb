/*
 * Maps image keys received for in-app popups to local drawable or raw resources.
 * getImageTypeForKey turns a key string into a constant, after which getImageResId supplies the
 * resource, isGif tells whether it is animated and isLocalImage tells whether a local resource is
 * used at all. NONE and URL carry no key and a zero resource id.
 */
package com.cynevia.darioandroid.inapp.popup.tool;

import android.text.TextUtils;

import com.cynevia.darioandroid.R;

public enum InAppImageType {

    MESSAGE("inapp_image_message") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_message;
        }
    },
    ACHIEVEMENT("inapp_image_achievement") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_achievement;
        }
    },
    MARKETING("inapp_image_marketing") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_marketing;
        }
    },
    INSIGHT("inapp_image_insight") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_insight;
        }
    },
    CONTENT("inapp_image_content") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_content;
        }
    },
    USAGE_REMINDER("inapp_image_usage_reminder") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_usage_reminder;
        }
    },
    APPROVAL("inapp_image_approval") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_approval;
        }
    },
    GIFT("inapp_image_gift") {

        @Override
        public int getImageResId() {
            return R.drawable.inapp_image_gift;
        }
    },
    /**
     * The only animated type: its resource comes from res/raw rather than res/drawable, and isGif
     * is overridden to true.
     */
    LIMITED_OFFER("inapp_image_limited_offer") {

        @Override
        public int getImageResId() {
            return R.raw.inapp_image_limited_offer;
        }

        @Override
        public boolean isGif() {
            return true;
        }
    },
    /**
     * NONE and URL must stay the last two constants, because InAppUtils.simulateInAppParams draws
     * from values() without its final two entries.
     */
    NONE(null) {

        @Override
        public int getImageResId() {
            return 0;
        }
    },
    URL(null) {

        @Override
        public int getImageResId() {
            return 0;
        }

        @Override
        public boolean isLocalImage() {
            return false;
        }
    };

    private String key;

    InAppImageType(String key) {
        this.key = key;
    }


    public String getKey() {
        return key;
    }

    public abstract int getImageResId();

    public boolean isGif() {
        return false;
    }

    public boolean isLocalImage() {
        return true;
    }

    /**
     * Null or empty keys give NONE, an exact case-sensitive match gives that type, and any other
     * non-empty string gives URL; NONE and URL have null keys, so equals never matches them, e.g.
     * "inapp_image_gift" gives GIFT but "Inapp_image_gift" gives URL.
     */
    public static InAppImageType getImageTypeForKey(String imageKey) {
        if (TextUtils.isEmpty(imageKey)) {
            return NONE;
        }
        for (InAppImageType imageType : InAppImageType.values()) {
            if (imageKey.equals(imageType.key)) {
                return imageType;
            }
        }
        return URL;
    }

}
