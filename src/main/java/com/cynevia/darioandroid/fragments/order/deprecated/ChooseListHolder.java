/*
 * Holds a list of options loaded from a DarioResources options map, and tracks the current choice
 * both as a key and as an index into that list. The constructor loads the values at once from the
 * app-wide resources. updateValues reloads them, can drop one key, and then re-resolves the choice
 * so the key and index agree. The setters change the choice and the getters expose values for
 * display.
 */
package com.cynevia.darioandroid.fragments.order.deprecated;

import com.cynevia.darioandroid.Dario;
import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.Map;

public class ChooseListHolder {
    private String mSelectedKey;
    private final String mResourceId;

    private ValuesList mValuesList;
    /**
     * Position in ValuesList order. After setSelectedKey with an unknown key it is -1, and
     * getSelectedValue then returns null.
     */
    private int mSelectedItemIndex;


    /**
     * see {@link ChooseListHolder#ChooseListHolder(String, String)}
     */
    ChooseListHolder(String resourceId) {
        this(resourceId, null);
    }

    /**
     * This constructor initializes keys and values list from DarioResources
     * and sets selected item to item under selectedKey key.
     * @param resourceId
     * @param selectedKey = null - by default 1st item will be selected
     */
    ChooseListHolder(String resourceId, String selectedKey) {
        mResourceId = resourceId;
        mSelectedKey = selectedKey;
        updateValues(Dario.getInstance().getDarioResources());
    }

    public void updateValues(DarioResources res) {
        updateValues(res, null);
    }

    public void updateValues(DarioResources res, String keyToRemove) {
        Map<String, Object> valuesMap = res.getOptions(mResourceId);
        // A null or empty map leaves the previous list and choice untouched. If this happens
        // during the constructor, mValuesList stays null until a later call finds options.
        if (valuesMap == null || valuesMap.isEmpty()) {
            return; // keep values unchanged
        }
        if (keyToRemove != null) {
            valuesMap.remove(keyToRemove);
            if (keyToRemove.equals(mSelectedKey)) { // selected item was removed, set default
                mSelectedKey = null;
            }
        }

        // List order follows the iteration order of whatever Map getOptions returns.
        mValuesList = new ValuesList(valuesMap);

        if (mSelectedKey != null) {
            int index = mValuesList.indexOf(mSelectedKey);
            // Example: if the selected "eu" is no longer in the options, the index falls to 0 and
            // the key becomes the first item's key. The key becomes null if the list is empty.
            if (index < 0) {
                mSelectedItemIndex = 0;
                mSelectedKey = mValuesList.getKey(mSelectedItemIndex);
            } else {
                mSelectedItemIndex = index;
            }
        } else {
            mSelectedItemIndex = 0;
            mSelectedKey = mValuesList.getKey(0); // get 1st item by default
        }
    }

    public void setSelectedItem(int index) {
        // Out-of-range indexes, such as -1 or size(), fall back to the first item instead of
        // throwing.
        if (index >= mValuesList.size() || index < 0) {
            index = 0;
        }

        mSelectedItemIndex = index;
        mSelectedKey = mValuesList.getKey(mSelectedItemIndex);
    }

    public void setSelectedKey(String selectedKey) {
        mSelectedKey = selectedKey;
        // If no list is loaded yet, only the key is stored, and updateValues maps it to an index
        // later.
        if (mValuesList != null) {
            mSelectedItemIndex = mValuesList.indexOf(mSelectedKey);
        }
    }

    public ArrayList<String> getValues() {
        return mValuesList.values;
    }

    public int getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    public String getValue(int index) {
        return mValuesList.getValue(index);
    }

    public String getSelectedValue() {
        return getValue(mSelectedItemIndex);
    }

    public String getSelectedKey() {
        return mSelectedKey;
    }

    /**
     * Stores keys of selectable values list and values list
     * in two arrays where they are stored in appropriate order.
     */
    private static class ValuesList {
        ArrayList<String> keys;
        ArrayList<String> values;

        /**
         * Entries with null values are skipped, so keys and values stay parallel and of equal
         * length. Example: {a→"A", b→null, c→"C"} gives keys [a, c] and values ["A", "C"].
         */
        public ValuesList(Map<String, Object> valuesMap) {
            values = new ArrayList<String>(valuesMap.size());
            keys = new ArrayList<String>(valuesMap.size());

            for (Map.Entry<String, Object> value : valuesMap.entrySet()) {
                if (value.getValue() != null) {
                    keys.add(value.getKey());
                    values.add(value.getValue().toString());
                }
            }
        }

        String getKey(int index) {
            return (index >= 0 && index < size()) ?
                    keys.get(index) : null;
        }

        int indexOf(String key) {
            return keys.indexOf(key);
        }

        int size() {
            return values.size();
        }

        String getValue(int index) {
            return (index >= 0 && index < size()) ?
                    values.get(index) : null;
        }
    }
}
