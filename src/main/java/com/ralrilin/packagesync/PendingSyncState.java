package com.ralrilin.packagesync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class to model, for each package name, if the package needs a sync.
 */
public class PendingSyncState {
    // If the package needs to be synced to the cloud.
    // "true" if the app information sync is pending, otherwise "false".
    @Expose
    @SerializedName("synchronizationPending")
    private boolean syncPending;

    /**
     * packageName is the key in PendingSyncUtils and the name sent to deleteAppsByNames.
     */
    @Expose
    @SerializedName("packageName")
    private String packageName;


    public String getPackageName() {
        return packageName;
    }

    /**
     * syncInstalls resends a package when this is true or when it has no stored state.
     */
    public boolean isSyncPending() {
        return syncPending;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSyncPending(boolean isPending) {
        this.syncPending = isPending;
    }
}
