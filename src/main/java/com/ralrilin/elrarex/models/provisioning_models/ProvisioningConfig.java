package com.ralrilin.elrarex.models.provisioning_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The additional data required for provisioning the DPC.
 */
public class ProvisioningConfig {

    /**
     * The bundle containing the parameters for initial loading and activation.
     */
    @Expose
    @SerializedName("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE")
    private AdminExtrasBundle adminExtrasBundle;

    /**
     * Counts toward cloud credentials only when it is non-empty and the user name is also
     * non-empty.
     */
    @Expose
    @SerializedName("com.ralrilin.autoprovision.SELVAREX_CLOUD_PASSWORD")
    private String selvarexCloudPassword;

    @Expose
    @SerializedName("com.ralrilin.autoprovision.SELVAREX_CLOUD_USER_NAME")
    private String selvarexCloudUserName;

    /**
     * Stored under the platform's Wi-Fi password extra key. The deprecated PSK and SSID fields
     * below are separate values, and nothing here merges them with the newer keys.
     */
    @Expose
    @SerializedName("android.app.extra.PROVISIONING_WIFI_PASSWORD")
    private String wifiPassword;

    /**
     * Wi-Fi PSK parameter in the older key format.
     */
    @Deprecated
    @Expose
    @SerializedName("android.app.extra.EXTRA_PROVISIONING_WIFI_PSK")
    private String wifiPsk;

    @Expose
    @SerializedName("android.app.extra.PROVISIONING_WIFI_SSID")
    private String wifiSsid;

    /**
     * SSID parameter in the older key format.
     */
    @Deprecated
    @Expose
    @SerializedName("android.app.extra.EXTRA_PROVISIONING_WIFI_SSID")
    private String wifiSsidOld;

    /**
     * A payload without this key leaves the flag false, so it is treated as a first provisioning.
     */
    @Expose
    @SerializedName("com.ralrilin.autoprovision.IS_RE_PROVISION")
    private boolean isReProvision = false;

    /**
     * Returns the bundle containing the parameters for initial loading and activation.
     *
     * @return the bundle containing the parameters for initial loading and activation.
     */
    public AdminExtrasBundle getAdminExtrasBundle() {
        return adminExtrasBundle;
    }

    /**
     * Returns the bundle containing the parameters for initial loading and activation.
     *
     * @return the bundle containing the parameters for initial loading and activation.
     */
    public AdminExtrasBundle getPayload() {
        // Alias of getAdminExtrasBundle, and both return the same field. setPayload and
        // setAdminExtrasBundle likewise write the same field.
        return adminExtrasBundle;
    }

    public String getSelvarexCloudPassword() {
        return selvarexCloudPassword;
    }

    public String getSelvarexCloudUserName() {
        return selvarexCloudUserName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    @Deprecated
    public String getWifiPsk() {
        return wifiPsk;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    @Deprecated
    public String getWifiSsidOld() {
        return wifiSsidOld;
    }

    /**
     * Returns true if the provisioning data contains the parameters for loading and activation.
     *
     * @return true if the provisioning data contains the parameters for loading and activation.
     */
    public boolean hasAdminExtrasBundle() {
        // Only checks presence. It is true even for an incomplete bundle, so use hasValidPayload
        // to decide whether the data is usable.
        return (adminExtrasBundle != null);
    }

    /**
     * Returns true if cloud credentials are available. Same as {@link #hasSelvarexCloudCredentials()}.
     *
     * @return true if cloud credentials are available.
     */
    public boolean hasEndpointCredentials() {
        return hasSelvarexCloudCredentials();
    }

    /**
     * Returns true if cloud credentials are available.
     *
     * @return true if cloud credentials are available.
     */
    public boolean hasSelvarexCloudCredentials() {
        // Both values must be non-null and non-empty. For example, user "a" with password "" gives
        // false, and so does a null user with any password.
        if (this.selvarexCloudUserName == null || this.selvarexCloudUserName.isEmpty()) {
            return false;
        }
        return this.selvarexCloudPassword != null && !this.selvarexCloudPassword.isEmpty();
    }

    /**
     * Returns true if the provisioning data contains loading and activation parameters that are
     * non-null and non-empty.
     *
     * @return status of validity of the provisioning data i.e. whether the data is usable or not.
     */
    public boolean hasValidPayload() {
        return ((this.adminExtrasBundle != null) && (this.adminExtrasBundle.isComplete()));
    }

    /**
     * Returns true if the provisioning data contains loading and activation parameters that are
     * required for onboarding the device.
     *
     * @return status of validity of the provisioning data i.e. whether the data is usable for
     *     onboarding the device or not.
     */
    public boolean hasValidPayloadForOnboarding() {
        // Uses the bundle's onboarding-specific completeness check, which can differ from
        // isComplete.
        return (this.adminExtrasBundle != null) && (this.adminExtrasBundle.isCompleteForOnboarding());
    }

    /**
     * Returns true if the provisioning data contains complete loading and activation parameters,
     * or if cloud credentials are available (see {@link #hasSelvarexCloudCredentials()}).
     *
     * @return status of validity of the provisioning data i.e. whether the data is usable or not.
     */
    public boolean isComplete() {
        // Either source is enough. Valid cloud credentials make the config complete even when the
        // bundle is null.
        return (this.adminExtrasBundle != null && this.adminExtrasBundle.isComplete())
                || this.hasSelvarexCloudCredentials();
    }

    /**
     * Returns the status if its a re-provision case or not.
     *
     * @return the status of re-provisioning.
     */
    public boolean isReProvision() {
        return isReProvision;
    }

    public void setAdminExtrasBundle(AdminExtrasBundle adminExtrasBundle) {
        this.adminExtrasBundle = adminExtrasBundle;
    }

    public void setPayload(AdminExtrasBundle adminExtrasBundle) {
        this.adminExtrasBundle = adminExtrasBundle;
    }

    public void setReProvision(boolean reProvision) {
        isReProvision = reProvision;
    }

    public void setSelvarexCloudPassword(String selvarexCloudPassword) {
        this.selvarexCloudPassword = selvarexCloudPassword;
    }

    public void setSelvarexCloudUserName(String selvarexCloudUserName) {
        this.selvarexCloudUserName = selvarexCloudUserName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    /**
     * Sets the Wi-Fi PSK parameter in the older key format.
     * @param wifiPsk the PSK parameter.
     */
    @Deprecated
    public void setWifiPsk(String wifiPsk) {
        this.wifiPsk = wifiPsk;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    /**
     * Sets the SSID parameter in the older key format.
     * @param wifiSsidOld the SSID parameter.
     */
    @Deprecated
    public void setWifiSsidOld(String wifiSsidOld) {
        this.wifiSsidOld = wifiSsidOld;
    }

    @Override
    public String toString() {
        return "ProvisioningConfig{" +
                "adminExtrasBundle=" + adminExtrasBundle +
                ", wifiSsidOld='" + wifiSsidOld + '\'' +
                ", wifiPsk='" + wifiPsk + '\'' +
                ", wifiSsid='" + wifiSsid + '\'' +
                ", wifiPassword='" + wifiPassword + '\'' +
                ", selvarexCloudUserName='" + selvarexCloudUserName + '\'' +
                ", selvarexCloudPassword='" + selvarexCloudPassword + '\'' +
                ", isReProvision=" + isReProvision +
                '}';
    }
}
