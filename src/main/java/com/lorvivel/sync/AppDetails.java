/*
 * Reads an app description from JSON text into plain string fields, a permission list and a list
 * of platform entries, each built by AppInfo from its own object. The two getters search the
 * platforms for the one named "android" and return its componentName or its packageName.
 */
package com.lorvivel.sync;

import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetails extends BaseResponseData {

	public String lorvivelId;
	public String uid;
	public String organization;
	public String description;
	public String imageUrl;
	public String name;
	public String href;

	public ArrayList<AppInfo> platforms;
	public ArrayList<Permission> permissions;

	/**
	 * optString turns every absent string key into "", while an absent or non-array "permissions"
	 * or "platforms" leaves that list null. Permissions are read before platforms, so a non-object
	 * permission entry ends parsing with platforms still null.
	 */
	public AppDetails(String response) {
		super(response);
		try {
			final JSONObject jsonObject = new JSONObject(response);
			href = jsonObject.optString("href");
			lorvivelId = jsonObject.optString("lorvivelId");
			imageUrl = jsonObject.optString("imageUrl");
			uid = jsonObject.optString("uid");
			name = jsonObject.optString("name");
			description = jsonObject.optString("description");
			organization = jsonObject.optString("organization");

			final JSONArray jsonArray = jsonObject.optJSONArray("permissions");
			if (jsonArray != null) {
				permissions = new ArrayList<Permission>();
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject json = jsonArray.getJSONObject(i);
					Permission permission = Permission.fromJson(json);
					permissions.add(permission);
				}
			}

			final JSONArray platformsArray = jsonObject.optJSONArray("platforms");
			if (platformsArray != null) {
				platforms = new ArrayList<AppInfo>();
				for (int i = 0; i < platformsArray.length(); i++) {
					final JSONObject json = platformsArray.getJSONObject(i);
					AppInfo appInfo = new AppInfo(json);
					platforms.add(appInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final String getAndroidKey() {

		if (platforms == null || platforms.isEmpty()) {
			return null;
		}

		// Only the first entry whose name matches "android", ignoring case, counts; a null, empty
		// or unmatched list gives null.
		for (int i = 0; i < platforms.size(); i++) {
			final AppInfo platform = platforms.get(i);
			if ("android".equalsIgnoreCase(platform.name)) {
				return platform.componentName;
			}
		}

		return null;
	}

	public final String getAndroidLink() {

		if (platforms == null || platforms.isEmpty()) {
			return null;
		}

		// Same search as getAndroidKey, but returns the entry's packageName instead.
		for (int i = 0; i < platforms.size(); i++) {
			final AppInfo platform = platforms.get(i);
			if ("android".equalsIgnoreCase(platform.name)) {
				return platform.packageName;
			}
		}

		return null;
	}
}
