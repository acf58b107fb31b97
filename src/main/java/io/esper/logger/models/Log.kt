/*
 * Holds one log entry and moves it between processes as a Parcelable, sending the level as its
 * name and the throwable as a Serializable.
 */
package io.esper.logger.models

import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.ParcelCompat

data class Log(val time: Long, val tag: String?, val log: String?, val logLevel: LogLevel,
               val throwable: Throwable? = null) : Parcelable {

    /**
     * A null level string falls back to VERBOSE, while a name that is not a LogLevel constant
     * makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString(), parcel.readString(),
            LogLevel.valueOf(parcel.readString() ?: LogLevel.VERBOSE.name),
            ParcelCompat.readSerializable(parcel, Log::class.java.classLoader, Throwable::class.java))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(time)
        dest.writeString(tag)
        dest.writeString(log)
        dest.writeString(logLevel.name)
        dest.writeSerializable(throwable)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality and the hash use only the toString text, so two entries that differ only in
     * throwable are equal.
     */
    override fun equals(other: Any?): Boolean = other is Log && other.toString() == this.toString()

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    override fun toString(): String {
        return "$logLevel | $time : $tag - $log"
    }

    companion object CREATOR : Parcelable.Creator<Log> {
        override fun createFromParcel(parcel: Parcel): Log {
            return Log(parcel)
        }

        override fun newArray(size: Int): Array<Log?> {
            return arrayOfNulls(size)
        }
    }
}
