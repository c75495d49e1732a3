// Stand-in for androidx.credentials (sign-in, not rebuilt): a credential of a provider's own type.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    private final String type;
    private final Bundle data;

    public CustomCredential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
