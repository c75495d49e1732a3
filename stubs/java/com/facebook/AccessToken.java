// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the token a sign-in gives, tied to the
// account's Graph "me" object, and the context its Graph requests go out from.
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    final JSONObject me;
    final Context context;

    public AccessToken(String token, JSONObject me, Context context) {
        this.token = token;
        this.me = me;
        this.context = context;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
