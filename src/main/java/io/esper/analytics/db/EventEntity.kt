/*
 * Room entity for one Events row, whose column-name constants are shared with the DAO queries so
 * SQL text and columns agree. toEvent turns a stored row into an Event.
 */
package io.esper.analytics.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import io.esper.analytics.models.Event
import io.esper.analytics.models.EventType
import io.esper.analytics.models.LogSeverity

/**
 * id defaults to 0, which autoGenerate treats as unset so SQLite assigns the key on insert; the
 * column name "logSeverity" matches the column added by MIGRATION_3_4.
 */
@Entity(tableName = "Events")
data class EventEntity(
    @ColumnInfo(name = EventEntity.TIMESTAMP_COLUMN_NAME)
    val timestamp: Long,
    @ColumnInfo(name = EventEntity.TAG_COLUMN_NAME)
    val tag: String,
    @ColumnInfo(name = EventEntity.FEATURE_COLUMN_NAME)
    val feature: String?,
    @ColumnInfo(name = EventEntity.SUB_FEATURE_COLUMN_NAME)
    val subFeature: String?,
    @ColumnInfo(name = EventEntity.EVENT_TYPE_COLUMN_NAME)
    val eventType: EventType,
    @ColumnInfo(name = EventEntity.EVENT_DATA_COLUMN_NAME)
    val eventData: Map<String, String>?,
    @ColumnInfo(name = EventEntity.EVENT_NAME_COLUMN_NAME)
    val eventName: String = "",
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = EventEntity.ID_COLUMN_NAME)
    var id: Int = 0,

    @ColumnInfo(name = "logSeverity")
    val logSeverity: LogSeverity = LogSeverity.LOW
) {

    /**
     * Passes null as the sixth Event argument and leaves out eventName and id, so those values do
     * not carry over.
     */
    fun toEvent(): Event {
        return Event(
            timestamp,
            tag,
            feature,
            subFeature,
            eventType,
            null,
            eventData,
            logSeverity
        )
    }

    companion object {
        const val ID_COLUMN_NAME = "id"
        const val TIMESTAMP_COLUMN_NAME = "timestamp"
        const val TAG_COLUMN_NAME = "tag"
        const val EVENT_NAME_COLUMN_NAME = "eventName"
        const val FEATURE_COLUMN_NAME = "feature"
        const val SUB_FEATURE_COLUMN_NAME = "subFeature"
        const val EVENT_TYPE_COLUMN_NAME = "eventType"
        const val EVENT_DATA_COLUMN_NAME = "eventData"
    }
}
