// Stand-in for the Facebook SDK (sign-in service, not rebuilt): events are written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /**
     * Drops the SDK's configured app id, so logged events show app null.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "app " + appId + " event " + eventName + (parameters == null ? "" : " " + parameters));
    }
}
