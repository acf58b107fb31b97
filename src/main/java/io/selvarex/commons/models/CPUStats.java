/*
 * Holds arrays of CPU temperatures and usage figures. Gson serializes the exposed fields to JSON,
 * and the class is passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same order, temperatures first and then usages. A null array is written
 * to the parcel as null and read back as null.
 */
package io.selvarex.commons.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CPUStats implements Parcelable {

    @SerializedName("cpuTemperatures")
    @Expose
    public float[] cpuTemperatures;

    @SerializedName("cpuUsages")
    @Expose
    public double[] cpuUsages;


    public CPUStats() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(this.cpuTemperatures);
        dest.writeDoubleArray(this.cpuUsages);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; changing the order on only one side
     * makes the values mismatch.
     */
    protected CPUStats(Parcel in) {
        this.cpuTemperatures = in.createFloatArray();
        this.cpuUsages = in.createDoubleArray();
    }

    /**
     * The Parcelable framework uses this static CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<CPUStats> CREATOR = new Creator<CPUStats>() {
        @Override
        public CPUStats createFromParcel(Parcel source) {
            return new CPUStats(source);
        }

        @Override
        public CPUStats[] newArray(int size) {
            return new CPUStats[size];
        }
    };
}
