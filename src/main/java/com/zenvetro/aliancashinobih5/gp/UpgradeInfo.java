package com.zenvetro.aliancashinobih5.gp;

/**
 * Plain mutable holder with no checks in any setter. Until a setter runs, strings read as null,
 * ints as 0 and r as false, so callers must handle those values themselves.
 */
public class UpgradeInfo {
    private int err;
    private String errmsg;
    private String gamever;
    private String gamecode;
    private String gameurl;
    private String runtime;

    /**
     * These are plain ints, so an unset version code or force flag reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int apkVerCode;
    private int apkForceUpdate;
    private String apkUpdateMode;
    private String apkUpdateUrl;
    private String apkUpdateContent;

    /**
     * The field r is declared below its accessors. Java resolves fields regardless of order, so
     * moving it changes nothing.
     */
    public boolean isR() {
        return r;
    }

    public void setR(boolean r) {
        this.r = r;
    }

    private boolean r;


    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getGamever() {
        return gamever;
    }

    public void setGamever(String gamever) {
        this.gamever = gamever;
    }

    public String getGamecode() {
        return gamecode;
    }

    public void setGamecode(String gamecode) {
        this.gamecode = gamecode;
    }

    public String getGameurl() {
        return gameurl;
    }

    public void setGameurl(String gameurl) {
        this.gameurl = gameurl;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public int getApkVerCode() {
        return apkVerCode;
    }

    public void setApkVerCode(int apkVerCode) {
        this.apkVerCode = apkVerCode;
    }

    public int getApkForceUpdate() {
        return apkForceUpdate;
    }

    public void setApkForceUpdate(int apkForceUpdate) {
        this.apkForceUpdate = apkForceUpdate;
    }

    public String getApkUpdateMode() {
        return apkUpdateMode;
    }

    public void setApkUpdateMode(String apkUpdateMode) {
        this.apkUpdateMode = apkUpdateMode;
    }

    public String getApkUpdateUrl() {
        return apkUpdateUrl;
    }

    public void setApkUpdateUrl(String apkUpdateUrl) {
        this.apkUpdateUrl = apkUpdateUrl;
    }

    public String getApkUpdateContent() {
        return apkUpdateContent;
    }

    public void setApkUpdateContent(String apkUpdateContent) {
        this.apkUpdateContent = apkUpdateContent;
    }
}
