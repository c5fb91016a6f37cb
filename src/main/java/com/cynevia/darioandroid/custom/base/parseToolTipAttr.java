/*
 * Reads the tooltip attributes from an XML AttributeSet and pushes them into an
 * IToolTipAttrHandler; each tooltip view in this package builds one, passing itself in.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cynevia.darioandroid.R;

public class parseToolTipAttr {

    private final IToolTipAttrHandler mToolTipAttrHandler;

    public parseToolTipAttr(IToolTipAttrHandler handler) {
        this.mToolTipAttrHandler = handler;
    }

    void setAttr(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToolTipViewAttr);
        // attribute indices within ToolTipViewAttr: 0 gravity, 1 rounded background, 2 anchor view id, 3 offset
        mToolTipAttrHandler.setmIdOfView(a.getString(2));
        // Matched case-insensitively, so "top" selects TOP. A missing value gives null, which
        // equalsIgnoreCase treats as no match, so both null and unknown text such as "left" fall
        // through to BOTTOM.
        String tv_val = a.getString(0);
        if ("BOTTOM".equalsIgnoreCase(tv_val)) {
            mToolTipAttrHandler.setmGravity(Gravity.BOTTOM);
        } else if ("TOP".equalsIgnoreCase(tv_val)) {
            mToolTipAttrHandler.setmGravity(Gravity.TOP);

        } else if ("START".equalsIgnoreCase(tv_val)) {
            mToolTipAttrHandler.setmGravity(Gravity.START);
        } else if ("END".equalsIgnoreCase(tv_val))
            mToolTipAttrHandler.setmGravity(Gravity.END);
        else {
            mToolTipAttrHandler.setmGravity(Gravity.BOTTOM);
        }

        // Defaults to circular when the attribute is unset.
        boolean roundness = a.getBoolean(1, true);
        mToolTipAttrHandler.setIsCircular(roundness);
        // An unset offset reads as 0.
        float idOffset = a.getFloat(3, 0);
        mToolTipAttrHandler.setOverLayOffset(idOffset);
        // Returns the TypedArray to its pool, so none of its values may be read after this.
        a.recycle();
    }
}
