package com.ralrilin.elrarex.models.device_template;

import com.ralrilin.elrarex.models.device_template.blueprint.EthernetSettings;
import com.ralrilin.elrarex.models.wifi_models.WifiAp;

import h.a.d.x.a;
import h.a.d.x.c;

import java.util.List;

/**
 * Settings are held in boxed types so that null can mean a value was not supplied, as distinct
 * from false or zero. Only useOnlySavedAp is a primitive, and it reads as false when never set.
 */
public class DeviceSettings {

    @a
    @c("adbState")
    private Boolean adbState;

    @a
    @c("adbTimeout")
    private Long adbTimeout;

    @a
    @c("alarmVolume")
    private Integer alarmVolume;

    @a
    @c("anonymousIdentity")
    private String anonymousIdentity;

    @a
    @c("brightnessScale")
    private Integer brightnessScale;

    @a
    @c("bluetoothState")
    private Boolean bluetoothState;

    @a
    @c("domain")
    private String domain;

    @a
    @c("deviceLocale")
    private String deviceLocale;

    @a
    @c("ethernetSettings")
    private EthernetSettings ethernetSettings;

    @a
    @c("gpsState")
    private String gpsState;

    @a
    @c("id")
    private String id;

    @a
    @c("identity")
    private String identity;

    @a
    @c("musicVolume")
    private Integer musicVolume;

    @a
    @c("notificationVolume")
    private Integer notificationVolume;

    @a
    @c("ringVolume")
    private Integer ringVolume;

    @a
    @c("rotationState")
    private String rotationState;

    @a
    @c("screenOffTimeout")
    private Integer screenOffTimeout;

    @a
    @c("timezoneString")
    private String timezoneString;

    /**
     * The annotation name "wifiSettings" differs from the field name. Renaming the field alone
     * leaves that string unchanged, and the accessors follow the field's name.
     */
    @a
    @c("wifiSettings")
    private List<WifiAp> wifiApsList;

    @a
    @c("wifiEapMethod")
    private String wifiEapMethod;

    @a
    @c("wifiPassword")
    private String wifiPassword;

    @a
    @c("wifiPhase2Auth")
    private String wifiPhase2Auth;

    @a
    @c("wifiSecurityType")
    private String wifiSecurityType;

    @a
    @c("wifiSsid")
    private String wifiSsid;

    @a
    @c("wifiState")
    private Boolean wifiState;

    /**
     * Primitive, so it cannot hold an absent state. Anything that never calls setUseOnlySavedAp
     * sees false.
     */
    @a
    @c("useOnlySavedAp")
    private boolean useOnlySavedAp;

    /**
     * Null means no adb state was given. Test for null before unboxing into a boolean, or the
     * unboxing throws NullPointerException.
     */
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
     * Returns the stored list itself, so changes a caller makes through it show up in this object.
     * Null when nothing was set.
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
