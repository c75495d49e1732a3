/*
 * Collects device and install facts for the SDK: ids, the local IPv4 address, screen size, SIM
 * operator and OS release. Methods without a Context parameter use the shared Constant.ctx, which
 * must be set before they are called.
 */
package com.zenvetro.sdk.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zenvetro.sdk.constant.Constant;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

public class PhoneManager {

    public static String getAndroidId() {
        return Settings.Secure.getString(Constant.ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A random id made on first use and kept in the preferences, so it stays the same for this install. */
    public static String getUUID() {
        // The "" default makes SPUtils read a String.
        String uuid = (String) SPUtils.getParam(Constant.ctx, "uuid", "");
        if (uuid.isEmpty()) {
            // Saved with apply, which updates the in-memory preferences at once, so a second call
            // in the same process finds it.
            uuid = UUID.randomUUID().toString();
            SPUtils.putParam(Constant.ctx, "uuid", uuid);
        }
        return uuid;
    }

    /** The first IPv4 address of this device that is not a loopback address, or "" when there is none. */
    public static String getIP(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them; the
            // first match wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Point getWindowSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
