package com.samsung.android.knox.custom;

/** Stand-in for the Knox custom system manager: keeps each state; 0 means success. */
public class SystemManager {
    private int quickPanelEditMode = 1;
    private java.util.List<Integer> quickPanelItems = new java.util.ArrayList<>();
    private int autoShutDownState;
    private int autoStartUpState;
    private int lockScreenHiddenItems;
    private boolean poweredOff;

    public int setQuickPanelEditMode(int mode) {
        quickPanelEditMode = mode;
        return CustomDeviceManager.SUCCESS;
    }

    public int getQuickPanelEditMode() {
        return quickPanelEditMode;
    }

    public int setQuickPanelItems(java.util.List<Integer> items) {
        quickPanelItems = new java.util.ArrayList<>(items);
        return CustomDeviceManager.SUCCESS;
    }

    public int setForceAutoShutDownState(int state) {
        autoShutDownState = state;
        return CustomDeviceManager.SUCCESS;
    }

    public int setForceAutoStartUpState(int state) {
        autoStartUpState = state;
        return CustomDeviceManager.SUCCESS;
    }

    public int setLockScreenHiddenItems(boolean hide, int items) {
        lockScreenHiddenItems = hide ? (lockScreenHiddenItems | items) : (lockScreenHiddenItems & ~items);
        return CustomDeviceManager.SUCCESS;
    }

    public int powerOff() {
        poweredOff = true;
        return CustomDeviceManager.SUCCESS;
    }
}
