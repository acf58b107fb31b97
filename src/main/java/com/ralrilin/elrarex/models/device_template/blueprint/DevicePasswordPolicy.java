/*
 * Password requirements: a minimum length and a quality value kept as a string. Both are boxed, so
 * an absent JSON key stays null rather than becoming zero. The accessors only read and write the
 * fields.
 */
package com.ralrilin.elrarex.models.device_template.blueprint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePasswordPolicy {

    @Expose
    @SerializedName("minimumPasswordLength")
    private Integer minimumPasswordLength;

    @Expose
    @SerializedName("passwordQuality")
    private String passwordQuality;

    public Integer getMinimumPasswordLength() {
        return minimumPasswordLength;
    }

    public String getPasswordQuality() {
        return passwordQuality;
    }

    public void setMinimumPasswordLength(Integer minimumPasswordLength) {
        this.minimumPasswordLength = minimumPasswordLength;
    }

    public void setPasswordQuality(String passwordQuality) {
        this.passwordQuality = passwordQuality;
    }
}
