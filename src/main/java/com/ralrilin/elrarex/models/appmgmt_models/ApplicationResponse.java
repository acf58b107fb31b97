package com.ralrilin.elrarex.models.appmgmt_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The applications the server returns for a package lookup, one page of count in all.
 */
public class ApplicationResponse {
    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("results")
    private List<Result> results;

    public int getCount() {
        return count;
    }

    public List<Result> getResults() {
        return results;
    }
}
