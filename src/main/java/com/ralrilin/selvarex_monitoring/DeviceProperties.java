/*
 * Collects a snapshot of an Android device's software, hardware, memory, network and display
 * details into a Gson-annotated object tree that can be serialized. A DeviceProperties built with
 * the four-argument constructor holds the context, admin component, policy manager, argument
 * bundle and template. populateDefault or populateOnboarding hands a fresh DeviceData2 subclass to
 * populateData, which fills the top-level fields, calls one populate method per section, and then
 * derives the unique ids from the filled object. The result is read back through getDeviceData.
 * Each section class defines equals field by field, using numbersEqual and objectsEqual to handle
 * nulls, so two snapshots can be compared.
 */
package com.ralrilin.selvarex_monitoring;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralrilin.autoprovision.models.DeviceId;
import com.ralrilin.provisioning.ProvisioningConfigUtils;
import com.ralrilin.provisioning.ProvisionFlow;
import com.ralrilin.lazy.AdminChecker;
import com.ralrilin.onboarding.api.OnboardingRepository;
import com.ralrilin.security2.SecurityAnalysis;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.elrarex.models.device_template.DeviceTemplate;
import com.ralrilin.elrarex.utils.FirebaseUtils;
import com.ralrilin.elrarex.utils.DpcUtils;
import com.ralrilin.elrarex.utils.CSDKUtils;
import com.elrarex.knox.KnoxUtils;

import io.selvarex.commons.SystemProperties;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.SerialNumberUtils;
import io.selvarex.commons.DeviceIdUtils;
import io.selvarex.commons.provisioning.ProvisioningState;
import app.logging2.Logger;
import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Instance state is shared by the populate methods. deviceData is replaced on each populateData
 * call, and the other fields are set only by the constructors.
 */
public class DeviceProperties {
    private static final String TAG = "DeviceProperties";
    /**
     * Category passed to every failure event logged from this class.
     */
    private static final String TAG_DEVICE_MONITORING = "Device Monitoring";

    private Context context;
    /**
     * Set by populateData and null until populateDefault or populateOnboarding runs. The
     * asynchronous FCM callback writes into whichever object this field references when the
     * callback fires.
     */
    private DeviceData2 deviceData;
    private ComponentName adminComponent;
    /**
     * Only the four-argument constructor sets this. populateNetworkInfo calls it on Android N and
     * later while device admin is active.
     */
    private DevicePolicyManager devicePolicyManager;
    private DeviceTemplate template;
    /**
     * Read by populateData for groupUrl and userIdUrl, and passed to DeviceUtils to build the
     * enterprise URL.
     */
    private Bundle arguments;

    /**
     * Returns null when no EEA version is present or its version string does not parse. Otherwise
     * it fills a FoundationInfo from the foundation properties, records the device model id when
     * there is one, and adds OTA manager details.
     */
    public static FoundationInfo buildFoundationInfo(Context context) {
        if (!CommonsUtils.hasEeaVersion()) {
            return null;
        }

        String versionStr = io.selvarex.commons.FoundationInfo.FoundationProperties.getVersionString();
        io.selvarex.commons.FoundationInfo.FoundationVersion ver = io.selvarex.commons.FoundationInfo.FoundationProperties.parseVersion(versionStr);
        if (ver == null) {
            return null;
        }

        FoundationInfo info = new FoundationInfo();
        info.setMajorVersion(ver.getMinor());
        info.setMinorVersion(ver.getPatch());
        info.setBuildNumber(ver.getBuild());
        info.setProjectName(io.selvarex.commons.FoundationInfo.FoundationProperties.getProjectName());
        info.setVariant(io.selvarex.commons.FoundationInfo.FoundationProperties.getDeviceName());
        info.setBuildFlavor(io.selvarex.commons.FoundationInfo.FoundationProperties.getBuildVariant());

        String modelId = io.selvarex.commons.FoundationInfo.FoundationProperties.getDeviceModelId(context);
        // An empty or null model id skips both the field and the flag update, so
        // foundationDeviceModelId stays null in the result.
        if (!TextUtils.isEmpty(modelId)) {
            info.setFoundationDeviceModelId(modelId);

            /**
             * Consider the device having model id check is enabled
             * if atleast 1 model id is populated for this device
             */
            boolean isModelIdCheckEnabled = io.selvarex.commons.FoundationInfo.FoundationProperties.getDeviceModelFlag(context, false);
            // The flag is written only when it reads false, and the read defaults to false when
            // unset. Once true, the flag stays true, because this method never sets it back to
            // false.
            if (!isModelIdCheckEnabled) {
                io.selvarex.commons.FoundationInfo.FoundationProperties.setDeviceModelFlag(context, true);
            }

        }
        // The boolean result is ignored. When the OTA manager package is absent, the two OTA
        // fields keep their defaults of 0 and null.
        populateOtaManagerInfo(context, info);

        return info;
    }

    /**
     * Compares by decimal text rather than by class. An Integer 60 and a Long 60 match ("60" and
     * "60"), while a Float 60.0 and an Integer 60 do not ("60.0" against "60"). Two nulls match;
     * one null never does.
     */
    private static boolean numbersEqual(Number left, Number right) {
        return (left == null && right == null) || (left != null && right != null && left.toString().equals(right.toString()));
    }

