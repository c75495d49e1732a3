/*
 * Exercises Facebook and Google sign-in, account binding from the floating-ball web screen, and
 * automatic re-login from saved preferences. All of it runs against the base class's server, and
 * the tests set the LoginManager and CredentialManager accounts directly. A successful sign-in
 * shows up as a uid in preferences, which the game must then receive through loginCallback.
 * Failures are checked through Constant.ON_LOGIN dropping back to false, events posted to
 * /Pt/buried, toasts, and the login request's absence from the APIUser log.
 */
package com.zenvetro.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.credentials.CredentialManager;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.facebook.login.LoginManager;
import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.view.FloatballWebViewActivity;
import com.zenvetro.sdk.view.LoginActivity;
import com.zenvetro.sdk.view.LoginByEmailActivity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.GameRun;

public class SignInTest extends GameRun {


    /**
     * True if any recorded request to the path carried the value in the field; calling
     * value.equals keeps a missing field from throwing.
     */
    private static boolean sent(String path, String field, String value) {
        return server.requests(path).stream().anyMatch(f -> value.equals(f.get(field)));
    }

    /** APIUser logs each request's url as it sends it. */
    private static boolean sending(String path) {
        // Reading the log rather than the server shows whether sending began at all, whatever the
        // server ended up recording.
        return ShadowLog.getLogsForTag("SDK***APIUser").stream().anyMatch(l -> l.msg.endsWith(path));
    }

    private static boolean toasted(int message) {
        return ShadowToast.showedToast(Constant.ctx.getString(message));
    }

    /**
     * Builds a Graph-style "me" result whose ids_for_business is a JSON string, not an object; its
     * app carries category and link, which the login must drop before sending.
     */
    private static JSONObject me(String id) throws Exception {
        JSONObject app = new JSONObject().put("id", "29").put("name", "Game").put("category", "Games").put("link", "https://fb.example/g");
        String ids = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", id + "9").put("app", app))).toString();
        return new JSONObject().put("id", id).put("first_name", "Ana").put("last_name", "Lima").put("email", id + "@mail.example")
                .put("token_for_business", "tfb-" + id).put("ids_for_business", ids);
    }

    private static String jwt(String sub) {
        // Its subject, email and name claims are expected to reach the server as person_id, email
        // and display_name.
        return JWT.create().withSubject(sub).withClaim("email", sub + "@gmail.example").withClaim("name", "Rui").sign(Algorithm.HMAC256("k"));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Every screen opened here gets the same url extra.
        return Robolectric.buildActivity(screen, new Intent().putExtra("url", "https://h5.game.example/menu")).setup().get();
    }

    /** Signs in with this account as the screens do, waiting for the saved uid. */
    private static String signIn(Runnable login) {
        // Removing the uid first makes the wait below end only on this login's result, not on a
        // uid left over from before.
        SPUtils.remove(Constant.ctx, "uid");
        login.run();
        assertTrue(await(() -> !sp("uid").isEmpty()));
        return sp("uid");
    }

    private static void assertGameHeardTheUid(MainActivity main) throws Exception {
        // Waits until the game side has received loginCallback, then checks that its userid equals
        // the saved uid.
        assertTrue(await(() -> engine(main).lastSent("loginCallback") != null));
        assertEquals(sp("uid"), new JSONObject(engine(main).lastSent("loginCallback")).getString("userid"));
    }

