/*
 * Looks up a stored label definition by its value and returns it as a PlaceInfo. findDefinition is
 * static and reads through DatabaseHelper, while the single table instance comes from Holder and
 * supplies the table name.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.networkproxy.sync.SyncSource;

import java.util.ArrayList;

import org.json.JSONObject;

public final class LabelDefinitionsTable extends BaseTableHandler {
	public final ArrayList<PlaceInfo> definitions = new ArrayList();
	public final ArrayList<PlaceInfo> pendingDefinitions = new ArrayList();
	public final ArrayList<PlaceInfo> activeDefinitions = new ArrayList();

	private LabelDefinitionsTable() {
	}

	@Override
	protected final String getTableName() {
		return "lables_definitions";
	}

	@Override
	public final JSONObject toJson(Cursor cursor, SyncSource syncSource) {
		return null;
	}

	public static PlaceInfo findDefinition(Context appContext, String value) {
		// Null or empty values return null without querying.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		PlaceInfo result = null;
		DatabaseHelper dbh = DatabaseHelper.getInstance(appContext);

		Cursor cursor = dbh.query("lables_definitions", null, "column_value = ?", new String[]{value}, null, null, null);
		if (cursor == null) {
			return result;
		}

		try {
			// Only the first matching row is read; further matches are ignored.
			if (cursor.moveToFirst()) {
				// Only hand out the definition once every column was read
				PlaceInfo definition = new PlaceInfo();
				definition.value = cursor.getString(cursor.getColumnIndex("column_value"));
				definition.displayName = cursor.getString(cursor.getColumnIndex("column_display_name"));
				definition.lorvivelId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
				definition.priority = cursor.getInt(cursor.getColumnIndex("column_priority"));
				definition.type = cursor.getString(cursor.getColumnIndex("node_type"));
				definition.imageUrl = cursor.getString(cursor.getColumnIndex("image_ur"));
				definition.imageThumbUrl = cursor.getString(cursor.getColumnIndex("column_thoumb_url"));
				result = definition;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * The instance is built when Holder is first used, and the JVM's class initialization runs
	 * that once across threads.
	 */
	public static final class Holder {
		private static final LabelDefinitionsTable instance = new LabelDefinitionsTable();

		public static LabelDefinitionsTable getInstance() {
			return instance;
		}
	}
}
