// Stand-in for androidx.credentials (sign-in, not rebuilt): there is no Google account unless a
// test's own setGoogleIdToken call gives one. Results go to the continuation on the main looper.
package androidx.credentials;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public class CredentialManager {
    public static final Companion Companion = new Companion();

    private static volatile String googleIdToken;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static final class Companion {
        public CredentialManager create(Context context) {
            return new CredentialManager();
        }
    }

    // Test hook: the ID token (a JWT) of the Google account that signs in; null = none.
    public static void setGoogleIdToken(String idToken) {
        googleIdToken = idToken;
    }

    public void getCredential(Context context, GetCredentialRequest request, final Continuation<GetCredentialResponse> callback) {
        final String idToken = googleIdToken;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (idToken == null) {
                    callback.resumeWith(ResultKt.createFailure(new Exception("No credentials available.")));
                } else {
                    callback.resumeWith(new GetCredentialResponse(new CustomCredential(
                            GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
                            new GoogleIdTokenCredential(idToken).getData())));
                }
            }
        });
    }

    public void clearCredentialState(ClearCredentialStateRequest request, final Continuation<Unit> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.resumeWith(Unit.INSTANCE);
            }
        });
    }
}
