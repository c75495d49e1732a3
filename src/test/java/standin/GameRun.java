package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.aliancashinobih5.gp.MySingleton;
import com.zenvetro.aliancashinobih5.gp.SplashActivity;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.NetworkCheck;
import com.zenvetro.sdk.pay.GooglePayManageNew;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.service.GoogleLoginService;
import com.zenvetro.sdk.utils.PayCheckThread;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.LoginActivity;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: the stand-in server for each test class, and the static state of the app, the SDK
 * and the stand-ins set back before each test (Robolectric keeps statics between tests). Constant.ctx and
 * act stay: an answer still on its way from the last test may use them; each start sets them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() {
        server.reset();
        Constant.loginAct = null;
        Constant.wv = null;
        Constant.pBar = null;
        Constant.floatballWebViewActivity = null;
        Constant.ON_LOGIN = false;
        Constant.isPaying = false;
        Constant.noneflag = false;
        Constant.SHARE_URL = "";
        Constant.SHARE_TYPE = "";
        Constant.LANGUAGE = "pt";
        for (String list : new String[]{"GO", "BR", "US"}) {
            for (String size : new String[]{"60", "300", "600"}) {
                ReflectionHelpers.<List<NetworkCheck>>getStaticField(Constant.class, list + "_" + size + "_LIST").clear();
            }
        }
        ReflectionHelpers.setStaticField(FBLogin.class, "instance", null);
        ReflectionHelpers.setStaticField(GooglePayManageNew.class, "instance", null);
        ReflectionHelpers.setStaticField(GoogleLoginService.class, "instance", null);
        ReflectionHelpers.setStaticField(MySingleton.class, "instance", null);
        FloatBallOpen.floatBallOpen = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(BillingClient.class, "STORE").clear();
        ReflectionHelpers.setStaticField(com.facebook.login.LoginManager.class, "account", null);
        ReflectionHelpers.setStaticField(androidx.credentials.CredentialManager.class, "googleIdToken", null);
        ReflectionHelpers.setStaticField(com.kochava.base.Tracker.class, "attribution", "");
    }

    /**
     * A failed pay check leaves GooglePayManageNew.ReCheck waiting 3 x 180 s before each PayCheckThread,
     * which would then run in a later test: its retries run now instead, while this test's context is set.
     */
    @After
    public void endPayRetries() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (thread.getClass().getName().endsWith("GooglePayManageNew$ReCheck") && thread.isAlive()) {
                thread.interrupt();
                thread.join(100);
            }
        }
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PayCheckThread));
    }

    protected static boolean await(BooleanSupplier condition) {
        return AppStart.await(condition);
    }

    /** Version info with this game url and version code, err 0. */
    protected static String versionInfo(String gameUrl, int apkVerCode, int force, String mode, String url) {
        return "{\"err\":0,\"gameurl\":\"" + gameUrl + "\",\"apkVerCode\":" + apkVerCode + ",\"apkForceUpdate\":" + force
                + ",\"apkUpdateMode\":\"" + mode + "\",\"apkUpdateUrl\":\"" + url + "\",\"r\":false}";
    }

    /** The next activity started in the app (one list for all), past PermissionThread's permission requests. */
    protected static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The next activity started, waiting for it. */
    protected static Intent nextStarted() {
        Intent[] got = {null};
        await(() -> (got[0] = started()) != null);
        return got[0];
    }

    /** The program's start: SplashActivity, the version answer, then MainActivity as it opened it. */
    protected static MainActivity startGame() {
        return startGame(AppStart.VERSION_INFO);
    }

    protected static MainActivity startGame(String versionInfo) {
        server.setVersionInfo(versionInfo);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
    }

    /** The game asks to log in and the player logs in as a guest on the login screen it opened; the uid. */
    protected static String guestLogin(MainActivity main) {
        engine(main).callFromGame("gameDoLogin", "{}");
        Intent intent = nextStarted();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().pause().get();
        login.findViewById(R.id.turista_login).performClick();
        assertTrue(await(() -> engine(main).lastSent("loginCallback") != null));
        assertTrue(login.isFinishing());
        return sp("uid");
    }

    /** A saved SDK setting ("" when none). */
    protected static String sp(String key) {
        return (String) SPUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
    }

    /** A browser that answers ACTION_VIEW of this url. */
    protected static void installBrowser(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.name = "Browser";
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "com.example.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    protected static EgretNativeAndroid engine(MainActivity main) {
        return ReflectionHelpers.getField(main, "nativeAndroid");
    }
}
