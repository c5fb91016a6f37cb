/*
 * Exposes the index range of wheel items treated as valid.
 */
package com.cynevia.darioandroid.custom.HorizontalWheel.Adapters;

public interface ValidItemsGetter {
    public int getFirstValidItem();


    public int getLastValidItem();
}
