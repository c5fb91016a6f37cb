/*
 * Persists devices in SQLite and rebuilds them from it. insertDevice writes one devices row, with
 * capabilities and labels stored as JSON array text, then one row per action, event and trigger in
 * their own tables. Each of those rows owns rows in args, which are found again by arg_owner_id
 * plus arg_owner_type, and each arg owns rows in constraints keyed by arg_id. Reads go the other
 * way: getDeviceByName and getAllDevices pass each devices row to toDevice, which loads the
 * actions, events and triggers, and each of those loads its args and their constraints. Every read
 * opens its own cursor through DatabaseHelper and closes it in a finally block.
 */
package com.lorvivel.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lorvivel.android.database.BaseTableHandler;
import com.lorvivel.android.utils.Logger;
import com.lorvivel.resources.device.Capability;
import com.lorvivel.resources.device.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.sqlite.database.sqlite.SQLiteDatabase;

public final class DeviceTableHandler extends BaseTableHandler {
    private static DeviceTableHandler instance = null;

    /**
     * Creates the handler on the first call and returns that same object afterwards; the static
     * methods below never use it, only clearTable needs an instance.
     */
    public static DeviceTableHandler getInstance() {
        if (instance == null) instance = new DeviceTableHandler();
        return instance;
    }

    /**
     * Writes the device and all its children in one transaction. If anything throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back every row written so far, and
     * the exception is logged, not rethrown. A null device, or a database that is null or
     * read-only, returns before any write.
     */
    public static void insertDevice(Context context, Device device) {

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        SQLiteDatabase trustedDB = databaseHandler.dbHelper.getWritableDatabase();

        if ((trustedDB == null) || trustedDB.isReadOnly() || (device == null)) return;

        String capabilitiesTableName = "devices";
        if (TextUtils.isEmpty(capabilitiesTableName)) return;

        // Taking DatabaseHelper.writeLock serializes this transaction with any other writer that
        // uses the same lock.
        synchronized (DatabaseHelper.writeLock) {
            try {
                trustedDB.beginTransaction();

                ContentValues contentValues = new ContentValues();

                contentValues.put("device_id", device.getId());
                contentValues.put("name", device.getName());
                contentValues.put("vendor", device.getVendor());
                contentValues.put("type", device.getType());
                contentValues.put("image", device.getImage());

                // Each capability is stored as its whole JSON object; toDevice later keeps only
                // those whose name is found in CapabilitiesTable.
                JSONArray capabilitiesIds = new JSONArray();
                for (int capabilityIndex = 0; capabilityIndex < device.getCapabilities().size(); capabilityIndex++) {
                    capabilitiesIds.put(device.getCapabilities().get(capabilityIndex).toJson());
                }
                contentValues.put("capabilities", capabilitiesIds.toString());

                // Each label is stored as its JSON form; toDevice turns each element back into a
                // string and parses it with PlaceInfo.fromJson.
                JSONArray labelsIds = new JSONArray();
                for (int labelIndex = 0; labelIndex < device.getLabels().size(); labelIndex++) {
                    labelsIds.put(device.getLabels().get(labelIndex).toJson());
                }
                contentValues.put("labels", labelsIds.toString());

                // The row id returned here is not read, because child rows link to the device by
                // device.getId(), not by this row id.
                trustedDB.insert("devices", null, contentValues);

                for (ContactSyncData action : device.actions) {
                    ContentValues actionContentValues = new ContentValues();
                    actionContentValues.put("device_id", device.getId());
                    actionContentValues.put("action", action.title);
                    actionContentValues.put("human", action.source);
                    // insert returns the new row id as a long, narrowed to int here, and that id
                    // becomes arg_owner_id for this action's args. A failed insert returns -1, and
                    // the args below are still written with that owner id.
                    int actionId = (int) trustedDB.insert("deice_actions", null, actionContentValues);

                    for (EntryGroup arg : action.entries) {
                        // The "action" owner type must stay equal to the string loadActions passes
                        // to loadArgs, or these args are never read back.
                        int argId = (int) trustedDB.insert("args", null, argValues(arg, "action", actionId));

                        for (LabelEntry constraint : arg.entries) {
                            // Each constraint links to its arg through the args row id just
                            // returned.
                            trustedDB.insert("constraints", null, constraintValues(constraint, argId));
                        }
                    }
                }

                // Events follow the same pattern as actions, with owner type "event", which
                // loadEvents must match.
                for (ContactGroupInfo event : device.events) {
                    ContentValues eventContentValues = new ContentValues();
                    eventContentValues.put("device_id", device.getId());
                    eventContentValues.put("tech_name", event.title);
                    eventContentValues.put("human_name", event.source);
                    int eventId = (int) trustedDB.insert("device_events", null, eventContentValues);

                    for (EntryGroup arg : event.entries) {

                        int argId = (int) trustedDB.insert("args", null, argValues(arg, "event", eventId));

                        for (LabelEntry constraint : arg.entries) {
                            trustedDB.insert("constraints", null, constraintValues(constraint, argId));
                        }
                    }
                }

                for (ContactGroupData trigger : device.triggers) {
                    ContentValues triggerContentValues = new ContentValues();
                    triggerContentValues.put("device_id", device.getId());
                    triggerContentValues.put("tech_name", trigger.title);
                    triggerContentValues.put("human_name", trigger.source);
                    // Stored as tags.toString(); loadTriggers turns it back with splitOperators,
                    // which expects the bracketed, comma-separated text, for example "[gt, lt]".
                    triggerContentValues.put("operators", trigger.tags.toString());
                    int triggerId = (int) trustedDB.insert("device_triggers", null, triggerContentValues);

                    for (EntryGroup arg : trigger.entries) {
                        int argId = (int) trustedDB.insert("args", null, argValues(arg, "trigger", triggerId));

                        for (LabelEntry constraint : arg.entries) {
                            trustedDB.insert("constraints", null, constraintValues(constraint, argId));
                        }
                    }
                }

                // Reached only when every insert above ran without throwing; endTransaction then
                // commits all the rows together.
                trustedDB.setTransactionSuccessful();
            } catch (Exception e) {
                databaseHandler.logger.logException(Logger.Level.ERROR, Logger.Category.DATABASE, "DatabaseHandler",
                        "insertDevice()", e);
            } finally {
                // inTransaction is false when beginTransaction itself threw, so endTransaction is
                // only called on a transaction that was actually started.
                if (trustedDB.inTransaction()) {
                    trustedDB.endTransaction();
                }
            }
        }
    }

