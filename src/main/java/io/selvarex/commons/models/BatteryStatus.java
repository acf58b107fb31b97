package io.selvarex.commons.models;

import com.google.gson.annotations.Expose;

/**
 * Battery readings of one device status report, filled by BatteryInfo.populateBatteryStatus.
 */
public class BatteryStatus {

    @Expose
    public String createTime;
    @Expose
    public int batteryLevel;
    @Expose
    public int batteryLevelAbsolute;
    @Expose
    public int batteryScale;
    @Expose
    public String batteryState;
    @Expose
    public String batteryHealth;
    @Expose
    public String batteryTechnology;
    @Expose
    public boolean batteryPresent;
    @Expose
    public boolean batteryLowIndicator;
    @Expose
    public int batteryTemperature;
    @Expose
    public double batteryVoltage;
    @Expose
    public int batteryCurrent;
    @Expose
    public int batteryCurrentAvg;
    @Expose
    public int batteryCapacityTotal;
    @Expose
    public int batteryCapacityCount;
    @Expose
    public long batteryEnergyCount;
    @Expose
    public long batteryChargeTimeRemaining;
    @Expose
    public String powerSource;
    @Expose
    public String powerStatus;
    @Expose
    public String screenState;
}
