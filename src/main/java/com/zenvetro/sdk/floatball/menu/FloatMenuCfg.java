package com.zenvetro.sdk.floatball.menu;

/**
 * Menu radius and item size, both in px.
 */
public class FloatMenuCfg {
    public int mRadius;
    public int mItemSize;

    public FloatMenuCfg(int radius, int itemSize) {
        mRadius = radius;
        mItemSize = itemSize;
    }
}
