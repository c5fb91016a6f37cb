/*
 * LinearLayout with multi-listener clicks that also holds tooltip settings: gravity, the id of a
 * view to anchor to, whether the tooltip is circular, and an overlay offset. Constructors given an
 * AttributeSet pass it to parseToolTipAttr, which writes the parsed values back through the
 * IToolTipAttrHandler setters. Tooltip code reads them through the IToolTipView getters. The
 * context-only constructor parses nothing, so the fields keep 0, null, false and 0f until a setter
 * is called.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

public class LinearLayoutToolTip extends LinearLayoutBase implements IToolTipView, IToolTipAttrHandler {

    /**
     * Initialised after the superclass constructor but before any constructor body, so it is ready
     * when setAttr runs and the click propagator already exists.
     */
    private final parseToolTipAttr parseToolTipAttr = new parseToolTipAttr(this);

    //for tooltip view gravity if required
    private int mGravity;
    //for TooltipView ,id of view to anchor
    private String mIdOfView;
    private boolean mIsCircular;
    private float mOverlayOffset;


    public LinearLayoutToolTip(@NonNull Context context) {
        // No attributes to parse here, so the tooltip fields keep their Java defaults.
        super(context);
    }

    public LinearLayoutToolTip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseToolTipAttr.setAttr(context, attrs);

    }

    public LinearLayoutToolTip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseToolTipAttr.setAttr(context, attrs);

    }


    public LinearLayoutToolTip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                               @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseToolTipAttr.setAttr(context, attrs);

    }
    public float getmOverlayOffset() {
        return mOverlayOffset;
    }

    public void setOverLayOffset(float overLayOffset) {
        mOverlayOffset = overLayOffset;
    }

    public int getmGravity() {
        return mGravity;
    }

    public String getmIdOfView() {
        return mIdOfView;
    }

    public void setmIdOfView(String id) {
        mIdOfView = id;
    }

    public void setmGravity(int gravity) {
        mGravity = gravity;
    }

    public void setIsCircular(boolean isCircular) {
        this.mIsCircular = isCircular;
    }

    public boolean getIsCircular() {
        return mIsCircular;
    }

    @Override
    public View getView() {
        return this;
    }


}
