package com.zenvetro.sdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;

import com.zenvetro.sdk.constant.Constant;

/**
 * Asks for the storage permission the float ball menu images need (FloatBallOpen.init checks it),
 * when it is not granted yet.
 */
public class PermissionThread extends Thread {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void run() {
        if (Constant.ctx.checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Constant.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Constant.act.requestPermissions(PERMISSIONS, 1);
            }
        });
    }
}
