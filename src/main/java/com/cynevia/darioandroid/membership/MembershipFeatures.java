package com.cynevia.darioandroid.membership;

import android.support.annotation.Nullable;

import com.cynevia.darioandroid.fragments.membership.state.ItemState;
import com.cynevia.darioandroid.utils.DarioUtils;
import com.cynevia.darioandroid.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents  the membership feature object. The
 * features are read as a map from the server and converted into a general model. for every region
 * and for every membership type a separate membershipfeatures object is read from the server.
 *
 * This class now has three "lists" of different value types:
 * 1-hook which represent the state of the feature
 * 2-link - which represent a link (can be null for some things)
 * 3-other values stored as strings
 */

public class MembershipFeatures {

    public static final String DISPLAY_NAME = "display_name";

    /**
     * Returned for a missing, null, non-numeric or unparseable status. A status lookup never
     * throws for bad data.
     */
    public static final int NOT_INITIALIZED = -1;

    //list of hook names - these should map to a ItemState
    public static final String STRIPS_COUNTER = "strips_counter_feature";
    public static final String CHECKUP_CALL = "checkup_call_feature";
    public static final String WEEKLY_CONTENT = "weekly_content_feature";
    public static final String CHAT_STATUS = "chat_feature";
    /**
     * Same key as CHECKUP_CALL, so both constants read the same entry.
     */
    public static final String CHECK_UP_CALL_FEATURE = "checkup_call_feature";
    public static final String UPGRADE_ICON = "main_screen_upgrade_hook";//name of hook to state of upgrade link in main screen
    public static final String WHATS_NEW_UPGRADE_ICON = "whats_new_upgrade_hook";//name of hook to state of upgrade link in whats new screen
    public static final String MEMBERSHIP_ICON = "membership_screen_feature";//name of hook to state of the membership screen
    /**
     * PROFILE_STATUS, MEMBERSHIP_ICON and WEEKLY_PROGRESS share one key, so they always report the
     * same state.
     */
    public static final String PROFILE_STATUS = "membership_screen_feature";
    public static final String MEMBERSHIP_UPGRADE_HOOK = "membership_upgrade_hook";//name of hook to state of upgrade link in membership screen
    public static final String MEMBERSHIP_CHAT_HOOK="membership_chat_hook";//name of hook for chat to state of upgrade link in membership screen

    //list of link features
    public static final String CHAT_LOCKED_LINK = "chat_locked_link";
    public static final String MAIN_SCREEN_UPGRADE_LINK = "main_screen_upgrade_link";
    public static final String WHATS_NEW_UPGRADE_LINK = "whats_new_upgrade_link";
    public static final String MEMBERSHIP_UPGRADE_LINK = "membership_upgrade_link";

    //list of uncategorized features
    public static final String WEEKLY_PROGRESS = "membership_screen_feature";
    public static final String CHECK_UP_CALL_EXPERT = "checkup_call_expert";
    public static final String VITAL_SNAP_FEATURE = "vital_snap_feature";


    /**
     * Stays null until update runs with a non-null map. The getters read it directly, so update
     * must come first.
     */
    private HashMap<String, String> mapFeaturesToActivationStatus;
    private String planDisplayName;
    private final Map<String,String> mAllHooks;//TODO: optimize all this map business

    public MembershipFeatures(Map<String,String> allHooks) {
        // Copied so that later changes to the caller's hook map do not alter the links resolved
        // here.
        mAllHooks = new HashMap<>(allHooks);
}

    private int getIntValueOfMember(String featureId){
        return parseStringToNumeric(mapFeaturesToActivationStatus.get(featureId));
    }


    /**
     * A value that passes the numeric check but does not fit in an int, such as "99999999999",
     * throws NumberFormatException. It then also yields NOT_INITIALIZED.
     */
    private int parseStringToNumeric(String featureActivationStatus){
        try {
            if((featureActivationStatus !=null)&&(StringUtils.isNumeric(featureActivationStatus))) {
                return Integer.valueOf(featureActivationStatus);
            }else{
                DarioUtils.logE("problem parsing "+featureActivationStatus);
                return NOT_INITIALIZED;
            }
        }catch (NumberFormatException e){
            DarioUtils.logE("problem parsing "+featureActivationStatus);
        }
        return NOT_INITIALIZED;

    }


    /**
     * Returns the {@link ItemState} that corresponds to the numeric status of the given feature.
     *
     * @param featureName
     *         The feature to query it's status.
     *
     * @return the state of the feature.
     */
    public ItemState getItemStateOfFeature(String featureName) {
        return ItemState.of(getIntValueOfMember(featureName));
    }

    public boolean isFeatureEnabled(String featureName) {
        // A missing key yields NOT_INITIALIZED and is compared like any other number.
        return getIntValueOfMember(featureName) == ItemState.ENABLED.getmValue();
    }