    /**
     * Two nulls are equal. Otherwise the result comes from left.equals(right), so a null left with
     * a non-null right is false, and a non-null left leaves null handling to its own equals.
     */
    private static boolean objectsEqual(Object left, Object right) {
        return (left == null && right == null) || (left != null && left.equals(right));
    }

    /**
     * Get whether the supervisor app package is installed or not in the device?
     *
     * @param context The Context
     * @return True if the app package is present otherwise false
     */
    public static boolean isSupervisorInstalled(Context context) {
        // Call an API in AdminChecker and return the status based on that.
        return AdminChecker.isPackageInstalled(context, CommonsUtils.getOculusSupervisorPackage());
    }

    /**
     * Foundation build details, nested under softwareInfo. It has setters only and is filled by
     * buildFoundationInfo and populateOtaManagerInfo.
     */
    public static class FoundationInfo {
        @SerializedName("majorVersion")
        @Expose
        private int majorVersion;

        @SerializedName("minorVersion")
        @Expose
        private int minorVersion;

        // Build number
        @SerializedName("buildNumber")
        @Expose
        private int buildNumber;

        @SerializedName("projectName")
        @Expose
        private String projectName;

        @SerializedName("buildFlavor")
        @Expose
        private String buildFlavor;

        @SerializedName("variant")
        @Expose
        private String variant;

        @SerializedName("foundationDeviceModelId")
        @Expose
        private String foundationDeviceModelId;

        /**
         * Stays 0 when the OTA manager package is not installed, because populateOtaManagerInfo
         * then returns without setting it.
         */
        @SerializedName("esperOtaManagerVersionCode")
        @Expose
        private long otaManagerVersionCode;

        @SerializedName("esperOtaManagerVersionName")
        @Expose
        private String otaManagerVersionName;

        public void setMajorVersion(int majorVersion) {
            this.majorVersion = majorVersion;
        }

        public void setMinorVersion(int minorVersion) {
            this.minorVersion = minorVersion;
        }

        public void setBuildNumber(int buildNumber) {
            this.buildNumber = buildNumber;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public void setBuildFlavor(String buildFlavor) {
            this.buildFlavor = buildFlavor;
        }

        public void setVariant(String variant) {
            this.variant = variant;
        }

        public void setFoundationDeviceModelId(String foundationDeviceModelId) {
            this.foundationDeviceModelId = foundationDeviceModelId;
        }

        public void setOtaManagerVersionCode(long otaManagerVersionCode) {
            this.otaManagerVersionCode = otaManagerVersionCode;
        }

        public void setOtaManagerVersionName(String otaManagerVersionName) {
            this.otaManagerVersionName = otaManagerVersionName;
        }

        /**
         * Requires exactly the same class, so a subclass instance never equals a FoundationInfo.
         * All nine fields are compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || FoundationInfo.class != obj.getClass()) {
                return false;
            }

            FoundationInfo that = (FoundationInfo) obj;
            return majorVersion == that.majorVersion
                    && minorVersion == that.minorVersion
                    && buildNumber == that.buildNumber
                    && Objects.equals(projectName, that.projectName)
                    && Objects.equals(buildFlavor, that.buildFlavor)
                    && Objects.equals(variant, that.variant)
                    && Objects.equals(foundationDeviceModelId, that.foundationDeviceModelId)
                    && otaManagerVersionCode == that.otaManagerVersionCode
                    && Objects.equals(otaManagerVersionName, that.otaManagerVersionName);
        }

        /**
         * Hashes six of the nine fields that equals compares. Objects equal under equals agree on
         * those six, so equal objects still get equal hashes. Objects differing only in the model
         * id or OTA fields simply collide.
         */
        @Override
        public int hashCode() {
            return Objects.hash(majorVersion, minorVersion, buildNumber, projectName, buildFlavor, variant);
        }
    }

    /**
     * Returns the legacy int version code, which lacks the upper 32 bits that getLongVersionCode
     * carries. populateOtaManagerInfo uses it only when CommonsUtils.getSdkVersion() is at most
     * O_MR1.
     */
    public static int getVersionCode(PackageInfo pInfo) {
        // NOTE: the use of versionCode is deprecated in API 28
        //noinspection deprecation
        return pInfo.versionCode;
    }

    public static String getVersionName(PackageInfo pInfo) {
        return pInfo.versionName;
    }

