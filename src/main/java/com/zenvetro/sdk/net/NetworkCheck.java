package com.zenvetro.sdk.net;

/**
 * One network probe: suc is 1 when the host answered, 0 when not; delay is in ms (-1 on failure).
 */
public class NetworkCheck {
    private int suc;
    private long delay;

    public NetworkCheck(int suc, long delay) {
        this.suc = suc;
        this.delay = delay;
    }

    public int getSuc() {
        return suc;
    }

    public long getDelay() {
        return delay;
    }
}
