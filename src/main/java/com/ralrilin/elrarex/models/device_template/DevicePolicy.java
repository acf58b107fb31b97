/*
 * Extends SecurityPolicy with device restriction settings read from template JSON, each bound to
 * its key by @SerializedName. Most flags are nullable Boolean wrappers, so null stands for a key
 * the template left out, and their getters hand it back unchanged. getGoogleAssistantDisabled is
 * the only getter that turns null into false. toString renders the whole object as JSON through a
 * fresh Gson, inherited fields included.
 */
package com.ralrilin.elrarex.models.device_template;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.elrarex.models.device_template.blueprint.EsperSettingsApp;
import com.ralrilin.elrarex.models.device_template.blueprint.PhonePolicy;
import com.ralrilin.elrarex.models.device_template.blueprint.SecurityPolicy;

public class DevicePolicy extends SecurityPolicy {


	/**
	 * Polarity differs across fields: enableBluetooth and enableAndroidSettingsApp mean allowed
	 * when true, while the fields named disable or Disabled mean blocked when true.
	 */
	@Expose
	@SerializedName("enableBluetooth")
	private Boolean enableBluetooth;

	/**
	 * Nested policy object; null when the template has no phonePolicy key.
	 */
	@Expose
	@SerializedName("phonePolicy")
	private PhonePolicy phonePolicy;

	@Expose
	@SerializedName("dateTimeConfigDisabled")
	private Boolean dateTimeConfigDisabled;
	
	@Expose
	@SerializedName("enableAndroidSettingsApp")
	private Boolean enableAndroidSettingsApp;

	/**
	 * Nested settings-app object; null when its key is absent.
	 */
	@Expose
	@SerializedName("esperSettingsApp")
	private EsperSettingsApp esperSettingsApp;

	/**
	 * Stored and returned exactly as given; this class does no checking or transformation.
	 */
	@Expose
	@SerializedName("settingsAppPassword")
	private String settingsAppPassword;

	/**
	 * Free-form String; this class checks no allowed values.
	 */
	@Expose
	@SerializedName("settingsAccessLevel")
	private String settingsAccessLevel;

	@Expose
	@SerializedName("screenshotDisabled")
	private Boolean screenshotDisabled;

	@Expose
	@SerializedName("smsDisabled")
	private Boolean smsDisabled;

	@Expose
	@SerializedName("googleAccountPermission")
	private AccountsRestrictions accountsRestrictions;

	@Expose
	@SerializedName("disablePlayStore")
	private Boolean disablePlayStore;

	@Expose
	@SerializedName("disableLocalAppInstall")
	private Boolean disableLocalAppInstall;

	@Expose
	@SerializedName("adbDisabled")
	private Boolean adbDisabled;

	@Expose
	@SerializedName("factoryResetDisabled")
	private Boolean factoryResetDisabled;

	@Expose
	@SerializedName("nfcBeamDisabled")
	private Boolean nfcBeamDisabled;

	@Expose
	@SerializedName("appUninstallDisabled")
	private Boolean appUninstallDisabled;

	@Expose
	@SerializedName("cameraDisabled")
	private Boolean cameraDisabled;

	@Expose
	@SerializedName("usbFileTransferDisabled")
	private Boolean usbFileTransferDisabled;

	@Expose
	@SerializedName("safeBootDisabled")
	private Boolean safeBootDisabled;

	@Expose
	@SerializedName("googleAssistantDisabled")
	private Boolean googleAssistantDisabled;

	@Expose
	@SerializedName("usbConnectivityDisabled")
	private Boolean usbConnectivityDisabled;

	@Expose
	@SerializedName("statusBarDisabled")
	private Boolean statusBarDisabled;

	@Expose
	@SerializedName("keyguardDisabled")
	private Boolean keyguardDisabled;

	@Expose
	@SerializedName("tetheringDisabled")
	private Boolean tetheringDisabled;

	@Expose
	@SerializedName("outgoingCallsDisabled")
	private Boolean outgoingCallsDisabled;

	/**
	 * Returns the nested restriction object read from googleAccountPermission, or null when that
	 * key is absent.
	 */
	public AccountsRestrictions getAccountsRestrictions() {
		return accountsRestrictions;
	}

	public Boolean getAdbDisabled() {
		return adbDisabled;
	}

	public Boolean getAppUninstallDisabled() {
		return appUninstallDisabled;
	}

	/**
	 * Reads enableBluetooth under a differently worded getter name; it returns null when the key
	 * is absent, so unboxing without a check throws NullPointerException.
	 */
	public Boolean getBluetoothEnabled() {
		return enableBluetooth;
	}

	public Boolean getCameraDisabled() {
		return cameraDisabled;
	}

	public Boolean getDateTimeConfigDisabled() {
		return dateTimeConfigDisabled;
	}

	public Boolean getDisableLocalAppInstall() {
		return disableLocalAppInstall;
	}

	public Boolean getDisablePlayStore() {
		return disablePlayStore;
	}

	public Boolean getEnableAndroidSettingsApp() {
		return enableAndroidSettingsApp;
	}

