/*
 * Gson model for the secrets reply; getResults returns null when the JSON has no results field.
 */
package com.elrarex.knox.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SecretsResponse {
    @Expose
    @SerializedName("results")
    private List<SecretData> results = null;

    public List<SecretData> getResults() {
        return results;
    }
}
