// Stand-in for androidx.credentials (sign-in, not rebuilt).
package androidx.credentials;

public class PublicKeyCredential extends Credential {
    private final String authenticationResponseJson;

    /**
     * Accepts any string, unlike the library, which rejects an empty response JSON.
     */
    public PublicKeyCredential(String authenticationResponseJson) {
        this.authenticationResponseJson = authenticationResponseJson;
    }

    public String getAuthenticationResponseJson() {
        return authenticationResponseJson;
    }
}
