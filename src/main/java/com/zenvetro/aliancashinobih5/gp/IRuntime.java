package com.zenvetro.aliancashinobih5.gp;

/**
 * Keys are compared as written, so spelling and case of each value matter.
 */
public interface IRuntime {
    public static final String UM_DOWNLOAD_APK = "downloadapk";
    public static final String UM_OPEN_APP_DETAIL = "openappdetail";
    public static final String UM_OPEN_URL = "openurl";
}
