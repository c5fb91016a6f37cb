package com.cynevia.darioandroid.utils;

import android.util.SparseBooleanArray;

/**
 * A pool to collect bunch of conditions.
 */
public class ConditionPool {

    private SparseBooleanArray conditions;

    /**
     * Constructs ConditionPool with expected capacity.
     * @param capacity The number of conditions expected to be mapped.
     */
    public ConditionPool(int capacity){
        // Capacity is only an initial size; the array grows past it.
        conditions = new SparseBooleanArray(capacity);
    }

    /**
     * Sets state of a condition.
     * @param key An integer representing the condition.
     * @param value The condition state.
     */
    public void setConditionState(int key, boolean value){
        // Putting an existing key overwrites it, so a completed condition can be set back to
        // false.
        conditions.put(key,value);
    }

    /**
     * A shortcut to set a condition as complete.<br/>
     * Can be called instead of setConditionState(key, true);.
     * @param key An integer representing the condition.
     */
    public void setConditionComplete(int key){
        conditions.put(key,true);
    }

    /**
     * Helper function to check if all conditions are completed.
     * @return True if all conditions are true, false if not.
     */
    public boolean isAllConditionsComplete(){
        // Only keys ever set are checked, so an empty pool counts as complete.
        for(int i = 0 ; i < conditions.size() ; ++i){
            if(!conditions.get(conditions.keyAt(i))){
                return false;
            }
        }
        return true;
    }
}
