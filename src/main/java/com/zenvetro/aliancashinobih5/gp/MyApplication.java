/*
 * Publishes the running Application through a static field and carries one UpgradeInfo for other
 * screens to read; onCreate also readies the toast library.
 */
package com.zenvetro.aliancashinobih5.gp;

import android.app.Application;

import com.hjq.toast.ToastUtils;

/**
 * 说明：应用入口，保存版本信息供开始游戏页读取
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private UpgradeInfo upgradeInfo;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance answers null until this line has run.
        instance = this;
        ToastUtils.init(this);
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }
}
