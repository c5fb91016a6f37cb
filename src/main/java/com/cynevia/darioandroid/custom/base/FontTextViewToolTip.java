/*
 * Text view with click fan-out that also carries tooltip settings: gravity, the id of an anchor
 * view, a circular flag and an overlay offset. When it is built with an AttributeSet,
 * parseToolTipAttr reads these from XML through the IToolTipAttrHandler setters, and tooltip code
 * reads them back through the IToolTipView getters. The one-argument constructor skips parsing,
 * leaving 0, null, false and 0f.
 */
package com.cynevia.darioandroid.custom.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FontTextViewToolTip extends FontTextViewBase implements IToolTipView, IToolTipAttrHandler {

    /**
     * Field initialisers run after the superclass constructor and before the constructor body, so
     * the helper exists by the time setAttr is called.
     */
    private final parseToolTipAttr parseToolTipAttr = new parseToolTipAttr(this);

    private int mGravity;
    //for TooltipView ,id of view to anchor
    private String mIdOfView;
    private boolean mIsCircular;
    private float mOverlayOffset;

    public FontTextViewToolTip(Context context) {
        super(context);
    }

    public FontTextViewToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseToolTipAttr.setAttr(context, attrs);
    }

    public FontTextViewToolTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