    @Test
    public void facebookLoginSavesTheUidAndTellsTheGame() throws Exception {
        MainActivity main = startGame();
        // The game's own login request comes first; each test that expects loginCallback starts
        // this way.
        engine(main).callFromGame("gameDoLogin", "");
        LoginManager.setAccount(me("fb1"));
        LoginByEmailActivity screen = open(LoginByEmailActivity.class);
        screen.findViewById(R.id.fb_login).performClick();
        assertGameHeardTheUid(main);
        Map<String, String> form = server.requests("/Pt/getfbandroiddata").get(0);
        assertEquals("fb1", form.get("facebook_id"));
        assertEquals("tfb-fb1", form.get("token_for_business"));
        assertEquals("fb1@mail.example", form.get("email"));
        JSONObject app = new JSONObject(form.get("ids_for_business")).getJSONArray("data").getJSONObject(0).getJSONObject("app");
        assertEquals("29", app.getString("id"));
        // Only the app id survives; the category and link from me(...) are stripped before
        // sending.
        assertFalse(app.has("category") || app.has("link"));
        // FB marks the login kind, which the auto-login test maps back to /Pt/getfbandroiddata.
        assertEquals("FB", sp("login_data_status"));
        assertFalse(Constant.ON_LOGIN);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookCancelAndErrorAreReported() throws Exception {
        startGame();
        LoginByEmailActivity screen = open(LoginByEmailActivity.class);
        screen.findViewById(R.id.fb_login).performClick();
        // With no account set, the click ends as a cancel, which is reported with mainclass 23 and
        // clears ON_LOGIN.
        assertTrue(await(() -> sent("/Pt/buried", "mainclass", "23")));
        assertFalse(Constant.ON_LOGIN);

        // Signed in, then the network goes before the Graph "me" request: the login ends as failed.
        LoginManager.setAccount(me("fb1"));
        screen.findViewById(R.id.fb_login).performClick();
        // The network is dropped right after the click, while the sign-in is under way, so the
        // login ends failed with a toast ending in the network error text.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(await(() -> !Constant.ON_LOGIN));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("net::ERR_INTERNET_DISCONNECTED"));
        // A further click while still offline is reported with mainclass 24 and toasts only the
        // error text.
        screen.findViewById(R.id.fb_login).performClick();
        assertTrue(await(() -> sent("/Pt/buried", "mainclass", "24")));
        assertEquals("net::ERR_INTERNET_DISCONNECTED", ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.ON_LOGIN);
        // The account data request was never even started.
        assertFalse(sending("/Pt/getfbandroiddata"));
    }

    @Test
    public void facebookBindingAddsTheIdOrSays125WhenTaken() throws Exception {
        MainActivity main = startGame();
        LoginManager.setAccount(me("fb1"));
        // fb1 gets a uid first, then fb2 signs in, and bindings go to fb2's uid.
        signIn(() -> FBLogin.getInstance().login(main, 1001));
        LoginManager.setAccount(me("fb2"));
        String uid = signIn(() -> FBLogin.getInstance().login(main, 1001));
        FloatballWebViewActivity web = open(FloatballWebViewActivity.class);

        LoginManager.setAccount(me("fb3"));
        // fb3 belongs to no uid yet, so the binding succeeds: it posts type 1 with the current uid
        // and reloads Constant.wv.
        web.updateFB("");
        assertTrue(await(() -> toasted(R.string.binding_facebook_200)));
        Map<String, String> form = server.requests("/Suspension/login_method").get(0);
        assertEquals(uid, form.get("uid"));
        assertEquals("1", form.get("type"));
        assertEquals("fb3", form.get("facebook_id"));
        assertTrue(shadowOf(Constant.wv).getReloadInvocations() > 0);

        LoginManager.setAccount(me("fb1"));
        // fb1 already belongs to the first uid, so the binding is refused with the
        // binding_facebook_125 toast.
        web.updateFB("");
        assertTrue(await(() -> toasted(R.string.binding_facebook_125)));

        web.updateFB("");
        // Going offline right after the call gives the binding_facebook_400 toast.
        shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(await(() -> toasted(R.string.binding_facebook_400)));
    }

    @Test
    public void googleLoginSendsTheTokenClaimsAndBinds() throws Exception {
        MainActivity main = startGame();
        engine(main).callFromGame("gameDoLogin", "");
        CredentialManager.setGoogleIdToken(jwt("g1"));
        open(LoginActivity.class).findViewById(R.id.google_login).performClick();
        assertGameHeardTheUid(main);
        Map<String, String> form = server.requests("/Pt/getgoogle").get(0);
        assertEquals("g1", form.get("person_id"));
        assertEquals("g1@gmail.example", form.get("email"));
        assertEquals("Rui", form.get("display_name"));
        assertEquals("GO", sp("login_data_status"));

        CredentialManager.setGoogleIdToken(jwt("g2"));
        // Binding a second Google account from the web screen posts type 2 with the signed-in uid.
        open(FloatballWebViewActivity.class).updateGO("");
        assertTrue(await(() -> toasted(R.string.binding_google_200)));
        form = server.requests("/Suspension/login_method").get(0);
        assertEquals(sp("uid"), form.get("uid"));
        assertEquals("2", form.get("type"));
        assertEquals("g2", form.get("person_id"));
    }

    @Test
    public void googleWithoutAccountEndsTheLoginAndSendsNothing() {
        startGame();
        // No token is set, so no credential comes back, and the login must end without a request.
        open(LoginActivity.class).findViewById(R.id.google_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Constant.ON_LOGIN);
        assertFalse(sending("/Pt/getgoogle"));
    }

    private static void saveLogin(String status) {
        // One saved map holds the fields for every login kind, so the same data can be replayed
        // under each status.
        SPUtils.putParam(Constant.ctx, "login_data_map", "{\"facebook_id\":\"f1\",\"person_id\":\"p1\",\"only_mark\":\"m1\","
                + "\"email\":\"a@mail.example\",\"password\":\"pw\",\"time\":\"1\"}");
        SPUtils.putParam(Constant.ctx, "login_data_status", status);
    }

    @Test
    public void autoLoginResendsTheSavedLoginToItsPath() {
        startGame();
        // Each status is paired with the path its auto-login posts to.
        String[][] statuses = {{"FB", "/Pt/getfbandroiddata"}, {"GO", "/Pt/getgoogle"}, {"XCG", "/Pt/getxcg_login"}, {"TUR", "/Pt/only_mark_login"}};
        for (String[] status : statuses) {
            saveLogin(status[0]);
            // The wait also needs ON_LOGIN cleared, so the next status starts after the previous
            // login has finished.
            FBLogin.isLogin(Constant.ctx);
            assertTrue(status[0], await(() -> !server.requests(status[1]).isEmpty() && !Constant.ON_LOGIN));
            Map<String, String> form = server.requests(status[1]).get(0);
            assertEquals("a@mail.example", form.get("email"));
            // The saved time of 1 is replaced with a fresh value when the login is resent.
            assertFalse("1".equals(form.get("time")));
        }
    }

    @Test
    public void autoLoginGuards() {
        startGame();
        SPUtils.putParam(Constant.ctx, "uid", "1001");
        // A saved uid makes isLogin return false.
        assertFalse(FBLogin.isLogin(Constant.ctx));

        // The unrecognised status PH is not resent and leaves ON_LOGIN false.
        saveLogin("PH");
        assertFalse(FBLogin.isLogin(Constant.ctx));
        assertFalse(Constant.ON_LOGIN);

        saveLogin("TUR");
        // With a login already in progress, isLogin returns true without starting another request.
        Constant.ON_LOGIN = true;
        assertTrue(FBLogin.isLogin(Constant.ctx));
        assertFalse(sending("/Pt/only_mark_login"));
    }
}
