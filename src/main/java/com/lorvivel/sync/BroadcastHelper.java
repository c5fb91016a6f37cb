/*
 * Routes replies and lookups for apps and places. Registration results go back as explicit
 * broadcasts to the receiver that `AuthorizedAppsTable` stores for an app id. Place helpers filter
 * stored "location" nodes by distance and turn a `GooglePlace` into a `Node`. Every method is
 * static and keeps no state of its own.
 */
package com.lorvivel.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.config.LorvivelConsts;

import java.util.ArrayList;

public final class BroadcastHelper {
    /**
     * A session counts as active whenever any access token is stored, empty or not; only a missing
     * token means no session.
     */
    public static boolean hasActiveSession(Context ctx) {
        return LorvivelPreferences.getInstance(ctx).getAccessToken() != null;
    }

    /**
     * An app id with no row in `AuthorizedAppsTable` is dropped silently, so the caller gets no
     * sign that nothing was sent.
     */
    public static void sendRegistrationFailure(String appGuid, Context ctx, String eventName, int errorCode) {
        AuthorizedAppsTable.getInstance();
        AuthorizedAppData app = AuthorizedAppsTable.getByAppId(ctx, appGuid);
        if (app != null) {
            sendRegistrationFailureTo(app, ctx, eventName, errorCode);
        }
    }

    /**
     * The intent names the app's package and receiver class directly, so only that one receiver
     * gets the result.
     */
    public static void sendRegistrationFailureTo(AuthorizedAppData app, Context ctx, String eventName, int errorCode) {
        Intent intent = new Intent("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE");
        intent.putExtra("com.lorvivel.android.EXTRA_SUCCESS", false);
        intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
        intent.putExtra(LorvivelConsts.EXTRA_ERROR_CODE, errorCode);
        intent.setComponent(new ComponentName(app.mPackageName, app.mBroadcastReceiverName));
        ctx.sendBroadcast(intent);
    }

    /**
     * On success the extras carry the JSON string under the registration-action key instead of an
     * error code; unknown app ids are skipped as in the failure path.
     */
    public static void sendRegistrationSuccess(String appGuid, String eventName, Context ctx, String json) {
        AuthorizedAppsTable.getInstance();
        AuthorizedAppData app = AuthorizedAppsTable.getByAppId(ctx, appGuid);
        if (app != null) {
            Intent intent = new Intent("com.lorvivel.android.ACTION_EVENT_REGISTRATION_RESPONSE");
            intent.putExtra("com.lorvivel.android.EXTRA_SUCCESS", true);
            intent.putExtra("com.lorvivel.android.EXTRA_EVENT_NAME", eventName);
            intent.putExtra("com.lorvivel.android.EXTRA_REGISTRATION_ACTION", json);
            intent.setComponent(new ComponentName(app.mPackageName, app.mBroadcastReceiverName));
            ctx.sendBroadcast(intent);
        }
    }

    public static void cancelNotification(Context ctx, int id) {
        NotificationManagerCompat.from(ctx).cancel(id);
    }

    /**
     * The caller passes longitude first, but `distanceMeters` takes latitude first, so the pair is
     * swapped here. A node is kept when it is 60 m or less away: 59.9 m is kept and 60.1 m is
     * dropped. An empty list comes back when nothing is near.
     */
    public static ArrayList<Node> findNearbyPlaces(Context ctx, double userLongitude, double userLatitude) {
        ArrayList<Node> retPlaces = new ArrayList<>();
        NodeTableHandler.getInstance(ctx);
        for (Node place : NodeTableHandler.getNodesByType(ctx, "location")) {
            if (PlaceResolver.distanceMeters(userLatitude, userLongitude, place.location.latitude, place.location.longitude) <= 60.0d) {
                retPlaces.add(place);
            }
        }
        return retPlaces;
    }

    /**
     * For a new place, name and address both take `name`, falling back to `formattedAddress` when
     * the name is empty. For an edit, a non-empty `customName` wins for the name and the address
     * fields always take `formattedAddress`.
     */
    public static Node toPlaceEntity(GooglePlace place, boolean isEdit) {
        Node entity = new Node();
        if (!isEdit) {
            String nameToSet = place.name;
            if (TextUtils.isEmpty(nameToSet)) {
                nameToSet = place.formattedAddress;
            }
            entity.name = nameToSet;
            entity.address = nameToSet;
        } else {
            entity.name = TextUtils.isEmpty(place.customName) ? place.formattedAddress : place.customName;
            entity.address = place.formattedAddress;
            entity.formattedAddress = place.formattedAddress;
        }
        entity.googlePlaceId = place.googleId;
        entity.vendor = "location";
        entity.nodeType = "location";
        LocationSample location = new LocationSample();
        location.longitude = place.lon;
        location.latitude = place.lat;
        entity.location = location;
        return entity;
    }
}
