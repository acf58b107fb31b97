package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.datetime.DateTimePolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

/**
 * Stand-in for the Knox SDK's device manager (no Samsung device here): hands out one in-memory
 * policy object of each kind, which keeps the values the app sets.
 */
public class EnterpriseDeviceManager {
    private static EnterpriseDeviceManager instance;

    private final DateTimePolicy dateTimePolicy = new DateTimePolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final KioskMode kioskMode = new KioskMode();
    private final ApnSettingsPolicy apnSettingsPolicy = new ApnSettingsPolicy();

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager();
        }
        return instance;
    }

    /** The Knox API level this stand-in answers for. */
    public static int getAPILevel() {
        return 35;
    }

    public DateTimePolicy getDateTimePolicy() {
        return dateTimePolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public KioskMode getKioskMode() {
        return kioskMode;
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return apnSettingsPolicy;
    }
}
