package com.zenvetro.sdk.net;

/**
 * One network probe: suc is 1 when the host answered, 0 when not; yc is the delay in ms (-1 on failure).
 */
public class NetworkCheck {
    private int suc;
    private long yc;

    public NetworkCheck(int suc, long yc) {
        this.suc = suc;
        this.yc = yc;
    }

    public int getSuc() {
        return suc;
    }

    public long getYc() {
        return yc;
    }
}
