/*
 * Tests the floating ball shown over the game, its pop-up menu, and the web screen opened from it
 * with its JavaScript bridge. select sets the storage and overlay permissions, starts the game,
 * logs in a guest and reports a sid event. It then waits for /Pt/getsid and, when both permissions
 * are given, for the ball window. The ball and the menu are found by exact view class among the
 * window manager's views. The later tests call the bridge the way a page would and check the
 * loaded url, the clipboard, share intents, share-code requests and binding reloads.
 */
package com.zenvetro.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.credentials.CredentialManager;

import com.facebook.login.LoginManager;
import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.view.FloatballWebViewActivity;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.GameRun;

public class FloatBallTest extends GameRun {
    /**
     * The uid and "&lang=pt" are appended to this base url for the event page.
     */
    private static final String EVENT = "https://h5.game.example/event?uid=";

    private static MainActivity select(boolean storage, boolean overlay) {
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ShadowSettings.setCanDrawOverlays(overlay);
        MainActivity main = startGame();
        // With storage granted, the menu items must be saved to preferences; without it there is
        // nothing to wait for.
        assertTrue(await(() -> !storage || !sp(Constant.MENU_ITEM).isEmpty()));
        guestLogin(main);
        // This report is what leads to the single /Pt/getsid request awaited below.
        engine(main).callFromGame("gameReport", "{\"type\":7,\"sid\":\"5\"}");
        assertTrue(await(() -> server.requests("/Pt/getsid").size() == 1 && (!storage || !overlay || ball() != null)));
        return main;
    }