    public String getValue(String featureName) {
       // Raw trimmed string, or null when the key is absent or was stored with a null value.
       return mapFeaturesToActivationStatus.get(featureName);
    }



    /**
     * Returns {@code true} if the main screen upgrade hook is enabled.
     */
    public boolean isUpgradeButtonAvailable() {
        return isFeatureEnabled(UPGRADE_ICON);
    }

    public boolean isChatEnabled() {
        return isFeatureEnabled(CHAT_STATUS);
    }

    /**
     * @param overwriteExisting
     *         -     if {@code true} then if there are properties which are already
     *                                 mapped and if the new properties also contains these
     *                                 properties then they will be overwritten by the new ones.
     *                                 if {@code false} already mapped properties are kept.
     */
    public void update(Map<String, String> featuresMap, boolean overwriteExisting) {
        if (featuresMap == null) {
        return;
    }

        if(mapFeaturesToActivationStatus==null) {
            mapFeaturesToActivationStatus = new HashMap<>();
        }

        for (String featureName : featuresMap.keySet()) {
            // With overwriteExisting false, keys already in the map keep their old values. Only
            // new keys are added.
            if (!overwriteExisting && mapFeaturesToActivationStatus.containsKey(featureName)) {
                continue;
            }

            // display_name is never put into the feature map, so the check above never holds it
            // back. Every update that carries it replaces planDisplayName.
            if (featureName.equalsIgnoreCase(DISPLAY_NAME)) {
                planDisplayName = featuresMap.get(featureName);
                continue;
            }
            String featureStatus=featuresMap.get(featureName);
            // Keys and values are trimmed before storing. A null value is kept as a null entry.
            mapFeaturesToActivationStatus.put(featureName.trim(), featureStatus != null ?featureStatus.trim(): null);
        }
    }


    public Map<String, String> getMapOfAllFeatures() {
        // Live internal map, not a copy, and null before the first update.
        return mapFeaturesToActivationStatus;
    }


    public boolean isUpgradeInMembershipAvailable() {
        return isFeatureEnabled(MEMBERSHIP_UPGRADE_HOOK);
    }

    public String getUpgradeInMembershipLink() {
        return getLinkFromHook(MEMBERSHIP_UPGRADE_LINK);
    }



    public String getPlanDisplayName() {
        return planDisplayName;
    }

    @Nullable
    private String getLinkFromHook(String name){
       // Two-step lookup: the feature map gives a hook name, and the hook map turns it into the
       // link. Null if either step has no entry.
       String linkHook=mapFeaturesToActivationStatus.get(name);
       return linkHook==null?null:mAllHooks.get(linkHook);
    }

    /**
     * Retrieves the chat locked link to a specific plan in a given region.
     */
    public String getChatLockedLink() {
        return getLinkFromHook(CHAT_LOCKED_LINK);
    }

    /**
     * Retrieves the main screen upgrade link to a specific plan in a given region.
     */
    public String getMainScreenUpgradeLink() {
        return getLinkFromHook(MAIN_SCREEN_UPGRADE_LINK);
    }

    /**
     * Retrieves the main screen whats new link to a specific plan in a given region.
     */
    public String getWhatsNewScreenUpgradeLink() {
        return getLinkFromHook(WHATS_NEW_UPGRADE_LINK);
    }


    public boolean isMembershipScreenAvailable() {
        return isFeatureEnabled(MEMBERSHIP_ICON);
    }



    /**
     * Retrieves a map of a default open state to all features of the {@link MembershipFeatures}
     * object. The returned map enabled all the feature and allows the user to use all
     * the functionality that the application provides.
     */
    public static Map<String, String> getOpenMapForAllFeatures() {


        Map<String, String> overrides = new HashMap<>();
        // Collects the values of this class's static constants. Values that are equal, such as the
        // three "membership_screen_feature" keys, collapse into one map entry.
        Field[] allFields = MembershipFeatures.class.getDeclaredFields();

        List<Field> features = new ArrayList<>();
        for (Field field : allFields) {
            try {
                field.setAccessible(true);
                // Instance fields are skipped. A static field that is not a String fails the cast,
                // and the catch below logs it and skips it.
                if (Modifier.isStatic(field.getModifiers())) {
                    String uri = (String) field.get(null);
                    // The match is case-sensitive on the constant's value, not its name. For
                    // example, "chat_locked_link" gets the URL and "chat_feature" gets "1".
                    if(uri.contains("link"))
                    {
                        overrides.put(uri, "http://intro.example/glucosemeter/intro1.php");

                    }
                    else {
                        // DISPLAY_NAME is a static String too, so it also maps to "1". Passing
                        // this map to update makes the plan display name "1".
                        overrides.put(uri, "1");
                    }

                }
            } catch (Exception e) {
                DarioUtils.logException("", e);
            }
        }
        return overrides;
    }
    public boolean isWhatsNewUpgradeAvailable() {
        // Returns false whatever the feature map holds.
        return false;
    }
}
