/*
 * Background service that keeps measuring reachability and latency to three test hosts, each on
 * its own thread, and stores each result in shared rolling lists on Constant. Two hosts use
 * NetPingManager callbacks; the third is polled once a second with NetCheckUtils.startPing2.
 * netStatusSetting adds every sample to 60-, 300- and 600-entry windows for its host. onDestroy
 * clears running to end the polling loop and releases both managers.
 */
package com.zenvetro.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.NetworkCheck;
import com.zenvetro.sdk.utils.NetCheckUtils;
import com.zenvetro.sdk.utils.NetPingManager;

public class NetworkCheckService extends Service {

    private static final String TAG = "SDK***NetworkCheckService";
    private static final String brTestUrl = "br-network.example";
    private static final String usTestUrl = "us-network.example";
    /**
     * The default host can be overridden with the system property zenvetro.googleTestUrl.
     */
    private static final String googleTestUrl = System.getProperty("zenvetro.googleTestUrl", "8.8.8.8");
    private static final String bdTestUrl = "www.baidu.com";
    /**
     * Volatile so the worker threads see onDestroy setting it to false.
     */
    private volatile boolean running = true;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All three probes start once, in onCreate; onStartCommand starts nothing more.
        brNetworkCheck();
        usNetworkCheck();
        goNetworkCheck();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        running = false;
        // The managers are assigned on worker threads, so either one can still be null here.
        if (brNetPingManager != null) brNetPingManager.release();
        if (usNetPingManager != null) usNetPingManager.release();
        super.onDestroy();
    }

    /**
     * Volatile so onDestroy, on the main thread, sees the manager assigned by the worker thread.
     */
    volatile NetPingManager brNetPingManager = null;
    private void brNetworkCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                brNetPingManager = new NetPingManager(Constant.ctx, brTestUrl, new NetPingManager.IOnNetPingListener() {
                    @Override
                    public void onDelay(long delayMillis) {
                        // Type 1 with status 1 stores the measured delay; onError stores status 0
                        // with delay -1.
                        netStatusSetting(1, 1, delayMillis);
                    }

                    @Override
                    public void onError() {
                        netStatusSetting(1, 0, -1);
                    }
                });

                // Does not start pinging if the service was destroyed before this thread ran.
                if (running) brNetPingManager.startGetDelay();
            }
        }).start();
    }

    volatile NetPingManager usNetPingManager = null;
    private void usNetworkCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                usNetPingManager =  new NetPingManager(Constant.ctx, usTestUrl, new NetPingManager.IOnNetPingListener() {
                    @Override
                    public void onDelay(long delayMillis) {
                        netStatusSetting(2, 1, delayMillis);
                    }

                    @Override
                    public void onError() {
                        netStatusSetting(2, 0, -1);
                    }
                });

                if (running) usNetPingManager.startGetDelay();
            }
        }).start();
    }

    private void goNetworkCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends within about one sleep period after running becomes false; an
                // interrupt is only logged and the loop keeps going.
                while (running) {
                    long delayMillis = NetCheckUtils.startPing2(googleTestUrl);

                    // A negative return counts as a failure, and that negative delay is stored as
                    // it is.
                    if (delayMillis >= 0) {
                        netStatusSetting(3, 1, delayMillis);
                    } else {
                        netStatusSetting(3, 0, delayMillis);
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // type: 1 = BR, 2 = US, other = Google; runOrFail: 1 = reachable, 0 = failed
    private void netStatusSetting(int type, int runOrFail, long delayMillis) {
        // Each window keeps its size limit by dropping index 0, the oldest sample, before
        // appending: a list that holds 60 entries goes to 59 and then back to 60, so the newest
        // 60, 300 or 600 samples are kept.
        if (type == 1) {
            if (Constant.BR_60_LIST.size() >= 60) {
                Constant.BR_60_LIST.remove(0);
            }
            Constant.BR_60_LIST.add(new NetworkCheck(runOrFail, delayMillis));

            if (Constant.BR_300_LIST.size() >= 300) {
                Constant.BR_300_LIST.remove(0);
            }
            Constant.BR_300_LIST.add(new NetworkCheck(runOrFail, delayMillis));

            if (Constant.BR_600_LIST.size() >= 600) {
                Constant.BR_600_LIST.remove(0);
            }
            Constant.BR_600_LIST.add(new NetworkCheck(runOrFail, delayMillis));
        } else if (type == 2) {
            if (Constant.US_60_LIST.size() >= 60) {
                Constant.US_60_LIST.remove(0);
            }
            Constant.US_60_LIST.add(new NetworkCheck(runOrFail, delayMillis));

            if (Constant.US_300_LIST.size() >= 300) {
                Constant.US_300_LIST.remove(0);
            }
            Constant.US_300_LIST.add(new NetworkCheck(runOrFail, delayMillis));

            if (Constant.US_600_LIST.size() >= 600) {
                Constant.US_600_LIST.remove(0);
            }
            Constant.US_600_LIST.add(new NetworkCheck(runOrFail, delayMillis));
        } else {
            if (Constant.GO_60_LIST.size() >= 60) {
                Constant.GO_60_LIST.remove(0);
            }
            Constant.GO_60_LIST.add(new NetworkCheck(runOrFail, delayMillis));

            if (Constant.GO_300_LIST.size() >= 300) {
                Constant.GO_300_LIST.remove(0);
            }
            Constant.GO_300_LIST.add(new NetworkCheck(runOrFail, delayMillis));

            if (Constant.GO_600_LIST.size() >= 600) {
                Constant.GO_600_LIST.remove(0);
            }
            Constant.GO_600_LIST.add(new NetworkCheck(runOrFail, delayMillis));
        }
    }
}
