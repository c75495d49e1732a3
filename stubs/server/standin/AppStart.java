package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.aliancashinobih5.gp.SplashActivity;

import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way Android would, here in Robolectric: the launcher SplashActivity, against the
 * stand-in server, which answers the version info given in -Dversion.info. Prints the screen it reaches
 * and what that screen shows. Run: mvn -B test -Dtest=AppStart [-Dversion.info='{...}']
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String VERSION_INFO = "{\"err\":0,\"errmsg\":\"\",\"gameurl\":\"https://h5.game.example/game/index.html\","
            + "\"apkVerCode\":20,\"apkForceUpdate\":0,\"apkUpdateMode\":\"openurl\",\"apkUpdateUrl\":\"\",\"r\":false}";

    /** Runs the main looper until the condition holds; false after 15 s. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    @Test
    public void start() {
        StandInServer server = StandInServer.start();
        try {
            server.reset();
            server.setVersionInfo(System.getProperty("version.info", VERSION_INFO));
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("SplashActivity started, asking the version server");
            await(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                System.out.println(dialog == null ? "SplashActivity shows nothing yet (no answer)"
                        : "SplashActivity shows a dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
                return;
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            EgretNativeAndroid engine = ReflectionHelpers.getField(main, "nativeAndroid");
            System.out.println("MainActivity reached; the engine runs the game url " + (engine == null ? null : engine.getGameUrl()));
            FrameLayout root = engine == null ? null : engine.getRootFrameLayout();
            for (int i = 0; root != null && i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof TextView) {
                    System.out.println("MainActivity shows: " + ((TextView) root.getChildAt(i)).getText());
                }
            }
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                System.out.println("MainActivity shows a dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            }
        } finally {
            server.stop();
        }
    }
}
