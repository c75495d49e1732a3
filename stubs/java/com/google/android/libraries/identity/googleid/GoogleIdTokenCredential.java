// Stand-in for the Google ID library for androidx.credentials (sign-in, not rebuilt): a Google ID
// token carried in a custom credential's data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    public GoogleIdTokenCredential(String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, toBundle(idToken));
        this.idToken = idToken;
    }

    private static Bundle toBundle(String idToken) {
        Bundle data = new Bundle();
        data.putString(KEY_ID_TOKEN, idToken);
        return data;
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(KEY_ID_TOKEN);
        if (idToken == null) {
            throw new IllegalArgumentException("The bundle holds no Google ID token.");
        }
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() {
        return idToken;
    }
}
