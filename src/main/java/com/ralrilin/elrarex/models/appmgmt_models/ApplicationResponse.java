package com.ralrilin.elrarex.models.appmgmt_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The applications the server returns for a package lookup.
 */
public class ApplicationResponse {
    @Expose
    @SerializedName("results")
    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }
}
