package com.ralrilin.elrarex.models.login_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a login: the token later requests authorize with.
 */
public class LoginResponse {
    @Expose
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
