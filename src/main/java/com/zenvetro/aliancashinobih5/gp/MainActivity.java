/*
 * Hosts the game in the Egret runtime and connects it to the login, payment and reporting SDK.
 * onCreate loads the upgrade info that SplashActivity stored, starts the engine with its game url,
 * then sets the login and pay listeners. The game calls the names registered in
 * setExternalInterfaces, and these route to the callSdk* methods. Results go back through
 * callClient, which maps action ids to the engine's JavaScript callback names. curUid and curToken
 * are shared by the login listener, gameDoLogin and logout, while gameLoaded decides whether a new
 * login is pushed to the game at once.
 */
package com.zenvetro.aliancashinobih5.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.pay.GooglePayManageNew;
import com.zenvetro.sdk.view.LoginActivity;

import java.io.File;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * 说明：开始游戏页，使用EgretRuntime引擎启动游戏
 */
public class MainActivity extends BaseActivity {
    /**
     * Created in initRuntime, so it stays null when onCreate returns before that; the lifecycle
     * methods and doExit check for null for this reason.
     */
    private EgretNativeAndroid nativeAndroid;
    /**
     * Set only after the engine initializes. When GL ES or engine setup fails it stays null, and
     * initSdk then skips the loading overlay.
     */
    private FrameLayout rootLayout = null;
    // 启动大图
    protected ImageView launchScreenImageView = null;
    // 游戏是否已打开
    protected boolean gameLoaded = false;
    // 登录用户ID
    protected String curUid = "";
    // 登录用户Token
    protected String curToken = "";

    /**
     * Must be loaded before initRuntime, which reads its game url, and before showLoadingView,
     * which reads isR().
     */
    protected UpgradeInfo upgradeInfo;
    protected TextView loadingTxt;

    @Override
    protected void onCreate(Bundle icicle) {
        debugLog("MainActivity onCreate");

        super.onCreate(icicle);

        // The application copy is read first and the singleton copy is the fallback.
        // SplashActivity writes both, but the write to the application copy is wrapped in a try.
        upgradeInfo = MyApplication.getInstance().getUpgradeInfo();
        if (upgradeInfo == null) {
            upgradeInfo = MySingleton.getInstance().getUpgradeInfo();
        }
        // With no upgrade info, neither the engine nor the SDK is set up, so nativeAndroid stays
        // null.
        if (null == upgradeInfo) {
            showAlert(this, getString(R.string.tip_fail), getString(R.string.package_not_defined));
            return;
        }

        // 初始化EgretRuntime
        initRuntime();
        // 初始化SDK
        initSdk(this, this);
    }

