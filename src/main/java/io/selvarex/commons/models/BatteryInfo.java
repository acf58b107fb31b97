/*
 * Snapshots battery state and copies it into a BatteryStatus model. The constructor registers a
 * null receiver for the battery-changed and battery-low actions, which returns the most recent
 * matching sticky broadcast without subscribing. Reads of intent extras all use that one snapshot,
 * so they do not change after construction. populateBatteryStatus combines BatteryManager
 * properties, read at call time on API 21 and up, with extras from the snapshot, and maps platform
 * constants to CommonConstants enum names. When there is no snapshot, the helpers return defaults
 * and populateBatteryStatus writes nothing.
 */
package io.selvarex.commons.models;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import io.selvarex.commons.CommonConstants;
import io.selvarex.commons.CommonsUtils;
import io.selvarex.commons.PrefsHelper;

import app.analytics.core.FailureEvents;
import app.sync.LoggerKt;
import app.logging2.Logger;

public class BatteryInfo {

    private static final String TAG = "BatteryInfo";
    /**
     * Sticky snapshot, or null when no matching broadcast exists; every reader checks it before
     * reading extras.
     */
    private final Intent batteryIntent;
    private final Context context;

    public BatteryInfo(Context context) {

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);

        this.context = context;
        // A null receiver only fetches the sticky intent, so there is nothing to unregister later.
        batteryIntent = context.registerReceiver(null, batteryFilter);
    }

    /*
     * Return battery health.
     */
    private String getBatteryHealth() {
        Logger.debug(TAG, "getBatteryHealth()");
        String batteryHealth = "UNKNOWN";
        // Values without a case below, including 0 from a missing snapshot or extra, leave the
        // result as UNKNOWN.
        int healthValue = 0;

        if (batteryIntent != null) {
            healthValue = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        }

        switch (healthValue) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                batteryHealth = "COLD";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batteryHealth = "DEAD";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                batteryHealth = "GOOD";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batteryHealth = "OVERHEAD";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batteryHealth = "OVER VOLTAGE";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                batteryHealth = "UNSPECIFIED FAILURE";
                break;
        }

        Logger.debug(TAG, "getBatteryHealth() " + batteryHealth);
        return batteryHealth;
    }


    /**
     * On API 21 and up this reads the capacity property at call time; otherwise it divides level
     * by scale from the snapshot, so level 45 with scale 100 gives 45.
     */
    public int getBatteryPercentage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        } else {
            int iLevel = -1;
            int iScale = -1;

            if (batteryIntent != null) {
                iLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }

            if (batteryIntent != null) {
                iScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            }

            // Converting to double avoids integer division, which would truncate 45/100 to 0
            // before the multiplication by 100.
            double batteryLevel = iLevel;
            double batteryScale = iScale;

            return (int) (batteryLevel / batteryScale * 100.0);
        }
    }


    /**
     * Return true if device is connected to AC.
     */
    public boolean isAcCharging() {
        boolean isAcCharging = false;

        if (batteryIntent != null) {
            // Only AC counts; USB or wireless power, or a missing extra (-1), give false.
            isAcCharging = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC;
        }

        Logger.debug(TAG, "isAcCharging() " + isAcCharging);
        return isAcCharging;
    }

    /**
     * Return true if device is charging or full
     */
    public boolean isBatteryCharging() {
        boolean isBatteryCharging = false;

        if (batteryIntent != null) {
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // FULL counts as charging, so a full battery that is still plugged in reports true.
            isBatteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }

        Logger.debug(TAG, "isBatteryCharging() " + isBatteryCharging);
        return isBatteryCharging;
    }

    /**
     * Populate battery status data
     */
    public void populateBatteryStatus(BatteryStatus batteryStatus) {
        Logger.debug(TAG, "populateBatteryStatus()");


        // Without a snapshot nothing is written to the model, not even the BatteryManager
        // properties.
        if (batteryIntent == null) {
            Logger.debug(TAG, "battery intent is not found.");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // A null service is logged as missing data and the property fields keep their previous
            // values; the rest of the method still runs.
            if (bm == null) {
                LoggerKt.logFailure("populateBatteryStatus: failed to access BatteryManager", FailureEvents.necessaryDataMissingFailure(TAG, "Device Status", "Battery"));
            } else {
                // If one property read throws, the rest of the block is skipped and later fields
                // keep their previous values; batteryEnergyCount is set to -1 only when all four
                // reads succeed.
                try {
                    batteryStatus.batteryCurrentAvg = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    batteryStatus.batteryCapacityTotal = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    batteryStatus.batteryCapacityCount = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    batteryStatus.batteryCurrent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    batteryStatus.batteryEnergyCount = -1;
                } catch (Exception e) {
                    LoggerKt.logFailureThrowable("Battery properties could not be read - " + e.getMessage(), e, FailureEvents.handledRuntimeExceptionFailure(TAG, "Device Status", "Battery"));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The remaining charge time comes back in milliseconds and is divided by 60000
                    // to give whole minutes, so 5,400,000 ms becomes 90. This step sits outside
                    // the try block.
                    batteryStatus.batteryChargeTimeRemaining = bm.computeChargeTimeRemaining() / (1000 * 60);
                }
            }
        }

        // Uses the stored context; on API 21 and up this reads the capacity property again rather
        // than using the snapshot.
        batteryStatus.batteryLevel = getBatteryPercentage(context);
        batteryStatus.createTime = CommonsUtils.getUtcTimestamp();

        // The temperature extra is in tenths of a degree Celsius, and integer division drops the
        // fraction, so 287 becomes 28.
        batteryStatus.batteryTemperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
        batteryStatus.batteryHealth = getBatteryHealth();
        // For example, 4012 becomes 4.012.
        batteryStatus.batteryVoltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) * 0.001; //mV -> V

        // This is the raw level on the snapshot's own scale, stored next to batteryScale; it is -1
        // when the extra is absent.
        batteryStatus.batteryLevelAbsolute = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        batteryStatus.batteryTechnology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // The battery is reported as present when the extra is missing.
        batteryStatus.batteryPresent = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        batteryStatus.batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // EXTRA_BATTERY_LOW is read only from API 28; earlier levels always report false.
            batteryStatus.batteryLowIndicator = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
        } else {
            batteryStatus.batteryLowIndicator = false;
        }

        int powerSource = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Any other plug value, including -1 for a missing extra, maps to unplugged.
        switch (powerSource) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                batteryStatus.powerSource = CommonConstants.BatteryPlugType.BATTERY_PLUGGED_AC.name();
                break;

            case BatteryManager.BATTERY_PLUGGED_USB:
                batteryStatus.powerSource = CommonConstants.BatteryPlugType.BATTERY_PLUGGED_USB.name();
                break;

            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                batteryStatus.powerSource = CommonConstants.BatteryPlugType.BATTERY_PLUGGED_WIRELESS.name();
                break;

            default:
                batteryStatus.powerSource = CommonConstants.BatteryPlugType.BATTERY_UNPLUGGED.name();
        }

        int chargeStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // There is no default case, so a missing or unmapped status leaves powerStatus, and
        // therefore batteryState, at whatever the model already held.
        switch (chargeStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus.powerStatus = CommonConstants.BatteryChargeStatus.BATTERY_STATUS_CHARGING.name();
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus.powerStatus = CommonConstants.BatteryChargeStatus.BATTERY_STATUS_DISCHARGING.name();
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus.powerStatus = CommonConstants.BatteryChargeStatus.BATTERY_STATUS_FULL.name();
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus.powerStatus = CommonConstants.BatteryChargeStatus.BATTERY_STATUS_NOT_CHARGING.name();
                break;

            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryStatus.powerStatus = CommonConstants.BatteryChargeStatus.BATTERY_STATUS_UNKNOWN.name();
                break;
        }

        // Read from the screenStateData preferences; the result is N/A when the key has not been
        // stored.
        batteryStatus.screenState = PrefsHelper.getPreferences(context, "screenStateData", Context.MODE_PRIVATE).getStringOrDefault("currentScreenState", "N/A");

        // battery state mirrors the power status
        batteryStatus.batteryState = batteryStatus.powerStatus;
    }
}
