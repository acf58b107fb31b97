package com.ralrilin.elrarex.models.appmgmt_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The application versions the server returns for a version lookup.
 */
public class ApplicationVersionResponse {
    @Expose
    @SerializedName("results")
    private List<ApplicationVersion> results;

    public List<ApplicationVersion> getResults() {
        return results;
    }
}
