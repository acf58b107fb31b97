package com.samsung.android.knox.custom;

/** Stand-in for the Knox custom settings manager: keeps each state; 0 means success. */
public class SettingsManager {
    private int flightModeState;
    private boolean mobileDataRoaming;
    private boolean mobileData;
    private int hiddenSettings;
    private boolean stayAwake;
    private String locale;

    public int setFlightModeState(int state) {
        flightModeState = state;
        return CustomDeviceManager.SUCCESS;
    }

    public int setMobileDataRoamingState(boolean enable) {
        mobileDataRoaming = enable;
        return CustomDeviceManager.SUCCESS;
    }

    public int setMobileDataState(boolean enable) {
        mobileData = enable;
        return CustomDeviceManager.SUCCESS;
    }

    /** hide adds the given items to the hidden set, show removes them. */
    public int setSettingsHiddenState(boolean hide, int items) {
        hiddenSettings = hide ? (hiddenSettings | items) : (hiddenSettings & ~items);
        return CustomDeviceManager.SUCCESS;
    }

    public int getSettingsHiddenState() {
        return hiddenSettings;
    }

    public int setStayAwakeState(boolean enable) {
        stayAwake = enable;
        return CustomDeviceManager.SUCCESS;
    }

    public int setSystemLocale(String language, String country) {
        locale = language + "_" + country;
        return CustomDeviceManager.SUCCESS;
    }
}
