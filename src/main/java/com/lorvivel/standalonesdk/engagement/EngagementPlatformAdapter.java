package com.lorvivel.standalonesdk.engagement;

import android.content.Context;

import com.lorvivel.sync.AttributeSaver;

public class EngagementPlatformAdapter {
    public static void setEngagementAttribute(Context context, EngagementUserAttribute dataBundle) {
        AttributeSaver.saveAttribute(context, dataBundle);
    }
}
