package io.esper.remoteconfig.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Remote config sync response: the config version, whether stored entries are to be cleared
 * first, and the entries. The no-argument model (no entries) is what a throttled sync stores.
 */
public class ConfigModel {
    @SerializedName("version")
    private double version;

    @SerializedName("clear_data")
    private boolean clearData;

    @SerializedName("results")
    private List<ConfigItemModel> results;

    public double getVersion() {
        return version;
    }

    public boolean doClearData() {
        return clearData;
    }

    public List<ConfigItemModel> getResults() {
        return results;
    }
}
