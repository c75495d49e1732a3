// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the token a sign-in gives, tied to the
// account's Graph "me" object.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
