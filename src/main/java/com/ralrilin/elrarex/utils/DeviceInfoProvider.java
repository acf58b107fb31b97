package com.ralrilin.elrarex.utils;

import android.os.Build;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.lazy.DeviceInfoSource;
import com.ralrilin.selvarex_monitoring.devicestatus.DeviceStatusUpdateTask;

import io.selvarex.commons.CommonsUtils;

/**
 * Reads every value fresh from the application context on each call; nothing is cached between
 * calls.
 */
public class DeviceInfoProvider implements DeviceInfoSource {

    @Override
    public String getDeviceId() {
        return CommonsUtils.getDeviceId(DpcBaseUtils.getDeviceInfo(SelvarexApplication.getContext()));
    }

    @Override
    public String getSerialNumber() {
        return CommonsUtils.getSerialNumber(SelvarexApplication.getContext());
    }

    @Override
    public String getNetworkAddress() {
        return CommonsUtils.getNetworkAddress(SelvarexApplication.getContext());
    }

    @Override
    public String getWifiAddress() {
        String wifiMac = CommonsUtils.getWifiMacAddress(SelvarexApplication.getContext());
        // A missing Wi-Fi MAC becomes an empty string, so callers never receive null here.
        return wifiMac != null ? wifiMac : "";
    }

    @Override
    public String getCarrierName() {
        return CommonsUtils.getCarrierName(SelvarexApplication.getContext());
    }

    @Override
    public String getOperatorName() {
        String savedOperator = CommonsUtils.getOperatorName(SelvarexApplication.getContext());
        // Same null-to-empty rule as the Wi-Fi address; the same lookup in
        // MonitorInfoProvider.getSource has no such guard.
        return savedOperator != null ? savedOperator : "";
    }

    @Override
    public Boolean isFeatureEnabled() {
        return DpcUtils.isFeatureEnabled(SelvarexApplication.getContext());
    }

    @Override
    public String getBuildId() {
        return CommonsUtils.getBuildId();
    }

    @Override
    public long getTotalMemory() {
        return DeviceStatusUpdateTask.getTotalMemory(SelvarexApplication.getContext(), false);
    }

    @Override
    public double getBatteryLevel() {
        return DpcUtils.getBatteryLevel();
    }

    @Override
    public String getSubscriptionId() {
        return String.valueOf(CommonsUtils.getSubscriptionId());
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public boolean isDeviceOwner() {
        return DpcBaseUtils.isDeviceOwner(SelvarexApplication.getContext());
    }

    @Override
    public String getAgentVersion() {
        return "acme/dpc-v7.17.0324";
    }

    @Override
    public long getTimeoutMillis() {
        // 65000 ms is 65 seconds.
        return 65000L;
    }
}
