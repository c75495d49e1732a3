package com.zenvetro.aliancashinobih5.gp;

import android.content.Context;
import android.webkit.WebSettings;

public class DeviceUtil {

    /**
     * The web view's user agent; the system's http.agent when the web view can't answer.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent");
        }
    }
}
