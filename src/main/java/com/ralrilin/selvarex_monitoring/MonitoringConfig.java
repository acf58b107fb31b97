/*
 * Defines the enum vocabularies for resource-measurement, system, location-update and power-source
 * events, plus static location thresholds; those thresholds are public non-final statics, so any
 * code in the process can reassign them.
 */
package com.ralrilin.selvarex_monitoring;

import io.selvarex.commons.CommonConstants;

public class MonitoringConfig extends CommonConstants {

    public enum ResourceMeasurementEvent {
        AVAILABLE_RAM_MEASURED ,
        AVAILABLE_INTERNAL_STORAGE_MEASURED ,
        OS_OCCUPIED_STORAGE_MEASURED        ,
        EXTERNAL_STORAGE_DETECTED           ,
        EXTERNAL_STORAGE_REMOVED            ,
        AVAILABLE_EXTERNAL_STORAGE_MEASURED
    }

    public enum SystemEvent {
        POWER_CONNECTED,
        POWER_DISCONNECTED,
        BOOT_COMPLETED,
        SHUTDOWN
    }

    /**
     * 20000.0 metres is 20 kilometres.
     */
    public static double minDistanceMeters   = 20000.0;
    /**
     * 500 milliseconds is half a second.
     */
    public static long minIntervalMillis     = 500;
    public static String configString        = "627gGzs[33.@K6tdT7L=/4={@gv&nCaVXJh7R8;Z";

    public enum LocationUpdateType {
        LOCATION_UPDATE_PERIODIC,
        LOCATION_UPDATE_SIGNIFICANT
    }

    public enum PowerSource {
        POWER_AC ,
        POWER_USB

    }

}
