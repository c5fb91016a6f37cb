/*
 * Reads rows of the "subscriptions" table into Rule objects. findSubscription queries rows for one
 * id ordered by updated_at descending and builds a Rule from each row with readSubscription, which
 * maps columns to fields and parses the condition and node JSON. The lazily created singleton only
 * supplies the table name to the base table handler.
 */
package com.lorvivel.sync;

import android.content.Context;
import android.database.Cursor;

import com.lorvivel.android.database.BaseTableHandler;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionTable extends BaseTableHandler
{

	private static final String TABLE_NAME = "subscriptions";

	private static SubscriptionTable instance;

	@Override
	final protected String getTableName()
	{
		return TABLE_NAME;
	}

	public static SubscriptionTable getInstance()
	{
		if (instance == null)
		{
			instance = new SubscriptionTable();
		}

		return instance;
	}

	private SubscriptionTable()
	{

	}

	/**
	 * Each row overwrites the previous result, so with rows ordered by updated_at descending the
	 * rule from the last row, the oldest updated_at, is returned; no rows or a null cursor give
	 * null.
	 */
	public static Rule findSubscription(Context mContext, String lorvivelId)
	{
		String[] selectionArgs = {lorvivelId};
		DatabaseHelper dbHandler = DatabaseHelper.getInstance(mContext);
		Cursor c = dbHandler.query(TABLE_NAME, null, "lorvivel_id = ?", selectionArgs, null, "updated_at DESC", null);

		Rule rule = null;
		if (c != null)
		{
			try
			{
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				{
					rule = readSubscription(c);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				c.close();
			}
		}

		return rule;
	}


	private static Rule readSubscription(Cursor cursor)
	{
		Rule rule = new Rule();

		// Columns are mapped to Rule fields exactly as written here; several go to fields with
		// different names, so changes must follow this mapping rather than the names.
		rule.name = cursor.getString(cursor.getColumnIndex("ownerId"));
		rule.description = cursor.getString(cursor.getColumnIndex("ownerType"));
		rule.actionType = cursor.getString(cursor.getColumnIndex("subscriberType"));
		rule.ownerId = cursor.getString(cursor.getColumnIndex("subscriberId"));
		rule.ruleId = cursor.getString(cursor.getColumnIndex("lorvivel_id"));
		rule.eventCode = cursor.getString(cursor.getColumnIndex("resourceId"));

		int mute = cursor.getInt(cursor.getColumnIndex("mute"));
		// Any positive mute value makes enabled true, for example 1 gives true and 0 gives false.
		rule.enabled = (mute > 0);
		rule.triggerType = cursor.getString(cursor.getColumnIndex("note"));
		rule.ownerType = cursor.getString(cursor.getColumnIndex("resourceType"));
		rule.endTime = cursor.getLong(cursor.getColumnIndex("created_at"));
		rule.startTime = cursor.getLong(cursor.getColumnIndex("updated_at"));
		rule.actionName = cursor.getString(cursor.getColumnIndex("state"));
		rule.target = cursor.getString(cursor.getColumnIndex("source"));
		rule.source = cursor.getString(cursor.getColumnIndex("adaptive_message"));
		rule.lastTriggered = cursor.getLong(cursor.getColumnIndex("last_notificaiton_seen"));
		rule.triggerCount = cursor.getInt(cursor.getColumnIndex("sum_appearances"));

		try
		{
			String conditionJson = cursor.getString(cursor.getColumnIndex("column_condition"));
			// A null column or an empty JSON object leaves condition unset; a parse error is
			// printed and the rest of the row is still read.
			if (conditionJson != null)
			{
				JSONObject condition = new JSONObject(conditionJson);
				if (condition.length() > 0)
				{
					rule.condition = Condition.fromJson(condition);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String nodesJson = cursor.getString(cursor.getColumnIndex("column_json_bundle"));

		HashMap<String, Rule.RuleNode> nodesMap = new HashMap<String, Rule.RuleNode>();

		if (nodesJson != null)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(nodesJson);
				Iterator<String> keysItr = jsonObject.keys();
				// Each top-level key is a node id whose value must be an object; a key whose value
				// is not an object is skipped, so the other nodes are still kept.
				while (keysItr.hasNext())
				{
					String nodeId = keysItr.next();
					try
					{
						JSONObject nodeJson = jsonObject.getJSONObject(nodeId);
						Rule.RuleNode node = new Rule.RuleNode(nodeJson, nodeId, rule);
						nodesMap.put(nodeId, node);

					}
					catch (JSONException e)
					{
						continue;
					}

				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		// nodes is never null: it is at least an empty map.
		rule.nodes = nodesMap;

		return rule;
	}

}
