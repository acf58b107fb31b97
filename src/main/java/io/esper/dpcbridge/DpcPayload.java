/*
 * Wraps a request id, a string payload and an enabled flag for passing through the bridge
 * interface. The Parcel constructor and writeToParcel share one field order, and CREATOR rebuilds
 * instances when the Stub unpacks a setPayload call.
 */
package io.esper.dpcbridge;

import android.os.Parcel;
import android.os.Parcelable;

public class DpcPayload implements Parcelable {
    long requestId;
    String payload;
    boolean enabled;

    /**
     * The only way to build an instance; it reads the long, the string and the flag in write
     * order, treating any non-zero byte as true.
     */
    public DpcPayload(Parcel in) {
        requestId = in.readLong();
        payload = in.readString();
        enabled = in.readByte() != 0;
    }

    public long getRequestId(){ return requestId; }
    public String getPayload(){ return payload; }
    public boolean getEnabled(){ return enabled; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(requestId);
        dest.writeString(payload);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DpcPayload> CREATOR
            = new Parcelable.Creator<DpcPayload>() {
        @Override
        public DpcPayload createFromParcel(Parcel in) {
            return new DpcPayload(in);
        }

        @Override
        public DpcPayload[] newArray(int size) {
            return new DpcPayload[size];
        }
    };


}
