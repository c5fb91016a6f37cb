/*
 * Parses an item's style map into an icon and a display mode. Each is picked from an enum by its
 * stored name, with a fallback for unknown names, and each exposes the drawable or color resource
 * ids it carries. The display mode sets the date text color and, through InboxItemPeriod, which
 * date is shown. The icon supplies a list drawable and a detailed drawable.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

import com.cynevia.darioandroid.R;
import com.cynevia.darioandroid.slidingpane.notifications.utils.NotificationHelper;

import java.util.Map;

public class InboxItemStyle {

    public static final String ICON_KEY = "icon";
    public static final String DISPLAY_KEY = "display";


    /**
     * Each display mode pairs its stored name with the color resource used for the date text.
     */
    public enum Display {
        DEFAULT {
            @Override
            public String getName() {
                return DEFAULT_DISPLAY_NAME;
            }

            @Override
            public int getDateDisplayTextColorId() {
                return R.color.dario_t11;
            }
        },
        PROMO {
            @Override
            public String getName() {
                return PROMO_DISPLAY_NAME;
            }

            @Override
            public int getDateDisplayTextColorId() {
                return R.color.dario_b6;
            }
        };

        public static final String DEFAULT_DISPLAY_NAME = "default";
        public static final String PROMO_DISPLAY_NAME = "promo";

        public abstract String getName();

        public abstract int getDateDisplayTextColorId();

        /**
         * Case-sensitive; any unmatched non-null name gives DEFAULT, for example "Promo".
         */
        public static Display getDisplay(String name) {
            switch (name) {
                case DEFAULT_DISPLAY_NAME:
                    return DEFAULT;
                case PROMO_DISPLAY_NAME:
                    return PROMO;
                default:
                    return DEFAULT;
            }
        }
    }

    /**
     * Each icon pairs a stored name with a drawable. Only BULB_ICON and BUBBLE_ICON override
     * getDetailedResourceId with separate large drawables.
     */
    public enum Icon {
        DARIO_ICON {
            @Override
            public String getName() {
                return DARIO_ICON_NAME;
            }

            @Override
            public int getResourceId() {
                return R.drawable.dario_icon;
            }
        },
        BULB_ICON {
            @Override
            public String getName() {
                return BULB_ICON_NAME;
            }

            @Override
            public int getResourceId() {
                return R.drawable.bulb_icon;
            }

            @Override
            public int getDetailedResourceId() {
                return R.drawable.bulb_large;
            }
        },
        GRAPH_ICON {
            @Override
            public String getName() {
                return GRAPH_ICON_NAME;
            }

            @Override
            public int getResourceId() {
                return R.drawable.graph_icon;
            }
        },
        LIGHT_BULB_ICON {
            @Override
            public String getName() {
                return LIGHT_BULB_ICON_NAME;
            }
            @Override
            public int getResourceId() {
                return R.drawable.note_bulb;
            }
        },
        BUBBLE_ICON{
            @Override
            public String getName() {
                return BUBBLE_ICON_NAME;
            }
            @Override
            public int getResourceId() {
                return R.drawable.bubble_icon;
            }
            @Override
            public int getDetailedResourceId() {
                return R.drawable.bubble_large;
            }
        };


        public static final String DARIO_ICON_NAME = "dario_icon";
        public static final String BULB_ICON_NAME = "bulb_icon";
        public static final String GRAPH_ICON_NAME = "graph_icon";
        public static final String LIGHT_BULB_ICON_NAME = "light_bulb_icon";
        public static final String BUBBLE_ICON_NAME = "bubble_icon";

        public abstract String getName();

        public abstract int getResourceId();

        /**
         * Used by DARIO_ICON, GRAPH_ICON and LIGHT_BULB_ICON, so their detailed image is their
         * list image; GRAPH_ICON returns graph_icon both ways.
         */
        public int getDetailedResourceId() {
            return getResourceId();
        }

        /**
         * Only dario_icon, bulb_icon, graph_icon, light_bulb_icon and bubble_icon are matched, and
         * every other non-null name yields DARIO_ICON.
         */
        public static Icon getIcon(String name) {
            switch (name) {
                case DARIO_ICON_NAME:
                    return DARIO_ICON;
                case BULB_ICON_NAME:
                    return BULB_ICON;
                case GRAPH_ICON_NAME:
                    return GRAPH_ICON;
                case LIGHT_BULB_ICON_NAME:
                    return LIGHT_BULB_ICON;
                case BUBBLE_ICON_NAME:
                    return BUBBLE_ICON;
                default:
                    return DARIO_ICON;
            }
        }
    }


    private Icon mIcon;
    private Display mDisplay;

    /**
     * Both names come from the style map. Unmatched names resolve to DARIO_ICON and DEFAULT
     * through the enum lookups.
     */
    public InboxItemStyle(Map<String, Object> style) {
        mIcon = Icon.getIcon((String) NotificationHelper.getValue(style, ICON_KEY));
        mDisplay = Display.getDisplay((String) NotificationHelper.getValue(style, DISPLAY_KEY));
    }

    /**
     * Always returns the list-size drawable, never the detailed one; InboxItem.getIconResourceId
     * forwards this value.
     */
    public int getIconResource() {
        return mIcon.getResourceId();
    }

    /**
     * Delegates to the display mode, so PROMO and DEFAULT items get different date colors.
     */
    public int getDateDisplayTextColorId() {
        return mDisplay.getDateDisplayTextColorId();
    }

    public Icon getIcon() {
        return mIcon;
    }

    public Display getDisplay() {
        return mDisplay;
    }
}