    @SuppressLint("NewApi")
    public static boolean populateOtaManagerInfo(Context context, FoundationInfo info) {
        PackageInfo ota;
        try {
            ota =
                    context.getPackageManager().getPackageInfo("io.esper.otamanager", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(TAG, "populateAcmeOtaManagerInfo: Failed to get Acme OTA Manager " +
                    "information", e);
            ota = null;
        }
        if (ota == null) {
            return false;
        } else {
            // getLongVersionCode exists only from API 28, which is why NewApi lint is suppressed
            // and the call is guarded. At or below O_MR1 the int code is used instead; for
            // example, an int code 1050 gives 1050L either way.
            info.setOtaManagerVersionCode( CommonsUtils.getSdkVersion() > Build.VERSION_CODES.O_MR1 ?
                    ota.getLongVersionCode() :
                    // NOTE: the use of versionCode is deprecated in API 28
                    DeviceProperties.getVersionCode(ota));
            info.setOtaManagerVersionName(DeviceProperties.getVersionName(ota));
            return true;
        }
    }

    /**
     * Sizes are stored as decimal text. internalStorageBinaryPrefix tells whether
     * totalInternalStorage is in 1024-based MiB (true) or 10^6-byte MB (false).
     */
    private class MemoryInfo {
        @SerializedName("totalRam")
        @Expose
        private String totalRam;

        @SerializedName("totalInternalStorage")
        @Expose
        private String totalInternalStorage;

        @SerializedName("internalStorageBinaryPrefix")
        @Expose
        private boolean internalStorageBinaryPrefix;

        /**
         * Compares only the two size strings; the prefix flag plays no part in equality.
         */
        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof MemoryInfo)) {
                return false;
            }
            MemoryInfo i = (MemoryInfo) obj;
            return objectsEqual(i.totalInternalStorage, totalInternalStorage) &&
                    objectsEqual(i.totalRam, totalRam);
        }
    }

    /**
     * Describes only the default display. Every field stays null if no WindowManager is available.
     */
    private class DisplayInfo {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("displayId")
        @Expose
        private Number displayId;

        @SerializedName("refreshRate")
        @Expose
        private Number refreshRate;

        @SerializedName("width")
        @Expose
        private Number width;

        @SerializedName("height")
        @Expose
        private Number height;

        @SerializedName("density")
        @Expose
        private Number density;

        /**
         * Numbers go through numbersEqual, so a value read back as a different Number class still
         * matches when its text is the same.
         */
        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof DisplayInfo)) {
                return false;
            }
            DisplayInfo d = (DisplayInfo) obj;
            return numbersEqual(d.density, density) &&
                    numbersEqual(d.displayId, displayId) &&
                    numbersEqual(d.height, height) &&
                    objectsEqual(d.name, name) &&
                    numbersEqual(d.refreshRate, refreshRate) &&
                    numbersEqual(d.width, width);
        }
    }

    /**
     * Filled by populateSoftwareInfo. As a static nested class it can be created without a
     * DeviceProperties instance, unlike the inner section classes.
     */
    public static class SoftwareInfo {
        @SerializedName("supportedAbi")
        @Expose
        private String supportedAbi;

        @SerializedName("androidVersion")
        @Expose
        private String androidVersion;

        @SerializedName("eeaVersion")
        @Expose
        private String eeaVersion;

        @SerializedName("androidBuildNumber")
        @Expose
        private String androidBuildNumber;

        @SerializedName("deviceKernelVersion")
        @Expose
        private String deviceKernelVersion;

        @SerializedName("bootloaderVersion")
        @Expose
        private String bootloaderVersion;

        /**
         * Boxed, so it can hold null. However, normalizeEmptyFields unboxes it, so it must be set
         * before that call.
         */
        @SerializedName("androidBuildTime")
        @Expose
        private Long androidBuildTime;

        @SerializedName("securityPatchLevel")
        @Expose
        private String securityPatchLevel;

        @SerializedName("foundationInfo")
        @Expose
        private FoundationInfo foundationInfo;

        // Supervisor app's plugin status
        @SerializedName("isSupervisorPluginActive")
        @Expose
        private boolean supervisorPluginActive;

        // Knox status
        @SerializedName("isKnoxActive")
        @Expose
        private boolean knoxActive;

        // CSDK status
        @SerializedName("isCSDKActive")
        @Expose
        private boolean csdkActive;

        /**
         * True only for a non-null empty string. Null stays as it is, and a blank string of spaces
         * is not treated as empty.
         */
        private boolean isEmptyString(String value) {
            return value != null && value.isEmpty();
        }

        /**
         * Compares every field, including the nested FoundationInfo through its own equals and all
         * three status flags.
         */
        @Override
        public boolean equals(Object obj) {

            if (!(obj instanceof SoftwareInfo)) {
                return false;
            }

            SoftwareInfo s = (SoftwareInfo) obj;

            return objectsEqual(s.androidBuildNumber, androidBuildNumber)
                    && objectsEqual(s.androidBuildTime, androidBuildTime)
                    && objectsEqual(s.androidVersion, androidVersion)
                    && objectsEqual(s.bootloaderVersion, bootloaderVersion)
                    && objectsEqual(s.deviceKernelVersion, deviceKernelVersion)
                    && objectsEqual(s.securityPatchLevel, securityPatchLevel)
                    && objectsEqual(s.supportedAbi, supportedAbi)
                    && objectsEqual(s.eeaVersion, eeaVersion)
                    && objectsEqual(s.foundationInfo, foundationInfo)
                    && s.supervisorPluginActive == supervisorPluginActive
                    && s.knoxActive == knoxActive
                    && s.csdkActive == csdkActive;
        }

        /**
         * Turns each empty string into null and any build time at or below zero into -1; for
         * example, a Build.TIME of 0 becomes -1. foundationInfo and the three flags are not
         * touched.
         */
        public void normalizeEmptyFields() {
            if (isEmptyString(supportedAbi)) {
                supportedAbi = null;
            }

            if (isEmptyString(androidVersion)) {
                androidVersion = null;
            }

            if (isEmptyString(eeaVersion)) {
                eeaVersion = null;
            }

            if (isEmptyString(androidBuildNumber)) {
                androidBuildNumber = null;
            }

            if (isEmptyString(deviceKernelVersion)) {
                deviceKernelVersion = null;
            }

            if (isEmptyString(bootloaderVersion)) {
                bootloaderVersion = null;
            }

            // Unboxing throws NullPointerException if androidBuildTime is null, so the build time
            // must be assigned before this runs.
            if (androidBuildTime <= 0) {
                androidBuildTime = -1L;
            }

            if (isEmptyString(securityPatchLevel)) {
                securityPatchLevel = null;
            }
        }
    }

    /**
     * Inner class, because getAndroidIdSettings reads the enclosing DeviceProperties' context.
     * Instances therefore exist only alongside one.
     */
    public class HardwareInfo {
        @SerializedName("brand")
        @Expose
        private String brand;

        @SerializedName("hardware")
        @Expose
        private String hardware;

        @SerializedName("deviceBasebandVersion")
        @Expose
        private String basebandVersion;

        @SerializedName("manufacturer")
        @Expose
        private String manufacturer;

        @SerializedName("serialNumber")
        @Expose
        private String serialNumber;

        /**
         * Set only when the custom serial differs from serialNumber; otherwise it stays null.
         */
        @SerializedName("customSerialNumber")
        @Expose
        private String customSerialNumber;

        @SerializedName("model")
        @Expose
        private String model;

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getCustomSerialNumber() {
            return customSerialNumber;
        }

        /**
         * Settings.Secure.ANDROID_ID, read when the unique device id is built (DeviceUtils); it is
         * not part of the sent hardware info.
         */
        public String getAndroidIdSettings() {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /**
         * Compares the seven stored fields. The Android ID is never stored here and does not
         * affect equality.
         */
        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof HardwareInfo)) {
                return false;
            }
            HardwareInfo h = (HardwareInfo) obj;
            return objectsEqual(h.brand, brand) &&
                    objectsEqual(h.basebandVersion, basebandVersion) &&
                    objectsEqual(h.hardware, hardware) &&
                    objectsEqual(h.manufacturer, manufacturer) &&
                    objectsEqual(h.model, model) &&
                    objectsEqual(h.serialNumber, serialNumber) &&
                    objectsEqual(h.customSerialNumber, customSerialNumber) ;
        }
    }

    /**
     * Each field stays null when its source is empty or unavailable. The MAC, ICCID and phone
     * number fields are filled only while device admin is active.
     */
    public class NetworkInfo2 {

        @SerializedName("imei1")
        @Expose
        private String imei1;
        @SerializedName("imei2")
        @Expose
        private String imei2;
        @SerializedName("meid")
        @Expose
        private String meid;
        @SerializedName("iccid1")
        @Expose
        private String iccid1;
        @SerializedName("iccid2")
        @Expose
        private String iccid2;
        @SerializedName("phoneNumber1")
        @Expose
        private String phoneNumber1;
        @SerializedName("phoneNumber2")
        @Expose
        private String phoneNumber2;
        @SerializedName("wifiMacAddress")
        @Expose
        private String wifiMacAddress;
        @SerializedName("ethernetMacAddress")
        @Expose
        private String ethernetMacAddress;

        public String getImei1() {
            return imei1;
        }

        public String getImei2() {
            return imei2;
        }

        public String getWifiMacAddress() {
            return wifiMacAddress;
        }

        public String getEthernetMacAddress() {
            return ethernetMacAddress;
        }

        /**
         * Compares all nine identifiers, with null matching null in each.
         */
        @Override
        public boolean equals(Object obj) {

            if(!(obj instanceof NetworkInfo2)) {
                return false;
            }
            NetworkInfo2 n = (NetworkInfo2) obj;
            return objectsEqual(n.iccid1, iccid1) &&
                    objectsEqual(n.iccid2, iccid2) &&
                    objectsEqual(n.phoneNumber1, phoneNumber1) &&
                    objectsEqual(n.phoneNumber2, phoneNumber2) &&
                    objectsEqual(n.imei1, imei1) &&
                    objectsEqual(n.imei2, imei2) &&
                    objectsEqual(n.meid, meid) &&
                    objectsEqual(n.wifiMacAddress, wifiMacAddress) &&
                    objectsEqual(n.ethernetMacAddress, ethernetMacAddress);
        }
    }

    /**
     * Numeric state codes sent in ProvisioningDeviceData.state. The codes are sparse, so use
     * getValue rather than ordinal(): PROVISIONING_BEGIN gives 30 from getValue but 3 from
     * ordinal().
     */
    enum DeviceState2 {
        DEVICE_STATE_UNSPECIFIED(0),
        ACTIVE(1),
        DISABLED(20),
        PROVISIONING_BEGIN(30),
        GOOGLE_PLAY_CONFIGURATION(40),
        POLICY_APPLICATION_IN_PROGRESS(50),
        INACTIVE(60);

        int val;
        DeviceState2(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    /**
     * Adds the numeric state, which populateData sets to 30 when provisioning and 1 otherwise.
     */
    public class ProvisioningDeviceData extends DeviceData2 {
        @SerializedName("state")
        @Expose
        private Integer state;

    }

    /**
     * Carries a string state instead of a number. Because it is not a ProvisioningDeviceData,
     * populateData leaves its state alone and populateOnboarding sets it afterwards.
     */
    public class OnboardingDeviceData extends DeviceData2 {

        @SerializedName("state")
        @Expose
        private String state;

        @SerializedName("directory_record_id")
        @Expose
        private String directoryRecordId;

        @SerializedName("assigned_blueprint_id")
        @Expose
        private String assignedBlueprintId;

        /**
         * The ids come from OnboardingRepository and ProvisionFlow in populateOnboarding. The base
         * constructor still marks the record active.
         */
        public OnboardingDeviceData(String directoryRecordId, String assignedBlueprintId) {
            super();
            this.directoryRecordId = directoryRecordId;
            this.assignedBlueprintId = assignedBlueprintId;
        }
    }

    /**
     * Top-level record filled by populateData. Its subclasses add a field under the same state
     * key, holding either a number or a string.
     */
    public class DeviceData2 {
        @SerializedName("api_level")
        @Expose
        private Integer apiLevel;

        @SerializedName("imei")
        @Expose
        private String imei;

        @SerializedName("suid")
        @Expose
        private String suid;
        // Legacy id computed from the device data; not serialized.
        private String localId;

        @SerializedName("softwareInfo")
        @Expose
        private SoftwareInfo softwareInfo;

        @SerializedName("hardwareInfo")
        @Expose
        private HardwareInfo hardwareInfo;

        @SerializedName("displays")
        @Expose
        private DisplayInfo displays;

        @SerializedName("networkInfo")
        @Expose
        private NetworkInfo2 networkInfo;

        @SerializedName("memoryInfo")
        @Expose
        private MemoryInfo memoryInfo;

        @SerializedName("enterprise")
        @Expose
        private String enterprise;

        @SerializedName("policy")
        @Expose
        private String policy;

        @SerializedName("template")
        @Expose
        private DeviceTemplate template;

        /**
         * Public and possibly set later by the Firebase token callback, so it can still be null
         * when the object is first read.
         */
        @SerializedName("fcm_id")
        @Expose
        public String fcmId;

        @SerializedName("groups")
        @Expose
        private String[] groups;

        @SerializedName("user")
        @Expose
        private String user;

        /**
         * populateData always sets this true and useIotMqtt false.
         */
        @SerializedName("use_mqtt")
        @Expose
        public boolean useMqtt;

        @SerializedName("use_iot_mqtt")
        @Expose
        public boolean useIotMqtt;

        @SerializedName("is_gms")
        @Expose
        public boolean isGms;

        @SerializedName("timezone_string")
        @Expose
        private String timezoneString;

        @SerializedName("is_active")
        @Expose
        private Boolean isActive;

        public HardwareInfo getHardwareInfo() {
            return hardwareInfo;
        }

        public NetworkInfo2 getNetworkInfo() {
            return networkInfo;
        }

        /**
         * Marks a new record active before populateData runs; populateData sets the same value
         * again.
         */
        public DeviceData2() {
            this.isActive = true;
        }

        /**
         * Compares the device-describing sections plus isGms, user, fcmId, apiLevel, imei,
         * useIotMqtt and timezoneString. suid, localId, enterprise, policy, template, groups,
         * useMqtt, isActive and any subclass state do not affect the result.
         */
        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof DeviceData2)) {
                return false;
            }

            DeviceData2 d = (DeviceData2) obj;
            return  (d.isGms == isGms) &&
                    objectsEqual(d.user, user) &&
                    objectsEqual(d.fcmId, fcmId) &&
                    objectsEqual(d.apiLevel, apiLevel) &&
                    objectsEqual(d.imei, imei) &&
                    objectsEqual(d.displays, displays) &&
                    objectsEqual(d.hardwareInfo, hardwareInfo) &&
                    objectsEqual(d.softwareInfo, softwareInfo) &&
                    objectsEqual(d.memoryInfo, memoryInfo) &&
                    objectsEqual(d.networkInfo, networkInfo) &&
                    objectsEqual(d.useIotMqtt, useIotMqtt) &&
                    objectsEqual(d.timezoneString, timezoneString);
        }

        public String getSuid() {
            return suid;
        }

        public String getLocalId() {
            return localId;
        }
    } // end class DeviceData2

    /**
     * Sets only the context; adminComponent, devicePolicyManager, template and arguments stay
     * null. populateData calls arguments.getString when provisioning or when Play services are
     * present, which needs a non-null bundle.
     */
    public DeviceProperties(Context context) {
        this.context = context;
    }

    /**
     * The policy manager is fetched once here and reused by populateNetworkInfo for the Wi-Fi MAC.
     */
    public DeviceProperties(Context context, ComponentName adminComponent, Bundle bundle, DeviceTemplate template) {
        this.context = context;
        this.adminComponent = adminComponent;
        this.template = template;
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.arguments = bundle;
    }

    /**
     * Null until populateDefault or populateOnboarding has run. Returns the live object, which the
     * FCM callback may still change.
     */
    public DeviceData2 getDeviceData() {
        return deviceData;
    }

    /**
     * Fills deviceData2 in place and stores it as the current deviceData. Top-level flags and ids
     * come first, then one fresh section object per populate method, then the time zone. The two
     * derived ids come last, computed by DeviceUtils from the already-filled object.
     */
    private void populateData(boolean provisioning, DeviceData2 deviceData2) {
        this.deviceData = deviceData2;
        this.deviceData.apiLevel = Build.VERSION.SDK_INT;
        this.deviceData.isActive = true;

        // The appended slash means the value always ends in "/", whatever DeviceUtils returns.
        this.deviceData.enterprise = DeviceUtils.getEnterpriseApiUrl(arguments) +"/";
        this.deviceData.policy = null;

        // When provisioning, the group, the template and state 30 (PROVISIONING_BEGIN) are sent.
        // Otherwise group and template are cleared to null and the state is 1 (ACTIVE). Only a
        // ProvisioningDeviceData receives a numeric state.
        if (provisioning) {
            if (this.deviceData instanceof ProvisioningDeviceData) {
                ((ProvisioningDeviceData) this.deviceData).state = DeviceState2.PROVISIONING_BEGIN.getValue();
            }
            // A one-element array holding the bundle's groupUrl, which may itself be null.
            this.deviceData.groups = new String[]{arguments.getString("groupUrl")};
            this.deviceData.template = template;
        } else {
            this.deviceData.groups = null;
            this.deviceData.template = null;
            if (this.deviceData instanceof ProvisioningDeviceData) {
                ((ProvisioningDeviceData) this.deviceData).state = DeviceState2.ACTIVE.getValue();
            }
        }

        this.deviceData.isGms = DpcUtils.isGooglePlayServicesAvailable(context);
        this.deviceData.useIotMqtt = false;
        // MQTT is used for all devices
        this.deviceData.useMqtt = true;
        Logger.debug(TAG, "populateData: patching device object for using mqtt");

        Logger.debug(TAG, "populateData: is_gms: "+this.deviceData.isGms);
        // Without Play services, user and fcmId are not touched, so on a fresh object both stay
        // null.
        if (this.deviceData.isGms) {
            Logger.debug(TAG, "populateData: userIdUrl: "+arguments.getString("userIdUrl"));
            this.deviceData.user = arguments.getString("userIdUrl");
            // A cached id is used directly; a token is requested only when none is cached.
            String firebaseId = FirebaseUtils.Companion.getFcmId(context);
            if (firebaseId != null) {
                this.deviceData.fcmId = firebaseId;
            } else {
                // The listener runs after populateData has returned and writes into
                // this.deviceData as it stands at that moment. A non-null token is cached with
                // saveFcmId. A null token or a failed task stores the placeholder default-fcm-id
                // instead.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                deviceData.fcmId = task.getResult();
                                if (deviceData.fcmId != null) {
                                    FirebaseUtils.Companion.saveFcmId(context, deviceData.fcmId);
                                } else {
                                    Logger.debug(TAG, "FCM ID is null");
                                    this.deviceData.fcmId = "default-fcm-id";
                                }
                            } else {
                                Logger.debugWithThrowable(TAG,
                                        "Fetching FCM registration token failed",
                                        task.getException());
                                this.deviceData.fcmId = "default-fcm-id";
                            }
                        });
            }
        }

        // Each section gets a new object, so no value from an earlier snapshot carries over.
        SoftwareInfo softwareInfo = new SoftwareInfo();
        populateSoftwareInfo(softwareInfo);
        this.deviceData.softwareInfo = softwareInfo;

        HardwareInfo hardwareInfo = new HardwareInfo();
        populateHardwareInfo(hardwareInfo);
        this.deviceData.hardwareInfo = hardwareInfo;

        MemoryInfo memoryInfo = new MemoryInfo();
        populateMemoryInfo(memoryInfo);
        this.deviceData.memoryInfo = memoryInfo;

        NetworkInfo2 networkInfo = new NetworkInfo2();
        populateNetworkInfo(networkInfo);
        this.deviceData.networkInfo = networkInfo;

        DisplayInfo displayInfo = new DisplayInfo();
        populateDisplayInfo(displayInfo);
        this.deviceData.displays = displayInfo;

        this.deviceData.imei = DeviceUtils.getImei(context);

        // The Knox time zone is used only when Knox is both supported and activated. In every
        // other case the JVM default zone id is used, for example Europe/Berlin.
        if (KnoxUtils.isKnoxSupported()) {
            if (KnoxUtils.isKnoxActivated(context)) {
                this.deviceData.timezoneString = KnoxUtils.getTimeZone(context);
            } else {
                this.deviceData.timezoneString = TimeZone.getDefault().getID();
            }
        } else {
            this.deviceData.timezoneString = TimeZone.getDefault().getID();
        }
        // If the hash algorithm is missing, the exception is only logged. suid and localId keep
        // their earlier values (null on a new object), and an id already assigned before the throw
        // stays.
        try {
            this.deviceData.suid = DeviceUtils.getUniqueDeviceId(this.deviceData);
            this.deviceData.localId = DeviceUtils.getLegacyUniqueDeviceId(this.deviceData);
        } catch (NoSuchAlgorithmException e) {
            Logger.debugWithThrowable(TAG, "populateData", e);
        }
    }

    /**
     * Always uses a new ProvisioningDeviceData, so the state becomes 30 or 1 depending on
     * provisioning.
     */
    public void populateDefault(boolean provisioning) {
        populateData(provisioning, new ProvisioningDeviceData());
    }

    /**
     * Runs the provisioning path, groups and template included, and then overwrites state with the
     * enum name ONBOARDING_IN_PROGRESS, because populateData sets no string state.
     */
    public void populateOnboarding() {
        populateData(true,
                new OnboardingDeviceData(
                        OnboardingRepository.getDirectoryId(context),
                        ProvisionFlow.getBlueprintId(context)
                ));
        ((OnboardingDeviceData) deviceData).state = ProvisioningState.ONBOARDING_IN_PROGRESS.name();
    }

    /*
        There are two ways to get wifi mac:
        1. Through device admin
        2. Through network interface
     */
    @SuppressLint("MissingPermission")
    private void populateNetworkInfo(NetworkInfo2 networkInfo2) {
        // The IMEI fields come from the collected DeviceId whatever the admin state. The MAC
        // addresses, SIM ICCIDs and phone numbers are read only while device admin is active;
        // otherwise a system-access failure is logged and they stay null.
        DeviceId id = DeviceIdUtils.collectDeviceId(context);
        // Get device ID from provisioning config
        String customImei1 = ProvisioningConfigUtils.getCustomImei1(context);

        // If the current SIM is empty or if a custom IMEI1 has been assigned for a device environment containing "automation"
        if (TextUtils.isEmpty(id.cellularId1) && TextUtils.isEmpty(customImei1)) {
            Logger.debug(TAG, "populateNetworkInfo: cellularId1 is null or empty: " + id.cellularId1);
        } else {
            // The custom IMEI replaces the cellular id only when it is non-empty and the
            // provisioning environment contains automation. For example, custom 12345 with
            // environment qa-automation gives 12345. With environment prod it gives cellularId1,
            // which can be empty here if only the custom value was present.
            networkInfo2.imei1 =
                    TextUtils.isEmpty(customImei1) || !ProvisioningConfigUtils.getEnvironment(context).contains("automation") ?
                            id.cellularId1 : customImei1;
        }
        // The second slot has no custom override.
        if (!TextUtils.isEmpty(id.cellularId2))
            networkInfo2.imei2 = id.cellularId2;
        else
            Logger.debug(TAG, "populateNetworkInfo: cellularId2 is null or empty: " + id.cellularId2);

        if (DpcUtils.isDeviceAdminActive(context)) {

            // From Android N the policy manager supplies the Wi-Fi MAC for adminComponent, while
            // older releases read the wlan0 interface. The Ethernet MAC always comes from eth0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                networkInfo2.wifiMacAddress = devicePolicyManager.getWifiMacAddress(adminComponent);
            } else {
                networkInfo2.wifiMacAddress = DeviceUtils.getNetworkMacAddress("wlan0");
            }
            networkInfo2.ethernetMacAddress = DeviceUtils.getNetworkMacAddress("eth0");

            // SubscriptionManager exists only from API 22, so on older releases the ICCID and
            // phone number fields stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                if (subscriptionManager != null) {
                    List<SubscriptionInfo> activeSubscriptions = subscriptionManager.getActiveSubscriptionInfoList();

                    if (activeSubscriptions != null) {
                        // Entries 0 and 1 of the active subscription list map, in list order, to
                        // the ICCID and number pairs 1 and 2. A single SIM leaves the second pair
                        // null, and each value is kept only when non-empty.
                        if (activeSubscriptions.size() > 0 && activeSubscriptions.get(0) != null) {
                            if (!TextUtils.isEmpty(activeSubscriptions.get(0).getIccId())) {
                                networkInfo2.iccid1 = activeSubscriptions.get(0).getIccId();
                                Logger.debug(TAG,"populateNetworkInfo : ICCID1 : " + networkInfo2.iccid1);
                            } else
                                Logger.debug(TAG, "populateNetworkInfo: sis.get(0).getIccId() is null or empty: " + activeSubscriptions.get(0).getIccId());
                            if (!TextUtils.isEmpty(activeSubscriptions.get(0).getNumber())) {
                                networkInfo2.phoneNumber1 = activeSubscriptions.get(0).getNumber();
                                Logger.debug(TAG,"populateNetworkInfo : PhoneNumber1 : "+ networkInfo2.phoneNumber1);
                            } else
                                Logger.debug(TAG, "populateNetworkInfo: sis.get(0).getNumber() is null or empty: " + activeSubscriptions.get(0).getNumber());
                        }
                        if (activeSubscriptions.size() > 1 && activeSubscriptions.get(1) != null) {
                            if (!TextUtils.isEmpty(activeSubscriptions.get(1).getIccId())) {
                                networkInfo2.iccid2 = activeSubscriptions.get(1).getIccId();
                                Logger.debug(TAG,"populateNetworkInfo : ICCID2 : "+networkInfo2.iccid2);
                            } else
                                Logger.debug(TAG, "populateNetworkInfo: sis.get(1).getIccId() is null or empty: " + activeSubscriptions.get(1).getIccId());

                            if (!TextUtils.isEmpty(activeSubscriptions.get(1).getNumber())) {
                                networkInfo2.phoneNumber2 = activeSubscriptions.get(1).getNumber();
                                Logger.debug(TAG,"populateNetworkInfo : PhoneNumber2 : "+networkInfo2.phoneNumber2);
                            } else
                                Logger.debug(TAG, "populateNetworkInfo: sis.get(1).getNumber() is null or empty: " + activeSubscriptions.get(1).getNumber());
                        }
                    }
                }
            }
            Logger.debug(TAG,"WIFI Mac: " + networkInfo2.wifiMacAddress);
            Logger.debug(TAG,"Ethernet Mac: " + networkInfo2.ethernetMacAddress);
        } else {
            LoggerKt.logFailure("Mac Address: device admin disabled", FailureEvents.systemAccessFailure(TAG, TAG_DEVICE_MONITORING, "Device Properties"));
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void populateHardwareInfo(HardwareInfo hardwareInfo) {
        // Brand, hardware, baseband, manufacturer and model come from android.os.Build.
        // getRadioVersion can return null on a device without a radio.
        hardwareInfo.brand = Build.BRAND;
        hardwareInfo.hardware = Build.HARDWARE;
        hardwareInfo.basebandVersion = Build.getRadioVersion();
        hardwareInfo.manufacturer = Build.MANUFACTURER;
        String deviceSerial = null;
        // A SecurityException while reading the serial is logged as a failure event and leaves
        // serialNumber null.
        try {
            deviceSerial = DeviceIdUtils.getSerialNumber();
        } catch (SecurityException e) {
            LoggerKt.logFailureThrowable(
                    "Failed to obtain serial number", e,
                    FailureEvents.systemAccessFailure(TAG, TAG_DEVICE_MONITORING, "Device Properties")
            );
        }
        hardwareInfo.serialNumber = deviceSerial;
        String customSerial = SerialNumberUtils.getCustomSerialNumber();
        // The custom serial is stored only when non-empty and different ignoring case. For
        // example, device ABC123 with custom abc123 stores nothing, while custom XYZ9 is stored.
        // If the device serial is null, any non-empty custom serial is stored.
        if (!TextUtils.isEmpty(customSerial) && !customSerial.equalsIgnoreCase(deviceSerial)) {
            Logger.info(TAG, "populateHardwareInfo: populating custom serial number");
            hardwareInfo.customSerialNumber = customSerial;
        }
        hardwareInfo.model = Build.MODEL;
    }

    private void populateDisplayInfo(DisplayInfo displayInfo) {
        // Without a WindowManager the failure is logged and every DisplayInfo field stays null.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            LoggerKt.logFailure("populateDisplayInfo: window manager is dead, cannot populate display details", FailureEvents.systemAccessFailure(TAG, TAG_DEVICE_MONITORING, "Device Properties"));
            return;
        }
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics gives the full screen size including system bars, for example 1080 by
        // 2400 pixels.
        display.getRealMetrics(outMetrics);

        displayInfo.name = display.getName();
        // The int id, float refresh rate and pixel sizes are boxed into Number fields, which
        // numbersEqual later compares by their text.
        displayInfo.displayId = display.getDisplayId();
        displayInfo.refreshRate = display.getRefreshRate();

        displayInfo.width = outMetrics.widthPixels;
        displayInfo.height = outMetrics.heightPixels;
        displayInfo.density = outMetrics.density;
    }

    private void populateMemoryInfo(MemoryInfo memoryInfo) {
        // RAM is reported in MiB as totalMem divided by 1048576; for example, 4294967296 bytes
        // gives 4096. Without an ActivityManager, totalRam stays null.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(mem);
            memoryInfo.totalRam = String.valueOf(mem.totalMem / (1024 * 1024));
        }

        // From Android O, storage comes from StorageStatsManager in decimal megabytes; for
        // example, 64000000000 bytes gives 64000 with the prefix flag false. Any IOException or
        // runtime error stores -1 instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStatsManager storageStatsManager =
                    (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            try {
                memoryInfo.totalInternalStorage = "" + (long)(
                        storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)/1E6f);
            }catch (IOException | RuntimeException e) {
                Logger.debugWithThrowable(TAG, "populateMemoryInfo", e);
                memoryInfo.totalInternalStorage = "-1";
            }
            memoryInfo.internalStorageBinaryPrefix = false;
        } else{
            // Before O, StatFs on the data directory gives the size in MiB and the prefix flag is
            // true; for example, 34359738368 bytes gives 32768.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            memoryInfo.totalInternalStorage =
                    String.valueOf(statFs.getTotalBytes() / (1024 * 1024));
            memoryInfo.internalStorageBinaryPrefix = true;
        }
        Logger.debug(TAG, "populateMemoryInfo: totalInternalStorage = " + memoryInfo.totalInternalStorage +
                ", binary prefix = " + memoryInfo.internalStorageBinaryPrefix);
    }

    /**
     * Public, so a SoftwareInfo can be filled without populateData. The build fields are
     * normalized before the foundation details and the supervisor, Knox and CSDK flags are added.
     */
    public void populateSoftwareInfo(SoftwareInfo softwareInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the first, preferred ABI is sent, for example arm64-v8a. Below Lollipop the
            // field stays null.
            softwareInfo.supportedAbi = Build.SUPPORTED_ABIS[0];
        }
        softwareInfo.androidVersion = Build.VERSION.RELEASE;
        // Reads the ro.eea.version system property; an empty result becomes null in
        // normalizeEmptyFields.
        softwareInfo.eeaVersion = SystemProperties.getInstance().getProperty("ro.eea.version");
        softwareInfo.androidBuildNumber = Build.DISPLAY;
        softwareInfo.deviceKernelVersion = DeviceUtils.getKernelVersion();
        softwareInfo.bootloaderVersion = Build.BOOTLOADER;
        softwareInfo.androidBuildTime = Build.TIME;
        softwareInfo.securityPatchLevel = SecurityAnalysis.getInstance().getSecurityPatchLevel();
        // Must follow the Build.TIME assignment, because normalizeEmptyFields unboxes
        // androidBuildTime.
        softwareInfo.normalizeEmptyFields();
        // Null when buildFoundationInfo finds no EEA version or cannot parse it.
        softwareInfo.foundationInfo = buildFoundationInfo(context);
        softwareInfo.supervisorPluginActive = isSupervisorInstalled(context);
        softwareInfo.knoxActive = KnoxUtils.isKnoxActivated(context);
        softwareInfo.csdkActive = CSDKUtils.isCSDKActivated(context);
    }
}
