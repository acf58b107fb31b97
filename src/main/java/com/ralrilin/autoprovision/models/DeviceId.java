/*
 * Carries a device's two cellular identifiers and serial number between Android components as a
 * Parcelable, with CREATOR letting the framework rebuild instances from a Parcel.
 */
package com.ralrilin.autoprovision.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceId implements Parcelable {

    /**
     * Must read the three strings in exactly the order writeToParcel writes them, or values land
     * in the wrong fields.
     */
    protected DeviceId(Parcel in) {
        cellularId1 = in.readString();
        cellularId2 = in.readString();
        serialNumber = in.readString();
    }

    public static final Creator<DeviceId> CREATOR = new Creator<DeviceId>() {
        @Override
        public DeviceId createFromParcel(Parcel in) {
            return new DeviceId(in);
        }

        @Override
        public DeviceId[] newArray(int size) {
            return new DeviceId[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cellularId1);
        dest.writeString(cellularId2);
        dest.writeString(serialNumber);
    }

    public DeviceId() {
    }

    public String cellularId1;
    public String cellularId2;
    public String serialNumber;
}
