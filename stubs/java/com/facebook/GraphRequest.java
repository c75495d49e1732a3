// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the Graph "me" request answers the
// object of the account the token was given for, cut to the asked "fields", on the main looper;
// with no active network it answers no object and an error.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        NetworkInfo info = ((ConnectivityManager) token.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        final JSONObject object = new JSONObject();
        String fields = parameters.getString("fields");
        try {
            for (String field : fields == null ? new String[]{"id", "name"} : fields.split(",")) {
                if (token.me.has(field)) {
                    object.put(field, token.me.get(field));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(online ? object : null, new GraphResponse(online ? null : new FacebookException("net::ERR_INTERNET_DISCONNECTED")));
            }
        });
    }
}
