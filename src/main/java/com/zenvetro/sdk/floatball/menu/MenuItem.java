package com.zenvetro.sdk.floatball.menu;

import android.graphics.drawable.Drawable;

/**
 * One menu entry: its icon, and for linked entries the target url and browser flag. A tap on the
 * entry calls action().
 */
public abstract class MenuItem {
    public Drawable mDrawable;
    public String mUrl;
    public String mBrowser;

    public MenuItem(Drawable drawable) {
        mDrawable = drawable;
    }

    public MenuItem(Drawable drawable, String url, String browser) {
        mDrawable = drawable;
        mUrl = url;
        mBrowser = browser;
    }

    public abstract void action();
}
