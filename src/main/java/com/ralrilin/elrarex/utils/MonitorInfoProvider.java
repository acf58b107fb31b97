/*
 * Serves remote-config values read from the application context: the environment URL as the key,
 * the enterprise id as the value and the operator name as the source. refresh starts monitoring
 * through the shared MonitorStarter.
 */
package com.ralrilin.elrarex.utils;

import com.ralrilin.SelvarexApplication;
import com.ralrilin.selvarex_monitoring.device.DeviceUtils;
import com.ralrilin.selvarex_monitoring.callback.MonitorStarter;

import io.selvarex.commons.CommonsUtils;

import app.config.remote.ConfigSource;

/**
 * The key is the environment's base URL, which the config sync sends its request to.
 */
public class MonitorInfoProvider implements ConfigSource {

    @Override
    public String getKey() {
        return DeviceUtils.getEnvironmentUrlFromContext(SelvarexApplication.getContext());
    }

    @Override
    public String getValue() {
        return DeviceUtils.getEnterpriseId(SelvarexApplication.getContext());
    }

    @Override
    public String getSource() {
        return CommonsUtils.getOperatorName(SelvarexApplication.getContext());
    }

    @Override
    public void refresh() {
        // Nothing is cached in this class, so each getter reads current values every time.
        MonitorStarter.instance.start(SelvarexApplication.getContext());
    }
}
