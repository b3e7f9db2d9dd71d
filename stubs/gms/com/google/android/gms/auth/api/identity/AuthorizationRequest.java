// Stand-in for Google Identity Services' AuthorizationRequest: the scopes asked for.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only scopes, unlike Google's request, which also holds account options.
 */
public final class AuthorizationRequest {
    final List<Scope> alcances;

    private AuthorizationRequest(List<Scope> alcances) { this.alcances = alcances; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final List<Scope> alcances = new ArrayList<>();

        public Builder setRequestedScopes(List<Scope> scopes) {
            alcances.clear();
            alcances.addAll(scopes);
            return this;
        }

        public AuthorizationRequest build() { return new AuthorizationRequest(new ArrayList<>(alcances)); }
    }
}
