/*
 * Lets Room store a DeviceData column as JSON text. toJson serializes it with Gson on write, and
 * fromJson parses the text back on read.
 */
package io.esper.telemetry.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.esper.telemetry.models.DeviceData

class DeviceDataConverter {

    @TypeConverter
    fun toJson(deviceData: DeviceData): String? {

        return Gson().toJson(deviceData)

    }

    @TypeConverter
    fun fromJson(deviceData: String): DeviceData? {

        return Gson().fromJson(deviceData, DeviceDataTypeToken().type)

    }

    /**
     * Carries the full DeviceData type to Gson's fromJson.
     */
    private class DeviceDataTypeToken : TypeToken<DeviceData>()

}
