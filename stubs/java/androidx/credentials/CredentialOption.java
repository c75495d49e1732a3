// Stand-in for androidx.credentials (sign-in, not rebuilt): base of the options a request asks for.
package androidx.credentials;

public abstract class CredentialOption {
}
