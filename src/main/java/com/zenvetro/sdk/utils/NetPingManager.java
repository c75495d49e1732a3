package com.zenvetro.sdk.utils;

import android.content.Context;

/**
 * Pings one host about once a second until release(), telling the listener each delay or error.
 */
public class NetPingManager {
    private String host;
    private IOnNetPingListener listener;
    private volatile boolean running = true;

    public interface IOnNetPingListener {
        void onDelay(long delayMillis);

        void onError();
    }

    public NetPingManager(Context context, String host, IOnNetPingListener listener) {
        this.host = host;
        this.listener = listener;
    }

    /** Runs on the calling thread until release(). */
    public void startGetDelay() {
        while (running) {
            long delayMillis = NetCheckUtils.startPing2(host);
            if (delayMillis >= 0) {
                listener.onDelay(delayMillis);
            } else {
                listener.onError();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void release() {
        running = false;
    }
}
