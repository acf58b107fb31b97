/*
 * Holds two boolean integrity flags that Gson maps to and from JSON keys matching the field names;
 * @Expose keeps both when Gson only serializes exposed fields.
 */
package com.ralrilin.selvarex_monitoring;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecurityInfo {
    @Expose
    @SerializedName("isCtsProfileMatch")
    private boolean isCtsProfileMatch;

    @Expose
    @SerializedName("isBasicIntegrity")
    private boolean isBasicIntegrity;

    /**
     * Leaves both flags false, the Java default for boolean, until set.
     */
    public SecurityInfo() {}

    public boolean getIsBasicIntegrity() {
        return isBasicIntegrity;
    }

    public boolean getIsCtsProfileMatch() {
        return isCtsProfileMatch;
    }

    public void setIsBasicIntegrity(boolean basicIntegrity) {
        isBasicIntegrity = basicIntegrity;
    }

    public void setIsCtsProfileMatch(boolean ctsProfileMatch) {
        isCtsProfileMatch = ctsProfileMatch;
    }

    /**
     * Both parameters are boolean, so callers must pass the CTS flag first and the basic flag
     * second.
     */
    public SecurityInfo(boolean isCtsProfileMatch, boolean isBasicIntegrity) {
        this.isCtsProfileMatch = isCtsProfileMatch;
        this.isBasicIntegrity = isBasicIntegrity;
    }
}
