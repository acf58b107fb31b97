/*
 * Defines one row of DEVICE_DATA and lets it be passed between components as a Parcelable. Column
 * names come from the companion constants. Room generates id when it is left at 0, and synced
 * starts false. The DeviceData column is stored through the database's type converter.
 * writeToParcel and DeviceDataCreator.createFromParcel must handle the fields in the same order,
 * or every field after the first mismatch is read from the wrong position.
 */
package io.esper.telemetry.db

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import io.esper.telemetry.models.DeviceData

@Entity(tableName = "DEVICE_DATA")
data class DeviceDataEntity(

        @ColumnInfo(name = CREATED_TIME_FIELD_NAME)
        val createdTime: Long = 0L,

        @ColumnInfo(name = TYPE_FIELD_NAME)
        val type: Int = 0,

        @ColumnInfo(name = DATA_FIELD_NAME)
        val data: DeviceData,

        @ColumnInfo(name = STRING_META_FIELD_NAME)
        val stringMeta: String?,

        @ColumnInfo(name = TOPIC_FIELD_NAME)
        val topic: String,

        @ColumnInfo(name = ID_FIELD_NAME)
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0,

        @ColumnInfo(name = SYNCED_FIELD_NAME)
        var synced: Boolean = false

) : Parcelable {

    /**
     * Writes fields in the exact order createFromParcel reads them. The nested DeviceData writes
     * itself inline, so its own reader must consume exactly what it wrote. synced is encoded as 1
     * or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        with(parcel) {
            writeLong(createdTime)
            writeInt(type)
            data.writeToParcel(parcel, 0)
            writeString(stringMeta)
            writeString(topic)
            writeInt(id)
            writeInt(if (synced) 1 else 0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val ID_FIELD_NAME = "id"
        const val CREATED_TIME_FIELD_NAME = "createdTime"
        const val TYPE_FIELD_NAME = "type"
        const val DATA_FIELD_NAME = "data"
        const val STRING_META_FIELD_NAME = "stringMeta"
        const val SYNCED_FIELD_NAME = "synced"
        const val TOPIC_FIELD_NAME = "topic"

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceDataEntity> = DeviceDataCreator()

    }

    class DeviceDataCreator : Parcelable.Creator<DeviceDataEntity> {

        override fun createFromParcel(parcel: Parcel): DeviceDataEntity {

            // Positional arguments follow the constructor order, which matches the write order.
            // readString returns a nullable value, so the non-null topic is asserted, and any
            // non-zero int becomes synced = true.
            return DeviceDataEntity(

                    parcel.readLong(),

                    parcel.readInt(),

                    DeviceData.CREATOR.createFromParcel(parcel),

                    parcel.readString(),

                    parcel.readString()!!,

                    parcel.readInt(),

                    parcel.readInt() != 0

            )

        }

        override fun newArray(size: Int): Array<DeviceDataEntity?> {

            return arrayOfNulls(size)

        }

    }

}
