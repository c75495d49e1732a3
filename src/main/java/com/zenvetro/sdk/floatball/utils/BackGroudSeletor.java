package com.zenvetro.sdk.floatball.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BackGroudSeletor {

    /**
     * The drawable resource of the app's package with the given name.
     */
    public static Drawable getdrawble(String resName, Context context) {
        int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        return context.getResources().getDrawable(id, null);
    }

    /**
     * The image file at filePath. A file that is not there (yet) gives a drawable with no bitmap,
     * which draws nothing.
     */
    public static Drawable getdrawble2(String filePath, Context context) {
        return new BitmapDrawable(context.getResources(), filePath);
    }
}
