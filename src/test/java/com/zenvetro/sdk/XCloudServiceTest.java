/*
 * Checks the SDK's network service calls against the base class's server. Each call runs through
 * an anonymous XCloudService whose success or failure callback writes into a one-slot array, and
 * the test polls that slot, so asynchronous replies can be read as plain strings. The tests cover
 * image upload, the share image and url, order creation and the language sent with requests. They
 * also cover account binding, which needs a logged-in user and reloads the game WebView only when
 * it succeeds.
 */
package com.zenvetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenvetro.aliancashinobih5.gp.MainActivity;
import com.zenvetro.sdk.constant.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;

import standin.GameRun;

public class XCloudServiceTest extends GameRun {

    /** What the call's service got: the success text, or "fail " and the failure text. */
    public static String call(Consumer<XCloudService> request) {
        // A one-element array lets the callbacks write the result even though lambdas and
        // anonymous classes may capture only effectively final locals; null means no answer has
        // come yet.
        String[] got = {null};
        request.accept(service(got));
        assertTrue(await(() -> got[0] != null));
        return got[0];
    }

    private static XCloudService service(String[] got) {
        return new XCloudService() {
            @Override
            public void onSuccess(String json) {
                got[0] = json;
            }

            @Override
            public void onFail(String json) {
                // The prefix lets callers tell a failure from a success with startsWith("fail ").
                got[0] = "fail " + json;
            }
        };
    }

    public static String order() throws Exception {
        // Creates an order with fixed arguments and returns the server's order_id; the float
        // amount 4.99f arrives in the form as the text 4.99.
        return new JSONObject(call(x -> x.order("9", 5, 29, "29", "G-1", 4.99f, "USD", 1000, 7, "", "d", 1700000000, "gem", "Role")))
                .getString("order_id");
    }

    @Test
    public void uploadSendsTheFileAndAnswersItsUrl() throws Exception {
        startGame();
        File shot = new File(Constant.ctx.getFilesDir(), "shot.png");
        // Three bytes are enough, because only the returned url and the form fields are checked,
        // not the file content.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        String url = new JSONObject(call(x -> x.upload("3", shot.getPath()))).getString("url");
        // The returned url ends in the original file name after an underscore, while the form's
        // filename field replaces the dot with an underscore.
        assertTrue(url, url.startsWith("https://api.example/uploads/") && url.endsWith("_shot.png"));
        Map<String, String> form = server.requests("/Pt/upload").get(0);
        assertEquals("shot_png", form.get("filename"));
        assertEquals("3", form.get("imagecode"));
    }

    @Test
    public void shareOrderAndLanguage() throws Exception {
        startGame();
        JSONObject image = new JSONObject(call(x -> x.getShareImage("6")));
        assertEquals("Share 6", image.getString("imagetitle"));
        assertEquals("https://h5.game.example/share/", new JSONObject(call(XCloudService::getShareUrl)).getString("share_url"));
        assertTrue(order().startsWith("SO"));
        Map<String, String> sent = server.requests("/Api/order").get(0);
        assertEquals("4.99", sent.get("amount"));

        // After language("es"), later requests carry es: the first share request went out with pt
        // and this one goes out with es.
        call(x -> {
            x.language("es");
            x.getShareImage("6");
        });
        assertEquals("pt", server.requests("/Suspension/share").get(0).get("lang"));
        assertEquals("es", server.requests("/Suspension/share").get(1).get("lang"));
    }

    @Test
    public void shareCodeRefusedWithoutLoginAndAccountBound() {
        MainActivity main = startGame();
        // Before any login the share code request fails, and nothing is stored under the key with
        // an empty uid suffix.
        assertTrue(call(x -> x.getShareCDK("whatsapp")).startsWith("fail "));
        assertEquals("", sp("share_whatsapp_cdk_"));
        String uid = guestLogin(main);

        // A fresh WebView is installed so that the reload count after the binding starts from
        // zero.
        Constant.wv = new WebView(main);
        assertEquals("{\"status\":\"200\"}", call(x -> x.accountBinding(Map.of("type", "1", "facebook_id", "fb-9", "time", "1"))));
        Map<String, String> form = server.requests("/Suspension/login_method").get(0);
        assertEquals(uid, form.get("uid"));
        assertEquals("fb-9", form.get("facebook_id"));
        // The caller's time value is replaced before the form is sent.
        assertNotEquals("1", form.get("time"));
        assertEquals(1, shadowOf(Constant.wv).getReloadInvocations());
        // Type 3 is refused, and the reload count stays at one, so a failed binding does not
        // reload the page.
        assertTrue(call(x -> x.accountBinding(Map.of("type", "3"))).startsWith("fail "));
        assertEquals(1, shadowOf(Constant.wv).getReloadInvocations());
    }
}
