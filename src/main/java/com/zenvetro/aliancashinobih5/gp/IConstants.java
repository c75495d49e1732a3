package com.zenvetro.aliancashinobih5.gp;

/**
 * Constants in an interface are inherited by name in every implementing class.
 */
public interface IConstants {
    public static final String UPGRADE_LINK = "https://pt-api.studio.example/version.php";
}
