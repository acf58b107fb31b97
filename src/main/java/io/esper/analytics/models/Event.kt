/*
 * Carries one analytics event between Android components as a Parcelable and converts it to an
 * EventEntity for storage. writeToParcel and the Parcel constructor must keep the same field
 * order: timestamp, tag, feature, subFeature, eventType name, eventName, a map-present flag with
 * size and pairs, then logSeverity name.
 */
package io.esper.analytics.models

import android.os.Parcel
import android.os.Parcelable
import io.esper.analytics.db.EventEntity

class Event(
        val timestamp: Long,
        val tag: String,
        val feature: String?,
        val subFeature: String?,
        val eventType: EventType,
        val eventName: String? = null,
        val eventData: Map<String, String>? = null,
        val logSeverity: LogSeverity): Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null tag or enum name makes
     * the !! throw, and valueOf throws on an unknown name.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            EventType.valueOf(parcel.readString()!!),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // A nonzero flag means a map follows: the next int is its entry count, then that
                // many key/value pairs, so {a=b} is stored as 1, 1, "a", "b". A count of 0 gives
                // an empty map, which differs from null.
                var i = parcel.readInt()
                val mutableMap: MutableMap<String, String> = mutableMapOf<String, String>()
                while (i != 0) {
                    mutableMap[parcel.readString()!!] = parcel.readString()!!
                    i--
                }
                mutableMap
            } else null,
            LogSeverity.valueOf(parcel.readString()!!)
    )

    fun toEntity() =
        EventEntity(timestamp, tag, feature, subFeature, eventType, eventData = eventData, logSeverity = logSeverity)

    override fun toString(): String {
        return "Event(timestamp=$timestamp, tag=$tag, feature=$feature, subFeature=$subFeature, eventType=$eventType, eventData=$eventData, logSeverity=$logSeverity)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(timestamp)
        writeString(tag)
        writeString(feature)
        writeString(subFeature)
        writeString(eventType.name)
        writeString(eventName)
        if (eventData != null) {
            parcel.writeInt(1)
            parcel.writeInt(eventData.size)
            eventData.entries.forEach {
                writeString(it.key)
                writeString(it.value)
            }
        } else {
            parcel.writeInt(0)
        }
        writeString(logSeverity.name)
    }

    companion object CREATOR : Parcelable.Creator<Event> {
        override fun createFromParcel(parcel: Parcel): Event {
            return Event(parcel)
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }
}
