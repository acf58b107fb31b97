package com.ralrilin.elrarex.models.token_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The authentication token inside an EMM token response.
 */
public class AuthenticationToken {
    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
