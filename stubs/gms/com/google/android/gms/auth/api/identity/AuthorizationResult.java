// Stand-in for Google Identity Services' AuthorizationResult: a token, never a pending resolution.
package com.google.android.gms.auth.api.identity;

public final class AuthorizationResult {
    private final String token;

    AuthorizationResult(String token) { this.token = token; }

    /**
     * Always false here; Play services returns true when the user must still grant consent.
     */
    public boolean hasResolution() { return false; }

    public String getAccessToken() { return token; }
}
