// Stand-in for androidx.credentials (sign-in, not rebuilt).
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty option list is accepted here; androidx.credentials rejects it.
 */
public class GetCredentialRequest {
    final List<CredentialOption> credentialOptions;

    GetCredentialRequest(List<CredentialOption> credentialOptions) {
        this.credentialOptions = credentialOptions;
    }

    public static class Builder {
        private final List<CredentialOption> credentialOptions = new ArrayList<>();

        public Builder addCredentialOption(CredentialOption credentialOption) {
            credentialOptions.add(credentialOption);
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(credentialOptions);
        }
    }
}
