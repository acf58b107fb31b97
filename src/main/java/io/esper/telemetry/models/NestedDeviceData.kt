/*
 * Holds one metric value with optional labels and an optional unit, and writes them to a Parcel in
 * the order labels, value, unit. The value is written with Parcel.writeValue, so it must be a type
 * that method supports.
 */
package io.esper.telemetry.models

import android.os.Parcel
import android.os.Parcelable

data class NestedDeviceData(
    val labels: List<String>?,
    val value: Any,
    val unit: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(labels)
        parcel.writeValue(value)
        parcel.writeString(unit)
    }

    companion object CREATOR : Parcelable.Creator<NestedDeviceData> {
        override fun createFromParcel(parcel: Parcel): NestedDeviceData {
            return NestedDeviceData(
                parcel.createStringArrayList(),
                parcel.readValue(Any::class.java.classLoader)!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<NestedDeviceData?> {
            return arrayOfNulls(size)
        }
    }
}
