package com.lorvivel.standalonesdk.events;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.networkproxy.sync.SyncSource;
import com.lorvivel.networkproxy.sync.SyncType;
import com.lorvivel.resources.authentication.AuthenticationState;
import com.lorvivel.sync.AuthenticateManager;
import com.lorvivel.sync.DeviceNetworkUtils;
import com.lorvivel.sync.LocationRequestHelper;
import com.lorvivel.sync.LorvivelPreferences;
import com.lorvivel.sync.SdkInitializer;
import com.lorvivel.sync.ServiceController;
import com.lorvivel.sync.SyncManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvivelPushCommandFactory {

    private static LorvivelPushCommandFactory sInstance;

    public static LorvivelPushCommandFactory getInstance() {
        if (sInstance == null) {
            sInstance = new LorvivelPushCommandFactory();
        }
        return sInstance;
    }

    /**
     * Checks if push is sent from Lorvivel dispatched servers.
     * <p>Pushes from Lorvivel dispatched servers should be passed to
     * {@link #isLorvivelPush(Context, Map, LorvivelEventCallBack)}
     *
     * @param data The whole push payload
     * @return true if it is Lorvivel event push
     *
     * @deprecated Use
     * {@link #isLorvivelPush(Context, Map, LorvivelEventCallBack)}.
     * */
    @Deprecated
    public boolean isLorvivelEvent(Map<String, String> data) {
        return !(data == null || data.isEmpty()) && "lorvivel_event".equalsIgnoreCase(data.get("pushType"));
    }


    /**
     * Receive push message and decide if it is came from Lorvivel dispatched servers.
     * <p>
     * Calls SdkInitializer.initSdkBasic(applicationContext) when the push is not handled.
     *
     * @param context   may be with any Context, use getApplicationContext()
     * @param data      the whole push message data
     * @param callback  to receive event if exits
     *
     * @return true if this push came from Lorvivel dispatched servers and handled by SDK
     * */
    public boolean isLorvivelPush(Context context, Map<String, String> data, LorvivelEventCallBack callback) {
        Context appContext = context.getApplicationContext();
        if (data != null && !data.isEmpty()) {
            if ("lorvivel_event".equalsIgnoreCase(data.get("pushType"))) {
                if (callback != null) {
                    callback.lorvivelEventDetected(getInstance().getEvent(data));
                }
                return true;
            } else if ("lorvivel_tk".equalsIgnoreCase(data.get("pushType"))) {
                Logger.log(context, Logger.Level.DEBUG, Logger.Category.AUTHENTICATION, Logger.Type.LORVIVEL,
                        "LorvivelPushCommandFactory", "isLorvivelPush()", "Authentication Push");
                AuthenticateManager authenticateManager = AuthenticateManager.getInstance();
                String pushData = data.get("pushData");
                if(!authenticateManager.authState.equals(AuthenticationState.AccessTokenRequested)){
                    Logger.log(appContext.getApplicationContext(), Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT,
                            "AuthenticateManager", "parseAuthPush", "Not AccessTokenRequested state, wouldn't continue the auth");
                    return true;
                }

                Context applicationContext = appContext.getApplicationContext();
                if (!TextUtils.isEmpty(pushData) && pushData.length() > 6) {
                    try {
                        authenticateManager.appContext = applicationContext;
                        JSONObject uamPushJson = new JSONObject(pushData);
                        String content = uamPushJson.optString("content");
                        // content is padded by 3 characters on each side and holds reversed Base64
                        String contentTrimmed = content.substring(3, content.length() - 3);
                        StringBuilder sb = new StringBuilder(contentTrimmed);
                        String contentReverse = sb.reverse().toString();
                        byte[] decodedContent = Base64.decode(contentReverse, 0);
                        String decodedContentStr = new String(decodedContent, "UTF-8");
                        JSONObject contentJson = new JSONObject(decodedContentStr);
                        String token = contentJson.getString("token");
                        String sdkToken = contentJson.getString("sdkToken");
                        LorvivelPreferences.getInstance(applicationContext).setAccessToken(sdkToken);
                        LorvivelPreferences.getInstance(applicationContext).setUserAuthToken(token);
                        ServiceController.getInstance().requestDataSync(applicationContext, authenticateManager.authToken);
                    } catch (JSONException e) {
                        Logger.logException(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "AuthenticateManager", "parseAuthPush()", e);
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, "AuthenticateManager", "parseAuthPush()", e);
                        e.printStackTrace();
                    }
                } else {
                    Logger.log(applicationContext, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.DEFAULT,
                            "AuthenticateManager", "parseAuthPush()", "Invalid content: " + pushData);
                }
                return true;
            } else if ("lorvivel_data_collection".equalsIgnoreCase(data.get("pushType"))) {
                LocationRequestHelper.requestLocation(context);
                SyncManager.getInstance().sync(appContext, true, SyncSource.SilentPush,
                        SyncType.GENERAL_COMMANDS, SyncType.CHANNELS,
                        SyncType.DEBUG_LOGS, SyncType.ENGAGEMENTS);
                ServiceController.getInstance();
                Logger.getInstance(appContext)
                        .log(Logger.Level.INFO, Logger.Category.RECEIVER, Logger.Type.LORVIVEL, "LorvivelPushCommandFactory",
                                "isLorvivelPush", "Silent Push Received");
                DeviceNetworkUtils.startDataCollectionWithSync(appContext, SyncSource.SilentPush);
                return true;
            }
        }
        SdkInitializer.initSdkBasic(appContext);
        return false;
    }

    public LorvivelEvent getEvent(Map<String, String> data) {
        if (data != null && !data.isEmpty()) {
            JSONObject jsonObject = null;
            String pushData = data.get("pushData");
            if (TextUtils.isEmpty(pushData)) {
                return null;
            }
            try {
                jsonObject = new JSONObject(pushData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new LorvivelEvent(jsonObject);
        }
        return null;
    }
}
