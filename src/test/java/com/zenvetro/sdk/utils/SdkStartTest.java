/*
 * Tests what SDK startup does around MainActivity: it derives the source fields from Kochava
 * attribution JSON, reports the source to the server once, reports the device and fetches the
 * share URL, and requests storage permission from a PermissionThread. Each test starts the game
 * with startGame, then reads the saved settings through sp and the forms the server recorded.
 */
package com.zenvetro.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.kochava.base.Tracker;
import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.sdk.constant.Constant;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameRun;

public class SdkStartTest extends GameRun {


    /**
     * Compares the three entries of ToolUtils.getSource with the expected values.
     */
    private static void assertSource(String source, String main, String sub) {
        Map<String, String> got = ToolUtils.getSource();
        assertEquals(source, got.get("source"));
        assertEquals(main, got.get("mainsource"));
        assertEquals(sub, got.get("subsource"));
    }

    /** Waits for the PermissionThread that SDK start ran, then for what it posted. */
    private static void permissionThreadDone() throws InterruptedException {
        // Joins every live PermissionThread, then drains the main looper so anything those threads
        // posted has run before the assertions.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PermissionThread) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sourceComesFromKochavaAttribution() {
        startGame();
        // Before any attribution arrives, source and main source are both "Google play" and the
        // sub source is empty.
        assertSource("Google play", "Google play", "");
        Tracker.setAttribution("{\"network\":\"net\"}");
        // A network value on its own becomes both the source and the main source.
        assertSource("net", "net", "");
        Tracker.setAttribution("{\"adgroup_name\":\"net_sub\",\"network\":\"other\"}");
        // Example: adgroup_name "net_sub" wins over network "other". The source is the whole name,
        // the main source "net" and the sub source "sub", split at the underscore.
        assertSource("net_sub", "net", "sub");
        // After an adgroup-based attribution, source_type is saved as "2".
        assertEquals("2", sp("source_type"));
    }

    @Test
    public void attributionUpdateReportsTheSourceOnce() {
        startGame();
        Tracker.setAttribution("{\"adgroup_name\":\"net_sub\"}");
        // A saved default_source of "ok" marks the report as done.
        assertTrue(await(() -> "ok".equals(sp("default_source"))));
        Map<String, String> form = server.requests("/Pt/getsource").get(0);
        assertEquals("net_sub", form.get("source"));
        assertEquals("net", form.get("mainsource"));
        assertEquals("sub", form.get("subsource"));

        Tracker.setAttribution("{\"network\":\"later\"}");
        // A later attribution is still saved as kochava_source.
        assertTrue(await(() -> "later".equals(sp("kochava_source"))));
        // The APIUser log still shows just one request to /Pt/getsource, so the later attribution
        // is not reported again.
        assertEquals(1, ShadowLog.getLogsForTag("SDK***APIUser").stream().filter(l -> l.msg.endsWith("/Pt/getsource")).count());
    }

    @Test
    public void startReportsTheDeviceAndShareUrlAndAsksForStorage() throws Exception {
        MainActivity main = startGame();
        // Waits for both the device report and a non-empty share URL.
        assertTrue(await(() -> !server.requests("/Pt/getandroid").isEmpty() && !Constant.SHARE_URL.isEmpty()));
        Map<String, String> device = server.requests("/Pt/getandroid").get(0);
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        // The reported size is the pixel size of MainActivity's display metrics, and the model is
        // Build.MODEL.
        assertEquals(String.valueOf(screen.widthPixels), device.get("width"));
        assertEquals(String.valueOf(screen.heightPixels), device.get("height"));
        assertEquals(Build.MODEL, device.get("model"));
        assertEquals("https://h5.game.example/share/", Constant.SHARE_URL);
        permissionThreadDone();
        // Without the permission granted, startup asks for write external storage and nothing
        // else.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantedStorageIsNotAskedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startGame();
        permissionThreadDone();
        // When the permission is already granted, startup makes no permission request.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // granted, the float menu is asked for too: its answer must land before the next test
        assertTrue(await(() -> !sp("menu_item").isEmpty()));
    }
}
