// Stand-in for Google Identity Services' Identity entry point (no Play services here).
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {}

    /**
     * Ignores the context, which Play services binds the client to.
     */
    public static AuthorizationClient getAuthorizationClient(Context context) { return new AuthorizationClient(); }
}
