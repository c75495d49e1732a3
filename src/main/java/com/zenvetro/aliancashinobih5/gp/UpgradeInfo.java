/*
 * A mutable holder for error, game and app-package update values: each private field is written
 * only through its setter and read back through its getter. No method checks or converts a value,
 * and no field depends on another, so setters may be called in any order. Unset fields keep Java
 * defaults of zero, null or false.
 */
package com.zenvetro.aliancashinobih5.gp;

public class UpgradeInfo {
    /**
     * Reads as 0 until setErr runs, so an unset object cannot be told apart from one set to zero.
     */
    private int err;
    private String errmsg;
    private String gamever;
    private String gamecode;
    private String gameurl;
    private String runtime;

    private int apkVerCode;
    /**
     * An int, not a boolean, so the setter accepts any value and callers must compare it
     * themselves.
     */
    private int apkForceUpdate;
    private String apkUpdateMode;
    private String apkUpdateUrl;
    private String apkUpdateContent;

    /**
     * Uses the is-prefix accessor form for a boolean, pairing with setR.
     */
    public boolean isR() {
        return r;
    }

    public void setR(boolean r) {
        this.r = r;
    }

    /**
     * Declared after its accessors, which the compiler allows for fields.
     */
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
