/*
 * Base activity that gives subclasses a title-less, full-screen window that keeps the screen on, a
 * double-press back exit, a restart that relaunches the same class before killing the process, and
 * helpers for alerts and logging. The one mutable field, preBackPressedTime, is read and updated
 * only by onBackPressed, which calls doExit on the second press.
 */
package com.zenvetro.aliancashinobih5.gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.hjq.toast.ToastUtils;

public class BaseActivity extends Activity {
    public static final String TAG = "TheGameLog";
    /**
     * Zero until the first back press, so the first press always shows the toast, because the
     * current time minus zero is far above 1000 ms.
     */
    private long preBackPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so subclasses should
        // call setContentView only after this runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Passing the same flag as both value and mask turns fullscreen on and leaves every other
        // window flag as it was.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        debugLog(getClass().getSimpleName() + ".onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second back press within one second exits the app
        if (System.currentTimeMillis() - this.preBackPressedTime > 1000) {
            ToastUtils.show(R.string.click_back_again);
            this.preBackPressedTime = System.currentTimeMillis();
            return;
        }
        // Reached only when the previous press was at most 1000 ms ago; for example, presses at
        // 5000 and 5600 ms exit, but presses at 5000 and 6200 ms show the toast again.
        doExit();
    }

    protected void restartApp() {
        // Targets getClass(), so a subclass relaunches itself and not BaseActivity.
        Intent restartIntent = new Intent(this, getClass());
        // The start is issued before the process is killed, or it would never be sent.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restartIntent);
        Process.killProcess(Process.myPid());
    }

    protected void doExit() {
        finish();
        // finish alone would leave the process running; System.exit(0) ends it.
        System.exit(0);
    }

    /**
     * When runOnUi is true, the three-argument overload is posted through runOnUiThread. Otherwise
     * it runs on the caller's thread.
     */
    protected void showAlert(final Context context, final String title, final String message, boolean runOnUi) {
        if (runOnUi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivity.this.showAlert(context, title, message);
                }
            });
        } else {
            showAlert(context, title, message);
        }
    }

    protected void showAlert(Context context, String title, String message) {
        // The builder uses the given context, which need not be this activity.
        new AlertDialog.Builder(context).setTitle(title).setIcon(R.mipmap.ic_launcher).setMessage(message).create().show();
    }

    protected void debugLog(String log) {
        // debugLog and errorLog share TAG, so their entries can be filtered together.
        Log.d(TAG, log);
    }

    protected void errorLog(String log) {
        Log.e(TAG, log);
    }
}
