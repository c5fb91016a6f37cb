/*
 * Copies an app description from a JSON object into public fields. It uses optString, so a missing
 * key gives an empty string, and it turns each object in the keyHashes array into a KeyHash.
 */
package com.lorvivel.sync;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppInfo {

    public String lorvivelId;
    public String name;
    public String packageName;
    public String componentName;
    public ArrayList<KeyHash> keyHashes;

    public AppInfo(JSONObject info) {
        this.lorvivelId = info.optString("lorvivelId");
        this.name = info.optString("name");
        this.packageName = info.optString("packageName");
        this.componentName = info.optString("componentName");

        // keyHashes stays null when the array is absent, and array entries that are not objects
        // are skipped.
        JSONArray keyHashes = info.optJSONArray("keyHashes");
        if (keyHashes != null) {
            this.keyHashes = new ArrayList<>();

            for (int i = 0; i < keyHashes.length(); i++) {
                JSONObject keyHash = keyHashes.optJSONObject(i);

                if (keyHash != null) {
                    KeyHash hashInfo = new KeyHash(keyHash);
                    this.keyHashes.add(hashInfo);
                }
            }
        }
    }
}
