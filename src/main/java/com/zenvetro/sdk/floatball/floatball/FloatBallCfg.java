package com.zenvetro.sdk.floatball.floatball;

import android.graphics.drawable.Drawable;

/**
 * The ball's size in px, its icon, and where it sits on the screen.
 */
public class FloatBallCfg {
    public int mSize;
    public Drawable mIcon;
    public Gravity mGravity;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity) {
        mSize = size;
        mIcon = icon;
        mGravity = gravity;
    }

    public enum Gravity {
        // Right edge of the screen, vertically centred.
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL);

        public final int mValue;

        Gravity(int value) {
            mValue = value;
        }
    }
}
