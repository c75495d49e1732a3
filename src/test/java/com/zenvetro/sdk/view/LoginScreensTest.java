/*
 * Tests the login screens that the game's gameDoLogin call leads to: Google, Facebook and guest
 * login, email login, registration, password reset and the policy documents linked from them.
 * login starts the game once per test and keeps the intent it opened, so each chain of screens
 * begins at a new LoginActivity built from that intent. open and next follow a button to the
 * screen it starts and check that the old screen finishes. submit returns the latest toast for the
 * local input checks, while server answers are awaited and read from the recorded requests.
 * loggedIn ties the saved uid and token to what the game was told in loginCallback.
 */
package com.zenvetro.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.credentials.CredentialManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.aliancashinobih5.gp.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.GameRun;

public class LoginScreensTest extends GameRun {
    private static final String E = "ana@example.com";
    /**
     * Toast texts that the screens show when the local input checks fail.
     */
    private static final String FILL = "Por favor preencha o endereço de e-mail";
    private static final String FORMAT = "Incorrect Email format.";
    private static final String PWD = "Por favor escreva a senha";

    /**
     * Set by the first login() call of a test and used later by loggedIn to read what the engine
     * sent. JUnit makes a new test instance for each test, so it starts out null every time.
     */
    private MainActivity main;
    private Intent loginIntent;

    /** LoginActivity as gameDoLogin opens it (the game started once per test). */
    private LoginActivity login() {
        if (main == null) {
            main = startGame();
            engine(main).callFromGame("gameDoLogin", "");
            loginIntent = nextStarted();
        }
        // Each call builds a new LoginActivity from the same saved intent.
        return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
    }

    private LoginByEmailActivity emailScreen() {
        return open(login(), R.id.email_login, LoginByEmailActivity.class);
    }

    private RegisterActivity registerScreen() {
        return open(emailScreen(), R.id.register, RegisterActivity.class);
    }

    private ResetPwdActivity resetScreen() {
        return open(emailScreen(), R.id.reset_pwd, ResetPwdActivity.class);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> cls) {
        click(from, button);
        return next(from, cls);
    }

