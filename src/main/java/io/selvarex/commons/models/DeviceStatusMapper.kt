/*
 * Turns maps of status values into DeviceStatusEntity rows that all share one type code.
 */
package io.selvarex.commons.models

import com.ralrilin.selvarex_monitoring.device.valueToString
import com.ralrilin.selvarex_monitoring.device.valueTypeOf

object DeviceStatusMapper {
    private val validTypes = listOf(1, 2, 3, 4, 5)

    fun toEntities(type: Int, value: Map<String, Any?>): List<DeviceStatusEntity> {
        return value.entries.map { toEntity(type, it.toPair()) }
    }

    /**
     * The type comes from valueTypeOf and the string from valueToString. The time defaults to now
     * and id to 0, so type 2 with ("battery", 80) gives key "battery".
     */
    fun toEntity(type: Int, value: Pair<String, Any?>): DeviceStatusEntity {
        val valueType = valueTypeOf(value.second)
        return DeviceStatusEntity(
            key = value.first,
            value = valueToString(value.second, valueType),
            valueType = valueType,
            type = type
        )
    }
}
