/*
 * Stores and loads one authorized app per app id in the "authorized_apps" table through
 * DatabaseHelper. save deletes any row with the same app id and inserts a new one, and query reads
 * back the first matching row. List fields are kept as JSON array text: hash keys as strings, and
 * permissions as the objects Permission.toJson produces, read back through Permission.fromJson.
 * Column names must match on both sides, including "image_ur" and "permisisons" exactly as
 * spelled.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.data.response.AuthorizedAppData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class AuthorizedAppsTable extends BaseTableHandler {

	private static AuthorizedAppsTable instance;

	private AuthorizedAppsTable() {
	}

	/**
	 * The instance is created on the first call and reused after that; the private constructor
	 * keeps other classes from making their own.
	 */
	public static AuthorizedAppsTable getInstance() {
		if (instance == null) {
			instance = new AuthorizedAppsTable();
		}
		return instance;
	}

	@Override
	protected final String getTableName() {
		return "authorized_apps";
	}

	public static AuthorizedAppData getByAppId(final Context context, final String appId) {
        return AuthorizedAppsTable.query(context, "app_id = ?", new String[]{appId});
    }

    /**
     * Returns null when the cursor is null, when no row matches, or when any step throws, such as
     * hash_keys text that is not a JSON array. The finally block closes the cursor on every path
     * out of the try, including the early return for an empty result.
     */
    public static AuthorizedAppData query(final Context context, final String selection,
                                          final String[] selectionArgs) {

        final Cursor cursor = DatabaseHelper
                .getInstance(context)
                .query("authorized_apps",
                        null,
                        selection,
                        selectionArgs,
                        null,
                        null, null);

        if (cursor != null) {
            try {

                // Only the first row is mapped, even if the selection matches several.
                if (!cursor.moveToFirst()) {
                    return null;
                }

                final AuthorizedAppData account = new AuthorizedAppData();
                account.mImageUrl = cursor.getString(cursor.getColumnIndex("image_ur"));
                account.mAppId = cursor.getString(cursor.getColumnIndex("app_id"));
                account.mName = cursor.getString(cursor.getColumnIndex("name"));
                account.mPackageName = cursor.getString(cursor.getColumnIndex("package_name"));
                account.mBroadcastReceiverName = cursor.getString(cursor.getColumnIndex("receiver_name"));


                final JSONArray jsonHashKeysArray = new JSONArray(cursor.getString(cursor.getColumnIndex("hash_keys")));
                final ArrayList<String> hashKeys = new ArrayList<String>();
                for (int i = 0; i < jsonHashKeysArray.length(); i++) {
                    hashKeys.add(jsonHashKeysArray.getString(i));
                }
                account.mApprovedHashKeys = hashKeys;

                final JSONArray jsonPermissionArray = new JSONArray(cursor.getString(cursor.getColumnIndex("permisisons")));
                final ArrayList<Permission> permissions = new ArrayList<Permission>();
                // Entries that Permission.fromJson returns as null are dropped, so the loaded list
                // can be shorter than the stored array.
                for (int i = 0; i < jsonPermissionArray.length(); i++) {
                    final Permission permission = Permission.fromJson(jsonPermissionArray.getJSONObject(i));
                    if (permission != null) {
                        permissions.add(permission);
                    }
                }
                account.mPermissions = permissions;

                return account;

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * mApprovedHashKeys and mPermissions must be non-null, because the for-each loops throw
     * NullPointerException on null. A failed delete is only logged, and the insert still runs. For
     * example, hash keys "a" and "b" are stored as the text ["a","b"].
     */
    public static void save(final Context context, final AuthorizedAppData data) {

        try {
            DatabaseHelper.getInstance(context).delete(
                    "authorized_apps",
                    "app_id = ?", new String[]{data.mAppId});
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final ContentValues contentValues = new ContentValues();
        contentValues.put("app_id", data.mAppId);
        contentValues.put("receiver_name", data.mBroadcastReceiverName);
        contentValues.put("package_name", data.mPackageName);
        contentValues.put("name", data.mName);
        contentValues.put("image_ur", data.mImageUrl);

        final JSONArray hashKeysJson = new JSONArray();
        for (final String hashKey : data.mApprovedHashKeys) {
            hashKeysJson.put(hashKey);
        }

        contentValues.put("hash_keys", hashKeysJson.toString());

        final JSONArray jsonPermissionArray = new JSONArray();
        for (final Permission permission : data.mPermissions) {
            jsonPermissionArray.put(permission.toJson());
        }

        contentValues.put("permisisons", jsonPermissionArray.toString());

        DatabaseHelper.getInstance(context).insert(
                "authorized_apps", contentValues);
    }
}