    /** The screen from started (checked to be cls), from finished. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextStarted();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Fills email, pwd, pwd2 (as many as given), clicks the button; the latest toast. */
    private static String submit(Activity a, int button, String... fields) {
        // Fields are filled by position: one value fills the email, two add the password, three
        // add the confirmation.
        int[] ids = {R.id.email, R.id.pwd, R.id.pwd2};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        }
        click(a, button);
        return toast();
    }

    private static String toast() {
        // null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }


    /** Waits for the saved uid; the screen is closed and the game told loginCallback with it. */
    private String loggedIn(Activity screen) {
        // Waits for a saved uid. The screen must be finishing, and the loginCallback JSON must
        // carry the same userid and token as those saved.
        assertTrue(await(() -> !sp("uid").isEmpty()));
        assertTrue(screen.isFinishing());
        JSONObject sent = JSON.parseObject(engine(main).lastSent("loginCallback"));
        assertEquals(sp("uid"), sent.getString("userid"));
        assertEquals(sp("token"), sent.getString("token"));
        return sp("uid");
    }

    /** An account registered on the server by a real register request; its uid. */
    private static String register(String email, String pwd) {
        // Registers the account directly through APIUser with the fields of a register request,
        // without going through the screens. The time value is sent as given.
        Map<String, String> m = new HashMap<>();
        m.put("email", email);
        m.put("password", pwd);
        m.put("entry_type", "Google play");
        m.put("entry_name", "com.zenvetro.aliancashinobih5.gp");
        m.put("entry_lang", "pt");
        m.put("time", "1700000000");
        // A one-element array lets the anonymous callback store the answer. null means no answer
        // yet, and "" means failure.
        String[] uid = new String[1];
        APIUser.ins().sendParam(m, m.keySet().toArray(new String[0]), "https://h5.game.example/Pt/getxcg_reg", "",
                new BaseJsonRes() {
                    @Override
                    public void onMySuccess(String r) {
                        uid[0] = JSON.parseObject(r).getString("uid");
                    }

                    @Override
                    public void onMyFailure(String r) {
                        uid[0] = "";
                    }
                });
        assertTrue(await(() -> uid[0] != null));
        return uid[0];
    }

    private static String googleToken(String sub) {
        // An HMAC-signed JWT whose subject, email and name claims are what Google login sends as
        // person_id, email and display_name.
        return JWT.create().withSubject(sub).withClaim("email", E).withClaim("name", "Ana").sign(Algorithm.HMAC256("k"));
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the link in tb_fwb, checks the document shown, goes back. */
    private static <T extends Activity> T document(Activity from, String link, Class<? extends Activity> screen, int text, Class<T> back) {
        TextView tv = from.findViewById(R.id.tb_fwb);
        Spanned s = (Spanned) tv.getText();
        // Clicks the ClickableSpan found just inside the link's text (from at + 1). A query at the
        // link's first character could also return a span that ends right there.
        int at = s.toString().indexOf(link);
        s.getSpans(at + 1, at + 2, ClickableSpan.class)[0].onClick(tv);
        Activity doc = next(from, screen);
        // The document screen must show the text of the given string resource somewhere in its
        // views.
        assertTrue(shows(doc.getWindow().getDecorView(), doc.getString(text)));
        // The document's back button must start the given screen and finish the document.
        return open(doc, R.id.back, back);
    }

    @Test
    public void googleSignInLogsInAndTellsTheGame() {
        CredentialManager.setGoogleIdToken(googleToken("g-1"));
        LoginActivity l = login();
        click(l, R.id.google_login);
        loggedIn(l);
        // The token's claims reach /Pt/getgoogle as person_id, email and display_name.
        Map<String, String> sent = server.requests("/Pt/getgoogle").get(0);
        assertEquals("g-1", sent.get("person_id"));
        assertEquals(E, sent.get("email"));
        assertEquals("Ana", sent.get("display_name"));
    }

    @Test
    public void guestLoginAndClose() {
        LoginActivity l = login();
        // Guest login sets ON_LOGIN, and the close button clears it. Login still completes
        // afterwards.
        l.findViewById(R.id.turista_login).performClick();
        assertTrue(Constant.ON_LOGIN);
        l.findViewById(R.id.close).performClick();
        assertFalse(Constant.ON_LOGIN);
        loggedIn(l);
        // Guest login sends the saved uuid as only_mark.
        assertEquals(sp("uuid"), server.requests("/Pt/only_mark_login").get(0).get("only_mark"));
    }

    @Test
    public void policyLinksOpenTheirDocumentsAndBackReturns() {
        // Two documents are linked from the login screen and two from the register screen, and
        // each one returns to the screen that opened it.
        LoginActivity l = document(login(), "Privacy Policy", PrivacyPolicyActivity.class, R.string.privacy_policy_text, LoginActivity.class);
        document(l, "Terms of Use", TermsOfUseActivity.class, R.string.terms_of_use_text, LoginActivity.class);
        RegisterActivity r = document(registerScreen(), "Termos de Serviço", PolicyActivity.class, R.string.policy_text, RegisterActivity.class);
        document(r, "Privacidade", Policy2Activity.class, R.string.policy2_text, RegisterActivity.class);
    }

    @Test
    public void emailLoginSavesTheLoginAndTellsTheGame() {
        // The account is created first so that logging in with the same password returns its uid.
        String uid = register(E, "pw1");
        LoginByEmailActivity e = emailScreen();
        submit(e, R.id.iv_entrar, E, "pw1");
        assertEquals(uid, loggedIn(e));
        // Email login also saves gidloginid, login_data_status "XCG" and the email inside
        // login_data_map.
        assertFalse(sp("gidloginid").isEmpty());
        assertEquals("XCG", sp("login_data_status"));
        assertEquals(E, JSON.parseObject(sp("login_data_map")).getString("email"));
    }

    @Test
    public void emailChecksInOrderThenWrongPassword() {
        register(E, "pw1");
        LoginByEmailActivity e = emailScreen();
        // The local checks run in order: empty email, then email format, then empty password. Just
        // one login request is counted, so none of them reached the server.
        assertEquals(FILL, submit(e, R.id.iv_entrar, "", ""));
        assertEquals(FORMAT, submit(e, R.id.iv_entrar, "ana@", ""));
        assertEquals(PWD, submit(e, R.id.iv_entrar, E, ""));
        submit(e, R.id.iv_entrar, E, "pw2");
        assertTrue(await(() -> ShadowToast.showedToast("Usuário / Senha não corresponde!")));
        assertEquals(1, server.requests("/Pt/getxcg_login").size());
        // After the wrong password, no uid is saved and the email screen stays open.
        assertEquals("", sp("uid"));
        assertFalse(e.isFinishing());
    }

    @Test
    public void emailScreenStartsFacebookGoogleAndGuestLogin() {
        LoginByEmailActivity e = emailScreen();
        click(e, R.id.fb_login);
        // Facebook login ends with ON_LOGIN cleared and a /Pt/buried request with mainclass "23",
        // and the email screen is not finished.
        assertTrue(await(() -> !Constant.ON_LOGIN
                && server.requests("/Pt/buried").stream().anyMatch(r -> "23".equals(r.get("mainclass")))));
        assertFalse(e.isFinishing());
        CredentialManager.setGoogleIdToken(googleToken("g-2"));
        click(e, R.id.google_login);
        String google = loggedIn(e);
        assertEquals("g-2", server.requests("/Pt/getgoogle").get(0).get("person_id"));
        // A new chain of screens gives a new email screen. Its guest login replaces the Google
        // uid.
        click(emailScreen(), R.id.turista_login);
        assertTrue(await(() -> !google.equals(sp("uid"))));
        assertEquals(sp("uuid"), server.requests("/Pt/only_mark_login").get(0).get("only_mark"));
    }

    @Test
    public void registerThenLogsInWithTheSameData() {
        RegisterActivity r = registerScreen();
        submit(r, R.id.submit, E, "pw1", "pw1");
        loggedIn(r);
        // Register sends the email and password, then logs in with the same pair.
        for (String path : new String[]{"/Pt/getxcg_reg", "/Pt/getxcg_login"}) {
            assertEquals(E, server.requests(path).get(0).get("email"));
            assertEquals("pw1", server.requests(path).get(0).get("password"));
        }
    }

    @Test
    public void registerChecksThenUsedEmail() {
        register(E, "pw1");
        RegisterActivity r = registerScreen();
        assertEquals(FILL, submit(r, R.id.submit, "", "", ""));
        assertEquals(FORMAT, submit(r, R.id.submit, "ana@", "", ""));
        // An empty password fails even when the confirmation is filled. A mismatched confirmation
        // is checked after that.
        assertEquals(PWD, submit(r, R.id.submit, E, "", "pw1"));
        assertEquals("As senhas preenchidas não são equivalentes!", submit(r, R.id.submit, E, "pw1", "pw2"));
        submit(r, R.id.submit, E, "pw1", "pw1");
        assertTrue(await(() -> ShadowToast.showedToast("Usuário já existente!")));
        // Two register requests were made: the helper's and the screen's attempt with the used
        // email. No login follows, and the screen stays open.
        assertEquals(2, server.requests("/Pt/getxcg_reg").size());
        assertTrue(server.requests("/Pt/getxcg_login").isEmpty());
        assertFalse(r.isFinishing());
    }

    @Test
    public void resetChecksAndAnswers() {
        register(E, "pw1");
        ResetPwdActivity r = resetScreen();
        // Reset uses only the email field.
        assertEquals(FILL, submit(r, R.id.submit, ""));
        assertEquals(FORMAT, submit(r, R.id.submit, "ana@"));
        submit(r, R.id.submit, E);
        assertTrue(await(() -> toast().startsWith("Esqueceu-se da aplicão de senha for bem-sucedida")));
        submit(r, R.id.submit, "bob@example.com");
        assertTrue(await(() -> toast().startsWith("O utilizador não existe")));
        // Both reset requests reached the server, the first with the registered email.
        assertEquals(2, server.requests("/Pt/get_reset").size());
        assertEquals(E, server.requests("/Pt/get_reset").get(0).get("email"));
    }

    @Test
    public void resetLinksOpenEmailLoginAndRegister() {
        // Each open starts from a new reset screen reached through the whole chain.
        open(resetScreen(), R.id.tv_enterar, LoginByEmailActivity.class);
        open(resetScreen(), R.id.tv_sign_up, RegisterActivity.class);
    }
}
