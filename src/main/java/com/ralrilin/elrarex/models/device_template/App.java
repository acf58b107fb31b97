/*
 * Holds one app entry of a device template, with each exposed field bound to a JSON key by
 * @SerializedName. Identity rests on the package name alone, because equals and hashCode both read
 * it. The package name must therefore be set, through the one-argument constructor or
 * setPackageName, before an instance goes into a hash set or map. toString renders the object as
 * JSON through jsonSerialize and falls back to the superclass text when Gson raises
 * JsonIOException. The split APK path list is transient, and the installed flag carries no
 * @Expose.
 */
package com.ralrilin.elrarex.models.device_template;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.elrarex.models.AbstractApp;

import com.google.gson.JsonIOException;

import java.util.List;

public class App extends AbstractApp
{

	/**
	 * Every exposed field is a nullable reference, so a key missing from the JSON leaves it null;
	 * code that unboxes a Boolean getter such as getCacheClearable must check for null first.
	 */
	@Expose
	@SerializedName("apkPath")
	private String apkPath;
	@Expose
	@SerializedName("appVersionId")
	private String appVersionId;
	@Expose
	@SerializedName("applicationId")
	private String applicationId;
	/**
	 * getAvailableVersionCodes and setAvailableVersionCodes pass this same array reference, so a
	 * caller that changes its elements changes this object.
	 */
	@Expose
	@SerializedName("availableVersionCodes")
	private String[] availableVersionCodes;
	@Expose
	@SerializedName("is_cache_clearable")
	private Boolean isCacheClearable;
	@Expose
	@SerializedName("is_data_clearable")
	private Boolean isDataClearable;
	@Expose
	@SerializedName("downloadUrl")
	private String downloadUrl;
	@Expose
	@SerializedName("googleProductId")
	private String googleProductId;
	@Expose
	@SerializedName("hashString")
	private String hashString;
	@Expose
	@SerializedName("iconUrl")
	private String iconUrl;
	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("installationRule")
	private String installationRule;
	@Expose
	@SerializedName("isGPlay")
	private Boolean isGPlay;
	@Expose
	@SerializedName("is_uninstallable")
	private Boolean isUninstallable;
	@Expose
	@SerializedName("minSdkVersion")
	private String minSdkVersion;
	@Expose
	@SerializedName("packageName")
	private String packageName;
	@Expose
	@SerializedName("productId")
	private String productId;
	@Expose
	@SerializedName("releaseName")
	private String releaseName;
	@Expose
	@SerializedName("versionCode")
	private String versionCode;
	@Expose
	@SerializedName("versionName")
	private String versionName;
	/**
	 * Transient, so Gson neither fills it when reading nor writes it in toString; only
	 * setSplitApkPaths or setSpiltApkPaths set it, and both write this one field.
	 */
	private transient List<String> splitApkPaths;
	private boolean isInstalled;
	@Expose
	@SerializedName("applicationName")
	private String applicationName;

	public String getApplicationName() {
		return applicationName;
	}

	public App(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Returns null when serialization throws JsonIOException, so toString can fall back instead of failing.
	 */
	private String jsonSerialize(Object object) {
		try {
			return new Gson().toJson(object);
		} catch (JsonIOException e) {
			return null;
		}
	}

	/**
	 * Compares package names only, so two Apps with the same package name but different versions
	 * are equal; the argument's package name must be non-null because equals is called on it.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof App) {
			return ((App) o).getPackageName().equals(getPackageName());
		}
		return false;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getAppVersionId() {
		return appVersionId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String[] getAvailableVersionCodes() {
		return availableVersionCodes;
	}

	public Boolean getCacheClearable() { return isCacheClearable; }

	public Boolean getDataClearable() { return isDataClearable; }

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getGoogleProductId() {
		return googleProductId;
	}

	public String getHashString() {
		return hashString;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getId() {
		return id;
	}

	public String getInstallationRule() {
		return installationRule;
	}

	public Boolean getIsGPlay() {
		return isGPlay;
	}

	public String getMinSdkVersion() {
		return minSdkVersion;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getProductId() {
		return productId;
	}

	public String getReleaseName() {
		return releaseName;
	}

	/**
	 * Returns the same list as getSplitApkPaths; both getters read the one transient field.
	 */
	public List<String> getSpiltApkPaths() {
		return splitApkPaths;
	}

	public List<String> getSplitApkPaths() {
		return splitApkPaths;
	}

	public Boolean getUninstallable() { return isUninstallable; }

	public String getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Hashes only the package name to match equals, so a null package name throws
	 * NullPointerException here; in a HashSet, two App("a") objects with different version codes
	 * collapse to one entry.
	 */
	@Override
	public int hashCode() {
		return getPackageName().hashCode();
	}

	public boolean isInstalled() {
		return this.isInstalled;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public void setAppVersionId(String appVersionId) {
		this.appVersionId = appVersionId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public void setAvailableVersionCodes(String[] availableVersionCodes) {
		this.availableVersionCodes = availableVersionCodes;
	}

	public void setCacheClearable(Boolean cacheClearable) { isCacheClearable = cacheClearable; }

	public void setDataClearable(Boolean dataClearable) { isDataClearable = dataClearable; }

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setGoogleProductId(String googleProductId) {
		this.googleProductId = googleProductId;
	}

	public void setHashString(String hashString) {
		this.hashString = hashString;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInstallationRule(String installationRule) {
		this.installationRule = installationRule;
	}

	public void setInstalled(boolean installed) {
		this.isInstalled = installed;
	}

	public void setIsGPlay(Boolean isGPlay) {
		this.isGPlay = isGPlay;
	}

	public void setMinSdkVersion(String minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setReleaseName(String releaseName) {
		this.releaseName = releaseName;
	}

	public void setSpiltApkPaths(List<String> splitApkPaths) {
		this.splitApkPaths = splitApkPaths;
	}

	public void setSplitApkPaths(List<String> splitApkPaths) {
		this.splitApkPaths = splitApkPaths;
	}

	public void setUninstallable(Boolean uninstallable) { isUninstallable = uninstallable; }

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * A null from jsonSerialize sends the result to the superclass toString; otherwise the JSON
	 * text is returned.
	 */
	@Override
	public String toString() {
		String jsonSerializeString = jsonSerialize(this);
		if (jsonSerializeString == null) {
			return super.toString();
		}
		return jsonSerializeString;
	}

	/**
	 * Leaves every field null or false; Gson can build instances from JSON through this
	 * no-argument constructor.
	 */
	public App() {}
}
