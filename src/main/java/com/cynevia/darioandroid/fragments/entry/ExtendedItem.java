/*
 * Abstract base for selectable list entries. It holds an id, a name, an icon path or resource, and
 * display flags: favorite, checked, add-button versus checkbox, hidden right image and
 * should-open. It also counts image reload attempts. Subclasses decide how the icon is drawn in
 * fillIcon.
 */
package com.cynevia.darioandroid.fragments.entry;

import android.widget.ImageView;

public abstract class ExtendedItem implements Cloneable {
    protected String mIconPath;
    /**
     * -1 marks that no drawable resource was chosen for the icon.
     */
    protected int mIconResource = EMPTY_ICON_RESOURCE_DRAWABLE;
    protected String mName;
    protected int mId;
    /**
     * Public so callers can increment it directly; reloadNeeded compares it with 5.
     */
    public int mTryingReloadImageCount;
    private boolean mIsFavorite;
    private boolean mIsChecked;
    private boolean needImageReload;
    private boolean mIsRightImageHidden;
    private static final int EMPTY_ICON_RESOURCE_DRAWABLE = -1;
    private boolean mHasAddButton = true;
    private boolean shouldOpen;

    public ExtendedItem() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * A shallow field copy via Object.clone; every field is a primitive or a String, so the copy
     * shares no mutable state.
     */
    @Override
    protected ExtendedItem clone() throws CloneNotSupportedException {
        return (ExtendedItem) super.clone();
    }

    public String getIconPath() {
        return mIconPath;
    }

    public String getName() {
        return mName;
    }


    public void setName(String name) {
        mName = name;
    }

    public abstract void fillIcon(ImageView imageView, int textSize);

    /**
     * A null Boolean is treated as false.
     */
    public void setFavorite(Boolean favorite) {
        mIsFavorite = favorite == null ? false : favorite;
    }

    public void setOppositeFavorite() {
        mIsFavorite = !mIsFavorite;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public boolean hasAddButton() {
        return mHasAddButton;
    }

    /**
     * Nothing here sets the flag back, so an item stays in checkbox mode once switched.
     */
    public void setToCheckbox() {
        mHasAddButton = false;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    /**
     * Only the favorite flag is copied; name, id, icon and other flags stay as they were.
     */
    public void applyData(ExtendedItem extraItem) {
        this.setFavorite(extraItem.isFavorite());
    }

    /**
     * True while fewer than 5 attempts were counted: a count of 4 gives true, 5 gives false.
     */
    public boolean reloadNeeded() {
        return mTryingReloadImageCount < 5;
    }

    public void resetReloadCount() {
        mTryingReloadImageCount = 0;
    }

    public boolean isNeedImageReload() {
        return needImageReload;
    }

    public void setNeedImageReload(boolean needImageReload) {
        this.needImageReload = needImageReload;
    }

    public boolean isRightImageHidden() {
        return mIsRightImageHidden;
    }

    public void setIsRightImageHidden(boolean isRightImageHidden) {
        mIsRightImageHidden = isRightImageHidden;
    }

    public boolean showActionSheet() {
        return true;
    }

    public boolean isShouldOpen() {
        return shouldOpen;
    }

    public void setShouldOpen(boolean shouldOpen) {
        this.shouldOpen = shouldOpen;
    }
}
