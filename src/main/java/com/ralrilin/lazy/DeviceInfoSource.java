package com.ralrilin.lazy;

/**
 * Device specific properties the networking clients need: request headers, auth, retry quota.
 */
public interface DeviceInfoSource {
    String getDeviceId();

    String getSerialNumber();

    String getNetworkAddress();

    String getWifiAddress();

    String getCarrierName();

    String getOperatorName();

    Boolean isFeatureEnabled();

    String getBuildId();

    long getTotalMemory();

    double getBatteryLevel();

    String getSubscriptionId();

    String getModel();

    boolean isDeviceOwner();

    String getAgentVersion();

    long getTimeoutMillis();

    String getDeviceName();

    boolean hasAuthToken();

    String getAuthToken();

    String getAuthorization();

    String getUserAgent();

    String getAndroidVersion();

    String getTenantName();

    String getTenantId();

    String getManufacturer();

    String getBaseUrl();

    int getRequestCount();

    int getRequestQuota();

    double getBackoffBase();
}
