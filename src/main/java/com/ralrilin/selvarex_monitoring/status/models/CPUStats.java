/*
 * Holds per-CPU temperature and usage arrays that Gson can serialize and Android can pass through
 * a Parcel.
 */
package com.ralrilin.selvarex_monitoring.status.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CPUStats implements Parcelable {

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<CPUStats> CREATOR = new Creator<CPUStats>() {
        @Override
        public CPUStats createFromParcel(Parcel in) {
            return new CPUStats(in);
        }

        @Override
        public CPUStats[] newArray(int size) {
            return new CPUStats[size];
        }
    };
    @SerializedName("cpuTemperatures")
    @Expose
    public float[] cpuTemperatures;
    @SerializedName("cpuUsages")
    @Expose
    public double[] cpuUsages;

    public CPUStats() {

    }

    /**
     * Reads the floats, then the doubles, in the same order writeToParcel writes them; swapping
     * either side would misread the parcel.
     */
    protected CPUStats(Parcel in) {
        cpuTemperatures = in.createFloatArray();
        cpuUsages = in.createDoubleArray();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloatArray(this.cpuTemperatures);
        parcel.writeDoubleArray(this.cpuUsages);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
