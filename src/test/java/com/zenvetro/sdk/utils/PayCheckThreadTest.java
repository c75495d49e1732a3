/*
 * Tests PayCheckThread, which resends the pay checks saved as a JSON array under
 * Constant.PAY_CHECKS and rewrites which of them stay saved. The first test gets a real failed
 * check saved during startup, adds a copy of it that carries a game order, and follows the retry
 * count down across passes. The second test shows that a check saved while the thread is running
 * survives the thread's rewrite. resend runs one thread to its end before any assertion reads the
 * saved state.
 */
package com.zenvetro.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.zenvetro.sdk.XCloudServiceTest;
import com.zenvetro.sdk.constant.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.GameRun;

public class PayCheckThreadTest extends GameRun {

    /**
     * Raw saved array text, or "" while nothing has been saved.
     */
    private static String saved() {
        return (String) SPUtils.getParam(Constant.ctx, Constant.PAY_CHECKS, "");
    }

    private static JSONArray checks() throws Exception {
        return new JSONArray(saved());
    }

    private static void resend() {
        Thread thread = new PayCheckThread();
        thread.start();
        // Waits for the thread to end so the saved list is final before it is checked.
        assertTrue(await(() -> !thread.isAlive()));
    }

    @Test
    public void savedChecksAreSentAgain() throws Exception {
        // owned at billing setup: checked without an order, fails, saved
        BillingClient.markPaid("gem");
        startGame();
        assertTrue(await(() -> !saved().isEmpty()));
        assertEquals(1, checks().length());
        JSONObject failed = checks().getJSONObject(0);
        // A freshly saved failed check starts with a retry count of "9".
        assertEquals("9", failed.getString(Constant.PAY_CHECKS_TIMES));
        JSONObject known = new JSONObject(failed.toString()).put("game_order", XCloudServiceTest.order());
        SPUtils.putParam(Constant.ctx, Constant.PAY_CHECKS, new JSONArray().put(failed).put(known));

        resend();
        // Three check requests: the one made at startup plus the two resent. The third request is
        // the copy with the game order.
        assertEquals(3, server.requests("/Googlepay/check").size());
        assertEquals(known.getString("game_order"), server.requests("/Googlepay/check").get(2).get("game_order"));
        JSONArray left = checks();
        // The copy was answered and dropped. The failed check stays, with its count lowered from 9
        // to 8.
        assertEquals(1, left.length());
        assertEquals("8", left.getJSONObject(0).getString(Constant.PAY_CHECKS_TIMES));

        // Starting from "1", one more pass leaves nothing saved.
        left.getJSONObject(0).put(Constant.PAY_CHECKS_TIMES, "1");
        SPUtils.putParam(Constant.ctx, Constant.PAY_CHECKS, left);
        resend();
        assertEquals(0, checks().length());
    }

    @Test
    public void aCheckSavedWhileItRunsIsKept() throws Exception {
        JSONArray old = new JSONArray();
        for (int i = 0; i < 5; i++) {
            old.put(new JSONObject().put("game_order", "SO" + i).put("token", "t" + i).put(Constant.PAY_CHECKS_TIMES, "5"));
        }
        SPUtils.putParam(RuntimeEnvironment.getApplication(), Constant.PAY_CHECKS, old);
        // at the SDK start PayCheckThread sends the five again while the owned purchase's check fails
        BillingClient.markPaid("gem");
        startGame();
        // Six requests: the five old checks plus the failing check of the owned purchase. The wait
        // also covers every PayCheckThread ending, so the saved list is no longer being rewritten.
        assertTrue(await(() -> server.requests("/Googlepay/check").size() == 6
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PayCheckThread)));
        JSONArray left = checks();
        // All six stay saved: the five resent checks and the one saved while the thread ran. That
        // one is found as the only sent token not starting with "t".
        assertEquals(6, left.length());
        String token = server.requests("/Googlepay/check").stream().map(f -> f.get("token"))
                .filter(t -> !t.startsWith("t")).findFirst().get();
        String kept = left.toString();
        assertTrue(kept, kept.contains(token));
    }
}
