/*
 * Mutable model for one drawer row, read and updated by DrawerAdapter. A value of -1 in the icon,
 * title, count or show-count field means unset. mCount decides whether an optional entry is
 * visible, while mShowCount is the separate number drawn in the badge.
 */
package com.evvitix.ixonosott.temp1.drawer;

public class DrawerEntry {
    private int mIconResId = -1;
    private int mTitleResId = -1;
    private boolean mIsCountShown = false;
    /**
     * DrawerAdapter hides an optional entry while this is zero or less, including the initial -1.
     */
    private int mCount = -1;
    /**
     * Shown in the badge only when mIsCountShown is true and the value is positive.
     */
    private int mShowCount = -1;
    /**
     * Only optional entries depend on mCount for visibility; other entries are always listed.
     */
    private boolean mIsOptional = false;
    private boolean mIsSelected = false;

    public void setCount(final int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setShowCount(final int showCount) {
        mShowCount = showCount;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public void setIsCountShown(boolean isCountShown) {
        mIsCountShown = isCountShown;
    }

    public boolean isCountShown() {
        return mIsCountShown;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setTitleResId(int titleResId) {
        mTitleResId = titleResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }


    public void setIsOptional(boolean isOptional) {
        mIsOptional = isOptional;
    }

    public boolean isOptional() {
        return mIsOptional;
    }
    
    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
    
    public boolean isSelected() {
        return mIsSelected; 
    }
}
