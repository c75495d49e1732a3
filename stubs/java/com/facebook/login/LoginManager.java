// Stand-in for the Facebook SDK (sign-in service, not rebuilt): there is no account unless a test's own
// setAccount call gives one. No active network -> onError, no account -> onCancel (the user
// leaves the sign-in), else onSuccess with a token for the account; all on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static JSONObject account;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // Test hook: the Graph "me" object (with "id") of the account that signs in; null = none.
    public static void setAccount(JSONObject me) {
        account = me;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        final JSONObject me = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!online) {
                    callback.onError(new FacebookException("net::ERR_INTERNET_DISCONNECTED"));
                } else if (me == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), me, activity.getApplicationContext())));
                }
            }
        });
    }

    public void logOut() {
    }
}
