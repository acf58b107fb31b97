/*
 * Holds the provisioning extras for a device and moves them between three forms: Gson JSON with
 * short keys and long alternates, an Android Bundle read by fromBundle, and a Bundle written by
 * asBundle. Group and template values may arrive as bare ids. Once environment and enterpriseId
 * are set, remapBundle or remapBundleForOnboarding expands those ids into full URLs. isComplete
 * and isCompleteForOnboarding decide whether each flow has enough fields, and getGroupId derives
 * the group id from groupUrl and caches it.
 */
package com.ralrilin.elrarex.models.provisioning_models;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Defines the extra parameters provided during provisioning.
 */
public class AdminExtrasBundle {
    @Expose
    @SerializedName(value = "V")
    private String version;

    /**
     * Gson reads T, or falls back to templateUrl through the alternate, the same string as
     * DEVICE_TEMPLATE_URL.
     */
    @Expose
    @SerializedName(value = "T", alternate = ProvisionConstants.DEVICE_TEMPLATE_URL)
    private String templateUrl;

    @Expose
    @SerializedName(value = "AT", alternate = "authToken")
    private String authToken;

    @Expose
    @SerializedName(value = "G", alternate = "groupUrl")
    private String groupUrl;

    //The groupId is derived from the last segment of groupUrl
    private String groupId;

    @Expose
    @SerializedName(value = "EID", alternate = "enterpriseId")
    private String enterpriseId;

    @Expose
    @SerializedName(value = "E", alternate = "environment")
    private String environment;

    @Expose
    @SerializedName(value = "P", alternate = "provisionType")
    private String provisionType;

    /**
     * Gson accepts OE, O or onboardingEnabled for this flag. Because it is a primitive, it stays
     * false when none of those keys appears.
     */
    @Expose
    @SerializedName(value = "OE", alternate = {"O", "onboardingEnabled"})
    private boolean onboardingEnabled = false;

    @Expose
    @SerializedName(value = "WR")
    private String wifiRegex = null;

    @Expose
    @SerializedName(value = "B")
    private String blueprintUrl = null;

    @Expose
    @SerializedName(value = "PW")
    private String provisionWith = null;

    /**
     * Filled only from JSON, because fromBundle and asBundle do not carry it.
     */
    @Expose
    @SerializedName(value = "CIMEI1", alternate = "customImei1")
    private String customImei1;


    /**
     * Builds an instance from a provisioning Bundle. Six string fields take the short key when it
     * is present and the long key otherwise, through getBundleValue. groupId and customImei1 stay
     * unset, and no URL is expanded, so remapBundle or remapBundleForOnboarding must still run
     * before the URLs are used.
     */
    public static AdminExtrasBundle fromBundle(Bundle bundle) {
        AdminExtrasBundle adminExtrasBundle = new AdminExtrasBundle();
        // Defaults to "0" when V is absent, and remapBundle later places this value in the
        // template path, giving /api/v0.
        adminExtrasBundle.version = bundle.getString(ProvisionConstants.VERSION, "0");


        adminExtrasBundle.authToken = getBundleValue(bundle, ProvisionConstants.AUTH_TOKEN_V2, ProvisionConstants.AUTH_TOKEN);
        adminExtrasBundle.environment = getBundleValue(bundle, ProvisionConstants.ENVIRONMENT_V2, ProvisionConstants.ENVIRONMENT);
        adminExtrasBundle.enterpriseId = getBundleValue(bundle, ProvisionConstants.ENTERPRISE_ID_V2, ProvisionConstants.ENTERPRISE_ID);
        adminExtrasBundle.groupUrl = getBundleValue(bundle, ProvisionConstants.GROUP_URL_V2, ProvisionConstants.GROUP_URL);
        adminExtrasBundle.templateUrl = getBundleValue(bundle, ProvisionConstants.DEVICE_TEMPLATE_URL_V2, ProvisionConstants.DEVICE_TEMPLATE_URL);
        adminExtrasBundle.provisionType = getBundleValue(bundle, ProvisionConstants.PROVISIONING_TYPE_V2, ProvisionConstants.PROVISIONING_TYPE);
        // These four values have only one key each, so they are read directly, with no fallback;
        // the flag defaults to false and the strings to null.
        adminExtrasBundle.onboardingEnabled = bundle.getBoolean(ProvisionConstants.ONBOARDING_ENABLED, false);
        adminExtrasBundle.wifiRegex = bundle.getString(ProvisionConstants.WIFI_REGEX_DATA, null);
        adminExtrasBundle.blueprintUrl = bundle.getString(ProvisionConstants.BLUEPRINT_URL, null);
        adminExtrasBundle.provisionWith = bundle.getString(ProvisionConstants.PROVISIONING_WITH, null);

        return adminExtrasBundle;
    }

