// Stand-in for the Kochava SDK (attribution and events, not rebuilt): the attribution is "" until
// a test's own setAttribution call gives one, and events are written to the log.
package com.kochava.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    private static final String TAG = "KochavaTracker";

    private static volatile String attribution = "";
    private static volatile Configuration configuration;

    public static class Configuration {
        final Context context;
        String appGuid;
        AttributionUpdateListener attributionUpdateListener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
            this.attributionUpdateListener = listener;
            return this;
        }
    }

    public static class Event {
        private final int eventType;
        private final JSONObject data = new JSONObject();

        public Event(int eventType) {
            this.eventType = eventType;
        }

        public Event setPrice(double price) {
            return put("price", price);
        }

        public Event setName(String name) {
            return put("name", name);
        }

        public Event setCurrency(String currency) {
            return put("currency", currency);
        }

        public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
            put("receipt_data", receiptData);
            return put("receipt_signature", receiptSignature);
        }

        private Event put(String key, Object value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }

    public static void configure(Configuration config) {
        configuration = config;
        Log.i(TAG, "configured app guid " + config.appGuid);
    }

    public static String getAttribution() {
        return attribution;
    }

    public static void sendEvent(Event event) {
        Log.i(TAG, "event " + event.eventType + " " + event.data);
    }

    // Test hook: getAttribution() answers json from now on and the configured listener is told.
    public static void setAttribution(final String json) {
        attribution = json;
        final Configuration config = configuration;
        if (config != null && config.attributionUpdateListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    config.attributionUpdateListener.onAttributionUpdated(json);
                }
            });
        }
    }
}
