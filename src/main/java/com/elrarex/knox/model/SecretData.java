/*
 * Gson model for one element of the results list, exposing its secret string.
 */
package com.elrarex.knox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecretData {
    @Expose
    @SerializedName("secret")
    private String secret;

    public String getSecret() {
        return secret;
    }
}
