/*
 * Security settings of a template: an update policy, a permission-policy string, FRP accounts and
 * password rules. getFrpAccountIds builds a flat array of Google ids from the nested FrpAccount
 * entries; everything else is direct field access for Gson.
 */
package com.ralrilin.elrarex.models.device_template.blueprint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecurityPolicy {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("deviceUpdatePolicy")
    private DeviceUpdatePolicy deviceUpdatePolicy;

    @Expose
    @SerializedName("permissionPolicy")
    private String permissionPolicy;

    @Expose
    @SerializedName("frpGoogles")
    private FrpAccount[] frpGoogles;

    @Expose
    @SerializedName("minimumPasswordLength")
    @Deprecated
    private Integer minimumPasswordLength;

    @Expose
    @SerializedName("devicePasswordPolicy")
    private DevicePasswordPolicy devicePasswordPolicy;


    /**
     * Email and Google id of one account; googleId also parses from the key "google_id".
     */
    public static class FrpAccount {
        @Expose
        @SerializedName("email")
        public String email;

        @Expose
        @SerializedName(value = "googleId", alternate = {"google_id"})
        public String googleId;
    }

    public DevicePasswordPolicy getDevicePasswordPolicy() {
        return devicePasswordPolicy;
    }

    /**
     * Returns null, never an empty array, when frpGoogles is null or empty. Otherwise it copies
     * each entry's googleId in order: for example, entries with ids "a" and null give {"a", null}.
     * Every entry must be non-null, or the loop throws a NullPointerException.
     */
    public String[] getFrpAccountIds() {
        if (this.frpGoogles != null && frpGoogles.length != 0) {
            String[] frpAccountIds = new String[frpGoogles.length];
            for (int i = 0; i < frpGoogles.length; i++) {
                frpAccountIds[i] = frpGoogles[i].googleId;
            }

            return frpAccountIds;
        }

        return null;
    }

    public FrpAccount[] getFrpGoogles() {
        return frpGoogles;
    }

    public String getId() {
        return id;
    }

    public Integer getMinimumPasswordLength() {
        return minimumPasswordLength;
    }

    public String getPermissionPolicy() {
        return permissionPolicy;
    }

    /**
     * Named getSystemUpdatePolicy, but it reads the field bound to the "deviceUpdatePolicy" key;
     * setSystemUpdatePolicy writes the same field.
     */
    public DeviceUpdatePolicy getSystemUpdatePolicy() {
        return deviceUpdatePolicy;
    }

    public void setDevicePasswordPolicy(DevicePasswordPolicy devicePasswordPolicy) {
        this.devicePasswordPolicy = devicePasswordPolicy;
    }

    public void setFrpGoogles(FrpAccount[] frpGoogles) {
        this.frpGoogles = frpGoogles;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMinimumPasswordLength(Integer minimumPasswordLength) {
        this.minimumPasswordLength = minimumPasswordLength;
    }

    public void setPermissionPolicy(String permissionPolicy) {
        this.permissionPolicy = permissionPolicy;
    }

    public void setSystemUpdatePolicy(DeviceUpdatePolicy deviceUpdatePolicy) {
        this.deviceUpdatePolicy = deviceUpdatePolicy;
    }

}
