package com.zenvetro.sdk.net;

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
        Log.i("onFailure", e.getMessage());
        onMyFailure("{\"status\":400}");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        try {
            Log.i(TAG, "请求返回: " + result);
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("status");
            if (code == null) return;
            if (code.equals("200")) {
                onMySuccess(result);
            } else {
                onMyFailure(result);
            }

        } catch (JSONException e) {
            Log.e(TAG, "onMyFailure", e);
            onMyFailure(result);
        }
    }

    public abstract void onMyFailure(String result);

    public abstract void onMySuccess(String result);
}
