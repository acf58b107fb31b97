package com.ralrilin.elrarex.models.device_template.blueprint;

import h.a.d.x.a;
import h.a.d.x.c;

/**
 * Both values may be null, and a null minimumPasswordLength means no length was given.
 * SecurityPolicy keeps its own deprecated minimumPasswordLength as a separate field.
 */
public class DevicePasswordPolicy {

    @a
    @c("minimumPasswordLength")
    private Integer minimumPasswordLength;

    @a
    @c("passwordQuality")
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
