package com.ralrilin.selvarex_monitoring.callback;

import android.content.Context;

import com.ralrilin.selvarex_monitoring.MonitoringManager;

/**
 * Starts the device monitoring services; the remote config provider calls it when a new config
 * arrives. MonitoringManager starts them once per process, so later calls do nothing.
 */
public class MonitorStarter {
    public static final MonitorStarter instance = new MonitorStarter();

    public void start(Context context) {
        MonitoringManager.startMonitoringService(context);
    }
}
