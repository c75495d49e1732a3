// Stand-in for androidx.credentials (sign-in, not rebuilt).
package androidx.credentials;

public class ClearCredentialStateRequest {
}