	public EsperSettingsApp getEsperSettingsApp() {
		return esperSettingsApp;
	}

	public Boolean getFactoryResetDisabled() {
		return factoryResetDisabled;
	}

	/**
	 * Unboxes to a primitive with a default: a null field gives false, so an absent key reads as
	 * not disabled, and Boolean.TRUE gives true.
	 */
	public boolean getGoogleAssistantDisabled() {
		if (googleAssistantDisabled == null)
			return false;
		else
			return googleAssistantDisabled;
	}

	public Boolean getKeyguardDisabled() {
		return keyguardDisabled;
	}

	public Boolean getNfcBeamDisabled() {
		return nfcBeamDisabled;
	}

	public Boolean getOutgoingCallsDisabled() {
		return outgoingCallsDisabled;
	}

	public PhonePolicy getPhonePolicy() {
		return phonePolicy;
	}

	public Boolean getSafeBootDisabled() {
		return safeBootDisabled;
	}

	public Boolean getScreenshotDisabled() {
		return screenshotDisabled;
	}

	public String getSettingsAccessLevel() {
		return settingsAccessLevel;
	}

	public String getSettingsAppPassword() {
		return settingsAppPassword;
	}

	public Boolean getSmsDisabled() {
		return smsDisabled;
	}

	public Boolean getStatusBarDisabled() {
		return statusBarDisabled;
	}

	public Boolean getTetheringDisabled() {
		return tetheringDisabled;
	}

	public Boolean getUsbConnectivityDisabled() {
		return usbConnectivityDisabled;
	}

	public Boolean getUsbFileTransferDisabled() {
		return usbFileTransferDisabled;
	}

	public void setAccountsRestrictions(AccountsRestrictions accountsRestrictions) {
		this.accountsRestrictions = accountsRestrictions;
	}

	/**
	 * Like the other setters here, stores the wrapper as passed, null included, which returns the
	 * flag to unspecified.
	 */
	public void setAdbDisabled(Boolean adbDisabled) {
		this.adbDisabled = adbDisabled;
	}

	public void setAppUninstallDisabled(Boolean appUninstallDisabled) {
		this.appUninstallDisabled = appUninstallDisabled;
	}
	public void setCameraDisabled(Boolean cameraDisabled) {
		this.cameraDisabled = cameraDisabled;
	}

	public void setDateTimeConfigDisabled(Boolean dateTimeConfigDisabled) {
		this.dateTimeConfigDisabled = dateTimeConfigDisabled;
	}

	public void setDisableLocalAppInstall(Boolean disableLocalAppInstall) {
		this.disableLocalAppInstall = disableLocalAppInstall;
	}

	public void setDisablePlayStore(Boolean disablePlayStore) {
		this.disablePlayStore = disablePlayStore;
	}

	public void setFactoryResetDisabled(Boolean factoryResetDisabled) {
		this.factoryResetDisabled = factoryResetDisabled;
	}

	/**
	 * Accepts null, which getGoogleAssistantDisabled later reads as false.
	 */
	public void setGoogleAssistantDisabled(Boolean googleAssistantDisabled) {
		this.googleAssistantDisabled = googleAssistantDisabled;
	}

	public void setKeyguardDisabled(Boolean keyguardDisabled) {
		this.keyguardDisabled = keyguardDisabled;
	}

	public void setNfcBeamDisabled(Boolean nfcBeamDisabled) {
		this.nfcBeamDisabled = nfcBeamDisabled;
	}

	public void setOutgoingCallsDisabled(Boolean outgoingCallsDisabled) {
		this.outgoingCallsDisabled = outgoingCallsDisabled;
	}

	public void setPhonePolicy(PhonePolicy phonePolicy) {
		this.phonePolicy = phonePolicy;
	}

	public void setSafeBootDisabled(Boolean safeBootDisabled) {
		this.safeBootDisabled = safeBootDisabled;
	}

	public void setScreenshotDisabled(Boolean screenshotDisabled) {
		this.screenshotDisabled = screenshotDisabled;
	}

	public void setSettingsAccessLevel(String settingsAccessLevel) {
		this.settingsAccessLevel = settingsAccessLevel;
	}

	public void setSettingsAppPassword(String settingsAppPassword) {
		this.settingsAppPassword = settingsAppPassword;
	}

	public void setSmsDisabled(Boolean smsDisabled) {
		this.smsDisabled = smsDisabled;
	}

	public void setStatusBarDisabled(Boolean statusBarDisabled) {
		this.statusBarDisabled = statusBarDisabled;
	}

	public void setTetheringDisabled(Boolean tetheringDisabled) {
		this.tetheringDisabled = tetheringDisabled;
	}

	public void setUsbConnectivityDisabled(Boolean usbConnectivityDisabled) {
		this.usbConnectivityDisabled = usbConnectivityDisabled;
	}

	public void setUsbFileTransferDisabled(Boolean usbFileTransferDisabled) {
		this.usbFileTransferDisabled = usbFileTransferDisabled;
	}

	@Override
	public String toString() {
        return new Gson().toJson(this);
	}
}
