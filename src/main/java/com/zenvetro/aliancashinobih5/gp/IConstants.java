/*
 * Holds a single constant, the URL of a remote version script.
 */
package com.zenvetro.aliancashinobih5.gp;

public interface IConstants {
    public static final String UPGRADE_LINK = "https://pt-api.studio.example/version.php";
}
