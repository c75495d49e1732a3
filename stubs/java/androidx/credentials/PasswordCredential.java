// Stand-in for androidx.credentials (sign-in, not rebuilt).
package androidx.credentials;

public class PasswordCredential extends Credential {
    private final String id;

    public PasswordCredential(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
