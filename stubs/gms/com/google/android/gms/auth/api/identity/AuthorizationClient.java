// Stand-in for Google Identity Services' AuthorizationClient (no sign-in service on this
// machine): authorize answers at once with an access token for the scopes asked for.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import java.util.UUID;

public final class AuthorizationClient {
    AuthorizationClient() {}

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        StringBuilder alcances = new StringBuilder();
        for (Scope s : request.alcances) alcances.append(s.getScopeUri().hashCode());
        // Always grants at once; the real one may need consent first.
        return new Task<>(new AuthorizationResult("standin." + alcances + "." + UUID.randomUUID()));
    }
}
