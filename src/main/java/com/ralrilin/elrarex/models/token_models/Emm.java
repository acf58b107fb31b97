/*
 * Gson model that pairs an authentication token object with the user identifier read from the
 * "user" key.
 */
package com.ralrilin.elrarex.models.token_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Emm {

    @Expose
    @SerializedName("authentication_token")
    private AuthenticationToken authenticationToken;

    @Expose
    @SerializedName("user")
    private Number user;

    public AuthenticationToken getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Read from the "user" key despite the method name, and typed as Number so callers choose the
     * numeric conversion themselves.
     */
    public Number getUserId() {
        return user;
    }

    public void setAuthenticationToken(AuthenticationToken authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public void setUserId(Number user) {
        this.user = user;
    }

}
