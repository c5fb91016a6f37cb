/*
 * Keeps matching key and value lists loaded from string-array resources, plus a selection held
 * both as an index and as a key. updateValues reloads the lists and resolves the stored key again,
 * falling back to the first item. The setters keep the key and index in step, and
 * addValueToBegining adds an item at the front. Most getters expect updateValues to have loaded
 * the lists first.
 */
package com.cynevia.darioandroid.fragments.registration.getstarted.login;

import com.cynevia.darioandroid.resource.DarioResources;

import java.util.ArrayList;
import java.util.List;

public class ChooseListValuesHolder {

    /**
     * -1 means nothing is selected.
     */
    private int mSelectedItemIndex = -1;
    private ValuesList mValuesList;
    private String mSelectedKey;
    private final String mKeyResourceId;
    private final String mValuesResourceId;

    public ChooseListValuesHolder(String keyResourceId, String valuesResourceId) {
        mKeyResourceId = keyResourceId;
        mValuesResourceId = valuesResourceId;
    }

    private boolean isAvailable(List<String> keys) {
        return keys != null && !keys.isEmpty();
    }

    public void updateValues(DarioResources res) {
        final ArrayList<String> keys = res.getStringArray(mKeyResourceId);
        final ArrayList<String> values = res.getStringArray(mValuesResourceId);
        // If either array is missing or empty, the lists loaded earlier are kept.
        if (!isAvailable(keys) || !isAvailable(values)) {
            return;
        }

        // Work on copies so the lists held by the resources stay untouched
        List<String> _keys = (List<String>) keys.clone();
        List<String> _values = (List<String>) values.clone();

        mValuesList = new ValuesList(_keys, _values);

        // Example: with selected key "b" and new keys [a, c], indexOf gives -1, so the selection
        // falls back to index 0 with key "a". With no key selected, the index is left as it was.
        if (mSelectedKey != null) {
            int index = mValuesList.indexOf(mSelectedKey);
            if (index < 0) {
                mSelectedItemIndex = 0;
                mSelectedKey = mValuesList.getKey(mSelectedItemIndex);
            } else {
                mSelectedItemIndex = index;
            }
        }
    }

    public void addValueToBegining(String key, String value) {
        if (mValuesList != null) {
            List<String> keys = mValuesList.keys;
            List<String> values = mValuesList.values;

            // These lists are the holder's own copies, so adding at the front leaves the resource
            // lists alone; an item at index 2 moves to 3.
            keys.add(0, key);
            values.add(0, value);

            mValuesList = new ValuesList(mValuesList.keys, values); //We don't need to use deep copy again
            // With no key selected, the index becomes -1 unless a null key is in the list.
            mSelectedItemIndex = mValuesList.indexOf(mSelectedKey);
        }
    }

    public void setSelectedItem(int index) {
        // Out-of-range input falls back to 0, so with 3 items an index of 5 selects item 0; with
        // no items the key becomes null.
        if (index >= mValuesList.size() || index < 0) {
            mSelectedItemIndex = 0;
        } else {
            mSelectedItemIndex = index;
        }
        mSelectedKey = mValuesList.getKey(mSelectedItemIndex);
    }

    public void setLastValueSelected() {
        if (mValuesList != null) {
            setSelectedItem(mValuesList.size() - 1);
        }
    }

    public void setSelectedKey(String key) {
        mSelectedKey = key;
        if (mValuesList != null) {
            // A key that is not in the list gives -1, so isNoneSelected returns true even though
            // the key is set.
            mSelectedItemIndex = mValuesList.indexOf(mSelectedKey);
        }
    }

    public List<String> getValues() {
        // Returns the holder's own list, so changes made by callers change the holder's data.
        return mValuesList.values;
    }

    public List<String> getKeys() {
        return mValuesList.keys;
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

    public boolean isNoneSelected() {
        return mSelectedKey == null || mSelectedItemIndex == -1;
    }

    private static class ValuesList {

        List<String> keys;
        List<String> values;

        public ValuesList(List<String> keys, List<String> values) {
            this.keys = keys;
            this.values = values;
        }

        String getKey(int index) {
            // The range check uses the size of the values list, so the key and value lists are
            // expected to be the same length.
            return index >= 0 && index < size() ? keys.get(index) : null;
        }

        int indexOf(String key) {
            return keys.indexOf(key);
        }

        int size() {
            return values.size();
        }

        String getValue(int index) {
            return index >= 0 && index < size() ? values.get(index) : null;
        }

    }


}
