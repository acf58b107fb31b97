/*
 * Holds a single value, which may be null, with an optional unit, and writes both to a Parcel in
 * that order.
 */
package io.esper.telemetry.models

import android.os.Parcel
import android.os.Parcelable

data class RawDeviceData(
    val value: Any?,
    val unit: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun toString(): String {
        // Joins value and unit with no space, so 5 and "%" print as "5%". A null unit adds
        // nothing, and a null value prints as "null".
        return "${value}${unit ?: ""}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(value)
        parcel.writeString(unit)
    }

    companion object CREATOR : Parcelable.Creator<RawDeviceData> {
        override fun createFromParcel(parcel: Parcel): RawDeviceData {
            return RawDeviceData(
                parcel.readValue(Any::class.java.classLoader),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RawDeviceData?> {
            return arrayOfNulls(size)
        }
    }
}
