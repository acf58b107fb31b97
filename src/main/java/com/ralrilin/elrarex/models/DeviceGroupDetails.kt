/*
 * Models a device group whose fields Gson maps from JSON keys, with an optional parent group, and
 * lets it travel between Android components as a Parcelable. Writing and reading are recursive:
 * each level stores id, name and then a 1 or 0 flag, and a 0 flag ends the parent chain.
 */
package com.ralrilin.elrarex.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class DeviceGroupDetails(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("parent")
    val parent: DeviceGroupDetails?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceGroupDetails> = object : Parcelable.Creator<DeviceGroupDetails> {
            override fun createFromParcel(parcel: Parcel): DeviceGroupDetails {
                // The reads follow writeToParcel's order exactly; a two-level chain holds id,
                // name, 1, parent id, parent name, 0.
                return DeviceGroupDetails(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<DeviceGroupDetails?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The flag tells createFromParcel whether a nested group follows, so both methods must
        // change together.
        if (parent != null) {
            parcel.writeInt(1)
            parent.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
