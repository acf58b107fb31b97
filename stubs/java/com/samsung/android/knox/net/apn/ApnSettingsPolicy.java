package com.samsung.android.knox.net.apn;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Knox APN policy: an in-memory APN list with ids from 1. */
public class ApnSettingsPolicy {
    private final List<ApnSettings> apns = new ArrayList<>();
    private long nextId = 1;
    private long preferredId = -1;

    public long createApnSettings(ApnSettings settings) {
        settings.id = nextId++;
        apns.add(settings);
        return settings.id;
    }

    public boolean updateApnSettings(ApnSettings settings) {
        for (int i = 0; i < apns.size(); i++) {
            if (apns.get(i).id == settings.id) {
                apns.set(i, settings);
                return true;
            }
        }
        return false;
    }

    public boolean deleteApn(int apnId) {
        return apns.removeIf(a -> a.id == apnId);
    }

    /** The preferred APN must be one of the list. */
    public boolean setPreferredApn(int apnId) {
        for (ApnSettings a : apns) {
            if (a.id == apnId) {
                preferredId = apnId;
                return true;
            }
        }
        return false;
    }

    public List<ApnSettings> getApnList() {
        return new ArrayList<>(apns);
    }
}