    // Prefers the value under preferredKey, falling back to fallbackKey
    private static String getBundleValue(Bundle bundle, String preferredKey, String fallbackKey) {
        // This is a containsKey test, not a null test. A preferredKey entry that maps to null, or
        // to a non-String, still wins and yields null.
        if (bundle.containsKey(preferredKey)) {
            return bundle.getString(preferredKey);
        }
        return bundle.getString(fallbackKey);
    }

    public static String getValidEnvironment(String env) {
        String validEnv;
        if (URLUtil.isValidUrl(env)) {
            validEnv = env;
        } else {
            validEnv = "https://" + env + "-api.provisioning.example";
        }
        return validEnv;
    }

    /**
     * Writes each value under its long key, or under its single key for the last four. fromBundle
     * finds the long keys through its fallback, so the two methods round-trip. version, groupId
     * and customImei1 are not written. Any URLs already expanded by a remap are written in their
     * expanded form.
     */
    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(ProvisionConstants.AUTH_TOKEN, authToken);
        bundle.putString(ProvisionConstants.ENVIRONMENT, environment);
        bundle.putString(ProvisionConstants.ENTERPRISE_ID, enterpriseId);
        bundle.putString(ProvisionConstants.GROUP_URL, groupUrl);
        bundle.putString(ProvisionConstants.DEVICE_TEMPLATE_URL, templateUrl);
        bundle.putString(ProvisionConstants.PROVISIONING_TYPE, provisionType);
        bundle.putBoolean(ProvisionConstants.ONBOARDING_ENABLED, onboardingEnabled);
        bundle.putString(ProvisionConstants.WIFI_REGEX_DATA, wifiRegex);
        bundle.putString(ProvisionConstants.BLUEPRINT_URL, blueprintUrl);
        bundle.putString(ProvisionConstants.PROVISIONING_WITH, provisionWith);

