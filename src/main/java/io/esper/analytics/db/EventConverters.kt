/*
 * Room type converters that store enums by their name and string maps as Gson JSON.
 */
package io.esper.analytics.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.esper.analytics.models.EventType
import io.esper.analytics.models.LogSeverity

class EventConverters {

    @TypeConverter
    fun eventTypeToString(type: EventType): String {
        return type.name
    }

    @TypeConverter
    fun logSeverityToString(logSeverity: LogSeverity): String {
        return logSeverity.name
    }

    @TypeConverter
    fun stringToEventType(name: String): EventType {
        // valueOf throws IllegalArgumentException for a stored name that matches no EventType
        // constant.
        return EventType.valueOf(name)
    }

    @TypeConverter
    fun stringToLogSeverity(name: String): LogSeverity {
        return LogSeverity.valueOf(name)
    }


    @TypeConverter
    fun mapToJson(map: Map<String, String>): String {
        return Gson().toJson(map)
    }

    @TypeConverter
    fun jsonToMap(map: String): Map<String, String> {
        // The anonymous TypeToken keeps the Map<String, String> type at runtime so Gson builds a
        // map with string values.
        return Gson().fromJson(map, object : TypeToken<Map<String, String>>() {}.type)
    }
}
