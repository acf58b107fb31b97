/*
 * Carries a dialog's title, message, received time and optional button text and link as a
 * Parcelable. writeToParcel and createFromParcel handle the same five strings in the same order.
 */
package com.ralrilin.elrarex.models

import android.os.Parcel
import android.os.Parcelable

data class MessageDialog(
    val dialogTitle: String,
    val dialogMessage: String,
    val msgReceivedTime: String,
    val buttonText: String?,
    val buttonUrl: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MessageDialog> {
            override fun createFromParcel(parcel: Parcel): MessageDialog {
                // The first three reads use !!, so a null in any of those slots throws
                // NullPointerException, while both button fields may come back null.
                return MessageDialog(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<MessageDialog?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dialogTitle)
        parcel.writeString(dialogMessage)
        parcel.writeString(msgReceivedTime)
        parcel.writeString(buttonText)
        parcel.writeString(buttonUrl)
    }

}
