/*
 * Describes one kind of device data by its name, numeric id and topic, and a topic left unset
 * defaults to "custom". The companion merges types supplied by the caller with the built-in list,
 * and getAllDeviceDataType turns that merged list into ids. Equality and hashing use only name and
 * id, so two instances that differ only in topic are equal.
 */
package io.esper.telemetry.models

class DeviceDataType(val name: String, val id: Int, val topic: String = "custom") {
    companion object {
        private val deviceDataTypes by lazy {
            listOf(
                LOCATION,
                MEMORY,
                BLUETOOTH,
                POWER,
                NETWORK,
                APP_DATA_USAGE,
                CPU_STATS,
                USB_DEVICES,
                SECURITY,
                DEVICE_SETTINGS,
                SOCKET_INFO,
                SHUT_DOWN_EVENTS,
                GEO_FENCE,
                ACTIVITY_RECOGNITION,
                APP_USAGE_STAT,
                TEMPERATURE,
                BATTERY,
                DISPLAY,
                NETWORK_SIGNAL_STRENGTH_AND_LINK_INFO,
                ADB,
                MOBILE_DATA,
                KIOSK_DATA,
                INPUT_DEVICES_DATA,
                ACCESSIBILITY
            )
        }

        fun values(
            customDeviceDataTypes: DefineCustomDeviceDataTypes? = null,
            deviceDataTypes: List<DeviceDataType>? = null
        ): List<DeviceDataType> {
            // When nothing extra is supplied, the shared built-in list itself is returned, not a
            // new list.
            if (customDeviceDataTypes == null && deviceDataTypes.isNullOrEmpty()) {
                return this.deviceDataTypes
            }
            // The result holds the interface's custom types first, then the passed list, then the
            // built-ins, with duplicates kept. For example, one custom type plus one passed type
            // gives 26 entries.
            val customDataTypes =
                customDeviceDataTypes?.allCustomDeviceDataTypes?.toMutableList() ?: mutableListOf()
            if (!deviceDataTypes.isNullOrEmpty()) {
                customDataTypes.addAll(deviceDataTypes)
            }
            customDataTypes.addAll(this.deviceDataTypes)
            return customDataTypes
        }

        /**
         * Returns a new mutable list of ids in the same order as values, so an id appears once for
         * each duplicate in the merged inputs.
         */
        fun getAllDeviceDataType(
            customDeviceDataTypes: DefineCustomDeviceDataTypes? = null,
            deviceDataTypes: List<DeviceDataType>? = null
        ) = values(customDeviceDataTypes, deviceDataTypes).map { it.id }.toMutableList()

    }

    /**
     * Any value that is not a DeviceDataType falls back to the identity comparison inherited from
     * Any.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is DeviceDataType -> {
                name == other.name && id == other.id
            }
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Combines the same two fields that equals compares, so equal objects always get equal
        // hashes.
        result = 31 * result + id
        return result
    }
}