    /**
     * Maps a LabelEntry onto a constraints row: label goes to operator, icon to first_value, url
     * to second_value; loadConstraints reads the same three columns back with the same mapping.
     */
    private static ContentValues constraintValues(LabelEntry constraint, int argId) {
        ContentValues constraintContentValues = new ContentValues();
        constraintContentValues.put("arg_id", argId);

        constraintContentValues.put("operator", constraint.label);
        constraintContentValues.put("first_value", constraint.icon);
        constraintContentValues.put("second_value", constraint.url);
        return constraintContentValues;
    }

    /**
     * value is the row id of the owning action, event or trigger, and ownerType says which of the
     * three it is, as their row ids overlap.
     */
    private static ContentValues argValues(EntryGroup arg, String ownerType, int value) {

        ContentValues argContentValues = new ContentValues();
        argContentValues.put("arg_owner_id", value);
        argContentValues.put("arg_owner_type", ownerType);
        argContentValues.put("arg", arg.title);
        argContentValues.put("type", arg.subtitle);
        return argContentValues;
    }

    public static Device getDeviceByName(Context context, String deviceName) {
        // The name is passed as a bound argument, so it needs no quote escaping
        String[] sqlDeviceName = {deviceName};
        // SQLite's NOCASE folds only ASCII letters, so "Lamp" matches a stored "lamp", but
        // non-ASCII letters must match exactly. When several rows match, only the first becomes
        // the result.
        String selectionClause = "name = ? COLLATE NOCASE";

        Cursor cursorDevice = DatabaseHelper.getInstance(context).query("devices", null,
                selectionClause, sqlDeviceName, null, null, null);

        if (cursorDevice != null) {
            try {
                if (cursorDevice.getCount() > 0) {

                    cursorDevice.moveToFirst();
                    // Returns null instead when toDevice throws, because the catch below falls
                    // through to the final return.
                    return toDevice(context,cursorDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursorDevice.close();
            }
        }
        return null;
    }

    /**
     * Builds a Device from the cursor's current row without moving the cursor, then runs child
     * queries for its actions, events and triggers.
     */
    private static Device toDevice(Context context, Cursor cursor) {

        String capabilitiesColumn = "capabilities";
        ArrayList<Capability> capabilities = new ArrayList<>();
        try {
            // A JSONException, for example from unparsable column text, ends the loop but keeps
            // the capabilities already added, and the device is still built.
            JSONArray outcomeCapsules = new JSONArray(cursor.getString(cursor.getColumnIndex(capabilitiesColumn)));
            for (int index = 0; index < outcomeCapsules.length(); index++) {

                Capability capability = Capability.fromJson(outcomeCapsules.getJSONObject(index));

                if (capability != null) {
                    // A capability is kept only if CapabilitiesTable returns a stored one with the
                    // same name, and the stored object is kept, not the parsed one. Example: if
                    // the column holds [A, B] and only A is in CapabilitiesTable, the list is [A].
                    Capability storedCapability = CapabilitiesTable.getInstance().findByName(context, capability.getName());
                    if (storedCapability != null) {
                        capabilities.add(storedCapability);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String labelsColumn = "labels";
        ArrayList<PlaceInfo> labels = new ArrayList<>();
        try {
            JSONArray labelsJsonArray = new JSONArray(cursor.getString(cursor.getColumnIndex(labelsColumn)));
            for (int index = 0; index < labelsJsonArray.length(); index++) {

                labels.add(PlaceInfo.fromJson(labelsJsonArray.getJSONObject(index).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Device device = new Device(cursor.getInt(cursor.getColumnIndex("device_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("vendor")),
                cursor.getString(cursor.getColumnIndex("image")),
                capabilities, labels);

        // Each loader runs its own queries: one for the owners, one per owner for its args, and
        // one per arg for its constraints. A device with 2 actions of 3 args each costs 1 + 2 + 6
        // = 9 queries for the actions alone.
        device.actions = loadActions(context, device);
        device.events = loadEvents(context, device);
        device.triggers = loadTriggers(context, device);

        return device;
    }

    private static ArrayList<ContactGroupData> loadTriggers(Context context, Device device) {
        ArrayList<ContactGroupData> triggerList = new ArrayList<ContactGroupData>();
        Cursor result = null;

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);

        String[] args = {
                String.valueOf(device.getId())};


        result = databaseHandler.query("device_triggers", null, "device_id = ?",
                args, null, null, null );

        if (result != null) {
            try {
                while (result.moveToNext()) {

                    ContactGroupData contactGroupData = new ContactGroupData();
                    contactGroupData.source = result.getString(result.getColumnIndex("human_name"));
                    contactGroupData.title = result.getString(result.getColumnIndex("tech_name"));
                    contactGroupData.tags = splitOperators(result.getString(result.getColumnIndex("operators")));
                    // The trigger row's id column is matched against arg_owner_id, which
                    // insertDevice filled from the row id its insert returned, together with the
                    // type "trigger".
                    contactGroupData.entries = loadArgs(context, "trigger", result.getInt(result.getColumnIndex("id")));

                    triggerList.add(contactGroupData);

                }
            } catch (Exception e) {
                // Triggers added before the failing row are still returned.
                e.printStackTrace();
            } finally {
                result.close();
            }

        }

        return triggerList;
    }

    /**
     * Drops the first and last characters, then splits on commas and trims each piece. Example:
     * "[a, b]" → "a, b" → ["a", "b"], and "[]" → []. An empty string throws
     * StringIndexOutOfBoundsException and a null throws
     * NullPointerException; either one ends loadTriggers' loop.
     */
    private static ArrayList<String> splitOperators(String operators) {
        String subOperators = operators.substring(1, operators.length() - 1);
        // An operator whose own text contains a comma comes back as two entries, since the split
        // can't tell it from a separator: "[a,b, c]" gives ["a", "b", "c"].
        String[] operatorsList = subOperators.isEmpty() ? new String[0] : subOperators.split(",");
        ArrayList<String> result = new ArrayList<>();
        for (String operator : operatorsList) {
            result.add(operator.trim());
        }
        return result;
    }

    /**
     * Same shape as loadTriggers without the operators column; an exception on any row stops the
     * loop and returns the events already read.
     */
    private static ArrayList<ContactGroupInfo> loadEvents(Context context, Device device) {

        ArrayList<ContactGroupInfo> eventsList = new ArrayList<ContactGroupInfo>();
        Cursor result = null;

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        String[] args = {
                String.valueOf(device.getId())};

        result = databaseHandler.query("device_events", null, "device_id = ?", args, null, null, null );

        if (result != null) {
            try {
                while (result.moveToNext()) {
                    ContactGroupInfo contactSyncData = new ContactGroupInfo();
                    contactSyncData.source = result.getString(result.getColumnIndex("human_name"));
                    contactSyncData.title = result.getString(result.getColumnIndex("tech_name"));
                    // The "event" owner type must match what insertDevice passed to argValues for
                    // events.
                    contactSyncData.entries = loadArgs(context, "event", result.getInt(result.getColumnIndex("id")));
                    eventsList.add(contactSyncData);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                result.close();
            }
        }

        return eventsList;
    }

    /**
     * The table name here must match the one used in insertDevice and clearTable.
     */
    private static ArrayList<ContactSyncData> loadActions(Context context, Device device) {

        ArrayList<ContactSyncData> actionsList = new ArrayList<ContactSyncData>();
        Cursor result = null;

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);

        String[] args = {
                String.valueOf(device.getId())};

        result = databaseHandler.query("deice_actions", null, "device_id = ?", args, null, null, null );

        if (result != null) {
            try {
                while (result.moveToNext()) {
                    ContactSyncData contactSyncData = new ContactSyncData();
                    contactSyncData.title = result.getString(result.getColumnIndex("action"));
                    contactSyncData.source = result.getString(result.getColumnIndex("human"));
                    // The "action" owner type must match insertDevice's argValues call for
                    // actions.
                    contactSyncData.entries = loadArgs(context, "action", result.getInt(result.getColumnIndex("id")));
                    actionsList.add(contactSyncData);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                result.close();
            }
        }

        return actionsList;
    }

    /**
     * Returns the args whose arg_owner_id equals id and whose arg_owner_type equals ownerType. The
     * first failing row ends the list.
     */
    private static ArrayList<EntryGroup> loadArgs(Context context, String ownerType, int id) {

        ArrayList<EntryGroup> result = new ArrayList<>();
        Cursor cursor = null;

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);

        String[] args = {
                String.valueOf(id), ownerType};

        cursor = databaseHandler.query("args", null, "arg_owner_id = ? AND arg_owner_type = ?", args, null, null, null );

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    EntryGroup entryGroup = new EntryGroup();
                    entryGroup.title = cursor.getString(cursor.getColumnIndex("arg"));
                    entryGroup.subtitle = cursor.getString(cursor.getColumnIndex("type"));

                    // When the result has no arg_id column, getColumnIndex returns -1 and the arg
                    // gets an empty constraint list instead of a read that would fail.
                    final int columnIndex = cursor.getColumnIndex("arg_id");
                    if (columnIndex != -1) {
                        entryGroup.entries = loadConstraints(context,
                                cursor.getInt(columnIndex));
                    } else {
                        entryGroup.entries = new ArrayList<>();
                    }
                    result.add(entryGroup);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Returns every constraints row whose arg_id equals id. There is no ORDER BY, so the order is
     * whatever SQLite yields, and an error stops reading but keeps the rows already read.
     */
    private static ArrayList<LabelEntry> loadConstraints(Context context, int id) {

        ArrayList<LabelEntry> result = new ArrayList<>();
        Cursor cursor = null;
        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        String[] args = {
                String.valueOf(id)};

        cursor = databaseHandler.query("constraints", null, "arg_id = ?", args, null, null, null );

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    LabelEntry labelEntry = new LabelEntry();
                    labelEntry.label = cursor.getString(cursor.getColumnIndex("operator"));
                    labelEntry.icon = cursor.getString(cursor.getColumnIndex("first_value"));
                    labelEntry.url = cursor.getString(cursor.getColumnIndex("second_value"));
                    result.add(labelEntry);

                }
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Rebuilds every stored device. An exception while building one stops the loop and returns the
     * devices already built, and the query cost grows with all child rows, since toDevice queries
     * per device.
     */
    public static ArrayList<Device> getAllDevices(Context context) {

        DatabaseHelper databaseHandler = DatabaseHelper.getInstance(context);
        Cursor cursor = databaseHandler.query("devices", null, null, null, null, null, null);

        ArrayList<Device> result = new ArrayList<Device>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(toDevice(context, cursor));
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    protected final String getTableName() {
        // Must stay equal to the table that insertDevice and the queries in this class use.
        return "devices";
    }


    @Override
    public final void clearTable(Context context) {
        // After the parent's clear, the five child tables that insertDevice fills besides devices
        // are passed to deleteTables together.
        super.clearTable(context);
        List<String> arrayList = new ArrayList<String>(5);
        arrayList.add("deice_actions");
        arrayList.add("device_triggers");
        arrayList.add("device_events");
        arrayList.add("args");
        arrayList.add("constraints");

        DatabaseHelper.getInstance(context).deleteTables(arrayList);
    }
}
