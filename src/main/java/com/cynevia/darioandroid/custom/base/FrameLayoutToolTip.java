/*
 * FrameLayout with multi-listener clicks that also holds tooltip settings: gravity, the id of a
 * view to anchor to, whether the tooltip is circular, and an overlay offset. Constructors given an
 * AttributeSet hand it to parseToolTipAttr, which pushes the parsed values back through the
 * IToolTipAttrHandler setters. Code that shows the tooltip reads them through the IToolTipView
 * getters. The context-only constructor parses nothing, so the fields keep 0, null, false and 0f.
 */
package com.cynevia.darioandroid.custom.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;

public class FrameLayoutToolTip extends FrameLayoutBase implements IToolTipView, IToolTipAttrHandler {


    //for tooltip view gravity if required
    private int mGravity;
    //for TooltipView ,id of view to anchor
    private String mIdOfView;
    private boolean mIsCircular;
    private float   mOverlayOffset;

    /**
     * Initialised after the superclass constructor but before any constructor body runs, so
     * setAttr can use it and the click propagator already exists.
     */
    private final parseToolTipAttr parseToolTipAttr = new parseToolTipAttr(this);

    public FrameLayoutToolTip(@NonNull Context context) {
        // No attributes to parse here, so the tooltip fields must be filled through the setters if
        // they are needed.
        super(context);
    }

    public FrameLayoutToolTip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        parseToolTipAttr.setAttr(context, attrs);
    }

    public FrameLayoutToolTip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        parseToolTipAttr.setAttr(context, attrs);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameLayoutToolTip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                              @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        parseToolTipAttr.setAttr(context, attrs);
    }


    public int getmGravity() {
        return mGravity;
    }


    public float getmOverlayOffset() {
        return mOverlayOffset;
    }

    public void setOverLayOffset(float overLayOffset) {
        mOverlayOffset = overLayOffset;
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
