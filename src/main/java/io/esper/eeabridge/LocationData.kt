/*
 * Carries one location fix (coordinates, accuracy and provider) across process boundaries as a
 * Parcelable. The Parcel constructor and writeToParcel form a matched pair: they write and read
 * the fields in the same order, and the provider travels as its enum name and is parsed back
 * leniently. LocationDataCreator serves both as the CREATOR and as a factory that turns an Android
 * Location into this type.
 */
package io.esper.eeabridge

import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

class LocationData : Parcelable {

    enum class LocationProvider {

        GPS,
        NETWORK,
        UNKNOWN;

        companion object {

            /**
             * Maps raw Android provider strings, sending "gps" to GPS and "network" to NETWORK;
             * anything else, such as "fused" or null, becomes UNKNOWN.
             */
            fun parseProvider(raw: String?): LocationProvider {
                when (raw) {
                    LocationManager.GPS_PROVIDER -> return GPS
                    "network" -> return NETWORK
                    else -> return UNKNOWN
                }
            }

            /**
             * Parses enum names, not provider strings, and valueOf is case-sensitive: "GPS" gives
             * GPS, but "gps", an unknown name or null gives UNKNOWN instead of throwing.
             */
            fun parseProviderName(raw: String?): LocationProvider {
                if (raw == null) {
                    return UNKNOWN
                } else {
                    try {
                        return LocationProvider.valueOf(raw)
                    } catch (ex: IllegalArgumentException) {
                        return UNKNOWN
                    }
                }
            }
        }
    }

    val latitude: Double

    val longitude: Double

    val accuracy: Float

    val provider: LocationProvider

    constructor(
            latitude: Double,
            longitude: Double,
            accuracy: Float,
            provider: LocationProvider) {
        this.latitude = latitude
        this.longitude = longitude
        this.accuracy = accuracy
        this.provider = provider
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every field
     * that follows.
     */
    constructor(parcel: Parcel) {
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        accuracy = parcel.readFloat()
        provider = LocationProvider.parseProviderName(parcel.readString())
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeFloat(accuracy)
        dest.writeString(provider.name)
    }

    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }

        if (obj !is LocationData) {
            return false
        }
        // Double.compare and Float.compare treat NaN as equal to itself and 0.0 as unequal to
        // -0.0, which matches the bit patterns hashCode uses, so equal objects hash alike.
        return java.lang.Double.compare(this.latitude, obj.latitude) == 0 && java.lang.Double.compare(this.longitude, obj.longitude) == 0 && java.lang.Float.compare(this.accuracy, obj.accuracy) == 0 && this.provider === obj.provider
    }

    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        temp = java.lang.Double.doubleToLongBits(latitude)
        // Folds the 64-bit pattern into 32 bits by XOR of its high and low halves, the same way
        // Double.hashCode does.
        result = (temp xor temp.ushr(32)).toInt()
        temp = java.lang.Double.doubleToLongBits(longitude)
        result = 31 * result + (temp xor temp.ushr(32)).toInt()
        result = 31 * result + java.lang.Float.floatToIntBits(accuracy)
        result = 31 * result + provider.hashCode()
        return result
    }

    class LocationDataCreator : Parcelable.Creator<LocationData> {

        override fun createFromParcel(source: Parcel): LocationData {
            return LocationData(source)
        }

        override fun newArray(size: Int): Array<LocationData?> {
            return arrayOfNulls(size)
        }

        fun fromLocation(location: Location): LocationData {
            return LocationData(
                    location.latitude,
                    location.longitude,
                    location.accuracy,
                    LocationProvider.parseProvider(location.provider))
        }
    }

    companion object {

        @JvmField
        val CREATOR = LocationDataCreator()
    }
}
