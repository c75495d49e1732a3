/*
 * Drives the splash screen through its version check, with one scenario per test. The server reply
 * is set in the base class's server before the activity is built. A current version hands over to
 * MainActivity and stores the same upgrade info in both the application and the singleton. Error
 * replies, unparsable text and repeatedly failed requests each end in an alert. Newer versions
 * show an update dialog, and the tests check its buttons, its cancel behaviour and the back-key
 * handling behind it.
 */
package com.zenvetro.aliancashinobih5.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameRun;

public class SplashActivityTest extends GameRun {

    /**
     * The reply is set first because setup() runs create, start and resume in one go and returns
     * the activity only afterwards, so anything requested during creation already sees it.
     */
    private SplashActivity launch(String versionInfo) {
        server.setVersionInfo(versionInfo);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static AlertDialog awaitDialog(SplashActivity splash) {
        // Compares the dialog's base context with this splash instance, so a dialog from an
        // earlier launch in the same test (the soft-update test launches twice) is not taken for
        // the new one.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext() == splash));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs whatever the button's listener posted, such as starting the
        // next activity, before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every failure alert shares the tip_fail title, so only the message resource differs from
     * case to case.
     */
    private static void assertAlert(AlertDialog dialog, int message) {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_fail), shadowOf(dialog).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void currentVersionOpensTheGameWithItsInfo() {
        // With 20 and 0 the splash starts MainActivity straight away, whereas 21 in the later
        // tests brings up the update dialog instead.
        SplashActivity splash = launch(versionInfo("https://h5.game.example/g.html", 20, 0, "openurl", ""));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The parsed game url must be held by both the application and the singleton.
        assertEquals("https://h5.game.example/g.html", MyApplication.getInstance().getUpgradeInfo().getGameurl());
        assertEquals("https://h5.game.example/g.html", MySingleton.getInstance().getUpgradeInfo().getGameurl());
    }

    @Test
    public void serverErrorShowsItsMessage() {
        AlertDialog dialog = awaitDialog(launch("{\"err\":1,\"errmsg\":\"Server under maintenance\"}"));
        assertEquals("Server under maintenance", shadowOf(dialog).getMessage().toString());
        // An error reply leaves the singleton without any upgrade info.
        assertNull(MySingleton.getInstance().getUpgradeInfo());
    }

    @Test
    public void unparsableInfoShowsPackageNotDefined() {
        assertAlert(awaitDialog(launch("not json")), R.string.package_not_defined);
    }

    @Test
    public void failedRequestIsTriedThreeTimesThenAsksToCheckTheNetwork() {
        // A null reply makes every request fail, so the retries run out.
        SplashActivity splash = launch(null);
        assertAlert(awaitDialog(splash), R.string.check_network);
        // The private retry counter is read by reflection; it must stand at three when the network
        // alert shows, and nothing may have been started.
        assertEquals(3, (int) org.robolectric.util.ReflectionHelpers.getField(splash, "connectRetryTimes"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void softUpdateCanBeCancelledOrDismissedIntoTheGame() {
        SplashActivity splash = launch(versionInfo("https://h5.game.example/g.html", 21, 0, "openurl", ""));
        AlertDialog dialog = awaitDialog(splash);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_new_version_title), shadowOf(dialog).getTitle().toString());
        // The neutral button dismisses the soft-update dialog and still leads into the game.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        SplashActivity again = launch(versionInfo("https://h5.game.example/g.html", 21, 0, "openurl", ""));
        // A second launch checks that cancelling the dialog, rather than clicking, also reaches
        // MainActivity; idling runs the cancel listener's posted work.
        awaitDialog(again).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forceUpdateCannotBeDismissed() {
        AlertDialog dialog = awaitDialog(launch(versionInfo("https://h5.game.example/g.html", 22, 1, "openurl", "")));
        assertFalse(shadowOf(dialog).isCancelable());
        // With 22 and 1 the dialog cannot be cancelled and its neutral button is hidden, so only
        // the update button is left.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void updateButtonOpensTheUrlOrTheStorePage() {
        installBrowser("https://h5.game.example/new.apk");
        // In openurl mode the last argument is the url that the positive button opens with a view
        // intent; the game url stays empty because the game is never reached.
        SplashActivity splash = launch(versionInfo("", 21, 1, "openurl", "https://h5.game.example/new.apk"));
        click(awaitDialog(splash), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.game.example/new.apk", view.getDataString());

        // no store app here: the store's web page opens instead
        installBrowser("https://play.google.com/store/apps/details?id=com.zenvetro.game");
        // In openappdetail mode the last argument is a package id, and it ends up in the store
        // details url checked below.
        SplashActivity store = launch(versionInfo("", 21, 1, "openappdetail", "com.zenvetro.game"));
        click(awaitDialog(store), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.zenvetro.game", shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadModeDoesNothing() {
        // In downloadapk mode the positive button starts no activity and shows no toast.
        SplashActivity splash = launch(versionInfo("", 21, 1, "downloadapk", "https://h5.game.example/new.apk"));
        click(awaitDialog(splash), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backTwiceWithinASecondExits() {
        SplashActivity splash = launch(versionInfo("", 21, 1, "downloadapk", ""));
        awaitDialog(splash);
        // Back is pressed on the activity itself while the update dialog is still showing.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first press only shows the click_back_again hint and keeps the activity; the second
        // press, right after, finishes it.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }
}
