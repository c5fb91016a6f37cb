package com.lorvivel.standalonesdk.engagement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lorvivel.sync.BroadcastHelper;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.EngagementManager;
import com.lorvivel.sync.FeatureEngagement;
import com.lorvivel.sync.InitToken;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.SdkInitializer;
import com.lorvivel.sync.ValueEngagement;

public class LorvivelEngagements {

    public static final int
            SUCCESS = 0,
            ERROR_MANDATORY_PARAM = -1,
            ERROR_CLIENT_NOT_LOGGED_IN = -2,
            ERROR_CLIENT_INVALID_FEATURE_NAME_PARAM = -3,
            ERROR_CLIENT_INVALID_VALUE_PARAM = -4,
            ERROR_CLIENT_ENGAGEMENT_DISABLED = -5;


    public static int tagEngagementFeature(Context context, @NonNull String featureName, String featureInstanceId, EngagementFeatureAction action, String value){
        String action_str = action.name().toLowerCase();
        LorvivelPreferences lorvivelPreferences = LorvivelPreferences.getInstance(context);
        if (!lorvivelPreferences.isEngagementEnabled()){
            return ERROR_CLIENT_ENGAGEMENT_DISABLED;
        }
        if (!BroadcastHelper.hasActiveSession(context)) {
            return ERROR_CLIENT_NOT_LOGGED_IN;
        }
        if (!SdkInitializer.isValidId(featureName)){
            return ERROR_CLIENT_INVALID_FEATURE_NAME_PARAM;
        }
        if (!SdkInitializer.isValidLengthOrEmpty(value)){
            return ERROR_CLIENT_INVALID_VALUE_PARAM;
        }
        String appVersion = DeviceNetworkUtils.getAppVersionName(context);
        InitToken postBody = new InitToken();
        FeatureEngagement engagement = new FeatureEngagement();
        engagement.setFeatureName(featureName);
        engagement.setInstanceId(featureInstanceId);
        engagement.action = action_str;
        engagement.setAppVersion(appVersion);
        engagement.setSdkVersion("5.3.0");
        if (!TextUtils.isEmpty(value)){
            engagement.setValue(value);
        }

        EngagementManager engagementStore = new EngagementManager();
        engagementStore.insertEngagement(context, engagement);
        return SUCCESS;
    }



    public static int tagEngagementAttempt(Context context, @NonNull String featureName, String featureInstanceId, String value){
        LorvivelPreferences lorvivelPreferences = LorvivelPreferences.getInstance(context);
        if (!lorvivelPreferences.isEngagementEnabled()){
            return ERROR_CLIENT_ENGAGEMENT_DISABLED;
        }
        if (!BroadcastHelper.hasActiveSession(context)) {
            return ERROR_CLIENT_NOT_LOGGED_IN;
        }
        if (!SdkInitializer.isValidId(featureName)){
            return ERROR_CLIENT_INVALID_FEATURE_NAME_PARAM;
        }
        if (!SdkInitializer.isValidLengthOrEmpty(value)){
            return ERROR_CLIENT_INVALID_VALUE_PARAM;
        }
        String appVersion = DeviceNetworkUtils.getAppVersionName(context);
        InitToken postBody = new InitToken();
        ValueEngagement attempt = new ValueEngagement();
        attempt.setFeatureName(featureName);
        attempt.setInstanceId(featureInstanceId);
        attempt.setAppVersion(appVersion);
        attempt.setSdkVersion("5.3.0");
        if (!TextUtils.isEmpty(value)){
            attempt.setValue(value);
        }
        EngagementManager engagementStore = new EngagementManager();
        engagementStore.insertEngagement(context, attempt);
        return SUCCESS;
    }
}
