/*
 * Image button with multi-listener clicks that also stores tooltip gravity, anchor view id,
 * circular flag and overlay offset. Both constructors require an AttributeSet, which
 * parseToolTipAttr reads straight after the superclass constructor, writing the results back
 * through the IToolTipAttrHandler setters. Tooltip code reads them through IToolTipView.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ImageButtonTooltip extends ImageButtonBase implements IToolTipView, IToolTipAttrHandler {

    /**
     * Created after the superclass constructor and before the constructor bodies run, so setAttr
     * below can use it.
     */
    private final parseToolTipAttr parseToolTipAttr = new parseToolTipAttr(this);

    //for tooltip view gravity if required
    private int mGravity;
    //for TooltipView ,id of view to anchor
    private String mIdOfView;
    private boolean mIsCircular;
    private float mOverlayOffset;

    public ImageButtonTooltip(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseToolTipAttr.setAttr(context, attrs);

    }

    public ImageButtonTooltip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseToolTipAttr.setAttr(context, attrs);

    }

    public int getmGravity() {
        return mGravity;
    }


    public String getmIdOfView() {
        return mIdOfView;
    }

    public void setmIdOfView(String id) {
        this.mIdOfView = id;
    }

    public void setmGravity(int gravity) {
        this.mGravity = gravity;
    }

    public void setIsCircular(boolean isCircular) {
        this.mIsCircular = isCircular;
    }

    public float getmOverlayOffset() {
        return mOverlayOffset;
    }

    public void setOverLayOffset(float overLayOffset) {
        mOverlayOffset = overLayOffset;
    }

    public boolean getIsCircular() {
        return mIsCircular;
    }

    @Override
    public View getView() {
        // Returns itself so that IToolTipView callers get a View.
        return this;

    }

}
