/*
 * Holds an MQTT username and password and passes them through a Parcel, writing and reading the
 * two strings in the same order.
 */
package io.esper.telemetry.models

import android.os.Parcel
import android.os.Parcelable

data class MqttAuth(
    val username: String,
    val password: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MqttAuth> {
        override fun createFromParcel(parcel: Parcel): MqttAuth {
            // If either string is read back as null, the !! operator throws NullPointerException.
            return MqttAuth(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MqttAuth?> {
            return arrayOfNulls(size)
        }
    }
}