        return bundle;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    /**
     * Derives the id once and caches it in groupId. The method removes the /?format=json suffix
     * and keeps the text after the last slash, so ".../devicegroup/42/?format=json" gives "42". If
     * groupUrl has no slash, lastIndexOf returns -1 and the whole string is kept. An empty result
     * does not count as cached, so it is computed again on the next call.
     */
    public String getGroupId() {
        if (TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(groupUrl)) {
            String toProcess = groupUrl.replace("/?format=json", "");
            groupId = toProcess.substring(toProcess.lastIndexOf("/") + 1);
        }

        return groupId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getProvisionType() {
        return provisionType;
    }

    public void setProvisionType(String provisionType) {
        this.provisionType = provisionType;
    }

    public String getCustomImei1() {
        return customImei1;
    }

    public void setCustomImei1(String customImei1) {
        this.customImei1 = customImei1;
    }

    /**
     * True only when all five fields (template URL, auth token, group URL, enterprise id and
     * environment) are non-null and non-empty. provisionType and the onboarding values play no
     * part.
     */
    public boolean isComplete() {
        return (!TextUtils.isEmpty(templateUrl)
                && !TextUtils.isEmpty(authToken)
                && !TextUtils.isEmpty(groupUrl)
                && !TextUtils.isEmpty(enterpriseId)
                && !TextUtils.isEmpty(environment));
    }

    /**
     * Needs an enterprise id and an environment, plus at least one of three things: the onboarding
     * flag, a blueprint URL, or a template URL that does not contain DUMMY_TEMPLATE_ID. The auth
     * token and the group URL are not required here.
     */
    public boolean isCompleteForOnboarding() {
        return !TextUtils.isEmpty(enterpriseId) &&
                !TextUtils.isEmpty(environment) &&
                (onboardingEnabled ||
                        !TextUtils.isEmpty(blueprintUrl) ||
                        (!TextUtils.isEmpty(templateUrl) && !templateUrl.contains(ProvisionConstants.DUMMY_TEMPLATE_ID)));
    }


    /**
     * Expands environment first, because the other two URLs are built from it. Values that are
     * already valid URLs are left alone, so a second call changes nothing. There is no emptiness
     * check, so this method expects the fields tested by isComplete to be set.
     */
    public void remapBundle() {
        environment = getValidEnvironment(environment);

        if (!URLUtil.isValidUrl(templateUrl)) {
            templateUrl = environment + "/api/v" + version + "/enterprise/" + enterpriseId + "/devicetemplate/" + templateUrl;
        }

        if (!URLUtil.isValidUrl(groupUrl)) {
            // Saves the bare id before groupUrl is overwritten, so getGroupId returns it without
            // parsing.
            groupId = groupUrl;
            groupUrl = environment + "/api/enterprise/" + enterpriseId + "/devicegroup/" + groupId + "/?format=json";
        }
    }

    /**
     * Works like remapBundle, but skips null or empty group and template values, which
     * isCompleteForOnboarding allows. The template path uses a fixed /api/v/0 segment instead of
     * the version field. groupId is not set here, so getGroupId parses it later from the expanded
     * URL. This method is synchronized on the instance, but remapBundle and the setters are not.
     */
    public synchronized void remapBundleForOnboarding() {
        environment = getValidEnvironment(environment);

        // Expand bare ids into full URLs
        if (!TextUtils.isEmpty(groupUrl) && !URLUtil.isValidUrl(groupUrl)) {
            groupUrl = environment + "/api/enterprise/" + enterpriseId + "/devicegroup/" + groupUrl + "/?format=json";
        }

        if (!TextUtils.isEmpty(templateUrl) && !URLUtil.isValidUrl(templateUrl)) {
            templateUrl = environment + "/api/v/0/enterprise/" + enterpriseId + "/devicetemplate/" + templateUrl;
        }

    }

    public String getWifiRegexData() {
        return wifiRegex;
    }

    public boolean isOnboardingEnabled() {
        return onboardingEnabled;
    }

    public void setOnboardingEnabled(boolean onboardingEnabled) {
        this.onboardingEnabled = onboardingEnabled;
    }

    public String getBlueprintUrl() {
        return blueprintUrl;
    }

    public void setBlueprintUrl(String blueprintUrl) {
        this.blueprintUrl = blueprintUrl;
    }

    public String getProvisionWith() {
        return provisionWith;
    }

    public void setProvisionWith(String provisionWith) {
        this.provisionWith = provisionWith;
    }

    @Override
    public String toString() {
        // groupId appears only as cached, so it shows null until getGroupId or remapBundle has set
        // it. provisionWith is not listed.
        return "AdminExtrasBundle{" +
                "version='" + version + '\'' +
                ", templateUrl='" + templateUrl + '\'' +
                ", authToken='" + authToken + '\'' +
                ", groupUrl='" + groupUrl + '\'' +
                ", groupId='" + groupId + '\'' +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", environment='" + environment + '\'' +
                ", provisionType='" + provisionType + '\'' +
                ", customImei1='" + customImei1 + '\'' +
                ", onboardingEnabled=" + onboardingEnabled + '\'' +
                ", wifiRegexData=" + wifiRegex + '\'' +
                ", blueprint=" + blueprintUrl +
                '}';
    }
}