    /**
     * Hides the status bar and navigation bar. API 30 and above use the insets controller, and
     * older versions use system UI flags. Any exception is only logged.
     */
    protected void hideVirtualButton() {
        try {
            Window window = getWindow();
            if (null == window) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = window.getInsetsController();
                if (null != insetsController) {
                    // 全屏显示(隐藏导航栏和状态栏)
                    insetsController.hide(WindowInsets.Type.statusBars());
                    insetsController.hide(WindowInsets.Type.navigationBars());
                    insetsController.hide(WindowInsets.Type.captionBar());
                    // Bars reappear for a moment on a swipe from the edge and then hide again by
                    // themselves.
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                // On older versions, IMMERSIVE_STICKY together with the LAYOUT flags keeps the
                // content laid out full screen while the bars are hidden.
                View decor = window.getDecorView();
                if (null != decor) {
                    // 隐藏导航栏和状态栏
                    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        } catch (Exception e) {
            debugLog("Error hiding virtual buttons: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        debugLog(getClass().getSimpleName() + ".onResume");

        super.onResume();

        // The engine resumes after super.onResume and pauses before super.onPause, so it runs only
        // while the activity is resumed.
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onPause() {
        debugLog(getClass().getSimpleName() + ".onPause");

        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 销毁支付监听
        GooglePayManageNew.getInstance().dispose(this);

        super.onDestroy();
    }

    /**
     * 初始化EgretRuntime
     */
    protected void initRuntime() {
        // The engine must exist before the GL check, the config writes and the interface
        // registration below, because all of them go through this object.
        nativeAndroid = new EgretNativeAndroid(this);

        // 检查不支持OpenGL ES 2.0的设备
        if (!nativeAndroid.checkGlEsVersion()) {
            // On failure no content view is set and rootLayout stays null. initSdk still installs
            // its listeners.
            errorLog("This device does not support OpenGL ES 2.0.");
            showAlert(this, getString(R.string.tip_fail), "This device does not support OpenGL ES 2.0.");
            return;
        }

        // Immersive mode is left off in the engine because hideVirtualButton hides the bars itself
        // after setContentView.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.immersiveMode = false;
        nativeAndroid.config.clearCache = false;

        // 注册外部接口供JavaScript调用
        setExternalInterfaces();

        // If the first initialize fails, runtime-dex.jar in the files directory is set read-only
        // and initialize runs one more time. Only a second failure shows init_fail and returns.
        debugLog("Game url: " + upgradeInfo.getGameurl());
        // 用游戏地址启动引擎
        if (!nativeAndroid.initialize(upgradeInfo.getGameurl())) {
            // 运行时库路径
            String runtimeDexPath = getFilesDir().getAbsolutePath() + "/runtime-dex.jar";
            // 使运行时库只读
            new File(runtimeDexPath).setReadOnly();
            // 重新初始化
            if (!nativeAndroid.initialize(upgradeInfo.getGameurl())) {
                errorLog("Failed to initialize Egret engine");
                showAlert(this, getString(R.string.tip_fail), getString(R.string.init_fail));
                return;
            }
        }

        // The engine's root frame becomes the whole content view. The same layout is kept in
        // rootLayout so the loading overlay can be stacked on top of the game.
        setContentView(nativeAndroid.getRootFrameLayout());
        rootLayout = nativeAndroid.getRootFrameLayout();
        hideVirtualButton();
    }

    /**
     * 初始化SDK
     */
    protected void initSdk(Context context, Activity activity) {
        // rootLayout is non-null only when initRuntime got through engine setup.
        if (rootLayout != null) {
            showLoadingView();
        }

        // The SDK is initialized before the listener is attached, and both use this activity.
        FBLogin.getInstance().initSdk(context, activity);
        // 设置登录监听器
        FBLogin.getInstance().setListener(new CallBackListener() {
            /**
             * 登录成功回调
             */
            @Override
            public void onSuccess(String msg) {
                // Called from the SDK after a login. Text that does not parse to JSON is ignored.
                debugLog("FBLogin.onSuccess:" + msg);
                JSONObject json = JsonUtils.fromJson(msg);
                if (json != null) {
                    // Three cases. With no uid held yet, the pair is stored as a first login. The
                    // same uid again only refreshes the token and sends no game callback. A
                    // different uid sets doSwitch, so the game gets the switch callback instead of the login one.
                    String nextUid = json.optString("uid");
                    String nextToken = json.optString("token");
                    // Example: curUid "a" and a new uid "b" give doSwitch true, so the game gets
                    // switchCallback. curUid "a" and uid "a" again only refresh the token.
                    boolean doSwitch = false;
                    if (!TextUtils.isEmpty(curUid) && !curUid.equals(nextUid)) {
                        doSwitch = true;
                    }

                    if (!TextUtils.isEmpty(curUid) && !doSwitch) {
                        curUid = nextUid;
                        curToken = nextToken;
                        return;
                    }

                    curUid = nextUid;
                    curToken = nextToken;

                    // Before the game has called gameDoLogin, the credentials are only stored.
                    // callSdkLogin sends them later, when the game asks.
                    if (gameLoaded) {
                        loginOkAndNotifyGame(doSwitch);
                    }
                }
            }

            /**
             * 登录取消回调
             */
            @Override
            public void onCancel() {
                Log.w(TAG, "登录取消");
            }

            /**
             * 登录失败回调
             */
            @Override
            public void onError(String errorMsg) {
                Log.e(TAG, "登录失败：" + errorMsg);
                // Failures reach the player as a toast only. Nothing is sent to the game.
                ToastUtils.show(errorMsg);
            }
        });
        // 设置支付监听器
        GooglePayManageNew.getInstance().setBuyListener(new GooglePayManageNew.BuyListener() {
            // 下单成功
            @Override
            public void orderSuccess() {
                // Creating the order sends nothing to the game. Only the outcome callbacks below
                // call payCallback.
                Log.d(TAG, "下单成功");
            }

            // 下单失败
            @Override
            public void orderFail() {
                // Order failure and pay check failure both report ACTION_PAY_FAIL, and pay check
                // success reports ACTION_PAY_SUCCESS. All go through payCallback with an empty payload.
                Log.e(TAG, "下单失败");
                callClient(IRCActionEnum.ACTION_PAY_FAIL, "");
            }

            // 支付校验成功
            @Override
            public void payCheckSuccess() {
                Log.d(TAG, "支付成功");
                callClient(IRCActionEnum.ACTION_PAY_SUCCESS, "");
            }

            // 支付校验失败
            @Override
            public void payCheckFail() {
                Log.e(TAG, "支付失败");
                callClient(IRCActionEnum.ACTION_PAY_FAIL, "");
            }
        });
    }


    // 登录成功，通知游戏
    protected void loginOkAndNotifyGame(boolean doSwitch) {
        // The raw map is turned into JSON by the HashMap overload of callClient, with the keys
        // userid and token.
        HashMap pms = new HashMap();
        pms.put("userid", curUid);
        pms.put("token", curToken);
        debugLog("loginOkAndNotifyGame: userid->" + curUid + ", switch->" + (doSwitch ? "true" : "false"));

        // false gives loginCallback, and true gives switchCallback through the mapping in
        // callClient.
        int msgID = doSwitch ? IRCActionEnum.ACTION_ACCOUNT_SWITCH : IRCActionEnum.ACTION_LOGIN_SUCCESS;
        callClient(msgID, pms);
    }

    // 调SDK登录
    protected void doSdkLogin() {
        debugLog("doSdkLogin");
        // When the SDK already reports a login, nothing is sent to the game from here.
        if (FBLogin.isLogin(this)) {
            debugLog("FBLogin.isLogin true");
            return;
        } else {
            // 打开原生登录页
            Intent intent = new Intent(this, LoginActivity.class);
            // The page is started with startActivity, not for a result, so onActivityResult
            // receives nothing from it.
            startActivity(intent);
        }
    }

    /**
     * The message from the game is only logged; the decision depends on the stored credentials
     * alone.
     */
    public void callSdkLogin(String msg) {
        debugLog("callSdkLogin:" + msg);
        // A cached uid and token are replayed as a plain login without calling the SDK. Both must
        // be non-empty.
        if (!TextUtils.isEmpty(curUid) && !TextUtils.isEmpty(curToken)) {
            loginOkAndNotifyGame(false);
        } else {
            doSdkLogin();
        }
    }

    /**
     * Logs out of the SDK first and then clears the stored pair, so a later listener success
     * counts as a first login.
     */
    protected void callSdkLogout(String msg) {
        FBLogin.getInstance().logout();

        // Credentials are cleared so the next gameDoLogin goes through the SDK again. The reload
        // reaches the game through switchCallback with an empty payload.
        curToken = "";
        curUid = "";

        callClient(IRCActionEnum.ACTION_GAME_RELOAD, "");
    }

    /**
     * Reports role progress based on the type field. Type 1 reports role creation, 3 and 6 report
     * level, and 7 reports server selection. A missing type reads as 0, and that value, like any
     * other unlisted type, sends nothing.
     */
    public void callSdkExdata(String msg) {
        debugLog("callSdkExdata:" + msg);
        JSONObject json = JsonUtils.fromJson(msg);
        if (json != null) {
            int type = json.optInt("type");
            // 1: 创角，3/6: 等级，7: 选服
            if (type == 1) {
                // Each report uses a new anonymous XCloudService, whose callbacks only log. The
                // third and sixth arguments are always passed as empty strings.
                new XCloudService() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "创角上报成功：" + msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.w(TAG, "创角上报失败：" + msg);
                    }
                }.createRole(
                        json.optString("rid"),
                        json.optString("rname"),
                        "",
                        json.optString("grade"),
                        json.optString("combat"),
                        ""
                );
            } else if (type == 3 || type == 6) {
                // Types 3 and 6 send the same level report with the same fields.
                new XCloudService() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "等级上报成功：" + msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.w(TAG, "等级上报失败：" + msg);
                    }
                }.upgrade(
                        json.optString("rid"),
                        json.optString("rname"),
                        "",
                        json.optString("grade"),
                        json.optString("combat"),
                        ""
                );
            } else if (type == 7) {
                // Only the sid field is sent for server selection.
                new XCloudService() {
                    @Override
                    public void onSuccess(String msg) {
                        Log.d(TAG, "选服上报成功：" + msg);
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.w(TAG, "选服上报失败：" + msg);
                    }
                }.getSidInfo(json.optString("sid"));
            }
        }
    }


    /**
     * sid defaults to "0" and eventId to 0 when absent. Text that does not parse is dropped.
     */
    public void callSdkEvent(String msg) {
        JSONObject json = JsonUtils.fromJson(msg);
        if (json != null) {
            new XCloudService() {
                @Override
                public void onSuccess(String msg) {
                    Log.d(TAG, "事件上报成功：" + msg);
                }

                @Override
                public void onFail(String msg) {
                    Log.w(TAG, "事件上报失败：" + msg);
                }
            }.sendAnalytics(
                    json.optString("sid", "0"),
                    json.optInt("eventId"),
                    ""
            );
        }
    }


    /**
     * Missing fields become empty strings, except currency, which falls back to USD. The result
     * comes back through the BuyListener set in initSdk and reaches the game as payCallback.
     */
    public void callSdkPay(String msg) {
        debugLog("callSdkPay:" + msg);
        JSONObject json = JsonUtils.fromJson(msg);
        GooglePayManageNew.getInstance().goToBuy(
                this,
                json.optString("productId"),
                json.optString("uid"),
                json.optString("orderId"),
                json.optString("currency", "USD"),
                json.optString("goodsId"),
                json.optString("roleName"),
                json.optString("amount"),
                json.optString("extParams")
        );
    }


    /**
     * Empty text shows no toast.
     */
    public void callSdkToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(msg);
        }
    }

    /**
     * Expects JSON with title and content. A missing title uses the game's name, and a missing
     * content becomes an empty string.
     */
    public void callSdkAlert(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            JSONObject json = JsonUtils.fromJson(msg);
            if (json != null) {
                showAlert(this, json.optString("title", "Ninja World: High Five"), json.optString("content"), true);
            }
        }
    }

    protected void callSdkShare(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            JsonUtils.fromJson(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps message ids to the engine's JavaScript callbacks. Any other id is dropped silently.
     */
    protected void callClient(int msgID, String msg) {
        switch (msgID) {
            case IRCActionEnum.ACTION_LOGIN_SUCCESS: {
                nativeAndroid.callExternalInterface("loginCallback", msg);
                break;
            }
            case IRCActionEnum.ACTION_ACCOUNT_SWITCH:
            case IRCActionEnum.ACTION_GAME_RELOAD: {
                nativeAndroid.callExternalInterface("switchCallback", msg);
                break;
            }
            case IRCActionEnum.ACTION_PAY_SUCCESS:
            case IRCActionEnum.ACTION_PAY_FAIL: {
                nativeAndroid.callExternalInterface("payCallback", msg);
                break;
            }
            case IRCActionEnum.ACTION_SHARE_SUCCESS:
            case IRCActionEnum.ACTION_SHARE_FAIL: {
                nativeAndroid.callExternalInterface("shareCallback", msg);
                break;
            }
        }
    }

    /**
     * Serializes the map with JsonUtils and passes the text on to the String overload.
     */
    protected void callClient(int msgID, HashMap msg) {
        callClient(msgID, JsonUtils.toJson(msg));
    }

    /**
     * The engine is shut down before the base exit logic runs.
     */
    @Override
    protected void doExit() {
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        super.doExit();
    }

    /**
     * 设置外部接口，供JavaScript调用
     */
    private void setExternalInterfaces() {
        // The game's first login request also marks it as loaded. The loading overlay is removed
        // on that first call only, and later listener logins are then pushed straight to the game.
        nativeAndroid.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: gameDoLogin: " + msg);

                if (!gameLoaded) {
                    hideLoadingView();
                }
                gameLoaded = true;

                callSdkLogin(msg);
            }
        });
        nativeAndroid.setExternalInterface("gameLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: gameLogout: " + msg);

                callSdkLogout(msg);
            }
        });
        nativeAndroid.setExternalInterface("gameReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: gameReport: " + msg);

                callSdkExdata(msg);
            }
        });
        nativeAndroid.setExternalInterface("gameEvent", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: gameEvent: " + msg);

                callSdkEvent(msg);
            }
        });
        nativeAndroid.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: gameDoPay: " + msg);

                callSdkPay(msg);
            }
        });
        nativeAndroid.setExternalInterface("gameDoShare", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: gameDoShare: " + msg);

                callSdkShare(msg);
            }
        });
        nativeAndroid.setExternalInterface("doToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: doToast: " + msg);

                callSdkToast(msg);
            }
        });
        nativeAndroid.setExternalInterface("doAlert", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: doAlert: " + msg);

                callSdkAlert(msg);
            }
        });
        // When the engine reports the state "starting", event id 1 is sent through callSdkEvent.
        // optInt reads the string "1" as 1, and sid falls back to "0".
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: @onState: " + msg);

                JSONObject json = JsonUtils.fromJson(msg);
                if (json != null && json.optString("state").equals("starting")) {
                    HashMap<String, String> pms = new HashMap<>();
                    pms.put("eventId", "1");
                    callSdkEvent(JsonUtils.toJson(pms));
                }
            }
        });
        // Engine errors are logged only.
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                debugLog("Native get message: @onError: " + msg);
            }
        });
    }

    // show LoadingView
    protected void showLoadingView() {
        // The launch image is added before the text, so the text draws above it.
        if (!upgradeInfo.isR()) {
            // The launch image is shown only when isR() is false. hideLoadingView checks the same
            // flag, so it removes the image only when it was added.
            launchScreenImageView = new ImageView(this);
            launchScreenImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Drawable drawable = getResources().getDrawable(R.drawable.launchimg);
            launchScreenImageView.setImageDrawable(drawable);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(launchScreenImageView, layoutParams);
        }

        // The status text is added on every path, after the optional image.
        loadingTxt = new TextView(this);
        loadingTxt.setText(R.string.connecting_server);
        loadingTxt.setTextColor(getResources().getColor(android.R.color.white));
        // The text sits centered 20 px above the bottom edge.
        FrameLayout.LayoutParams txtLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        txtLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        txtLp.bottomMargin = 20;
        rootLayout.addView(loadingTxt, txtLp);
    }

    // hide LoadingView
    protected void hideLoadingView() {
        // Runs through runOnUiThread so the views are removed on the UI thread, whatever thread
        // delivers the gameDoLogin callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(loadingTxt);

                if (!upgradeInfo.isR()) {
                    rootLayout.removeView(launchScreenImageView);
                    // The image is cleared and the drawable's callback is removed before the field
                    // is nulled, so the drawable keeps no link to the view it left.
                    Drawable drawable = launchScreenImageView.getDrawable();
                    launchScreenImageView.setImageDrawable(null);
                    drawable.setCallback(null);
                    launchScreenImageView = null;
                }
            }
        });
    }
}
