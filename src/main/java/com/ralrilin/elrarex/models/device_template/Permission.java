/*
 * Pairs a permission name with its grant state, both plain strings, bound to the JSON keys
 * "permission" and "grant_state".
 */
package com.ralrilin.elrarex.models.device_template;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Permission {

    @Expose
    @SerializedName("grant_state")
    private String grantState;

    @Expose
    @SerializedName("permission")
    private String permission;

    public Permission() { }

    public String getGrantState() {
        return grantState;
    }

    public String getPermission() {
        return permission;
    }

    public void setGrantState(String grantState) {
        this.grantState = grantState;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Takes the permission first and the grant state second, the reverse of the field declaration
     * order.
     */
    public Permission(String permission, String grantState) {
        this.permission = permission;
        this.grantState = grantState;
    }
}
