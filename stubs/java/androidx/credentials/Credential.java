// Stand-in for androidx.credentials (sign-in, not rebuilt): base of the credentials a request answers.
package androidx.credentials;

public abstract class Credential {
}
