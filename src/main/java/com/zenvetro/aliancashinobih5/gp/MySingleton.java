/*
 * Lazily created, process-wide holder for one UpgradeInfo, reached through getInstance.
 */
package com.zenvetro.aliancashinobih5.gp;

/**
 * 说明：版本信息的备用保存处，MyApplication 取不到时使用
 */
public class MySingleton {
    private static MySingleton instance;
    private UpgradeInfo upgradeInfo;

    public static MySingleton getInstance() {
        if (instance == null) {
            instance = new MySingleton();
        }
        return instance;
    }

    /**
     * Null until setUpgradeInfo has been called.
     */
    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
