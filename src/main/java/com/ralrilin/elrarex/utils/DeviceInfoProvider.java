/*
 * Answers DeviceInfoSource queries by passing the application context held by SelvarexApplication
 * to CommonsUtils, DpcUtils and DpcBaseUtils helpers, or by reading Build fields. Several getters
 * swap a null result for an empty string, while the others return the helper's value as is. The
 * authorization, base URL and token check all read the same auth details bundle, which is fetched
 * anew on each call. The only state the instance keeps is a daily request counter, guarded by
 * synchronization in getRequestCount.
 */
package com.ralrilin.elrarex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.lazy.DeviceInfoSource;

import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.models.BatteryInfo;

public class DeviceInfoProvider implements DeviceInfoSource {

    @Override
    public String getDeviceId() {
        String deviceId = CommonsUtils.getDeviceId(SelvarexApplication.getContext());
        // A null id becomes "" so callers need no null check. getSerialNumber, getNetworkAddress
        // and getCarrierName apply no such fallback.
        return deviceId != null ? deviceId : "";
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
        return wifiMac != null ? wifiMac : "";
    }

    @Override
    public String getCarrierName() {
        return CommonsUtils.getCarrierName(SelvarexApplication.getContext());
    }

    @Override
    public String getOperatorName() {
        String savedOperator = CommonsUtils.getOperatorName(SelvarexApplication.getContext());
        return savedOperator != null ? savedOperator : "";
    }

    @Override
    public Boolean isFeatureEnabled() {
        return !DpcUtils.isFeatureDisabled();
    }

    @Override
    public String getBuildId() {
        return CommonsUtils.getBuildId();
    }

    @Override
    public long getTotalMemory() {
        // ActivityManager fills the MemoryInfo passed to it, and totalMem holds the total memory
        // in bytes.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) SelvarexApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    @Override
    public double getBatteryLevel() {
        Context context = SelvarexApplication.getContext();
        // A new BatteryInfo is built on every call, so no battery reading is cached.
        return new BatteryInfo(context).getBatteryPercentage(context);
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
        return DpcUtils.isDeviceOwner(SelvarexApplication.getContext());
    }

    @Override
    public String getAgentVersion() {
        // getUserAgent returns this same string.
        return "acme/dpc-v7.17.0324";
    }

    @Override
    public long getTimeoutMillis() {
        // 65,000 ms, that is 65 seconds.
        return 65000L;
    }

    @Override
    public String getDeviceName() {
        String name = CommonsUtils.getDeviceName(SelvarexApplication.getContext());
        return name != null ? name : "";
    }

    @Override
    public boolean hasAuthToken() {
        // Bundle.getString gives null for a missing key, and TextUtils.isEmpty treats that null
        // like an empty string, so both yield false.
        return !TextUtils.isEmpty(authDetails().getString("authToken"));
    }

    /** The value of the Authorization header, as the upload calls send it. */
    @Override
    public String getAuthToken() {
        return getAuthorization();
    }

    @Override
    public String getAuthorization() {
        return CommonsUtils.buildAuthorizationHeader(authDetails());
    }

    @Override
    public String getUserAgent() {
        return getAgentVersion();
    }

    @Override
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getTenantName() {
        return DpcUtils.getAuthEnvironmentName(SelvarexApplication.getContext());
    }

    @Override
    public String getTenantId() {
        String enterpriseId = CommonsUtils.getEnterpriseId(SelvarexApplication.getContext());
        return enterpriseId != null ? enterpriseId : "";
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getBaseUrl() {
        return CommonsUtils.getEnvironmentBaseUrl(authDetails());
    }

    /**
     * Each quota check stands for one status request, so every call counts one; the count starts
     * again each day.
     */
    @Override
    public synchronized int getRequestCount() {
        long today = DpcBaseUtils.getTodayStartMillis();
        if (today != countDay) {
            countDay = today;
            requestCount = 0;
        }
        // The post-increment returns the count as it stood before this call: the first call of a
        // day returns 0 and leaves 1 stored.
        return requestCount++;
    }

    /**
     * 24 * 60 gives 1,440, the number of minutes in a day.
     */
    @Override
    public int getRequestQuota() {
        // One status request a minute on average.
        return 24 * 60;
    }

    /** Retries after server errors wait 2^attempt seconds. */
    @Override
    public double getBackoffBase() {
        // With base 2.0, a third attempt waits 2^3 = 8 seconds.
        return 2.0;
    }

    /**
     * Starts at 0, so the first getRequestCount call normally takes the reset branch.
     */
    private long countDay;
    private int requestCount;

    private static Bundle authDetails() {
        return DpcBaseUtils.getAuthDetailsBundle(SelvarexApplication.getContext());
    }
}
