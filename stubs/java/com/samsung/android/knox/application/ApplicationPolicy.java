package com.samsung.android.knox.application;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Knox application policy: USB default access and the battery whitelist. */
public class ApplicationPolicy {
    public static final int ERROR_NONE = 0;

    private final Map<String, List<UsbDeviceConfig>> usbAccess = new HashMap<>();
    private final List<String> batteryWhitelist = new ArrayList<>();

    public boolean addUsbDevicesForDefaultAccess(String packageName, List<UsbDeviceConfig> devices) {
        usbAccess.put(packageName, new ArrayList<>(devices));
        return true;
    }

    public List<UsbDeviceConfig> getUsbDevicesForDefaultAccess(String packageName) {
        List<UsbDeviceConfig> devices = usbAccess.get(packageName);
        return devices == null ? new ArrayList<>() : new ArrayList<>(devices);
    }

    public boolean clearUsbDevicesForDefaultAccess(String packageName) {
        return usbAccess.remove(packageName) != null;
    }

    public int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        if (!batteryWhitelist.contains(appIdentity.getPackageName())) {
            batteryWhitelist.add(appIdentity.getPackageName());
        }
        return ERROR_NONE;
    }

    public List<String> getPackagesFromBatteryOptimizationWhiteList() {
        return new ArrayList<>(batteryWhitelist);
    }
}
