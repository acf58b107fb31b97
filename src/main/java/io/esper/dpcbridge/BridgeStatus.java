/*
 * Carries seven status values, three ints and four flags, across a Binder call as a Parcelable.
 * writeToParcel and the Parcel constructor must use the same field order. CREATOR is how the
 * bridge Stub rebuilds an instance on the receiving side. With no setters, an instance built by
 * the no-arg constructor keeps all zeros and false.
 */
package io.esper.dpcbridge;

import android.os.Parcel;
import android.os.Parcelable;

public class BridgeStatus implements Parcelable {
    private int priority;
    private int retryCount;
    private int timeout;
    private boolean active;
    private boolean locked;
    private boolean visible;
    private boolean secure;

    public BridgeStatus() {
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean getActive(){ return active; }
    public boolean getSecure(){ return secure; }
    public boolean getLocked(){ return locked; }
    public boolean getVisible(){ return visible; }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priority);
        dest.writeInt(retryCount);
        dest.writeInt(timeout);
        // Flags go out as one byte each, 1 for true and 0 for false, in the order visible, locked,
        // active, secure, which differs from the field declaration order.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (secure ? 1 : 0));
    }

    public static final Parcelable.Creator<BridgeStatus> CREATOR
            = new Parcelable.Creator<BridgeStatus>() {
        @Override
        public BridgeStatus createFromParcel(Parcel in) {
            return new BridgeStatus(in);
        }

        @Override
        public BridgeStatus[] newArray(int size) {
            return new BridgeStatus[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, and any non-zero byte counts as true.
     * Reordering either side would shift every later value.
     */
    public BridgeStatus(Parcel in) {
        priority = in.readInt();
        retryCount = in.readInt();
        timeout = in.readInt();
        visible = in.readByte() != 0;
        locked = in.readByte() != 0;
        active = in.readByte() != 0;
        secure = in.readByte() != 0;
    }
}
