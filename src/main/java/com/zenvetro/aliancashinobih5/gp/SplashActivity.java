/*
 * Fetches the version configuration, stores it where MainActivity reads it, and either prompts for
 * an app update or moves on to MainActivity. A failed fetch is retried up to a fixed count and
 * then shows a network alert. A server error code or unreadable reply stops at an alert. Once the
 * config is stored, checkAPKVer compares version codes; the update dialog leads to updateApkVer
 * or, for optional updates, to gotoPlayGame.
 */
package com.zenvetro.aliancashinobih5.gp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 说明：起始引导页，检查版本号，获取信息后跳转到开始游戏页面
 */
public class SplashActivity extends BaseActivity {
    private UpgradeInfo upgradeInfo;
    private ProgressBar progressBar;
    private TextView loadingTip;
    /**
     * Counts failed fetches across the recursive calls of requestVerInfo and is never reset.
     */
    private int connectRetryTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        loadingTip = findViewById(R.id.loadingTip);
        requestVerInfo();
    }

    @Override
    protected void doExit() {
        // Exiting from the splash only closes this activity.
        finish();
    }

    private void requestVerInfo() {
        // Each attempt builds a new client with the device user agent. The library retries each
        // request up to 3 times before onFailure runs.
        FinalHttp http = new FinalHttp();

        String userAgent = DeviceUtil.getUserAgent(this);
        Log.d(TAG, "requestVerInfo useragent: " + userAgent);

        http.configUserAgent(userAgent);
        http.configRequestExecutionRetryCount(3);
        // get
        http.get("https://version-api.example/version.php", new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // A null result gives package_not_defined, and a non-zero err shows the server's
                // errmsg. In either case the app stays on the splash.
                upgradeInfo = JsonUtils.fromJson(t.toString(), UpgradeInfo.class);
                if (null != upgradeInfo) {
                    if (upgradeInfo.getErr() == 0) {
                        try {
                            MyApplication.getInstance().setUpgradeInfo(upgradeInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The singleton is written on every success path. MainActivity reads it
                        // when the application copy is missing.
                        MySingleton.getInstance().setUpgradeInfo(upgradeInfo);

                        checkAPKVer();
                    } else {
                        showAlert(SplashActivity.this, getString(R.string.tip_fail), upgradeInfo.getErrmsg());
                    }
                } else {
                    showAlert(SplashActivity.this, getString(R.string.tip_fail), getString(R.string.package_not_defined));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Example: the first failure makes the count 1 and retries, and the second makes
                // it 2 and retries. The third makes it 3 and shows check_network, so at most 3
                // fetches run.
                connectRetryTimes++;
                if (connectRetryTimes < 3) {
                    // 重连拉配置
                    requestVerInfo();
                } else {
                    showAlert(SplashActivity.this, getString(R.string.tip_fail), getString(R.string.check_network));
                }
            }
        });
    }

    private void checkAPKVer() {
        int localVersionCode = getVersionCode();

        // Only a strictly higher server code prompts. An equal or lower code goes straight into
        // the game, for example server 5 against local 4 prompts.
        if (upgradeInfo.getApkVerCode() > localVersionCode) {// 需要版本升级
            String versionDesc = upgradeInfo.getApkUpdateContent();
            if (TextUtils.isEmpty(versionDesc)) {
                versionDesc = getString(R.string.update_new_version_content);
            }

            // The update button always calls updateApkVer and never moves on to the game.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(R.string.update_new_version_title)
                    .setMessage(versionDesc)
                    .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            updateApkVer();
                        }
                    });

            // Only an optional update gets a cancel button and a cancel listener, and both
            // continue into the game.
            if (upgradeInfo.getApkForceUpdate() == 0) {// 软更新
                alertDialogBuilder
                        .setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                gotoPlayGame();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                gotoPlayGame();
                            }
                        });
            }

            AlertDialog alertDialog = alertDialogBuilder.create();
            // A forced update can't be closed by back or by an outside touch, so the update button
            // is the only way out.
            if (upgradeInfo.getApkForceUpdate() == 1) {// 硬更新
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            }
            alertDialog.show();
        } else {// 直接进入
            gotoPlayGame();
        }
    }

    private void updateApkVer() {
        String url = upgradeInfo.getApkUpdateUrl();
        String type = upgradeInfo.getApkUpdateMode();
        // The update mode from the server picks how apkUpdateUrl is opened.
        switch (type) {
            case IRuntime.UM_OPEN_URL: {
                // 用浏览器打开下载链接
                openUrlByBrowser(url);
                break;
            }
            case IRuntime.UM_OPEN_APP_DETAIL: {
                // GoogleMarket打开Item详情，失败用浏览器
                openAppDetailPage(url);
                break;
            }
            case IRuntime.UM_DOWNLOAD_APK: {
                break;
            }
        }
    }

    /**
     * The value passed in is the app's package id. It opens the store app's details page, or the
     * web details page when the store app doesn't resolve.
     */
    private void openAppDetailPage(String appId) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appId));
            intent.setPackage("com.android.vending");
            // The resolveActivity check avoids starting an intent that nothing handles. The catch
            // still covers a failed start.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                String url = "https://play.google.com/store/apps/details?id=" + appId;
                openUrlByBrowser(url);
            }
        } catch (ActivityNotFoundException e) {
            errorLog(e.getLocalizedMessage());
            ToastUtils.show(getString(R.string.update_fail) + ":" + e.getLocalizedMessage());
        }
    }

    private void openUrlByBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // When no app can open the url, a toast shows it instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                ToastUtils.show(getString(R.string.update_fail) + ":" + url);
            }
        } catch (ActivityNotFoundException e) {
            errorLog("openUrlByBrowser url:" + url + ":" + e.getLocalizedMessage());
            ToastUtils.show(getString(R.string.update_fail) + ":" + e.getLocalizedMessage());
        }
    }

    private int getVersionCode() {
        // Falls back to 1 when the package lookup fails, so any server code above 1 then prompts.
        int ret = 1;
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            ret = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void gotoPlayGame() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // The transition animation is turned off, and finish removes the splash from the back
        // stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
