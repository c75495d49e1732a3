/*
 * Network helpers: a reachability probe that times the answer, and checks of the active connection
 * through ConnectivityManager.
 */
package com.zenvetro.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;

public class NetCheckUtils {
    /**
     * Milliseconds that isReachable waits before the host counts as unreachable.
     */
    private static final int TIMEOUT = 1000;

    /** Delay in ms until host answers, or -1 when it cannot be reached. */
    public static long startPing2(String host) {
        try {
            // Name lookup can itself fail with UnknownHostException, an IOException, which also
            // ends in -1.
            InetAddress address = InetAddress.getByName(host);
            long start = System.currentTimeMillis();
            // isReachable tries ICMP echo when it is permitted and otherwise a TCP connection to
            // port 7; the measured delay covers only this attempt, not the name lookup.
            if (address.isReachable(TIMEOUT)) {
                return System.currentTimeMillis() - start;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0: no network, 1: wifi, 2: mobile, 3: other. */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
