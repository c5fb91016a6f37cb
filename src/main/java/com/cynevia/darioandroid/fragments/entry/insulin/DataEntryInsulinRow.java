/*
 * Insulin entry row that can slide left, adding only the XML-inflation constructors of
 * LeftSlidableItemView and no behavior of its own.
 */
package com.cynevia.darioandroid.fragments.entry.insulin;

import android.content.Context;
import android.util.AttributeSet;

import com.cynevia.darioandroid.custom.LeftSlidableItemView;

public class DataEntryInsulinRow extends LeftSlidableItemView {

    public DataEntryInsulinRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataEntryInsulinRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
