package com.ralrilin.selvarex_monitoring.models.devicelookup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the device lookup answer: the page of devices the server matched.
 */
public class DeviceLookupResponse {

    @Expose
    @SerializedName("results")
    private List<DeviceLookupResult> results;

    public List<DeviceLookupResult> getResults() {
        return results;
    }
}
