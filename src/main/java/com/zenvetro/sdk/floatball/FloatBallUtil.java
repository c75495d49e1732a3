/*
 * Builds WindowManager.LayoutParams for windows added on top of the app: a wrap-content window
 * anchored at the top-left, and a zero-size non-focusable one. Both builders choose the window
 * type the same way: TYPE_APPLICATION when given an Activity, otherwise an overlay type picked by
 * SDK level. They share no state, and each call returns a new params object that the caller may
 * change freely.
 */
package com.zenvetro.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class FloatBallUtil {

    //是否单Activity模式
    public static boolean inSingleActivity;

    public static WindowManager.LayoutParams getLayoutParams(Context context) {
        // Delegates with focusable false, so the window keeps FLAG_NOT_FOCUSABLE.
        return getLayoutParams(context, false);
    }

    /**
     * 获取想要的LayoutParams
     *
     * @param focusable 是否需要该窗口获取焦点
     */
    public static WindowManager.LayoutParams getLayoutParams(Context context, boolean focusable) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 设置Window flag

        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH// 接收窗口外的触摸事件
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL// 不拦截点击事件，后面悬浮窗口可以接收到事件
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS// 超出屏幕可显示
            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE// 默认不获取焦点
        ;
        if (focusable) {
            // Clearing only this bit keeps the three other flags, so a focusable window still
            // passes outside touches through.
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // 传入Activity时作为应用窗口，否则按系统版本选择悬浮窗类型
        if (context!=null&&context instanceof Activity){
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }else {
            // Below N_MR1 one manufacturer gets TYPE_PHONE and all others get TYPE_TOAST; N_MR1
            // itself gets TYPE_PHONE; from O on only TYPE_APPLICATION_OVERLAY is accepted for
            // overlay windows.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }else {
                params.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        // A format with an alpha channel lets transparent parts of the content show what lies
        // beneath.
        params.format = PixelFormat.RGBA_8888;

        // With LEFT|TOP gravity, params.x and params.y count from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    public static WindowManager.LayoutParams getStatusBarLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A zero-size window shows nothing and leaves format at its default.
        params.width = 0;
        params.height = 0;
        params.flags=
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL// 不拦截点击事件
                |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE// 不获取焦点
                ;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // 传入Activity时作为应用窗口，否则按系统版本选择悬浮窗类型
        if (context != null && context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                // Unlike getLayoutParams, there is no manufacturer check here, so every device
                // below N_MR1 gets TYPE_TOAST.
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }

        return params;
    }

}