    private static View window(Class<?> type) {
        Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // The match is on the exact class, so the ball is the only ImageView window and the
            // menu the only FrameLayout window that count.
            if (view.getClass() == type) {
                return view;
            }
        }
        return null;
    }

    private static View ball() {
        return window(ImageView.class);
    }

    private static ViewGroup menu() {
        return (ViewGroup) window(FrameLayout.class);
    }

    private static void tapMenu(int item) {
        // The menu window exists only after the ball is tapped, and its items are its children in
        // order.
        ball().performClick();
        menu().getChildAt(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pauseAndResume(Activity main, boolean shown) {
        // Pausing must always remove the ball; after resuming it is back only when shown is true.
        new Instrumentation().callActivityOnPause(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball());
        new Instrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ball() != null);
    }

    private static FloatballWebViewActivity openWeb(MainActivity main) {
        tapMenu(0);
        // The screen is built from the intent the menu tap started, so it gets that intent's url
        // extra.
        return Robolectric.buildActivity(FloatballWebViewActivity.class, nextStarted()).setup().get();
    }

    private static ShadowWebView web(Activity web) {
        return shadowOf(web.<android.webkit.WebView>findViewById(R.id.webview));
    }

    private static FloatballWebViewActivity js(Activity web) {
        return (FloatballWebViewActivity) web(web).getJavascriptInterface("floatballObject");
    }

    /** Calls the bridge as the page does, off the main thread; the WebView is used only once the main thread runs. */
    private static void fromPage(Activity web, Runnable call) throws InterruptedException {
        // The two checks after join show that the page thread itself neither loaded nor went back;
        // both happen only when the main looper is idled.
        String loaded = web(web).getLastLoadedUrl();
        int back = web(web).getGoBackInvocations();
        Thread page = new Thread(call);
        page.start();
        page.join();
        assertEquals(loaded, web(web).getLastLoadedUrl());
        assertEquals(back, web(web).getGoBackInvocations());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The uid and type of the n-th share code request. */
    private static String asked(int n) {
        Map<String, String> form = server.requests("/Suspension/share_cdk").get(n);
        // For example "1001 whatsapp" for a uid of 1001.
        return form.get("uid") + " " + form.get("type");
    }

    private static String clip() {
        return ((ClipboardManager) Constant.ctx.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    @Test
    public void menuDownloadedBuiltShownAndHidden() throws Exception {
        MainActivity main = select(true, true);
        pauseAndResume(main, true);
        File dir = new File(Environment.getExternalStorageDirectory(), "zenvetro");
        assertTrue(await(() -> new File(dir, "menu1.png").length() > 0 && new File(dir, "menu2.png").length() > 0));
        // The saved item's img is rewritten to the local path of the downloaded file.
        assertEquals(dir + "/menu1.png", new JSONArray(sp(Constant.MENU_ITEM)).getJSONObject(0).getString("img"));
        ball().performClick();
        // Three items: the event page (0), a browser link (1) and the item that hides the ball
        // (2).
        assertEquals(3, menu().getChildCount());
        menu().getChildAt(1).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://h5.game.example/news?lang=pt", browser.getDataString());
        // Choosing an item closes the menu.
        assertNull(menu());
        tapMenu(0);
        Intent web = nextStarted();
        assertEquals(EVENT + sp("uid") + "&lang=pt", web.getStringExtra("url"));

        tapMenu(2);
        assertNull(ball());
        // noneflag keeps the ball hidden across pause and resume until it is cleared.
        assertTrue(Constant.noneflag);
        pauseAndResume(main, false);
        Constant.noneflag = false;
        pauseAndResume(main, true);
        // A long click hides the ball as well, and it stays hidden after the next resume.
        ball().performLongClick();
        assertNull(ball());
        pauseAndResume(main, false);
    }

    @Test
    public void withoutOverlayPermissionItsScreenOpens() {
        MainActivity main = select(true, false);
        Intent ask = nextStarted();
        // Without overlay permission, the overlay settings screen for this package opens and no
        // ball is shown.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + main.getPackageName(), ask.getDataString());
        assertNull(ball());
    }

    @Test
    public void withoutStoragePermissionNothingIsDownloaded() throws Exception {
        select(false, true);
        assertTrue(await(() -> !Constant.SHARE_URL.isEmpty()));
        // The sleep and idle give any late download time to happen, so the zero count below means
        // something.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.requests("/Suspension/getsuspension").size());
        assertEquals("", sp(Constant.MENU_ITEM));
        assertNull(ball());
    }

    @Test
    public void webViewLoadsReloadsAndCloses() throws Exception {
        MainActivity main = select(true, true);
        FloatballWebViewActivity web = openWeb(main);
        assertEquals(EVENT + sp("uid") + "&lang=pt", web(web).getLastLoadedUrl());
        web.findViewById(R.id.bt_sx).performClick();
        assertEquals(1, web(web).getReloadInvocations());
        // canGoBack decides which way windowBack goes: back within the page, or finishing the
        // screen.
        web(web).setCanGoBack(true);
        fromPage(web, () -> js(web).windowBack(""));
        assertEquals(1, web(web).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web(web).setCanGoBack(false);
        fromPage(web, () -> js(web).windowBack(""));
        assertTrue(web.isFinishing());
        FloatballWebViewActivity closed = openWeb(main);
        // windowClose and bindUid each finish the screen, so a new screen is opened for each one.
        js(closed).windowClose("");
        assertTrue(closed.isFinishing());
        FloatballWebViewActivity bound = openWeb(main);
        js(bound).bindUid("");
        assertTrue(bound.isFinishing());
    }

    @Test
    public void bridgeSharesCodesAndBindings() throws Exception {
        // A single menu item pointing at the codes page, which tapMenu(0) then opens.
        server.setMenuItems("[{\"img\":\"menu1.png\",\"url\":\"https://h5.game.example/codes?uid=\",\"browser\":\"0\"}]");
        MainActivity main = select(true, true);
        // SHARE_URL must be known before any share text or link is built.
        assertTrue(await(() -> !Constant.SHARE_URL.isEmpty()));
        String uid = sp("uid");
        String whatsapp = "share_whatsapp_cdk_" + uid;
        String messenger = "share_messenger_cdk_" + uid;
        FloatballWebViewActivity web = openWeb(main);
        assertEquals("https://h5.game.example/codes?uid=" + uid + "&lang=pt", web(web).getLastLoadedUrl());
        js(web).linkShare("");
        // The link share copies SHARE_URL followed by "linkshare_" and the uid.
        assertEquals(Constant.SHARE_URL + "linkshare_" + uid, clip());

        js(web).whatsappShare("");
        // The started intent carries the actual send intent in EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Share 6 Play with me " + Constant.SHARE_URL + "whatsappshare_" + uid, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // Sharing also requests a share code, which is cached under share_whatsapp_cdk_ followed
        // by the uid.
        assertTrue(await(() -> !sp(whatsapp).isEmpty()));
        assertEquals(uid + " whatsapp", asked(0));
        fromPage(web, () -> js(web).getCDK(""));
        // getCDK passes cached codes to the page by loading a javascript: url with each code
        // quoted as JSON; with only the whatsapp code cached, the last call is setCDK1.
        assertEquals("javascript:setCDK1(" + JSONObject.quote(sp(whatsapp)) + ")", web(web).getLastLoadedUrl());
        js(web).copyCDK1("");
        assertEquals(sp(whatsapp), clip());
        js(web).messengerShare("");
        assertTrue(await(() -> !sp(messenger).isEmpty()));
        assertEquals(uid + " messenger", asked(1));
        assertNotEquals(sp(whatsapp), sp(messenger));
        fromPage(web, () -> js(web).getCDK(""));
        // With both codes cached, the last url loaded calls setCDK2 with the messenger code.
        assertEquals("javascript:setCDK2(" + JSONObject.quote(sp(messenger)) + ")", web(web).getLastLoadedUrl());
        js(web).copyCDK2("");
        assertEquals(sp(messenger), clip());

        LoginManager.setAccount(new JSONObject().put("id", "fb-7"));
        CredentialManager.setGoogleIdToken("eyJhbGciOiJub25lIn0.eyJzdWIiOiJnby03In0.sig");
        js(web).updateFB("");
        js(web).updateGO("");
        // Both bindings run asynchronously, so the test waits on the reload count before checking
        // the toasts.
        assertTrue(await(() -> web(web).getReloadInvocations() == 4));
        assertTrue(ShadowToast.showedToast(Constant.ctx.getString(R.string.binding_facebook_200)));
        assertTrue(ShadowToast.showedToast(Constant.ctx.getString(R.string.binding_google_200)));
        // Type 1 for Facebook and type 2 for Google, in either order.
        assertEquals(Set.of("1", "2"), server.requests("/Suspension/login_method").stream().map(f -> f.get("type")).collect(Collectors.toSet()));
    }
}
