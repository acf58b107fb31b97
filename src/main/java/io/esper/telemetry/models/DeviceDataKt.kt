/*
 * Declares the built-in device data types as top-level constants, each with a name, a numeric id
 * and a topic of either "dpc" or "system". The ids run from 101 to 124 with no gaps, and
 * DeviceDataType gathers all 24 into its default list.
 */
package io.esper.telemetry.models

/**
 * DeviceDataType equality compares only name and id, so a custom type that reuses one of these
 * name/id pairs is equal to the built-in one.
 */
val LOCATION = DeviceDataType("location", 101, "dpc")
val MEMORY = DeviceDataType("memory", 102, "system")
val BLUETOOTH = DeviceDataType("bluetooth", 103, "system")
val POWER = DeviceDataType("power", 104, "system")
val NETWORK = DeviceDataType("network", 105, "system")
val APP_DATA_USAGE = DeviceDataType("app_data_usage", 106, "dpc")
val CPU_STATS = DeviceDataType("cpu_stats", 107, "system")
val USB_DEVICES = DeviceDataType("usb_devices", 108, "system")
val SECURITY = DeviceDataType("security", 109, "dpc")
val DEVICE_SETTINGS = DeviceDataType("device_settings", 110, "dpc")
val SOCKET_INFO = DeviceDataType("socket_info", 111, "system")
val SHUT_DOWN_EVENTS = DeviceDataType("shutdown_events", 112, "dpc")
val GEO_FENCE = DeviceDataType("geofence", 113, "dpc")
val ACTIVITY_RECOGNITION = DeviceDataType("activity_recognition", 114, "dpc")
val APP_USAGE_STAT = DeviceDataType("app_usage_stats", 115, "dpc")
val TEMPERATURE = DeviceDataType("temperature", 116, "system")
val BATTERY = DeviceDataType("battery", 117, "system")
val DISPLAY = DeviceDataType("display", 118, "system")
val NETWORK_SIGNAL_STRENGTH_AND_LINK_INFO =
    DeviceDataType("network_signal_strength_and_link_info", 119, "system")
val ADB = DeviceDataType("adb", 120, "dpc")
val MOBILE_DATA = DeviceDataType("mobile_data", 121, "system")
/**
 * Equality uses this "kiosk_name" string, not the constant's name KIOSK_DATA.
 */
val KIOSK_DATA = DeviceDataType("kiosk_name", 122, "dpc")
val INPUT_DEVICES_DATA = DeviceDataType("input_devices_name", 123, "system")
val ACCESSIBILITY = DeviceDataType("accessibility", 124, "dpc")
