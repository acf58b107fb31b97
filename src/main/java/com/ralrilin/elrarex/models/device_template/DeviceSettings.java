/*
 * Holds the device-level settings of a template as a Gson-mapped bean: each field is bound to a
 * JSON key by @SerializedName, and each getter or setter only reads or replaces its field, with no
 * checks or conversion. Object-typed fields (Boolean, Integer, Long, String) stay null when their
 * key is missing from the JSON, so a caller can tell "not configured" apart from false or zero.
 * The single primitive field, useOnlySavedAp, falls back to false instead. Wi-Fi, Ethernet and
 * access-point data sit here alongside volume, display, locale and debug-bridge values.
 */
package com.ralrilin.elrarex.models.device_template;

import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceSettings {

    /**
     * Boxed Boolean with three possible states: true, false, or null when the key is absent.
     */
    @Expose
    @SerializedName("adbState")
    private Boolean adbState;

    /**
     * Stored exactly as it arrives; no unit or range is applied in this class.
     */
    @Expose
    @SerializedName("adbTimeout")
    private Long adbTimeout;

    /**
     * The four volume fields (alarm, music, notification, ring) are not range-checked here, so
     * whatever number the JSON holds is passed on unchanged.
     */
    @Expose
    @SerializedName("alarmVolume")
    private Integer alarmVolume;

    @Expose
    @SerializedName("anonymousIdentity")
    private String anonymousIdentity;

    @Expose
    @SerializedName("brightnessScale")
    private Integer brightnessScale;

    @Expose
    @SerializedName("bluetoothState")
    private Boolean bluetoothState;

    @Expose
    @SerializedName("domain")
    private String domain;

    @Expose
    @SerializedName("deviceLocale")
    private String deviceLocale;

    @Expose
    @SerializedName("ethernetSettings")
    private EthernetSettings ethernetSettings;

    @Expose
    @SerializedName("gpsState")
    private String gpsState;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("identity")
    private String identity;

    @Expose
    @SerializedName("musicVolume")
    private Integer musicVolume;

    @Expose
    @SerializedName("notificationVolume")
    private Integer notificationVolume;

    @Expose
    @SerializedName("ringVolume")
    private Integer ringVolume;

    @Expose
    @SerializedName("rotationState")
    private String rotationState;

    @Expose
    @SerializedName("screenOffTimeout")
    private Integer screenOffTimeout;

    @Expose
    @SerializedName("timezoneString")
    private String timezoneString;

    /**
     * Read from and written to the JSON key "wifiSettings", not "wifiApsList"; changing the key
     * would stop existing payloads from filling this list.
     */
    @Expose
    @SerializedName("wifiSettings")
    private List<WifiAp> wifiApsList;

    /**
     * These Wi-Fi credential fields have no accessors in this class, so they are filled and
     * written back only through Gson's reflection on the fields.
     */
    @Expose
    @SerializedName("wifiEapMethod")
    private String wifiEapMethod;

    @Expose
    @SerializedName("wifiPassword")
    private String wifiPassword;

    @Expose
    @SerializedName("wifiPhase2Auth")
    private String wifiPhase2Auth;

    @Expose
    @SerializedName("wifiSecurityType")
    private String wifiSecurityType;

    @Expose
    @SerializedName("wifiSsid")
    private String wifiSsid;

    @Expose
    @SerializedName("wifiState")
    private Boolean wifiState;

    /**
     * Primitive, unlike the other flags: a missing key leaves it false rather than null.
     */
    @Expose
    @SerializedName("useOnlySavedAp")
    private boolean useOnlySavedAp;

    public Boolean getAdbState() {
        return adbState;
    }

    public Long getAdbTimeout() {
        return adbTimeout;
    }

    public Integer getAlarmVolume() {
        return alarmVolume;
    }

    public Boolean getBluetoothState() {
        return bluetoothState;
    }

    public Integer getBrightnessScale() {
        return brightnessScale;
    }

    public String getDeviceLocale() {
        return deviceLocale;
    }

    public EthernetSettings getEthernetSettings() {
        return ethernetSettings;
    }

    public String getGpsState() {
        return gpsState;
    }

    public String getId() {
        return id;
    }

    public Integer getMusicVolume() {
        return musicVolume;
    }

    public Integer getNotificationVolume() {
        return notificationVolume;
    }

    public Integer getRingVolume() {
        return ringVolume;
    }

    public String getRotationState() {
        return rotationState;
    }

    public Integer getScreenOffTimeout(){
        return screenOffTimeout;
    }

    public String getTimezoneString() {
        return timezoneString;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it are visible
     * through this object.
     */
    public List<WifiAp> getWifiApsList() {
        return wifiApsList;
    }

    public Boolean getWifiState() {
        return wifiState;
    }

    public void setAdbState(Boolean adbState) {
        this.adbState = adbState;
    }

    public void setAdbTimeout(Long adbTimeout) {
        this.adbTimeout = adbTimeout;
    }

    public void setAlarmVolume(Integer alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public void setBluetoothState(Boolean bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    public void setBrightnessScale(Integer brightnessScale) {
        this.brightnessScale = brightnessScale;
    }

    public void setGpsState(String gpsState) {
        this.gpsState = gpsState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMusicVolume(Integer musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setNotificationVolume(Integer notificationVolume) {
        this.notificationVolume = notificationVolume;
    }

    public void setRingVolume(Integer ringVolume) {
        this.ringVolume = ringVolume;
    }

    public void setRotationState(String rotationState) {
        this.rotationState = rotationState;
    }

    public void setScreenOffTimeout(Integer screenOffTimeout) {
        this.screenOffTimeout = screenOffTimeout;
    }

    public void setTimezoneString(String timezoneString) {
        this.timezoneString = timezoneString;
    }

    /**
     * Uses a should- prefix instead of get or is; Gson binds the field directly, so the accessor
     * name has no effect on the JSON.
     */
    public boolean shouldUseOnlySavedAp() {
        return useOnlySavedAp;
    }

    public void setUseOnlySavedAp(boolean useOnlySavedAp) {
        this.useOnlySavedAp = useOnlySavedAp;
    }

    public void setWifiApsList(List<WifiAp> wifiApsList) {
        this.wifiApsList = wifiApsList;
    }

    public void setWifiState(Boolean wifiState) {
        this.wifiState = wifiState;
    }
}
