/*
 * String keys named for APK download, app-detail and URL-opening actions.
 */
package com.zenvetro.aliancashinobih5.gp;

public interface IRuntime {
    public static final String UM_DOWNLOAD_APK = "downloadapk";
    public static final String UM_OPEN_APP_DETAIL = "openappdetail";
    public static final String UM_OPEN_URL = "openurl";
}
