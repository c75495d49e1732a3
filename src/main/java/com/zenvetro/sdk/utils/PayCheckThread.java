package com.zenvetro.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.APIUser;
import com.zenvetro.sdk.net.BaseJsonRes;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every pay check saved under "pay_checks" again. One that passes is removed; one that fails
 * counts its "pay_checks_times" down and is dropped at 0. The rest is saved back, with the checks
 * saved meanwhile.
 */
public class PayCheckThread extends Thread {
    private static final String TAG = "SDK***PayCheckThread";
    private static final String URL = "https://payment.example/Googlepay/check";
    private static final String[] KEYS = {"app_id","game_order","gid","google_order","package_name","product_id","time","token","uid"};

    @Override
    public void run() {
        String param = (String) SPUtils.getParam(Constant.ctx, Constant.PAY_CHECKS, "");
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONArray checks = new JSONArray(param);
            JSONArray rest = new JSONArray();
            for (int i = 0; i < checks.length(); i++) {
                JSONObject check = checks.getJSONObject(i);
                if (send(check)) {
                    continue;
                }
                int times = check.optInt(Constant.PAY_CHECKS_TIMES) - 1;
                if (times > 0) {
                    check.put(Constant.PAY_CHECKS_TIMES, String.valueOf(times));
                    rest.put(check);
                }
            }
            // Checks saved while this ran were appended after the ones read above: keep them.
            JSONArray now = new JSONArray((String) SPUtils.getParam(Constant.ctx, Constant.PAY_CHECKS, "[]"));
            for (int i = checks.length(); i < now.length(); i++) {
                rest.put(now.get(i));
            }
            SPUtils.putParam(Constant.ctx, Constant.PAY_CHECKS, rest);
        } catch (JSONException e) {
            Log.e(TAG, "run: " + e.getMessage(), e);
        }
    }

    /** Sends one check and waits here for its answer, which arrives on the main looper. */
    private boolean send(JSONObject check) {
        Map<String, String> map = new HashMap<>();
        for (String key : KEYS) {
            map.put(key, check.isNull(key) ? null : check.optString(key));
        }
        final boolean[] passed = {false};
        final CountDownLatch latch = new CountDownLatch(1);
        APIUser.ins().sendPayParam(map, KEYS, URL, URL, new BaseJsonRes() {
            @Override
            public void onMySuccess(String result) {
                passed[0] = true;
                latch.countDown();
            }

            @Override
            public void onMyFailure(String result) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "send: interrupted", e);
        }
        return passed[0];
    }
}
