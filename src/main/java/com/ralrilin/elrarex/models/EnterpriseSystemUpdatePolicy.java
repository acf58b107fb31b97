/*
 * Gson-mapped system update policy: a type name and a maintenance window given as start and end
 * ints. Only the type can be changed after parsing.
 */
package com.ralrilin.elrarex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnterpriseSystemUpdatePolicy {

    /**
     * Both window bounds read 0 when absent from the JSON, and nothing checks that start comes
     * before end.
     */
    @SerializedName("maintenanceEnd")
    @Expose
    private int maintenanceEnd;
    @SerializedName("maintenanceStart")
    @Expose
    private int maintenanceStart;
    @SerializedName("type")
    @Expose
    private String type;

    public int getMaintenanceEnd() {
        return maintenanceEnd;
    }

    public int getMaintenanceStart() {
        return maintenanceStart;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
