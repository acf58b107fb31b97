/*
 * Carries one telemetry record and writes it to an Android Parcel field by field. The CREATOR
 * reads the fields back in exactly the same order. Metrics are sent as a count followed by key and
 * nested-value pairs, and each nested value uses NestedDeviceData's own writer and CREATOR.
 */
package io.esper.telemetry.models

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

data class DeviceData(
    val created_time: Long,
    val labels: List<String>?,
    val type: Int,
    val metrics: Map<String, NestedDeviceData>,
    val name: String,
    val category: String,
    val source: String,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(created_time)
        parcel.writeStringList(labels)
        parcel.writeInt(type)
        // The size goes first so createFromParcel knows how many key/value pairs follow, and any
        // change to this order must be made on both sides.
        parcel.writeInt(metrics.size)
        metrics.forEach { (key, value) ->
            parcel.writeString(key)
            value.writeToParcel(parcel, 0)
        }
        parcel.writeString(name)
        parcel.writeString(category)
        parcel.writeString(source)
    }

    companion object CREATOR : Parcelable.Creator<DeviceData> {
        override fun createFromParcel(parcel: Parcel): DeviceData {
            val created_time = parcel.readLong()
            // A null labels list written by writeStringList comes back as null here.
            val labels = parcel.createStringArrayList()
            val type = parcel.readInt()
            val metricsSize = parcel.readInt()
            // LinkedHashMap keeps the pairs in the order they were written, so iteration order
            // over metrics survives the round trip.
            val metrics = LinkedHashMap<String, NestedDeviceData>(metricsSize)
            (0 until metricsSize).forEach { _ ->
                val key = parcel.readString()
                val value = NestedDeviceData.createFromParcel(parcel)
                // A null key, name, category or source read back throws NullPointerException
                // through the !! operator.
                metrics[key!!] = value
            }
            val name = parcel.readString()
            val category = parcel.readString()
            val source = parcel.readString()
            return DeviceData(
                created_time,
                labels,
                type,
                metrics,
                name!!,
                category!!,
                source!!,
            )
        }

        override fun newArray(size: Int): Array<DeviceData?> {
            return arrayOfNulls(size)
        }
    }

}
