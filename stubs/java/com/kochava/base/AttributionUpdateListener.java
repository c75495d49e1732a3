// Stand-in for the Kochava SDK (attribution and events, not rebuilt).
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
