/*
 * Robolectric tests that drive MainActivity through its game bridge the way the game page would.
 * Each test starts the screen with GameRun helpers and calls bridge functions by name. It then
 * lets the main looper run and checks what the app answered the game, what the recording server
 * received, and which preferences were saved. It also checks which activity was started and which
 * dialog or toast appeared. The private helpers wrap engine(main), so a test can read and clear
 * the last answer for a callback name or wait for one that arrives from a background thread.
 */
package com.zenvetro.aliancashinobih5.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.floatball.FloatBallManager;
import com.zenvetro.sdk.login.FBLogin;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.service.FloatBallOpen;
import com.zenvetro.sdk.view.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GameRun;

public class MainActivityTest extends GameRun {
    /**
     * Full pay request; uid u1 and productId gem_100 reappear in the order and Play check
     * assertions below.
     */
    private static final String PAY = "{\"productId\":\"gem_100\",\"uid\":\"u1\",\"orderId\":\"g1\",\"goodsId\":\"3\",\"roleName\":\"Ann\",\"amount\":\"4.99\"}";
    /**
     * Game url that the default startGame setup is expected to load; versionInfo calls pass it
     * explicitly.
     */
    private static final String URL = "https://h5.game.example/game/index.html";

    /**
     * After the bridge call, runs everything queued on the main looper, so work the app posts back
     * to the UI thread is finished before the test asserts.
     */
    private static void call(MainActivity main, String name, String msg) {
        engine(main).callFromGame(name, msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app last sent the game under name, then forgotten. */
    private static String take(MainActivity main, String name) {
        // Removing instead of only reading lets a test later assert null to prove the app sent
        // nothing new under that name.
        return ReflectionHelpers.<Map<String, String>>getField(engine(main), "sent").remove(name);
    }

    private static String awaitSent(MainActivity main, String name) {
        // For answers produced off the main thread: polls until one arrives, fails with the
        // callback name if none does, then clears it just as take does.
        assertTrue(name, await(() -> engine(main).lastSent(name) != null));
        return take(main, name);
    }


    private static void assertAlert(String title, String message) {
        // Only the newest dialog is inspected, so each alert must be asserted before another one
        // opens.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private static MainActivity loggedInGame() {
        // Starts the game and completes a guest login, leaving the loginCallback answer unread for
        // the test.
        MainActivity main = startGame();
        guestLogin(main);
        return main;
    }

    @Test
    public void gameScreenRunsTheGameUrlUnderTheLoadingViewWithTheSdk() {
        MainActivity main = startGame();
        assertEquals(URL, engine(main).getGameUrl());
        FrameLayout root = engine(main).getRootFrameLayout();
        // Before login the root holds the loading image with the connecting-server text above it.
        assertEquals(2, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals(main.getString(R.string.connecting_server), ((TextView) root.getChildAt(1)).getText().toString());
        // The SDK reaches the activity through Constant.act, so startup must point it at this
        // screen.
        assertSame(main, Constant.act);
        // Startup asks /Pt/getandroid exactly once, in the background, and fills the share url
        // from the answer.
        assertTrue(await(() -> server.requests("/Pt/getandroid").size() == 1 && !Constant.SHARE_URL.isEmpty()));
    }

    @Test
    public void noInfoOrNoUrlShowsAnAlertAndRHidesTheLaunchImage() {
        // With no version info at all, setup shows the package-not-defined alert and no engine is
        // created.
        MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAlert(bare.getString(R.string.tip_fail), bare.getString(R.string.package_not_defined));
        assertNull(engine(bare));

        // Version info with an empty url gives the init-fail alert and leaves the engine without a
        // root layout.
        MainActivity noUrl = startGame(versionInfo("", 20, 0, "openurl", ""));
        assertAlert(noUrl.getString(R.string.tip_fail), noUrl.getString(R.string.init_fail));
        assertNull(engine(noUrl).getRootFrameLayout());

        // Switching the r flag on keeps the root but drops the launch image, leaving only the
        // text.
        MainActivity r = startGame(versionInfo(URL, 20, 0, "openurl", "").replace("\"r\":false", "\"r\":true"));
        FrameLayout root = engine(r).getRootFrameLayout();
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof TextView);
    }

    @Test
    public void loginGoesThroughTheSdkOnceThenTheListenerSwitchesOrRefreshes() throws Exception {
        MainActivity main = loggedInGame();
        // A finished login removes both loading views from the root.
        assertEquals(0, engine(main).getRootFrameLayout().getChildCount());
        JSONObject login = new JSONObject(take(main, "loginCallback"));
        assertEquals(sp("uid"), login.getString("userid"));
        assertEquals(sp("token"), login.getString("token"));

        // When already logged in, gameDoLogin replays the same login data and starts no activity.
        call(main, "gameDoLogin", "{}");
        assertEquals(login.toString(), new JSONObject(take(main, "loginCallback")).toString());
        assertNull(started());

        // isLogin refreshes the session in the background: the token changes while the uid stays,
        // and neither callback reaches the game.
        FBLogin.isLogin(main);
        assertTrue(await(() -> !login.optString("token").equals(ReflectionHelpers.getField(main, "curToken"))));
        assertEquals(login.getString("userid"), ReflectionHelpers.getField(main, "curUid"));
        assertNull(take(main, "loginCallback"));
        assertNull(take(main, "switchCallback"));

        // Calling the login listener held by FBLogin with a different account makes the app report
        // it as a switch, with uid renamed to userid.
        ReflectionHelpers.<CallBackListener>getField(FBLogin.getInstance(), "mListener").onSuccess("{\"uid\":\"777\",\"token\":\"t7\"}");
        assertEquals(new JSONObject("{\"userid\":\"777\",\"token\":\"t7\"}").toString(), new JSONObject(take(main, "switchCallback")).toString());
    }

    @Test
    public void savedLoginLogsInAgainWithoutTheLoginScreen() throws Exception {
        // The first run logs in and saves the session; a fresh game screen must then reuse the
        // saved uid.
        String uid = new JSONObject(engine(loggedInGame()).lastSent("loginCallback")).getString("userid");
        MainActivity main = startGame(versionInfo(URL, 20, 0, "openurl", ""));
        call(main, "gameDoLogin", "{}");
        // The saved login answers from a background thread, hence awaitSent, and LoginActivity is
        // never opened.
        assertEquals(uid, new JSONObject(awaitSent(main, "loginCallback")).getString("userid"));
        assertNull(started());
    }

    @Test
    public void logoutClearsTheSavedLoginAndTheNextLoginAsksTheSdk() {
        MainActivity main = loggedInGame();
        take(main, "loginCallback");
        // Logout sends an empty switchCallback and blanks the token, gidloginid and login_data_map
        // preferences.
        call(main, "gameLogout", "{}");
        assertEquals("", take(main, "switchCallback"));
        for (String key : new String[]{"token", "gidloginid", "login_data_map"}) {
            assertEquals(key, "", sp(key));
        }
        // With nothing saved, login opens LoginActivity and sends no answer to the game.
        call(main, "gameDoLogin", "{}");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(take(main, "loginCallback"));
    }

    @Test
    public void roleReportsGoToTheirPathsAndServerSelectAddsTheMenu() {
        // Granting storage up front lets the float ball setup go ahead without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = loggedInGame();
        // Waits until the menu_item preference has been filled after login.
        assertTrue(await(() -> !sp("menu_item").isEmpty()));
        // Type 1 goes to /Pt/userinfo, types 3 and 6 each go to /Pt/userup, and type 7 saves the
        // sid and reports it to /Pt/getsid as lastsid; type 2 adds to neither count.
        call(main, "gameReport", "{\"type\":2,\"rid\":\"r1\"}");
        call(main, "gameReport", "{\"type\":1,\"rid\":\"r1\",\"rname\":\"Ann\",\"grade\":\"1\",\"combat\":\"50\"}");
        call(main, "gameReport", "{\"type\":3,\"rid\":\"r1\",\"grade\":\"2\"}");
        call(main, "gameReport", "{\"type\":6,\"rid\":\"r1\",\"grade\":\"3\"}");
        call(main, "gameReport", "{\"type\":7,\"sid\":\"s9\"}");
        assertEquals("s9", sp("sid"));
        FloatBallManager ball = ReflectionHelpers.getField(FloatBallOpen.getInstance(), "mFloatballManager");
        // After server select the float ball menu holds three items; the requests run in the
        // background, so all of them are awaited together.
        assertTrue(await(() -> ball.getMenuItemSize() == 3 && server.requests("/Pt/userinfo").size() == 1
                && server.requests("/Pt/userup").size() == 2));
        Map<String, String> role = server.requests("/Pt/userinfo").get(0);
        assertEquals(sp("uid"), role.get("uid"));
        assertEquals("Ann", role.get("rolename"));
        assertEquals(Set.of("2", "3"), server.requests("/Pt/userup").stream().map(f -> f.get("grade")).collect(Collectors.toSet()));
        assertEquals("s9", server.requests("/Pt/getsid").get(0).get("lastsid"));
    }

    @Test
    public void eventsAndTheStartingStateGoToAnalytics() {
        MainActivity main = startGame();
        // The sid saved by server select is attached to every analytics request.
        call(main, "gameReport", "{\"type\":7,\"sid\":\"s1\"}");
        // Only the starting state is reported, so two events plus one state make the three
        // expected requests and running adds none.
        call(main, "@onState", "{\"state\":\"running\"}");
        call(main, "gameEvent", "{\"sid\":\"s5\",\"eventId\":7}");
        call(main, "gameEvent", "{\"eventId\":8}");
        call(main, "@onState", "{\"state\":\"starting\"}");
        assertTrue(await(() -> server.requests("/Pt/buried").size() == 3));
        Map<String, String> ridByEvent = new HashMap<>();
        for (Map<String, String> form : server.requests("/Pt/buried")) {
            assertEquals("s1", form.get("sid"));
            // mainclass carries the event id, or 1 for the starting state.
            ridByEvent.put(form.get("mainclass"), form.get("rid"));
        }
        // the game's sid goes out as rid; its default "0" is sent as "" like every "0"
        assertEquals(Map.of("7", "s5", "8", "", "1", ""), ridByEvent);
    }

    @Test
    public void payIsRefusedWithoutUidOrSid() {
        MainActivity main = startGame();
        // The first call lacks a uid and the second a sid; each answers with an empty payCallback
        // and places no order.
        call(main, "gameDoPay", "{\"productId\":\"gem_100\"}");
        assertEquals("", take(main, "payCallback"));
        call(main, "gameDoPay", PAY);
        assertEquals("", take(main, "payCallback"));
        assertFalse(Constant.isPaying);
        assertTrue(server.requests("/Api/order").isEmpty());
    }

    @Test
    public void payOrdersThenOpensThePayUrlOrRunsPlayBilling() {
        MainActivity main = startGame();
        // Reporting a server gives the pay request its sid.
        call(main, "gameReport", "{\"type\":7,\"sid\":\"s1\"}");
        // When the order answer carries a pay url, the app opens it with a VIEW intent and sends
        // the game no payCallback.
        server.setPayUrl("https://pay.example/p");
        call(main, "gameDoPay", PAY);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/p", view.getDataString());
        Map<String, String> order = server.requests("/Api/order").get(0);
        assertEquals("u1 s1 gem_100", order.get("uid") + " " + order.get("sid") + " " + order.get("product_id"));
        assertTrue(ShadowLog.getLogsForTag("TheGameLog").stream().anyMatch(l -> "下单成功".equals(l.msg)));
        assertFalse(Constant.isPaying);
        assertNull(take(main, "payCallback"));

        // An empty pay url sends the purchase through Play Billing; of the two back-to-back calls
        // made before the looper runs, only one adds an order.
        server.setPayUrl("");
        engine(main).callFromGame("gameDoPay", PAY);
        engine(main).callFromGame("gameDoPay", PAY);
        assertEquals("", awaitSent(main, "payCallback"));
        assertEquals(2, server.requests("/Api/order").size());
        assertFalse(Constant.isPaying);

        // Once gem_100 counts as bought, it is verified at /Googlepay/check with a game order
        // starting with SO, and the passed check leaves no saved pay check behind.
        BillingClient.markPaid("gem_100");
        call(main, "gameDoPay", PAY);
        assertEquals("", awaitSent(main, "payCallback"));
        List<Map<String, String>> checks = server.requests("/Googlepay/check");
        assertEquals(1, checks.size());
        assertEquals("gem_100", checks.get(0).get("product_id"));
        assertTrue(checks.get(0).get("game_order").startsWith("SO"));
        assertEquals("", sp(Constant.PAY_CHECKS));
        assertFalse(Constant.isPaying);
    }

    @Test
    public void unconsumedPurchaseIsCheckedAtSetupAndItsFailedCheckSaved() throws Exception {
        MainActivity main = startGame();
        call(main, "gameReport", "{\"type\":7,\"sid\":\"s1\"}");
        call(main, "gameDoPay", PAY);
        assertEquals("", awaitSent(main, "payCallback"));
        // owned at the next start: checked against the open gem_100 order, another product
        BillingClient.markPaid("gem_500");
        // Restarting runs billing setup again: it finds the owned gem_500, checks it once and
        // empties BillingClient's STORE.
        main = startGame();
        assertEquals("", awaitSent(main, "payCallback"));
        assertTrue(ReflectionHelpers.<Map<?, ?>>getStaticField(BillingClient.class, "STORE").isEmpty());
        List<Map<String, String>> checks = server.requests("/Googlepay/check");
        assertEquals(1, checks.size());
        assertEquals("gem_500", checks.get(0).get("product_id"));
        assertTrue(checks.get(0).get("game_order").startsWith("SO"));
        JSONArray saved = new JSONArray(sp(Constant.PAY_CHECKS));
        assertEquals(1, saved.length());
        // The failed check is saved with the same token and a pay_checks_times of 9, for
        // PayCheckThread to send again.
        assertEquals(checks.get(0).get("token"), saved.getJSONObject(0).getString("token"));
        assertEquals("9", saved.getJSONObject(0).getString("pay_checks_times"));
    }

    @Test
    public void toastAlertShareAndErrorFromTheGame() {
        MainActivity main = startGame();
        // doToast shows its raw text, while doAlert shows the content field under the game's
        // title.
        call(main, "doToast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        call(main, "doAlert", "{\"content\":\"Bye\"}");
        assertAlert("Ninja World: High Five", "Bye");
        // Share and error messages from the game send no shareCallback and start no activity.
        call(main, "gameDoShare", "{\"type\":1}");
        call(main, "@onError", "{\"error\":\"boom\"}");
        assertNull(take(main, "shareCallback"));
        assertNull(started());
    }
}
