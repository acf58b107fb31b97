package com.samsung.android.knox.custom;

/** Stand-in for the Knox custom device manager: one settings and one system manager. */
public class CustomDeviceManager {
    public static final int SUCCESS = 0;
    private static CustomDeviceManager instance;

    private final SettingsManager settingsManager = new SettingsManager();
    private final SystemManager systemManager = new SystemManager();

    public static synchronized CustomDeviceManager getInstance() {
        if (instance == null) {
            instance = new CustomDeviceManager();
        }
        return instance;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }
}
