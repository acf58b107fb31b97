/*
 * Represents one performance-monitoring session: an id, a start Timer taken from a Clock, and a
 * flag c marking whether the session collects gauges and system events. c() creates a sampled
 * session. a() converts a session to a PerfSession proto, adding the verbosity only when c is set.
 * The static b converts a whole list for reporting. The class is Parcelable, writing and restoring
 * all three fields in a fixed order.
 */
package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.util.Timer;
import com.google.firebase.perf.v1.PerfSession;
import com.google.firebase.perf.v1.SessionVerbosity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class a implements Parcelable {

    /**
     * Session id, copied into every proto built by a().
     */
    private final String a;
    /**
     * Whether gauges and system events are collected; f() and g() both return it, and i sets it.
     */
    private boolean c = false;
    /**
     * Start time taken from the Clock at construction; e() measures the session's age from it.
     */
    private final Timer b;

    public static final Parcelable.Creator<a> CREATOR = new Parcelable.Creator<a>() {
        public a createFromParcel(Parcel parcel) {
            return new a(parcel);
        }

        public a[] newArray(int size) {
            return new a[size];
        }
    };

    public a(String sessionId, Clock timeSource) {
        this.a = sessionId;
        this.b = timeSource.getTime();
    }

    /**
     * Returns null for an empty list. Otherwise it returns an array of the same length in list
     * order, except that the first session after index 0 with gauges enabled trades places with
     * element 0. Example: flags [false, false, true] give protos [s2, s1, s0]. With no flagged
     * session the order is unchanged.
     */
    public static PerfSession[] b(List<a> list) {
        if (list.isEmpty()) {
            return null;
        }
        PerfSession[] protos = new PerfSession[list.size()];
        PerfSession proto = list.get(0).a();
        boolean swapped = false;
        for (int i = 1; i < list.size(); i++) {
            PerfSession otherProto = list.get(i).a();
            // the first session that collects gauges is moved to the front
            if (!swapped && list.get(i).g()) {
                protos[0] = otherProto;
                protos[i] = proto;
                swapped = true;
            } else {
                protos[i] = otherProto;
            }
        }
        // Without a swap, slot 0 was never written in the loop, so the first session goes there.
        if (!swapped) {
            protos[0] = proto;
        }
        return protos;
    }

    public static a c() {
        // The id is a random UUID with its hyphens removed, and the gauge flag comes from a fresh
        // sampling draw.
        a session = new a(UUID.randomUUID().toString().replaceAll("\\-", ""), new Clock());
        session.i(j());
        return session;
    }

    public static boolean j() {
        ConfigResolver config = ConfigResolver.getInstance();
        // Sampling only applies when monitoring is enabled. Math.random() falls in [0, 1), so a
        // rate of 0.25 selects about a quarter of sessions, 0 selects none, and 1 or more selects
        // all.
        return config.isPerformanceMonitoringEnabled() && Math.random() < config.getSessionsSamplingRate();
    }

    public PerfSession a() {
        PerfSession.Builder builder = PerfSession.newBuilder();
        builder.setSessionId(this.a);
        if (this.c) {
            builder.addSessionVerbosity(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
        }
        return builder.build();
    }

    public Timer d() {
        return this.b;
    }

    public boolean e() {
        // Converting microseconds to minutes truncates, and the comparison is strict. With a limit
        // of 240, a session of 240 minutes 59 seconds converts to 240 and is not yet over.
        return TimeUnit.MICROSECONDS.toMinutes(this.b.getDurationMicros()) > ConfigResolver.getInstance().getSessionsMaxDurationMinutes();
    }

    public boolean f() {
        return this.c;
    }

    public boolean g() {
        return f();
    }

    public String h() {
        return this.a;
    }

    public void i(boolean enabled) {
        this.c = enabled;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the private Parcel constructor: the id string, the flag byte,
     * then the Timer.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.a);
        parcel.writeByte(this.c ? (byte) 1 : 0);
        parcel.writeParcelable(this.b, 0);
    }

    private a(Parcel parcel) {
        this.a = parcel.readString();
        this.c = parcel.readByte() != 0;
        this.b = (Timer) parcel.readParcelable(Timer.class.getClassLoader());
    }
}
