/*
 * Builds in-app message parameters under the keys id, subject, text, link_text, link and image,
 * either from an inbox entity or as random test data, and wraps them in an INAPP DarioUri created
 * with a null first argument. The image value is an InAppImageType key, which getImageTypeForKey
 * resolves back to a type.
 */
package com.cynevia.darioandroid.inapp.popup.tool;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.fragments.inbox.tab.data.InboxMessageEntity;
import com.cynevia.darioandroid.uri.DarioUri;
import com.cynevia.darioandroid.uri.components.path.UriAlertPath;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class InAppUtils {

    public static final String LOG_TAG = "InApp";

    static public final String IN_APP_MESSAGE_TYPE = "90";

    public static DarioUri createDarioUriFromInboxEntity(InboxMessageEntity entity){
        UriAlertPath inappUriAlert = UriAlertPath.INAPP;
        Map<String, Object> inappUriParams = new HashMap<>();
        inappUriParams.put("id", entity.id);
        inappUriParams.put("subject", entity.subject);
        inappUriParams.put("text", entity.text);
        inappUriParams.put("link_text", entity.link_text);
        inappUriParams.put("link", entity.link);
        inappUriParams.put("image", entity.image);
        return DarioUri.createInstance(null, inappUriAlert, inappUriParams);
    }

    /**
     * Uses the same six keys and values as createDarioUriFromInboxEntity, but returns them as a
     * string map instead of wrapping them in a DarioUri.
     */
    public static Map<String,String> createHashMapInboxEntity(InboxMessageEntity entity){
        Dario dario = Dario.getInstance();
        dario.getDarioResources();
        UriAlertPath inappUriAlert = UriAlertPath.INAPP;
        HashMap<String, String> inAppHashMap = new HashMap<>();
        inAppHashMap.put("id", entity.id);
        inAppHashMap.put("subject", entity.subject);
        inAppHashMap.put("text", entity.text);
        inAppHashMap.put("link_text", entity.link_text);
        inAppHashMap.put("link", entity.link);
        inAppHashMap.put("image", entity.image);
        return inAppHashMap;
    }

    public static DarioUri createInAppFromUri() {
        UriAlertPath inappUriAlert = UriAlertPath.INAPP;

        Map<String, Object> inappTempParam = simulateInAppParams();

        return DarioUri.createInstance(null, inappUriAlert, inappTempParam);
    }

//     mock for InApp Message
    public static Map<String, Object> simulateInAppParams() {
        Map<String, Object> result = new HashMap<>();
        result.put("subject", "InApp Test");
        result.put("text", "You see just a test message\nDon't panic.");
        result.put("link_text", "Test Action");
        result.put("link", "https://www.google.com.ua/");
        Random r = new Random();
        InAppImageType imageType;

        // Half of the calls pick LIMITED_OFFER directly; the other half pick uniformly among the
        // keyed types.
        if (r.nextBoolean()) {
            imageType = InAppImageType.LIMITED_OFFER;
        } else {
            InAppImageType[] images = InAppImageType.values();
            // With eleven constants the bound is 9, so indices 0 to 8 cover MESSAGE through
            // LIMITED_OFFER, which gives LIMITED_OFFER an overall chance of 1/2 + 1/18.
            imageType = images[r.nextInt(images.length - 2)]; // - 2 because (URL and NONE)
        }
        // A keyed type is always chosen, so the stored image value is never null.
        result.put("image", imageType.getKey());
        return result;
    }
}
