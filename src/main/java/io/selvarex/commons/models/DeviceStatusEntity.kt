/*
 * Holds one device status reading whose value is kept as a string next to its msgpack ValueType.
 * Column-name constants describe how it is stored, and Parcelable support writes and reads the six
 * fields in one fixed order.
 */
package io.selvarex.commons.models

import android.os.Parcel
import android.os.Parcelable
import org.msgpack.value.ValueType

/**
 * @property key String
 * @property value String
 * @property valueType ValueType
 * @property type Int
 * @property modifiedTime Long
 * @property id Int
 * @constructor
 */
data class DeviceStatusEntity(
    val key: String,
    val value: String,
    val valueType: ValueType,
    val type: Int,
    val modifiedTime: Long = System.currentTimeMillis(),
    var id: Int = 0,
) : Parcelable {
    companion object {
        /**
         * These column names match the property names one to one.
         */
        const val ID_COLUMN_NAME = "id"
        const val KEY_COLUMN_NAME = "key"
        const val VALUE_COLUMN_NAME = "value"
        const val VALUE_TYPE_COLUMN_NAME = "valueType"
        const val TYPE_COLUMN_NAME = "type"
        const val MODIFIED_TIME_COLUMN_NAME = "modifiedTime"

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceStatusEntity> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<DeviceStatusEntity> {
        override fun newArray(size: Int): Array<DeviceStatusEntity?> = arrayOfNulls(size)
        /**
         * Reads must follow writeToParcel's order: key, value, valueType name, type, modifiedTime,
         * id. A null string or an unknown enum name throws.
         */
        override fun createFromParcel(source: Parcel): DeviceStatusEntity = source.run {
            DeviceStatusEntity(
                readString()!!,
                readString()!!,
                enumValueOf(readString()!!),
                readInt(),
                readLong(),
                readInt(),
            )
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(key)
            writeString(value)
            // The enum is written by name, which enumValueOf turns back into the constant.
            writeString(valueType.name)
            writeInt(type)
            writeLong(modifiedTime)
            writeInt(id)
        }
    }
}
