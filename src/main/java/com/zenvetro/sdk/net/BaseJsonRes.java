/*
 * Turns OkHttp callbacks into two main-thread callbacks, onMySuccess and onMyFailure, each given
 * JSON text, for subclasses passed to APIUser.
 */
package com.zenvetro.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRes implements Callback {
    private static final String TAG = "SDK***BaseJsonRes";

    @Override
    public void onFailure(Call call, IOException e) {
        Log.i("onFailure", String.valueOf(e.getMessage()));
        // Network failures pass a fixed body with status 400, so callers can parse failure results
        // the same way as server replies.
        post(false, "{\"status\":400}");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        try {
            Log.i(TAG, "请求返回: " + result);
            JSONObject jsonObject = new JSONObject(result);
            // A reply counts as a success only when status reads "200"; Android's
            // JSONObject.getString also turns a numeric 200 into that text. A missing status
            // throws and goes to the catch.
            String code = jsonObject.getString("status");
            if (code == null) return;
            if (code.equals("200")) {
                post(true, result);
            } else {
                post(false, result);
            }

        } catch (JSONException e) {
            Log.e(TAG, "onMyFailure", e);
            // Unparsable bodies reach onMyFailure with the raw text.
            post(false, result);
        }
    }

    // Callers touch views in these callbacks, so they run on the main thread.
    private void post(final boolean success, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) onMySuccess(result); else onMyFailure(result);
            }
        });
    }

    public abstract void onMyFailure(String result);

    public abstract void onMySuccess(String result);
}
